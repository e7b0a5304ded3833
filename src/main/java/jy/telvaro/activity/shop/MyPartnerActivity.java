/*
 * Shows the number of partners the logged-in user has invited and lets them share an invitation
 * link through a grid of share targets. createViews binds the header, the underlined count label
 * and the share grid, then posts a "UserPartner" request whose reply fills the count label. Each
 * grid position builds ShareSDK share parameters from the same invite URL, the user's name and an
 * image path taken from the launching intent, with a default image when that extra is blank. All
 * platform shares report back through one shared listener that only shows a toast. Tapping the
 * count opens the partner list unless the label reads "0".
 */
package jy.telvaro.activity.shop;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.alipay.friends.Alipay;
import cn.sharesdk.alipay.moments.AlipayMoments;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.activity.shop.adapter.ShareGridAdapter;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.AutoHeightGridView;

public class MyPartnerActivity extends BaseActivity {
	RelativeLayout headerTitle;
	ImageView iv_back;
	/**
	 * Holds the partner count from the server. It is also registered as a click target, so
	 * viewClick reads its text to decide whether to open the list.
	 */
	TextView textView;
	
	/**
	 * Image used by most share targets. createViews sets it from the intent's "data" extra, or
	 * from a default icon URL when that extra is blank.
	 */
	String imgPath = null;

	@Override
	protected int requestContentLayout() {
		return R.layout.activity_my_partner;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Posts the user id to "UserPartner". Only onComplete acts on the reply. A failed request
	 * leaves the label with whatever text the layout gave it.
	 */
	private void request() {
		FormRequest request = new FormRequest();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", TelvaRo.getLoginUserId());
		request.post("UserPartner", map, new BaseRequest.Callback() {

			@Override
			public void onFailed(XmlData data, String msg) {

			}

			@Override
			public void onComplete(XmlData data) {
				String partnerCount = data.getValue("partnerCount");
				// The raw "partnerCount" string goes through getIntString before display.
				// viewClick later compares this displayed text with "0", so that helper's output
				// format decides whether the list can open.
				textView.setText(getIntString(partnerCount));
			}
		});

	}

	// 微信分享，flag为0时分享给微信好友，否则分享到朋友圈
	private void wechatShare(int flag, String shareUrl, String shareTitle, String text) {
		ShareParams sp = new ShareParams();
		sp.setTitle(shareTitle);
		sp.setTitleUrl(shareUrl);
		sp.setText(text);
		String imgUrl = "http://images.example/applition_icon.png";
		sp.setImageUrl(imgUrl);
		sp.setUrl(shareUrl);
		sp.setComment("。。。。");
		sp.setSite("优品汇");
		sp.setSiteUrl("www.shop.example");
		sp.setShareType(Platform.SHARE_WEBPAGE);
		// A flag of 0 keeps the WeChat friends platform, and any other value switches to WeChat
		// Moments. For example, grid position 0 passes 1 and shares to Moments.
		String platFormName = Wechat.NAME;
		if (flag != 0) {
			platFormName = WechatMoments.NAME;
		}
		Platform pf = ShareSDK.getPlatform(platFormName);
		pf.setPlatformActionListener(listener);
		pf.share(sp);
	}

	/**
	 * One listener is shared by every platform in this screen, so success, error and cancel toasts
	 * look the same whatever the target was.
	 */
	PlatformActionListener listener = new PlatformActionListener() {
		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
			showToast("分享成功");
		}

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			showToast("分享失败");
		}

		@Override
		public void onCancel(Platform platform, int action) {
			showToast("取消分享");
		}
	};

	@Override
	protected void createViews() {

		headerTitle = getViewById(headerTitle, R.id.partner_header);
		headerTitle.setBackgroundResource(R.color.red);
		iv_back = getViewById(iv_back, R.id.header_img_left);
		iv_back.setImageResource(R.drawable.shop_nav_arrow);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initHeader("邀请合伙人", getResources().getColor(R.color.white));
		textView = getViewById(textView, R.id.tv_01);
		// The underline only marks the count as tappable. The click itself is handled in viewClick
		// through setClickListener.
		textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		setClickListener(textView);
		ShareGridAdapter shareGridAdapter = new ShareGridAdapter(TelvaRo.appContext);
		AutoHeightGridView gv_share = (AutoHeightGridView) findViewById(R.id.nogv_share);
		gv_share.setAdapter(shareGridAdapter);
		gv_share.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.margin_5));
		// textView is assigned above, before this call, so the reply callback always has a label
		// to write into.
		request();
		// Captured as final so the grid's click handler can use it. Every share target except
		// clipboard copy builds its link from getLoginUserId.
		final String shareUrl = "https://h5.shop.example/shop/tojoin?userId=" + TelvaRo.getLoginUserId(); // 获取分享的文字链接。
		imgPath = intent.getStringExtra("data");
		if (CommonUtils.isBlank(imgPath)) {
			imgPath = "http://images.example/applition_icon.png";
		}
		// Initialises ShareSDK here, before the item listener is attached, so every platform
		// lookup below happens after initialisation.
		ShareSDK.initSDK(this);
		gv_share.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each share target, including the "not open" and copy entries, is blocked until
				// the real-name check passes.
				if(!CommonUtils.checkRealNameStatus())return;
				String shareTitle = TelvaRo.userData.getValue("userName") + "邀你做朋友";
				// This base parameter set (text, image path, URL) is reused and extended by the
				// QZone, Alipay, SMS and email cases. The WeChat, QQ and Weibo cases build their
				// own parameters instead.
				ShareParams sp = new ShareParams();
				sp.setText("下载“优品汇”，0成本开店，提现免手续费，实时到账，分享就能赚钱，丰富的佣金等你来拿，赶快加入我吧！");
				sp.setImagePath(imgPath);
				sp.setUrl(shareUrl);
				switch (position) {
				case 0:// 微信朋友圈
					wechatShare(1, shareUrl, shareTitle, "下载“优品汇”，0成本开店，提现免手续费，实时到账，分享就能赚钱，丰富的佣金等你来拿，赶快加入我吧！");
					break;
				case 1:// 微信好友
					wechatShare(0, shareUrl, shareTitle, "下载“优品汇”，0成本开店，提现免手续费，实时到账，分享就能赚钱，丰富的佣金等你来拿，赶快加入我吧！");
					break;
				case 2:// QQ空间
					sp.setTitle(shareTitle);
					sp.setTitleUrl(shareUrl);
					sp.setSite("优品汇");
					sp.setSiteUrl("www.shop.example");
					sp.setImageUrl(imgPath);
					// QZone gets the base parameters plus a title, title link and site fields, and
					// imgPath is passed as both image path and image URL.
					Platform qzone = ShareSDK.getPlatform(QZone.NAME);
					qzone.setPlatformActionListener(listener);
					qzone.share(sp);
					break;
				case 3:// QQ
					// QQ uses fresh parameters, so the image goes only as a URL and no local image
					// path is set.
					ShareParams spw = new ShareParams();
					spw.setText("下载“优品汇”，0成本开店，提现免手续费，实时到账，分享就能赚钱，丰富的佣金等你来拿，赶快加入我吧！");
					spw.setUrl(shareUrl);
					spw.setTitle(shareTitle);
					spw.setTitleUrl(shareUrl);
					spw.setImageUrl(imgPath);
					Platform qq = ShareSDK.getPlatform(QQ.NAME);
					// 设置分享事件回调
					qq.setPlatformActionListener(listener);
					// 执行图文分享
					qq.share(spw);
					break;
				case 4:// 新浪微博
					Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
					ShareParams spw2 = new ShareParams();
					// The URL is appended to the Weibo text, and no separate link field is set on
					// these parameters.
					spw2.setText("下载“优品汇”，0成本开店，提现免手续费，实时到账，分享就能赚钱，丰富的佣金等你来拿，赶快加入我吧！ " + shareUrl);
					spw2.setImagePath(imgPath);
					sina.setPlatformActionListener(listener); // 执行图文分享
					sina.share(spw2);
					break;
				case 5:// 支付宝好友
					sp.setTitle(shareTitle);
					sp.setImageUrl(imgPath);
					sp.setShareType(Platform.SHARE_WEBPAGE);
					Platform alipay = ShareSDK.getPlatform(Alipay.NAME);
					alipay.setPlatformActionListener(listener);
					alipay.share(sp);
					break;
				case 6:// 支付宝朋友圈
					sp.setTitle(shareTitle);
					sp.setImageUrl(imgPath);
					sp.setShareType(Platform.SHARE_WEBPAGE);
					Platform alipayPenyouquan = ShareSDK.getPlatform(AlipayMoments.NAME);
					alipayPenyouquan.setPlatformActionListener(listener);
					alipayPenyouquan.share(sp);
					break;
				case 7:// 手机短信
					 Platform shortMessage = ShareSDK.getPlatform(ShortMessage.NAME);
					sp.setTitle(shareTitle);
					// This overwrites the base text with a version that ends in the invite URL, so
					// the link appears in the message body.
					sp.setText("下载“优品汇”，0成本开店，提现免手续费，实时到账，分享就能赚钱，丰富的佣金等你来拿，赶快加入我吧！"+ shareUrl);
					sp.setImageUrl(imgPath);
					shortMessage.setPlatformActionListener(listener);
					shortMessage.share(sp);
					break;
				case 8:// 邮箱 email
					Platform email = ShareSDK.getPlatform(Email.NAME);
					sp.setTitle(shareTitle);
					sp.setImageUrl(imgPath);
					email.setPlatformActionListener(listener);
					email.share(sp);
					break;
				// Position 9 has no share target and only shows a "not yet open" toast.
				case 9:
					showToast("暂未开放");
					break;
				case 10:// 复制链接
					// This link is built from userData's "userId" rather than TelvaRo.getLoginUserId().
					// The URL serves as both the clip label and the clip text.
					String newRegisterUrl = "https://h5.shop.example/shop/tojoin?userId=" + TelvaRo.userData.getValue("userId");
					// Puts the invite URL on the system clipboard and confirms it with a toast.
					// The label argument only describes the clip.
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setPrimaryClip(ClipData.newPlainText(newRegisterUrl, newRegisterUrl));
					showToast("已经复制到粘贴板");
					break;
				}
			}
		});

	}

	@Override
	protected void viewClick(View v) {
		if (v == textView) {
			String numberOfPartners = textView.getText().toString();
			// Text "0" means no partners yet, so a toast is shown instead of opening an empty
			// list. Any other text, including unparsed server values, opens PartnerListActivity.
			if ("0".equals(numberOfPartners)) {
				showToast("还没有人加盟哦~");
				return;
			}
			preStartActivity(PartnerListActivity.class);
		}
	}

}
