/*
 * Adds a new shipping address or views, edits and deletes an existing one, switched by a boolean
 * extra read at creation. Add mode and view mode use separate table layouts, and the same fields
 * are bound to whichever set of views the mode shows, so later code works on either. Submitting
 * validates the inputs and posts a create or update request. View mode first loads the address by
 * id and can delete it after confirmation. The region text comes back from ProvinceActivity and is
 * stored with the street detail in one "addr" value joined by "|".
 */
package jy.telvaro.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.provinceutils.ProvinceActivity;
import jy.telvaro.views.ClearEditText;
import jy.telvaro.views.PromptDialog;

public class AddressOperationAcivity extends BaseActivity {

    RelativeLayout titleRoot;
    TextView title;
    ImageView leftImg;
    TableLayout addTl, viewTl;
    ClearEditText name;
    TextView deleteAddress;
    ClearEditText phone, postalcode, detail;
    TextView btnOperate, provice;
    String nameStr, tel, proviceStr, addr, addressId, postalCode;
    CheckBox checkBox;
    RelativeLayout setDefault;
    /**
     * ADD (true) shows the blank entry form; VIEW (false) loads and edits the address whose id
     * came in the launch intent.
     */
    boolean operation = ADD;

    public static final boolean VIEW = false;
    public static final boolean ADD = true;

    public static final String OPERATION_TAG = "operation";
    public static final String ADDRESS_ID = "id";

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_address_operation;
    }

    @Override
    protected void createViews() {
        // Missing extras default to add mode; addressId is only used in view mode.
        operation = intent.getBooleanExtra(OPERATION_TAG, ADD);
        addressId = intent.getStringExtra(ADDRESS_ID);
        titleRoot = getViewById(titleRoot, R.id.address_title);
        title = getViewById(titleRoot, title, R.id.header_tv_title);
        leftImg = getViewById(titleRoot, leftImg, R.id.header_img_left);
        btnOperate = getViewById(btnOperate, R.id.address_operation);
        checkBox = getViewById(checkBox, R.id.address_default_cb);
        setDefault = getViewById(setDefault, R.id.address_set_default);
        addTl = getViewById(addTl, R.id.address_add_tl);
        viewTl = getViewById(viewTl, R.id.address_view_tl);
        // Only one of the two tables stays visible, and the matching init method binds name,
        // phone, postal code, region and detail to that table's views.
        if (operation) {
            viewTl.setVisibility(View.GONE);
            title.setText(R.string.add_new_address_1);
            initAddView();
        } else {
            addTl.setVisibility(View.GONE);
            initView();
            deleteAddress = getViewById(deleteAddress, R.id.delete_addr);
            deleteAddress.setVisibility(View.VISIBLE);
            setClickListener(deleteAddress);
            title.setText(R.string.modify_address);
            queryAddress();
        }
        // provice must already be bound by initAddView or initView before its listener is set
        // here.
        setClickListener(leftImg, btnOperate, provice, setDefault);
    }

    private void initAddView() {
        name = getViewById(name, R.id.consignee_name);
        phone = getViewById(phone, R.id.phone);
        postalcode = getViewById(postalcode, R.id.postal_code);
        provice = getViewById(provice, R.id.choose_province);
        detail = getViewById(detail, R.id.detailed_address);
        detail.setSingleLine(false);
        checkBox.setChecked(false);
    }

    private void initView() {
        name = getViewById(name, R.id.view_consignee_name);
        phone = getViewById(phone, R.id.view_phone);
        postalcode = getViewById(postalcode, R.id.view_postal_code);
        provice = getViewById(provice, R.id.view_choose_province);
        detail = getViewById(detail, R.id.view_detailed_address);
        detail.setSingleLine(false);
    }

    /**
     * The same form drives both create and update; only update adds shopingAddrId.
     */
    private void addAddress() {
        FormRequest fr = new FormRequest();
        HashMap<String, Object> params = new HashMap<>();
        String method;
        CommonUtils.showLoading();
        if (operation) {
            method = "CreateShopingAddr";
        } else {
            method = "UpdateShopingAddr";
            params.put("shopingAddrId", addressId);
        }
        params.put("name", nameStr);
        // Region and detail are joined with "|", e.g. "Region X" and "Road 12" become "Region
        // X|Road 12"; queryAddress splits on that character to fill the two fields again.
        params.put("addr", proviceStr + "|" + addr);
        params.put("mobile", tel);
        params.put("postCode", postalCode);
        params.put("userId", TelvaRo.getLoginUserId());
        // Checked (default address) is sent as isCommon 0 and unchecked as 1; queryAddress ticks
        // the box when it reads "0".
        if (checkBox.isChecked()) {
            params.put("isCommon", 0);
        } else {
            params.put("isCommon", 1);
        }
        fr.post(method, params, new BaseRequest.Callback() {

            @Override
            public void onFailed(XmlData xmlData, String data) {
                CommonUtils.dismissLoading();
                // Prefers the server's description when a parsed response exists, else shows the
                // raw failure string.
                showToast(xmlData != null ? xmlData.getRespDesc() : data);
            }

            @Override
            public void onComplete(XmlData data) {
                CommonUtils.dismissLoading();
                // The success text depends on the mode: added for a new address, saved for an
                // update.
                new PromptDialog(mContext, getString(operation ? R.string.add_address_success :
                        R.string.set_address_success), PromptDialog
                        .THEME.SIMPLE_OK_FINISH).show();
            }
        });
    }

    private void deleteAddress() {
        FormRequest fr = new FormRequest();
        HashMap<String, Object> params = new HashMap<>();
        CommonUtils.showLoading();
        params.put("shopingAddrId", addressId);
        params.put("userId", TelvaRo.getLoginUserId());
        fr.post("DeleteShopingAddr", params, new BaseRequest.Callback() {

            @Override
            public void onFailed(XmlData xmlData, String data) {
                CommonUtils.dismissLoading();
                showToast(data);
            }

            @Override
            public void onComplete(XmlData data) {
                CommonUtils.dismissLoading();
                new PromptDialog(mContext, getString(R.string.delete_address_success), PromptDialog
                        .THEME.SIMPLE_OK_FINISH).show();
            }
        });
    }

    /**
     * Fills the view-mode fields from the stored address and keeps the full response in
     * dataHolder.
     */
    private void queryAddress() {
        FormRequest fr = new FormRequest();
        HashMap<String, Object> params = new HashMap<>();
        CommonUtils.showLoading();
        params.put("shopingAddrId", addressId);
        fr.post("SelectShopingAddr", params, new BaseRequest.Callback() {

            @Override
            public void onFailed(XmlData xmlData, String data) {
                CommonUtils.dismissLoading();
                showToast(data);
            }

            @Override
            public void onComplete(XmlData data) {
                CommonUtils.dismissLoading();
                dataHolder = data;
                name.setText(data.getValue("name"));
                phone.setText(data.getValue("mobile"));
                postalcode.setText(data.getValue("postCode"));
                // "Region X|Road 12" splits into ["Region X", "Road 12"]; index 0 fills the region
                // and index 1 the detail field.
                String[] address = data.getValue("addr").split("\\|");
                provice.setText(address[0]);
                detail.setText(address[1]);
                if ("0".equals(data.getValue("isCommon"))) {
                    checkBox.setChecked(true);
                }
            }
        });
    }

    /**
     * The only request started for a result here is the province picker, which returns the chosen
     * region under "result".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            proviceStr = data.getExtras().getString("result");
            provice.setText(proviceStr);
        }
    }

    @Override
    protected void viewClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_left:
                finish();
                break;
            // Tapping the whole row toggles the default checkbox.
            case R.id.address_set_default:
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                }
                break;
            case R.id.address_operation:
                nameStr = name.getText().toString().trim();
                proviceStr = provice.getText().toString().trim();
                tel = phone.getText().toString().trim();
                postalCode = postalcode.getText().toString();
                addr = detail.getText().toString().trim();
                // Checks run in order and stop at the first failure: name present, phone valid,
                // postal code at least 6 characters, region chosen, detail present and longer than
                // 5 characters (e.g. "Road1" is rejected, "Road 1" passes).
                if (CommonUtils.isBlank(nameStr)) {
                    showToast(getString(R.string.input_consignee_name));
                } else if (!CommonUtils.isValidPhone(tel)) {
                    return;
                } else if (postalCode.length() < 6) {
                    showToast(getString(R.string.input_truly_postalcode));
                } else if (CommonUtils.isBlank(proviceStr)) {
                    showToast(getString(R.string.input_choose_province));
                } else if (CommonUtils.isBlank(addr)) {
                    showToast(getString(R.string.input_detailed_address));
                } else if (addr.length() <= 5) {
                    showToast(getString(R.string.input_detailed_address_less));
                } else {
                    addAddress();
                }
                break;
            case R.id.choose_province:
            case R.id.view_choose_province:
                // The launch intent is reused, so its operation and id extras also travel to
                // ProvinceActivity.
                intent.setClass(this, ProvinceActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.delete_addr:
                // Deletion only runs after the user confirms in the OK/cancel dialog.
                PromptDialog dialog = new PromptDialog(mContext, getString(R.string.delete_addr_tip), PromptDialog.THEME.OK_AND_CANCEL);
                dialog.show();
                dialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        deleteAddress();
                    }
                });
                break;
        }
    }
}
