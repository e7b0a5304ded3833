/*
 * Lists the logged-in user's orders, with the user as seller and no status filter, ten rows per
 * page. It uses pull-to-refresh to reload and a load-more gesture to append. Every state change
 * passes through the handler. HEADER_REFRESH resets the page and list, and FOOTER_REFRESH moves to
 * the next page. Both call requestData, which posts "ProductOrderList" and reports back as message
 * 0 (rows) or 1 (failure). Those cases rebuild the list or roll back the page, then send
 * FOOTER_REFRESH_OK and HEADER_REFRESH_OK to stop both indicators.
 */
package jy.telvaro.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import telvaro.adapter.OrderListAdapter;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.views.CustomSwipeToRefresh;

/**
 * 全部订单
 */
public class ShoppingMcActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Rebuilt over the whole accumulated list after every successful page.
     */
    private OrderListAdapter adapter;
    private ListView listView;
    /**
     * One-based page number of the last page requested; on failure it is stepped back, but never
     * below 1.
     */
    private int pageNum = 1;

    private CustomSwipeToRefresh pullToRefreshView;
    /**
     * Rows from every page loaded since the last header refresh, in arrival order.
     */
    private List<XmlData> beans1 = new ArrayList<XmlData>();

    private ImageView rl_return;

    /**
     * Row count after the last successful page; zero switches to the empty view.
     */
    private int count = 0;
    /**
     * Launching intent, returned unchanged with result code 0 when the screen is left.
     */
    private Intent intent;

    /**
     * Gesture and completion codes; they must stay distinct from 0 and 1, which requestData uses
     * for its results.
     */
    private static final int FOOTER_REFRESH_OK = 1003;
    private static final int HEADER_REFRESH_OK = 1004;
    private static final int FOOTER_REFRESH = 1001;
    private static final int HEADER_REFRESH = 1002;

    // 回调消息
    private Handler handler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void dispatchMessage(Message msg) {

            switch (msg.what) {
            case FOOTER_REFRESH: // 上拉加载更多
                // The page number is advanced before the request. The failure path (code 1) steps
                // it back.
                pageNum = pageNum + 1;
                requestData(handler, "", TelvaRo.getLoginUserId(), pageNum, 10, "");
                break;
            case HEADER_REFRESH:
                pageNum = 1;
                count = 0;
                pullToRefreshView.setLoading(true);
                // A fresh list is used so old rows are not appended to; the current adapter keeps
                // showing the old list until the next result arrives.
                beans1 = new ArrayList<XmlData>();
                requestData(handler, "", TelvaRo.getLoginUserId(), pageNum, 10, "");

                break;
            case 0:
                // Load-more is allowed unless this page came back short. For example, a page of 7
                // rows means there are no more pages.
                pullToRefreshView.setCanLoad(true); // 设置是否可以上拉刷新
                if (((List<XmlData>) msg.obj).size() < 10) {
                    pullToRefreshView.setCanLoad(false);
                }
                beans1.addAll(((List<XmlData>) msg.obj));

                if (((List<XmlData>) msg.obj).size() < 10 && beans1.size() > 10) {
                    pullToRefreshView.setCanLoad(false);
                }
                // Refreshed before the empty check below, which relies on it.
                count = beans1.size();
                if (beans1 != null) {
                    // The adapter is replaced rather than updated, so the list is redrawn from the
                    // top.
                    adapter = new OrderListAdapter(TelvaRo.appContext, beans1, "");
                    adapter.notifyDataSetChanged();
                    listView.setAdapter(adapter);
                    if (pageNum > 1) {
                        // Jumps near the rows just added. For example, pageNum 3 selects position
                        // 21, just inside the block of positions 20 to 29 filled by page 3.
                        listView.setSelection((pageNum - 1) * 10 + 1);
                    }
                }
                if (count == 0) {
                    pullToRefreshView.setVisibility(View.GONE);
                    // Empty-view type 2 hides the list and shows the empty view when no orders
                    // exist.
                    setNothingView(2, true);
                } else {
                    pullToRefreshView.setVisibility(View.VISIBLE);
                    setNothingView(2, false);
                }
                // Both completion messages are sent, so the indicator stops whether the load came
                // from a pull or from load-more.
                handler.sendEmptyMessage(FOOTER_REFRESH_OK);
                handler.sendEmptyMessage(HEADER_REFRESH_OK);
                break;
            case 1:
                // Undoes the advance made before a failed load-more; page 1 is kept as is.
                if (pageNum > 1) {
                    pageNum = pageNum - 1;
                }
                handler.sendEmptyMessage(FOOTER_REFRESH_OK);
                handler.sendEmptyMessage(HEADER_REFRESH_OK);
                break;
            case FOOTER_REFRESH_OK:
                pullToRefreshView.setLoading(false);
                break;
            case HEADER_REFRESH_OK:
                pullToRefreshView.setRefreshing(false);
                break;
            default:
                break;
            }
        };
    };

    /**
     * 根据条件查询数据
     * */
    private void requestData(final Handler TheHandler, String buyerId, String sellerId, int page, int pageSize, String status) {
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
                Message msg = new Message();
                msg.what = 0;
                // Rows are taken from the first child of the response, so a response with no child
                // lists fails here.
                msg.obj = data.getListData().get(0).getListData();
                TheHandler.sendMessage(msg);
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
        initHeader("全部订单");
        listView = (ListView) findViewById(R.id.listview);
        pullToRefreshView = (CustomSwipeToRefresh) findViewById(R.id.pull_to_refresh);
        // Restricts the swipe gesture to the list view.
        pullToRefreshView.setSwipeableChildren(R.id.listview);
        pullToRefreshView.setListView(listView);

        // The indicator is shown before the first HEADER_REFRESH is handled.
        pullToRefreshView.setRefreshing(true);
        pullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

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
        // Initial load; it goes through the handler like a user pull.
        handler.sendEmptyMessage(HEADER_REFRESH); // 首页数据

    }

    @Override
    public void onClick(View v) {
        if (v == rl_return) {
            // The header icon and the back key both return result code 0 with the launching
            // intent.
            setResult(0, intent);
            this.finish();
        }
    }

    @Override
    protected int requestContentLayout() {
        return R.layout.shopping_orderlist_layout;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent event) {

        // Only the first back press (repeat count 0) finishes the screen. The method returns false
        // and does not call super, so other keys get no base handling here.
        if ((i == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            setResult(0, intent);
            this.finish();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
