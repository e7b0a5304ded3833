/*
 * Manages the user's custom product categories through the "ProductManage" form request. onResume
 * loads the list with a type-6 request. The list rows, the default-category row and the add and
 * delete buttons start further requests: type 2 with a new name, type 5 with an id and a new name,
 * and type 7 with an id. Each successful 2, 5 or 7 chains a type-6 reload. Only the type-6
 * response fills the header texts, dataHolder and the adapter, and only that response or a failure
 * dismisses the loading indicator. Tapping a row or the default row opens ModifyCustomizeActivity
 * with that category's data.
 */
package jy.telvaro.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.activity.mine.ModifyCustomizeActivity;
import jy.telvaro.activity.shop.adapter.SortManagementAdapter;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.ActionSheetDialog;
import jy.telvaro.views.ClearEditText;
import jy.telvaro.views.PromptDialog;

public class SortManagementActivity extends BaseActivity {
    @Override
    protected int requestContentLayout() {
        return R.layout.activity_sort_management;
    }
    /**
     * Rows shown by the adapter; the field is replaced with the list from each type-6 response and
     * passed on through setItems.
     */
    ArrayList<XmlData> xs = new ArrayList<XmlData>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    RelativeLayout titleRoot;
    TextView title;
    ImageView returnImg;

    TextView tv_sort_01;
    TextView tv_sort_02;

    LinearLayout btn_del;
    LinearLayout btn_add;
    RelativeLayout defaultCustomize;
    private ListView listView;
    SortManagementAdapter adapter;


    @Override
    protected void createViews() {
        titleRoot = getViewById(titleRoot, R.id.title);

        title = getViewById(titleRoot, title, R.id.header_tv_title);
        returnImg = getViewById(titleRoot, returnImg, R.id.header_img_left);
        title.setText(R.string.str_comm_sort_title);
        returnImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_sort_01 = getViewById(tv_sort_01,R.id.tv_sort_01);
        tv_sort_02 = getViewById(tv_sort_02,R.id.tv_sort_02);
        defaultCustomize =  getViewById(defaultCustomize,R.id.rl_details);
        setClickListener(defaultCustomize);

        btn_del =  getViewById(btn_del, R.id.btn_del);
        btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected position of -1 means no category is picked; the guard keeps
                // showDialog and delType from reaching getDataAt(-1).
                if(adapter.getSelectedPosition()==-1){
                    showToast("请选择需要删除的分类");
                    return;
                }
                showDialog();
            }
        });
        btn_add =  getViewById(btn_del, R.id.btn_add);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog("","");
            }
        });

        listView = getViewById(listView, R.id.list_commodity_01);
        // The adapter starts on the empty xs, so the list stays blank until the type-6 request
        // sent from onResume returns.
        adapter = new SortManagementAdapter(xs);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A row tap opens the edit screen for that row's XmlData; deletion instead goes
                // through the adapter's selected position and the delete button.
                editCustomize(adapter.getDataAt(position));
            }
        });
    }
    /**
     * Passes the category to ModifyCustomizeActivity under the extra key "data". Both list rows
     * and the default row use the keys customizeName and customizeId.
     */
    private void editCustomize(XmlData xmlData){
        Intent intent = new Intent();
        intent.putExtra("data",xmlData);
        preStartActivity(ModifyCustomizeActivity.class,intent);
    }
    private void delType(){
        // count is the selected category's product count. A blank value or a value of 0 or less
        // deletes at once; a positive value first shows a warning that its products move to the
        // default category. A non-numeric count makes Integer.valueOf throw NumberFormatException.
        String count = adapter.getDataAt(adapter.getSelectedPosition()).getValue("count");
        if(CommonUtils.isBlank(count)||Integer.valueOf(count)<=0){
            requData(7, adapter.getSelectedCustomizeId(),  "");
        }else {
            final PromptDialog dialog = new PromptDialog(mContext, "该分类下面已有商品，删除后商品将移动到默认分类下", PromptDialog.THEME.OK_AND_CANCEL);
            dialog.show();
            dialog.setOkButton("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    requData(7, adapter.getSelectedCustomizeId(),  "");
                }
            });
        }
    }
    /**
     * Builds the form map from operationType, adds the fields that type needs and the logged-in
     * userId, then posts it. The callback branches on the same type, so each call both sends and
     * handles its own kind of request.
     */
    private void requData(final int operationType,String customizeId,String customizeName) {
        CommonUtils.showLoading();
        FormRequest request = new FormRequest();
        HashMap<String, Object> map = new HashMap<>();
        map.put("operationType", operationType);
        // Type 6 matches no case, so the reload sends only operationType and userId.
        switch (operationType){
            case 2:
                map.put("customizeName", customizeName);
                break;
            case 5:
                map.put("customizeName", customizeName);
                map.put("customizeId", customizeId);
                break;
            case 7:
                map.put("customizeId", customizeId);
                break;
        }
        map.put("userId", TelvaRo.getLoginUserId());
        request.post("ProductManage", map, new BaseRequest.Callback() {

            @Override
            public void onComplete(XmlData result) {
                // Types 2, 5 and 7 do not dismiss the loading indicator; they hand it to the
                // chained type-6 call, so it stays up until the refreshed list arrives.
                switch (operationType){
                    case 2:
                        requData(6, "", "");
                        break;
                    case 5:
                        requData(6, "", "");
                        break;
                    case 6:
                        CommonUtils.dismissLoading();
                        dataHolder = result;
                        tv_sort_01.setText(result.getValue("defaultCustomizeName"));
                        tv_sort_02.setText(result.getValue("defaultCustomizeProductCount") + "");
                        // The category list is the list data of the first child of the response.
                        // The cast requires an ArrayList, and after this xs and the adapter point
                        // at the same list.
                        xs = (ArrayList<XmlData>) result.getListData().get(0).getListData();
                        adapter.setItems(xs);
                        break;
                    case 7:
                        requData(6, "", "");
                        break;

                }
            }

            @Override
            public void onFailed(XmlData result, String error) {
                CommonUtils.dismissLoading();
                // The server's response description, when a result is present, replaces the
                // transport error text; no toast is shown if both are null.
                if (result != null) {
                    error = result.getRespDesc();
                }
                if (error != null)
                    showToast(error);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes edits made in ModifyCustomizeActivity show on return.
        requData(6, "", "");
    }
    public void showDialog() {
        // The dialog has an empty message and, with setCancelable(false), closes only through its
        // two buttons; OK leads to delType.
        final PromptDialog dialog = new PromptDialog(TelvaRo.appContext, "", PromptDialog.THEME.OK_AND_CANCEL);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setOkButton(CommonUtils.getStringRes(R.string.dialog_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                delType();
            }
        });
        dialog.setCancelButton(CommonUtils.getStringRes(R.string.dialog_cancel), new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
    @Override
    protected void viewClick(View v) {
        // The default category is not in the list, so it is rebuilt from the last type-6 response
        // kept in dataHolder, under the same two keys that list rows use.
        if(v==defaultCustomize){
            XmlData xmlData = new XmlData();
            xmlData.setValue("customizeName" ,dataHolder.getValue("defaultCustomizeName"));
            xmlData.setValue("customizeId" ,dataHolder.getValue("defaultCustomizeid"));
            editCustomize(xmlData);
        }
    }
    /**
     * An empty currentName means a new category (type 2); a non-empty one renames customizeId
     * (type 5). The only call shown passes two empty strings.
     */
    private void showAddDialog(final String currentName, final String customizeId) {
        final ActionSheetDialog dialog = new ActionSheetDialog(mContext, Gravity.CENTER);
        View dialogV = LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.layout_comm_dialog_add_sort, null);
        dialog.setContentView(dialogV);
        final ClearEditText text = (ClearEditText) dialogV.findViewById(R.id.cet_dialog);
        text.enableLocalTouchCoords();
        text.requestFocusFromTouch();
        dialog.show();

        if (!CommonUtils.isBlank(currentName)) {
            text.setText(currentName);
        }

        dialogV.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogV.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The name is trimmed, so input of spaces only counts as empty: a hint toast is
                // shown and the dialog stays open.
                String name = text.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast(getString(R.string.dialog_content_hint));
                } else {
                    if (!CommonUtils.isBlank(currentName)) {
                        // Renaming to the unchanged name closes the dialog with a toast and sends
                        // no request.
                        if (name.equals(currentName)) {
                            showToast("该分类已存在");
                            dialog.dismiss();
                            return;
                        }
                        requData(5, customizeId,name);
                    }else {
                        requData(2,"",name);
                    }
                    // The dialog closes as soon as the request is sent; the result arrives later
                    // through requData's callback.
                    dialog.dismiss();
                }

            }
        });
    }
}
