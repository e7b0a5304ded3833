/*
 * Lists the store's orders for one status, ten rows per page. The selected status code is held in
 * the shared static TelvaRo.defaultPageSize. Each radio button writes its own code, checks only
 * itself, clears the rows and sends HEADER_REFRESH. The handler follows the same
 * request-and-result cycle as the all-orders list. The success callback of requestData also
 * decides from "pageCount" whether load-more is allowed, picks the empty-view text for the current
 * code, and updates the shared new-order count and its badge. onResume reloads and restores the
 * radio state from the shared code, and tv_orderlist opens ShoppingMcActivity.
 */
package jy.telvaro.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import telvaro.adapter.OrderListAdapter;
import jy.telvaro.fragment.StoreMineFragment;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.views.CustomSwipeToRefresh;

/**
 * 商铺订单管理/区分状态
 */
public class ShoppingMcTypeActivity extends BaseActivity implements View.OnClickListener {

	private OrderListAdapter adapter;
	private ListView listView;
	/**
	 * One-based page number; the success callback reads this field to compare with pageCount.
	 */
	private int pageNum = 1;
	private CustomSwipeToRefresh pullToRefreshView;
	/**
	 * Rows accumulated across pages; replaced by every tab click, by onResume and by
	 * HEADER_REFRESH.
	 */
	private List<XmlData> beans1 = new ArrayList<XmlData>();
	private ImageView rl_return;
	private Intent intent;
	private static final int FOOTER_REFRESH_OK = 1003;
	private static final int HEADER_REFRESH_OK = 1004;
	private static final int FOOTER_REFRESH = 1001;
	private static final int HEADER_REFRESH = 1002;
	private TextView tv_orderlist;

	private RadioButton rd_jywc;
	private RadioButton rd_dfk;
	private RadioButton rd_dfh;
	private RadioButton rd_dsh;
	private RadioButton rd_yqx;
	private RadioButton rd_tkz;
	/**
	 * Badge showing StoreMineFragment.dfhNumber; hidden when that count is zero.
	 */
	private TextView dfhNumberTv;
	/**
	 * Empty-view text, chosen per status code when the first page comes back empty.
	 */
	private TextView tv_ts;

	// 回调消息
	private Handler handler = new Handler() {

		@Override
		@SuppressWarnings("unchecked")
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case FOOTER_REFRESH:// 上拉加载更多
				pageNum = pageNum + 1;
				// The status filter is the shared TelvaRo.defaultPageSize value, so the selected
				// tab decides which orders are listed. Page size stays 10.
				requestData(handler, "", TelvaRo.getLoginUserId(), pageNum, 10, TelvaRo.defaultPageSize);
				break;
			// Both completion codes clear both indicators, so their arrival order does not matter.
			case HEADER_REFRESH_OK:
				pullToRefreshView.setRefreshing(false);
				pullToRefreshView.setLoading(false);
				break;
			case HEADER_REFRESH:
				pageNum = 1;
				pullToRefreshView.setRefreshing(true);
				// Replaced, not cleared, so the adapter still holds the previous rows until the
				// new page arrives.
				beans1 = new ArrayList<XmlData>();
				requestData(handler, "", TelvaRo.getLoginUserId(), pageNum, 10, TelvaRo.defaultPageSize);
				break;
			case 0:
				// Pages are appended in the order their results are handled.
				beans1.addAll(((List<XmlData>) msg.obj));
				if (beans1 != null) {
					adapter = new OrderListAdapter(TelvaRo.appContext, beans1, "");
					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
					if (pageNum > 1) {
						// For example, pageNum 2 selects position 11, just past the ten rows of
						// page 1.
						listView.setSelection((pageNum - 1) * 10 + 1);
					}
				}
				handler.sendEmptyMessage(FOOTER_REFRESH_OK);
				handler.sendEmptyMessage(HEADER_REFRESH_OK);
				break;
			case 1:
				// Rolls back the advance made for a failed load-more; page 1 is kept.
				if (pageNum > 1) {
					pageNum = pageNum - 1;
				}
				handler.sendEmptyMessage(FOOTER_REFRESH_OK);
				handler.sendEmptyMessage(HEADER_REFRESH_OK);
				break;
			case FOOTER_REFRESH_OK:
				pullToRefreshView.setRefreshing(false);
				pullToRefreshView.setLoading(false);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 根据条件查询数据
	 * */
	private void requestData(final Handler TheHandler, String buyerId,
			String sellerId, int page, int pageSize, String status) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("buyerId", buyerId);
		params.put("sellerId", sellerId);
		params.put("status", status);
		params.put("page", page);
		params.put("pageSize", pageSize);
		FormRequest request = new FormRequest();
		request.post("ProductOrderList", params, new BaseRequest.Callback() {
			@Override
			public void onFailed(XmlData data, String error) {
				Message msg = new Message();
				msg.what = 1;
				TheHandler.sendMessage(msg);
			}

			@Override
			public void onComplete(XmlData data) {
				// pageCount must be a whole number or Integer.valueOf throws. For example,
				// pageCount 3 with pageNum 2 allows load-more, while pageNum 3 or pageCount 1
				// disables it.
				int pageCount = Integer.valueOf(data.getValue("pageCount"));
				if (pageCount > 1 && pageNum != pageCount) {
					pullToRefreshView.setCanLoad(true); // 设置是否可以上拉刷新
				} else {
					pullToRefreshView.setCanLoad(false); // 设置是否可以上拉刷新
				}
				// The empty view appears only when page 1 has no rows. A code outside the six
				// listed leaves the previous empty text in place.
				if (data.getListData().get(0).getListData().size() < 1
						&& pageNum == 1) {
					setNothingView(2, true);
					if (TelvaRo.defaultPageSize.equals("10")) {
						tv_ts.setText("没有待付款的商品");
					} else if (TelvaRo.defaultPageSize.equals("20")) {
						tv_ts.setText("没有待发货的商品");
					} else if (TelvaRo.defaultPageSize.equals("30")) {
						tv_ts.setText("没有已发货的商品");
					} else if (TelvaRo.defaultPageSize.equals("40")) {
						tv_ts.setText("没有交易成功的商品");
					} else if (TelvaRo.defaultPageSize.equals("90")) {
						tv_ts.setText("没有取消交易的商品");
					} else if (TelvaRo.defaultPageSize.equals("31")) {
						tv_ts.setText("没有退款中的商品");
					}
				} else {
					setNothingView(2, false);
				}
				// Rows are posted after the empty-view decision, so message 0 always follows it.
				Message msg = new Message();
				msg.what = 0;
				msg.obj = data.getListData().get(0).getListData();
				TheHandler.sendMessage(msg);
				// "newOrderCount" overwrites the shared count held by StoreMineFragment. The badge
				// then shows that class's getNumber text, or is hidden at zero.
				StoreMineFragment.setDfhNumber(Integer.valueOf(data
						.getValue("newOrderCount")));
				if (StoreMineFragment.dfhNumber == 0) {
					dfhNumberTv.setVisibility(View.GONE);
				} else {
					dfhNumberTv.setVisibility(View.VISIBLE);
					dfhNumberTv.setText(StoreMineFragment.getNumber());
				}
			}
		});
	}

	@Override
	protected void createViews() {
		initview();
	}

	/* 控件初始化 */
	public void initview() {
		intent = this.getIntent();
		rl_return = (ImageView) findViewById(R.id.header_img_left);
		rl_return.setOnClickListener(this);
		initHeader("商铺订单管理");
		// Sets another shared static on TelvaRo; nothing else in this class reads it.
		TelvaRo.orderPageSize = "20";
		listView = (ListView) findViewById(R.id.listview);
		// pullToRefreshView must be assigned before the listeners below use it.
		pullToRefreshView = getViewById(pullToRefreshView, R.id.pull_to_refresh);
		pullToRefreshView.setSwipeableChildren(R.id.listview);
		pullToRefreshView.setListView(listView);
		pullToRefreshView.setRefreshing(true);
		pullToRefreshView
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						pullToRefreshView.setRefreshing(true);
						handler.sendEmptyMessage(HEADER_REFRESH);
					}
				});

		pullToRefreshView.setOnLoadListener(new CustomSwipeToRefresh.OnLoadListener() {
			@Override
			public void onLoading() {
				pullToRefreshView.setLoading(true);
				handler.sendEmptyMessage(FOOTER_REFRESH);
			}
		});

		tv_orderlist = (TextView) findViewById(R.id.tv_orderlist);
		tv_orderlist.setOnClickListener(this);
		rd_jywc = (RadioButton) findViewById(R.id.rd_jywc);
		rd_jywc.setOnClickListener(this);
		rd_dfk = (RadioButton) findViewById(R.id.rd_dfk);
		rd_dfk.setOnClickListener(this);
		rd_dfh = (RadioButton) findViewById(R.id.rd_dfh);
		rd_dfh.setOnClickListener(this);
		rd_dsh = (RadioButton) findViewById(R.id.rd_dsh);
		rd_dsh.setOnClickListener(this);
		rd_yqx = (RadioButton) findViewById(R.id.rd_yqx);
		rd_yqx.setOnClickListener(this);
		rd_tkz = (RadioButton) findViewById(R.id.rd_tkz);
		rd_tkz.setOnClickListener(this);
		dfhNumberTv = getViewById(dfhNumberTv, R.id.store_dfh_number);
		tv_ts = (TextView) findViewById(R.id.nothing_text);
		// Initial empty text, used until a result picks one for the current code.
		tv_ts.setText("没有交易成功的商品");
	}

	@Override
	protected int requestContentLayout() {
		return R.layout.shopping_mctype_list;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Other code here reads TelvaRo.appContext for the adapter and for the order-list intent,
		// so it must point at this screen while it is visible.
		TelvaRo.appContext = this;
		beans1 = new ArrayList<XmlData>();
		// initview sends no load itself, so the first load and each reload on return, for example
		// from ShoppingMcActivity, start here.
		handler.sendEmptyMessage(HEADER_REFRESH);
		// Shows the cached count right away; a successful load then refreshes it.
		if (StoreMineFragment.dfhNumber == 0) {
			dfhNumberTv.setVisibility(View.GONE);
		} else {
			dfhNumberTv.setVisibility(View.VISIBLE);
			dfhNumberTv.setText(StoreMineFragment.getNumber());
		}
		// Re-checks the radio button for the shared code, which another screen may have changed.
		// An unmatched code leaves the buttons as they were.
		if (TelvaRo.defaultPageSize.equals("40")) {
			rd_jywc.setChecked(true);
			rd_dfk.setChecked(false);
			rd_dfh.setChecked(false);
			rd_dsh.setChecked(false);
			rd_yqx.setChecked(false);
			rd_tkz.setChecked(false);
		} else if (TelvaRo.defaultPageSize.equals("10")) {
			rd_jywc.setChecked(false);
			rd_dfk.setChecked(true);
			rd_dfh.setChecked(false);
			rd_dsh.setChecked(false);
			rd_yqx.setChecked(false);
			rd_tkz.setChecked(false);
		} else if (TelvaRo.defaultPageSize.equals("20")) {
			rd_jywc.setChecked(false);
			rd_dfk.setChecked(false);
			rd_dfh.setChecked(true);
			rd_dsh.setChecked(false);
			rd_yqx.setChecked(false);
			rd_tkz.setChecked(false);
		} else if (TelvaRo.defaultPageSize.equals("30")) {
			rd_jywc.setChecked(false);
			rd_dfk.setChecked(false);
			rd_dfh.setChecked(false);
			rd_dsh.setChecked(true);
			rd_yqx.setChecked(false);
			rd_tkz.setChecked(false);
		} else if (TelvaRo.defaultPageSize.equals("90")) {
			rd_jywc.setChecked(false);
			rd_dfk.setChecked(false);
			rd_dfh.setChecked(false);
			rd_dsh.setChecked(false);
			rd_yqx.setChecked(true);
			rd_tkz.setChecked(false);
		} else if (TelvaRo.defaultPageSize.equals("31")) {
			rd_jywc.setChecked(false);
			rd_dfk.setChecked(false);
			rd_dfh.setChecked(false);
			rd_dsh.setChecked(false);
			rd_yqx.setChecked(false);
			rd_tkz.setChecked(true);
		}
	}

	@Override
	protected void viewClick(View view) {
		// Besides the header icon and tv_orderlist, the six radio buttons are handled here. Each
		// sets its code before sending HEADER_REFRESH, because requestData reads
		// TelvaRo.defaultPageSize when the message is handled.
		if (view == rl_return) {
			onBackPressed();
		} else if (view == tv_orderlist) {
			// Reuses the launching intent, re-targeted at ShoppingMcActivity, with request code 0.
			intent.setClass(TelvaRo.appContext, ShoppingMcActivity.class);
			startActivityForResult(intent, 0);
		} else if (view == rd_jywc) {
			// Code "40" selects rd_jywc; the other branches pair "10", "20", "30", "90" and "31"
			// with rd_dfk, rd_dfh, rd_dsh, rd_yqx and rd_tkz, matching onResume.
			TelvaRo.defaultPageSize = "40";
			beans1 = new ArrayList<XmlData>();
			rd_jywc.setChecked(true);
			rd_dfk.setChecked(false);
			rd_dfh.setChecked(false);
			rd_dsh.setChecked(false);
			rd_yqx.setChecked(false);
			rd_tkz.setChecked(false);
			handler.sendEmptyMessage(HEADER_REFRESH); // 首页数据
		} else if (view == rd_dfk) {
			TelvaRo.defaultPageSize = "10";
			beans1 = new ArrayList<XmlData>();
			rd_jywc.setChecked(false);
			rd_dfk.setChecked(true);
			rd_dfh.setChecked(false);
			rd_dsh.setChecked(false);
			rd_yqx.setChecked(false);
			rd_tkz.setChecked(false);
			handler.sendEmptyMessage(HEADER_REFRESH); // 首页数据
		} else if (view == rd_dfh) {
			TelvaRo.defaultPageSize = "20";
			rd_jywc.setChecked(false);
			rd_dfk.setChecked(false);
			rd_dfh.setChecked(true);
			rd_dsh.setChecked(false);
			rd_yqx.setChecked(false);
			rd_tkz.setChecked(false);
			beans1 = new ArrayList<XmlData>();
			handler.sendEmptyMessage(HEADER_REFRESH); // 首页数据
		} else if (view == rd_dsh) {
			TelvaRo.defaultPageSize = "30";
			beans1 = new ArrayList<XmlData>();
			rd_jywc.setChecked(false);
			rd_dfk.setChecked(false);
			rd_dfh.setChecked(false);
			rd_dsh.setChecked(true);
			rd_yqx.setChecked(false);
			rd_tkz.setChecked(false);
			handler.sendEmptyMessage(HEADER_REFRESH); // 首页数据
		} else if (view == rd_yqx) {
			// In this branch and the next, the rows are cleared before the code changes. The order
			// does not matter, since the load only starts when HEADER_REFRESH is handled.
			beans1 = new ArrayList<XmlData>();
			TelvaRo.defaultPageSize = "90";
			rd_jywc.setChecked(false);
			rd_dfk.setChecked(false);
			rd_dfh.setChecked(false);
			rd_dsh.setChecked(false);
			rd_yqx.setChecked(true);
			rd_tkz.setChecked(false);
			handler.sendEmptyMessage(HEADER_REFRESH); // 首页数据
		} else if (view == rd_tkz) {
			beans1 = new ArrayList<XmlData>();
			TelvaRo.defaultPageSize = "31";
			rd_jywc.setChecked(false);
			rd_dfk.setChecked(false);
			rd_dfh.setChecked(false);
			rd_dsh.setChecked(false);
			rd_yqx.setChecked(false);
			rd_tkz.setChecked(true);
			handler.sendEmptyMessage(HEADER_REFRESH); // 首页数据
		}
	}
}
