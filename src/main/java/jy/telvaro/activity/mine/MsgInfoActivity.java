/*
 * Shows one message's title, body and creation time, fetched from getNewsInfo with the message id
 * passed as the "data" extra. The id is read once in createViews, and pull-to-refresh reruns the
 * same query. Back, and the header button, return to MainActivity, starting it first if it is no
 * longer on the activity stack.
 */
package jy.telvaro.activity.mine;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import jy.telvaro.ActivityStack;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.activity.MainActivity;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.CustomSwipeToRefresh;

public class MsgInfoActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    CustomSwipeToRefresh swipeToRefresh;
    TextView title, time, info;
    String msgId;

    private void queryMsg() {
        swipeToRefresh.setRefreshing(true);
        FormRequest request = new FormRequest();
        HashMap<String, Object> map = new HashMap<>();
        // The user id comes from stored preferences, not from the login helper used by the list
        // screens.
        map.put("userId", CommonUtils.getPreference("userId"));
        map.put("msgId", msgId);
        map.put("appType", "02");
        request.post("getNewsInfo", map, new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData xmlData) {
                swipeToRefresh.setRefreshing(false);
                title.setText(xmlData.getValue("title"));
                info.setText(xmlData.getValue("msgInfo"));
                time.setText(xmlData.getValue("createTime"));
            }

            @Override
            public void onFailed(XmlData data, String message) {
                swipeToRefresh.setRefreshing(false);
                if (!CommonUtils.isBlank(data)) message = data.getRespDesc();
                if (!CommonUtils.isBlank(message)) CommonUtils.showPrompt(message);
            }
        });
    }

    @Override
    protected void createViews() {
        initHeader("");
        findViewById(R.id.header_img_left).setOnClickListener(this);
        swipeToRefresh = getViewById(swipeToRefresh, R.id.pull_to_refresh);
        swipeToRefresh.setSwipeableChildren(R.id.swipe_child);
        swipeToRefresh.setOnRefreshListener(this);
        swipeToRefresh.setRefreshing(true);
        title = getViewById(title, R.id.msg_detail_title);
        info = getViewById(info, R.id.msg_detail_info);
        time = getViewById(time, R.id.msg_detail_time);
        msgId = intent.getStringExtra("data");
        // With a blank id no request is made.
        if (!CommonUtils.isBlank(msgId)) queryMsg();
    }

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_msg_detail;
    }

    @Override
    public void onRefresh() {
        swipeToRefresh.setRefreshing(true);
        queryMsg();
    }

    @Override
    public void onBackPressed() {
        // Return to the main screen when it is no longer on the stack
        if (ActivityStack.getInstance().hasActivity(MainActivity.class)) super.onBackPressed();
        else {
            preStartActivity(MainActivity.class);
            finish();
        }
    }

    /**
     * Every click handled here leads back; the header button is the only view that registers this
     * listener.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        onBackPressed();
    }
}
