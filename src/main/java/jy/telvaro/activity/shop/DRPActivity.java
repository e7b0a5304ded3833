/*
 * Shows the logged-in user's distribution product list page by page, with pull-to-refresh,
 * load-more and a name search. Every path (first open, swipe refresh, load more, search, return
 * from editing) goes through sendData, which posts QueryDistributionProduct. Its callback replaces
 * the list on page 1 or appends to it otherwise, then advances currentPage. currentPage, datas and
 * productName are shared by all these callbacks, so any caller that restarts the list must reset
 * currentPage to 1 first.
 */
package jy.telvaro.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.activity.ChangeProductActivity;
import jy.telvaro.activity.shop.adapter.DrpAdapter;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.request.ProductInfoTask;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.KeyboardUtils;
import jy.telvaro.views.ClearEditText;
import jy.telvaro.views.CustomSwipeToRefresh;

/**
 * 分销产品库
 */
public class DRPActivity extends BaseActivity {

    // 分销产品库 LIST
    private ListView list_commodity_01;
    // 产品下拉刷新布局
    CustomSwipeToRefresh refresh_view;
    // 头部
    RelativeLayout titleRoot;
    TextView title;
    ImageView returnImg;
    RelativeLayout headerRoot;
    ImageView headerRight;
    private ClearEditText searchEt;
    DrpAdapter adapter;

    /**
     * Next page to request; it starts at 1 and advances only after a successful response, and page
     * 1 means the list is rebuilt rather than extended.
     */
    private int currentPage = 1;

    // 产品名称
    String productName;

    /**
     * Rows shown by the adapter; replaced by the page-1 response and appended to for later pages,
     * so it holds every page loaded since the last reset.
     */
    ArrayList<XmlData> datas = new ArrayList<XmlData>();

    // 请求分销产品列表
    private void sendData(final int page,String productName) {
        FormRequest request = new FormRequest();
        HashMap<String, Object> para = new HashMap<String, Object>();
        para.put("page", page);
        para.put("pageSize", PAGE_SIZE);
        // The name filter is sent only when the argument is non-empty, so the first load with null
        // asks for the unfiltered list.
        if (!TextUtils.isEmpty(productName)) {
            para.put("name", this.productName);
        }
        para.put("userId", TelvaRo.getLoginUserId());
        request.post("QueryDistributionProduct", para,
                new BaseRequest.Callback() {

                    @Override
                    public void onComplete(XmlData xml) {
                        refresh_view.setRefreshing(false);
                        refresh_view.setLoading(false);

                        // Load-more stays on only while the page just fetched is below pageCount:
                        // with pageCount 3, fetching page 2 gives 2 < 3 and keeps it on, while
                        // page 3 gives 3 < 3 and turns it off; the check runs before currentPage
                        // is incremented.
                        final String pageCount = xml.getValue("pageCount");
                        if (!CommonUtils.isBlank(pageCount)
                                && Integer.valueOf(pageCount) > 1
                                && currentPage < Integer.valueOf(pageCount)) {
                            // 加载更多
                            refresh_view.setCanLoad(true);
                        } else {
                            // 没有更多数据
                            refresh_view.setCanLoad(false);
                        }

                        if (currentPage == 1) {
                            // Rows sit in the child list of the response's first list element;
                            // each page-1 response builds a fresh adapter and item listener.
                            datas = xml.getListData().get(0).getListData();
                            adapter = new DrpAdapter(datas);
                            adapter.setListener(new ItemActions.OnItemActionListener() {
                                @Override
                                public void onItemAction(int position, XmlData data, int actionType) {
                                    // 编辑商品
                                    Intent intent = new Intent(TelvaRo.appContext, ChangeProductActivity.class);
                                    intent.putExtra("data",data);
                                    // Request code 100 is matched in onActivityResult to reload
                                    // the list after an edit.
                                    startActivityForResult(intent, 100);
                            }
                        });
                        list_commodity_01.setAdapter(adapter);
                    } else {
                        datas.addAll(xml.getListData().get(0).getListData());
                    }
                    adapter.setItems(datas);
                    // Incremented only after the rows are in place, so the next load-more asks for
                    // the following page.
                    currentPage++;

                    // Toggles the empty-state view from the adapter count, covering both an empty
                    // first page and a search with no matches.
                    if (adapter.getCount() == 0) {
                        setNothingView(1,true);
                    }else{
                        setNothingView(1,false);
                    }

                }

                @Override
                public void onFailed(XmlData xml, String msg) {
                    // 加载更多失败时保持当前页，下次重新请求该页
                    if (currentPage == 1) {
                        setNothingView(1, datas.isEmpty());
                    }
                    refresh_view.setRefreshing(false);
                    refresh_view.setLoading(false);
                    // The adapter is still null when the very first request fails, since it is
                    // only created on a page-1 success.
                    if (adapter != null) {
                        adapter.setItems(datas);
                    }
                }
            });
    }

    @Override
    protected void createViews() {
        titleRoot = getViewById(titleRoot, R.id.title);
        title = getViewById(titleRoot, title, R.id.header_tv_title);
        returnImg = getViewById(titleRoot, returnImg, R.id.header_img_left);
        title.setText(R.string.drp_title);
        returnImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headerRoot = getViewById(headerRoot, R.id.home_header);
        headerRight = getViewById(headerRoot, headerRight, R.id.header_img_right);
        searchEt = getViewById(headerRoot,searchEt,R.id.header_et_search);
        // The search icon is routed through the activity's click handling into viewClick.
        headerRight.setOnClickListener(this);

        list_commodity_01 = getViewById(list_commodity_01, R.id.list_commodity_01);
        list_commodity_01
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        XmlData data = (XmlData) list_commodity_01.getAdapter().getItem(position);
                        // Tapping a row starts a product info request with that row's id value.
                        new ProductInfoTask().buildRequest(new String[]{data.getValue("id")});
                    }
                });

        refresh_view = getViewById(refresh_view, R.id.refresh_view);
        refresh_view.setSwipeableChildren(R.id.list_commodity_01);
        refresh_view.setListView(list_commodity_01);
        refresh_view.setRefreshing(true);
        refresh_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh_view.setRefreshing(true);
                // A swipe restarts from page 1 while keeping the current search name.
                currentPage = 1;
                sendData(currentPage,productName);
            }
        });

        refresh_view.setOnLoadListener(new CustomSwipeToRefresh.OnLoadListener() {
            @Override
            public void onLoading() {
                refresh_view.setLoading(true);
                // Load-more reuses currentPage, which after a failure still points at the page
                // that failed.
                sendData(currentPage,productName);
            }
        });

        // The first load is unfiltered because null skips the name parameter.
        sendData(currentPage,null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the edit screen reloads, from page 1 with the current
        // search name.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            refresh_view.setRefreshing(true);
            currentPage = 1;
            sendData(currentPage,productName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_drp;
    }

    @Override
    protected void viewClick(View v) {
        switch (v.getId()) {
            // 搜索
            case R.id.header_img_right:
                // The field is overwritten before the empty check, so an empty search shows a
                // toast without a request, and later refreshes then send no name filter.
                productName =  searchEt.getText().toString();
                if (TextUtils.isEmpty(productName)) {
                    showToast("请输入内容");
                    return;
                }
                KeyboardUtils.hideKeyboard(searchEt);
                refresh_view.setRefreshing(true);
                currentPage =1;
                sendData(currentPage,productName);
                break;
        }
    }
}
