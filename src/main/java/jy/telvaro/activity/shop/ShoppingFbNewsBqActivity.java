/*
 * Shows a list of labels fetched from the server and returns the user's choice to the caller
 * through the activity result. createViews, an override from BaseActivity, wires up the views in
 * initview and then sends the LabelList request, whose callback fills mData and binds a new
 * SimpleAdapter to the list. Picking a row, or tapping the row that offers the typed text, puts
 * the chosen text under the result key with result code -1. The cancel text returns code 4000 and
 * the back key returns -1, both with the launching intent.
 */
package jy.telvaro.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.NamedRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.ClearEditText;

/**
 * 发布信息 --选择标签
 * <p/>
 * 调用此界面时使用startActivityForResult，因为选择标签后会调用finish销毁界面并返回参数
 *
 */
public class ShoppingFbNewsBqActivity extends BaseActivity implements View.OnClickListener {
    private Intent intent;  //点击返回按钮调用
    private String[] mListTitle = {"海淘","买家秀","预售","优惠券","代金券","全新","闲置","人气"};
    /**
     * Rows for the SimpleAdapter, each a map with a single title key; refilled by every successful
     * request.
     */
    private ArrayList<Map<String,Object>> mData=new ArrayList<>();
    private TextView tv_bq,tv_qx;  //标签提示,取消按钮
    private ClearEditText ed_bq;   // 标签输入框
    private LinearLayout lin_bq;    //标签选择界面最上边的界面
    private ListView listView;
    SimpleAdapter adapter;

    /**
     * Message 0 re-runs initview on the thread whose looper the handler was created on.
     */
    private Handler handler=new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what){
                case 0:
                initview();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int requestContentLayout() {
        return R.layout.shopping_fb_bq;
    }

    @Override
    protected void createViews() {
        // initview runs first so that listView exists by the time the request callback sets its
        // adapter.
        initview();
        sendRequest();
    }

    /**
     * 发送网络请求获取标签
     */
    private void sendRequest(){
        CommonUtils.showLoading();
        new NamedRequest("LabelList", new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData xmlData) {
                // Cleared before refilling so that a repeated request does not duplicate rows.
                if(mData!=null){
                    mData.clear();
                }
                // Expects the labels as children of the first list element. A response with no
                // list elements yields an empty label list.
                XmlData item=xmlData.getListData().isEmpty()?null:xmlData.getListData().get(0);
                List<XmlData> list=item==null?new ArrayList<XmlData>():item.getListData();
                for(XmlData data:list){
                    Map<String,Object> map=new HashMap<>();
                    map.put("title",data.getValue("labelName"));
                    mData.add(map);
                }
                CommonUtils.dismissLoading();

                 // Binds each map's title value to tv_bq_item in the row layout.
                 adapter=new SimpleAdapter(
                         mContext,
                         mData,
                         R.layout.shopping_fb_bq_item,
                         new String[]{"title"},
                         new int[]{R.id.tv_bq_item});
                listView.setAdapter(adapter);


            }

            @Override
            public void onFailed(XmlData xmlData, String s) {
                CommonUtils.dismissLoading();
                // The description from a non-blank response object replaces the message passed in;
                // the prompt appears only when some text remains.
                if(!CommonUtils.isBlank(xmlData)){
                    s=xmlData.getRespDesc();
                }
                if(!CommonUtils.isBlank(s)){
                    CommonUtils.showPrompt(s);
                }
            }
        });
    }



    public void initview(){
        // The launching intent is kept so that cancel and back can hand it back as their result
        // data.
        intent = new Intent();
        intent=getIntent();
        ed_bq = (ClearEditText) findViewById(R.id.ed_bq);
        tv_bq = (TextView) findViewById(R.id.tv_bq);
        tv_qx = (TextView) findViewById(R.id.tv_qx);
        tv_qx.setOnClickListener(this);
        lin_bq = (LinearLayout) findViewById(R.id.lin_bq);
        lin_bq.setOnClickListener(this);
        listView=(ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                Bundle b = new Bundle();
                // Returns the tapped label text under result with code -1, the value of RESULT_OK.
                b.putString("result", mData.get(position).get("title").toString());
                i.putExtras(b);
                ShoppingFbNewsBqActivity.this.setResult(-1, i);
                finish();
            }
        });

        ed_bq.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //当输入框开始输入文字时，显示标签widget
                if(!"".equals(ed_bq.getText().toString()) && ed_bq.getText().toString()!=null){
                    lin_bq.setVisibility(View.VISIBLE);
                    tv_bq.setText("添加热门标签: " + ed_bq.getText().toString());
                }else{
                    lin_bq.setVisibility(View.GONE);
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        if (v == tv_qx) {
            // Cancel reports code 4000 with the launching intent, which carries a result extra
            // only if the caller put one there.
            ShoppingFbNewsBqActivity.this.setResult(4000, intent);
            finish();
        } else if (v == lin_bq) {
            Intent i = new Intent();
            Bundle b = new Bundle();
            // The typed text is returned as it is, without trimming.
            b.putString("result", ed_bq.getText().toString());
            i.putExtras(b);
            ShoppingFbNewsBqActivity.this.setResult(-1, i);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event acts; repeats from a held key fall through. Returning false
        // leaves every key unconsumed.
        if ( ( keyCode == KeyEvent.KEYCODE_BACK ) && (event.getRepeatCount(  ) ==  0  )) {
            ShoppingFbNewsBqActivity.this.setResult(-1, intent);
            finish();
        }
        return false;
    }
}
