/*
 * Shows a paged list of the logged-in user's records of one of four kinds, chosen by curIndex, and
 * opens a detail screen when a row is tapped. createViews reads the starting kind from the intent,
 * wires the swipe view and sends the first request. Pull-to-refresh resets curPage to 1, load-more
 * raises it, and the popup menu switches the kind and restarts at page 1 through update. Every
 * list fetch goes through sendRequestByIndex, whose callback replaces the adapter on page 1 and
 * appends to it on later pages.
 */
package jy.telvaro.activity.mine;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import telvaro.adapter.RecordAdapter;
import jy.telvaro.net.HttpTask;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.request.QueryOrderTask;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.CustomSwipeToRefresh;

public class OrderListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		CustomSwipeToRefresh.OnLoadListener {

	private RelativeLayout rootHeader;

	private ImageView leftReturn;

	private ImageView rightMenu;

	private ListView listView;

	public static final String INDEX_TAG = "index";

	/**
	 * Holds one of the *_RECORD constants; it picks the request token and recordType, the Tag sent
	 * to the detail screen, and the mode passed to RecordAdapter.
	 */
	private int curIndex = 0;

	/**
	 * One-based page number; onLoading raises it before fetching, and a failed later page lowers
	 * it again so the next load asks for the same page.
	 */
	private int curPage = 1;

	RecordAdapter adapter;

	
	PopupWindow popupWindow;
	/**
	 * Inflates a fresh menu view on each call but builds the PopupWindow only once and reuses it.
	 * Taps on the four items and on the surrounding parent layout all go to viewClick.
	 */
	private void createPopWindow() {
		View popupView = LayoutInflater.from(mContext).inflate(
				R.layout.orderlist_menu_popuwindow, null);
		if (popupWindow == null) {
			popupWindow = new PopupWindow(mContext);
			popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(LayoutParams.MATCH_PARENT);

			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
		}

		TextView tv_jilu = (TextView) popupView.findViewById(R.id.menu_jilu);
		TextView tv_zhichu = (TextView) popupView.findViewById(R.id.menu_zhichu);
		TextView tv_shouru = (TextView) popupView.findViewById(R.id.menu_shouru);
		TextView tv_tuikuan = (TextView) popupView.findViewById(R.id.menu_tuikuan);

		RelativeLayout parent_layout = (RelativeLayout) popupView
				.findViewById(R.id.popup_parent);
		setClickListener(tv_jilu, tv_zhichu, tv_shouru, tv_tuikuan, parent_layout);
		popupWindow.setContentView(popupView);

		// Width and height are MATCH_PARENT, so the popup covers the screen and a tap on
		// popup_parent around the items closes it through viewClick.
		popupWindow.showAtLocation(rootHeader, Gravity.NO_GRAVITY, 0, 0);
		popupWindow.update();
	}

	private TextView tv_ts;

	FormRequest request;

	CustomSwipeToRefresh swipeToRefresh;

	@Override
	protected void createViews() {
		rootHeader = getViewById(rootHeader, R.id.order_list_header);
		leftReturn = getViewById(rootHeader, leftReturn, R.id.header_img_left);
		rightMenu = getViewById(rootHeader, leftReturn, R.id.header_img_right);
		rightMenu.setImageResource(R.drawable.home_top_gd);
		
		// Falls back to CONSUME_RECORD when the caller passes no index.
		curIndex = intent.getIntExtra(INDEX_TAG, CONSUME_RECORD);

		swipeToRefresh = getViewById(swipeToRefresh, R.id.order_list_swipe);
		listView = getViewById(listView, R.id.order_list);

		swipeToRefresh.setSwipeableChildren(R.id.order_list);
		swipeToRefresh.setOnLoadListener(this);
		swipeToRefresh.setOnRefreshListener(this);
		swipeToRefresh.setListView(listView);
		// Shows the refresh spinner before the first request; the request callbacks turn it off.
		swipeToRefresh.setRefreshing((true));

		setClickListener(leftReturn, rightMenu);

		initHeader("消费记录");

		sendRequestByIndex();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row is an XmlData entry, and queryRecord reads its orderId or
				// balanceRecordId.
				XmlData data = (XmlData) listView.getAdapter().getItem(position);
				queryRecord(data);
				}
		});
	}

	public static final int CONSUME_RECORD = 1;
	public static final int INNER_RECORD = 2;

	public static final int TRANS_OUT_RECORD = 3;

	public static final int REFUND_RECORD = 4;

	/**
	 * Consume records hand the orderId to QueryOrderTask. The three balance kinds post
	 * QueryBalanceRecord and, on success, open QueryBalanceRecordActivity with a Tag of 01, 02 or
	 * 03. Each Tag matches the recordType that sendRequestByIndex sends for that kind. The loading
	 * indicator is shown first and dismissed in both callbacks.
	 */
	private void queryRecord(XmlData data) {
		switch (curIndex) {
	

		case CONSUME_RECORD:
			CommonUtils.showLoading();
			QueryOrderTask orderTask = new QueryOrderTask(mContext, 3);
			orderTask.buildRequest(new String[]{ data.getValue("orderId")});
			break;

		case INNER_RECORD:
		case TRANS_OUT_RECORD:
		case REFUND_RECORD:
			CommonUtils.showLoading();
			FormRequest trequest = new FormRequest();
			HashMap<String, Object> tparams = new HashMap<String, Object>();
			tparams.put("balanceRecordId", data.getValue("balanceRecordId"));
			trequest.post("QueryBalanceRecord", tparams,
					new BaseRequest.Callback() {

						@Override
						public void onComplete(XmlData data) {
							CommonUtils.dismissLoading();

							// Replaces the inherited intent field with a new one that carries the
							// response data.
							intent  = new Intent();
							intent.putExtra("data", data);
							if(curIndex == REFUND_RECORD){
								intent.putExtra("Tag","03");
							}else if(curIndex ==INNER_RECORD){
								intent.putExtra("Tag","01");
							}else if(curIndex == TRANS_OUT_RECORD){
								intent.putExtra("Tag","02");
							}
							
							preStartActivity(QueryBalanceRecordActivity.class, intent);

						}

						@Override
						public void onFailed(XmlData data, String desc) {
							CommonUtils.dismissLoading();

							// A non-blank response's own description takes precedence over desc;
							// no prompt appears when both are blank.
							if (!CommonUtils.isBlank(data)) {
								desc = data.getRespDesc();
							}

							if (!CommonUtils.isBlank(desc))
								CommonUtils.showPrompt(desc);

						}
					});

			break;

		default:
			break;
		}
	}

	/**
	 * Turns curIndex and curPage into one list request, and its callback updates the list, the
	 * load-more flag and the empty view.
	 */
	private void sendRequestByIndex() {

		String token = null;
		// Drop the request still in flight before starting a new one
		if (request != null && !request.isCancelled()) {
			new HttpTask().cancelAll();
			swipeToRefresh.setRefreshing(false);
			request = null;
		}
		request = new FormRequest();
		HashMap<String, Object> params = new HashMap<String, Object>();

		switch (curIndex) {

		case CONSUME_RECORD:

			token = "OrderList";
			break;
		case INNER_RECORD:
			token = "BalanceRecordList";
			params.put("recordType", "01");

			break;

		case TRANS_OUT_RECORD:
			token = "BalanceRecordList";
			params.put("recordType", "02");
			break;

		case REFUND_RECORD:
			token = "BalanceRecordList";
			params.put("recordType", "03");

			break;

		default:
			break;
		}

		// Every kind sends userId, the current page and a fixed page size of 10.
		params.put("userId", TelvaRo.getLoginUserId());
		params.put("page", curPage);
		params.put("pageSize", 10);

		request.post(token, params, new BaseRequest.Callback() {

			@Override
			public void onFailed(XmlData data, String desc) {
				// Only a failed first page hides the list and shows the empty view; a failed later
				// page keeps the rows already loaded.
				if (curPage == 1) {
					listView.setVisibility(View.GONE);
					
					setNothingView(5, true);
				}

				swipeToRefresh.setRefreshing(false);
				swipeToRefresh.setLoading(false);
				
				// Undoes the increment made in onLoading: if page 3 fails, curPage goes back to 2
				// and the next load asks for 3 again.
				if(curPage>1){
					curPage--;
				}
			}

			@Override
			public void onComplete(XmlData data) {
				swipeToRefresh.setRefreshing(false);
				swipeToRefresh.setLoading(false);

				String pageCount = data.getValue("pageCount");
				if (!CommonUtils.isBlank(pageCount)) {
					// Load-more stays on only while pages remain. With pageCount 3, pages 1 and 2
					// enable it and page 3 disables it; a blank pageCount disables it.
					if (Integer.valueOf(pageCount) > 1
							&& curPage < Integer.valueOf(pageCount)) {

						swipeToRefresh.setCanLoad(true);
					} else
						swipeToRefresh.setCanLoad(false);
				} else {
					swipeToRefresh.setCanLoad(false);
				}

				if (curPage == 1) {

					// Rows sit under the first child of the response's list data.
					if (data.getListData().size() > 0) {
						listView.setVisibility(View.VISIBLE);
						adapter = new RecordAdapter(data.getListData()
								.get(0).getListData(),curIndex);

						listView.setAdapter(adapter);
					} else {
						adapter = null;
						listView.setAdapter(null);
						listView.setVisibility(View.GONE);
					}

				} else {
					// Later pages append to the adapter that page 1 created.
					adapter.addItems(data.getListData().get(0).getListData());
				}
				// The empty view follows the adapter's final count after either path, so a page 1
				// with no rows shows it.
				if (adapter == null || adapter.getCount() == 0) {
					setNothingView(5, true);
				} else
					setNothingView(5, false);
			}
		});
	}

	@Override
	protected int requestContentLayout() {
		return R.layout.activity_order_list;
	}

	@Override
	public void onLoading() {
		// The page advances before the request is sent; onFailed rolls it back.
		curPage++;
		swipeToRefresh.setLoading(true);
		sendRequestByIndex();
	}

	@Override
	public void onRefresh() {
		curPage = 1;
		swipeToRefresh.setRefreshing(true);
		sendRequestByIndex();
	}

	/**
	 * Switches the record kind, uses the tapped menu item's text as the header title, restarts at
	 * page 1 and closes the popup.
	 */
	private void update(int index, View v) {
		curIndex = index;
		initHeader(((TextView) v).getText().toString());
		curPage = 1;
		sendRequestByIndex();
		swipeToRefresh.setRefreshing(true);

		popupWindow.dismiss();
	}

	@Override
	protected void viewClick(View v) {
		// Header buttons are matched by reference, and the popup's views are matched by id, since
		// the menu view is re-inflated on each open.
		if (v == leftReturn) {
			onBackPressed();
		} else if (v == rightMenu) {
			createPopWindow();
		} else if (v.getId() == R.id.menu_tuikuan) {

			update(REFUND_RECORD, v);
		} else if (v.getId() == R.id.menu_jilu) {
			update(CONSUME_RECORD, v);

		} else if (v.getId() == R.id.menu_shouru) {
			update(INNER_RECORD, v);
		} else if (v.getId() == R.id.menu_zhichu) {
			update(TRANS_OUT_RECORD, v);
		} else if(v.getId()==R.id.popup_parent){
			popupWindow.dismiss();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

}
