/*
 * Shows one label's activity list with pull-to-refresh and load-more paging, plus a banner header
 * when the reply carries one. Refresh sets curPage to 1 and load-more increments it. sendRequest
 * sends labelId and curPage; its callback rebuilds the adapter and header for page 1 or appends
 * rows for later pages. pageCount in the reply decides whether load-more stays enabled, and a
 * failed later page rolls curPage back. The banner's five-second turning is stopped in onPause and
 * restarted in onResume.
 */
package jy.telvaro.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bigkoo.convenientbanner.ConvenientBanner;

import java.util.ArrayList;

import jy.telvaro.R;
import telvaro.adapter.HomeActiveAdapter;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.QueryItemLabelListTask;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.BannerHolder;
import jy.telvaro.views.CustomSwipeToRefresh;

/**
 * 首页活动版
 */
public class ActiveFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,CustomSwipeToRefresh.OnLoadListener{
    public static final String LABEL_ID = "id";
    int curPage = 1;
    String labelId;
    CustomSwipeToRefresh swipeToRefresh;
    ListView listview;
    ConvenientBanner vBanner;
    HomeActiveAdapter adapter;
    View header;
    @Override
    protected void initViews() {
        labelId = bundle.getString(LABEL_ID);
        swipeToRefresh = getViewById(swipeToRefresh, R.id.home_swipe);
        listview = getViewById(listview, R.id.home_active_list);
        swipeToRefresh.setSwipeableChildren(R.id.home_active_list,R.id.nothing_layout,R.id.v_banner);
        swipeToRefresh.setOnRefreshListener(this);
        swipeToRefresh.setOnLoadListener(this);
        swipeToRefresh.setListView(listview);
        swipeToRefresh.setRefreshing(true);
        listview.setHeaderDividersEnabled(false);
        // initViews runs from BaseFragment.onActivityCreated, so the first page load starts as
        // soon as the views exist.
        onRefresh();
        
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_active, container,false);
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment is shown again and data is still null, the list reloads from page 1.
        if (!hidden) {
            if (data == null) {
                curPage = 1;
                swipeToRefresh.setRefreshing(true);
                sendRequest();
            }
        }
    }
    @Override
    public void onLoading() {
        // curPage is raised before the request goes out; onFailed lowers it again, so a failed
        // load-more retries the same page next time.
        ++curPage;
        sendRequest();
        swipeToRefresh.setLoading(true);
    }
    @Override
    public void onPause() {
        super.onPause();
        if (vBanner != null) {
            vBanner.stopTurning();
        }
    }
    @Override
    public void onRefresh() {
        curPage = 1;
        swipeToRefresh.setRefreshing(true);
        sendRequest();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (vBanner != null) {
            vBanner.startTurning(5000L);
        }
    }

    /**
     * Builds the banner header from the image entries: with one image, looping is turned off and
     * no auto-turning starts; with two or more, it turns every five seconds.
     */
    private View initHeaderView(ArrayList<XmlData> imgs) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.home_active_header, null);
        vBanner = (ConvenientBanner)view.findViewById(R.id.v_banner);
        vBanner.setPages(new com.bigkoo.convenientbanner.holder.CBViewHolderCreator() {
            @Override
            public BannerHolder createHolder() {
                return new BannerHolder();
            }
        }, imgs).setPageIndicator(new int[] {R.drawable.banner_point_nor,
                        R.drawable.banner_point_sel});
        if (imgs.size() > 1) {
            vBanner.startTurning(5000L);
        }else{
            vBanner.setCanLoop(false);
        }
        return view;
    }

    private void sendRequest() {
        QueryItemLabelListTask task = new QueryItemLabelListTask();
        task.buildRequest(labelId, ""+curPage);
        task.setCallback(new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData xdata) {
                swipeToRefresh.setRefreshing(false);
                swipeToRefresh.setLoading(false);
                String pageCount = xdata.getValue("pageCount");
                // Load-more stays enabled only while pages remain. With pageCount "3", curPage 2
                // keeps it on and curPage 3 turns it off; a blank pageCount or a count of 1 turns
                // it off.
                if (!CommonUtils.isBlank(pageCount)) {
                    if(Integer.valueOf(pageCount) > 1){
                        if (curPage != Integer.valueOf(pageCount)) {
                            swipeToRefresh.setCanLoad(true);
                        }else{
                            swipeToRefresh.setCanLoad(false);
                        }
                    }else{
                        swipeToRefresh.setCanLoad(false);
                    }
                }else{
                    swipeToRefresh.setCanLoad(false);
                }
                if (curPage == 1) {
                    // On page 1, a reply with more than one list holds banner images in list 0 and
                    // items in list 1; a reply with a single list holds only items.
                    if (xdata.getListData().size()>1) {
                        //有banner
                        adapter = new HomeActiveAdapter(xdata.getListData().get(1).getListData());
                        if (xdata.getListData().get(0).getListData().size() != 0) {
                            // The earlier header is removed first so each refresh does not stack
                            // another banner; an empty image list leaves any existing header as it
                            // was.
                            if (header != null) {
                                listview.removeHeaderView(header);
                            }
                            header = initHeaderView(xdata.getListData().get(0).getListData());
                            // The header is added before setAdapter below, the order that older
                            // ListView versions require.
                            listview.addHeaderView(header);
                        }
                    }else{
                        adapter = new HomeActiveAdapter(xdata.getListData().get(0).getListData());
                    }
                    listview.setAdapter(adapter);
                }else{
                    // Later pages take their items from list 1, as in the banner layout of the
                    // reply.
                    adapter.addItems(xdata.getListData().get(1).getListData());
                }
                // Empty-state type 1 is the no-goods panel in BaseFragment.setNothingView.
                if (adapter.getCount() > 0) {
                    setNothingView(1, false);
                }else{
                    setNothingView(1, true);
                }
            }
            @Override
            public void onFailed(XmlData xdata, String responseInfo) {
                // A failed first page hides the empty-state panel instead of showing it.
                if (curPage == 1) {
                    setNothingView(1, false);
                }
                swipeToRefresh.setRefreshing(false);
                swipeToRefresh.setLoading(false);
                if (curPage > 1) {
                    --curPage;
                }
            }
        });
    }

}
