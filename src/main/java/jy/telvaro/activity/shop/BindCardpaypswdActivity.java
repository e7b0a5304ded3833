/*
 * A screen where the user types a six-digit pay password on the app's own keyboard and has the
 * server check it. On confirm, the password is hashed together with the mobile number,
 * RSA-encrypted and posted as CheckPayPwd. Success finishes the screen with RESULT_OK, while
 * failure shows the server's message and leaves the screen open.
 */
package jy.telvaro.activity.shop;

import android.view.View;
import android.widget.Button;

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

/**
 * 支付前输入支付密码, 服务器校验(CheckPayPwd)通过后返回 RESULT_OK
 */
public class BindCardpaypswdActivity extends BaseActivity {
	View headerLeft;
	Button pswBtn;
	Button okBtn;

	@Override
	protected int requestContentLayout() {
		return R.layout.activity_bind_card_paypswd;
	}

	@Override
	protected void createViews() {
		initHeader("输入支付密码");
		headerLeft = getViewById(headerLeft, R.id.header_img_left);
		pswBtn = getViewById(pswBtn, R.id.bind_card_pay_psw);
		okBtn = getViewById(okBtn, R.id.bind_card_pay_ok);
		setClickListener(headerLeft, pswBtn, okBtn);
	}

	@Override
	protected void viewClick(View v) {
		if (v == headerLeft) {
			onBackPressed();
		} else if (v == pswBtn) {
			// Set before the keyboard opens, so it accepts digits only and masks pswBtn; the flag
			// is static and is shared with every later keyboard.
			InputState.isPasswordInput = true;
			CommonUtils.showKeyboardDialog(mContext, pswBtn, R.id.bind_card_pay_psw, 6, true, null, null, "请输入六位数字支付密码");
		} else if (v == okBtn) {
			// The keyboard writes the plain digits into pswBtn's text and only masks them on
			// screen.
			String psw = pswBtn.getText().toString();
			if (CommonUtils.isValidPassword(psw)) {
				String mobile = TelvaRo.userData.getValue("mobile");
				// An invalid password sends nothing and shows no message. The MD5 input is the
				// mobile number, the password and the sliceKeyAlphabet result, joined in that
				// order.
				psw = DigestUtil.digest(mobile + psw + CommonUtils.sliceKeyAlphabet(mobile, psw));
				checkPayPassword(MessageCodec.rsaEncryptToString(psw.getBytes(), MessageCodec.publicKey()));
			}
		}
	}

	private void checkPayPassword(String payPassword) {
		CommonUtils.showLoading();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", TelvaRo.getLoginUserId());
		params.put("payPassword", payPassword);
		new FormRequest().post("CheckPayPwd", params, new BaseRequest.Callback() {
			@Override
			public void onComplete(XmlData data) {
				CommonUtils.dismissLoading();
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailed(XmlData data, String respDesc) {
				CommonUtils.dismissLoading();
				// A description in the response data takes precedence over respDesc; when both are
				// blank no prompt appears and only the loading indicator goes away.
				if (!CommonUtils.isBlank(data)) {
					respDesc = data.getRespDesc();
				}
				if (!CommonUtils.isBlank(respDesc)) {
					CommonUtils.showPrompt(respDesc);
				}
			}
		});
	}
}
