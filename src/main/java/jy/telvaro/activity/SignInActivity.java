/*
 * Registers a new account using a mobile number, a password typed twice and an SMS code. Tapping
 * the send button validates the number and calls GetCheckCode, which starts the resend countdown
 * on success. Registration checks the fields in a fixed order, stops at the first failure, and
 * posts UserReg with a digest of the password, never the plain text. Both password fields are
 * buttons filled through a keyboard dialog, not typed directly.
 */
package jy.telvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.InputState;
import jy.telvaro.tools.DigestUtil;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.ClearEditText;
import jy.telvaro.views.PromptDialog;

/** 注册页面 **/
public class SignInActivity extends BaseActivity {
	ClearEditText userEt;
	Button psdEt;
	Button psdEtConfirm;
	EditText msnMessage;
	TextView getMsnBtn;
	TextView agreementTv;
	Button signInBtn;
	ImageView returnImg;

	@Override
	protected int requestContentLayout() {
		return R.layout.activity_sign_in;
	}

	@Override
	protected void createViews() {
		userEt = getViewById(userEt, R.id.sign_in_user);
		psdEt = getViewById(psdEt, R.id.sign_in_psd);
		psdEtConfirm = getViewById(psdEtConfirm, R.id.sign_in_psd_confirm);
		msnMessage = getViewById(msnMessage, R.id.sign_in_message);
		getMsnBtn = getViewById(getMsnBtn, R.id.sign_in_get_msn);
		agreementTv = getViewById(agreementTv, R.id.sign_in_agreement);
		signInBtn = getViewById(signInBtn, R.id.sign_in);
		// Resets the code button's countdown state when the screen opens. A real countdown starts
		// only after a code is sent.
		CommonUtils.startCountdown(getMsnBtn, false);
		returnImg = getViewById(returnImg, R.id.header_img_left);
		setClickListener(getMsnBtn, agreementTv, signInBtn, returnImg, psdEt, psdEtConfirm);
		initHeader("新用户注册");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void viewClick(View v) {
		switch (v.getId()) {
		// Nothing is sent unless isValidPhone accepts the number; codeType "01" goes with this
		// request.
		case R.id.sign_in_get_msn: {
			String user = userEt.getText().toString();
			if (CommonUtils.isValidPhone(user)) {
				CommonUtils.showLoading();
				FormRequest request = new FormRequest();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("mobile", user);
				map.put("orderId", "");
				map.put("orderType", "");
				map.put("codeType", "01");
				request.post("GetCheckCode", map, new BaseRequest.Callback() {
					@Override
					public void onComplete(final XmlData dataHolder) {
						CommonUtils.startCountdown(getMsnBtn, true);
						// Keeps the checkCode value from the response in TelvaRo.searchKeyword.
						TelvaRo.searchKeyword = dataHolder.getValue("checkCode");
						CommonUtils.dismissLoading();
						showToast(getString(R.string.send_mac_success));
					}

					@Override
					public void onFailed(XmlData dataHolder, String respDesc) {
						CommonUtils.dismissLoading();
						showToast(dataHolder != null ? dataHolder.getRespDesc() : respDesc);
					}
				});
			}
			break;
		}
		case R.id.sign_in_agreement: {
			Intent intent = new Intent(this, AgreementActivity.class);
			intent.putExtra("url", AgreementActivity.AGREEMENT_TYPE.SIGN_IN);
			startActivity(intent);
			break;
		}
		case R.id.sign_in: {
			final String user1 = userEt.getText().toString();
			String psd = psdEt.getText().toString();
			String psdConfirm = psdEtConfirm.getText().toString();
			String message = msnMessage.getText().toString();
			// Order of checks: phone, password present, length of at least 6, no spaces,
			// confirmation present, matching passwords, then SMS code. Each failing check shows
			// its own message and ends the click.
			if (CommonUtils.isValidPhone(user1)) {
				if (CommonUtils.isBlank(psd)) {
					showToast("请输入您的登录密码");
					break;
				} else if (psd.length() < 6) {
					showToast(getString(R.string.short_psd));
					break;
				} else if (psd.indexOf(" ") >= 0) {
					showToast("密码不能包含空格");
					break;
				}
				if (CommonUtils.isBlank(psdConfirm)) {
					showToast("请输入您的确认密码");
					break;
				} else if (!psd.equals(psdConfirm)) {
					showToast(getString(R.string.not_same_psd));
					break;
				}
				if (CommonUtils.isValidSmsCode(message)) {
					CommonUtils.showLoading();
					FormRequest request = new FormRequest();
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("mobile", user1);
					// The password is sent as a digest of mobile, password and the
					// sliceKeyAlphabet result joined together.
					map.put("password", DigestUtil.digest(user1 + psd + CommonUtils.sliceKeyAlphabet(user1, psd)));
					map.put("checkCode", message);
					request.post("UserReg", map, new BaseRequest.Callback() {
						@Override
						public void onComplete(final XmlData dataHolder) {
							CommonUtils.dismissLoading();
							// The SIMPLE_OK_FINISH theme shows the success message in an OK-only
							// dialog.
							PromptDialog prompt = new PromptDialog(mContext, getString(R.string.regist_success), PromptDialog.THEME.SIMPLE_OK_FINISH);
							prompt.show();
						}

						@Override
						public void onFailed(XmlData dataHolder, String respDesc) {
							CommonUtils.dismissLoading();
							String errorStr = respDesc;
							if (!CommonUtils.isBlank(dataHolder)) {
								errorStr = dataHolder.getRespDesc();
							}
							if (!CommonUtils.isBlank(errorStr)) {
								CommonUtils.showPrompt(errorStr);
							}
						}
					});
				}
			}
			break;
		}
		case R.id.sign_in_psd:
			// Password fields are buttons filled through the keyboard dialog.
			// InputState.isPasswordInput is cleared before each one opens.
			InputState.isPasswordInput = false;
			CommonUtils.showKeyboardDialog(mContext, psdEt, R.id.sign_in_psd, 16, true, null, null, getString(R.string.input_password));
			break;
		case R.id.sign_in_psd_confirm:
			InputState.isPasswordInput = false;
			CommonUtils.showKeyboardDialog(mContext, psdEtConfirm, R.id.sign_in_psd_confirm, 16, true, null, null, getString(R.string.input_password));
			break;
		case R.id.header_img_left:
			onBackPressed();
			break;
		}
	}
}
