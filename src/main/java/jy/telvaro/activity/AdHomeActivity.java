/*
 * Splash screen showing an ad image with a skip button and a countdown: a Timer fires every
 * second, decrements startTime and updates the ticker on the UI thread, and opens MainActivity
 * when it reaches zero. Skipping takes the same goMain path, and the timer is cancelled there and
 * in onDestroy.
 */
package jy.telvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import jy.telvaro.R;

public class AdHomeActivity extends BaseActivity {
    /**
     * 广告链接
     */
    public static final String AD_URI = "ad_uri";
    /**
     * 广告跳过
     */
    LinearLayout adJump;
    /**
     * 倒计时
     */
    TextView adTicker;
    /**
     * 广告图
     */
    ImageView adView;
    /**
     * Seconds left; the first tick comes after one second, so the ticker shows 2, then 1, and
     * goMain runs at three seconds.
     */
    int startTime = 3;
    String adUri;
    Timer timer;

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_ad;
    }

    @Override
    protected void createViews() {
        adJump = getViewById(adJump, R.id.ad_jump_ll);
        adTicker = getViewById(adTicker, R.id.ad_tv_ticker);
        adView = getViewById(adView, R.id.ad_views);
        adJump.setOnClickListener(this);
        adView.setOnClickListener(this);
        timer = new Timer();
        //不论是否有广告图片,倒计时依旧启动
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                startTime--;
                if (startTime == 0) {
                    goMain();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adTicker.setText("" + startTime);
                        }
                    });
                }
            }
        }, 1000, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adUri = intent.getStringExtra(AD_URI);
    }

    @Override
    protected void viewClick(View v) {
        switch (v.getId()) {
            case R.id.ad_jump_ll:
                goMain();
                break;
        }
    }

    private void goMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
        // Cancelling from inside the running task stops any later ticks; the skip path cancels the
        // timer the same way.
        timer.cancel();
    }

    @Override
    protected void onDestroy() {
        // timer is only created in createViews, so it may still be null here.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
