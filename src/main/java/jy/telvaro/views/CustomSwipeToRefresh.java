/*
 * Pull-to-refresh layout that also loads more items when its ListView is scrolled to the last
 * item. setListView makes this layout the list's scroll listener and installs a footer with a
 * progress bar and tip text; setCanLoad adds or removes that footer. onScroll calls the load
 * listener when loading is allowed, nothing is loading or refreshing, and the last item is
 * visible; the caller ends loading with setLoading(false).
 */
package jy.telvaro.views;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jy.telvaro.R;

public class CustomSwipeToRefresh extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        public void onLoading();
    }

    private boolean isLoading = false;
    private boolean canLoad = false;
    private ProgressBar progressBar;
    private TextView loadTip;
    private ListView mListView;
    private View mListViewFooter;
    private OnLoadListener mOnLoadListener;
    private int scrollState;
    private View[] mSwipeableChildren;

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.text_color_light, R.color.red, R.color.history_blue);
        setSize(SwipeRefreshLayout.LARGE);
        setProgressBackgroundColorSchemeResource(R.color.white);
        // The spinner starts at offset 1 and rests at 100 px while refreshing; a pull of 200 px
        // starts a refresh.
        setProgressViewOffset(false, 1, 100);
        setDistanceToTriggerSync(200);

        mListViewFooter = LayoutInflater.from(context).inflate(R.layout.swipe_list_footer, null, false);
        loadTip = (TextView) mListViewFooter.findViewById(R.id.pull_to_refresh_loadmore_text);
        progressBar = (ProgressBar) mListViewFooter.findViewById(R.id.pull_to_refresh_load_progress);
    }

    /**
     * True when the view can still scroll toward its top. From API 14 this asks ViewCompat; below
     * that, a list counts as scrolled when its first visible item is past position 0 or its top
     * child sits above the top padding, and other views when scrollY is positive.
     */
    private static boolean canViewScrollUp(View view) {
        if (Build.VERSION.SDK_INT >= 14) {
            return ViewCompat.canScrollVertically(view, -1);
        } else {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return view.getScrollY() > 0;
            }
        }
    }

    private void loadData() {
        if (mOnLoadListener != null) {
            setLoading(true);
            mOnLoadListener.onLoading();
        }
    }

    @Override
    public boolean canChildScrollUp() {
        // Returns false as soon as one shown swipeable child is at its top, which lets a pull
        // start a refresh; with no children set, or none shown, it returns true and a pull does
        // not refresh.
        if (mSwipeableChildren != null && mSwipeableChildren.length > 0) {
            for (View v : mSwipeableChildren) {
                if (null != v && v.isShown() && !CustomSwipeToRefresh.canViewScrollUp(v)) {
                    return false;
                }
            }
        }
        return true;
    }

    
    public boolean canLoadMore() {
        return canLoad;
    }

    
    public View getmListViewFooter() {
        return mListViewFooter;
    }

    
    public boolean isBottom() {
        // True when the adapter's last position is on screen; a null list or adapter gives false.
        return mListView != null && mListView.getAdapter() != null
                && mListView.getLastVisiblePosition() == (mListView.getAdapter().getCount() - 1);
    }

    
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Only a touch scroll or a fling triggers loading, so an onScroll call while the list is
        // idle does not.
        if (canLoad && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                && !isLoading && isBottom() && !isRefreshing()) {
            loadData();
            // Set even when no listener is registered, so loading is not triggered again until
            // setLoading(false).
            isLoading = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    /**
     * 设置是不是还能加载更多
     * @param b
     */
    public void setCanLoad(boolean b) {
        canLoad = b;
        if (canLoad) {
            // Needs mListView from setListView; the footer-count check keeps the footer from being
            // added twice.
            if (mListView.getFooterViewsCount() == 0) {
                mListView.addFooterView(mListViewFooter);
            }
            progressBar.setVisibility(View.VISIBLE);
            loadTip.setText(R.string.load);
        } else {
            mListView.removeFooterView(mListViewFooter);
        }
    }

    /**
     * 用户在要带刷新中声明此刷新控件中的listview
     * @param lv
     */
    public void setListView(ListView lv) {
        // Call before setCanLoad, which uses mListView without a null check.
        mListView = lv;
        mListView.setOnScrollListener(this);
        mListView.addFooterView(mListViewFooter);
        if (canLoad) {
            progressBar.setVisibility(View.VISIBLE);
            loadTip.setText(R.string.load);
        } else {
            mListView.removeFooterView(mListViewFooter);
        }
    }

    /**
     * 设置是否在加载数据中
     * @param b
     */
    public void setLoading(boolean b) {
        isLoading = b;
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
            loadTip.setText(R.string.load);
        } else {
            //加载完数据的时候调用
            progressBar.setVisibility(View.GONE);
            loadTip.setText(R.string.up_to_refresh);
        }
    }

    public void setOnLoadListener(OnLoadListener l) {
        mOnLoadListener = l;
    }

    /**
     * 设置子视图中哪些是用于滑动的
     */
    public void setSwipeableChildren(final int... swipeableChildrenIds) {
        // Java assertions are disabled by default, so a null array fails at the length read below
        // instead.
        assert swipeableChildrenIds != null;

        mSwipeableChildren = new View[swipeableChildrenIds.length];
        for (int i = 0; i < swipeableChildrenIds.length; i++) {
            // findViewById searches this layout's hierarchy, so the children must exist before
            // this call; an unknown id stores null, which canChildScrollUp skips.
            mSwipeableChildren[i] = findViewById(swipeableChildrenIds[i]);
        }
    }
}
