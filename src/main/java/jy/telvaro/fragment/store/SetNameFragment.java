/*
 * Edits the store name. The field is filled from StoreSettingContentActivity.data "title". On
 * save, the name must pass these checks in order: not blank, at least 2 characters, at most 12
 * bytes in GBK, and accepted by CommonUtils.isValidName. Only then is it sent with
 * UpdateShopRequest, together with the store id and user id. Each failed check stops the save and,
 * except for isValidName, shows its own toast.
 */
package jy.telvaro.fragment.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.store.StoreSettingContentActivity;
import jy.telvaro.fragment.BaseFragment;
import jy.telvaro.net.request.UpdateShopRequest;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.ClearEditText;

public class SetNameFragment extends BaseFragment {

	ClearEditText nameEt;
	TextView saveTv;

	@Override
	protected void initViews() {
		nameEt = getViewById(nameEt, R.id.store_setting_name_et);
		saveTv = getViewById(saveTv, R.id.store_setting_save);
		nameEt.setText(StoreSettingContentActivity.data.getValue("title"));
		setClickListener(saveTv);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_setname, container, false);
	}

	@Override
	protected void viewClick(View v) {
		String str = nameEt.getText().toString();
		if (CommonUtils.isBlank(str)) {
			showToast("请输入店铺名");
		} else if (str.length() < 2) {
			showToast("店铺名称太短");
		} else {
			try {
				// GBK uses 2 bytes per Chinese character and 1 per ASCII character, so 6 Chinese
				// characters (12 bytes) pass and 7 (14 bytes) fail, while "ab" plus 5 Chinese
				// characters is exactly 12 and passes.
				if (str.getBytes("gbk").length > 12) {
					showToast("店铺名称过长");
					return;
				}
			} catch (UnsupportedEncodingException e) {
				// If GBK is not available, the byte limit is skipped and validation continues.
				e.printStackTrace();
			}
			// The request is sent only when isValidName returns true; it is given the message to
			// use for names with special characters.
			if (CommonUtils.isValidName(str, "店铺名称不能包含特殊字符")) {
				UpdateShopRequest req = new UpdateShopRequest();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", StoreSettingContentActivity.data.getValue("id"));
				map.put("userId", TelvaRo.getLoginUserId());
				map.put("title", str);
				req.update(map);
			}
		}
	}

}
