/*
 * Lets the user pick one product category from a server-loaded list and add new categories. When
 * the HAS_AMOUNT extra is false, the choice is written into the caller's record and returned; when
 * it is true, the chosen category is used in a distribution request for the passed product.
 * createViews reads the extras, wires the buttons and the single-choice list, then loads
 * categories through requData with operation type 6. Add requests (type 2) and type-7 requests go
 * to the same ProductManage endpoint and chain into a fresh type-6 reload. After a successful
 * sell, a prompt offers to open another app if it is installed, or a web page otherwise.
 */
package jy.telvaro.activity.shop;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.AgreementActivity;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.activity.shop.adapter.SortSelectAdapter;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.DistributionProductRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.ActionSheetDialog;
import jy.telvaro.views.ClearEditText;
import jy.telvaro.views.MoneyText;
import jy.telvaro.views.PromptDialog;

public class SelectSortManagementActivity extends BaseActivity {
    /**
     * Backing list shared with the adapter and rebuilt on every type-6 response; after a load,
     * index 0 is always the default category built from the response's top-level fields.
     */
    ArrayList<XmlData> sortItems = new ArrayList<>();
    SortSelectAdapter adapter;
    RelativeLayout btn_add;
    private ListView listView;
    LinearLayout btn_confirm, btn_cancel;
    View black_view;
    public static final String DATA_TAG = "data";
    /**
     * Set from the HAS_AMOUNT extra; it picks the confirm behaviour (return the selection or sell
     * the product) and whether the amount panel is shown.
     */
    boolean hasAmount = false;
    public static final String HAS_AMOUNT = "has_amount";

    @Override
    protected void createViews() {
        hasAmount = intent.getBooleanExtra(HAS_AMOUNT, false);
        // Caller-supplied record: in return mode three category fields are written into it before
        // it is sent back, and in sell mode its productId is read.
        dataHolder = (XmlData) getIntent().getSerializableExtra(DATA_TAG);
        black_view = getViewById(black_view, R.id.black_view);
        btn_confirm = getViewById(btn_confirm, R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means no row has been chosen yet; only item clicks on the list change the
                // adapter's selection.
                if (adapter.getSelectedPosition() == -1) {
                    showToast("");
                } else {
                    XmlData selectXd = adapter.getDataAt(adapter.getSelectedPosition());
                    if (hasAmount) {
                        sellThisProduct(selectXd);
                    } else {
                        // Overwrites the category fields of the caller's record with those of the
                        // selected row and hands it back as RESULT_OK on the intent this screen
                        // was started with.
                        dataHolder.setValue("customizeId", selectXd.getValue("customizeId"));
                        dataHolder.setValue("customizeName", selectXd.getValue("customizeName"));
                        dataHolder.setValue("defaultCustomizeid", selectXd.getValue("defaultCustomizeid"));
                        intent.putExtra(DATA_TAG, dataHolder);
                        setResult(RESULT_OK, intent);
                        CommonUtils.dismissLoading();
                        finish();
                    }
                }
            }
        });
        btn_cancel = getViewById(btn_cancel, R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_add = getViewById(btn_add, R.id.btn_add);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });

        listView = getViewById(listView, R.id.list_commodity_01);
        adapter = new SortSelectAdapter(sortItems);
        listView.setAdapter(adapter);
        // Single choice lets only one category be highlighted; the adapter keeps the selected
        // index that confirm reads.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedPosition(position);
            }
        });
        // Initial load uses type 6, which sends only operationType and userId.
        requData(6, "");

        // Amount panel and plan link appear only in sell mode.
        if (hasAmount) {
            ((RelativeLayout) getViewById(null, R.id.management_ll)).setVisibility(View.VISIBLE);
            ((MoneyText) getViewById(null, R.id.sell_retail_amount))
                    .setText(dataHolder.getValue(""));
            ((MoneyText) getViewById(null, R.id.sell_sell_amount))
                    .setText(dataHolder.getValue(""));
            ((TextView) getViewById(null, R.id.retail_money_tip)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /*智能零售计划*/
                    Intent intent = new Intent();
                    intent.putExtra("url", AgreementActivity.AGREEMENT_TYPE.RETAIL_INFO);
                    preStartActivity(AgreementActivity.class, intent);
                }
            });
        }

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_select_sort_management;
    }

    /**
     * operationType selects the server action: 2 sends value as a new customizeName, 7 sends value
     * as customizeId, and 6 lists categories. Any other type sends just operationType and userId
     * and gets no handling in the callback.
     */
    private void requData(int operationType, String value) {
        CommonUtils.showLoading();
        FormRequest request = new FormRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("operationType", operationType);
        switch (operationType) {
            case 2:
                //新增用value当作参数
                params.put("customizeName", value);
                break;
            case 7:
                params.put("customizeId", value);
                break;
        }
        params.put("userId", TelvaRo.getLoginUserId());
        // The loading indicator shown above stays up across the chained reload for types 2 and 7.
        // It is dismissed only when a type-6 response or a failure arrives.
        request.post("ProductManage", params, new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData data) {
                switch (operationType) {
                    case 2:
                    case 7:
                        requData(6, "");
                        break;
                    case 6:
                        CommonUtils.dismissLoading();
                        // Cleared before refilling so repeated reloads don't stack duplicate rows.
                        sortItems.clear();

                        XmlData defaultCustomize = new XmlData();
                        defaultCustomize.setValue("count", data.getValue("defaultCustomizeProductCount"));
                        defaultCustomize.setValue("customizeId", data.getValue("defaultCustomizeid"));
                        defaultCustomize.setValue("customizeName", data.getValue("defaultCustomizeName"));
                        sortItems.add(defaultCustomize);
                        // Rows come from the first child node's list, so if the server returns 3
                        // categories, the list holds 4 with the default one at position 0.
                        sortItems.addAll(data.getListData().get(0).getListData());

                        // 将默认自定义分类和普通自定义分类放在同一个列表
                        adapter.setItems(sortItems);
                        break;
                }
            }

            @Override
            public void onFailed(XmlData data, String detail) {
                CommonUtils.dismissLoading();
                // A non-blank response description replaces the detail string; a prompt is shown
                // only when something non-blank remains.
                if (!CommonUtils.isBlank(data)) {
                    detail = data.getRespDesc();
                }
                if (!CommonUtils.isBlank(detail)) {
                    CommonUtils.showPrompt(detail);
                }
            }
        });
    }

    /**
     * Pairs the selected row's customizeId with the record's productId in a distribution request.
     * On success it shows the prompt dialog, and the screen stays open until that dialog closes
     * it.
     */
    private void sellThisProduct(XmlData selected) {
        CommonUtils.showLoading();
        DistributionProductRequest dpr = new DistributionProductRequest();
        dpr.buildRequest(selected.getValue("customizeId"), dataHolder.getValue("productId"));
        dpr.setCallback(new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData data) {
                CommonUtils.dismissLoading();
                showGo2Jlishop();
            }

            @Override
            public void onFailed(XmlData data, String detail) {
                CommonUtils.dismissLoading();
                if (!CommonUtils.isBlank(data)) {
                    detail = data.getRespDesc();
                }
                if (!CommonUtils.isBlank(detail)) {
                    CommonUtils.showPrompt(detail);
                }
            }
        });
    }

    /* 判断是否已安装店铺应用 */
    private boolean isJlishopInstalled() {
        PackageInfo packageInfo;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo("", PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    private void showAddDialog() {
        // Centered sheet with a text field. Empty input shows a toast and keeps the sheet open;
        // otherwise a type-2 add request is sent, which reloads the list once it succeeds.
        final ActionSheetDialog actionSheet = new ActionSheetDialog(mContext, Gravity.CENTER);
        View view = LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.layout_comm_dialog_add_sort, null);
        actionSheet.setContentView(view);
        final ClearEditText text = ((ClearEditText) view.findViewById(R.id.cet_dialog));
        text.enableLocalTouchCoords();
        actionSheet.show();
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSheet.dismiss();
            }
        });
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = text.getText().toString();
                if (TextUtils.isEmpty(value)) {
                    showToast(getString(R.string.dialog_content_hint));
                } else {
                    // The request is queued before the sheet is dismissed, so the loading
                    // indicator takes over from the dialog.
                    requData(2, value);
                    actionSheet.dismiss();
                }
            }
        });
    }

    /* 提示前往店铺应用 */
    private void showGo2Jlishop() {
        // Cancelling the dialog, for example with back, also closes this screen.
        final PromptDialog dialog = new PromptDialog(mContext, "", "为了更加方便、快捷的管理自己的店铺，请前往“吉店”",
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        finish();
                    }
                });
        dialog.show();
        // The install check runs once when the dialog is shown, so the OK action is fixed at that
        // moment.
        if (isJlishopInstalled()) {
            dialog.setOkButton("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    // 参数为被调用的软件包名和要打开的activity名
                    intent.setComponent(new ComponentName("",
                            "com.juyi.activity.InitActivity"));
                    Bundle bundle = new Bundle();
                    // Every key in the logged-in user's data is copied into the extras as a
                    // string.
                    for (String key : TelvaRo.userData.getKeySet()) {
                        bundle.putString(key, TelvaRo.userData.getValue(key));
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        } else {
            dialog.setOkButton("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // 用系统的浏览器打开网页
                    Intent mIntent = new Intent(Intent.ACTION_VIEW);
                    mIntent.setData(Uri.parse("https://www.store.example"));
                    startActivity(mIntent);
                }
            });
        }
        // Both cancel paths finish this screen after a sell.
        dialog.setCancelButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

    }

}
