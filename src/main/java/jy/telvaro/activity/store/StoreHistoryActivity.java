/*
 * Shows the store's income history: a pull-to-refresh screen that fetches a record over the
 * network, fills in today's total and five income-category amounts, and draws each category's
 * share as percentages and a pie chart. createViews wires the header and views, then fires the
 * first request with the spinner on. onRefresh fires the same request again. Both paths end in
 * requestRecord's callback, which stops the spinner before touching any view.
 */
package jy.telvaro.activity.store;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.HistoryRecordRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.CustomSwipeToRefresh;
import jy.telvaro.views.MoneyText;
import jy.telvaro.views.PieChartView;
import jy.telvaro.views.SizeInfo;

public class StoreHistoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    RelativeLayout rootView;
    ImageView returnImg;
    TextView title;

    CustomSwipeToRefresh swipeToRefresh;

    TextView todayIncome;
    /**
     * Five income categories, each with an amount view and a matching percent view; requestRecord
     * fills them in the self, retail, share, partner and other grouping.
     */
    MoneyText selfIncome, partnerIncome, retailIncom, shareIncome, otherIncome;
    TextView selfIncomePercent, retailIncomPercent, partnerIncomePercent, shareIncomePercent, otherIncomePercent;
    PieChartView pieChart;

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_store_history;
    }

    @Override
    protected void createViews() {

        // The header bar is restyled for a dark background: a transparent bar, a white title and
        // the shop arrow as the back icon.
        rootView = getViewById(rootView, R.id.store_history_title);
        rootView.setBackgroundResource(R.color.transparent);
        returnImg = getViewById(rootView, returnImg, R.id.header_img_left);
        returnImg.setImageResource(R.drawable.shop_nav_arrow);
        title = getViewById(rootView, title, R.id.header_tv_title);
        title.setTextColor(Color.WHITE);
        title.setText(getString(R.string.history_record));


        swipeToRefresh = getViewById(swipeToRefresh, R.id.store_history_income_swipe);
        swipeToRefresh.setOnRefreshListener(this);
        // Only the history_swipe_ll child is registered as swipeable. The spinner is switched on
        // here because requestRecord at the end of this method starts the first load right away.
        swipeToRefresh.setSwipeableChildren(R.id.history_swipe_ll);
        swipeToRefresh.setRefreshing(true);


        selfIncome = getViewById(selfIncome, R.id.history_self_income);
        shareIncome = getViewById(shareIncome, R.id.history_share_income);

        todayIncome = getViewById(todayIncome, R.id.history_income_amount);

        partnerIncome = getViewById(partnerIncome, R.id.history_partner_income);
        retailIncom = getViewById(retailIncom, R.id.history_retail_income);
        otherIncome = getViewById(otherIncome, R.id.history_other_income);

        selfIncomePercent = getViewById(selfIncome, R.id.history_self_income_percent);
        shareIncomePercent = getViewById(shareIncome, R.id.history_share_income_percent);
        partnerIncomePercent = getViewById(partnerIncome, R.id.history_partner_income_percent);
        retailIncomPercent = getViewById(retailIncom, R.id.history_retail_income_percent);
        otherIncomePercent = getViewById(otherIncome, R.id.history_other_income_percent);
        pieChart = getViewById(pieChart, R.id.history_pie_chart);

        // The back image is the only view given a click listener, so viewClick needs no id check.
        setClickListener(returnImg);
        requestRecord();
    }

    /**
     * Each call makes a fresh HistoryRecordRequest and callback, and nothing is kept between
     * loads, so a manual refresh repeats the same steps as the first load.
     */
    private void requestRecord() {
        HistoryRecordRequest request = new HistoryRecordRequest();
        request.buildRequest();
        request.setCallback(new BaseRequest.Callback() {
            @Override
            public void onFailed(XmlData data, String result) {
                // Failure only stops the spinner; the views keep whatever the last successful load
                // showed.
                cancelRefresh();

            }

            @Override
            public void onComplete(XmlData data) {
                cancelRefresh();
                String self = data.getValue("selfBusiness");
                String retail = data.getValue("distribution");
                String share = data.getValue("consignment");
                String income = data.getValue("todayAmt");

                String partner = data.getValue("parten");
                String other = data.getValue("otherAmt");

                // Today's amount is passed through formatCentsToYuan; a blank value shows 0.00
                // instead of being formatted.
                if (CommonUtils.isBlank(income)) {
                    todayIncome.setText("0.00");
                } else {
                    todayIncome.setText(CommonUtils.formatCentsToYuan(income));
                }
                selfIncome.setText(self);
                partnerIncome.setText(partner);
                retailIncom.setText(retail);
                shareIncome.setText(share);
                otherIncome.setText(other);

                // Numeric values are read back from the MoneyText views after their text is set,
                // so the sums below use whatever each view made of the server string.
                float selfValue = selfIncome.getValue();
                float retailValue = retailIncom.getValue();
                float shareValue = shareIncome.getValue();
                float partnerValue = partnerIncome.getValue();
                float otherValue = otherIncome.getValue();

                // Example: self 30, retail 10, partner 10, share 0 and other 0 give a total of 50.
                float total = selfValue + retailValue + partnerValue + shareValue + otherValue;

                // With a zero total every percent shows 0%, no division below is attempted, and
                // the pie chart is left as it was.
                if (total == 0) {
                    selfIncomePercent.setText("0%");
                    retailIncomPercent.setText("0%");
                    shareIncomePercent.setText("0%");
                    partnerIncomePercent.setText("0%");
                    otherIncomePercent.setText("0%");
                } else {
                    // Each share is 100 * value / total, formatted by the percent string resource.
                    // With the total of 50 above, self is 60, retail 20 and partner 20 before the
                    // format's rounding, and share and other are 0.
                    selfIncomePercent.setText(getString(R.string.percent, 100 * selfValue / total) + "%");
                    retailIncomPercent.setText(getString(R.string.percent, 100 * retailValue / total) + "%");
                    shareIncomePercent.setText(getString(R.string.percent, 100 * shareValue / total) + "%");
                    partnerIncomePercent.setText(getString(R.string.percent, 100 * partnerValue / total) + "%");
                    otherIncomePercent.setText(getString(R.string.percent, 100 * otherValue / total) + "%");

                    // One slice per category: setIndex holds a color value and setRatio the raw
                    // amount. The slice order (self, retail, share, other, partner) differs from
                    // the order of the percent labels.
                    ArrayList<SizeInfo> mLists = new ArrayList<>();
                    SizeInfo info1 = new SizeInfo();
                    info1.setIndex(getResources().getColor(R.color.history_red));
                    info1.setRatio(selfValue);
                    mLists.add(info1);

                    info1 = new SizeInfo();
                    info1.setIndex(getResources().getColor(R.color.history_orange));
                    info1.setRatio(retailValue);
                    mLists.add(info1);

                    info1 = new SizeInfo();
                    info1.setIndex(getResources().getColor(R.color.history_purple));
                    info1.setRatio(shareValue);
                    mLists.add(info1);

                    info1 = new SizeInfo();
                    info1.setIndex(getResources().getColor(R.color.history_other));
                    info1.setRatio(otherValue);
                    mLists.add(info1);

                    info1 = new SizeInfo();
                    info1.setIndex(getResources().getColor(R.color.history_blue));
                    info1.setRatio(partnerValue);
                    mLists.add(info1);

                    // The chart receives the same total the percentages were computed from, then
                    // the slices.
                    pieChart.setSum(total);
                    pieChart.setData(mLists);
                }
            }
        });
    }

    @Override
    protected void viewClick(View view) {
        onBackPressed();
    }

    /**
     * Turns the spinner off only if it is on; both request callbacks call it.
     */
    public void cancelRefresh() {
        if (swipeToRefresh.isRefreshing()) {
            swipeToRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // A pull sets the spinner explicitly and starts a whole new request through requestRecord.
        swipeToRefresh.setRefreshing(true);
        requestRecord();
    }
}
