/*
 * Lists the members under the logged-in user in three tabs (the TYPE_SELL, TYPE_CLIENT and
 * TYPE_FANS member types), with paging, pull-to-refresh and a name search. Every load goes through
 * sendData, which records the active type and posts a "MyMember" request. refreshData then either
 * replaces the list (page 1) or appends to it, and advances currentPage. The fields currentPage,
 * currentType, productName and datas hold the shared state. Tab clicks, search, refresh and
 * load-more each reset or reuse them before calling sendData. setSelected recolours the tab titles
 * and slides a divider under the chosen tab.
 */
package jy.telvaro.activity.shop;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.activity.shop.adapter.VipSellAdapter;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.KeyboardUtils;
import jy.telvaro.views.ClearEditText;
import jy.telvaro.views.CustomSwipeToRefresh;

/**
 * 我的VIP
 * 
 */
public class MyVIPActivity extends BaseActivity {
	public static final String EXTRAS_TYPE = "extras_type";
	RelativeLayout headerRoot;
	ImageView headerLeft;
	ImageView headerRight;
	private ClearEditText searchEt;
	private TextView tv_01;
	private TextView tv_02;
	private TextView tv_03;
	private RelativeLayout rl_03;
	private LinearLayout llLayout;
	private ListView list_commodity_01;
	CustomSwipeToRefresh refresh_view;
	private ImageView dividerView;// 分界线
	/**
	 * Rebuilt on every page-1 response. Later pages update it through setItemsAndType.
	 */
	VipSellAdapter adapter;
	/**
	 * 当前页码
	 */
	int currentPage = 1;
	private Animation animation;// 动画
	/**
	 * 首次绘制前是否还需设置分界线宽度
	 */
	private boolean isMeasured = true;
	/**
	 * 会员类型：代理、客户、我的粉丝
	 */
	public static final int TYPE_SELL = 10;
	public static final int TYPE_CLIENT = 20;
	public static final int TYPE_FANS = 30;
	/**
	 * 当前tab
	 */
	int lastPostion = TAB_0;
	/**
	 * 当前会员类型
	 */
	int currentType ;
	public static final int TAB_0 = 0;
	public static final int TAB_1 = 1;
	public static final int TAB_2 = 2;
	/**
	 * 搜索框内容
	 */
	String productName;
	private ArrayList<XmlData> datas;

	@Override
	protected int requestContentLayout() {
		return R.layout.activity_my_vip;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	private void initLayout() {
		String title01 = getResources().getString(R.string.my_vip_01);
		String title02 = getResources().getString(R.string.my_vip_02);
		String title03 = getResources().getString(R.string.my_vip_03);
		// Runs before the tab titles are set, so the first call only colours tab 0 and starts the
		// divider animation from tab 0 to tab 0.
		setSelected(0);
		tv_01.setText(title01);
		tv_01.setOnClickListener(this);
		tv_02.setText(title02);
		tv_02.setOnClickListener(this);
		tv_03.setText(title03);
		tv_03.setOnClickListener(this);
		initTabLineWidth();
	}

	/**
	 * 设置分界线宽度
	 */
	private void initTabLineWidth() {
		ViewTreeObserver vto = tv_01.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				// Tab widths are only known once layout is done, so the divider is sized in the
				// first pre-draw callback. Its width is tv_02's width minus margin_40, with a left
				// margin of margin_20.
				if (isMeasured) {
					isMeasured = false;
					// 初始化分界线宽度
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dividerView.getLayoutParams();
					lp.width = tv_02.getWidth() - (int) getResources().getDimension(R.dimen.margin_40);
					lp.leftMargin = (int) getResources().getDimension(R.dimen.margin_20);
				}
				// Returning true lets every draw proceed. The listener stays registered, and the
				// flag keeps the sizing to one run.
				return true;
			}
		});

	}

	/**
	 * 刷新数据
	 * 
	 * @param type
	 * @param xmlData
	 */
	private void refreshData(final int type, XmlData xmlData) {
		// Both the pull-to-refresh spinner and the load-more indicator are cleared whichever
		// gesture started the request.
		refresh_view.setRefreshing(false);
		refresh_view.setLoading(false);
		String pageCount = xmlData.getValue("pageCount");
		// Load-more is enabled only when there is another page. For example, with pageCount "3",
		// currentPage 1 and 2 keep it on and currentPage 3 turns it off. The check runs before
		// currentPage is incremented below.
		if (CommonUtils.isBlank(pageCount) || Integer.valueOf(pageCount) <= 1 || currentPage == Integer.valueOf(pageCount)) {
			refresh_view.setCanLoad(false);
		} else {
			refresh_view.setCanLoad(true);
		}
		// A page-1 response replaces the list. The old list is cleared and a new adapter is bound
		// to the first child list of the reply. The constructor type is then overridden by
		// setItemsAndType with the real type.
		if (currentPage == 1) {
			if (datas != null) {
				datas.clear();
			}
			adapter = null;
			datas = xmlData.getListData().get(0).getListData();
			adapter = new VipSellAdapter(datas,TYPE_SELL);
			list_commodity_01.setAdapter(adapter);
		} else
			datas.addAll(xmlData.getListData().get(0).getListData());
		adapter.setItemsAndType(datas, type);

		// Advanced only on success, so a failed load-more retries the same page.
		currentPage++;
		// An empty result shows the "nothing" view and a non-empty one hides it. The id 4 is
		// passed as is.
		if (adapter.getCount() == 0) {
			setNothingView(4, true);
		} else {
			setNothingView(4, false);
		}
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			XmlData xmlData = (XmlData) adapter.getItem(position);
			// Writes the active member type into the tapped item itself before handing it to
			// SellVipDetailActivity, so the item in the list carries that value afterwards.
			xmlData.setValue("memberType", currentType + "");
			intent.putExtra("data", xmlData);
			preStartActivity(SellVipDetailActivity.class, intent);
		}
	};

	/**
	 * 请求会员列表
	 * 
	 * @param cuttentPage
	 */
	private void sendData(final int cuttentPage, final int type, String userName) {
		// Recorded before the request is sent, so currentType changes even if the request then
		// fails.
		currentType = type;
		FormRequest request = new FormRequest();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", cuttentPage);
		params.put("memberType", type);
		params.put("userId", TelvaRo.getLoginUserId());
		// The name filter comes from the productName field and is sent only when that field is
		// non-empty.
		if (!TextUtils.isEmpty(productName))
			params.put("userName", productName);
		request.post("MyMember", params, new BaseRequest.Callback() {

			@Override
			public void onFailed(XmlData data, String message) {
				// On failure the adapter, if any, is emptied and the "nothing" view shown.
				// currentPage is not advanced.
				if (adapter != null)
					adapter.setItemsAndType(null, type);
				refresh_view.setRefreshing(false);
				refresh_view.setLoading(false);
				setNothingView(4, true);
			}

			@Override
			public void onComplete(XmlData data) {
				refreshData(type, data);
			}
		});
	}

	/**
	 * 设置选中的tab
	 * 
	 * @param currentPostion
	 */
	private void setSelected(int currentPostion) {
		int last = 0;
		int target = 0;
		Resources res = getResources();
		int selColor = res.getColor(R.color.text_color_content);
		int color = res.getColor(R.color.text_color_title);
		// The divider slides from the left edge of the previously selected tab. The third tab uses
		// its container rl_03 rather than tv_03.
		switch (lastPostion) {
		case 0:
			last = tv_01.getLeft();
			break;
		case 1:
			last = tv_02.getLeft();
			break;
		case 2:
			last = rl_03.getLeft();
			break;
		}
		lastPostion = currentPostion;
		if (lastPostion == TAB_0) {
			target = tv_01.getLeft();
			tv_01.setTextColor(selColor);
			tv_02.setTextColor(color);
			tv_03.setTextColor(color);
		} else if (lastPostion == TAB_1) {
			tv_01.setTextColor(color);
			tv_02.setTextColor(selColor);
			tv_03.setTextColor(color);
			target = tv_02.getLeft();
		} else if (lastPostion == TAB_2) {
			tv_01.setTextColor(color);
			tv_02.setTextColor(color);
			tv_03.setTextColor(selColor);
			target = rl_03.getLeft();
		}
		// Only the X offset changes, over 300 ms.
		animation = new TranslateAnimation(last, target, 0, 0);
		animation.setDuration(300);
		// Keeps the divider at the target position after the animation ends. Its layout position
		// itself is never moved.
		animation.setFillAfter(true);
		dividerView.startAnimation(animation);

	}

	@Override
	protected void createViews() {
		headerRoot = getViewById(headerRoot, R.id.home_header);
		headerLeft = getViewById(headerRoot, headerLeft, R.id.header_img_left);
		headerRight = getViewById(headerRoot, headerRight, R.id.header_img_right);
		searchEt = getViewById(searchEt, R.id.header_et_search);
		searchEt.setHint(R.string.search_hint_name);
		headerLeft.setImageResource(R.drawable.fenxiao_top_arrow);
		headerLeft.setOnClickListener(this);
		headerRight.setOnClickListener(this);
		list_commodity_01 = getViewById(list_commodity_01, R.id.list_commodity_01);
		dividerView = getViewById(dividerView, R.id.divider_view);
		tv_01 = getViewById(tv_01, R.id.tv_favorite_01);
		tv_02 = getViewById(tv_02, R.id.tv_favorite_02);
		tv_02 = getViewById(tv_02, R.id.tv_favorite_02);
		rl_03 = getViewById(rl_03, R.id.rl_favorite_03);
		tv_03 = getViewById(tv_03, R.id.tv_favorite_03);
		llLayout = getViewById(llLayout, R.id.ll_layout);
		list_commodity_01.setOnItemClickListener(onItemClickListener);
		refresh_view = getViewById(refresh_view, R.id.refresh_view);
		refresh_view.setSwipeableChildren(R.id.list_commodity_01);
		refresh_view.setListView(list_commodity_01);
		// Shows the spinner for the initial load started at the end of this method.
		refresh_view.setRefreshing(true);
		refresh_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				refresh_view.setRefreshing(true);
				// Refresh restarts from page 1 with the current type and search text. refreshData
				// then replaces the list.
				currentPage = 1;
				sendData(currentPage, currentType, productName);
			}
		});
		refresh_view.setOnLoadListener(new CustomSwipeToRefresh.OnLoadListener() {
			@Override
			public void onLoading() {
				refresh_view.setLoading(true);
				// Load-more requests currentPage, which already points to the next unloaded page.
				sendData(currentPage, currentType, productName);

			}
		});
		initLayout();
		// The first load always uses TYPE_SELL, matching tab 0 selected in initLayout.
		sendData(currentPage, TYPE_SELL, productName);// 初始化显示
	}

	@Override
	protected void viewClick(View view) {
		// Read before the switch, so every click (tabs, search and back) refreshes the search
		// text.
		productName = searchEt.getText().toString();
		switch (view.getId()) {

		case R.id.tv_favorite_01:
			setSelected(0);
			currentPage = 1;
			refresh_view.setRefreshing(true);
			if (datas != null)
				datas.clear();
			sendData(currentPage, TYPE_SELL, productName);
			list_commodity_01.setOnItemClickListener(onItemClickListener);
			break;
		case R.id.tv_favorite_02:
			setSelected(1);
			currentPage = 1;
			refresh_view.setRefreshing(true);
			if (datas != null)
				datas.clear();
			sendData(currentPage, TYPE_CLIENT, productName);
			list_commodity_01.setOnItemClickListener(onItemClickListener);
			break;
		case R.id.tv_favorite_03:
			setSelected(2);
			currentPage = 1;
			refresh_view.setRefreshing(true);
			if (datas != null)
				datas.clear();
			sendData(currentPage, TYPE_FANS, productName);
			// Turns off item clicks for the fans tab, so those rows open no detail screen. The
			// other tabs reattach the listener.
			list_commodity_01.setOnItemClickListener(null);
			break;
		case R.id.header_img_right:
			// The search button needs non-empty text. When it has text, it reloads page 1 of the
			// current tab with that filter.
			if (TextUtils.isEmpty(productName)) {
				showToast("请输入内容");
				return;
			}
			KeyboardUtils.hideKeyboard(searchEt);
			refresh_view.setRefreshing(true);
			currentPage = 1;
			if (datas != null)
				datas.clear();
			sendData(currentPage, currentType, productName);
			break;
		case R.id.header_img_left:
			finish();
			break;
		}
	}
}
