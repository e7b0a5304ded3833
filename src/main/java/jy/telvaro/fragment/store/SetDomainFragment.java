/*
 * Looks up the phone, verification-code, save and get-code views in the fragment_setphone layout
 * and registers save and get-code for clicks. No viewClick of its own is defined, so those clicks
 * get whatever BaseFragment provides.
 */
package jy.telvaro.fragment.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jy.telvaro.R;
import jy.telvaro.fragment.BaseFragment;
import jy.telvaro.views.ClearEditText;

public class SetDomainFragment extends BaseFragment {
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
		
		setClickListener(saveTv,macTv);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the same layout that SetPhoneFragment uses.
		return inflater.inflate(R.layout.fragment_setphone, container,false);
	}


}
