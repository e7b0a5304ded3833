/*
 * First step of adding a bank card: the user enters a card number beside their stored user name,
 * and the number is checked locally and then sent to the CardBin service. The list of cards
 * already bound arrives in the "data" extra, and a number matching one of them is refused before
 * any request is made. On success, the service response, with the entered cardNo added, is passed
 * as the "data" extra to AddCard2Activity.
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

import java.util.ArrayList;
import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;

public class AddCard1Activity extends BaseActivity implements View.OnClickListener{

	Button btnNext;
	private EditText bindcard_cardnum;
	private TextView ed_name;
	ImageView rlReturn;
	private RelativeLayout rootHeader;
	/**
	 * Cards already bound to the account, read from the "data" extra. When this is null or empty,
	 * no duplicate check runs.
	 */
	ArrayList<XmlData> bankArray;

	@Override
	protected void createViews() {
		initHeader("添加个人银行卡");
		bindcard_cardnum = (EditText) findViewById(R.id.bindcard_cardnum);
		CommonUtils.addCardNumberFormatter(bindcard_cardnum);

		ed_name = (TextView) findViewById(R.id.ed_name);
		ed_name.setText(TelvaRo.userData.getValue("userName"));

		rootHeader = getViewById(rootHeader,R.id.addcard_1_header);
		rlReturn = getViewById(rootHeader,rlReturn,R.id.header_img_left);
		btnNext = (Button) findViewById(R.id.bt_next_addcard1);
		
		setClickListener(btnNext,rlReturn);
		bankArray = (ArrayList<XmlData>) intent.getSerializableExtra("data");
	}
	@Override
	protected int requestContentLayout() {
		return R.layout.bankcard_addcard_1;
	}
	@Override
	protected void viewClick(View v) {

		if (v==rlReturn) {
			onBackPressed();
		} else if (v==btnNext) {
			// Spaces are removed, so "6222 0000 0000 0000" is checked and sent as a 16-digit
			// string.
			final String cardNumber = bindcard_cardnum.getText()
					.toString().replaceAll(" ", "");
			if (CommonUtils.isBlank(cardNumber)) {
				CommonUtils.showToast("请输入银行卡号");	
			}
			else if(cardNumber.length()<16){
				CommonUtils.showToast("您输入的银行卡号有误，请重新输入");
			}else{
				// Reject cards already bound to this account
				if (bankArray != null && bankArray.size() > 0) {
					for (XmlData cards : bankArray) {
						if (cardNumber.equals(cards.getValue("bankCardNo"))) {
							CommonUtils.showToast("此卡已经在个人银行里绑定过了,换张卡试试吧");
							return;
						}
					}
				}
				
				CommonUtils.showLoading();
				FormRequest request = new FormRequest();
				HashMap<String,Object> hashMap = new HashMap<String, Object>();
				hashMap.put("cardNo", cardNumber);
				hashMap.put("userId",TelvaRo.getLoginUserId());
				request.post("CardBin",hashMap, new BaseRequest.Callback() {
					@Override
					public void onComplete(XmlData data) {
						CommonUtils.dismissLoading();
						// A fresh Intent replaces the received one, so the next screen gets only
						// the CardBin response. AddCard2Activity reads cardType and bankName from
						// it.
						intent = new Intent();
						data.setValue("cardNo", cardNumber);
						intent.putExtra("data", data);
						preStartActivity(AddCard2Activity.class, intent);
					}

					@Override
					public void onFailed(XmlData data, String msg) {
						CommonUtils.dismissLoading();
						// The server's description replaces the callback message whenever response
						// data is present, and a prompt appears only if the result is not blank.
						if (!CommonUtils.isBlank(data)) {
							msg = data.getRespDesc();
						}
						if (!CommonUtils.isBlank(msg)) {
							CommonUtils.showPrompt(msg);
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
}
