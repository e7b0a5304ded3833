/*
 * Edits the store description. The text box is filled from StoreSettingContentActivity.data
 * "shopDesc", and a counter is kept current as the user types. On save, a non-blank text is sent
 * with UpdateShopRequest together with the store id and the logged-in user id.
 */
package jy.telvaro.fragment.store;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.store.StoreSettingContentActivity;
import jy.telvaro.fragment.BaseFragment;
import jy.telvaro.net.request.UpdateShopRequest;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.ClearEditText;

public class SetDetailFragment extends BaseFragment {
	ClearEditText detailEt;
	TextView lenght;
	TextView saveTv;

	@Override
	protected void initViews() {
		detailEt = getViewById(detailEt, R.id.store_setting_detail_et);
		lenght = getViewById(lenght, R.id.store_setting_detail_length);
		saveTv = getViewById(saveTv, R.id.store_setting_save);
		detailEt.setSingleLine(false);
		detailEt.setText(StoreSettingContentActivity.data.getValue("shopDesc"));
		// The counter reads "length/30", for example "12/30" for 12 characters; this code only
		// shows the 30 and does not stop longer input.
		lenght.setText(detailEt.getText().length() + "/" + 30);
		detailEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Rebuilt after every edit, so pasting or clearing updates the count as well.
				lenght.setText(detailEt.getText().length() + "/" + 30);
			}
		});
		setClickListener(saveTv);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_setdetail, container, false);
	}

	@Override
	protected void viewClick(View v) {
		String str = detailEt.getText().toString();
		// Blank input only shows a toast and sends no request.
		if (CommonUtils.isBlank(str)) {
			showToast("请输入店铺描述");
		}
		else {
			UpdateShopRequest req = new UpdateShopRequest();
			// The map carries only id, userId and the changed field, shopDesc.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", StoreSettingContentActivity.data.getValue("id"));
			map.put("userId", TelvaRo.getLoginUserId());
			map.put("shopDesc", str);
			req.update(map);
		}
	}
}
