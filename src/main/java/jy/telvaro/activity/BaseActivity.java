/*
 * Base screen for the app's activities: onCreate locks portrait, drops the title bar, inflates the
 * subclass's layout from requestContentLayout and then calls createViews, so subclasses look up
 * their views there. Clicks from views registered with setClickListener arrive in onClick, are
 * filtered by CommonUtils.isRapidClick and only then reach the subclass's viewClick. The activity
 * records itself in TelvaRo.appContext on create and resume, and offers helpers for toasts, header
 * text, starting screens and an empty-state panel.
 */
package jy.telvaro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
    protected Context mContext;
    protected FragmentManager fm;
    protected Intent intent;

    // 存放服务器返回数据
    protected XmlData dataHolder;

    // 统一设置分页查询每页显示条数
    protected int PAGE_SIZE = 10;

    private LinearLayout nothingLl;

    /**
     * 初始化控件/监听等...
     */
    protected abstract void createViews();

    /**
     * 设置布局
     */
    protected abstract int requestContentLayout();

    /**
     * Maps null or empty text to "0" so numeric parsing of blank server fields or inputs sees
     * zero; any other text is returned unchanged.
     */
    protected String getIntString(String money) {
        return TextUtils.isEmpty(money) ? "0" : money;
    }

    /**
     * Parses text as a float, treating blank as 0; a parse failure such as "abc" or "1.2.3" also
     * yields 0 instead of throwing, so callers cannot tell bad input from zero.
     */
    protected float getStringInt(String string) {
        float f = 0;
        try {
            f = Float.valueOf(getIntString(string));
        } catch (Exception e) {
        }
        return f;
    }

    /**
     * 通过ID查找控件
     *
     * @param contentView 根视图
     * @param view        要设置的目标视图
     * @param resourceId  目标视图ID
     */
    @SuppressWarnings("unchecked")
    protected <T> T getViewById(View contentView, T view, int resourceId) {
        // The view argument only lets the compiler infer T; the result is an unchecked cast, so an
        // ID whose view has another type fails with ClassCastException where the result is
        // assigned, and an ID not in the tree returns null.
        return (T) contentView.findViewById(resourceId);
    }

    @SuppressWarnings("unchecked")
    protected <T> T getViewById(T view, int resourceId) {
        // Same lookup, but searched in this activity's content view.
        return (T) findViewById(resourceId);
    }

    /**
     * 设置头部标题
     */
    public void initHeader(String title) {
        // Does nothing when the current layout has no header_tv_title.
        TextView headerTvTitle = (TextView) findViewById(R.id.header_tv_title);
        if (headerTvTitle != null) {
            headerTvTitle.setText(title);
        }
    }

    public void initHeader(String title, int color) {
        TextView headerTvTitle = (TextView) findViewById(R.id.header_tv_title);
        if (headerTvTitle != null) {
            headerTvTitle.setTextColor(color);
            headerTvTitle.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that CommonUtils.isRapidClick reports as too quick are dropped, so a quick double
        // tap reaches viewClick once.
        if (!CommonUtils.isRapidClick()) {
            viewClick(v);
        }
    }

    /**
     * 处理点击事件
     */
    protected void viewClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 强制竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; Android rejects it once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        fm = getSupportFragmentManager();
        intent = getIntent();

        // TelvaRo.appContext tracks the current activity. It is set again in onResume so it points
        // at the foreground screen after returning from another one.
        TelvaRo.appContext = this;
        mContext = this;
        // createViews runs after setContentView because subclasses look up views from this layout.
        setContentView(requestContentLayout());
        createViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TelvaRo.appContext = this;
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so a loading indicator shown through CommonUtils is closed
        // while this window still exists.
        CommonUtils.dismissLoading();
        super.onDestroy();
    }

    /**
     * 为视图设置监听器
     */
    protected void setClickListener(View... views) {
        for (View view : views) {
            // Every view passed here reports to onClick and so goes through the rapid-click
            // filter.
            view.setOnClickListener(this);
        }
    }

    /**
     * 设置请求服务器所返回的数据
     */
    public void setDataHolder(XmlData dataHolder) {
        this.dataHolder = dataHolder;
    }

    /**
     * 显示Toast
     */
    protected void showToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

    protected void preStartActivity(Class<?> cls) {
        // Reuses the intent this activity was started with, so its extras travel on to the next
        // screen; the shared field is retargeted in place.
        intent.setClass(this, cls);
        startActivity(intent);
    }

    protected void preStartActivity(Class<?> cls, Intent intent) {
        // A null intent is replaced by a fresh one with no extras; a given intent is retargeted at
        // cls and keeps its extras.
        if (intent != null) {
            intent.setClass(mContext, cls);
        } else {
            intent = new Intent(mContext, cls);
        }

        startActivity(intent);
    }

    protected void preStartActivity(Class<?> cls, Intent intent, int requestCode) {
        if (intent != null) {
            intent.setClass(mContext, cls);
        } else {
            intent = new Intent(mContext, cls);
        }

        // The result comes back to this activity's onActivityResult with requestCode.
        startActivityForResult(intent, requestCode);
    }

    /**
     * 设置无数据图层
     *
     * @param type 1:"还没有商品哦~" 2:"还没有订单哦~" 3:"还没有消息哦~" 4:"还没有会员哦~"
     *             5:"还没有账单记录哦~" 6:"还没有收藏店铺哦~" 7:"还没有交易哦~"
     * @param show 是否显示无数据图层
     */
    public void setNothingView(int type, boolean show) {
        // The layout must contain nothing_layout, otherwise the lookup returns null and
        // setVisibility throws.
        nothingLl = getViewById(nothingLl, R.id.nothing_layout);
        if (show) {
            nothingLl.setVisibility(View.VISIBLE);
            ImageView nothingImg = getViewById(nothingLl, null, R.id.nothing_icon);
            TextView nothingText = getViewById(nothingLl, null, R.id.nothing_text);
            // A type outside 1 to 7 still shows the panel but keeps whatever icon and text it last
            // had.
            switch (type) {
                case 1:
                    nothingImg.setImageResource(R.drawable.icon_bitmap);
                    nothingText.setText("还没有商品哦~");
                    break;
                case 2:
                    nothingImg.setImageResource(R.drawable.icon_order);
                    nothingText.setText("还没有订单哦~");
                    break;
                case 3:
                    nothingImg.setImageResource(R.drawable.icon_news);
                    nothingText.setText("还没有消息哦~");
                    break;
                case 4:
                    nothingImg.setImageResource(R.drawable.icon_member);
                    nothingText.setText("还没有会员哦~");
                    break;
                case 5:
                    nothingImg.setImageResource(R.drawable.icon_bill);
                    nothingText.setText("还没有账单记录哦~");
                    break;
                case 6:
                    nothingImg.setImageResource(R.drawable.icon_bitmap);
                    nothingText.setText("还没有收藏店铺哦~");
                    break;
                case 7:
                    nothingImg.setImageResource(R.drawable.icon_bitmap);
                    nothingText.setText("还没有交易哦~");
                    break;
                default:
                    break;
            }
        } else {
            nothingLl.setVisibility(View.GONE);
        }
    }

}
