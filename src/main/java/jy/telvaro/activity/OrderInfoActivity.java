/*
 * Shows one order's details from the XmlData passed as the "data" extra. Its status, payStatus and
 * orderType codes become label text, colors and the pay button's visibility and caption, and
 * paymeth records what the button does. The "from" extra chooses where back navigation goes. Mall
 * orders in status 11 and all receipt orders get a header refresh button that sends a
 * QueryOrderTask. onNewIntent swaps in the new intent and rebuilds everything through createViews.
 */
package jy.telvaro.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jy.telvaro.ActivityStack;
import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.mine.ShoppingMdTypeActivity;
import jy.telvaro.activity.qrcode.CheckStandActivity;
import jy.telvaro.fragment.WeChat2DBarcodeFragment;
import jy.telvaro.net.request.QueryOrderTask;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.PayDisplayUtils;
import jy.telvaro.views.MoneyText;

/**
 * 订单信息
 */
public class OrderInfoActivity extends BaseActivity {

	private LinearLayout rl_order_btn;// 布局
	private RelativeLayout rootHeader;
	
	private ImageView rlReturn;
	private TextView order_info_paytime;// 支付时间
	private TextView order_info_paytype;// 支付类型
	private TextView order_info_paybank;// 支付方式
	private TextView order_info_paystatus;// 支付状态
	private TextView order_info_payordernum;// 订单编号
	private TextView order_info_stastus; // 订单类别说明
	private MoneyText order_info_paynum;// 支付金额
	private Button order_info_pay_btn; //支付按钮
    private TextView bbm_header_btn;
	private ImageView iconType;
	
	/**
	 * "01" makes the pay button open PaymentActivity. "02" marks a recharge still being processed,
	 * and the click handler does nothing for it. Any other value leaves the button inert.
	 */
	private String paymeth = "";
	/** 页面来源，决定返回键的去向 */
	private int from = 0;

	@Override
	protected int requestContentLayout() {
		return R.layout.activity_order_info;
	}

	@Override
	protected void createViews() {
		initHeader(getString(R.string.order_info));
		
		// The "data" extra is required, and "status" and "payStatus" are dereferenced with equals
		// below, so both must be non-null.
		dataHolder = (XmlData) intent.getSerializableExtra("data");
		from = intent.getIntExtra("from", 0);
		
		rl_order_btn = (LinearLayout) findViewById(R.id.rl_order_btn);

		order_info_paystatus = (TextView) findViewById(R.id.order_info_paystatus);

		// 底部按钮
		order_info_pay_btn = (Button) findViewById(R.id.order_info_pay_btn);

		// 头部控件
		rootHeader = getViewById(rootHeader, R.id.header);
		rlReturn = getViewById(rootHeader, rlReturn, R.id.header_img_left);
		rlReturn.setOnClickListener(this);
        iconType = getViewById(iconType, R.id.order_icon);
        iconType.setImageResource(PayDisplayUtils.getOrderTypeIcon(dataHolder.getValue("orderType")));
		
		// 账户信息
		order_info_paybank = (TextView) findViewById(R.id.order_info_paybank);
		order_info_paybank.setText(PayDisplayUtils.getPayTypeName(dataHolder
				.getValue("payType")));

		order_info_paytime = (TextView) findViewById(R.id.order_info_paytime);
		order_info_paytime.setText(dataHolder.getValue("createTime"));

		order_info_payordernum = (TextView) findViewById(R.id.order_info_payordernum);
		order_info_payordernum.setText(dataHolder.getValue("orderId"));

		order_info_pay_btn.setOnClickListener(this);

		order_info_paynum = (MoneyText) findViewById(R.id.order_info_paynum);
		order_info_paynum.setFlag(true);
		// Amounts show as negative by default. Receipt orders (type 07) later overwrite this with
		// a "+" prefix.
		order_info_paynum.setText("-" + dataHolder.getValue("orderAmt"));

		order_info_paytype = (TextView) findViewById(R.id.order_info_paytype);
		String orderType = dataHolder.getValue("orderType");
			
		if("04".equals(dataHolder.getValue("orderType"))) {
			order_info_paytype.setText("商城购物");
		}else {
			order_info_paytype.setText(PayDisplayUtils.getOrderTypeName(dataHolder
					.getValue("orderType")));
		}
		order_info_paybank = (TextView) findViewById(R.id.order_info_paybank);
		order_info_stastus = (TextView) findViewById(R.id.order_info_stastus);
		String status = dataHolder.getValue("status");
		String payStatus = dataHolder.getValue("payStatus");
		// This check comes first, so status 12 with payStatus 02 wins over every later rule.
		if (status.equals("12") && payStatus.equals("02")) {
			paymeth ="02";
			order_info_paystatus.setText("业务受理中...");
			order_info_paystatus
					.setTextColor(Color.parseColor("#999999"));
			order_info_pay_btn.setVisibility(View.VISIBLE);
			order_info_pay_btn.setText("立即充值");
		} else {
			// Either field equal to "01" counts as unpaid. For example, status "03" with payStatus
			// "01" shows unpaid rather than success.
			if (status.equals("01")||payStatus.equals("01")) {
				paymeth = "01";
				order_info_paystatus.setText("未支付");
				order_info_paystatus.setTextColor(Color.RED);
				order_info_pay_btn.setVisibility(View.VISIBLE);
				order_info_pay_btn.setText("重新支付");
				order_info_pay_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.sell_share_btn_bg));
                order_info_pay_btn.setTextColor(Color.WHITE);
			}else if(orderType.equals("04")&&payStatus.equals("01")){
				paymeth = "01";
				order_info_paystatus.setText("未支付");
				order_info_paystatus.setTextColor(Color.RED);
				order_info_pay_btn.setVisibility(View.GONE);
			}else {
				// From here on the label is decided by status alone, except the last rule, where
				// status 13 or payStatus 03 shows a failure and offers a retry.
				if (status.equals("02")) {
					order_info_paystatus.setText("业务处理中");
					order_info_pay_btn.setVisibility(View.GONE);
				} else if (status.equals("03")) {
					order_info_paystatus.setText("交易成功");
					order_info_pay_btn.setVisibility(View.GONE);
					order_info_paystatus.setTextColor(0xff049733);
				} else if (status.equals("04")) {
					order_info_paystatus.setText("交易失败");
					order_info_pay_btn.setVisibility(View.GONE);
				} else if (status.equals("05")) {
					order_info_paystatus.setText("交易异常");
					order_info_pay_btn.setVisibility(View.GONE);
				} else if (status.equals("06")) {
					order_info_paystatus.setText("退款中");
					order_info_pay_btn.setVisibility(View.GONE);
				} else if (status.equals("07")) {
					order_info_paystatus.setText("已退款");
					order_info_pay_btn.setVisibility(View.GONE);
				} else if (status.equals("08")) {
					order_info_paystatus.setText("退款到原卡");
					order_info_pay_btn.setVisibility(View.GONE);
					order_info_paystatus
							.setTextColor(Color.parseColor("#999999"));
				} else if (status.equals("11")) {
					order_info_paystatus.setText("支付处理中");
					order_info_pay_btn.setVisibility(View.GONE);
				} else if(status.equals("13") || payStatus.equals("03")) {
					paymeth = "01";
					order_info_paystatus.setText("支付失败");
					order_info_pay_btn.setVisibility(View.VISIBLE);
					order_info_pay_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.sell_share_btn_bg));
					order_info_pay_btn.setText("重新支付");
					order_info_pay_btn.setTextColor(Color.WHITE);
				}else {
					// Any other code hides the button and leaves the status text unchanged.
					order_info_pay_btn.setVisibility(View.GONE);
				}
			}
		}
		String payBy = dataHolder.getValue("payBy");
		// When payBy is empty or null, the category label and the refresh button are not set at
		// all.
		if(!"".equals(payBy) && payBy != null){ 
			if(payBy.equals("20"))  {
			}
			// This runs after the status block, so type 01 always hides the pay button, even when
			// an unpaid branch made it visible.
			if (orderType.equals("01")) {
				order_info_pay_btn.setVisibility(View.GONE);
			}
			if(orderType.equals("01")){
				order_info_stastus.setText("充值账号");
			}else if(orderType.equals("02")){
				order_info_stastus.setText("充值账号");
			}else if(orderType.equals("03")){
				order_info_stastus.setText("充值号码");
			}else if(orderType.equals("04")){
				order_info_stastus.setText("商城购物");
				// A mall order in status 11, payment processing, gets the refresh button so its
				// result can be queried again.
				if("11".equals(dataHolder.getValue("status"))) {
				    ref();
	            }
			}else if(orderType.equals("05")){
				order_info_stastus.setText("代付");
			}else if(orderType.equals("06")){
				order_info_stastus.setText("付款");
			}else if(orderType.equals("07")){
				order_info_stastus.setText("收款");
				order_info_pay_btn.setVisibility(View.GONE);
				order_info_paynum.setText("+"+dataHolder.getValue("orderAmt"));
				// Receipt orders always get the refresh button, whatever their status.
				ref();
			}else if(orderType.equals("08")){
				order_info_stastus.setText(R.string.order_type_08);
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (from == 2) {
            ActivityStack.getInstance().finishUntil(CheckStandActivity.class);
		}
		else if (from == 3 || from == 4) {
			super.onBackPressed();
		} else if (from == 1) {
			intent = new Intent();
			intent.putExtra("from", from);
			TelvaRo.defaultPageSize = "20";
			preStartActivity(ShoppingMdTypeActivity.class, intent);
		} else {
			ActivityStack.getInstance().finishAllExceptMain();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The header back image goes through onBackPressed so the from-based routing applies to it
		// too.
		if (v == rlReturn) {
			onBackPressed();
		} else if (v == order_info_pay_btn) {
			dataHolder.getValue("orderAmt");
			dataHolder.getValue("account");
			
			// Only paymeth "01", set by the unpaid and failed branches, leads to the payment
			// screen.
			if (paymeth.equals("01")) {
				Intent intent = new Intent();
				intent.putExtra("data", dataHolder);
				preStartActivity(PaymentActivity.class);
			} else if (paymeth.equals("02")) {
			}

		} else if (v == bbm_header_btn) {
			// 商城订单支付处理中时查询本订单，否则查询扫码订单
			new QueryOrderTask(mContext, 4).buildRequest("11".equals(dataHolder.getValue("status")) && "04".equals(dataHolder.getValue("orderType")) ? dataHolder.getValue("orderId") : WeChat2DBarcodeFragment.orderId);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The stored intent is replaced before createViews so the new extras are read and every
		// view is re-bound.
		this.intent = intent;
		createViews();
	}

	private void ref() {
        // The right-hand header text becomes a red refresh button. Until this runs, bbm_header_btn
        // is null, so onClick never matches it.
        bbm_header_btn = getViewById(bbm_header_btn, R.id.header_tv_right);
        bbm_header_btn.setText("刷新");
        bbm_header_btn.setTextColor(this.getResources().getColor(R.color.red));
        bbm_header_btn.setVisibility(View.VISIBLE);
        setClickListener(bbm_header_btn);
    }
}
