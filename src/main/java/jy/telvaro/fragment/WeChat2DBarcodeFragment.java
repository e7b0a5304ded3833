/*
 * Shows a payment QR code drawn from the "url" bundle string, with the amount and goods
 * description beside it. When the scan type is ALIPAY_CODE, the title, tip and icon switch to the
 * Alipay version. On resume the fragment copies its order id into the static orderId, which the
 * nested push receiver reads to start an order query when a push arrives with content type "0002"
 * or "0003". Other pushes, when their notification is opened, are parsed as JSON and open a
 * message detail or a web page. The QR bitmap is recycled when the view is destroyed.
 */
package jy.telvaro.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.zxing.WriterException;

import java.util.Timer;

import jy.telvaro.ActivityStack;
import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.AgreementActivity;
import jy.telvaro.activity.InitActivity;
import jy.telvaro.activity.MainActivity;
import jy.telvaro.activity.mine.MsgInfoActivity;
import jy.telvaro.activity.qrcode.ZxingScanActivity;
import jy.telvaro.net.request.QueryOrderTask;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.zxing.BarcodeBitmapMaker;
import jy.telvaro.views.MoneyText;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChat2DBarcodeFragment extends BaseFragment {
	public static final String URL_TAG  = "url";
	MoneyText transAmount;
	TextView tip;
	TextView wechat_tip;
	TextView title;
	/**
	 * Static, so it is shared by every instance and by the receiver; it holds the id from
	 * whichever fragment was resumed last and stays "" until one resumes.
	 */
	public static String orderId = "";
	ZxingScanActivity.SCAN_TYPE type;
	ImageView codeImg;
	int amount;
	String desc;
	String codeOrderId;
	Bitmap bitmap;
	Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_wechat_2dcode, null);
	}

	@Override
	protected void initViews() {
		transAmount = getViewById(transAmount, R.id.trans_amount);
		tip = getViewById(transAmount, R.id.wx_desc);
		wechat_tip = getViewById(transAmount, R.id.wx_tip_info);
		title = getViewById(transAmount, R.id.wechat_title);
		codeOrderId = bundle.getString("data");
		transAmount.setText(bundle.getString("amount"));
		type = (ZxingScanActivity.SCAN_TYPE) bundle.getSerializable("type");
		amount = bundle.getInt("amount_tag");
		desc = bundle.getString("desc");
		tip.setText(bundle.getString("goodsDes"));
		codeImg = getViewById(codeImg, R.id.image_2dcode);
		try {
			// The code is rendered at 220 dp converted to pixels; if encoding throws, bitmap is
			// not assigned and the image view below gets no image.
			bitmap = BarcodeBitmapMaker.createQrCode(bundle.getString(URL_TAG), false, TelvaRo.dpToPx(220.0F));
		} catch (WriterException e) {
			e.printStackTrace();
		}
		codeImg.setImageBitmap(bitmap);
		// Only the Alipay type changes the texts; any other type keeps the layout's own title and
		// tip.
		if (type == ZxingScanActivity.SCAN_TYPE.ALIPAY_CODE) {
			wechat_tip.setText(R.string.ali_scan_tip);
			title.setText(R.string.pay_type_list_08);
			Drawable drawable = TelvaRo.appContext.getResources().getDrawable(R.drawable.shouru_zhifubao);
			// setCompoundDrawables uses the drawable's current bounds, so they must be set first
			// or the icon is drawn with zero size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			title.setCompoundDrawables(drawable, null, null, null);
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Done on every resume so that a push handled while this screen is showing queries this
		// screen's order.
		orderId = codeOrderId;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The isRecycled check keeps a second destroy from recycling the same bitmap twice.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Static and with a public no-argument constructor, which Android needs to create the receiver
	 * itself, so it reaches the fragment only through the static orderId.
	 */
	public static class JPushReciever extends BroadcastReceiver {

		public JPushReciever() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				String type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
				// The query uses the static orderId, so it targets the most recently resumed
				// fragment's order, or "" if none has resumed.
				if ("0002".equals(type) || "0003".equals(type)) {
					new QueryOrderTask(2).buildRequest(orderId);
				} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
					TelvaRo.logDebug("示例支付推送============================start");
					for (String key : bundle.keySet()) {
						TelvaRo.logDebug(key + "--->" + bundle.getString(key));
					}
					String bundlet = bundle.getString(JPushInterface.EXTRA_EXTRA);
					try {
						// getString throws JSONException when "msgId" or "flag" is missing; the
						// catch below then skips all navigation.
						JSONObject json = new JSONObject(bundlet);
						if (json != null) {
							String msgid = json.getString("msgId");
							String extra = json.getString("flag");
							Intent in = new Intent();
							// FLAG_ACTIVITY_NEW_TASK is required because the activity is started
							// from a receiver's context and not from an activity.
							in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							// 点击通知栏跳转至公告详情
							if (!CommonUtils.isBlank(extra)) {
								int tag = Integer.valueOf(extra);
								// Example: flag "2150" gives tag 2150, which opens the message
								// detail with msgId as "data"; "2250" falls to the next branch;
								// "3000" starts nothing.
								if (tag >= 2100 && tag <= 2199) {
									// If MainActivity is not on the stack, the same extras go to
									// InitActivity instead.
									if (ActivityStack.getInstance().hasActivity(MainActivity.class)) {
										in.setClass(context, MsgInfoActivity.class);
									} else {
										in.setClass(context, InitActivity.class);
									}
									in.putExtra("data", msgid);
									context.startActivity(in);
								}
								// H5推送
								else if (tag >= 2200 && tag <= 2299) {
									String h5url = json.getString("messageLink");
									// A blank messageLink stops the H5 branch without starting any
									// activity.
									if (!CommonUtils.isBlank(h5url)) {
										if (ActivityStack.getInstance().hasActivity(MainActivity.class)) {
											in.setClass(context, AgreementActivity.class);
										} else {
											in.setClass(context, InitActivity.class);
										}
										// The page type goes under "url", the alert text under
										// "name" and the link itself under "id".
										in.putExtra("url", AgreementActivity.AGREEMENT_TYPE.MESSAGE_ACTIVE);
										in.putExtra("name", intent.getStringExtra(JPushInterface.EXTRA_ALERT));
										in.putExtra("id", h5url);
										context.startActivity(in);
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					TelvaRo.logDebug("示例支付推送============================end");
				}
			}
		}
	}
}
