/*
 * Shows a store page with three feeds in one swipe-to-refresh scroll view: a one-row grid of hot
 * shops, a board list, and a paged, sortable hot distribution list. initViews wires the listeners
 * and fires all three requests, and onRefresh resets the page counters and fires them again.
 * Scrolling near the bottom calls onLoading, which asks for the next hot page with the last sort
 * stored in curSortHot, curSort and curType. Sort changes come from the sort popup, the two radio
 * groups and toggleSell. An inline sort bar and a pinned overlay copy are kept checked alike, and
 * the pinned copy is shown once the hot title scrolls out of view.
 */
package jy.telvaro.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import telvaro.adapter.RetailHotAdapter;
import telvaro.adapter.SimpleAdapter;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.DistributionHotBoardRequest;
import jy.telvaro.net.request.HotDistributionRequest;
import jy.telvaro.net.request.HotShopRequest;
import jy.telvaro.net.request.ProductInfoTask;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.CustomSwipeToRefresh;
import jy.telvaro.views.NoScrollListView;
import jy.telvaro.views.SortPopup;

public class StoreRetailFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RadioGroup.OnCheckedChangeListener, CustomSwipeToRefresh.OnLoadListener {

    public static final String TAG = "store_retail_fragment";
    public static final String TYPE_TAG = "type_data";
    NestedScrollView scrollView;
    LinearLayout hotTitle;
    LinearLayout overlayFl;
    RadioGroup rgSort;
    RadioGroup rgSortOver;
    RadioButton rb;
    View line;
    GridView popularGrid;
    NoScrollListView championsList;
    NoScrollListView sortList;
    CustomSwipeToRefresh swipeToRefresh;
    SortPopup popupWindow;
    /**
     * Direction of the sell sort: false sends SORT_UP_LOW ("0") and true sends SORT_LOW_UP ("1")
     * as the price argument.
     */
    boolean toggle = false;
    /**
     * onCheckedChanged clears this flag. The first click on a sell button after a check only arms
     * it, and later clicks call toggleSell.
     */
    boolean canSort = false;

    /**
     * Page counters, 1-based. Only curHotPage advances (in onLoading), and a failed hot load moves
     * it back.
     */
    int curPage = 1;
    int curHotPage = 1;
    int curBoardPage = 1;
    /**
     * Last arguments passed to requestHotDistribution, kept so that refresh and load-more repeat
     * the same query.
     */
    String curSort = "0";
    String curSortHot = "0";
    String curType = "";
    int lastCheckId = 0;

    SimpleAdapter simpleAdapter;
    SimpleAdapter boardAdapter;
    HotShopRequest hotShopRequest;
    DistributionHotBoardRequest  distributionHotBoard;
    HotDistributionRequest hotDistibution;
    RetailHotAdapter hotAdapter;

    /**
     * Set to the current time each time a hot distribution response is applied.
     */
    public static long time;

    /**
     * Codes sent to the server. Some share a value: SORT_DEFAULT and SORT_UP_LOW are both "0", and
     * SORT_NEW and SORT_LOW_UP are both "1".
     */
    private static final String SORT_DEFAULT = "0";
    private static final String SORT_UP_LOW = "0";
    private static final String SORT_LOW_UP = "1";
    private static final String SORT_PRICE_UP_LOW = "2";
    private static final String SORT_PRICE_LOW_UP = "3";
    private static final String SORT_RETAIL_UP_LOW = "4";
    private static final String SORT_RETAIL_LOW_UP = "5";

    private static final String SORT_NEW = "1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_retail, container, false);
    }

    @Override
    protected void initViews() {
        scrollView=getViewById(scrollView,R.id.retail_scroll);
        hotTitle=getViewById(hotTitle,R.id.retail_hot_title);
        overlayFl=getViewById(overlayFl,R.id.retail_hot_title_overlay);
        sortList=getViewById(sortList,R.id.retail_hot_list);
        line=getViewById(R.id.retail_hot_title_line_overlay);
        rgSort=getViewById(rgSort,R.id.retail_sort_rg);
        rgSortOver=getViewById(rgSort,R.id.retail_sort_rg_overlay);
        popularGrid=getViewById(popularGrid,R.id.retail_popular_grid);
        championsList=getViewById(championsList,R.id.ratail_champion_list);
        swipeToRefresh=getViewById(swipeToRefresh,R.id.retail_swipe);
        swipeToRefresh.setSwipeableChildren(R.id.retail_scroll,R.id.retail_hot_list);
        swipeToRefresh.setOnRefreshListener(this);
        swipeToRefresh.setOnLoadListener(this);
        // The list's footer height is read in the scroll listener when it tests for the bottom.
        swipeToRefresh.setListView(sortList);


        // A touch on the scroll view only closes an open sort popup
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                    // Returning true consumes the touch, so the gesture that closes the popup does
                    // not also scroll the content.
                    return true;
                }
                return false;
            }
        });

        // Shows the pinned sort bar once the hot title is scrolled past, and loads more at the bottom
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // hotTitle's Y is compared directly with scrollY. For example, with the title at
                // 600, scrolling down to 610 shows the overlay, and scrolling up to 600 or less
                // hides it. An unchanged scrollY leaves it as it is.
                float hotTitle1 = hotTitle.getY();
                if (oldScrollY > scrollY){
                    if(scrollY <= hotTitle1){
                        if(overlayFl.isShown())
                            overlayFl.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                    }
                } else if (oldScrollY < scrollY){
                    if(scrollY >= hotTitle1) {
                        if (!overlayFl.isShown())
                            overlayFl.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                    }
                }
                // Triggers at the bottom, counting the footer. For example, scrollY 1500 + height
                // 1000 + footer 100 = 2600 reaches a range of 2600. Loading starts only if
                // canLoadMore allows it.
                if (scrollY + scrollView.getHeight() + swipeToRefresh.getmListViewFooter().getMeasuredHeight() >= scrollView.computeVerticalScrollRange()) {
                    if(swipeToRefresh.canLoadMore())
                        onLoading();
                }
            }
        });
        rgSortOver.setOnCheckedChangeListener(this);
        rgSort.setOnCheckedChangeListener(this);
        // The listeners are attached first, so this check runs onCheckedChanged, which also checks
        // the pinned copy of the button.
        rgSort.check(R.id.retail_sort_rb);
        requestHotShop();
        requestDistributionBoard();
        // First hot page, with the default sort and empty price and type.
        requestHotDistribution(SORT_DEFAULT, "", "");

        popupWindow = new SortPopup();
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // Both the inline and the pinned sort buttons show the chosen label.
                getViewById(rb, R.id.retail_sort_rb_overlay).setText(popupWindow.sortItems[position]);
                getViewById(rb, R.id.retail_sort_rb).setText(popupWindow.sortItems[position]);
                // Maps popup rows 0 to 5 to sort codes. Row 1 sends SORT_NEW, and any other row
                // keeps SORT_DEFAULT.
                String sort = SORT_DEFAULT;
                switch (position){
                    case 0:
                        sort = SORT_DEFAULT;
                        break;
                    case 1:
                        sort = SORT_NEW;
                        break;
                    case 2:
                        sort = SORT_PRICE_UP_LOW;
                        break;
                    case 3:
                        sort = SORT_PRICE_LOW_UP;
                        break;
                    case 4:
                        sort = SORT_RETAIL_UP_LOW;
                        break;
                    case 5:
                        sort = SORT_RETAIL_LOW_UP;
                        break;
                }
                curHotPage = 1;
                // The chosen code goes in the soldCount slot, which clears any price or type
                // filter.
                requestHotDistribution(sort, "", "");
            }
        });

        setClickListener(getViewById(rb, R.id.retail_sell_sort_rb),
                getViewById(rb, R.id.retail_sell_sort_rb_overlay),
                getViewById(rb, R.id.retail_sort_rb),
                getViewById(rb, R.id.retail_sort_rb_overlay));
        sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item at the tapped position supplies the productId for the product
                // info request.
                XmlData data = (XmlData) hotAdapter.getItem(position);

                ProductInfoTask task = new ProductInfoTask();
                task.buildRequest(data.getValue("productId"));
            }
        });
    }

    /**
     * Returns true when it consumed the back press by closing the popup. It then also reloads page
     * 1 with the default sort. It relies on initViews having created popupWindow.
     */
    public boolean onBackPressed() {
        if(popupWindow.isShowing()){
            popupWindow.dismiss();
            curHotPage = 1;
            requestHotDistribution(SORT_DEFAULT, "", "");
            return true;
        }
        return false;
    }

    /**
     * Sizes the grid as one row of length columns, each a quarter of (screen width − 25dp). For
     * example, at 1080px and density 3: width = (1080 − 75)/4 = 251, and for 6 items gridWidth =
     * 251·6 + 15·7 = 1611px.
     */
    private void setGridView(int length) {
        int spaceWidth = TelvaRo.dpToPx(25);
        int itemWidth = 4;
        int width = (TelvaRo.getScreenWidth() - spaceWidth)/itemWidth;
        int spcing = TelvaRo.dpToPx(5);
        int gridWidth = width * length + spcing * ( 1 + length);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridWidth, (int)(130 * TelvaRo.screenDensity));
        params.gravity = Gravity.CENTER_VERTICAL;
        popularGrid.setLayoutParams(params);
        popularGrid.setColumnWidth(width);
        popularGrid.setHorizontalSpacing((int)(5 * TelvaRo.screenDensity));
        popularGrid.setStretchMode(GridView.NO_STRETCH);
        popularGrid.setNumColumns(length);
    }

    private void requestHotShop() {
        hotShopRequest = new HotShopRequest();
        hotShopRequest.buildRequest(String.valueOf(curPage));
        hotShopRequest.setCallback(new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData data) {
                // This is the only callback here that checks for detachment before touching views.
                if(isDetached())
                    return;
                swipeToRefresh.setRefreshing(false);
                // Items come from the first child list of the response, and the grid is resized to
                // their count before the adapter is set.
                simpleAdapter = new SimpleAdapter(data.getListData().get(0).getListData(), SimpleAdapter.TYPE.HOT_SHOP);
                setGridView(data.getListData().get(0).getListData().size());
                popularGrid.setAdapter(simpleAdapter);
            }

            @Override
            public void onFailed(XmlData data, String message) {
                swipeToRefresh.setRefreshing(false);
            }
        });
    }

    private void requestDistributionBoard() {
        distributionHotBoard = new DistributionHotBoardRequest();
        distributionHotBoard.buildRequest(String.valueOf(curBoardPage));
        distributionHotBoard.setCallback(new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData data) {
                swipeToRefresh.setRefreshing(false);
                boardAdapter = new SimpleAdapter(data.getListData().get(0).getListData(), SimpleAdapter.TYPE.BOARD);
                championsList.setAdapter(boardAdapter);
            }

            @Override
            public void onFailed(XmlData data, String message) {
                swipeToRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * The first parameter is stored as curSortHot and sent as soldCount. buildRequest takes its
     * arguments in the order page, ruleLookNum, soldCount, price.
     */
    private void requestHotDistribution(String soldCount, String price,String ruleLookNum){
        curSortHot = soldCount;
        curSort = price;
        curType = ruleLookNum;
        lastCheckId = rgSort.getCheckedRadioButtonId();
        final HotDistributionRequest request = new HotDistributionRequest();
        // hotDistibution always points at the newest request, and the callbacks compare against
        // it.
        hotDistibution = request;
        hotDistibution.buildRequest(String.valueOf(curHotPage), ruleLookNum, soldCount, price);
        hotDistibution.setCallback(new BaseRequest.Callback() {

            @Override
            public void onComplete(XmlData data) {
                // Drops responses from superseded requests. If the sort changes twice quickly,
                // only the second response fills the list.
                if (request != hotDistibution)
                    return;
                time = System.currentTimeMillis();
                String pageCountStr = data.getValue("pageCount");
                // Load-more is enabled only while pages remain. With pageCount 3, page 2 enables
                // it and page 3 disables it. A blank pageCount disables it.
                if (!CommonUtils.isBlank(pageCountStr)) {
                    int pageCount = Integer.valueOf(pageCountStr);
                    if (pageCount > 1 && curHotPage < Integer.valueOf(pageCountStr)) {
                        swipeToRefresh.setCanLoad(true);
                    } else {
                        swipeToRefresh.setCanLoad(false);
                    }
                } else {
                    swipeToRefresh.setCanLoad(false);
                }

                swipeToRefresh.setRefreshing(false);
                swipeToRefresh.setLoading(false);
                // Page 1 replaces the adapter (a new sort or a refresh), and later pages append to
                // it.
                if (curHotPage == 1){
                    hotAdapter = new RetailHotAdapter(data.getListData().get(0).getListData());
                    sortList.setAdapter(hotAdapter);
                } else {
                    hotAdapter.addItems(data.getListData().get(0).getListData());
                }

                // Empty-state slot 1 follows whether the list holds any items after the update.
                if(hotAdapter.getCount() == 0){
                    setNothingView(1, true);
                } else {
                    setNothingView(1, false);
                }
            }

            @Override
            public void onFailed(XmlData data, String message) {
                if (request != hotDistibution)
                    return;
                // A failed first page shows the empty state. A failed later page keeps the items
                // already shown.
                if (curHotPage == 1)
                    setNothingView(1, true);
                swipeToRefresh.setRefreshing(false);
                swipeToRefresh.setLoading(false);
                // Moves the page back so the next onLoading retries the same page. For example, a
                // failed page 3 returns to 2, and the next load asks for 3 again.
                if(curHotPage > 1)
                    curHotPage --;
            }
        });
    }

    private void checkCategory() {

    }

    @Override
    protected void viewClick(View v) {
        switch (v.getId()) {
            case R.id.retail_sort_rb:
            case R.id.retail_sort_rb_overlay:
                // On API 24 and above the popup is placed with showAtOffset, and below that it is
                // anchored as a drop-down.
                if (Build.VERSION.SDK_INT >= 24)
                    popupWindow.showAtOffset(v);
                else
                  popupWindow. showAsDropDown(v);
                break;
            case R.id.retail_sell_sort_rb:
            case R.id.retail_sell_sort_rb_overlay:
                if(canSort)
                    toggleSell();
                else
                    canSort = true;
                break;
        }
    }

    /**
     * Both radio groups report here. Any check resets the page to 1, disarms the sell toggle and
     * closes the popup.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        canSort = false;
        curHotPage = 1;
        if(popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();

        // Keeps the pinned sort bar and the inline one checked alike
        switch (checkedId){
            case R.id.retail_sort_rb_overlay:
                ((RadioButton)getViewById(rb, R.id.retail_sort_rb)).setChecked(true);
                break;
            case R.id.retail_sell_sort_rb_overlay:
                ((RadioButton)getViewById(rb, R.id.retail_sell_sort_rb)).setChecked(true);
                // A sell sort sends its direction as price and clears soldCount and type.
                requestHotDistribution("", toggle ? SORT_LOW_UP : SORT_UP_LOW, "");
                break;
            case R.id.retail_sort_rb:
                ((RadioButton)getViewById(rb, R.id.retail_sort_rb_overlay)).setChecked(true);
                break;
            case R.id.retail_sell_sort_rb:
                ((RadioButton)getViewById(rb, R.id.retail_sell_sort_rb_overlay)).setChecked(true);
                requestHotDistribution("", toggle ? SORT_LOW_UP : SORT_UP_LOW, "");
                break;
        }
    }

    @Override
    public void onRefresh() {
        swipeToRefresh.setRefreshing(true);
        curBoardPage = 1;
        curHotPage = 1;
        curPage = 1;
        requestHotShop();
        requestDistributionBoard();
        // Repeats the last hot query from page 1, so the chosen sort survives a refresh.
        requestHotDistribution(curSortHot, curSort, curType);
    }

    @Override
    public void onLoading() {
        swipeToRefresh.setLoading(true);
        // Advances before requesting. onFailed moves the page back if the load fails.
        curHotPage ++;
        requestHotDistribution(curSortHot, curSort, curType);
    }

    /**
     * Flips the sell direction, reloads with the new price code and swaps the arrow icon on both
     * sell buttons.
     */
    public void toggleSell(){
        toggle = !toggle;
        Drawable d;
        if(toggle) {
            d = getResources().getDrawable(R.drawable.icon_arrow_high);
            requestHotDistribution("", SORT_LOW_UP, "");
        } else {
            d = getResources().getDrawable(R.drawable.icon_arrow_low);
            requestHotDistribution("", SORT_UP_LOW, "");
        }
        // setCompoundDrawables draws using the drawable's bounds, so bounds are set to its
        // intrinsic minimum size first.
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());    ///设置图片参数
        getViewById(rb, R.id.retail_sell_sort_rb).setCompoundDrawables(null, null, d, null);
        getViewById(rb, R.id.retail_sell_sort_rb_overlay).setCompoundDrawables(null, null, d, null);
    }


}
