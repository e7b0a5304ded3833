/*
 * Second step of adding a bank card: it takes the CardBin result from the "data" extra, shows the
 * bank name with the card kind and the masked ID number, and asks for the reserved phone. For
 * cards whose cardType is not "01", it also shows and collects the CVN and expiry. On Next, it
 * writes these values back into the same XmlData and passes it on to AddCard3Activity.
 */
package jy.telvaro.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;

public class AddCard2Activity extends BaseActivity implements View.OnClickListener{

	private TextView idnumber_ed,tv_card_type;
	private LinearLayout lin_xyk;
	private EditText ed_cvn,ed_cardtime, addcard_moblie_ed;
	private ImageView rlReturn;
	Button btnNext;
	private RelativeLayout rootHeader;

	@Override
	protected void createViews() {
		initHeader("添加银行卡");

		tv_card_type = (TextView) findViewById(R.id.tv_card_type);
		// The holder is expected to carry cardType and bankName, which come from the CardBin
		// response in AddCard1Activity.
		dataHolder = (XmlData) intent.getSerializableExtra("data");
		lin_xyk = (LinearLayout) findViewById(R.id.lin_xyk);
		// Credit cards ("01" is debit) need CVN and expiry fields
		if (dataHolder.getValue("cardType").equals("01"))
		{
			tv_card_type.setText(dataHolder.getValue("bankName") + " - 借记卡");
			lin_xyk.setVisibility(View.GONE);
		} else {
			tv_card_type.setText(dataHolder.getValue("bankName") + " - 信用卡");
			lin_xyk.setVisibility(View.VISIBLE);
		}
		ed_cvn = (EditText) findViewById(R.id.ed_cvn);
		ed_cardtime = (EditText) findViewById(R.id.ed_cardtime);
		idnumber_ed = (TextView) findViewById(R.id.idnumber_ed);
		idnumber_ed.setText(CommonUtils.maskString(TelvaRo.userData.getValue("idcardNum"), 3, 4));
		addcard_moblie_ed = (EditText) findViewById(R.id.addcard_moblie_ed);

		rootHeader = getViewById(rootHeader,R.id.addcard_2_header);
		rlReturn = getViewById(rootHeader,rlReturn,R.id.header_img_left);
		rlReturn.setOnClickListener(this);
		
		btnNext = (Button) findViewById(R.id.bt_next_addcard2);
		btnNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v==rlReturn) {
			onBackPressed();
		} else if (v==btnNext) {
			// Nothing advances unless the phone passes isValidPhone. The CVN and expiry are not
			// validated here and are copied as typed.
			if (CommonUtils.isValidPhone(addcard_moblie_ed.getText()
				.toString())) {
				dataHolder.setValue("phone", addcard_moblie_ed.getText().toString());
				if (!dataHolder.getValue("cardType").equals("01")) {
					dataHolder.setValue("cvn2",ed_cvn.getText().toString());
					dataHolder.setValue("cardtime",ed_cardtime.getText().toString());
				}
				// The received intent is reused, so its "data" extra is overwritten with the
				// updated holder. AddCard3Activity reads phone, cvn2 and cardtime from it.
				intent.putExtra("data",dataHolder);
				preStartActivity(AddCard3Activity.class,intent);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected int requestContentLayout() {
		return R.layout.bankcard_addcard_2;
	}

}
