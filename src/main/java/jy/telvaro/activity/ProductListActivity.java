/*
 * Shows a paged product list whose data source is picked by a TYPE value from the launching
 * intent, which also supplies a title, an id and an optional header image URL. createViews reads
 * those extras, builds the optional header view and triggers the first load. onRefresh resets
 * curPage to 1, onLoading advances it, and both go through sendRequestById. That method picks a
 * request class for the TYPE, builds it for page curPage and attaches one callback. The callback
 * rebuilds the adapter on page 1 or appends on later pages, enables load-more from the returned
 * page count and toggles the empty-state views.
 */
package jy.telvaro.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import telvaro.adapter.ProductListAdapter;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.request.HotDistributionProductRequest;
import jy.telvaro.net.request.HotDistributionRequest;
import jy.telvaro.net.request.QueryItemLabelTask;
import jy.telvaro.net.request.QueryProductListTask;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.CustomSwipeToRefresh;

/**
 * Acts as both the pull-down refresh listener and the load-more listener of the same
 * CustomSwipeToRefresh.
 */
public class ProductListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeToRefresh.OnLoadListener {

    /**
     * Intent extra keys
     */
    public static final String TYPE_TAG = "type";
    /**
     * Extra holding an image URL for the list header; when it is blank no header view is created
     * at all.
     */
    public static final String PARENT_TAG = "parent";
    public static final String TITLE = "title";
    /**
     * Extra passed as the id or keyword argument of every request variant; RETAIL_SEARCH sends it
     * as the "name" field.
     */
    public static final String ID_TAG = "id";
    /**
     * Empty-state panel; it is made visible only for FAVORITE, while the other types use
     * setNothingView instead.
     */
    LinearLayout nothingLl;

    /**
     * Chooses the request class, the response field read as the page count, and is also handed to
     * ProductListAdapter.
     */
    public static enum TYPE {HOME_TYPE, HOME_HOST, HOME_SEARCH, HOT_RETAIL, RETAIL_SEARCH, NONE, FAVORITE, RETAIL_TYPE;}

    RelativeLayout titleRoot;
    TextView title;
    ImageView returnImg;
    CustomSwipeToRefresh swipeToRefresh;
    ListView listView;
    TYPE type;
    ImageView homeImg;
    /**
     * Replaced on every sendRequestById call, so only the newest request object gets the callback.
     */
    BaseRequest request;
    /**
     * Stays null unless PARENT_TAG was non-blank, so every use of it checks for null first.
     */
    SimpleDraweeView parentImg;
    ProductListAdapter adapter;
    String id;
    /**
     * One-based page index: reset to 1 on refresh, incremented before a load-more request, and
     * stepped back by one when a request fails.
     */
    int curPage = 1;

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_product_list;
    }

    /**
     * Builds the request for the current type and curPage, then installs the shared completion and
     * failure handling.
     */
    private void sendRequestById() {
        switch (type) {
            case HOME_TYPE: //主页的分类
            case HOME_SEARCH://主页搜索
                request = new QueryProductListTask(type);
                // Arguments are id, page size 10 and page, all passed as strings.
                request.buildRequest(id, 10 + "", curPage + "");
                break;
            case HOME_HOST://主页标签
                request = new QueryItemLabelTask();
                request.buildRequest(id, curPage + "");
                break;
            case HOT_RETAIL://热销分店
                request = new HotDistributionProductRequest();
                // This request takes the page first and the id second, the reverse of the cases
                // above.
                request.buildRequest(curPage + "", id);
                break;
            case FAVORITE:
                request = new FormRequest();
                HashMap<String, Object> map = new HashMap<>();
                map.put("userId", TelvaRo.getLoginUserId());
                map.put("page", curPage);
                map.put("pageSize", 10);
                ((FormRequest) request).post("FavoritesList", map, null);
                break;
            case RETAIL_SEARCH:
                request = new FormRequest();
                HashMap<String, Object> m = new HashMap<>();
                m.put("page", curPage);
                m.put("pageSize", 10);
                m.put("name", id);
                // The search is sent with an empty userId.
                m.put("userId", "");
                ((FormRequest) request).post("QueryDistributionProduct", m, null);
                break;
            case RETAIL_TYPE:
                request = new HotDistributionRequest();
                ((HotDistributionRequest) request).buildRequest(curPage + "", id, "", "");
                break;
        }
        // A single handler is set after the switch, so every branch shares the same paging and
        // empty-state logic.
        request.setCallback(new BaseRequest.Callback() {
            @Override
            public void onComplete(jy.telvaro.net.xmltools.XmlData data) {
                // Both spinners are cleared first, so they stop even when the rest of the handler
                // finds no items.
                swipeToRefresh.setRefreshing(false);
                swipeToRefresh.setLoading(false);
                String totalCount = null;
                // HOT_RETAIL reports its page total under "count"; every other type uses
                // "pageCount".
                switch (type) {
                    case HOME_TYPE: //主页的分类
                    case HOME_SEARCH://主页搜索
                    case FAVORITE:
                    case RETAIL_SEARCH:
                    case RETAIL_TYPE:
                    case HOME_HOST://主页标签
                        totalCount = data.getValue("pageCount");
                        break;
                    case HOT_RETAIL://热销分店
                        totalCount = data.getValue("count");
                        break;
                }
                //判断是否存在下一页
                if (!CommonUtils.isBlank(totalCount) && Integer.valueOf(totalCount) > 1 && curPage < Integer.valueOf(totalCount)) {
                    swipeToRefresh.setCanLoad(true);
                } else {
                    swipeToRefresh.setCanLoad(false);
                }

                // Page 1, from the first load or a refresh, builds a fresh adapter, which discards
                // any items already shown.
                if (curPage == 1) {
                    if (type == TYPE.HOME_HOST) {
                        // For HOME_HOST the header picture comes from the response's titleImg;
                        // createViews left it unset.
                        if (parentImg != null) parentImg.setImageURI(data.getValue("titleImg"));
                    } else {
                        //其他设置上下间距
                        listView.setPadding(0, TelvaRo.dpToPx(10.0F), 0, TelvaRo.dpToPx(10.0F));
                    }
                    // The header is removed before it is added, so reloading page 1 leaves a
                    // single header rather than stacking copies.
                    if (parentImg!=null){
                        listView.removeHeaderView(parentImg);
                        listView.addHeaderView(parentImg);
                    }
                    // Items are read from the inner list of the first element of the response's
                    // list data.
                    adapter = new ProductListAdapter(data.getListData().get(0).getListData(), type, ProductListActivity.this);
                    listView.setAdapter(adapter);
                } else {
                    // Later pages append to the adapter built on page 1, so that page must have
                    // loaded first.
                    adapter.appendItems(data.getListData().get(0).getListData());
                }
                // The count includes every page loaded so far, so an empty later page does not
                // bring back the empty state.
                if (adapter.getCount() == 0){
                    if(type==TYPE.FAVORITE){
                        nothingLl.setVisibility(View.VISIBLE);
                        setNothingView(1, false);
                    }else{
                        setNothingView(1, true);
                        nothingLl.setVisibility(View.GONE);
                    }
                }else{
                    setNothingView(1, false);
                    nothingLl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(XmlData data, String error) {
                // Failure shows the same empty state as an empty result: the panel for FAVORITE,
                // setNothingView with true otherwise.
                if(type==TYPE.FAVORITE){
                    nothingLl.setVisibility(View.VISIBLE);
                    setNothingView(1, false);
                }else{
                    setNothingView(1, true);
                }
                swipeToRefresh.setRefreshing(false);
                swipeToRefresh.setLoading(false);
                // Rolls back the increment from onLoading so the next load asks for the same page
                // again. Example: onLoading moves 2 to 3, the request fails, and curPage returns
                // to 2.
                if (curPage > 1)
                    curPage--;
                else
                    curPage = 1;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void createViews() {
        titleRoot = getViewById(titleRoot, R.id.product_list_title);
        title = getViewById(titleRoot, title, R.id.header_tv_title);
        returnImg = getViewById(titleRoot, returnImg, R.id.header_img_left);
        swipeToRefresh = getViewById(swipeToRefresh, R.id.product_list_swipe);
        listView = getViewById(listView, R.id.product_list_view);
        swipeToRefresh.setSwipeableChildren(R.id.product_list_view);
        swipeToRefresh.setOnRefreshListener(this);
        swipeToRefresh.setOnLoadListener(this);
        swipeToRefresh.setListView(listView);
        // Shows the refresh spinner for the initial load, which sendRequestById starts at the end
        // of this method.
        swipeToRefresh.setRefreshing(true);
        nothingLl = getViewById(nothingLl, R.id.favorite_store_no_ll);
        Bundle bundle = intent.getExtras();
        title.setText(bundle.getString(TITLE));
        // The enum comes back from the serializable extra and decides everything sendRequestById
        // does.
        type = (TYPE) bundle.getSerializable(TYPE_TAG);
        id = bundle.getString(ID_TAG);
        String parent = bundle.getString(PARENT_TAG);//首页图片地址
        if (!CommonUtils.isBlank(parent)) {
            parentImg = new SimpleDraweeView(mContext);
            // For HOME_HOST the image URI is not set here; the first response supplies it through
            // titleImg.
            if (type != TYPE.HOME_HOST) {
                parentImg.setImageURI(parent);
            }
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, CommonUtils.scaleToScreen(360));
            parentImg.setLayoutParams(params);
        }
        sendRequestById();
        setClickListener(returnImg, findViewById(R.id.favorite_store_go));
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts from page 1, which makes the callback rebuild the adapter.
        curPage = 1;
        swipeToRefresh.setRefreshing(true);
        sendRequestById();
    }

    @Override
    public void onLoading() {
        // The page is advanced before the request is built, so sendRequestById asks for the next
        // page.
        curPage++;
        sendRequestById();
        swipeToRefresh.setLoading(true);
    }

    @Override
    protected void viewClick(View view) {
        if (view.getId() == R.id.header_img_left) {
            onBackPressed();
        } else if(view.getId() == R.id.favorite_store_go){
            //去首页
            MainActivity.curCheck = R.id.main_home_rb;
            // MainActivity.curCheck has just been set to the home radio button id before
            // MainActivity is started.
            this.preStartActivity(MainActivity.class);
        }
    }
}
