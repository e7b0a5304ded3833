/*
 * Ships a shop order by collecting the courier company and tracking number and uploading them. On
 * start it reads the order from the launching intent and loads the recipient's name, phone and
 * address. Tapping the company row fetches the courier list and opens a picker; the scan icon
 * opens a scanner for the tracking number. Both results arrive in onActivityResult. The inherited
 * dataHolder is overwritten at each step (order, then courier list, then the chosen courier
 * entry), so the exCode sent on submit depends on that sequence having run.
 */
package jy.telvaro.activity.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.activity.SelectActivity;
import jy.telvaro.activity.qrcode.ZxingScanActivity;
import jy.telvaro.fragment.StoreMineFragment;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.request.NamedRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;

/**
 * 确认发货
 */
public class ShoppingQrfhActivity extends BaseActivity implements View.OnClickListener{
	private ImageView rl_return;
	private LinearLayout post_lin;
	private Button pro_tj_bt;
	private TextView pro_name_ed;//物流
	private ImageView pro_name_img;//下拉框小图标
	private EditText pro_express_ed;//快递单号
	private EditText pro_desc_ed;//备注信息
	private String ProductOrderId="";
	/**
	 * Finished after a successful upload when set, so an earlier screen does not stay open once
	 * the order has shipped.
	 */
	public static Activity activity;
	
	private TextView shrAddress;
	private ImageView scanImg;
	private TextView shrName;
	private TextView shrPhone;
	
	/**
	 * Request codes that tell onActivityResult which child returned: the courier picker or the
	 * scanner. Both children return their value in the "data" string extra.
	 */
	public static final int CHOOSE_BANKCARD_REQUEST = 0x1111;
	public static final int SCAN_EXPRESS = 0x2222;
	
	@Override
	protected int requestContentLayout() {
		return R.layout.shopping_qrdd;
	}

	@Override
	protected void createViews() {
		initview();
	}

	public void initview() {
		// The launching intent must carry an XmlData under "data" with a productOrderId;
		// ProductOrderId keeps that id because dataHolder is replaced later.
		dataHolder=(XmlData) intent.getSerializableExtra("data");
		ProductOrderId=dataHolder.getValue("productOrderId");
		
		rl_return = (ImageView) findViewById(R.id.header_img_left);
		rl_return.setOnClickListener(this);
		initHeader("发货物流信息");
		pro_name_ed=(TextView) findViewById(R.id.pro_name_ed);
		pro_name_ed.setOnClickListener(this);
		pro_express_ed=(EditText) findViewById(R.id.pro_express_ed);
		pro_desc_ed=(EditText) findViewById(R.id.pro_desc_ed);
		pro_tj_bt=(Button) findViewById(R.id.pro_tj_bt);
		pro_tj_bt.setOnClickListener(this);
		pro_name_img=(ImageView) findViewById(R.id.pro_name_img);
		pro_name_img.setOnClickListener(this);
		post_lin=(LinearLayout) findViewById(R.id.post_lin);
		post_lin.setOnClickListener(this);
		
		shrAddress = getViewById(shrAddress, R.id.address_tv);
		shrPhone = getViewById(shrPhone, R.id.shr_mobile);
		shrName = getViewById(shrName, R.id.shr_name);
		scanImg = getViewById(scanImg, R.id.scan_img);
		setClickListener(scanImg);
		// Fills the recipient fields asynchronously; until the reply arrives they show the
		// layout's defaults.
		requestQueryDelivery(dataHolder.getValue("productOrderId"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results leave the fields and dataHolder unchanged.
		if(resultCode != RESULT_OK || data == null){
			return ;
		}
		String expressNo = data.getStringExtra("data");
		switch (requestCode) {
		case SCAN_EXPRESS:
			pro_express_ed.setText(expressNo);
			break;
		case CHOOSE_BANKCARD_REQUEST:
			pro_name_ed.setText(expressNo);
			// Looks up the picked name among the courier entries, which sit under the first child
			// of the list reply. For example, with entries named A and B, picking B makes
			// dataHolder the B entry, whose exCode is then uploaded. If no name matches,
			// dataHolder stays the whole list reply.
			XmlData data1 = dataHolder.getListData().get(0);
			for(XmlData xml:data1.getListData()){
				if(xml.getValue("exCnName").equals(expressNo)){
					dataHolder = xml;
					break;
				}
			}
			break;
		default :
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	protected void viewClick(View view) {
		if(rl_return==view){
			finish();
		}else if(pro_tj_bt==view){
			// Checks the company before the tracking number, so only the first missing field is
			// reported.
			if(("").equals(pro_name_ed.getText().toString().trim())||pro_name_ed.getText().toString()==null){
				showToast("请选择快递公司");
			}else if (("").equals(pro_express_ed.getText().toString().trim())||pro_express_ed.getText().toString()==null) {
				showToast("请输入快递单号");
			}else {
				requestData(ProductOrderId, pro_name_ed.getText().toString(), pro_express_ed.getText().toString());
			}
		}else if(post_lin==view||pro_name_ed==view||pro_name_img==view){
			requestDelivery();
		}else if(view == scanImg){
			intent = new Intent();
			intent.putExtra("type", ZxingScanActivity.SCAN_TYPE.EXPRESS);
			preStartActivity(ZxingScanActivity.class, intent, SCAN_EXPRESS);
		}
	}
	
	private void requestData(String productOrderId,String expressName,String expressNo){
		CommonUtils.showLoading();
		HashMap<String, Object> hashMap=new HashMap<String, Object>();
		hashMap.put("productOrderId", productOrderId);
		hashMap.put("expressName", expressName);
		hashMap.put("expressNo", expressNo);
		// Reads exCode from whatever dataHolder currently holds, which is the chosen courier entry
		// only after a matching selection in onActivityResult.
		hashMap.put("expressCode", dataHolder.getValue("exCode"));
		hashMap.put("userId", TelvaRo.getLoginUserId());
		new FormRequest().post("DeliveryUpload", hashMap, new BaseRequest.Callback(){
			@Override
			public void onComplete(XmlData backData) {
				CommonUtils.dismissLoading();
				// Sets the shared default page size to "30" before leaving this screen.
				TelvaRo.defaultPageSize = "30";
				Intent intent = new Intent();
				if(activity != null){
					activity.finish();
				}
				intent.setClass(TelvaRo.appContext, ShoppingMcTypeActivity.class);
				finish();
				// Lowers the awaiting-shipment count by one, because this order has now shipped.
				StoreMineFragment.setDfhNumber(StoreMineFragment.dfhNumber-1);
				
			}

			@Override
			public void onFailed(XmlData backData, String backMessages) {
				CommonUtils.dismissLoading();
				// A description in the reply takes precedence over the callback's message, and
				// nothing is shown when both are blank.
				if (!CommonUtils.isBlank(backData)) {
					backMessages = backData.getRespDesc();
				}
				if (!CommonUtils.isBlank(backMessages)) {
					CommonUtils.showPrompt(backMessages);
				}
			}
			
		});
	}
	
	private void requestDelivery(){
		CommonUtils.showLoading();
		new NamedRequest("getExpress", new BaseRequest.Callback(){
			@Override
			public void onComplete(XmlData backData) {
				intent = new Intent();
				// Replaces the order data with the courier list so that onActivityResult can match
				// the picked name to its entry.
				dataHolder = backData;
				ArrayList<String> list = new ArrayList<String>();
				XmlData data = dataHolder.getListData().get(0);
				// Picker options keep the order of the reply's entries, and only their exCnName is
				// shown.
				for(XmlData temp : data.getListData()){
					list.add(temp.getValue("exCnName"));
				}
				CommonUtils.dismissLoading();
				intent.putExtra("data", list);
				intent.putExtra("desc", "物流公司");
				preStartActivity(SelectActivity.class, intent, CHOOSE_BANKCARD_REQUEST);
			}

			@Override
			public void onFailed(XmlData backData, String backMessages) {
				CommonUtils.dismissLoading();
				if (!CommonUtils.isBlank(backData)) {
					backMessages = backData.getRespDesc();
				}
				if (!CommonUtils.isBlank(backMessages)) {
					CommonUtils.showPrompt(backMessages);
				}
			}
		});
	}
	
	private void requestQueryDelivery(String orderId){
		HashMap<String, Object> map = new HashMap<String,Object>();
		map.put("productOrderId",  orderId);
		// Sends productDeliveryId and status as empty strings, so the only filters given are the
		// order id and the user.
		map.put("productDeliveryId", "");
		map.put("status", "");
		map.put("userId", TelvaRo.getLoginUserId());
		FormRequest request = new FormRequest();
		CommonUtils.showLoading();
		request.post("QueryDelivery", map, new BaseRequest.Callback() {
			
			@Override
			public void onFailed(XmlData backData, String backMessages) {
				CommonUtils.dismissLoading();
				if (!CommonUtils.isBlank(backData)) {
					backMessages = backData.getRespDesc();
				}
				if (!CommonUtils.isBlank(backMessages)) {
					CommonUtils.showPrompt(backMessages);
				}
			}
			
			@Override
			public void onComplete(XmlData backData) {
				CommonUtils.dismissLoading();
				// Takes name, mobile and deliveryAddr from the top level of the reply.
				shrName.setText(backData.getValue("name"));
				shrPhone.setText(backData.getValue("mobile"));
				shrAddress.setText(backData.getValue("deliveryAddr"));
				
			}
		});
	}

}
