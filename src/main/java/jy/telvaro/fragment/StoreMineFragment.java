/*
 * Shows the signed-in user's shop dashboard: a swipe-to-refresh screen filled from a QueryShopTask
 * response, with buttons that open the shop's management screens. initViews binds the views and
 * registers the clicks. queryShop runs on resume when the fragment is visible, on pull-to-refresh
 * and through update, and writes the response into the inherited data field and the widgets.
 * viewClick later reads that same data field for settings, preview, partner and share, so those
 * buttons rely on a completed query. The pending-shipment count is a static field shared through
 * getNumber and setDfhNumber.
 */
package jy.telvaro.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.AddSelfProductActivity;
import jy.telvaro.activity.AgreementActivity;
import jy.telvaro.activity.StoreActivity;
import jy.telvaro.activity.shop.DRPActivity;
import jy.telvaro.activity.shop.GoodsManagementActivity;
import jy.telvaro.activity.shop.MyPartnerActivity;
import jy.telvaro.activity.shop.MyVIPActivity;
import jy.telvaro.activity.store.ShoppingMcTypeActivity;
import jy.telvaro.activity.store.StoreHistoryActivity;
import jy.telvaro.activity.store.StoreSettingActivity;
import jy.telvaro.activity.store.StoreTodayIncomeActivity;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.QueryShopTask;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.ImageUtils2;
import jy.telvaro.tools.PayDisplayUtils;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.PhotoPicker;
import jy.telvaro.views.CustomSwipeToRefresh;
import jy.telvaro.views.LabelView;
import jy.telvaro.views.LevelView;
import jy.telvaro.views.MoneyText;
import jy.telvaro.views.clipimage.BitmapStore;

public class StoreMineFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	public static final String TAG="store_mine_fragment";
	public File currentFileName = null;
	private Context mContext;
	// 我的店铺界面
	RelativeLayout titleRoot, shopRl;
	/**
	 * Static, so the value outlives this fragment and any caller of getNumber sees it; onResume
	 * shows the last count set, before the new query returns.
	 */
	public static int dfhNumber = 0; // 待发货数目
	TextView dfhNumberTv, title, fans, selling, product, shopName, shopDesc,todayOrder;

	ImageView returnImg, settingImg, shareImg;
	SimpleDraweeView bgImg,
			iconImg;
	LabelView labels;
	CustomSwipeToRefresh swipeToRefresh;
	LevelView level2;
	TextView storeMineAddSelfTV, clickView;
	TextView levelText;
	MoneyText todayIncome,totalAmount;

	ScrollView scroll;

	/**
	 * Caps the badge text: a count of 120 gives "99+", 7 gives "7", and 0 gives "0", though
	 * callers hide the badge in that case.
	 */
	public static String getNumber() {
		return dfhNumber > 99 ? "99+" : dfhNumber + "";
	}

	/**
	 * Sends the login user id and fills the screen in the callback; both outcomes stop the refresh
	 * spinner first, and a failed request leaves the old values on screen.
	 */
	private void queryShop() {// 店铺查询

		QueryShopTask task = new QueryShopTask();
		task.buildRequest(new String[] { TelvaRo.getLoginUserId() });
		task.setCallback(new BaseRequest.Callback() {
			@Override
			public void onFailed(XmlData data, String msg) {
				swipeToRefresh.setRefreshing(false);
			}

			@Override
			public void onComplete(XmlData data) {
				// Saved before any widget update, so click handlers see the new response even if a
				// parse below throws.
				StoreMineFragment.this.data = data;
				swipeToRefresh.setRefreshing(false);
				iconImg.setImageURI(ImageUtils2.buildThumbnailUrl(data.getValue("logo"),
						100, 100));

				String grade = data.getValue("greade");
				// 等级必须是数字,否则抛出异常
				Integer.valueOf(grade);
				levelText.setText(grade);
				level2.setLevel(grade);
				fans.setText(PayDisplayUtils.formatAmount((data
						.getValue("favorite"))));// 关注人数
				selling.setText(PayDisplayUtils.formatAmount((data
						.getValue("distribuctionNum"))));// 分销数量
				product.setText(PayDisplayUtils.formatAmount((data
						.getValue("productQty"))));// 店铺商品数量
				shopName.setText(data.getValue("title"));
				shopDesc.setText(data.getValue("shopDesc"));
				// newOrderCount also goes through Integer.valueOf, so a blank or non-numeric value
				// throws and stops the rest of this update.
				setDfhNumber(Integer.valueOf(data.getValue("newOrderCount")));// 出现待发货数目红点
				if (dfhNumber == 0) {
					dfhNumberTv.setVisibility(View.GONE);
				} else {
					dfhNumberTv.setVisibility(View.VISIBLE);
					dfhNumberTv.setText(StoreMineFragment.getNumber());
				}
				String url = data.getValue("shopBackground");
				if (CommonUtils.isBlank(url)) {
					bgImg.setImageURI("res:///"+R.drawable.shop_bg);
				} else {
					bgImg.setImageURI(url);
				}
				// Labels come from the children of the first list entry; with no list the label
				// view is hidden, and nothing here makes it visible again on a later refresh.
				if (data.getListData().size() > 0) {
					labels.setLabels(data.getListData().get(0).getListData(),
							LabelView.TYPE.SHOP_LABEL, 5);
					labels.addOverflowRows(LabelView.TYPE.SHOP_LABEL);
				} else {
					labels.setVisibility(View.GONE);
				}

				// 显示今日收入和累计收入
				todayIncome.setText(data.getValue("todayAmt"));
				totalAmount.setText(data.getValue("amount"));

				// A blank purchaseQty is shown as "0" rather than an empty field.
				todayOrder.setText(CommonUtils.isBlank(data.getValue("purchaseQty"))?"0":data.getValue("purchaseQty"));//今日订单
			}
		});
	}

	public static void setDfhNumber(int num) {
		dfhNumber = num;
	}

	/**
	 * For callers outside this class; it does nothing when no refresh is running.
	 */
	public void cancelRefresh() {
		if (swipeToRefresh.isRefreshing()) {
			swipeToRefresh.setRefreshing(false);
		}
	}

	@Override
	protected void initViews() {
		titleRoot = getViewById(titleRoot, R.id.store_mine_title);
		// Alpha 51 of 255, about 20 percent black, darkens the title bar over the background
		// image.
		titleRoot.setBackgroundColor(Color.argb(51, 0, 0, 0));
		returnImg = getViewById(titleRoot, returnImg, R.id.header_img_left);
		settingImg = getViewById(titleRoot, settingImg, R.id.header_img_right);
		shareImg = getViewById(titleRoot, settingImg, R.id.header_img_right_2);
		title = getViewById(titleRoot, title, R.id.header_tv_title);
		shareImg.setImageResource(R.drawable.shop_nav_share);
		settingImg.setImageResource(R.drawable.shop_nav_shezhi);
		returnImg.setImageResource(R.drawable.shop_nav_arrow);
		title.setText(getString(R.string.store_mine));
		title.setTextColor(Color.WHITE);
		todayIncome = getViewById(todayIncome,R.id.store_mine_today_income);

		swipeToRefresh = getViewById(swipeToRefresh, R.id.store_swipe);
		swipeToRefresh.setOnRefreshListener(this);
		swipeToRefresh.setSwipeableChildren(R.id.store_mine_scroll);
		storeMineAddSelfTV = getViewById(storeMineAddSelfTV,
				R.id.store_mine_add_self);// 新增自荐

		dfhNumberTv = getViewById(dfhNumberTv, R.id.store_dfh_number);// 待发货数目

		shopRl = getViewById(shopRl, R.id.store_mine_shop_rl);
		iconImg = getViewById(iconImg, R.id.store_mine_icon);
		shopName = getViewById(shopName, R.id.store_mine_name);
		shopDesc = getViewById(shopDesc, R.id.store_mine_name_desc);
		labels = getViewById(labels, R.id.store_mine_label);
		totalAmount = getViewById(totalAmount,R.id.store_mine_total_income);
		todayOrder = getViewById(todayOrder,R.id.store_mine_today_order);

		bgImg = getViewById(bgImg, R.id.store_mine_bg_img);
		// Shows the spinner before the first query; the query callbacks turn it off.
		swipeToRefresh.setRefreshing(true);
		level2 = getViewById(level2, R.id.store_mine_level_2);
		levelText = getViewById(levelText, R.id.mine_level_tv);
		fans = getViewById(fans, R.id.store_mine_fans);
		selling = getViewById(selling, R.id.store_mine_retail);
		product = getViewById(product, R.id.store_mine_product);
		// Every view here sends its click to viewClick, which picks the action by view id;
		// clickView is never assigned in this class, and each lookup result goes straight to
		// setClickListener.
		setClickListener(returnImg, shopRl, settingImg, shareImg, bgImg,todayIncome,// 返回键
				getViewById(clickView, R.id.store_mine_preview), // 预览店铺
				getViewById(clickView, R.id.store_mine_change_bg), // 更换店铺封面
				getViewById(clickView, R.id.store_mine_product_manage), // 商品管理
				getViewById(clickView, R.id.store_mine_order_manage), // 订单管理
				getViewById(clickView, R.id.store_mine_my_member), // 我的会员
				getViewById(clickView, R.id.store_mine_retail_manage), // 分销管理
				getViewById(clickView, R.id.store_mine_history), // 操作记录
				getViewById(clickView, R.id.store_mine_my_partner), // 我的优品汇
				getViewById(clickView, R.id.store_mine_add_self), // 新增自荐
				getViewById(clickView, R.id.store_mine_add_retail), // 增加分销商品
				getViewById(clickView, R.id.store_mine_today_income_tv) //今日收入跳转收入详情
				);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_store_mine, container, false);
	}

	@Override
	public void onRefresh() {
		// The success and failure callbacks in queryShop both clear this.
		swipeToRefresh.setRefreshing(true);
		queryShop();
	}

	@Override
	public void onResume() {
		super.onResume();

		// A hidden fragment skips the network call, but the badge below is still refreshed from
		// the static count.
		if (!isHidden()) {
			queryShop();
		}
		// Applies the same visibility rule as the query callback, at once, from the last known
		// count.
		if (dfhNumber == 0) {
			dfhNumberTv.setVisibility(View.GONE);
		} else {
			dfhNumberTv.setVisibility(View.VISIBLE);
			dfhNumberTv.setText(StoreMineFragment.getNumber());
		}
	}

	/**重新查询店铺数据*/
	public void update() {
		queryShop();
	}

	@Override
	protected void viewClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.header_img_left:// 返回键
			((Activity) TelvaRo.appContext).finish();
			break;
		case R.id.header_img_right:// 设置
			intent = new Intent(TelvaRo.appContext, StoreSettingActivity.class);
			intent.putExtra("data", data);
			TelvaRo.appContext.startActivity(intent);
			break;
		case R.id.store_mine_bg_img:
		case R.id.store_mine_change_bg:
			// Clears BitmapStore's bitmaps before the crop picker opens; currentFileName is passed
			// as is and is not set in this class.
			BitmapStore.recycleAll();
			PhotoPicker.showCropMenu(
					currentFileName,
					"更换店铺封面");
			break;
		// -------------------------------------------------------------------
		// 头部按钮
		case R.id.store_mine_preview:// 预览店铺
			intent = new Intent();
			intent.putExtra("url", AgreementActivity.AGREEMENT_TYPE.MY_SHOP);
			// Title and id are read from data, so a query must have completed before this.
			intent.putExtra("name", data.getValue("title"));
			intent.putExtra("id", data.getValue("id"));
			preStartActivity(AgreementActivity.class, intent);
			break;
		case R.id.store_mine_today_income:
		// The income amount and its caption both open the income detail screen.
		case R.id.store_mine_today_income_tv:// 今日收入，跳转收入详情
		    startActivity(new Intent(mContext, StoreTodayIncomeActivity.class));
			break;
		// Registered in initViews but has no action.
		case R.id.store_mine_shop_rl:
			break;
		case R.id.store_mine_add_self:// 新增自荐,需要权限
			// Only trade types "02" and "03" may add a self-recommended product; every other type
			// sees a prompt.
			if (TelvaRo.tradeType.equals("02")||TelvaRo.tradeType.equals("03"))
				startActivity(new Intent(mContext,AddSelfProductActivity.class));
			else
				CommonUtils.showPrompt("此功能目前只针对商家开放");
			break;
		case R.id.store_mine_add_retail:// 增加分销商品,需要权限,02 和 00 用户不能分销商品
			// Types "02" and "00" only get a prompt; any other type closes the current activity
			// and opens StoreActivity.
			if (TelvaRo.tradeType.equals("02") || TelvaRo.tradeType.equals("00"))
				CommonUtils.showPrompt("您暂时没有分销商品的权限");
			else{
				
				((Activity) TelvaRo.appContext).finish();
				preStartActivity(StoreActivity.class);
				break;
			}
			break;
		// -------------------------------------------------------------------
		// 主体按钮
		case R.id.store_mine_product_manage:// 商品管理
			preStartActivity(GoodsManagementActivity.class);
			break;
		case R.id.store_mine_order_manage:// 订单管理
			preStartActivity(ShoppingMcTypeActivity.class);
			break;
		case R.id.store_mine_my_member:// 我的会员
			preStartActivity(MyVIPActivity.class);
			break;
		case R.id.store_mine_retail_manage:// 分销管理,只对 02 和 03 用户开放
			// Same "02" or "03" rule as adding a self-recommended product.
			if(TelvaRo.tradeType.equals("02")||TelvaRo.tradeType.equals("03"))
			preStartActivity(DRPActivity.class);
			else
				CommonUtils.showPrompt("此功能目前只针对商家开放");
			break;
		case R.id.store_mine_history:// 操作记录
			preStartActivity(StoreHistoryActivity.class);
			break;
		case R.id.store_mine_my_partner:// 我的优品汇
			intent = new Intent();
			// Passes only the shop logo value, under the key "data".
			intent.putExtra("data", data.getValue("logo"));
			preStartActivity(MyPartnerActivity.class, intent);
			break;
		case R.id.header_img_right_2:
			// Shares logo, id, title and description from the last query, with an empty string as
			// the last argument.
			CommonUtils.shareShop(
					data.getValue("logo"), 
					data.getValue("id"), 
					data.getValue("title"), 
					data.getValue("shopDesc"), 
					"");
			break;
		}
	}
}
