/*
 * Account security screen with rows for setting, changing and recovering the payment password and
 * for changing the login password. Each row opens its own activity from onClick through
 * preStartActivity. The shared static payPsdStatus decides, on every onResume, whether the
 * payment-password rows are enabled and how they are styled, so returning from another screen
 * re-applies the current value.
 */
package jy.telvaro.activity.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.tools.CommonUtils;

/**
 * 
 * 账户安全 设置支付密码、修改登录密码、修改支付密码、忘记支付密码
 */
public class SafeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so the value outlives any one instance and is read on each resume and click. "02" is
     * the only value treated as set; every other value, including the initial "0", counts as not
     * set.
     */
    public static String payPsdStatus = "0";

    private RelativeLayout rootHeader;

    private ImageView rlReturn;

    private RelativeLayout rlSetPayPsw, rlUpdateLoginPsw, rlUpdatePayPsw, rl_forget_pay_psw;

    private TextView tv_addcard_moblie, tv_account_paypsw_state, tv_forgetpay;

    private ImageView im_forget_pay,iv_next1;

    private boolean isStart = false;

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_account_safe;
    }


    @Override
    protected void createViews() {
        super.initHeader(getString(R.string.account_safe));
        iv_next1 = (ImageView) findViewById(R.id.iv_next1);
        tv_account_paypsw_state = (TextView) findViewById(R.id.tv_account_paypsw_state);
        im_forget_pay = (ImageView) findViewById(R.id.im_forget_pay);
        rl_forget_pay_psw = (RelativeLayout) findViewById(R.id.rl_forget_pay_psw);
        tv_forgetpay = (TextView) findViewById(R.id.tv_forgetpay);
        rootHeader = getViewById(rootHeader, R.id.safe_header);
        rlReturn = getViewById(rootHeader, rlReturn, R.id.header_img_left);
        rlSetPayPsw = (RelativeLayout) findViewById(R.id.rl_set_pay_psw);
        rlUpdateLoginPsw = (RelativeLayout) findViewById(R.id.rl_update_login_psw);
        rlUpdatePayPsw = (RelativeLayout) findViewById(R.id.rl_update_pay_psw);
        tv_addcard_moblie = (TextView) findViewById(R.id.tv_addcard_moblie);
        setClickListener(rlUpdatePayPsw, rlUpdateLoginPsw, rlSetPayPsw, rlReturn, rl_forget_pay_psw);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-evaluated on each resume so the rows reflect the status after returning from another
        // screen. The not-set branch leaves im_forget_pay's visibility as it was.
        if(payPsdStatus.equals("02")){
            tv_account_paypsw_state.setText("已设置");
            rlUpdatePayPsw.setClickable(true);
            tv_forgetpay.setTextColor(getResources().getColor(R.color.text_color_title));
            tv_addcard_moblie.setTextColor(getResources().getColor(R.color.text_color_title));
            rl_forget_pay_psw.setClickable(true);
            iv_next1.setVisibility(View.GONE);
            im_forget_pay.setVisibility(View.VISIBLE);
        }else{
            tv_account_paypsw_state.setText("未设置");
            iv_next1.setVisibility(View.VISIBLE);
            tv_forgetpay.setTextColor(Color.GRAY);
            // This runs after createViews has attached the click listeners. Clearing clickability
            // here stops these rows from reacting to taps while no payment password is set.
            rlUpdatePayPsw.setClickable(false);
            tv_addcard_moblie.setTextColor(Color.GRAY);
            rl_forget_pay_psw.setClickable(false);
        }
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == rlReturn) {
            onBackPressed();
        } else if (v == rlSetPayPsw) {
            // Once the status is "02", tapping the set-password row only shows a prompt instead of
            // opening SetPayPswActivity.
            if(payPsdStatus.equals("02")){
                CommonUtils.showPrompt("支付密码已设置");
            }else{
            preStartActivity(SetPayPswActivity.class);
            }
        } else if (v == rlUpdateLoginPsw) {
            preStartActivity(UpdateLoginPswActivity.class);
        }else if (v == rl_forget_pay_psw) {
            preStartActivity(ForgetPayPswActivity.class);
        }else if (v == rlUpdatePayPsw) {
            preStartActivity(UpdatePayPswActivity.class);
        }

    }

}
