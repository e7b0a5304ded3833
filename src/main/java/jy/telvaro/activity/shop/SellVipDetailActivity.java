/*
 * Shows a paged list of orders for one customer taken from the "data" extra, titled with the
 * customer name and mobile. Pull-to-refresh resets the page counter to 1 and reloads, while
 * load-more asks for the page the counter currently holds. The currentPage field holds the next
 * page to request: it goes up after each successful response and steps back on a failure past page
 * 1. Tapping a row opens the order detail screen with that row's data.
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
import jy.telvaro.activity.shop.adapter.VipSellDetailAdapter;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.CustomSwipeToRefresh;

public class SellVipDetailActivity extends BaseActivity {

    VipSellDetailAdapter adapter;
    private ListView listView;
    RelativeLayout titleRoot;
    ImageView returnImg;
    TextView title;
    XmlData xmlData;
    CustomSwipeToRefresh refresh_view;
    /**
     * Next page to request; starts at 1 and is incremented only in the success callback.
     */
    private int currentPage = 1;
    ArrayList<XmlData> datas = new ArrayList<>();


    @Override
    protected void createViews() {
        xmlData = (XmlData) getIntent().getSerializableExtra("data");
        // With no extra, nothing is wired and no request is made.
        if (xmlData != null) {
            titleRoot = getViewById(titleRoot, R.id.title);
            title = getViewById(titleRoot, title, R.id.header_tv_title);
            returnImg = getViewById(titleRoot, returnImg, R.id.header_img_left);
            String customerName = xmlData.getValue("customerName");
            // A blank name becomes empty, so the title then reads as a dash followed by the
            // mobile.
            customerName = CommonUtils.isBlank(customerName) ? "" : customerName;
            title.setText(customerName + "-" + xmlData.getValue("mobile"));
            returnImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            listView = getViewById(listView, R.id.lv_sell_vip);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    intent.putExtra("data", adapter.getDataAt(position));
                    preStartActivity(OrderDetailActivity.class, intent);
                }
            });

            refresh_view = getViewById(refresh_view, R.id.refresh_view);
            refresh_view.setSwipeableChildren(R.id.lv_sell_vip);
            refresh_view.setListView(listView);

            // 设置顶部刷新的按钮
            refresh_view.setRefreshing(true);
            refresh_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // 下拉时触发
                    refresh_view.setRefreshing(true);
                    // Reset to 1 so the response replaces the list instead of appending to it.
                    currentPage = 1;
                    sendData(currentPage);

                }
            });
            refresh_view.setOnLoadListener(new CustomSwipeToRefresh.OnLoadListener() {
                @Override
                public void onLoading() {
                    refresh_view.setLoading(true);
                    sendData(currentPage);
                }
            });
            initData();
            sendData(currentPage);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_sell_vip_detail;
    }

    private void initData() {
        // Adapter starts with no items; sendData fills it.
        adapter = new VipSellDetailAdapter(null);
        listView.setAdapter(adapter);
    }

    /**
     * The parameter shadows the field; the callbacks read and update the field through
     * SellVipDetailActivity.this. Nothing is sent when customerId is empty.
     */
    private void sendData(int currentPage) {
        if (xmlData != null) {
            String customerId = xmlData.getValue("customerId");
            if (!TextUtils.isEmpty(customerId)) {
                FormRequest qf = new FormRequest();
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("page", currentPage);
                params.put("customerId", customerId);
                params.put("memberType", xmlData.getValue("memberType"));
                params.put("userId", TelvaRo.getLoginUserId());
                qf.post("CustomerOrder", params, new BaseRequest.Callback() {
                    @Override
                    public void onComplete(XmlData data) {
                        refresh_view.setRefreshing(false);
                        refresh_view.setLoading(false);
                        String count = data.getValue("count");
                        // count is compared against the page just requested, as a page total: with
                        // count 3, a response for page 2 keeps load-more on and page 3 turns it
                        // off. A blank count or one ≤ 1 disables it, and a non-numeric count makes
                        // Integer.valueOf throw.
                        if (!CommonUtils.isBlank(count) && Integer.valueOf(count) > 1) {
                            if (SellVipDetailActivity.this.currentPage < Integer.valueOf(count)) {
                                refresh_view.setCanLoad(true);
                            } else {
                                refresh_view.setCanLoad(false);
                            }
                        } else {
                            refresh_view.setCanLoad(false);
                        }
                        // Page 1 replaces the list with the response's rows; later pages append to
                        // it.
                        if (SellVipDetailActivity.this.currentPage == 1) {
                            datas = data.getListData().get(0).getListData();
                        } else {
                            datas.addAll(data.getListData().get(0).getListData());
                        }
                        adapter.setItems(datas);
                        if (adapter.getCount() <= 0) {
                            // The empty view is shown only when the adapter ends up with no rows.
                            setNothingView(7, true);
                        } else {
                            setNothingView(7, false);
                        }
                        // Incremented after the rows are applied, so the next load-more asks for
                        // the following page.
                        ++SellVipDetailActivity.this.currentPage;
                    }

                    @Override
                    public void onFailed(XmlData data, String detail) {
                        // A failure at page 1 keeps the counter at 1 and hides the empty view;
                        // past page 1 the counter is lowered by one.
                        if (SellVipDetailActivity.this.currentPage == 1) {
                            SellVipDetailActivity.this.currentPage = 1;
                            setNothingView(7, false);
                        } else {
                            SellVipDetailActivity.this.currentPage -= 1;
                        }
                        refresh_view.setRefreshing(false);
                        refresh_view.setLoading(false);
                        // Re-binds whatever rows were already loaded and shows the failure detail
                        // as a toast.
                        adapter.setItems(datas);
                        showToast(detail);
                    }
                });
            }
        }
    }
}
