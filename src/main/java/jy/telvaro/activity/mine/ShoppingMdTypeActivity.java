/*
 * Shows the signed-in buyer's orders for one status tab at a time, ten per page, with
 * pull-to-refresh and load-more. Tab clicks, a pull, and resumes while needRefresh is set all post
 * HEADER_REFRESH to the handler, which resets to page 1 and calls requestData. Load-more posts
 * FOOTER_REFRESH instead, which advances pageNum. The response callback updates the badges, the
 * load-more flag and the empty view, then hands the rows back to the handler as message 0, where
 * they are appended to beans1 and the list is redrawn. The request field marks the one call whose
 * answer still counts, so onClick and completed loads clear it to drop late replies.
 */
package jy.telvaro.activity.mine;

import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jy.telvaro.ActivityStack;
import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.activity.ProductDetailsActivity;
import telvaro.adapter.ShopOrderAdapter;
import jy.telvaro.net.HttpTask;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.CustomSwipeToRefresh;
import jy.telvaro.views.DragDeleteTextView;

/**
 * Order list screen with one tab per order status. The selected status code lives in the static
 * TelvaRo.defaultPageSize and is sent as the "status" request value: rd_dfk "10", rd_dfh "20",
 * rd_dsh "30", rd_jywc "40", rd_yqx "90", rd_tkz "31". Because it is static, the selected tab
 * outlives this screen.
 */
public class ShoppingMdTypeActivity  extends BaseActivity{
    private ListView listView;
    private TextView tv_ts;
    private CustomSwipeToRefresh pullToRefreshView;
    private RadioButton rd_jywc;//交易完成
    private RadioButton rd_dfk;//待付款
    private RadioButton rd_dfh;//待发货
    private RadioButton rd_dsh;//待收货
    private RadioButton rd_yqx;//已取消
    private RadioButton rd_tkz;//退款中
    private RelativeLayout tv_orderlist;
    private TextView dfhNumber,dshNumber;
    private ImageView rl_return;
    FormRequest request;
    /**
     * Read in onResume to decide whether to reload from page 1; this class only reads it and never
     * resets it.
     */
    public static boolean needRefresh = true;
    /**
     * Message codes for the handler. Raw 0 carries a loaded page in msg.obj and raw 1 signals a
     * failed load; both end by posting the two OK codes, which stop the spinners.
     */
    private static final int HEADER_REFRESH = 1002, FOOTER_REFRESH = 1001, HEADER_REFRESH_OK = 1004, FOOTER_REFRESH_OK = 1003;
    private ShopOrderAdapter adapter1;
    /**
     * Set from the "from" intent extra, defaulting to 1 when absent; onBackPressed branches on it.
     */
    int from = 0;
    private List<XmlData> beans1 = new ArrayList<XmlData>();
    @Override
    protected int requestContentLayout() {
        return R.layout.shopping_mdtype_list;
    }
   private DragDeleteTextView yqxNumber;
    /**
     * Holds the last non-zero cancelled-order count from a list response, sent back to the server
     * by cancelRead when the badge is dragged away.
     */
    String canceledNum;

    @Override
    protected void createViews() {
        TelvaRo.orderPageSize="10";
         rl_return=(ImageView)findViewById(R.id.header_img_left);
        initHeader("我的订单");
        from = this.intent.getIntExtra("from",1);
        pullToRefreshView = (CustomSwipeToRefresh) findViewById(R.id.pull_to_refresh);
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
        listView = (ListView) findViewById(R.id.listview);
        pullToRefreshView.setListView(listView);
        pullToRefreshView.setSwipeableChildren(R.id.listview);
        tv_orderlist = (RelativeLayout) findViewById(R.id.tv_orderlist);
        rd_jywc = (RadioButton) findViewById(R.id.rd_jywc);
        rd_dfk = (RadioButton) findViewById(R.id.rd_dfk);
        rd_dfh = (RadioButton) findViewById(R.id.rd_dfh);
        rd_dsh = (RadioButton) findViewById(R.id.rd_dsh);
        rd_yqx = (RadioButton) findViewById(R.id.rd_yqx);
        rd_tkz=(RadioButton)findViewById(R.id.rd_tkz);
        tv_ts=(TextView)findViewById(R.id.nothing_text);
        yqxNumber=getViewById(yqxNumber,R.id.store_yqx_number);
        dfhNumber =(TextView)getViewById(dfhNumber,R.id.store_dfh_number);
        dshNumber =(TextView)getViewById(dfhNumber,R.id.store_dsh_number);
        // Dragging the cancelled-orders badge to completion reports the shown count to the server
        // via cancelRead.
        yqxNumber.setOnDragCompleteListener(new DragDeleteTextView.OnDragCompleteListener() {
            @Override
            public void onDragComplete() {
                cancelRead();
            }
        });
        tv_ts.setText("没有交易成功的商品");
        setClickListener(tv_orderlist,rd_jywc, rd_dfk, rd_dfh, rd_dsh, rd_yqx,rd_tkz,rl_return);
    }

    /**
     * Posts CancelRemindSymbol with the stored count and user id. Both callbacks are empty, so the
     * result is neither checked nor shown, and the badge is not refreshed here.
     */
    private void cancelRead() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cancelOrderCount", canceledNum);
        params.put("userId", TelvaRo.getLoginUserId());
        new FormRequest().post("CancelRemindSymbol", params,
                new BaseRequest.Callback() {
                    @Override
                    public void onComplete(XmlData response) {
                    }

                    @Override
                    public void onFailed(XmlData response, String info) {

                    }
                });
    }

    /**
     * The plain back action runs only when from is not 1 and no ProductDetailsActivity is on the
     * stack. Otherwise every activity above ProductDetailsActivity is finished. With the default
     * from of 1 the second branch is always taken.
     */
    @Override
    public void onBackPressed() {
        if (from != 1 && !ActivityStack
                .getInstance().hasActivity(ProductDetailsActivity.class)) {
            super.onBackPressed();
        }else{
            ActivityStack
                    .getInstance().finishUntil(ProductDetailsActivity.class);
        }
    }

    private int pageNum = 1;
    /**
     * Created in a field initializer, so it binds to the looper of the thread building the
     * activity. All list, page and spinner changes are funnelled through it.
     */
    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                //刷新列表
                case 0:
                    beans1.addAll((List<XmlData>) msg.obj);
                    if(beans1!=null){
                        // A new adapter is built over the whole accumulated beans1 after every
                        // page rather than appending to the old one, so the list is reset to the
                        // top.
                        adapter1 = new ShopOrderAdapter(mContext, beans1,"");
                        adapter1.notifyDataSetChanged();
                        listView.setAdapter(adapter1);
                        if (pageNum>1){
                            // Scrolls back to the new page. For example, with pageNum 3 the
                            // position is (3-1)*10+1 = 21, just past the 20 rows of the first two
                            // pages.
                            listView.setSelection((pageNum-1)*10+1);
                        }
                    }
                    handler.sendEmptyMessage(FOOTER_REFRESH_OK);
                    handler.sendEmptyMessage(HEADER_REFRESH_OK);
                    break;
                case FOOTER_REFRESH:
                    // pageNum is advanced before the request; onFailed steps it back if the load
                    // fails.
                    pageNum++;
                    requestData(handler, TelvaRo.getLoginUserId(), "",
                            pageNum, 10,TelvaRo.defaultPageSize);
                    break;
                case HEADER_REFRESH:
                    pageNum = 1;
                    pullToRefreshView.setRefreshing(true);
                    // Drops the old rows so the reply for page 1 is appended to an empty list.
                    beans1 = new ArrayList<XmlData>();
                    requestData(handler, TelvaRo.getLoginUserId(), "",
                            pageNum, 10,TelvaRo.defaultPageSize);
                    break;
                case FOOTER_REFRESH_OK:
                    pullToRefreshView.setRefreshing(false);
                    pullToRefreshView.setLoading(false);
                    // Clearing request makes any later callback from the finished call fail the
                    // identity check in requestData and be ignored.
                    request = null;
                    break;
                case HEADER_REFRESH_OK:
                    pullToRefreshView.setRefreshing(false);
                    pullToRefreshView.setLoading(false);
                    request = null;
                    break;
                case 1:
                    handler.sendEmptyMessage(FOOTER_REFRESH_OK);
                    handler.sendEmptyMessage(HEADER_REFRESH_OK);
                    break;
                default:


                    break;
            }
        }

    };

    /**
     * The page argument is only sent to the server; the callbacks read and adjust the pageNum
     * field instead. The status argument is the tab's code from TelvaRo.defaultPageSize.
     */
    private void requestData(final Handler handler, String buyerId,
                             String sellerId, final int page, int pageSize, final String status) {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("buyerId", buyerId);
        params.put("sellerId", sellerId);
        params.put("status", status);
        params.put("page", page);
        params.put("pageSize", pageSize);
           request = new FormRequest();
        // Captured so each callback can tell whether it still belongs to the latest request.
        final FormRequest current = request;
        request.post("ProductOrderList", params,
                new BaseRequest.Callback() {
                    @Override
                    public void onComplete(XmlData response) {
                        // Ignores a stale reply when a newer request has replaced this one or a
                        // click has cleared it.
                        if (ShoppingMdTypeActivity.this.request != current)
                            return;
                        String scount=response.getValue("pageCount");
                        int pageCount=Integer.valueOf(scount);
                        // Load-more stays on only while pages remain. For example, with pageCount
                        // 3 it is on at pageNum 2 and off at pageNum 3; with a pageCount of 1 it
                        // is always off.
                        if(pageCount>1&&pageNum!=pageCount)
                             pullToRefreshView.setCanLoad(true);
                        else
                             pullToRefreshView.setCanLoad(false);
                        String cancelOrderCount=response.getValue("cancelOrderCount");
                        String  deliveryCount=response.getValue("deliveryCount");
                        // A blank or "0" count hides the badge. Larger counts are shown capped, so
                        // 150 shows as "99+".
                        if (CommonUtils.isBlank(cancelOrderCount)||Integer.valueOf(cancelOrderCount)==0){
                            yqxNumber.setVisibility(View.INVISIBLE);
                        }else{
                            canceledNum=cancelOrderCount;
                            yqxNumber.setVisibility(View.VISIBLE);
                            if(Integer.valueOf(cancelOrderCount)>99)
                                yqxNumber.setText("99+");
                             else
                            yqxNumber.setText(cancelOrderCount);
                        }
                        if (CommonUtils.isBlank(deliveryCount) ||Integer.valueOf(deliveryCount)==0){
                            dshNumber.setVisibility(View.INVISIBLE);
                        }else{
                            dshNumber.setVisibility(View.VISIBLE);
                            if(Integer.valueOf(deliveryCount)>99)
                                dshNumber.setText("99+");
                            else
                                dshNumber.setText(deliveryCount);
                        }
                        // The order rows sit in the child list of the response's first list
                        // element.
                        XmlData xml = response.getListData().get(0);
                        List<XmlData> list = xml.getListData();
                        // The empty view is shown only when page 1 is empty, so an empty later
                        // page keeps the rows already shown. The message text follows the current
                        // status code.
                        if(list.size()<1&&pageNum==1){
                            setNothingView(2, true);//加载空布局
                            if(TelvaRo.defaultPageSize.equals("10")){
                                tv_ts.setText("没有待付款的订单");
                            }else if (TelvaRo.defaultPageSize.equals("20")) {
                                tv_ts.setText("没有待发货的订单");
                            }else if (TelvaRo.defaultPageSize.equals("30")) {
                                tv_ts.setText("没有待收货的订单");
                            }else if (TelvaRo.defaultPageSize.equals("40")) {
                                tv_ts.setText("没有交易成功的订单");
                            }else if (TelvaRo.defaultPageSize.equals("90")) {
                                tv_ts.setText("没有取消交易的订单");
                            }else if (TelvaRo.defaultPageSize.equals("31")) {
                                tv_ts.setText("没有退款中的订单");
                            }
                        }else{
                            setNothingView(2, false);
                        }
                        // The rows go back through the handler as message 0 even when the list is
                        // empty, so the spinners are always stopped.
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = list;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailed(XmlData response, String info) {
                        if (ShoppingMdTypeActivity.this.request != current)
                            return;
                        // A failure on page 1 shows the empty view, while a failure on a later
                        // page keeps the existing rows; load-more is switched off in both cases.
                        if (pageNum == 1)
                            setNothingView(2, true);//加载空布局
                        pullToRefreshView.setCanLoad(false);
                        if(TelvaRo.defaultPageSize.equals("10")){
                            tv_ts.setText("没有待付款的订单");
                        }else if (TelvaRo.defaultPageSize.equals("20")) {
                            tv_ts.setText("没有待发货的订单");
                        }else if (TelvaRo.defaultPageSize.equals("30")) {
                            tv_ts.setText("没有待收货的订单");
                        }else if (TelvaRo.defaultPageSize.equals("40")) {
                            tv_ts.setText("没有交易成功的订单");
                        }else if (TelvaRo.defaultPageSize.equals("90")) {
                            tv_ts.setText("没有取消交易的订单");
                        }else if (TelvaRo.defaultPageSize.equals("31")) {
                            tv_ts.setText("没有退款中的订单");
                        }
                        // Steps back so the failed page is asked for again. For example, a failed
                        // page 3 leaves pageNum at 2, and the next load-more requests 3 again;
                        // pageNum never drops below 1.
                        if (pageNum > 1)
                            pageNum--;
                        else
                            pageNum = 1;
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Clearing request before switching makes any reply still pending from the old tab fail
        // the identity check and be discarded.
        if (request != null && !request.isCancelled()) {
            new HttpTask().cancel();
            request = null;
        }
        if (v == rl_return) {
            onBackPressed();
        }else  if(v==tv_orderlist){
            preStartActivity(ShoppingMdActivity.class);
        } else if (v == rd_jywc) {
            // Each tab branch stores its status code in the static field, checks only its own
            // button, empties the list and reloads from page 1 through the handler.
            TelvaRo.defaultPageSize = "40";
            rd_jywc.setChecked(true);
            rd_dfk.setChecked(false);
            rd_dfh.setChecked(false);
            rd_dsh.setChecked(false);
            rd_yqx.setChecked(false);
            rd_tkz.setChecked(false);
            beans1 = new ArrayList<XmlData>();
            handler.sendEmptyMessage(HEADER_REFRESH);
        }
        else if (v == rd_dfk) {
            TelvaRo.defaultPageSize = "10";
            rd_jywc.setChecked(false);
            rd_dfk.setChecked(true);
            rd_dfh.setChecked(false);
            rd_dsh.setChecked(false);
            rd_yqx.setChecked(false);
            rd_tkz.setChecked(false);
            beans1 = new ArrayList<XmlData>();
            handler.sendEmptyMessage(HEADER_REFRESH);
        } else if (v == rd_dfh) {
            TelvaRo.defaultPageSize = "20";
            rd_jywc.setChecked(false);
            rd_dfk.setChecked(false);
            rd_dfh.setChecked(true);
            rd_dsh.setChecked(false);
            rd_yqx.setChecked(false);
            rd_tkz.setChecked(false);
            beans1 = new ArrayList<XmlData>();
            handler.sendEmptyMessage(HEADER_REFRESH);
        } else if (v == rd_dsh) {
            TelvaRo.defaultPageSize = "30";
            rd_jywc.setChecked(false);
            rd_dfk.setChecked(false);
            rd_dfh.setChecked(false);
            rd_dsh.setChecked(true);
            rd_yqx.setChecked(false);
            rd_tkz.setChecked(false);
            beans1 = new ArrayList<XmlData>();
            handler.sendEmptyMessage(HEADER_REFRESH);
        } else if (v == rd_yqx) {
            TelvaRo.defaultPageSize = "90";
            rd_jywc.setChecked(false);
            rd_dfk.setChecked(false);
            rd_dfh.setChecked(false);
            rd_dsh.setChecked(false);
            rd_yqx.setChecked(true);
            rd_tkz.setChecked(false);
            beans1 = new ArrayList<XmlData>();
            handler.sendEmptyMessage(HEADER_REFRESH);
        } else if (v == rd_tkz) {
            TelvaRo.defaultPageSize = "31";
            rd_jywc.setChecked(false);
            rd_dfk.setChecked(false);
            rd_dfh.setChecked(false);
            rd_dsh.setChecked(false);
            rd_yqx.setChecked(false);
            rd_tkz.setChecked(true);
            beans1 = new ArrayList<XmlData>();
            handler.sendEmptyMessage(HEADER_REFRESH);
        }
    }

    /**
     * Sets the shared appContext and, when needRefresh is set, reloads page 1. The checked tab is
     * then re-synced from the static status, which may have been changed elsewhere. A status value
     * outside the six codes leaves the buttons as they were.
     */
    @Override
    protected void onResume() {
        super.onResume();
        TelvaRo.appContext = this;
        if (needRefresh) {
            beans1 = new ArrayList<XmlData>();
            handler.sendEmptyMessage(HEADER_REFRESH);
        }
        if(	TelvaRo.defaultPageSize.equals("40")){
            rd_jywc.setChecked(true);
            rd_dfk.setChecked(false);
            rd_dfh.setChecked(false);
            rd_dsh.setChecked(false);
            rd_yqx.setChecked(false);
            rd_tkz.setChecked(false);
        }else if(TelvaRo.defaultPageSize.equals("10")){
            rd_jywc.setChecked(false);
        rd_dfk.setChecked(true);
        rd_dfh.setChecked(false);
        rd_dsh.setChecked(false);
        rd_yqx.setChecked(false);
        rd_tkz.setChecked(false);
          }else if (TelvaRo.defaultPageSize.equals("20")) {
            rd_jywc.setChecked(false);
            rd_dfk.setChecked(false);
            rd_dfh.setChecked(true);
            rd_dsh.setChecked(false);
            rd_yqx.setChecked(false);
            rd_tkz.setChecked(false);
        }else if (TelvaRo.defaultPageSize.equals("30")) {
            rd_jywc.setChecked(false);
            rd_dfk.setChecked(false);
            rd_dfh.setChecked(false);
            rd_dsh.setChecked(true);
            rd_yqx.setChecked(false);
            rd_tkz.setChecked(false);
        }else if (TelvaRo.defaultPageSize.equals("90")) {
            rd_jywc.setChecked(false);
            rd_dfk.setChecked(false);
            rd_dfh.setChecked(false);
            rd_dsh.setChecked(false);
            rd_yqx.setChecked(true);
            rd_tkz.setChecked(false);
        }else if (TelvaRo.defaultPageSize.equals("31")) {
            rd_jywc.setChecked(false);
            rd_dfk.setChecked(false);
            rd_dfh.setChecked(false);
            rd_dsh.setChecked(false);
            rd_yqx.setChecked(false);
            rd_tkz.setChecked(true);
        }
    }
}
