/*
 * Shows the logged-in buyer's product orders in a pull-to-refresh list that loads ten orders per
 * page. All loading runs through one Handler. HEADER_REFRESH resets to page 1 and clears the list,
 * and FOOTER_REFRESH advances the page. Both call requestData, whose network callback posts what 0
 * with that page's rows or what 1 on failure. The 0 branch appends the rows, rebuilds the adapter,
 * decides whether more pages may load and switches between the list and an empty view. Every
 * result then posts messages that stop both spinners.
 */
package jy.telvaro.activity.mine;

import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import telvaro.adapter.ShopOrderAdapter;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.views.CustomSwipeToRefresh;

public class ShoppingMdActivity extends BaseActivity{
	
	private CustomSwipeToRefresh pullToRefreshView;
    private ListView listView;
    private ShopOrderAdapter adapter1;

    /**
     * One-based page counter. It is advanced before a load-more request and stepped back when that
     * request fails.
     */
    private int pageNum = 1;
    /**
     * Mirrors beans1.size() after each page arrives; a value of 0 selects the empty view.
     */
    private int count = 0;  //记录订单数量
    /**
     * Internal message codes. The network results use 0 and 1, which do not collide with these.
     */
    private static final int FOOTER_REFRESH = 1001;
    private static final int FOOTER_REFRESH_OK = 1003;
    private static final int HEADER_REFRESH = 1002;
    private static final int HEADER_REFRESH_OK = 1004;
    
    private TextView tv_ts;
    private ImageView rl_return;
    
	
	/**
	 * Orders accumulated across all loaded pages. A header refresh replaces the list instead of
	 * appending to it.
	 */
	private List<XmlData> beans1 = new ArrayList<>();
	
	@Override
	protected void createViews() {
		rl_return = (ImageView) findViewById(R.id.header_img_left);
		rl_return.setOnClickListener(this);
		
		initHeader("全部订单");
		listView = getViewById(listView, R.id.listview);
        
        pullToRefreshView = (CustomSwipeToRefresh) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setSwipeableChildren(R.id.listview);
        pullToRefreshView.setListView(listView);
        // The spinner is shown at once because the first load is triggered at the end of
        // createViews.
        pullToRefreshView.setRefreshing(true);
        //设置下拉刷新
    	pullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullToRefreshView.setRefreshing(true);//设置实际已经刷新了
                handler.sendEmptyMessage(HEADER_REFRESH);
            }
        });
        //设置上拉加载
        pullToRefreshView.setOnLoadListener(new CustomSwipeToRefresh.OnLoadListener() {
            @Override
            public void onLoading() {
                pullToRefreshView.setLoading(true); //设置实际已经加载了
                handler.sendEmptyMessage(FOOTER_REFRESH);
            }
        });
        
        tv_ts = (TextView) findViewById(R.id.nothing_text);
        tv_ts.setText("还没有买到商品哦!");
        
        handler.sendEmptyMessage(HEADER_REFRESH);
	}

	
	/**
	 * All state changes below run on the thread this Handler was created on, so the network
	 * callbacks reach the list only through messages.
	 */
	private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(android.os.Message msg) {
            switch (msg.what) {
                case FOOTER_REFRESH: {
                	// The page is advanced before the request. For example, after page 1 a
                	// load-more asks for page 2, and if that fails the 1 branch sets it back to 1.
                	++pageNum;
					requestData(handler, TelvaRo.getLoginUserId(), "" , pageNum , 10 , "");
					
                    break;
                }
                case HEADER_REFRESH: {
                    pageNum = 1;
                    count = 0;
                    pullToRefreshView.setRefreshing(true);
                    // A new list is assigned so the first page of a refresh does not land after
                    // the old rows.
                    beans1 = new ArrayList<XmlData>();
                    
					requestData(handler, TelvaRo.getLoginUserId(), "" , pageNum , 10 , "");
                    
                    break;
                }
                case 0: {
                  
                    pullToRefreshView.setCanLoad(true);//设置可以加载
                    //如果返回的数量小于10，则不可再加载
                    if (((List) msg.obj).size() < 10) {
                        pullToRefreshView.setCanLoad(false);//设置不可以加载
                    }

                    beans1.addAll((Collection<? extends XmlData>) msg.obj);

                    if (((List) msg.obj).size() < 10 && beans1.size() > 10) {//未超过10，而且之前记录已经超过10，则
                        pullToRefreshView.setCanLoad(false);//设置不可以加载
                    }

                    count = beans1.size();
                    if (beans1 != null) {
                        // The adapter is recreated over the whole list for every page, which
                        // resets the list's position. For page 2 the selection is restored to
                        // position (2-1)*10+1 = 11.
                        adapter1 = new ShopOrderAdapter(TelvaRo.appContext ,beans1 ,"" );
                        adapter1.notifyDataSetChanged();
                        listView.setAdapter(adapter1);
                        if (pageNum > 1) {//点击加载更多后，要停留在加载前的那一条数据上
                            listView.setSelection((pageNum - 1) * 10 + 1);
                        }
                    }

                    // With no orders the refresh view is hidden and the empty view, whose text was
                    // set in createViews, is shown.
                    if (count == 0) {//如果没有订单，则显示空视图
                    	pullToRefreshView.setVisibility(View.GONE);
                    	setNothingView(2, true);
                    } else {
                    	pullToRefreshView.setVisibility(View.VISIBLE);
                    	setNothingView(2, false);
                    }

                    // Both stop messages are sent whatever gesture started the load, so neither
                    // spinner stays on.
                    handler.sendEmptyMessage(FOOTER_REFRESH_OK);
                    handler.sendEmptyMessage(HEADER_REFRESH_OK);
                    break;
                }
                case 1:
                    // On failure the list is left unchanged, the page number steps back and the
                    // indicators stop.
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

            }

		}
	};

	
	/**
	 * Posts "ProductOrderList" for the given buyer, with an empty seller and status, the page and
	 * pageSize. The outcome is reported only as a message to mHandler.
	 */
	private void requestData(final Handler mHandler , String buyerId , String sellerId , 
							   int page , int pageSize , String status) {
		
		// Request网络请求
        FormRequest request = new FormRequest();
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("buyerId", buyerId);
        paramsMap.put("sellerId", sellerId);
        paramsMap.put("status", status);
        paramsMap.put("page", page);
        paramsMap.put("pageSize", pageSize);
        request.post("ProductOrderList", paramsMap, new BaseRequest.Callback() {

            @Override
            public void onComplete(XmlData result) {

            	// The rows are the list data of the first element of the result's list, handed
            	// over in msg.obj under what 0.
            	Message msg = new Message();
				msg.what = 0;
				msg.obj = result.getListData().get(0).getListData();
				mHandler.sendMessage(msg);
            }

            @Override
            public void onFailed(XmlData result, String message) {
            	// Failure sends what 1 with no payload, so the server message is not shown here.
            	Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
            }
        });
	}

	@Override
	public void onClick(View v) {
		if (v == rl_return) {
			// Only the return image is handled; the base class's onClick is not called. It sets
			// result code 0 and finishes.
			setResult(0, intent);
			finish();
		}
	}

	@Override
	protected int requestContentLayout() {
		return R.layout.shopping_orderlist_layout;
	}
	
	@Override
	protected void onDestroy() {
		// Only delegates to the base class.
		super.onDestroy();
	}
	
	
}
