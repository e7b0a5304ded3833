/*
 * Final step of adding a bank card: it reads the collected card data from the "data" extra,
 * requests an SMS code for the reserved phone as soon as the screen is built, and binds the card
 * with the entered code. sendMac posts GetCheckCode and drives the countdown on the resend button.
 * bindCard posts BindingBankCard with card fields from the holder and identity fields from
 * TelvaRo.userData. After a successful bind, a non-cancelable dialog closes the flow back to
 * TempActivity.
 */
package jy.telvaro.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import jy.telvaro.ActivityStack;
import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.activity.TempActivity;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.PromptDialog;

public class AddCard3Activity extends BaseActivity implements View.OnClickListener{

	private TextView tv_phone;
	private Button bindcard_ok_btn,btn_get_mac_register;
	private EditText et_register_mac;
	private ImageView rlReturn;
	private RelativeLayout rootHeader;
	/**
	 * Phone number taken from the holder's "phone" entry. It is used both as the SMS target and as
	 * bankMobile in the bind request.
	 */
	private String yuliuphone = "";
	private String CVN2 = "";
	private String cardtime = "";

	@Override
	protected void createViews() {
		initHeader("添加银行卡");
		dataHolder = (XmlData) intent.getSerializableExtra("data");
		yuliuphone=dataHolder.getValue("phone");
		// Only card types other than "01" had their CVN and expiry stored by AddCard2Activity.
		if (!dataHolder.getValue("cardType").equals("01"))
		{
			CVN2=dataHolder.getValue("cvn2");
			cardtime=dataHolder.getValue("cardtime");
		}

		tv_phone=(TextView) findViewById(R.id.tv_phone);
		tv_phone.setText(CommonUtils.maskString(yuliuphone, 3, 4));

		btn_get_mac_register=(Button) findViewById(R.id.btn_get_mac_register);
		btn_get_mac_register.setOnClickListener(this);
		bindcard_ok_btn=(Button) findViewById(R.id.bt_exit_login_wallet);
		bindcard_ok_btn.setOnClickListener(this);
		et_register_mac=(EditText) findViewById(R.id.et_register_mac);

		rootHeader = getViewById(rootHeader,R.id.addcard_last_header);
		rlReturn = getViewById(rootHeader,rlReturn,R.id.header_img_left);
		rlReturn.setOnClickListener(this);

		// The countdown is started with false before the first code request, and with true only
		// once GetCheckCode succeeds.
		CommonUtils.startCountdown(btn_get_mac_register, false);
		sendMac();
	}
	private void bindCard() {
		CommonUtils.showLoading();

		String cvn2 = dataHolder.getValue("cvn2");
		String cardExpiry = dataHolder.getValue("cardtime");
		FormRequest request = new FormRequest();
		HashMap<String, Object> hashMap = new HashMap<>();
		hashMap.put("userId", TelvaRo.getLoginUserId());
		hashMap.put("cardNo", dataHolder.getValue("cardNo"));
		hashMap.put("name", TelvaRo.userData.getValue("userName"));
		hashMap.put("idCardType", "01");
		hashMap.put("idCardNum", TelvaRo.userData.getValue("idcardNum"));
		hashMap.put("bankMobile", yuliuphone);
		// The code is read from the field at send time, which is the same text that isValidSmsCode
		// already checked in onClick.
		hashMap.put("checkCode", et_register_mac.getText().toString());
		hashMap.put("bankCardType", dataHolder.getValue("cardType"));
		hashMap.put("bankName", dataHolder.getValue("bankName"));
		hashMap.put("bankType", dataHolder.getValue("bankType"));
		// A blank CVN or expiry, as for "01" cards where they were never set, is sent as an empty
		// string rather than left out.
		hashMap.put("cvv2", CommonUtils.isBlank(cvn2) ? "" : cvn2);
		hashMap.put("expired", CommonUtils.isBlank(cardExpiry) ? "" : cardExpiry);

		request.post("BindingBankCard", hashMap, new BaseRequest.Callback() {

			@Override
			public void onFailed(XmlData data, String msg) {
				CommonUtils.dismissLoading();
				if (!CommonUtils.isBlank(data)) {
					msg = data.getRespDesc();
				}
				if (!CommonUtils.isBlank(msg)) {
					CommonUtils.showPrompt(msg);
				}

			}

			@Override
			public void onComplete(XmlData data) {
				CommonUtils.dismissLoading();
				PromptDialog dialog = new PromptDialog(mContext,getString(R.string.card_bind_success), PromptDialog.THEME.SIMPLE_OK_FINISH);
				dialog.show();
				// With setCancelable(false), back presses and outside touches cannot dismiss the
				// dialog. The OK button is the only way out, and it unwinds the stack through
				// ActivityStack.finishUntil with TempActivity.
				dialog.setCancelable(false);
				dialog.setOkButton("",new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						ActivityStack.getInstance().finishUntil(TempActivity.class);
					}
				});
			}
		});
	}
	private void sendMac() {
		CommonUtils.showLoading();
		FormRequest request = new FormRequest();

		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("mobile", yuliuphone);
		hashmap.put("orderId", "");
		hashmap.put("orderType", "");
		hashmap.put("codeType", "09");

		request.post("GetCheckCode",hashmap, new BaseRequest.Callback() {
			@Override
			public void onComplete(XmlData data) {
				CommonUtils.startCountdown(btn_get_mac_register, true);
				TelvaRo.searchKeyword = data.getValue("checkCode");
				CommonUtils.dismissLoading();
			}
			@Override
			public void onFailed(XmlData data,String respDesc) {
				// Shows the response's own description when data exists, and otherwise the message
				// passed to the callback.
				showToast(data != null ? data.getRespDesc() : respDesc);
				CommonUtils.dismissLoading();
			}
		});
	}
	@Override
	protected int requestContentLayout() {
		return R.layout.bankcard_add_last_layout;
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v==rlReturn) {
			onBackPressed();
		} else if (v==bindcard_ok_btn) {
			// Binding runs only when the typed code passes isValidSmsCode. The resend branch
			// likewise requires a valid phone.
			if (CommonUtils.isValidSmsCode(et_register_mac.getText()
					.toString())) {
				bindCard();
			}
		} else if (v==btn_get_mac_register) {
			if (CommonUtils.isValidPhone(yuliuphone)) {
				sendMac();
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
