/*
 * Runs the home screen: a header with a menu button, a search box and a search button, above a tab
 * strip bound to a ViewPager of pages. The pages come from the "HomePage" request, which
 * onHiddenChanged sends only when the fragment is shown and the shared data field is still null. A
 * successful load is therefore not repeated, while a failed one is retried on the next show. The
 * left header button, after a login check, opens a popup menu whose entries route their clicks
 * back into viewClick. The search button opens the product list with the typed text.
 */
package jy.telvaro.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.ProductListActivity;
import jy.telvaro.activity.mine.CashActivity;
import jy.telvaro.activity.qrcode.CheckStandActivity;
import jy.telvaro.activity.qrcode.ZxingScanActivity;
import telvaro.adapter.ActivePageAdapter;
import jy.telvaro.net.request.NamedRequest;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.ClearEditText;

/**
 * 首页Fragment
 */
public class HomeFragment extends BaseFragment {

    public static final String TAG = "home_fragment";

    ViewPager homePager;
    RelativeLayout headerRoot;
    ImageView headerLeft;
    ImageView headerRight;
    SmartTabLayout tabType;
    private ClearEditText searchEt;
    /**
     * Built once in createPopWindow and then reused; the menu cases in viewClick dismiss it, and
     * those clicks can only come from popup views, which exist only after createPopWindow has run.
     */
    public PopupWindow popupWindow;

    @Override
    protected void initViews() {
        headerRoot = getViewById(headerRoot, R.id.home_header);
        headerLeft = getViewById(headerRoot, headerLeft, R.id.header_img_left);
        headerRight = getViewById(headerRoot, headerRight, R.id.header_img_right);
        searchEt = getViewById(headerRoot, searchEt, R.id.header_et_search);
        tabType = getViewById(tabType, R.id.home_type_indicator);
        homePager = getViewById(homePager, R.id.home_fragment_pager);
        tabType.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Restyles every tab on each selection: the selected tab gets 18sp bold and the rest
            // 16sp normal. For example, selecting position 2 of 4 makes tab 2 bold and tabs 0, 1
            // and 3 normal. Each tab view is cast to TextView.
            @Override
            public void onPageSelected(int position) {
                // The adapter is set only in the request callback, so the loop runs over however
                // many pages that reply produced.
                int itemSize = homePager.getAdapter().getCount();
                for (int i = 0; i < itemSize; i++) {
                    TextView item = (TextView) tabType.getTabAt(i);
                    if (position == i) { // 选中状态
                        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        item.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        continue;
                    }
                    item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    item.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setClickListener(headerLeft, headerRight);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!isHidden() && this.data == null) {
            sendRequest();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void viewClick(View view) {
        switch (view.getId()) {
            case R.id.header_img_left:
                if (TelvaRo.checkLogin()) {
                    createPopWindow();
                }
                break;
            case R.id.header_img_right:
                // The text is trimmed; blank input shows the search hint toast and leaves without
                // navigating.
                String key = searchEt.getText().toString().trim();
                if (CommonUtils.isBlank(key)) {
                    showToast(CommonUtils.getStringRes(R.string.search_hint));
                    break;
                }
                // The same key fills both id and name, so the product list receives it as both its
                // id and its title.
                XmlData params = new XmlData();
                params.setValue("id", key);
                params.setValue("name", key);
                queryList(params, ProductListActivity.TYPE.HOME_SEARCH);
                // The box is cleared only after the product list start has been requested.
                searchEt.setText("");
                break;
            case R.id.menu_transfer:
                if (TelvaRo.checkLogin()) {
                    // The static flag is set before the start so that the opened activity sees
                    // this value.
                    CashActivity.isCash = false; // 不是脱现转账
                    preStartActivity(CashActivity.class);
                    popupWindow.dismiss();
                }
                break;
            case R.id.menu_scan:
                if (TelvaRo.checkLogin()) {
                    Intent intent = new Intent();
                    intent.putExtra("type", ZxingScanActivity.SCAN_TYPE.NORMAL);
                    preStartActivity(ZxingScanActivity.class, intent);
                    popupWindow.dismiss();
                }
                break;
            case R.id.menu_collection:
                if (TelvaRo.checkLogin()) {
                    preStartActivity(CheckStandActivity.class);
                    popupWindow.dismiss();
                }
                break;
        }
    }

    private void createPopWindow() {
        // A fresh menu view is inflated on every call, while the PopupWindow itself is created
        // only once; setContentView swaps the new view in.
        View popupWindowView = LayoutInflater.from(mContext).inflate(R.layout.home_fragment_menu_popuwindow, null);

        if (popupWindow == null) {
            popupWindow = new PopupWindow(mContext);
            popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            // A background is set so that, with focusable and outside-touchable also set, a touch
            // outside the popup dismisses it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }

        TextView transfer = (TextView) popupWindowView.findViewById(R.id.menu_transfer);
        TextView scan = (TextView) popupWindowView.findViewById(R.id.menu_scan);
        TextView collection = (TextView) popupWindowView.findViewById(R.id.menu_collection);
        // The listener is this fragment, so each menu entry lands in the matching viewClick case.
        transfer.setOnClickListener(this);
        scan.setOnClickListener(this);
        collection.setOnClickListener(this);
        popupWindow.setContentView(popupWindowView);
        popupWindow.showAsDropDown(headerLeft);
        popupWindow.update();
    }

    /**
     * 跳转至商品列表
     */
    private void queryList(XmlData data, ProductListActivity.TYPE type) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The product list reads the keys type, id, title and parent; parent is always passed
        // empty here.
        bundle.putSerializable("type", type);
        bundle.putString("id", data.getValue("id"));
        bundle.putString("title", data.getValue("name"));
        bundle.putString("parent", "");
        intent.putExtras(bundle);
        preStartActivity(ProductListActivity.class, intent);
    }

    private void sendRequest() {
        // Both callbacks dismiss this loading indicator.
        CommonUtils.showLoading();
        new NamedRequest("HomePage", new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData retData) {
                CommonUtils.dismissLoading();
                // Storing the reply makes data non-null, which stops onHiddenChanged from
                // requesting again.
                data = retData;
                tabType.setVisibility(View.VISIBLE);
                // The page list is the children of the reply's first list entry.
                ActivePageAdapter adapter = new ActivePageAdapter(data.getListData().get(0).getListData(), fm);
                homePager.setAdapter(adapter);
                // Keeps up to three pages on each side of the current one alive, so nearby pages
                // are not rebuilt while swiping.
                homePager.setOffscreenPageLimit(3);
                // The tab strip builds its tabs from the pager's adapter, so setAdapter has to
                // come first.
                tabType.setViewPager(homePager);
                // The first tab is styled by hand because onPageSelected does not fire for the
                // page shown initially.
                TextView item = (TextView) tabType.getTabAt(0);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                item.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            @Override
            public void onFailed(XmlData errData, String errCode) {
                // data stays null here, so the next time the fragment is shown the request is sent
                // again.
                CommonUtils.showToast("数据加载失败，请刷新重试");
                CommonUtils.dismissLoading();
            }
        });
    }
}
