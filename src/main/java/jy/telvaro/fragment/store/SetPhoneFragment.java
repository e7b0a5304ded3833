/*
 * Changes the store's contact number with SMS verification. The current number comes from
 * StoreSettingContentActivity.data "mobile" and is shown in a text view. Both buttons first need a
 * valid phone in the input field. The get-code button posts GetCheckCode and, on success, starts
 * the countdown on that button and stores the returned checkCode. The save button needs a valid
 * code format, then sends the new mobile through UpdateShopRequest. The loading indicator shown
 * for the code request is dismissed on both success and failure.
 */
package jy.telvaro.fragment.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.store.StoreSettingContentActivity;
import jy.telvaro.fragment.BaseFragment;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.request.UpdateShopRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.ClearEditText;

public class SetPhoneFragment extends BaseFragment {
	TextView phone;
	ClearEditText macEt;
	TextView saveTv;
	ClearEditText phoneEt;
	TextView macTv;

	@Override
	protected void initViews() {
		phone = getViewById(phone, R.id.store_setting_set_phone);
		macEt = getViewById(macEt, R.id.store_setting_mac_et);
		saveTv = getViewById(saveTv, R.id.store_setting_save);
		phoneEt = getViewById(phoneEt, R.id.store_setting_phone_et);
		macTv = getViewById(macTv, R.id.store_setting_getmac);
		String str = StoreSettingContentActivity.data.getValue("mobile");
		if (CommonUtils.isBlank(str)) {
			// A blank stored mobile falls back to a fixed number string for display only.
			str = "4000000000";
		}
		phone.setText(str);
		// The countdown helper is called with false here and after a failed request, and with true
		// only after a successful one.
		CommonUtils.startCountdown(macTv,false);
		setClickListener(saveTv, macTv);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_setphone, container, false);
	}

	@Override
	protected void viewClick(View v) {
		String phone = phoneEt.getText().toString();
		// An invalid typed phone makes both buttons do nothing, including the code request.
		if (CommonUtils.isValidPhone(phone)) {
			if (v == saveTv) {
				// Only the format of the code is checked here; the request map does not include
				// the code.
				if (CommonUtils.isValidSmsCode(macEt.getText().toString())) {
					UpdateShopRequest req = new UpdateShopRequest();
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id", StoreSettingContentActivity.data.getValue("id"));
					map.put("userId", TelvaRo.getLoginUserId());
					map.put("mobile", phone);
					req.update(map);
				}
			} else if (v == macTv) {
				sendMac();
			}
		}
	}

	private void sendMac() {
		CommonUtils.showLoading();
		FormRequest req = new FormRequest();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The code goes to the logged-in user's mobile from TelvaRo.userData, not to the number
		// typed in phoneEt.
		map.put("mobile", TelvaRo.userData.getValue("mobile"));
		map.put("orderId", "");
		map.put("orderType", "");
		map.put("codeType", "06");
		req.post("GetCheckCode", map, new BaseRequest.Callback() {

			@Override
			public void onComplete(XmlData data) {
				CommonUtils.startCountdown(macTv,true);
				// The returned checkCode is kept in TelvaRo.searchKeyword.
				TelvaRo.searchKeyword = data.getValue("checkCode");
				CommonUtils.dismissLoading();
			}

			@Override
			public void onFailed(XmlData data, String errMsg) {
				// Shows the server's response description when a response exists, otherwise the
				// error message passed in.
				showToast(data != null ? data.getRespDesc() : errMsg);
				CommonUtils.startCountdown(macTv,false);
				CommonUtils.dismissLoading();
			}
		});
	}
}
