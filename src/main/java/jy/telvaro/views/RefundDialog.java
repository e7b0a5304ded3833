/*
 * Collects a refund reason for an order and posts it to the ProductOrderRefund request. The
 * constructor builds and shows the dialog at once. onClick checks the reason, closes the dialog
 * and calls submitRefund, whose callback hands the server data to OnRefundListener.
 * ShoppingMdTypeActivity.needRefresh is cleared while the dialog is open and set again by either
 * button. setListener must be called before the request completes, because onComplete calls the
 * listener.
 */
package jy.telvaro.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.mine.ShoppingMdTypeActivity;
import jy.telvaro.activity.store.FeeTipActivity;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;

public class RefundDialog implements OnClickListener {
	Context context;
	ActionSheetDialog dialog;
	EditText reasonEdit;
	String orderId;
	public interface OnRefundListener{
		void onRefunded(XmlData data);
	}
	OnRefundListener listener;

	public RefundDialog(String orderId) {
		this.context = TelvaRo.appContext;
		this.orderId = orderId;
		showDialog();
	}

	private void showDialog() {
		ShoppingMdTypeActivity.needRefresh = false;
		dialog = new ActionSheetDialog(context, Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(false);
		View v = LayoutInflater.from(context).inflate(R.layout.order_refund_dialog, null);
		reasonEdit = (EditText) v.findViewById(R.id.order_refund_et);
		v.findViewById(R.id.order_refund_ok).setOnClickListener(this);
		v.findViewById(R.id.order_refund_cancel).setOnClickListener(this);

		SpannableString ss=new SpannableString("说明：退款成功后，金额将会于次日16:00退回账户余额中，并会扣除相应的交易手续费！");
		// Colours the notice in bands by character offset: 0 to 3 in title colour, 3 to 29 in
		// content colour, 29 to 38 red, and the final character red.
		ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_title)),0,3,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_content)),3,29,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)),29,38,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)),ss.length()-1,ss.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if(!CommonUtils.isRapidClick()) {
					Intent intent = new Intent(context, FeeTipActivity.class);
					intent.putExtra("data", orderId);
					context.startActivity(intent);
				}
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(context.getResources().getColor(R.color.red));
				ds.setUnderlineText(true);
			}
		};
		// The clickable span covers the three characters just before the last one; for a string of
		// length n that is offsets n-4 to n-1. Tapping it opens FeeTipActivity with the order id.
		ss.setSpan(clickableSpan,ss.length()-4,ss.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView tipTv=(TextView) v.findViewById(R.id.order_refund_tip);
		tipTv.setText(ss);
		tipTv.setLinksClickable(true);
		tipTv.setHighlightColor(Color.TRANSPARENT);
		// LinkMovementMethod routes taps to the ClickableSpan. The transparent highlight stops a
		// pressed colour from showing behind the link.
		tipTv.setMovementMethod(LinkMovementMethod.getInstance());
		dialog.setContentView(v);
		dialog.show();
	}

	private void submitRefund(String reason) {
		// Shows the shared loading indicator before posting; both callbacks dismiss it.
		CommonUtils.showLoading();
		FormRequest request = new FormRequest();
		HashMap<String , Object> map  = new HashMap<>();
		map.put("productOrderId", orderId);
		map.put("userId", TelvaRo.getLoginUserId());
		map.put("refundMsg", reason);
		request.post("ProductOrderRefund", map, new BaseRequest.Callback() {

			@Override
			public void onFailed(XmlData data, String message) {
				CommonUtils.dismissLoading();
				// When response data is present, its respDesc replaces the message. If the result
				// is blank, no prompt is shown.
				message = !CommonUtils.isBlank(data) ? data.getRespDesc() : message;
				if (!CommonUtils.isBlank(message))
					CommonUtils.showPrompt(message);
			}

			@Override
			public void onComplete(XmlData data) {
				CommonUtils.dismissLoading();
				listener.onRefunded(data);
			}
		});
	}

	public void setListener(OnRefundListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.order_refund_cancel) {
			dialog.dismiss();
			ShoppingMdTypeActivity.needRefresh = true;
		} else if (v.getId() == R.id.order_refund_ok) {
			ShoppingMdTypeActivity.needRefresh = true;
			// The trimmed reason must be non-blank and at least 15 characters. A 14-character
			// reason shows a toast and keeps the dialog open.
			String reason = reasonEdit.getText().toString().trim();
			if (CommonUtils.isBlank(reason)) {
				CommonUtils.showToast("请输入您的退款理由");
				return;
			}
			if (reason.length() < 15) {
				CommonUtils.showToast("退款理由不能少于15个字");
				return;
			}
			dialog.dismiss();
			submitRefund(reason);
		}
	}
}
