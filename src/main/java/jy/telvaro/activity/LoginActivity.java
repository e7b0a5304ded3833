/*
 * Login screen: a phone field prefilled from the saved "phone" preference, a password button that
 * opens a custom keyboard dialog, a show-password checkbox and a sign-up link made with a
 * clickable span. On login, a valid phone and password are combined into a digest signature that
 * LoginTask sends with the phone. The "data" extra sets flag, which decides whether back returns
 * normally or resets to the main screen's home tab.
 */
package jy.telvaro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import jy.telvaro.ActivityStack;
import jy.telvaro.R;
import jy.telvaro.net.request.LoginTask;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.DigestUtil;
import jy.telvaro.tools.InputState;
import jy.telvaro.views.ClearEditText;

public class LoginActivity extends BaseActivity {
	ClearEditText userEt;

	/**
	 * A Button rather than an editable field; its text is filled through the keyboard dialog
	 * opened in viewClick.
	 */
	Button psdEt;

	Button loginBtn;

	/**
	 * 登录入口标志，默认为1；为1时返回键直接返回，否则回到首页
	 */
	int flag = 1;
	
	/**
	 * 默认入口标志
	 */
	public static final int LOGIN_FLAG_NO_LOGIN = 1;
	
	/**
	 * Any flag other than LOGIN_FLAG_NO_LOGIN takes the reset path in onBackPressed.
	 */
	public static final int LOGIN_FLAG_LOGIN_AGAIN = 2;
	
	TextView signInBtn;
	public static String userId;

	TextView forget;

	CheckBox checkBox;

	private SpannableString getClickableSpan() {
		SpannableString spanableStr = new SpannableString(signInBtn.getText());

		// The span covers characters 12 and 13 of the sign-up text (end index exclusive), so that
		// text must be at least 14 characters long or setSpan throws.
		spanableStr.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				// The rapid-click check is repeated here because a span's click does not pass
				// through BaseActivity.onClick.
				if (!CommonUtils.isRapidClick()) {
					preStartActivity(SignInActivity.class);
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(R.color.red));
				ds.setUnderlineText(true);
			}

		}, 12, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanableStr;
	}

	@Override
	protected void createViews() {
		initHeader(getString(R.string.login_title));

		findViewById(R.id.header_img_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						onBackPressed();
					}
				});

		userEt = getViewById(userEt, R.id.login_user);
		psdEt = getViewById(psdEt, R.id.login_psd);
		checkBox = getViewById(checkBox, R.id.login_show_psw);
		checkBox.setChecked(false);
		loginBtn = getViewById(loginBtn, R.id.login_login);
		loginBtn.setOnClickListener(this);

		// Defaults to LOGIN_FLAG_NO_LOGIN when the extra is absent.
		flag = intent.getIntExtra("data", LOGIN_FLAG_NO_LOGIN);

		// 注册用户
		signInBtn = getViewById(signInBtn, R.id.login_sign_in);

		signInBtn.setClickable(true);
		signInBtn.setText(getClickableSpan());
		signInBtn.setLinkTextColor(Color.RED);
		signInBtn.setHighlightColor(Color.TRANSPARENT);
		// LinkMovementMethod is what lets the ClickableSpan receive taps; the transparent
		// highlight hides the pressed color.
		signInBtn.setMovementMethod(LinkMovementMethod.getInstance());

		if (!CommonUtils.isBlank(CommonUtils.getPreference("phone"))) {
			userEt.setText(CommonUtils.getPreference("phone"));
		}

		forget = getViewById(forget, R.id.tv_forget_psw_login);
		setClickListener(forget, psdEt);

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked shows the password as plain text by clearing the transformation;
				// unchecked restores the password input type and masking.
				if (isChecked) {
					psdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					psdEt.setTransformationMethod(null);
				} else {
					psdEt.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					psdEt.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		if (flag == LOGIN_FLAG_NO_LOGIN) {
			super.onBackPressed();
		} else {
			// Selects the home tab before closing every screen but the main one, so the user lands
			// on home instead of the screen that needed a login.
			MainActivity.curCheck = R.id.main_home_rb;
			ActivityStack.getInstance().finishAllExceptMain();
		}
		// Cleared on every back press, whichever path was taken.
		userId = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int requestContentLayout() {
		return R.layout.activity_login;
	}

	@Override
	protected void viewClick(View v) {

		String userName = null;
		switch (v.getId()) {

		case R.id.login_login:
			String passWord = psdEt.getText().toString().trim();
			userName = userEt.getText().toString().trim();

			if (CommonUtils.isValidPhone(userName)
					&& CommonUtils.isValidPassword(passWord)) {
				// Only the phone and this digest are passed to LoginTask; the plain password is
				// not. If either validator fails, no request is built here.
				String signature = DigestUtil.digest(userName + passWord
						+ CommonUtils.sliceKeyAlphabet(userName, passWord));
				LoginTask loginRequest = new LoginTask();
				loginRequest.buildRequest(userName, signature);
			}
			break;
		case R.id.login_sign_in:
			startActivity(new Intent(this, SignInActivity.class));
			break;

		case R.id.tv_forget_psw_login:
			preStartActivity(ResetPsdPhoneActivity.class);
			break;

		case R.id.login_psd:
			// Reset before opening the dialog; this flag is static state shared through
			// InputState.
			InputState.isPasswordInput = false;
			CommonUtils.showKeyboardDialog(mContext, psdEt,
					R.id.login_psd, 16,
					true, null, null, getString(R.string.input_password));
			CommonUtils.keyboardDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Reapplies the checkbox's choice after the dialog closes, matching
							// the checkbox listener, so the entered text shows masked or plain as
							// selected.
							if(checkBox.isChecked()){
								psdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
								psdEt.setTransformationMethod(null);
							} else {
								psdEt.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_VARIATION_PASSWORD);
								psdEt.setTransformationMethod(PasswordTransformationMethod
										.getInstance());
							}
						}
					});
			break;

		default:
			break;
		}
	}
}
