/*
 * First step of recovering the payment password. The user picks one of six preset security
 * questions from a drop-down popup and types its answer. The mobile field is filled from the
 * logged-in user's data and locked. On submit, after empty-field checks, the question text and the
 * answer are each passed through DigestUtil.digest and sent with the user ID and mobile to
 * UserResetPayPwdCheck, and success opens ForgetPayPsw2Activity. One onClick handles the header
 * back button, the drop-down row, each question option and the submit button.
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
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.DigestUtil;

/**
 * 找回支付密码：验证安全问题
 */
public class ForgetPayPswActivity extends BaseActivity implements View.OnClickListener{
    private String answer;
    private ImageView rlReturn;
    private Button btnSet;
    private EditText et_set_pay_psw_1;
    private String question;
    private Intent intent;
    private ImageView iv_up;
    private ImageView iv_down;
    private RelativeLayout resetpay_question_rel;
    private TextView tv_email;
    private RelativeLayout rl_wenti;
    private EditText et_result;
    private TextView tv_father;
    private TextView tv_mother;
    private TextView tv_teacher;
    private TextView tv_animation;
    private TextView tv_work;
    PopupWindow popupWindow;
    private boolean isStart = false;
    private TextView tv_select_problem;
    boolean tag;


    String paytype;

    /**
     * Inflates a fresh option list on every call and rebinds the six option fields to its views,
     * so onClick compares clicks against the popup currently shown. The PopupWindow itself is
     * created once and reused with the new content.
     */
    private void createPopWindow() {
        View view = this.getLayoutInflater().inflate(R.layout.pay_pwd_popwin, null);

        if (popupWindow == null) {
            //设置弹视框显示界面
            popupWindow = new PopupWindow(this);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            //去掉点击其余地方消失的背景
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Focusable lets the popup take touch input and the back key.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }
        //设置弹视框显示的内容
        tv_email = (TextView) view.findViewById(R.id.tv_email);
        tv_email.setOnClickListener(this);
        tv_father = (TextView) view.findViewById(R.id.tv_father);
        tv_father.setOnClickListener(this);
        tv_mother = (TextView) view.findViewById(R.id.tv_mother);
        tv_mother.setOnClickListener(this);
        tv_teacher = (TextView) view.findViewById(R.id.tv_teacher);
        tv_teacher.setOnClickListener(this);
        tv_animation = (TextView) view.findViewById(R.id.tv_animation);
        tv_animation.setOnClickListener(this);
        tv_work = (TextView) view.findViewById(R.id.tv_work);
        tv_work.setOnClickListener(this);
        popupWindow.setContentView(view);
        //显示弹视框
        popupWindow.showAsDropDown(rl_wenti);
        popupWindow.update();
    }
    
    @Override
    protected void createViews() {
        initHeader("找回支付密码");

        et_result = (EditText) findViewById(R.id.et_result);

        rlReturn = getViewById(getViewById(rl_wenti, R.id.forget_pay_psd1_header), rlReturn, R.id.header_img_left);
        rlReturn.setOnClickListener(this);
        btnSet = (Button) findViewById(R.id.btn_set_pay_psw);
        btnSet.setOnClickListener(this);
        et_set_pay_psw_1 = (EditText) findViewById(R.id.et_set_pay_psw_1);
        iv_down = (ImageView) findViewById(R.id.iv_down);
        iv_down.setOnClickListener(this);
        iv_up = (ImageView) findViewById(R.id.iv_up);
        iv_up.setOnClickListener(this);

        rl_wenti = (RelativeLayout) findViewById(R.id.rl_wenti);
        rl_wenti.setOnClickListener(this);
        tv_select_problem = (TextView) findViewById(R.id.tv_select_problem);
        // Prefilled from user data and disabled, so the user cannot edit the number that is sent.
        et_set_pay_psw_1.setText(TelvaRo.userData.getValue("mobile"));
        et_set_pay_psw_1.setEnabled(false);


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == rlReturn) {
            onBackPressed();
        } else if (v == rl_wenti) {
            //显示下拉框
            iv_down.setBackgroundResource(R.drawable.f_card_help_arrow_up);
            createPopWindow();
        } else if (v == tv_email) {
            // The chosen question is kept only as text in tv_select_problem. That exact text is
            // digested and sent on submit, so changing an option's wording changes the value the
            // server receives.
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

        } else if (v == btnSet) {
            String s = et_set_pay_psw_1.getText().toString();
            // Both digests are computed before the checks below but are used only when all three
            // fields are non-empty.
            question = DigestUtil.digest(tv_select_problem.getText().toString());
            answer = DigestUtil.digest(et_result.getText().toString());
            // Checks run in order (mobile, question, answer), and only the first empty field is
            // reported.
            if (s.equals("")) {
                CommonUtils.showToast("请填写本人手机号");
            } else if (tv_select_problem.getText().toString().equals("")) {
                CommonUtils.showToast("请选择安全问题");
            } else if (et_result.getText().toString().equals("")) {
                CommonUtils.showToast("请输入安全问题答案");
            } else {
                FormRequest formRequest = new FormRequest();
                CommonUtils.showLoading();
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("userId", TelvaRo.getLoginUserId());//用户ID
                params.put("mobile",s ); //手机号码
                params.put("question", question);  //安全问题
                params.put("answer", answer);      //答案
                formRequest.post("UserResetPayPwdCheck", params, new BaseRequest.Callback() {
                    @Override
                    public void onComplete(XmlData xmlData) {
                        CommonUtils.dismissLoading();
                        // No data is passed to the second step; it reads the mobile from user data
                        // itself.
                        preStartActivity(ForgetPayPsw2Activity.class);
                    }

                    @Override
                    public void onFailed(XmlData xmlData, String errorMsg) {
                        CommonUtils.dismissLoading();
                        // A server description, when a response exists, replaces the transport
                        // message, and no prompt is shown if the result is blank.
                        if (!CommonUtils.isBlank(xmlData)) {
                            errorMsg = xmlData.getRespDesc();
                        }
                        if (!CommonUtils.isBlank(errorMsg)) {
                            CommonUtils.showPrompt(errorMsg);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_mine_forget_paypsw_one;
    }
}
