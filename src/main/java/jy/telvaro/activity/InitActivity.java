/*
 * Splash screen: createViews starts three rotation and fan animations and stores the device ID
 * from TelephonyManager in TelvaRo.pendingJumpUrl. Each onResume schedules initTask on a view to
 * run after 2 seconds and onPause removes it, so leaving early cancels the start and returning
 * restarts the full delay. initTask creates and builds an InitializationRequest from the launch
 * intent, which a back press cancels once it exists.
 */
package jy.telvaro.activity;

import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.net.request.InitializationRequest;

public class InitActivity extends BaseActivity {

    // 内圆
    private ImageView circle_in;
    // 外圆
    private ImageView circle_out;
    // 扇形
    private ImageView circle_mid;
    InitializationRequest testRequest;
    /**
     * Kept in one final field because removeCallbacks only removes the same Runnable instance that
     * was posted.
     */
    private final Runnable initTask = new Runnable() {

        @Override public void run() {
            testRequest = new InitializationRequest(intent);
            testRequest.buildRequest();
        }
    };

    @Override protected int requestContentLayout() {
        return R.layout.activity_init;
    }

    @Override protected void createViews() {
        circle_in = (ImageView) findViewById(R.id.init_circle_in);
        circle_out = (ImageView) findViewById(R.id.init_circle_out);
        circle_mid = (ImageView) findViewById(R.id.init_circle_mid);
        Animation circle_anim = AnimationUtils.loadAnimation(this, R.anim.circle_around);
        circle_anim.setInterpolator(new LinearInterpolator());
        Animation circle_out_anim = AnimationUtils.loadAnimation(this, R.anim.circle_around);
        circle_out_anim.setInterpolator(new LinearInterpolator());
        Animation anim_mid = AnimationUtils.loadAnimation(this, R.anim.circle_fan);
        anim_mid.setInterpolator(new LinearInterpolator());
        circle_in.startAnimation(circle_anim);
        circle_out.startAnimation(circle_out_anim);
        circle_mid.startAnimation(anim_mid);
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        String deviceId = tm.getDeviceId();
        TelvaRo.pendingJumpUrl = deviceId;
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        if (testRequest != null) {
            testRequest.cancel();
        }

    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override protected void onPause() {
        super.onPause();
        // Must use the same view and Runnable as postDelayed in onResume, otherwise the pending
        // task would still fire after the screen is paused.
        getViewById(circle_in, R.id.init_image).removeCallbacks(initTask);
        JPushInterface.onPause(this);
    }

    @Override protected void onResume() {
        super.onResume();

        // Runs 2000 ms after each resume on the main thread, through the view's message queue.
        getViewById(circle_in, R.id.init_image).postDelayed(initTask, 2000);

        JPushInterface.onResume(this);
    }
}
