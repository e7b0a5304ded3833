/*
 * Second step of resetting the payment password. On entry it sends a code-type "09" SMS code to
 * the logged-in user's mobile, then takes that code and a new password and submits
 * UserResetPayPwd. The new password is typed through a keyboard dialog attached to btnPsw. On
 * submit it is combined with the mobile number, passed through DigestUtil.digest and RSA-encrypted
 * with MessageCodec's public key. Success shows a non-cancelable dialog whose OK button returns to
 * SafeActivity.
 */
package jy.telvaro.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.MessageCodec;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.DigestUtil;
import jy.telvaro.tools.InputState;
import jy.telvaro.views.PromptDialog;

public class ForgetPayPsw2Activity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rlMac, rlPsw;
	private ImageView rlReturn;
	private EditText etMac;
	private Button btnMac, btnPsw, btnEnter, btnShowPsw;
	private Intent intent;
	private String mobile, checkcode, newPayPassword;
	private boolean ibTag = false;
	private boolean showPswType = false;
	private TextView tishi_text;


	/**
	 * 发送短信验证码
	 */
	private void sendMac() {
		// Callers raise the loader before calling; both callbacks dismiss it.
		FormRequest formRequest = new FormRequest();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("orderId", "");
		params.put("orderType", "");
		params.put("codeType", "09");// 验证码类型为09
		formRequest.post("GetCheckCode", params, new BaseRequest.Callback() {
			@Override
			public void onComplete(XmlData xmlData) {
				// startCountdown gets true here and false in onFailed, so the button's countdown
				// reflects whether the send succeeded.
				CommonUtils.startCountdown(btnMac, true);
				TelvaRo.searchKeyword = xmlData.getValue("checkCode");
				CommonUtils.dismissLoading();
			}

			@Override
			public void onFailed(XmlData xmlData, String errorMsg) {
				CommonUtils.dismissLoading();
				CommonUtils.startCountdown(btnMac, false);
				// A server description, when a response exists, replaces the transport message,
				// and nothing is shown if the result is blank.
				if (!CommonUtils.isBlank(xmlData)) {
					errorMsg = xmlData.getRespDesc();
				}
				if (!CommonUtils.isBlank(errorMsg)) {
					showToast(errorMsg);
				}
			}
		});
	}

	@Override
	protected void createViews() {
		// ---------------------header-------------
		initHeader("找回支付密码");
		mobile = TelvaRo.userData.getValue("mobile");
		rlReturn = getViewById(getViewById(rlMac, R.id.forget_pay_psd2_header), rlReturn, R.id.header_img_left);
		rlReturn.setOnClickListener(this);
		//--------验证码发送到的手机号
		tishi_text = (TextView) findViewById(R.id.tishi_text);
		tishi_text.setText("验证码将发送到" + CommonUtils.maskString(mobile, 3, 4));
		// ---------------------EditText---------------
		etMac = (EditText) findViewById(R.id.et_mac);
		// ---------------------Button------------------
		btnMac = (Button) findViewById(R.id.btn_get_mac_register);
		btnMac.setOnClickListener(this);
		btnPsw = (Button) findViewById(R.id.et_new_psw_2);
		btnPsw.setOnClickListener(this);
		btnEnter = (Button) findViewById(R.id.btn_update_login_psw);
		btnEnter.setOnClickListener(this);
		// The code is requested as soon as the screen is built. The loader is raised here because
		// sendMac does not raise it itself.
		CommonUtils.showLoading();
		sendMac();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == rlReturn) {
			onBackPressed();
		} else if (v == btnPsw) {
			InputState.isPasswordInput = true;
			// btnPsw acts as the password field, so its text is what gets validated and sent on
			// submit; the static InputState.isPasswordInput flag is set before the keyboard dialog
			// opens.
			CommonUtils.showKeyboardDialog(TelvaRo.appContext, btnPsw, R.id.et_new_psw_2, 6, true, null, null, "");
		} else if (v == btnMac) {
			CommonUtils.showLoading();
			sendMac();
		} else if (v == btnEnter) {
			// Both the code and the new password must pass validation before anything is sent.
			if (CommonUtils.isValidSmsCode(etMac.getText().toString()) && CommonUtils.isValidPassword(btnPsw.getText().toString())) {
				newPayPassword = btnPsw.getText().toString();
				// Before digesting, the typed password is joined with the mobile number and with
				// sliceKeyAlphabet(mobile, password), so the digest depends on both the password
				// and the mobile number.
				newPayPassword = DigestUtil.digest(mobile + newPayPassword + CommonUtils.sliceKeyAlphabet(mobile, newPayPassword));
				checkcode = DigestUtil.digest(etMac.getText().toString());
				CommonUtils.showLoading();
				FormRequest formRequest = new FormRequest();
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("userId", TelvaRo.getLoginUserId());
				params.put("checkCode", checkcode);
				// The digest is RSA-encrypted with MessageCodec.publicKey() and sent as a string.
				params.put("newPayPassword",
						MessageCodec.rsaEncryptToString(newPayPassword.getBytes(),
								MessageCodec.publicKey()));
				formRequest.post("UserResetPayPwd", params, new BaseRequest.Callback() {
					@Override
					public void onComplete(XmlData xmlData) {
						CommonUtils.dismissLoading();
						final PromptDialog dialog = new PromptDialog(mContext, getString(R.string.pay_psd_find_success),
								PromptDialog.THEME.SIMPLE_OK);
						dialog.show();
						// The dialog cannot be cancelled, so its OK button is the only way out,
						// and that button leads to SafeActivity.
						dialog.setCancelable(false);
						dialog.setOkButton(getString(R.string.dialog_ok), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								Intent intent = new Intent();
								// CLEAR_TOP returns to an existing SafeActivity and drops the
								// screens above it, and finish closes this one.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								preStartActivity(SafeActivity.class, intent);
								finish();
							}
						});
					}

					@Override
					public void onFailed(XmlData xmlData, String errorMsg) {
						CommonUtils.dismissLoading();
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
		return R.layout.activity_mine_forget_paypsw_two;
	}


}
