/*
 * Base class for the app's fragments. onCreate caches the arguments bundle and host activity.
 * onActivityCreated fetches the support FragmentManager and then calls the subclass's initViews,
 * so view lookups there run once the view exists. Clicks on views registered with setClickListener
 * pass a rapid-click guard and then reach viewClick. It also offers typed view lookup, activity
 * launch helpers, an empty-state panel chosen by type number, and a data field that subclasses
 * fill from server replies.
 */
package jy.telvaro.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;

public abstract class BaseFragment extends Fragment implements View.OnClickListener{
    protected Context mContext;
    protected Bundle bundle;
    /**服务器返回的数据*/
    public  XmlData data;
    protected FragmentManager fm;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires an attached activity; initViews follows, so subclasses can already use fm
        // there.
        fm = getActivity().getSupportFragmentManager();
        initViews();
    }

    /**当点击事件产生时调用 子类只需要实现viewClick方法即可*/
    @Override
    public void onClick(View v) {
        // A click flagged as rapid is dropped, and viewClick is not called.
        if (CommonUtils.isRapidClick()) {//防止快速多次点击
            return;
        }
        viewClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();
        // mContext is the host activity itself; subclasses cast it to Activity.
        mContext = getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    protected View getViewById(int id) {
        return getView().findViewById(id);
    }

    @SuppressWarnings("unchecked")
    protected <T> T getViewById(View v, T t, int id) {
        return (T) v.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    protected <T> T getViewById(T t, int id) {
        // Uses getView(), so it works only after onCreateView has returned a view.
        return (T) getView().findViewById(id);
    }

    protected abstract void initViews();

    @Override
    public void onResume() {
        super.onResume();
        /** 恢复时把JLiBom记录的当前Activity更新为本页面所在的Activity */
        TelvaRo.appContext = getActivity();
    }
    
    

    @SuppressWarnings("rawtypes")
    protected void preStartActivity(Class c) {
        startActivity(new Intent(mContext, c));
    }

    @SuppressWarnings("rawtypes")
    protected void preStartActivity(Class c, Intent intent) {
        // An intent passed in keeps its extras and flags and only has its target class set; null
        // gets a new plain intent.
        if (intent != null) {
            intent.setClass(mContext, c);
        } else {
            intent = new Intent(mContext, c);
        }
        startActivity(intent);
    }

    protected void setClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    protected void viewClick(View v) {

    }

    /** 给定想要展示的缺省页类型*/
    private LinearLayout nothingLl;//缺省页布局
    public void setNothingView(int type,boolean isShow){
        // Looked up in the fragment's view on each call, so every layout using this must contain
        // nothing_layout with nothing_icon and nothing_text inside it.
        nothingLl = getViewById(nothingLl, R.id.nothing_layout);
        if (isShow) {
            nothingLl.setVisibility(View.VISIBLE);
            ImageView icon = (ImageView) getViewById(nothingLl,null, R.id.nothing_icon);
            TextView show = (TextView) getViewById(nothingLl, null, R.id.nothing_text);
            // Types 1 to 6 pick an icon and message; any other type shows the panel with whatever
            // icon and text it already held.
            switch (type) {
            case 1://商品
                icon.setImageResource(R.drawable.icon_bitmap);
                show.setText("还没有商品哦~");
                break;
            case 2://订单
                icon.setImageResource(R.drawable.icon_order);
                show.setText("还没有订单哦~");
                break;
            case 3://消息
                icon.setImageResource(R.drawable.icon_news);
                show.setText("还没有消息哦~");
                break;
            case 4://银行账户
                icon.setImageResource(R.drawable.icon_credit_card);
                show.setText("还没有绑定银行账户哦~");
                break;
            case 5://数据
                icon.setImageResource(R.drawable.icon_bitmap);
                show.setText("还没有数据哦~");
                break;
            case 6://收货地址
                icon.setImageResource(R.drawable.icon_address);
                show.setText("还没有添加地址哦~");
                break;
            }
        }else{
            nothingLl.setVisibility(View.GONE);
        }
    }
    /**
     * No-op by default; subclasses such as ADFragment override it to take loaded data.
     */
    public void setData(XmlData data){
        //Do nothing
    }
    public void showToast(String describe){
        Toast.makeText(mContext, describe, Toast.LENGTH_SHORT).show();
    }
}
