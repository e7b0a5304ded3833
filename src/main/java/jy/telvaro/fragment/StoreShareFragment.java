/*
 * Shows a paged list of consignment sale items with swipe-to-refresh and load-more. The fragment
 * is the callback for every request it sends, so onComplete and onFailed handle both refreshes and
 * later pages. curPage decides whether a response replaces or extends the list.
 */
package jy.telvaro.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import telvaro.adapter.StoreSellAdapter;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.ConsignmentSaleRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.CustomSwipeToRefresh;

public class StoreShareFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseRequest.Callback, CustomSwipeToRefresh.OnLoadListener{

    public static final String TAG = "store_sell_fragment";
    CustomSwipeToRefresh swipeToRefresh;
    ListView listView;
    ImageView leftImg;
    TextView title;
    int curPage = 1;
    StoreSellAdapter adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_sell,container,false);

    }

    @Override
    protected void initViews() {
        swipeToRefresh = getViewById(swipeToRefresh, R.id.store_sell_swipe);
        swipeToRefresh.setSwipeableChildren(R.id.sell_list);
        // The refresh spinner shows at once for the first request.
        swipeToRefresh.setRefreshing(true);
        swipeToRefresh.setOnRefreshListener(this);
        swipeToRefresh.setOnLoadListener(this);
        requestData();
        listView = getViewById(listView, R.id.sell_list);
        // The header row is added before any adapter is set.
        listView.addHeaderView(LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.sell_list_header, null));
        listView.setHeaderDividersEnabled(false);
        swipeToRefresh.setListView(listView);
        title = getViewById(title, R.id.header_tv_title);
        title.setText(getString(R.string.store_retail));
        setClickListener(getViewById(R.id.header_img_left));
    }

    private void requestData() {
        ConsignmentSaleRequest request = new ConsignmentSaleRequest();
        request.buildRequest(String.valueOf(curPage));
        request.setCallback(this);
    }

    @Override
    protected void viewClick(View v) {
        // Only the header's left image is registered for clicks, and any click here closes the
        // hosting activity.
        getActivity().finish();
    }

    @Override
    public void onRefresh() {
        swipeToRefresh.setRefreshing(true);
        curPage = 1;
        requestData();
    }

    @Override
    public void onComplete(XmlData data) {
        // The "count" field is read as the page count. For example, with count 4, page 3 can load
        // more and page 4 cannot.
        String pageCount = data.getValue("count");
        if (!CommonUtils.isBlank(pageCount)) {
            int count = Integer.valueOf(pageCount);
            if (count > 1 && curPage < Integer.valueOf(pageCount)) {
                swipeToRefresh.setCanLoad(true);
            } else {
                swipeToRefresh.setCanLoad(false);
            }
        } else {
            swipeToRefresh.setCanLoad(false);
        }
        // Page 1 (or lower) replaces the adapter, and later pages append.
        if (curPage <= 1) {
            adapter = new StoreSellAdapter(data.getListData().get(0).getListData());
            listView.setAdapter(adapter);
        } else {
            adapter.addItems(data.getListData().get(0).getListData());
        }
        swipeToRefresh.setLoading(false);
        swipeToRefresh.setRefreshing(false);
        // Empty-state slot 5 follows the item count after each response.
        if (adapter.getCount() <= 0) {
            setNothingView(5, true);
        } else {
            setNothingView(5, false);
        }
    }

    @Override
    public void onFailed(XmlData data, String message) {
        // The empty state appears on failure only when nothing from page 1 is shown.
        if (curPage == 1 && (adapter == null || adapter.getCount() <= 0)) {
            setNothingView(5, true);
        }
        swipeToRefresh.setRefreshing(false);
        swipeToRefresh.setLoading(false);
        // Moves the page back after a failed load so the same page is asked for again.
        if (curPage > 1)
            curPage -- ;
    }

    @Override
    public void onLoading() {
        curPage ++ ;
        requestData();
        swipeToRefresh.setLoading(true);
    }
}
