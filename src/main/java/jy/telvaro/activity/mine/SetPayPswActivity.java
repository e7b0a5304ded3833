/*
 * Lets the logged-in user set a six-digit payment password together with a security question and
 * answer, then submits them to the server. createViews binds the header, the two password buttons,
 * the answer field and the question row, and onClick routes every tap. The question row opens a
 * drop-down of six fixed questions, and the chosen one is written into tv_select_problem. The
 * password buttons open a numeric keyboard dialog. The submit button validates the inputs and
 * posts "UserSetPayPwd". On success the cached "payPasswordStatus" is set to "02" and a prompt
 * that finishes the screen is shown.
 */
package jy.telvaro.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.net.xmltools.MessageCodec;
import jy.telvaro.tools.InputState;
import jy.telvaro.tools.DigestUtil;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.PromptDialog;

/**
 *  设置支付密码Activity
 */
public class SetPayPswActivity extends BaseActivity implements View.OnClickListener {
    // 获取问题
    private TextView tv_select_problem;
    /**
     * Row that opens the question list; it is also the anchor the popup drops down from.
     */
    private RelativeLayout rl_wenti;
    /**
     * Arrow icon: switched to the up image while the list is open and back to the down image after
     * a question is picked.
     */
    private ImageView iv_down;
    private ImageView iv_up;
    // 安全问题答案
    private EditText et_result;
    // 返回键
    private ImageView rlReturn;
    // 设置
    private Button btnSet;
    /**
     * Buttons used as password fields. Their text is filled by the keyboard dialog and read back
     * when the form is submitted.
     */
    private Button etPayPsw1;
    private Button etPayPsw2;
    /**问题**/
    private String question;
    // 答案
    private String answer;
    private Intent intent;
    private RelativeLayout resetpay_question_rel;
    /**选择问题布局**/
    PopupWindow popupWindow;
    /**
     * Option views of the popup. They are rebound on every createPopWindow call, so onClick's
     * identity checks match the list currently on screen.
     */
    private TextView tv_email;
    private TextView tv_father;
    private TextView tv_mother;
    private TextView tv_teacher;
    private TextView tv_animation;
    private TextView tv_work;
    String paytype;
    boolean tag;
    private boolean isStart = false;

    /**
     * 选择问题列表
     **/
    private void createPopWindow() {
        // A new content view is inflated on every call, while the PopupWindow is built once and
        // reused. Each option field below is repointed to the new view and registered with this
        // listener.
        View popView = getLayoutInflater().inflate(R.layout.pay_pwd_popwin, null);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // The popup has a background drawable and is both focusable and outside-touchable, so
            // a tap outside it or Back dismisses the list without a choice being made.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }

        tv_email = (TextView) popView.findViewById(R.id.tv_email);
        tv_email.setOnClickListener(this);
        tv_father = (TextView) popView.findViewById(R.id.tv_father);
        tv_father.setOnClickListener(this);
        tv_mother = (TextView) popView.findViewById(R.id.tv_mother);
        tv_mother.setOnClickListener(this);
        tv_teacher = (TextView) popView.findViewById(R.id.tv_teacher);
        tv_teacher.setOnClickListener(this);

        tv_animation = (TextView) popView.findViewById(R.id.tv_animation);
        tv_animation.setOnClickListener(this);
        tv_work = (TextView) popView.findViewById(R.id.tv_work);
        tv_work.setOnClickListener(this);

        popupWindow.setContentView(popView);
        // The popup is placed just below rl_wenti, and update applies the settings made above to
        // the window that is showing.
        popupWindow.showAsDropDown(rl_wenti);
        popupWindow.update();

    }

    @Override
    protected int requestContentLayout() {
        return R.layout.safe_set_pay_psw;
    }

    @Override
    protected void createViews() {
        initHeader(getString(R.string.set_pay_psd));

        et_result = (EditText) findViewById(R.id.et_result);

        paytype = getIntent().getStringExtra("paytype");

        // The header's left image acts as the return button.
        rlReturn = (ImageView) findViewById(R.id.header_img_left);
        rlReturn.setOnClickListener(this);
        btnSet = (Button) findViewById(R.id.btn_set_pay_psw);
        btnSet.setOnClickListener(this);
        etPayPsw1 = (Button) findViewById(R.id.et_set_pay_psw_1);
        etPayPsw1.setOnClickListener(this);
        etPayPsw2 = (Button) findViewById(R.id.et_set_pay_psw_2);
        etPayPsw2.setOnClickListener(this);

        iv_down = (ImageView) findViewById(R.id.iv_down);

        iv_down.setOnClickListener(this);
        iv_up = (ImageView) findViewById(R.id.iv_up);
        iv_up.setOnClickListener(this);

        rl_wenti = (RelativeLayout) findViewById(R.id.rl_wenti);
        rl_wenti.setOnClickListener(this);

        tv_select_problem = (TextView) findViewById(R.id.tv_select_problem);


    }

    @Override
    public void onClick(View v) {
        // The base class's click handling runs first, then the view is matched by identity against
        // this screen's fields.
        super.onClick(v);
        if (v == rlReturn) {
            onBackPressed();
        } else if (v == rl_wenti) {
            // The arrow flips up before the list opens. Each option branch below flips it back and
            // dismisses the popup, which already exists by then because options only appear after
            // createPopWindow.
            iv_down.setBackgroundResource(R.drawable.f_card_help_arrow_up);
            createPopWindow();
        } else if (v == tv_email) {
            tv_select_problem.setText("我的常用邮箱账号是？");
            tv_select_problem.setTextColor(Color.BLACK);
            iv_down.setBackgroundResource(R.drawable.f_card_help_arrow_down);
            popupWindow.dismiss();

        } else if (v == tv_father) {
            tv_select_problem.setText("我爸爸的出生地点是？");
            tv_select_problem.setTextColor(Color.BLACK);
            iv_down.setBackgroundResource(R.drawable.f_card_help_arrow_down);
            popupWindow.dismiss();

        } else if (v == tv_mother) {
            tv_select_problem.setText("我妈妈的生日是？");
            tv_select_problem.setTextColor(Color.BLACK);
            iv_down.setBackgroundResource(R.drawable.f_card_help_arrow_down);
            popupWindow.dismiss();

        } else if (v == tv_teacher) {
            tv_select_problem.setText("我初中班主任是谁？");
            tv_select_problem.setTextColor(Color.BLACK);
            iv_down.setBackgroundResource(R.drawable.f_card_help_arrow_down);
            popupWindow.dismiss();

        } else if (v == tv_animation) {
            tv_select_problem.setText("我最喜欢的动画片是？");
            tv_select_problem.setTextColor(Color.BLACK);
            iv_down.setBackgroundResource(R.drawable.f_card_help_arrow_down);
            popupWindow.dismiss();

        } else if (v == tv_work) {
            tv_select_problem.setText("我的理想工作是？");
            tv_select_problem.setTextColor(Color.BLACK);
            iv_down.setBackgroundResource(R.drawable.f_card_help_arrow_down);
            popupWindow.dismiss();

        } else if (v == etPayPsw1) {
            // The static password-input flag is set before the keyboard dialog opens. The dialog
            // gets this button, its id, a length of 6 and the hint that the password is six
            // digits.
            InputState.isPasswordInput = true;
            CommonUtils.showKeyboardDialog(mContext, etPayPsw1, R.id.et_set_pay_psw_1, 6, true, null, null, "支付密码为6位数字组合");
        } else if (v == etPayPsw2) {
            InputState.isPasswordInput = true;
            CommonUtils.showKeyboardDialog(mContext, etPayPsw2, R.id.et_set_pay_psw_2, 6, true, null, null, "支付密码为6位数字组合");
        } else if (v == btnSet) {// 点确定提交密码

            String setPayPsw1;
            String setPayPsw2;
            setPayPsw1 = this.etPayPsw1.getText().toString();
            setPayPsw2 = this.etPayPsw2.getText().toString();

            // The question and answer are digested before any validation, so they are computed
            // even when a later check fails and nothing is sent.
            question = DigestUtil.digest(tv_select_problem.getText().toString());
            answer = DigestUtil.digest(et_result.getText().toString());

            // The checks run in order and the first failure shows one toast. For example, "123456"
            // and "123465" pass every earlier check and stop at the mismatch message.
            if (setPayPsw1.equals("")) {
                CommonUtils.showToast("请输入支付密码");
            } else if (CommonUtils.isValidPassword(setPayPsw1)) {
                if (setPayPsw2.equals("")) {
                    CommonUtils.showToast("请输入确认密码");
                } else if (tv_select_problem.getText().toString().equals("")) {
                    CommonUtils.showToast("请选择安全问题");
                } else if (et_result.getText().toString().equals("")) {
                    CommonUtils.showToast("请输入安全问题答案");
                } else if (!setPayPsw1.equals(setPayPsw2)) {
                    CommonUtils.showToast("两次密码不一致！");
                } else {// 设置支付密码
                    // The hashed value is built from the stored mobile number, the password and a
                    // suffix computed from both. For mobile "13800000000" and password "123456",
                    // the digest input is "13800000000123456" followed by that suffix.
                    String mobile = TelvaRo.userData.getValue("mobile");
                    String CIPHERKEY = mobile + setPayPsw1 + CommonUtils.sliceKeyAlphabet(mobile, setPayPsw1);
                    String enCode = DigestUtil.digest(CIPHERKEY);

                    String CIPHERKEYTWO = mobile + setPayPsw2 + CommonUtils.sliceKeyAlphabet(mobile, setPayPsw2);
                    String enCode2 = DigestUtil.digest(CIPHERKEYTWO);

                    // The loading indicator is shown before the post, and both callbacks dismiss
                    // it first.
                    CommonUtils.showLoading();

                    FormRequest request = new FormRequest();
                    HashMap<String, Object> paramsMap = new HashMap<>();
                    // Only enCode is sent, RSA-encrypted with the codec's public key. The question
                    // and answer go as digests.
                    paramsMap.put("userId", TelvaRo.getLoginUserId());
                    paramsMap.put("payPassword", MessageCodec.rsaEncryptToString(enCode.getBytes(),
                            MessageCodec.publicKey()));
                    paramsMap.put("question", question);
                    paramsMap.put("answer", answer);

                    request.post("UserSetPayPwd", paramsMap, new BaseRequest.Callback() {
                        @Override
                        public void onComplete(XmlData result) {
                            CommonUtils.dismissLoading();
                            // The cached user data is updated only after the server reports
                            // completion, so later reads of this key return "02".
                            TelvaRo.userData.setValue("payPasswordStatus", "02");
                            // The dialog uses the OK-and-finish theme and is made non-cancelable,
                            // so the user must press its button to leave.
                            PromptDialog dialog = new PromptDialog(mContext,
                                    getString(R.string.pay_psw_set_success),
                                    PromptDialog.THEME.SIMPLE_OK_FINISH);
                            dialog.show();
                            dialog.setCancelable(false);
                        }

                        @Override
                        public void onFailed(XmlData result, String message) {
                            CommonUtils.dismissLoading();
                            // The server's response description, when present, replaces the
                            // callback message, and a prompt appears only if the final text is not
                            // blank.
                            if (!CommonUtils.isBlank(result)) message = result.getRespDesc();
                            if (!CommonUtils.isBlank(message)) CommonUtils.showPrompt(message);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only delegates to the base class; setup happens in createViews.
        super.onCreate(savedInstanceState);
    }

}
