/*
 * Starts a WeChat or Alipay payment. Each public entry point records the caller's request code in
 * a static field and posts the order id, amount, login user id and PaymentActivity.payBy to a
 * server action that returns signed payment parameters. For WeChat, the client's presence and API
 * level are checked first, and the response fields are copied into a PayReq and sent through the
 * SDK. For Alipay, the response is assembled into a signed order string and passed to PayTask on a
 * new thread, and the parsed result either triggers a QueryOrderTask or shows a message. A
 * successful server response overwrites TelvaRo.payOrderId and TelvaRo.payOrderAmt.
 */
package jy.telvaro.tools;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.activity.PaymentActivity;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.request.QueryOrderTask;
import jy.telvaro.net.xmltools.XmlData;

public class PayHelper {

	/**
	 * Static, so it holds the code from the most recent payWithWeChat or payWithAliPay call. The
	 * Alipay thread hands this value to QueryOrderTask.
	 */
	static int requestCode;

	/**
	 * Reads the payment parameters from the server's response and passes them to api.sendReq(req); the
	 * server call and the hand-off happen on different threads.
	 */
	private static void requestWeChatPay(final com.tencent.mm.opensdk.openapi.IWXAPI api, String orderId,
			String orderAmt)
	{
		// The loading indicator shown here is dismissed in both onFailed and onComplete.
		CommonUtils.showLoading();
		FormRequest req = new FormRequest();
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("orderId", orderId);
		param.put("userId", TelvaRo.getLoginUserId());
		param.put("payBy", PaymentActivity.payBy);
		param.put("orderAmt", orderAmt);
		req.post("createweChatPay", param, new BaseRequest.Callback() {

			@Override
			public void onFailed(XmlData data, String reason)
			{
				CommonUtils.dismissLoading();
				// A server-provided description replaces the transport reason. If both are blank,
				// nothing is shown to the user.
				if (!CommonUtils.isBlank(data))
				{
					reason = data.getRespDesc();
				}
				if (!CommonUtils.isBlank(reason))
				{
					CommonUtils.showPrompt(reason);
				}
			}

			@Override
			public void onComplete(XmlData data)
			{
				CommonUtils.dismissLoading();
				// Stores the server's echoed order id and amount in shared static fields,
				// replacing the values from any earlier payment.
				TelvaRo.payOrderId = data.getValue("orderId");
				TelvaRo.payOrderAmt = data.getValue("orderAmt");
				com.tencent.mm.opensdk.modelpay.PayReq req = new com.tencent.mm.opensdk.modelpay.PayReq();
				// This must be the same id registered with api.registerApp() in payWithWeChat.
				req.appId = "YOUR_WECHAT_APP_ID";
				req.nonceStr=data.getValue("noncestr");
				// The response keys do not match the PayReq field names; for example, "pk" fills
				// packageValue.
				req.packageValue=data.getValue("pk");  
				req.prepayId=data.getValue("prepayid");
				req.partnerId=data.getValue("partnerid");
				req.timeStamp=data.getValue("timestamp");
				req.sign=data.getValue("sign");
				api.sendReq(req);
			}
		});
	}

	private static void requestAliPay(final String orderId,
			String orderAmt)
	{
		CommonUtils.showLoading();
		FormRequest req = new FormRequest();
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("orderId", orderId);
		param.put("userId", TelvaRo.getLoginUserId());
		param.put("payBy", PaymentActivity.payBy);
		param.put("orderAmt", orderAmt);
		req.post("createAliPay", param, new BaseRequest.Callback() {

			@Override
			public void onFailed(XmlData data, String reason)
			{
				CommonUtils.dismissLoading();
				if (!CommonUtils.isBlank(data))
				{
					reason = data.getRespDesc();
				}
				if (!CommonUtils.isBlank(reason))
				{
					CommonUtils.showPrompt(reason);
				}
			}

			@Override
			public void onComplete(XmlData data)
			{
				CommonUtils.dismissLoading();
				TelvaRo.payOrderId = data.getValue("orderId");
				TelvaRo.payOrderAmt = data.getValue("orderAmt");
				// Builds the string in the form A&sign="S"&sign_type="RSA", where A is orderInfo
				// and S is the server's signature.
				final String orderInfo = data.getValue("orderInfo") + "&sign=\""
						+ data.getValue("sign") + "\"&" + getSignType();
				Runnable payRunnable = new Runnable() {
					@Override
					public void run()
					{
						// TelvaRo.appContext must be an Activity here, or the cast throws
						// ClassCastException.
						PayTask aliPay = new PayTask(
								(Activity) TelvaRo.appContext);
						// PayTask.pay blocks until the Alipay flow returns a result string, which
						// is why it runs on a separate thread rather than the callback's thread.
						String result = aliPay.pay(orderInfo, true);
						AliPayResult payResult = new AliPayResult(result);
						payResult.parse();
						String resultStatus = payResult.getResultStatus();
						String showMsg = payResult.getMemo();
						// Gives this worker thread a Looper so the toast, prompt and
						// QueryOrderTask below can run on it. Looper.loop() then blocks, running
						// the thread's message queue until the looper is quit.
						Looper.prepare();
						if (TextUtils.equals(resultStatus, "9000")
								|| TextUtils.equals(resultStatus, "8000")
								|| TextUtils.equals(resultStatus, "6004"))
						{
							// These three status strings are all followed by a server-side order
							// query rather than an immediate message to the user.
							new QueryOrderTask(requestCode)
									.buildRequest(new String[] { orderId });
						}
						else if (TextUtils.equals(resultStatus, "6001"))
						{
							CommonUtils.showToast("未支付");
						}
						else
						{
							CommonUtils.showPrompt("支付失败," + showMsg);
						}
						Looper.loop();
					}
				};
				Thread payThread = new Thread(payRunnable);
				payThread.start();
			}
		});
	}

	public static void payWithWeChat(String orderId, String orderAmt, int reqCode)
	{
		final com.tencent.mm.opensdk.openapi.IWXAPI api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(TelvaRo.appContext, null);
		requestCode  = reqCode;
		api.registerApp("YOUR_WECHAT_APP_ID");
		int availableVersion = api.getWXAppSupportAPI();
		// lowest client API level that supports payment
		boolean paySupported = true;
		if (availableVersion < 570425345)
		{
			paySupported = false;
		}
		// The install prompt takes priority, so the version prompt appears only when api.isWXAppInstalled() is
		// true.
		if (!api.isWXAppInstalled())
		{
			CommonUtils.showToast("您尚未安装微信客户端，请安装微信客户端后再试");
			return;
		}
		if (!paySupported)
		{
			CommonUtils.showToast("您当前使用的客户端版本过低，请更新微信客户端后再试");
			return;
		}
		requestWeChatPay(api,orderId,orderAmt);
	}

	private static String getSignType()
	{
		// Appended by requestAliPay after the sign parameter.
		String getSignType = "sign_type=\"RSA\"";
		return getSignType;
	}

	public static void payWithAliPay(String orderId, String orderAmt, int reqCode)
	{
		// Unlike the WeChat path, there is no client check; the server request starts directly.
		requestAliPay(orderId, orderAmt);
		requestCode = reqCode;
	}
}
