/*
 * Shows a paged list of the logged-in user's partners, with pull-to-refresh and load-more. curPage
 * is the state shared by both gestures: onRefresh resets it to 1, and onLoading increments it.
 * Both then call queryList, which posts "PartnerList" for that page with a page size of 10. A
 * page-1 response replaces the adapter, while later pages append to it. The response's pageCount
 * decides whether more loading is allowed. A failed later page is rolled back so the next load
 * retries it.
 */
package jy.telvaro.activity.shop;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import telvaro.adapter.PartnerAdapter;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.CustomSwipeToRefresh;

public class PartnerListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeToRefresh.OnLoadListener{

    CustomSwipeToRefresh swipeToRefresh;
    ImageView leftReturn;
    ListView listView;
    PartnerAdapter adapter;
    /**
     * This is the 1-based number of the page most recently requested. It is advanced before the
     * request and undone on failure.
     */
    int curPage = 1;

    private void queryList(){
        FormRequest request = new FormRequest();
        HashMap<String,Object> paramMap = new HashMap<String,Object>();
        paramMap.put("userId", TelvaRo.getLoginUserId());
        paramMap.put("page",curPage);
        paramMap.put("pageSize",10);
        request.post("PartnerList", paramMap, new BaseRequest.Callback() {
            @Override
            public void onFailed(XmlData data, String msg) {
                swipeToRefresh.setRefreshing(false);
                swipeToRefresh.setLoading(false);
                if (!CommonUtils.isBlank(data)) {
                    msg = data.getRespDesc();
                }
                if (!CommonUtils.isBlank(msg))
                    showToast(msg);
                // This undoes the increment made in onLoading. For example, failing on page 3
                // returns curPage to 2, so the next load-more asks for 3 again. Page 1 is never
                // decremented.
                if (curPage != 1) {
                    curPage--;
                }
            }

            @Override
            public void onComplete(XmlData data) {
                swipeToRefresh.setRefreshing(false);
                swipeToRefresh.setLoading(false);
                String pageCount = data.getValue("pageCount");
                // Loading more stops when pageCount is blank or equals the current page. For
                // example, with pageCount "3", curPage 3 disables loading and curPage 2 keeps it
                // on.
                if (CommonUtils.isBlank(pageCount) || Integer.valueOf(pageCount) == curPage) {
                    swipeToRefresh.setCanLoad(false);
                } else {
                    swipeToRefresh.setCanLoad(true);
                }
                // Page 1 builds a fresh adapter, discarding old rows after a refresh. Later pages
                // append, which relies on a page-1 response having created the adapter.
                if (curPage == 1) {
                    adapter = new PartnerAdapter(data.getListData().get(0).getListData());
                    listView.setAdapter(adapter);
                } else {
                    adapter.addItems(data.getListData().get(0).getListData());
                }

            }
        });
    }

    @Override
    protected void createViews() {
        initHeader("加盟人");
        swipeToRefresh = getViewById(swipeToRefresh, R.id.partner_swipe);
        swipeToRefresh.setSwipeableChildren(R.id.partner_list);
        // The spinner is turned on up front because queryList is called at the end of this method.
        swipeToRefresh.setRefreshing(true);
        swipeToRefresh.setOnRefreshListener(this);
        swipeToRefresh.setOnLoadListener(this);
        listView = getViewById(listView, R.id.partner_list);
        swipeToRefresh.setListView(listView);
        leftReturn = getViewById(leftReturn, R.id.header_img_left);
        // Only the back image is registered here, so viewClick simply finishes.
        setClickListener(leftReturn);
        queryList();
    }

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_partner_list;
    }

    @Override
    protected void viewClick(View v) {
        finish();
    }

    @Override
    public void onLoading() {
        // The page is incremented before the request, and onFailed reverses it if the load fails.
        swipeToRefresh.setLoading(true);
        curPage++;
        queryList();
    }

    @Override
    public void onRefresh() {
        swipeToRefresh.setRefreshing(true);
        // Resetting to page 1 makes onComplete replace the adapter instead of appending to it.
        curPage = 1;
        queryList();
    }
}
