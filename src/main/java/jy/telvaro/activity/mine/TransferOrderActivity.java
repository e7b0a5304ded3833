/*
 * Shows the details of one transfer record, passed in as the serialized XmlData extra "data". It
 * fills the text views once in createViews, colours the status by code, and for a successful
 * transfer builds the description from the last four digits of both card numbers.
 */
package jy.telvaro.activity.mine;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;

public class TransferOrderActivity extends BaseActivity {

	private RelativeLayout rootHeader;
	private ImageView rlReturn;
	private TextView order_number, order_time, order_status, order_people,
			order_money, order_changs, order_miaoshu;
	private LinearLayout order_info_changs;

	@Override
	protected int requestContentLayout() {
		return R.layout.bbm_transfer_order;
	}

	@Override
	protected void createViews() {
		// The whole screen is driven by this extra; every field below is read from it.
		this.dataHolder=(XmlData) this.intent.getSerializableExtra("data");
		initHeader("转账还款详情");
		rootHeader = getViewById(rootHeader, R.id.transfer_order_header);

		rlReturn = getViewById(rootHeader, rlReturn, R.id.header_img_left);
		rlReturn.setOnClickListener(this);
		order_money = (TextView) this.findViewById(R.id.order_money);
		order_status = (TextView) this.findViewById(R.id.order_status);
		order_money.setOnClickListener(this);
		order_people = (TextView) this.findViewById(R.id.order_people);
		order_people.setOnClickListener(this);
		order_number = (TextView) this.findViewById(R.id.order_number);
		order_number.setOnClickListener(this);
		order_time = (TextView) this.findViewById(R.id.order_time);
		order_time.setOnClickListener(this);
		order_miaoshu = (TextView) this.findViewById(R.id.order_miaoshu);
		order_miaoshu.setOnClickListener(this);
		
		order_info_changs=(LinearLayout) this.findViewById(R.id.order_info_changs);
		order_info_changs.setVisibility(View.VISIBLE);
		order_changs=(TextView) this.findViewById(R.id.order_changs);
		
		// The fee is converted from cents by CommonUtils and suffixed with the yuan sign.
		order_changs.setText(CommonUtils.formatCentsToYuan(dataHolder.getValue("fee"))+"元");
		order_number.setText(dataHolder.getValue("transFerRecord"));
		order_time.setText(dataHolder.getValue("insertTime"));
		// The amount is shown, with a leading minus, only when the record has an "account" value.
		if(dataHolder.getValue("account")!=null){
			order_money.setText("-" + CommonUtils.formatCentsToYuan(dataHolder.getValue("amount")));
		
		}
		order_people.setText(dataHolder.getValue("inName"));
		
		// The status codes are 1 for success (green), 2 for failure (red) and 3 for processing
		// (red). Any other code leaves the status text unset.
		if(dataHolder.getValue("transStatus").equals("1")){
			order_status.setText("转账成功");
			order_status.setTextColor(0xFF049733);
		}else if(dataHolder.getValue("transStatus").equals("2")){
			order_status.setText("转账失败");
			order_status.setTextColor(Color.RED);
		}else if(dataHolder.getValue("transStatus").equals("3")){
			 order_status.setText("处理中");
			order_status.setTextColor(Color.RED);
		}
		
		String outCardNo=dataHolder.getValue("outCardNo");
		// Keeps the last four characters, so "6222001234" becomes "1234". The card number must be
		// at least four characters long for substring to succeed.
		String outCardNos=outCardNo.substring(outCardNo.length() - 4, outCardNo.length());
		String inCardNo=dataHolder.getValue("inCardNo");
		String inCardNos=inCardNo.substring(inCardNo.length() - 4, inCardNo.length());
		
		// Only a successful transfer shows the card-tail description; any other status shows the
		// server's transferDesc text.
		if(dataHolder.getValue("transStatus").equals("1")){
			order_miaoshu.setText("(尾号"+outCardNos+")转入(尾号"+inCardNos+")");
		}else{
			order_miaoshu.setText(dataHolder.getValue("transferDesc"));
		}
		
	}

	@Override
	public void onClick(View v) {
		// The other text views also route clicks here, but only the header's back image has a
		// case; the rest fall through to default.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.header_img_left:
			this.onBackPressed();
			break;

		default:
			break;
		}
	}
}
