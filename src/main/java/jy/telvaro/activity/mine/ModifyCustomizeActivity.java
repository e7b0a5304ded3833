/*
 * Edits one product category: it shows the category name in an editable field, lists the
 * category's products page by page, and saves a new name to the server. The category record
 * arrives as a serialized XmlData extra under "data", and its customizeId keys every request. The
 * field customizeName holds the last saved name, and the confirm button is visible only while the
 * text differs from it. onBackPressed reads that visibility as the unsaved-changes flag.
 * Pull-to-refresh and load-more both move curPage and go through queryData, whose callback either
 * rebuilds or extends the adapter.
 */
package jy.telvaro.activity.mine;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import telvaro.adapter.CustomizeListAdapter;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.CustomSwipeToRefresh;
import jy.telvaro.views.PromptDialog;

public class ModifyCustomizeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeToRefresh.OnLoadListener {
    EditText name;
    CustomizeListAdapter adapter;
    CustomSwipeToRefresh swipeToRefresh;
    ListView listView;
    ImageView performOk, leftReturn;
    String customizeName;
    /**
     * 1-based page of the product list last requested; onLoading raises it before the request and
     * a failed later page lowers it again.
     */
    int curPage = 1;

    @Override
    protected void createViews() {
        swipeToRefresh = getViewById(swipeToRefresh, R.id.modify_customize_swipe);
        listView = getViewById(listView, R.id.modify_product_list);
        swipeToRefresh.setSwipeableChildren(R.id.modify_product_list, R.id.nothing_layout);
        swipeToRefresh.setListView(listView);
        swipeToRefresh.setOnLoadListener(this);
        swipeToRefresh.setOnRefreshListener(this);

        name = getViewById(name, R.id.customize_name);
        performOk = getViewById(performOk, R.id.modify_customize_ok);

        // Must be read before the lines below that take customizeId and customizeName from it.
        dataHolder = (XmlData) intent.getSerializableExtra("data");
        leftReturn = getViewById(leftReturn, R.id.header_img_left);
        initHeader("");
        String customizeId = dataHolder.getValue("customizeId");
        customizeName = dataHolder.getValue("customizeName");
        name.setText(customizeName);
        // A category whose id is "0" cannot be renamed, so its field stays read-only.
        if ("0".equals(customizeId))
            name.setEnabled(false);
        else
            name.setEnabled(true);
        // The watcher compares against the field customizeName rather than the intent value;
        // modifyName updates that field after a save, so typing the saved name again hides the
        // button.
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                String newName = s.toString();
                // Show the confirm button only for a changed, non-blank name
                if (!customizeName.equals(newName) && !CommonUtils.isBlank(newName))
                    performOk.setVisibility(View.VISIBLE);
                else
                    performOk.setVisibility(View.GONE);
            }
        });

        setClickListener(leftReturn, performOk);
        // Shows the spinner for the first load, because queryData does not turn it on itself.
        swipeToRefresh.setRefreshing(true);
        queryData();
    }

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_modify_customize;
    }

    @Override
    protected void viewClick(View v) {
        if (v == leftReturn) onBackPressed();
        else if (v == performOk) {
            // Shadows the field of the same name; the text is trimmed before it is checked and
            // sent.
            String customizeName = name.getText().toString().trim();
            try {
                // Length is counted in encoded bytes, not characters, and must fall within 3 to
                // 20; if encoding throws, the exception is only printed and the save still goes
                // ahead.
                if (customizeName.getBytes("").length < 3){
                    showToast("");
                    return;
                }
                if (customizeName.getBytes("").length > 20){
                    showToast("\u5206\u7c7b\u540d\u79f0\u8fc7\u957f");
                    return;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // false keeps the activity open after a successful save.
            modifyName(customizeName, false);
        }
    }

    @Override
    public void onBackPressed() {
        // Ask whether to save when the name has unsaved changes
        if (performOk.isShown()) {
            // Only reached while the confirm button is visible, that is, while the text differs
            // from the saved name.
            final PromptDialog dialog = new PromptDialog(mContext, "\u5f53\u524d\u5206\u7c7b\u5df2\u7ecf\u53d8\u52a8\uff0c\u662f\u5426\u9700\u8981\u4fdd\u5b58\uff1f", PromptDialog.THEME.OK_AND_CANCEL);
            dialog.show();
            dialog.setOkButton("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Unlike the button path, this name is not trimmed before the byte-length
                    // checks.
                    String customizeName = name.getText().toString();
                    try {
                        if (customizeName.getBytes("").length < 3){
                            showToast("");
                            return;
                        }
                        if (customizeName.getBytes("").length > 20){
                            showToast("\u5206\u7c7b\u540d\u79f0\u8fc7\u957f");
                            return;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // true makes a successful save finish the activity.
                    modifyName(customizeName, true);
                }
            });
            dialog.setCancelButton("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls the superclass directly so that leaving skips this override's
                    // unsaved-changes check and does not show the dialog again.
                    ModifyCustomizeActivity.super.onBackPressed();
                }
            });
        }
        else super.onBackPressed();
    }

    /**
     * Renames the category with operationType 5 on ProductManage; on success the server's name
     * becomes the new baseline, which hides the confirm button, and callBack decides whether to
     * finish.
     */
    private void modifyName(final String name, final boolean callBack){
        CommonUtils.showLoading();
        FormRequest request = new FormRequest();
        HashMap<String, Object> map = new HashMap<>();
        map.put("operationType", 5);
        map.put("customizeName", name);
        map.put("customizeId", dataHolder.getValue("customizeId"));
        map.put("userId", TelvaRo.getLoginUserId());
        request.post("ProductManage", map, new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData xmlData) {
                CommonUtils.dismissLoading();
                // Takes the baseline from the response rather than from the name that was sent, so
                // later comparisons match what the server stored.
                customizeName = xmlData.getValue("customizeName");
                performOk.setVisibility(View.GONE);
                showToast("\u5206\u7c7b\u540d\u79f0\u4fee\u6539\u6210\u529f");
                if (callBack) ModifyCustomizeActivity.this.finish();
            }
            @Override
            public void onFailed(XmlData data, String message) {
                CommonUtils.dismissLoading();
                // The server's own description, when a response exists, replaces the transport
                // message.
                if (data != null) message = data.getRespDesc();
                if (message != null) showToast(message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful result for request code 200 that carries data; the returned
        // product goes back to the server as a category change.
        if (resultCode == RESULT_OK && requestCode == 200 && data != null) {
            XmlData product = (XmlData) data.getSerializableExtra("data");
            reqProductManage(product, 1, 0);
        }
    }

    @Override
    public void onLoading() {
        // Advances before the request; queryData's failure path moves it back.
        curPage += 1;
        swipeToRefresh.setLoading(true);
        queryData();
    }

    @Override
    public void onRefresh() {
        curPage = 1;
        swipeToRefresh.setRefreshing(true);
        queryData();
    }

    private void queryData() {
        FormRequest request = new FormRequest();
        HashMap<String, Object> map = new HashMap<>();
        map.put("customizeId", dataHolder.getValue("customizeId"));
        map.put("page", curPage);
        map.put("pageSize", 10);
        map.put("status", 10);
        map.put("userId", TelvaRo.getLoginUserId());
        request.post("ProductManageList", map, new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData xmlData) {
                swipeToRefresh.setLoading(false);
                swipeToRefresh.setRefreshing(false);
                // Integer.valueOf throws on a missing or non-numeric pageCount. With pageCount 3,
                // pages 1 and 2 allow load-more and page 3 does not; with pageCount 1, load-more
                // is never enabled.
                int count = Integer.valueOf(xmlData.getValue("pageCount"));
                if (count > 1 && curPage != count) swipeToRefresh.setCanLoad(true);
                else swipeToRefresh.setCanLoad(false);

                // The rows are the children of the first list element; page 1 replaces the adapter
                // and later pages append to the existing one.
                ArrayList<XmlData> list = xmlData.getListData().get(0).getListData();
                if (curPage == 1) {
                    adapter = new CustomizeListAdapter(list, mContext);
                    listView.setAdapter(adapter);
                }
                else adapter.addItems(list);

                if (adapter.getCount() == 0) setNothingView(1, true);
                else setNothingView(1, false);
            }

            @Override
            public void onFailed(XmlData data, String message) {
                swipeToRefresh.setLoading(false);
                swipeToRefresh.setRefreshing(false);
                // A failed later page is rolled back so that the next load-more asks for the same
                // page again.
                if (curPage == 1) setNothingView(1, true);
                else curPage -= 1;
                if (data != null) message = data.getRespDesc();
                if (message != null) showToast(message);
            }
        });
    }

    /**
     * Does nothing for a null product. operationType 1 also sends the product's customizeId, and
     * any success reloads the list from page 1.
     */
    private void reqProductManage(XmlData product, final int operationType,final int type) {
        if (product != null) {
            String flag = product.getValue("flag");
            FormRequest request = new FormRequest();
            HashMap<String, Object> map = new HashMap<>();
            map.put("flag", flag);
            map.put("operationType", operationType);

            if (operationType == 1) map.put("customizeId", product.getValue("customizeId"));
            map.put("productId", product.getValue("productId"));
            map.put("userId", TelvaRo.getLoginUserId());
            request.post("ProductManage", map, new BaseRequest.Callback() {
                @Override
                public void onComplete(XmlData xmlData) {
                    if (operationType == 1) showToast("\u4fee\u6539\u5206\u7c7b\u6210\u529f");
                    // The change can move a product out of this category, so the list restarts at
                    // page 1 instead of keeping the loaded pages.
                    curPage = 1;
                    swipeToRefresh.setRefreshing(true);
                    queryData();
                }
                @Override
                public void onFailed(XmlData data, String message) {
                    if (!CommonUtils.isBlank(data)) message = data.getRespDesc();
                    if (!CommonUtils.isBlank(message)) CommonUtils.showPrompt(message);
                }
            });
        }
    }
}
