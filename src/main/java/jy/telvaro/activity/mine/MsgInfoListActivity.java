/*
 * Lists the user's messages page by page from getNewsList, opens a message's detail or link when
 * tapped, and marks messages as read. curPage goes to 1 on pull-to-refresh and up by one on
 * load-more, and each change is followed by queryMsg. queryMsg's callback builds the adapter on
 * page 1 and appends on later pages. The header text marks every message read after a confirmation
 * dialog. Back returns to MainActivity, starting it first if it is no longer on the activity
 * stack.
 */
package jy.telvaro.activity.mine;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import jy.telvaro.ActivityStack;
import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.AgreementActivity;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.activity.MainActivity;
import telvaro.adapter.MessageListAdapter;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.request.MarkNewsReadTask;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.CustomSwipeToRefresh;
import jy.telvaro.views.PromptDialog;

public class MsgInfoListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeToRefresh.OnLoadListener {
    private ImageView btnReturn;
    CustomSwipeToRefresh swipeToRefresh;
	private ListView list;
	private MessageListAdapter adapter;
    TextView allRead;
	/**
	 * 1-based page last requested; lowered again when a later page fails.
	 */
	private int curPage = 1;

    private void queryMsg() {
        FormRequest request = new FormRequest();
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", TelvaRo.getLoginUserId());
        map.put("page", curPage);
        map.put("pageSize", 10);
        map.put("appType", "02");
        request.post("getNewsList", map, new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData xmlData) {
                swipeToRefresh.setRefreshing(false);
                swipeToRefresh.setLoading(false);
                String count = xmlData.getValue("pageCount");
                // A blank pageCount disables load-more. With pageCount 3, load-more is allowed at
                // pages 1 and 2 and stops at page 3.
                if (!CommonUtils.isBlank(count) && Integer.valueOf(count)>1 && curPage<Integer.valueOf(count))
                    swipeToRefresh.setCanLoad(true);
                else
                    swipeToRefresh.setCanLoad(false);

                if (curPage == 1) {
                    // When the response has no list element, the list is hidden and the adapter
                    // may stay null, which is why the empty-view check below tests for null.
                    if (xmlData.getListData().size() > 0) {
                        list.setVisibility(View.VISIBLE);
                        adapter = new MessageListAdapter(mContext, xmlData.getListData().get(0).getListData());
                        list.setAdapter(adapter);
                    }
                    else list.setVisibility(View.GONE);
                }
                else adapter.addItems(xmlData.getListData().get(0).getListData());

                if (adapter == null || adapter.getCount() == 0) setNothingView(3, true);
                else setNothingView(3, false);
            }
            @Override
            public void onFailed(XmlData data, String message) {
                swipeToRefresh.setRefreshing(false);
                swipeToRefresh.setLoading(false);
                setNothingView(3, true);
                // Rolls back a failed later page so that the next load-more retries it; page 1
                // stays at 1.
                if (curPage > 1) curPage -= 1;
            }
        });
    }

	@Override
    protected void createViews() {
    	initHeader(getString(R.string.message));
        btnReturn = (ImageView) findViewById(R.id.header_img_left);
        btnReturn.setOnClickListener(this);
        allRead = (TextView) findViewById(R.id.header_tv_right);
        allRead.setText(R.string.all_read);
        allRead.setTextColor(getResources().getColor(R.color.red));
        allRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PromptDialog dialog = new PromptDialog(mContext, getString(R.string.all_read_tip), PromptDialog.THEME.OK_AND_CANCEL);
                dialog.show();
                dialog.setOkButton(getString(R.string.dialog_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No message ids: mark all messages as read
                        new MarkNewsReadTask().buildRequest(new String[0]);
                        // -1 marks every loaded row as read locally, without reloading the list.
                        if (adapter != null) adapter.markRead(-1);
                        dialog.dismiss();
                    }
                });
            }
        });

        list = (ListView) findViewById(R.id.listview);
        swipeToRefresh = getViewById(swipeToRefresh, R.id.pull_to_refresh);
        swipeToRefresh.setListView(list);
        swipeToRefresh.setSwipeableChildren(R.id.listview);
        swipeToRefresh.setOnLoadListener(this);
        swipeToRefresh.setOnRefreshListener(this);
        swipeToRefresh.setRefreshing(true);

    	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Integer.valueOf throws if messageCode is missing or not numeric.
                XmlData data = adapter.getData(position);
                int messageCode = Integer.valueOf(data.getValue("messageCode"));
                // 2100-2199: open the message detail
                if (messageCode>=2100 && messageCode<=2199) {
                    Intent intent = new Intent();
                    intent.putExtra("data", adapter.getData(position).getValue("msgId"));
                    preStartActivity(MsgInfoActivity.class, intent);
                }
                // 2200-2299: open the message link
                if (messageCode>=2200 && messageCode<=2299) {
                    // A mark-read request is built only for a row whose status is "0", and only on
                    // this link path; the detail path does not build one here.
                    if ("0".equals(data.getValue("status"))) {
                        new MarkNewsReadTask().buildRequest(new String[]{data.getValue("msgId")});
                    }

                    Intent intent = new Intent();
                    // The link screen gets the message-active type, the messageLink as its id and
                    // the title as its name.
                    intent.putExtra("url", AgreementActivity.AGREEMENT_TYPE.MESSAGE_ACTIVE);
                    intent.putExtra(AgreementActivity.ID, data.getValue("messageLink"));
                    intent.putExtra("name", data.getValue("title"));
                    preStartActivity(AgreementActivity.class, intent);
                }

                // Runs for every tapped row, including codes outside both ranges that open
                // nothing.
                adapter.markRead(position);
			}
		});
        queryMsg();
    }

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_account_msg;
    }

    @Override
    public void onLoading() {
        // Advances before the request; queryMsg's failure path moves it back.
        curPage += 1;
        swipeToRefresh.setLoading(true);
        queryMsg();
    }

    @Override
    public void onRefresh() {
        curPage = 1;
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
