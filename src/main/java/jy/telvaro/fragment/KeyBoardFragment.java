/*
 * Payment-collection keypad: digit keys build an amount as a string of cents in a StringBuffer and
 * show it in yuan, and each pay-type button first checks the collection flag, real-name status, a
 * non-blank description and the amount. Scan-type buttons pass the amount and description to
 * ZxingScanActivity. The own-code button opens ZxingCodeActivity. Code-type buttons create an
 * order through CreateOrder and hand it to ScanPayTask; when BitmapStore holds a voucher image, it
 * is first uploaded through a Qiniu UploadManager and its storage key is appended to the order
 * description. The chosen pay type stays in the type field from startPay until the order callback,
 * and BitmapStore is cleared when the view is created and when the fragment is destroyed, so a
 * voucher lasts only for this screen.
 */
package jy.telvaro.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.PaymentActivity;
import jy.telvaro.activity.qrcode.ZxingCodeActivity;
import jy.telvaro.activity.qrcode.ZxingScanActivity;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.request.ScanPayTask;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.BitmapUtils;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.PhotoPicker;
import jy.telvaro.views.clipimage.BitmapStore;
import jy.telvaro.views.clipimage.GalleryActivity;

import org.json.JSONObject;

/**
 * 收款键盘界面
 */
public class KeyBoardFragment extends BaseFragment implements View.OnClickListener {
    private TextView key1, key2, key3, key4, key5, key6, key7, key8, key9, key0, key00;
    private ImageButton keyDel;
    private TextView tvNext, tvAmount;
    private ImageButton imgReason;
    private EditText tvInfo;
    TextView keyWechatCode, keyWechatScan;
    TextView keyCode, aliCode, aliScan;
    Context context;
    /**
     * Passed to PhotoPicker.showCropMenu when no voucher is stored yet; nothing in this class
     * assigns it.
     */
    public File currentFileName = null;

    @Override
    protected void initViews() {
        // The field is static and shared with PaymentActivity, so it is reset on every view setup;
        // pay() sends whatever it holds as the payBy order parameter.
        PaymentActivity.payBy = "30";
        tvAmount = getViewById(tvAmount, R.id.input_amount);
        tvNext = getViewById(tvNext, R.id.input_continue);
        tvInfo = getViewById(tvInfo, R.id.input_info);
        imgReason = getViewById(imgReason, R.id.img_reason);

        initKeys();
    }

    //显示金额
    StringBuffer amount = new StringBuffer();

    /**
     * 初始化数字键盘
     */
    private void initKeys() {
        key0 = getViewById(key0, R.id.key_0);
        key1 = getViewById(key1, R.id.key_1);
        key2 = getViewById(key0, R.id.key_2);
        key3 = getViewById(key0, R.id.key_3);
        key4 = getViewById(key0, R.id.key_4);
        key5 = getViewById(key0, R.id.key_5);
        key6 = getViewById(key0, R.id.key_6);
        key7 = getViewById(key0, R.id.key_7);
        key8 = getViewById(key0, R.id.key_8);
        key9 = getViewById(key0, R.id.key_9);
        key00 = getViewById(key0, R.id.key_00);
        keyDel = getViewById(keyDel, R.id.key_del);
        keyWechatCode = getViewById(key0, R.id.input_paytype_wechat_code);
        keyWechatScan = getViewById(key0, R.id.input_paytype_wechat_scan);
        keyCode = getViewById(key0, R.id.input_paytype_telvaro);
        aliCode = getViewById(key0, R.id.input_paytype_alicode);
        aliScan = getViewById(key0, R.id.input_paytype_aliscan);
        // Routes the digit, delete, pay-type and voucher-thumbnail clicks to onClick below.
        setClickListener(key0, key1, key2, key3, key4, key5, key6, key7, key8, key9, key00, keyDel,
                keyWechatCode, keyCode, keyWechatScan, aliCode, aliScan, imgReason);
    }

    @Override
    public void onClick(View v) {   //更新当前输入的付款金额
        switch (v.getId()) {
            case R.id.key_1:
                updateAmount("1");
                break;
            case R.id.key_2:
                updateAmount("2");
                break;
            case R.id.key_3:
                updateAmount("3");
                break;
            case R.id.key_4:
                updateAmount("4");
                break;
            case R.id.key_5:
                updateAmount("5");
                break;
            case R.id.key_6:
                updateAmount("6");
                break;
            case R.id.key_7:
                updateAmount("7");
                break;
            case R.id.key_8:
                updateAmount("8");
                break;
            case R.id.key_9:
                updateAmount("9");
                break;
            case R.id.key_0:
                updateAmount("0");
                break;
            case R.id.key_00:
                updateAmount("00");
                break;
            case R.id.key_del:
                updateAmount(null);
                break;
            // These four share the guard checks in startPay, which chooses scan or code handling
            // by comparing v with the button fields.
            case R.id.input_paytype_wechat_code:
            case R.id.input_paytype_wechat_scan:
            case R.id.input_paytype_aliscan:
            case R.id.input_paytype_alicode:
                startPay(v);
                break;

            // Own-code collection repeats startPay's checks inline, but tests the amount with
            // toCents instead of tvNext, and opens ZxingCodeActivity with the shown yuan text and
            // description instead of creating an order.
            case R.id.input_paytype_telvaro:
                if (!TelvaRo.flag.equals("1")) {
                    CommonUtils.showPrompt("您目前没有收款权限！");
                    return;
                }

                if (!CommonUtils.checkRealNameStatus()) {
                    return;
                }
                if (CommonUtils.isBlank(tvInfo.getText().toString())) {
                    showToast(getString(R.string.input_collection));
                    return;
                }

                // Zero is tested before the minimum so an empty amount gets its own message; the
                // next check then only catches values below one cent.
                if (CommonUtils.toCents(tvAmount.getText().toString()) == 0) {
                    showToast("请输入收款金额");
                    return;
                }
                if (CommonUtils.toCents(tvAmount.getText().toString()) < 1) {
                    showToast(getString(R.string.min_collection_tip, 0.01f));
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("amount_tag", tvAmount.getText().toString());
                intent.putExtra("desc", tvInfo.getText().toString());
                preStartActivity(ZxingCodeActivity.class, intent);
                break;

            // With a voucher already stored, the thumbnail opens the gallery viewer on the first
            // item with request code 6. Otherwise BitmapStore is cleared and the crop menu is
            // shown so a new image can be picked. onResume then shows the result.
            case R.id.img_reason:
                if (BitmapStore.normalItems.size() > 0) {
                    Intent intent2 = new Intent(getActivity(), GalleryActivity.class);
                    intent2.putExtra("position", "1");
                    intent2.putExtra("ID", 0);
                    intent2.putExtra("detail", false);
                    startActivityForResult(intent2, 6);
                } else {
                    BitmapStore.recycleAll();
                    PhotoPicker.showCropMenu(currentFileName, "上传收款凭证");
                }
                break;
        }
    }

    /**
     * 更新显示的付款金额（单位：元）
     */
    private void updateAmount(String tag) {
        // amount holds cents as plain digits with no decimal point, and the display is amount /
        // 100. A null tag deletes the last digit; any other tag is appended.
        String amountTv = tvAmount.getText().toString();
        if (tag == null) {
            // At the zero display the delete key returns before the buffer is touched, because
            // after a reset to zero the buffer is empty and has no digit to remove.
            if (amountTv.equals("0.00")) {
                return;
            } else {
                amount.delete(amount.length() - 1, amount.length());
            }
        } else {
            // The length of the formatted display, not of the buffer, decides when further digits
            // are refused.
            if (amountTv.length() >= 9) {   //显示的金额已达到最大长度
                return;
            }
            amount.append(tag);
            // Hiding tvNext marks that digits were typed; startPay treats a visible tvNext as no
            // amount entered.
            tvNext.setVisibility(View.INVISIBLE);
        }

        // An empty or all-zero buffer, for example "0" or "00" typed first, is reset to empty with
        // the "0.00" display and tvNext shown again, so leading zeros never stay in the buffer.
        if (amount.length() == 0 || Double.valueOf(amount.toString()) == 0) {
            tvAmount.setText("0.00");
            amount.setLength(0);
            tvNext.setVisibility(View.VISIBLE);
        } else {
            // Keeps at most eight digits: appending "00" to seven digits such as "1234567" gives
            // nine, so the last is dropped and "12345670" is shown as 123456.70 yuan.
            if (amount.length() == 9) {
                amount.delete(amount.length() - 1, amount.length());
            }
            // Double division turns cents into yuan, for example "1505" into 15.05, before
            // CommonUtils.formatDecimal formats it.
            tvAmount.setText("" + CommonUtils.formatDecimal(Double.valueOf(amount.toString()) / 100));
        }
    }

    /**
     * 当前选择的支付方式
     */
    ZxingScanActivity.SCAN_TYPE type = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears voucher images left from an earlier visit before the layout is built.
        BitmapStore.recycleAll();
        return inflater.inflate(R.layout.fragment_sk_input, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After the first layout pass the pay-type buttons are resized to the digit key height,
        // once: resizing asks for another pass. Posting with zero delay defers this until the
        // current pass has finished.
        key1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                key1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                key1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        keyWechatScan.setHeight(key1.getHeight());
                        keyCode.setHeight(key1.getHeight());
                        keyWechatCode.setHeight(key1.getHeight());
                        aliCode.setHeight(key1.getHeight());
                        aliScan.setHeight(key1.getHeight());
                    }
                }, 0);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the first stored voucher as the thumbnail, or the add icon when none is stored, so
        // an image picked through the crop menu or changed in the gallery appears on return.
        if (BitmapStore.normalItems.size() > 0) {
            imgReason.setImageBitmap(BitmapStore.normalItems.get(0).loadBitmap());
        } else {
            imgReason.setImageResource(R.drawable.ziying_add);
        }
    }

    private void startPay(View v) {
        // The checks run in this order: permission flag, real-name status, non-blank description,
        // an entered amount, then at least one cent.
        if (!TelvaRo.flag.equals("1")) {
            CommonUtils.showPrompt("您目前没有收款权限！");
            return;
        }

        if (!CommonUtils.checkRealNameStatus()) {
            return;
        }
        if (CommonUtils.isBlank(tvInfo.getText().toString())) {
            showToast(getString(R.string.input_collection));
            return;
        }

        // A visible tvNext means no digit has been typed or updateAmount last reset the amount to
        // zero.
        if (tvNext.isShown()) {
            showToast(getString(R.string.input_collection_money));
            return;
        }

        if (CommonUtils.toCents(tvAmount.getText().toString()) < 1) {
            showToast(getString(R.string.min_collection_tip, 0.01f));
            return;
        }

        // Scan types go to ZxingScanActivity with the yuan text and description; no order is
        // created here.
        if (keyWechatScan == v || aliScan == v) {
            if (aliScan == v) {
                type = ZxingScanActivity.SCAN_TYPE.ALIPAY_SCAN;
            } else if (keyWechatScan == v) {
                type = ZxingScanActivity.SCAN_TYPE.WECHAT_PAY_SCAN;
            }
            Bundle bundle = new Bundle();
            bundle.putString("amount", tvAmount.getText().toString());
            bundle.putString("goodsDes", tvInfo.getText().toString());
            Intent intent = new Intent();
            intent.putExtra("type", type);
            intent.putExtras(bundle);
            preStartActivity(ZxingScanActivity.class, intent);

        } else if (keyWechatCode == v || aliCode == v) {
            if (aliCode == v) {
                type = ZxingScanActivity.SCAN_TYPE.ALIPAY_CODE;
            } else if (keyWechatCode == v) {
                type = ZxingScanActivity.SCAN_TYPE.WECHAT_PAY_CODE;
            }

            // A stored voucher is uploaded first, and pay() then runs from the upload callback
            // with its key; without one the order is created directly. Both paths show the loading
            // indicator before their request.
            if (BitmapStore.normalItems.size() > 0) {
                uploadPic();
            } else {
                CommonUtils.showLoading();
                pay(null);
            }
        }
    }

    private void pay(final String photoUrl) {

        // Cents taken from the displayed yuan text are sent as both price and orderAmt, with
        // quantity 1.
        final int price = CommonUtils.toCents(tvAmount.getText().toString());
        // A voucher key, when present, follows a "|", for example "rent|abc.jpg"; with a null
        // photoUrl the description is just the typed text.
        final String description = tvInfo.getText().toString() + (photoUrl == null ? "" : "|" + photoUrl);
        FormRequest request = new FormRequest();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orderType", "07");
        params.put("price", price);
        params.put("account", TelvaRo.userData.getValue("mobile"));
        params.put("quantity", 1);
        params.put("orderAmt", price);
        params.put("product", description); // 订单描述
        params.put("userId", TelvaRo.getLoginUserId());
        params.put("payBy", PaymentActivity.payBy);
        request.post("CreateOrder", params, new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData data) {
                // orderDesc carries only the typed description, while setDesc below gets the
                // version with the voucher key.
                data.setValue("orderDesc", tvInfo.getText().toString());
                ScanPayTask payTask = new ScanPayTask(data);
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("orderId", data.getValue("orderId"));
                params.put("orderAmt", data.getValue("orderAmt"));
                // authCode is sent empty, and requestPayment uses the type that startPay stored
                // before the order was created.
                params.put("authCode", "");
                payTask.setAmountTag(price);
                payTask.setDesc(description);
                payTask.requestPayment(params, type);
            }

            @Override
            public void onFailed(XmlData data, String msg) {
                // A non-blank server reply replaces the callback message with its response
                // description; nothing is shown when the result is blank.
                CommonUtils.dismissLoading();
                if (!CommonUtils.isBlank(data)) {
                    msg = data.getRespDesc();
                }
                if (!CommonUtils.isBlank(msg)) {
                    CommonUtils.showPrompt(msg);
                }
            }
        });
    }


    private void uploadPic() {
        CommonUtils.showLoading();
        // The first stored voucher is compressed to JPEG bytes before the request, and the upload
        // callback captures the final array.
        final byte[] imageBytes = BitmapUtils.compressToJpeg
                (BitmapStore.normalItems.get(0).loadBitmap(), false);
        FormRequest request2 = new FormRequest();
        HashMap<String, Object> params2 = new HashMap<String, Object>();
        params2.put("userId", TelvaRo.getLoginUserId());
        // ImageUpload returns the storage key (imgPath) and upload token that the Qiniu put call
        // below needs.
        request2.post("ImageUpload", params2, new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData xmlData) {

                // 上传地址: 系统属性 telvaro.uploadUrl 可改; 由系统解析, 不经 happy-dns
                ServiceAddress up = new ServiceAddress(System.getProperty("telvaro.uploadUrl", "http://upload.qiniu.com"));
                // The same service address fills both zone slots of the upload configuration.
                final UploadManager uploadManager = new UploadManager(new Configuration.Builder().zone(new Zone(up, up)).dns(null).build());
                String strKey = xmlData.getValue("imgPath");
                String uploadToken = xmlData.getValue("token");
                uploadManager.put(imageBytes, strKey, uploadToken, new
                        UpCompletionHandler() {
                            @Override
                            public void complete(final String key,
                                                 ResponseInfo info,
                                                 JSONObject response) {
                                // A null or non-OK ResponseInfo ends the flow with a prompt, and
                                // no order is created.
                                if (info == null || !info.isOK()) {
                                    CommonUtils.dismissLoading();
                                    CommonUtils.showPrompt("上传收款凭证失败");
                                    return;
                                }
                                // The key reported by the upload, not imgPath, becomes the
                                // photoUrl appended to the order description.
                                pay(key);
                            }
                        }, null);
            }

            @Override
            public void onFailed(XmlData errorData, String errorMessage) {
                // Same failure handling as in pay(): the reply's response description wins, and
                // blank text shows nothing.
                CommonUtils.dismissLoading();
                if (!CommonUtils.isBlank(errorData)) {
                    errorMessage = errorData.getRespDesc();
                }
                if (!CommonUtils.isBlank(errorMessage)) {
                    CommonUtils.showPrompt(errorMessage);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the voucher images so the next visit starts without one; onCreateView clears them
        // as well.
        BitmapStore.recycleAll();
    }
}
