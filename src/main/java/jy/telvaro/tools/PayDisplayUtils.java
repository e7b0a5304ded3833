/*
 * Maps server status and type codes, mostly two-character strings such as "01", to display text,
 * drawable ids and text colors for payment and order screens, and shortens large amounts for
 * display. Each method is a standalone if-else chain of string comparisons with no shared state;
 * text comes from string resources read through TelvaRo.appContext or CommonUtils, or from
 * literals. Fallbacks differ by method: some return "", some "未知", some 0 or a default drawable.
 * Null handling also differs: some methods test for empty first, some compare with "01".equals(x),
 * and getBankLogo, getCardTypeName and getRechargeTypeName call methods on the argument directly,
 * so it must be non-null.
 */
package jy.telvaro.tools;

import android.text.TextUtils;
import android.widget.TextView;

import java.text.DecimalFormat;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;

public class PayDisplayUtils {

	/**
	 * 获取订单的状态文字描述
	 * 
	 * @param orderState
	 * @return
	 */
	public static String getOrderStatusText(String orderState) {
		String text= "";
		// Null, empty and unmatched codes all return "", so a caller cannot tell a missing state
		// from an unknown one.
		if(TextUtils.isEmpty(orderState)){
			text="";
		}else if (orderState.equals("01")) {
			text=TelvaRo.appContext.getString(R.string.order_status_01);
		} else if (orderState.equals("02")) {
			text=TelvaRo.appContext.getString(R.string.order_status_02);
		} else if (orderState.equals("03")) {
			text=TelvaRo.appContext.getString(R.string.order_status_03);
		} else if (orderState.equals("04")) {
			text=TelvaRo.appContext.getString(R.string.order_status_04);
		} else if (orderState.equals("05")) {
			text=TelvaRo.appContext.getString(R.string.order_status_05);
		} else if (orderState.equals("06")) {
			text=TelvaRo.appContext.getString(R.string.order_status_06);
		} else if (orderState.equals("07")) {
			text=TelvaRo.appContext.getString(R.string.order_status_07);
		}
		return text;
	}
	
	/**
	 * 设置支付状态文字显示，以及颜色
	 * @param payStatus 支付状态码
	 * @param statusTextView 显示状态的控件
	 */
	public static void applyPayStatusStyle(String payStatus,TextView statusTextView){
		String text;
		// The default color is kept for empty and unknown input and for codes 02, 07, 08, 12, 13
		// and 14. The other branches override it. setTextColor takes an ARGB int, so each value
		// carries an ff alpha byte.
		int color = 0xFF333333;
		if (TextUtils.isEmpty(payStatus)) {
			text = "未知";
		} else if (payStatus.equals("01")) {
			text = TelvaRo.appContext.getString(R.string.pay_status_01);
			color = 0xffff0000;
		} else if (payStatus.equals("02")) {
			text = TelvaRo.appContext.getString(R.string.pay_status_02);
		} else if (payStatus.equals("03")) {
			text = TelvaRo.appContext.getString(R.string.pay_status_03);
			color = 0xff049733;
		} else if (payStatus.equals("04")) {
			text = TelvaRo.appContext.getString(R.string.pay_status_04);
			color = 0xffff0000;
		} else if (payStatus.equals("05")) {
			text = TelvaRo.appContext.getString(R.string.pay_status_05);
			color = 0xffff0000;
		} else if (payStatus.equals("06")) {
			text = TelvaRo.appContext.getString(R.string.pay_status_06);
			color = 0xff888888;
		} else if (payStatus.equals("07")) {
			text = TelvaRo.appContext.getString(R.string.pay_status_07);
		} else if (payStatus.equals("08")) {
			text = TelvaRo.appContext.getString(R.string.pay_status_08);
		} else if (payStatus.equals("11")) {
			text = TelvaRo.appContext.getString(R.string.pay_status_11);
			color = 0xff888888;
		} else if (payStatus.equals("12")) {
			text = TelvaRo.appContext.getString(R.string.pay_status_12);
		} else if (payStatus.equals("13")) {
			text = TelvaRo.appContext.getString(R.string.pay_status_13);
		} else if (payStatus.equals("14")) {
			text = TelvaRo.appContext.getString(R.string.pay_status_14);
		} else {
			// Unknown codes show the same "未知" text and default color as an empty status.
			text = "未知";
		}
		
		// Text and color are both set on every path, so a view reused for a different status never
		// keeps the previous status's color.
		statusTextView.setText(text);
		statusTextView.setTextColor(color);
	}

	/**
	 * 获取支付方式的文字描述
	 * @param payType
	 * @return
	 */
	public static String getPayTypeName(String payType) {
		String result = "";

		// Empty input gives "其它支付", but an unmatched code falls through to "其他" at the end, so the
		// two cases produce different text.
		if (TextUtils.isEmpty(payType)) {
			result = "其它支付";
		} else if (payType.equals("01")) {
			result = CommonUtils.getStringRes(R.string.pay_type_01);
		} else if (payType.equals("02")) {
			result = CommonUtils.getStringRes(R.string.pay_type_02);
		} else if (payType.equals("03")) {
			result = CommonUtils.getStringRes(R.string.pay_type_03);
		} else if (payType.equals("04")) {
			result = CommonUtils.getStringRes(R.string.pay_type_04);
		} else if (payType.equals("05")) {
			result = CommonUtils.getStringRes(R.string.pay_type_05);
		} else if (payType.equals("06")) {
			result = CommonUtils.getStringRes(R.string.pay_type_06);
		} else if (payType.equals("07") || payType.equals("22")) {
			result = CommonUtils.getStringRes(R.string.pay_type_07);
		} else if (payType.equals("08") 
				|| payType.equals("14") 
				|| payType.equals("17")
				|| payType.equals("26")) {
			result = CommonUtils.getStringRes(R.string.pay_type_08);
		} else if (payType.equals("09") 
				|| payType.equals("15") 
				|| payType.equals("16")
				|| payType.equals("27")	) {
			result = CommonUtils.getStringRes(R.string.pay_type_09);
		} else if (payType.equals("10") 
				|| payType.equals("20")
				|| payType.equals("28") ) {
			result = CommonUtils.getStringRes(R.string.pay_type_10);
		} else if (payType.equals("12") 
				|| payType.equals("19") 
				|| payType.equals("24")) {
			result = CommonUtils.getStringRes(R.string.pay_type_12);
		} else if (payType.equals("13") 
				|| payType.equals("18") 
				|| payType.equals("25")) {
			result = CommonUtils.getStringRes(R.string.pay_type_13);
		}else if (payType.equals("11") || payType.equals("23")) {
			result = CommonUtils.getStringRes(R.string.pay_type_11);
		} else if (payType.equals("21")) {
			result = CommonUtils.getStringRes(R.string.pay_type_14);
		} else if (payType.equals("30")) {
			result = CommonUtils.getStringRes(R.string.pay_type_16);
		} else if (payType.equals("31")) {
			result = CommonUtils.getStringRes(R.string.pay_type_17);
		} else if (payType.equals("32")) {
			result = CommonUtils.getStringRes(R.string.pay_type_18);
		}  else if (payType.equals("33")) {
			result = CommonUtils.getStringRes(R.string.pay_type_19);
		} else if (payType.equals("29")) {
			// "29" is the only recognised code that uses a literal instead of a string resource.
			result = "快捷支付";
		}else {
			result = "其他";
		}

		return result;
	}
	
	/*
	 * 获取支付方式文字描述
	 */
	public static String getPayTypeListName(String type) {
		String orderName = "";
		if (TextUtils.isEmpty(type)) {
			orderName="";
		} else if (type.equals("01")) {
			orderName = TelvaRo.appContext.getString(R.string.pay_type_01);
		} else if (type.equals("02")) {
			orderName = TelvaRo.appContext.getString(R.string.pay_type_02);
		} else if (type.equals("03")) {
			orderName = TelvaRo.appContext.getString(R.string.pay_type_03);
		} else if (type.equals("04")) {
			orderName = TelvaRo.appContext.getString(R.string.pay_type_04);
		} else if (type.equals("05")) {
			orderName = TelvaRo.appContext.getString(R.string.pay_type_list_05);
		} else if (type.equals("06")) {
			orderName = TelvaRo.appContext.getString(R.string.pay_type_06);
		} else if (type.equals("07")) {
			orderName = TelvaRo.appContext.getString(R.string.pay_type_list_07);
		} else if (type.equals("08")) {
			orderName = TelvaRo.appContext.getString(R.string.pay_type_list_08);
		} else if (type.equals("09")) {
			orderName = TelvaRo.appContext.getString(R.string.pay_type_list_09);
		} else if (type.equals("1")) {
			orderName = TelvaRo.appContext.getString(R.string.pay_type_list_1);
		} else if (type.equals("2")) {
			orderName = TelvaRo.appContext.getString(R.string.pay_type_list_2);
		} else if (type.equals("3")) {
			orderName = TelvaRo.appContext.getString(R.string.pay_type_list_3);
		} else if (type.equals("4")) {
			orderName = TelvaRo.appContext.getString(R.string.pay_type_list_4);
		}
		return orderName;

	}

	/**
	 * 获取提现方式图标
	 * 
	 * @param payType
	 * @return
	 */
	public static int getPayTypeIcon(String payType) {
		// The result stays 0 for null or empty input, for "02" to "04" and "06", and for any
		// unmatched code. Callers must therefore treat 0 as "no icon" rather than as a drawable
		// id.
		int result = 0;

		if (!TextUtils.isEmpty(payType)) {
			if (payType.equals("01")) {
				result = R.drawable.shouru_yue;
			} else if (payType.equals("02") || payType.equals("03")
					|| payType.equals("04")) {
				result = 0;
			} else if (payType.equals("05")) {
				result = R.drawable.shouru_bank;
			} else if (payType.equals("06")) {
				result = 0;
			} else if (payType.equals("07")) {
				result = R.drawable.shouru_weixin;
			} else if (payType.equals("08")) {
				result = R.drawable.shouru_zhifubao;
			} else if (payType.equals("09")) {
				result = R.drawable.shouru_jinbi;
			}
		}

		return result;
	}
	
	/**
	 * 获取订单类型描述文字
	 * @param orderType 订单类型码
	 * @return
	 */
	public static String getOrderTypeName(String orderType){
		String name;
		
		// Writing the constant first ("01".equals(orderType)) makes null input fall through to ""
		// like any unmatched code.
		if("01".equals(orderType)){
			name = TelvaRo.appContext.getString(R.string.order_type_01);
		}else if("02".equals(orderType)){
			name = TelvaRo.appContext.getString(R.string.order_type_02);
		}else if("03".equals(orderType)){
			name = TelvaRo.appContext.getString(R.string.order_type_03);
		}else if("04".equals(orderType)){
			name = TelvaRo.appContext.getString(R.string.order_type_04);
		}else if("05".equals(orderType)){
			name = TelvaRo.appContext.getString(R.string.order_type_05);
		}else if("06".equals(orderType)){
			name = TelvaRo.appContext.getString(R.string.order_type_06);
		}else if("07".equals(orderType)){
			name = TelvaRo.appContext.getString(R.string.order_type_07);
		}else if("08".equals(orderType)){
			name = TelvaRo.appContext.getString(R.string.order_type_08);
		}else{
			name = "";
		}
	
		return name;
	}
	
	/**
	 * 获取订单类型图标
	 * @param orderType 订单类型码
	 * @return
	 */
	public static int getOrderTypeIcon(String orderType){
		// The empty branches for 02, 03, 04 and 08 keep this default, so those codes, null and
		// unknown codes all get icon_shoping.
		int icon = R.drawable.icon_shoping;
		if("01".equals(orderType)){
			icon = R.drawable.icon_zhuanru;
		}else if("02".equals(orderType)){
			
		}else if("03".equals(orderType)){
			
		}else if("04".equals(orderType)){
			
		}else if("05".equals(orderType)){
			icon = R.drawable.icon_daifu;
		}else if("06".equals(orderType)){
			icon = R.drawable.icon_fukuan;
		}else if("07".equals(orderType)){
			icon = R.drawable.icon_shoukuan;
		}else if("08".equals(orderType)){
			
		}
		
		return icon;
	}

	/**
	 * Matches by substring, and the first match wins, so branch order decides which logo is used.
	 * For example, "中国农业银行" contains "农业银行" and gets the ny logo. ptname must be non-null because
	 * contains is called on it directly.
	 */
	public static int getBankLogo(String ptname) {
		int res;
		if (ptname.contains("农业银行")) {
			res = R.drawable.f_card_bank_logo_ny;//农业
		} else if (ptname.contains("中国银行")) {
			res = R.drawable.f_card_bank_logo_zy;//中行
		} else if (ptname.contains("建设银行")) {
			res = R.drawable.f_card_bank_logo_js;//建设银行
		} else if (ptname.contains("交通银行")) {
			res = R.drawable.f_card_bank_logo_jt;//交行
		} else if (ptname.contains("中信银行")) {
			res = R.drawable.f_card_bank_logo_zx;//中信
		} else if (ptname.contains("工商银行")) {
			res = R.drawable.f_card_bank_logo_gs;// 工商

		} else if (ptname.contains("邮政银行")) {
			res = R.drawable.f_card_bank_logo_yz;// 邮政
		} else if (ptname.contains("光大银行")) {
			res = R.drawable.f_card_bank_logo_gd;// 光大
		} else if (ptname.contains("华夏银行")) {
			res = R.drawable.f_card_bank_logo_hx;// 华夏
		} else if (ptname.contains("民生银行")) {
			res = R.drawable.f_card_bank_logo_ms; // 民生
		} else if (ptname.contains("广发银行") || ptname.contains("广州发展")) {
			res = R.drawable.f_card_bank_logo_gf; // 广发
		} else if (ptname.contains("兴业银行")) {
			res = R.drawable.f_card_bank_logo_xy;// 兴业
		} else if (ptname.contains("浦发银行") || ptname.contains("浦东发展")) {
			res = R.drawable.f_card_bank_logo_pf; // 浦发
		} else if (ptname.contains("上海银行")) {
			res = R.drawable.f_card_bank_logo_sh;// 上海
		} else if (ptname.contains("招商银行")) {
			res = R.drawable.f_card_bank_logo_zs; // 招行
		} else if (ptname.contains("北京银行")) {
			res = R.drawable.f_card_bank_logo_bj; // 北京
		} else if (ptname.contains("平安银行")) {
			res = R.drawable.f_card_bank_logo_pa; // 平安
		} else {
			// Any name with no listed substring, including an empty string, gets the generic logo.
			res = R.drawable.f_card_bank_logo;// 未知
		}
		return res;
	}
	
	
	/**
	 * These codes are a different set from getPayTypeIcon: "01" gives shouru_zhifubao here but
	 * shouru_yue there. Blank input gives 0, while an unknown code gives the same bank icon as
	 * "03".
	 */
	public static int getPayMethodIcon(String payMethod){
		int payMethodIcon;
		
		if(CommonUtils.isBlank(payMethod)){
			payMethodIcon = 0;
		}else if(payMethod.equals("01")){
			payMethodIcon = R.drawable.shouru_zhifubao;
		}else if(payMethod.equals("02")){
			payMethodIcon = R.drawable.shouru_weixin;
		}else if(payMethod.equals("03")){
			payMethodIcon = R.drawable.shouru_bank;
		}else if(payMethod.equals("04")){
			payMethodIcon = R.drawable.shouru_yue;
		}else{
			payMethodIcon =R.drawable.shouru_bank;
		}

		return payMethodIcon;
	}
	
	/**
	 * Uses the same codes as getPayMethodIcon. Blank input gives "", while an unknown code gives
	 * "未知".
	 */
	public static String getPayMethodName(String payMethod){
		String payMethodName;
		
		if(CommonUtils.isBlank(payMethod)){
			payMethodName= "";
		}else if(payMethod.equals("01")){
			payMethodName = "支付宝支付";
		}else if(payMethod.equals("02")){
			payMethodName = "微信支付";
		}else if(payMethod.equals("03")){
			payMethodName = "银行卡支付";
		}else if(payMethod.equals("04")){
			payMethodName = "余额支付";
		}else{
			payMethodName = "未知";
		}
		
		return payMethodName;
	}
	
	public static String getCardTypeName(String cardType){
		String typeName = "未知";
		// cardType must be non-null. "02" and "03" both mean credit card, and every other value
		// keeps "未知".
		if (cardType.equals("01")) {
			typeName = "借记卡";
		} else if (cardType.equals("02")||cardType.equals("03")) {
			typeName = "信用卡";			
		}
		
		return typeName;
	}
	
	//流水交易类型
	public static String  getRechargeTypeName(String payType){
		// payType must be non-null. One-digit codes ("1" to "5") are separate from two-digit ones,
		// and unlisted codes such as "11" keep "未知".
		String typeName = "未知";
		if (payType.equals("01")) {
			typeName = "账户充值";
		} else if (payType.equals("02")) {
			typeName = "点卡充值";			
		} else if (payType.equals("03")) {
			typeName = "手机充值";			
		}else if (payType.equals("04")) {
			typeName = "账户转入";			
		}else if (payType.equals("05")) {
			typeName = "账户转出";			
		}else if (payType.equals("06")) {
			typeName = "账户提现";			
		}else if (payType.equals("07")) {
			typeName = "账户支付";			
		}else if (payType.equals("08")) {
			typeName = "退款到原卡";			
		}else if (payType.equals("09")) {
			typeName = "活动抽奖";			
		}else if (payType.equals("10")) {
			typeName = "商城支付";			
		}else if (payType.equals("13")) {
			typeName = "推荐分润";			
		}else if (payType.equals("14")) {
			typeName = "收款";			
		}else if (payType.equals("1")) {
			typeName = "分享赚收入";			
		}else if (payType.equals("2")) {
			typeName = "分销收入";			
		}else if (payType.equals("3")) {
			typeName = "合伙人收入";			
		}else if (payType.equals("4")) {
			typeName = "自营收入";			
		}else if (payType.equals("12")) {
			typeName = "退款";			
		}else if (payType.equals("15")) {
			typeName = "买单";			
		}else if (payType.equals("5")) {
			typeName = "分润收入";			
		}
		
		return typeName;
	}
	
	public static String formatAmount(String amount){
		// A blank amount is returned as "0".
		if(CommonUtils.isBlank(amount)){
			amount = "0";
		}else{
			// Non-numeric text makes Double.valueOf throw NumberFormatException, which propagates
			// to the caller.
			double dAmount = Double.valueOf(amount);
			
			// Amounts of 9999 or less are returned as the original string, unformatted. For
			// example, "123.456" stays "123.456".
			if(dAmount > 9999){
				DecimalFormat df = new DecimalFormat("#0.00");  
				String result = df.format(dAmount/10000); 
				// Formats to two decimals, then drops the last digit, so the second decimal is cut
				// rather than rounded into the first. For example, 25000 becomes 2.5, then "2.50",
				// then "2.5万", and 12345 becomes "1.23", then "1.2万".
				amount = result.substring(0,result.length()-1)+"万";
			}
			
		}
		return amount;
	}
}
