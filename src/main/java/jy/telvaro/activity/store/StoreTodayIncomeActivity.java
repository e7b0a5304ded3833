/*
 * Shows the shop's income summary: today's amount, total, withdrawable, withdrawn and pending
 * amounts, and the bank-card count, with rows that open detail, cash-out and bank-card screens.
 * createViews wires the views, turns the spinner on and builds a TodayIncomeRequest bound to this
 * activity. When setDataHolder is called with the income record, it stops the spinner and fills
 * the views. A pull-to-refresh retries the same request object, or builds one if none exists.
 */
package jy.telvaro.activity.store;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.activity.TempActivity;
import jy.telvaro.activity.mine.BalanceInfoActivity;
import jy.telvaro.activity.mine.CashActivity;
import jy.telvaro.activity.mine.IncomeInfoActivity;
import jy.telvaro.net.request.TodayIncomeRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.CustomSwipeToRefresh;
import jy.telvaro.views.MoneyText;

public class StoreTodayIncomeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    RelativeLayout titleRoot;
    TextView title;
    ImageView returnImg;

    CustomSwipeToRefresh swipeToRefresh;
    LinearLayout clickLl;
    TextView clickTv;
    TextView number;
    TextView income;
    MoneyText total, canUse, cashed, willCash;
    /**
     * Kept so onRefresh can call retry on it instead of building a new request each time.
     */
    TodayIncomeRequest request;

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_store_today_income;
    }

    @Override
    protected void createViews() {
        titleRoot = getViewById(titleRoot, R.id.store_today_income_title);
        titleRoot.setBackgroundResource(R.color.transparent);
        title = getViewById(titleRoot, title, R.id.header_tv_title);
        returnImg = getViewById(titleRoot, returnImg, R.id.header_img_left);
        returnImg.setImageResource(R.drawable.shop_nav_arrow);
        title.setTextColor(Color.WHITE);
        title.setText(getString(R.string.today_income_title2));
        swipeToRefresh = getViewById(swipeToRefresh, R.id.store_today_income_swipe);
        swipeToRefresh.setOnRefreshListener(this);
        swipeToRefresh.setSwipeableChildren(R.id.today_income_top_rl);
        // The spinner is on and only today_income_top_rl is swipeable; the request built at the
        // end of this method is the first load.
        swipeToRefresh.setRefreshing(true);
        number = getViewById(number, R.id.income_card_number);
        canUse = getViewById(canUse, R.id.income_can_cash);
        cashed = getViewById(cashed, R.id.income_cashed);
        willCash = getViewById(willCash, R.id.income_will);
        total = getViewById(canUse, R.id.income_total);
        income = getViewById(income, R.id.today_income_amount);
        setClickListener(returnImg, getViewById(clickLl, R.id.income_row_cash),
                getViewById(clickLl, R.id.income_row_cashed), getViewById(clickLl, R.id.income_row_total),
                getViewById(clickLl, R.id.income_row_will), getViewById(clickTv, R.id.income_cash),
                getViewById(clickLl, R.id.income_card));
        request = new TodayIncomeRequest(this);
        request.buildRequest();
    }

    @Override
    protected void viewClick(View view) {
        switch (view.getId()) {
            case R.id.header_img_left:
                onBackPressed();
                break;
            case R.id.income_row_cash:
                // Each detail row stores a value under "data" in the intent field before starting
                // its screen. The withdrawable row passes the current withdrawable amount as text;
                // the other three rows pass fixed codes.
                intent = new Intent();
                intent.putExtra("data", canUse.getValue() + "");
                preStartActivity(BalanceInfoActivity.class);
                break;
            case R.id.income_row_cashed:
                intent = new Intent();
                intent.putExtra("data", "20");
                preStartActivity(IncomeInfoActivity.class);
                break;
            case R.id.income_row_total:
                intent = new Intent();
                intent.putExtra("data", "30");
                preStartActivity(IncomeInfoActivity.class);
                break;
            case R.id.income_row_will:
                intent = new Intent();
                intent.putExtra("data", "10");
                preStartActivity(IncomeInfoActivity.class);
                break;
            case R.id.income_cash:
                // The static isCash flag is set on CashActivity before that screen starts.
                CashActivity.isCash = true;
                preStartActivity(CashActivity.class);
                break;
            case R.id.income_card:
                // This case uses a local intent, which hides the field, and passes it to the
                // bank-card screen explicitly.
                Intent intent = new Intent();
                intent.putExtra("is_jump", true);
                intent.putExtra("type", TempActivity.TYPE.BANK_CARD);
                preStartActivity(TempActivity.class, intent);
                break;
        }
    }

    @Override
    public void setDataHolder(XmlData data) {
        // The base class stores the record first, and the spinner is stopped before any view is
        // filled.
        super.setDataHolder(data);
        cancelRefresh();
        canUse.setText(data.getValue("withdrawals"));
        total.setText(data.getValue("totalIncome"));
        willCash.setText(data.getValue("stayAccount"));
        cashed.setText(data.getValue("withdrawedAmt"));
        String todayIncome = data.getValue("todayAmt");
        String cardCount = data.getValue("bankCardCount");
        // A blank card count shows as (0); any other count is wrapped in parentheses, so 3 becomes
        // (3).
        if (CommonUtils.isBlank(cardCount)) {
            cardCount = "0";
        }
        // Blank or "0" becomes 0.00 before the amount is passed to formatCentsToYuan.
        if (CommonUtils.isBlank(todayIncome) || "0".equals(todayIncome)) {
            todayIncome = "0.00";
        }
        income.setText(CommonUtils.formatCentsToYuan(todayIncome));
        number.setText("(" + cardCount + ")");
    }

    /**
     * Turns the spinner off only when it is on.
     */
    public void cancelRefresh() {
        if (swipeToRefresh.isRefreshing()) {
            swipeToRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        swipeToRefresh.setRefreshing(true);
        // The request made in createViews is reused with retry; a new one is built only if the
        // field is null.
        if (request == null) {
            request = new TodayIncomeRequest(this);
            request.buildRequest();
        } else {
            request.retry();
        }
    }
}
