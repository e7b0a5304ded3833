/*
 * Shows a carousel of ad pages for one item. When the activity is created, it requests product
 * info with the "id" argument and passes this fragment to the request. setData fills the ViewPager
 * and circle indicator from the first list in the reply, then posts message 1 to the handler.
 * Message 1 starts a Timer that advances index every three seconds, wrapping at the end, and posts
 * message 2, which moves the pager on the handler's thread. onDestroy cancels the timer and drops
 * queued messages.
 */
package jy.telvaro.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.Timer;
import java.util.TimerTask;

import jy.telvaro.R;
import telvaro.adapter.AdPageAdapter;
import jy.telvaro.net.request.FragmentProductInfoRequest;
import jy.telvaro.net.xmltools.XmlData;

/**
 * 轮播广告
 */
public class ADFragment extends BaseFragment {
    AdPageAdapter adapter;
    CirclePageIndicator indicator;
    ViewPager viewPager;
    @Override
    protected void initViews() {
        indicator = getViewById(indicator,R.id.ad_little_circle);
        viewPager = getViewById(viewPager,R.id.home_ad);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String itemId =  bundle.getString("id");
        new FragmentProductInfoRequest(this).buildRequest(new String[]{itemId});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ad, container,false);
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Removes every pending message, so a message 2 queued by the last timer tick cannot move
        // the pager after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void setData(XmlData data) {
        this.data = data;
        adapter = new AdPageAdapter(data.getListData().get(0).getListData());
        viewPager.setAdapter(adapter);
        // Reapplies the current index, so reloaded data keeps the page the carousel had reached.
        viewPager.setCurrentItem(index);
        indicator.setViewPager(viewPager);
        indicator.setPageColor(Color.WHITE);
        indicator.setFillColor(Color.GRAY);
        indicator.setVisibility(View.VISIBLE);
        handler.sendEmptyMessage(1);
    }
    private int index = 0;
    private Timer timer;
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // Any earlier timer is cancelled first, so repeated setData calls leave only one
                // timer ticking.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        index++;
                        // Wraps past the last page: with 3 pages, index 2 becomes 3, which exceeds
                        // 2, so it resets to 0.
                        if (index > adapter.getCount()-1) {
                            index = 0;
                        }
                        // The TimerTask runs on the Timer's own background thread, so the page
                        // change is handed to the handler instead of being done here.
                        handler.sendEmptyMessage(2);
                    }
                }, 3000, 3000);
                break;
            case 2:
                viewPager.setCurrentItem(index);
                break;
            }
            return false;
        }
    });
}
