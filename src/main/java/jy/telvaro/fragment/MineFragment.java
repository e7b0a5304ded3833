/*
 * Account page: loads the user's profile through a CustomerInfoQuery request on every resume and
 * on pull-to-refresh, then shows the masked phone, balance, bound card count, unread-message badge
 * and real-name status. The reply is kept in the inherited data field, and later taps read it, so
 * those taps depend on a query having completed. queryInfo also writes TelvaRo.status and the
 * balance in TelvaRo.userData, which checkStatus and the real-name tap read. The unread count is
 * held in the static newsNum, so it is shared across instances. Other taps open the matching
 * screens, some after setting static flags, and logout asks for confirmation first.
 */
package jy.telvaro.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.ProductListActivity;
import jy.telvaro.activity.TempActivity;
import jy.telvaro.activity.mine.AboutActivity;
import jy.telvaro.activity.mine.CashActivity;
import jy.telvaro.activity.mine.MineFavoriteStoreActivity;
import jy.telvaro.activity.mine.MsgInfoListActivity;
import jy.telvaro.activity.mine.OrderListActivity;
import jy.telvaro.activity.mine.SafeActivity;
import jy.telvaro.activity.mine.ShoppingMdTypeActivity;
import jy.telvaro.activity.mine.UserInfoActivity;
import jy.telvaro.activity.mine.VerifyPhotoActivity;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.request.LogoutTask;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.CustomSwipeToRefresh;
import jy.telvaro.views.PromptDialog;

/**
 * 个人模块
 */
public class MineFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = "mine_fragment";
    CustomSwipeToRefresh swipeRefresh;
    TextView newsNumTv, amountTv, cardNum, phoneTv, tvStatus;
    ScrollView scrollView;

    /**
     * Unread-message count parsed by setNewsNum; 0 means the badge is hidden.
     */
    public static int newsNum = 0;

    @Override
    protected void initViews() {
        swipeRefresh = getViewById(swipeRefresh, R.id.mine_swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);

        newsNumTv = getViewById(newsNumTv, R.id.mine_message_number);
        amountTv = getViewById(amountTv, R.id.mine_balance);
        phoneTv = getViewById(phoneTv, R.id.mine_user_phone);
        cardNum = getViewById(cardNum, R.id.mine_card_number);
        scrollView = getViewById(scrollView, R.id.mine_scroll);

        swipeRefresh.setSwipeableChildren(R.id.mine_scroll);
        // The spinner starts on so it shows until the first query finishes; the query callbacks
        // turn it off.
        swipeRefresh.setRefreshing(true);
        tvStatus = getViewById(tvStatus, R.id.mine_truly_status);
        setClickListener(getViewById(R.id.mine_bill_record), getViewById(R.id
                        .mine_message), getViewById
                        (R.id.mine_exit), getViewById(R.id.mine_card),
                getViewById(R.id.mine_cash),
                getViewById(R.id.mine_order),
                getViewById(R.id.mine_address),
                getViewById(R.id.mine_favorite_product),
                getViewById(R.id.mine_favorite_store),
                getViewById(R.id.mine_truly),
                getViewById(R.id.mine_level),
                getViewById(R.id.mine_safe),
                getViewById(R.id.mine_about));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    //获取当前最新的消息数量
    public static String getNewsNum() {
        // Formats the count for the badge: 0 gives null (badge hidden), 150 gives "99+" and 7
        // gives "7".
        if (newsNum == 0) {
            return null;
        } else if (newsNum > 99) {
            return "99+";
        } else {
            return String.valueOf(newsNum);
        }
    }

    //设置当前最新的消息数量
    public static void setNewsNum(String newsNum) {
        // Blank text counts as zero; other text goes through Integer.valueOf, so a non-numeric
        // value throws NumberFormatException.
        if (CommonUtils.isBlank(newsNum)) {
            MineFragment.newsNum = 0;
        } else {
            MineFragment.newsNum = Integer.valueOf(newsNum);
        }
    }

    @Override
    public void setData(XmlData data) {

    }

    @Override
    protected void viewClick(View v) {
        switch (v.getId()) {
            case R.id.mine_bill_record:    //小票记录
                preStartActivity(OrderListActivity.class);
                break;
            case R.id.mine_exit:
                logOut();
                break;
            case R.id.mine_message:     //消息
                preStartActivity(MsgInfoListActivity.class);
                break;
            case R.id.mine_cash:    //提现
                // Static flag read by CashActivity, set to true before launching it from here.
                CashActivity.isCash = true;
                preStartActivity(CashActivity.class);
                break;
            case R.id.mine_card: {   //银行卡列表
                Intent intent = new Intent();
                intent.putExtra("is_jump", true);
                intent.putExtra("type", TempActivity.TYPE.BANK_CARD);
                preStartActivity(TempActivity.class, intent);
                break;
            }

            case R.id.mine_order:   //订单
                // The global page size is set to "40" before the order-type screen opens, and
                // nothing here sets it back.
                TelvaRo.defaultPageSize = "40";
                preStartActivity(ShoppingMdTypeActivity.class);
                break;

            case R.id.mine_address: {    //地址
                Intent intent = new Intent();
                intent.putExtra("type", TempActivity.TYPE.ADDRESS_MANAGE);
                intent.putExtra("is_jump", true);
                preStartActivity(TempActivity.class, intent);
                break;
            }

            case R.id.mine_favorite_store:     //收藏的门店
                preStartActivity(MineFavoriteStoreActivity.class);
                break;

            case R.id.mine_favorite_product: {    //收藏的商品
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("id", "");
                bundle.putString("parent", "");
                bundle.putString("title", getString(R.string.mine_favorite_product));
                bundle.putSerializable("type", ProductListActivity.TYPE.FAVORITE);
                intent.putExtras(bundle);
                preStartActivity(ProductListActivity.class, intent);
                break;
            }
            // Status "0" or "-2" opens photo verification, "1" only shows a review prompt, and "2"
            // opens user info with the last query reply. Any other value does nothing. The same
            // codes choose the label in checkStatus.
            case R.id.mine_truly:
                //实名认证
                if (TelvaRo.status.equals("0") || TelvaRo.status.equals("-2"))
                    preStartActivity(VerifyPhotoActivity.class);
                else if (TelvaRo.status.equals("1"))
                    CommonUtils.showPrompt("审核中,预计审核通过时间为24小时,你可退出账户重新登录查看状态");
                else if (TelvaRo.status.equals("2")) {
                    Intent intent = new Intent();
                    intent.putExtra("data", data);
                    preStartActivity(UserInfoActivity.class, intent);
                }
                break;

            case R.id.mine_safe:
                // Copies payPasswordStatus from the last CustomerInfoQuery reply into
                // SafeActivity's static field, so data must already be loaded.
                SafeActivity.payPsdStatus = data.getValue("payPasswordStatus");
                preStartActivity(SafeActivity.class);
                break;

            case R.id.mine_about:
                preStartActivity(AboutActivity.class);
                break;

            case R.id.mine_level:   //我的店铺
                preStartActivity(jy.telvaro.activity.StoreActivity.class);
                break;
        }
    }

    //显示绑定银行卡的数量
    private void checkNumbers() {
        // bankCardCount comes from the last reply; blank and "0" both show "(0)", while "3" shows
        // "(3)".
        String bankCount = data.getValue("bankCardCount");
        if (CommonUtils.isBlank(bankCount) || "0".equals(bankCount)) {
            cardNum.setText("(" + 0 + ")");
        } else {
            cardNum.setText("(" + bankCount + ")");
        }
    }

    //显示实名认证的状态
    private void checkStatus() {
        // "0" and "-2" share the unverified label, "1" gets the in-review label, both with the
        // unverified icon, and "2" gets the verified label and icon. Any other value leaves the
        // view as it was. Bounds are set from each drawable's minimum size because
        // setCompoundDrawables draws nothing without bounds.
        if (TelvaRo.status.equals("0") || TelvaRo.status.equals("-2")) {
            tvStatus.setText(R.string.mine_truly_no);
            Drawable leftDrawable = getResources().getDrawable(R.drawable.my_weirenzheng);
            Drawable rightDrawable = getResources().getDrawable(R.drawable.my_right_arrow);
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable
                    .getMinimumHeight());
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable
                    .getMinimumHeight());
            tvStatus.setCompoundDrawables(leftDrawable, null, rightDrawable, null);
        } else if (TelvaRo.status.equals("1")) {
            tvStatus.setText(R.string.mine_truly_ing);
            Drawable leftDrawable = getResources().getDrawable(R.drawable.my_weirenzheng);
            Drawable rightDrawable = getResources().getDrawable(R.drawable.my_right_arrow);
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable
                    .getMinimumHeight());
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable
                    .getMinimumHeight());
            tvStatus.setCompoundDrawables(leftDrawable, null, rightDrawable, null);
        } else if (TelvaRo.status.equals("2")) {
            tvStatus.setText(R.string.mine_truly_success);
            Drawable leftDrawable = getResources().getDrawable(R.drawable.my_renzheng);
            Drawable rightDrawable = getResources().getDrawable(R.drawable.my_right_arrow);
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable
                    .getMinimumHeight());
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable
                    .getMinimumHeight());
            tvStatus.setCompoundDrawables(leftDrawable, null, rightDrawable, null);
        }

    }

    // 更新/获取用户信息
    private void queryInfo() {
        FormRequest request = new FormRequest();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", TelvaRo.getLoginUserId());
        params.put("appType", "02");
        request.post("CustomerInfoQuery", params, new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData xmlData) {
                // The reply may come after the fragment has left its activity (a rotation).
                if (!isAdded()) return;
                data = xmlData;

                // The global status and balance are refreshed from the reply, so checkStatus and
                // the real-name tap see the new values.
                TelvaRo.status = data.getValue("status");
                TelvaRo.userData.setValue("balance", data.getValue("balance"));
                swipeRefresh.setRefreshing(false);
                checkNumbers();
                phoneTv.setText(CommonUtils.maskPhone(data.getValue("mobile")));
                // The balance text goes through formatCentsToYuan and gets the money_unit prefix.
                amountTv.setText(getString(R.string.money_unit) + CommonUtils.formatCentsToYuan
                        (data.getValue("balance")));
                // The count is stored statically and then read back through getNewsNum, so the
                // badge follows the same 0 and "99+" rules.
                MineFragment.setNewsNum(data.getValue("unreadMsgCount"));
                if (MineFragment.getNewsNum() == null) {
                    //消息只在有的情况下显示
                    newsNumTv.setVisibility(View.GONE);
                } else {
                    //消息只在有的情况下显示
                    newsNumTv.setText(MineFragment.getNewsNum());
                    newsNumTv.setVisibility(View.VISIBLE);
                }
                checkStatus();
            }

            @Override
            public void onFailed(XmlData errorData, String errorMessage) {
                // On failure only the spinner stops; the views keep their previous values.
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        queryInfo();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The query runs only when user data exists. checkStatus runs at once with the current
        // TelvaRo.status and again when the reply arrives.
        if (TelvaRo.userData != null) {
            queryInfo();
            checkStatus();
        }

    }

    public void cancelRefresh() {
        // The null check allows calls before initViews has found the view.
        if (swipeRefresh != null) {
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    //退出当前账户
    private void logOut() {
        final PromptDialog dialog = new PromptDialog(mContext, mContext.getString(R.string
                .logout_tip), PromptDialog.THEME.OK_AND_CANCEL);
        dialog.show();
        // Logout starts only from the dialog's OK button, which dismisses the dialog and has
        // LogoutTask build its request with no arguments.
        dialog.setOkButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                LogoutTask logoutTask = new LogoutTask();
                logoutTask.buildRequest(new String[0]);
            }
        });
    }
}
