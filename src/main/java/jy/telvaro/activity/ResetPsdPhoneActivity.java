/*
 * First step of the password reset: once CommonUtils.isValidPhone accepts the number typed into
 * the mobile field, it goes into the activity's own intent as the "data" extra and
 * ResetPsdActivity is started with that intent.
 */
package jy.telvaro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jy.telvaro.R;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.ClearEditText;

public class ResetPsdPhoneActivity extends BaseActivity {
    ClearEditText userEt;
    Button signInBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_reset_psd_phone;
    }

    @Override
    protected void createViews() {
        userEt = getViewById(userEt, R.id.mobile);
        signInBtn = getViewById(signInBtn, R.id.sign_in);
        setClickListener(signInBtn, findViewById(R.id.header_img_left));
        initHeader(getString(R.string.reset_login_psd));
    }

    @Override
    protected void viewClick(View view) {
        switch (view.getId()){
            case R.id.sign_in:
                String user = userEt.getText().toString();
                if (CommonUtils.isValidPhone(user)){
                    // The incoming intent is reused, so any extras it already carries are passed
                    // along with the phone number.
                    intent.putExtra("data", user);
                    preStartActivity(ResetPsdActivity.class, intent);
                }
                break;
            case R.id.header_img_left:
                onBackPressed();
                break;
        }
    }
}
