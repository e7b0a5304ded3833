/*
 * Shows the user's available balance and its breakdown. The amount comes from the launching
 * intent, and the list is loaded from a UserBalanceCompose request, both on open and on each
 * pull-to-refresh. The refresh spinner is set on when a query starts and cleared in both
 * callbacks. Tapping the cash row marks CashActivity for cash mode before opening it.
 */
package jy.telvaro.activity.mine;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import telvaro.adapter.BalanceInfoAdapter;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.CustomSwipeToRefresh;
import jy.telvaro.views.MoneyText;

public class BalanceInfoActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    RelativeLayout cashRl;
    ListView listView;
    TextView title;
    ImageView returnImg;
    MoneyText amount;
    CustomSwipeToRefresh swipeToRefresh;

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_balance_inf;
    }

    @Override
    protected void createViews() {
        RelativeLayout titleRoot = getViewById(null, R.id.balance_info_title);
        titleRoot.setBackgroundResource(R.color.transparent);
        title = getViewById(titleRoot, title, R.id.header_tv_title);
        returnImg = getViewById(titleRoot, returnImg, R.id.header_img_left);
        returnImg.setImageResource(R.drawable.shop_nav_arrow);
        title.setTextColor(Color.WHITE);
        title.setText(getString(R.string.can_use));
        returnImg = getViewById(returnImg, R.id.header_img_left);
        swipeToRefresh = getViewById(swipeToRefresh, R.id.store_balance_swipe);
        listView = getViewById(listView, R.id.balance_info_list);
        amount = getViewById(amount, R.id.today_income_amount);
        cashRl = getViewById(cashRl, R.id.income_cash);
        // The headline amount is shown as passed in by the caller; only the breakdown list is
        // fetched from the server.
        amount.setText(intent.getStringExtra("data"));
        swipeToRefresh.setSwipeableChildren(R.id.income_top);
        swipeToRefresh.setOnRefreshListener(this);
        queryBalance();
        setClickListener(returnImg, cashRl);
    }

    private void queryBalance() {
        // The spinner is shown for the initial load as well as for pulls, and every callback path
        // turns it off.
        swipeToRefresh.setRefreshing(true);
        FormRequest fr = new FormRequest();
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", TelvaRo.getLoginUserId());
        fr.post("UserBalanceCompose", map, new BaseRequest.Callback() {

            @Override
            public void onFailed(XmlData xmlData, String data) {
                swipeToRefresh.setRefreshing(false);
                // A server description takes precedence over the raw failure text; blank messages
                // are not shown.
                if (!CommonUtils.isBlank(xmlData)) {
                    data = xmlData.getRespDesc();
                }
                if (!CommonUtils.isBlank(data)) {
                    CommonUtils.showPrompt(data);
                }
            }

            @Override
            public void onComplete(XmlData data) {
                swipeToRefresh.setRefreshing(false);
                // Breakdown rows are the children of the response's first child node.
                BalanceInfoAdapter adapter = new BalanceInfoAdapter(data.getListData().get(0).getListData
                        ());
                listView.setAdapter(adapter);
            }
        });
    }

    @Override
    protected void viewClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_left:
                onBackPressed();
                break;
            case R.id.income_cash:
                // The static flag is set before starting CashActivity so the new screen can read
                // it.
                CashActivity.isCash = true;
                preStartActivity(CashActivity.class);
                break;
        }
    }

    @Override
    public void onRefresh() {
        queryBalance();
    }

}
