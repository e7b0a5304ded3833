/*
 * Shows and edits a shop's settings from an XmlData record passed in the launching intent: name,
 * description, domain, phone, logo, level and a QR code built from the shop id. Name, description
 * and phone are edited in StoreSettingContentActivity, which is started for a result. The values
 * it returns are written to the views and to the shared static StoreSettingContentActivity.data,
 * which onResume points at this screen's dataHolder. A new logo goes from the picker to a square
 * UCrop crop, then into BitmapStore, then to uploadPic. uploadPic gets an upload path and token
 * from the server and sends the JPEG bytes with Qiniu's UploadManager; on success, changeLogo
 * saves the returned key.
 */
package jy.telvaro.activity.store;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.WriterException;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.AgreementActivity;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.request.UpdateShopRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.BitmapUtils;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.PhotoPicker;
import jy.telvaro.tools.zxing.BarcodeBitmapMaker;
import jy.telvaro.views.LevelView;
import jy.telvaro.views.clipimage.BitmapStore;
import jy.telvaro.views.clipimage.ImageItem;

import org.json.JSONObject;

public class StoreSettingActivity extends BaseActivity {

    TextView title;
    RelativeLayout titleRoot;
    ImageView returnImg;
    RelativeLayout clickRl;
    SimpleDraweeView icon;
    TextView name, desc, domain, phone;
    LevelView level;
    ImageView store_setting_2dcode;

    /**
     * Request codes for the edit screens. onActivityResult also handles the picker codes 1 and 2,
     * code 6 and UCrop.REQUEST_CROP, so these values must stay distinct from those.
     */
    public static final int CHANGE_NAME = 17;
    public static final int CHANGE_DESC = 18;
    public static final int CHANGE_DOMAIN = 19;
    public static final int CHANGE_PHONE = 20;
    /**
     * Extra key under which the shop record travels both into this screen and back from the edit
     * screens.
     */
    public static final String DATA_TAG = "data";

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_store_settings;
    }

    @Override
    protected void createViews() {
        titleRoot = getViewById(titleRoot, R.id.store_setting_title);
        title = getViewById(titleRoot, title, R.id.header_tv_title);
        returnImg = getViewById(titleRoot, returnImg, R.id.header_img_left);

        title.setText(getString(R.string.store_setting));

        // The shop record comes from the launching intent and must be present, since every view
        // below is filled from it.
        dataHolder = (XmlData) intent.getSerializableExtra(DATA_TAG);

        name = getViewById(name, R.id.store_setting_name);
        desc = getViewById(name, R.id.store_setting_desc);
        domain = getViewById(name, R.id.store_setting_domain);
        phone = getViewById(name, R.id.store_setting_phone);
        icon = getViewById(icon, R.id.store_setting_icon);
        level = getViewById(level, R.id.store_setting_level);
        store_setting_2dcode = getViewById(store_setting_2dcode, R.id.store_setting_2dcode);


        name.setText(dataHolder.getValue("title"));
        desc.setText(dataHolder.getValue("shopDesc"));

        String temp = dataHolder.getValue("mobile");
        // A blank mobile number is shown as a fixed fallback number; the same rule applies when
        // the phone edit returns.
        if (CommonUtils.isBlank(temp)) {
            phone.setText("4000000000");
        } else {
            phone.setText(temp);
        }

        domain.setText(dataHolder.getValue("customize"));
        icon.setImageURI(dataHolder.getValue("logo"));
        level.setLevel(dataHolder.getValue("greade"));

        Bitmap bitmap = null;
        try {
            // The QR code encodes a shop page address ending in this shop's id, at 150 dp. If
            // encoding throws, bitmap stays null and the image view is cleared.
            bitmap = BarcodeBitmapMaker.createQrCode("https://h5.store.example/shop/toshop?shopId=" + dataHolder.getValue("id"), false, TelvaRo.dpToPx(150));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        store_setting_2dcode.setImageBitmap(bitmap);

        setClickListener(returnImg, getViewById(clickRl, R.id.store_setting_icon_rl),
                getViewById(clickRl, R.id.store_setting_name_rl), getViewById(clickRl, R.id.store_setting_desc_rl),
                getViewById(clickRl, R.id.store_setting_level_rl), getViewById(clickRl, R.id.store_setting_domain_rl),
                getViewById(clickRl, R.id.store_setting_phone_rl), getViewById(clickRl, R.id.store_setting_finish_rl));
    }

    /**
     * Handed to PhotoPicker.showCropMenu; this class does not assign it.
     */
    public File currentFileName = null;

    @Override
    protected void viewClick(View view) {
        switch (view.getId()) {
            case R.id.header_img_left:
                onBackPressed();
                break;
            case R.id.store_setting_icon_rl:
                // Bitmaps held by BitmapStore are recycled before a new picture is picked;
                // uploadPic later reads the first item of BitmapStore.normalItems.
                BitmapStore.recycleAll();
                PhotoPicker.showCropMenu(currentFileName, "更换店铺头像");
                break;
            case R.id.store_setting_name_rl:
                // Name, description and phone reuse the intent field, which came in carrying the
                // shop record, and add the tag that picks the editing fragment.
                intent.putExtra(StoreSettingContentActivity.FRAGMENT_TAG, StoreSettingContentActivity.FRAGMENT_NAME);
                preStartActivity(StoreSettingContentActivity.class, intent, CHANGE_NAME);
                break;
            case R.id.store_setting_desc_rl:
                intent.putExtra(StoreSettingContentActivity.FRAGMENT_TAG, StoreSettingContentActivity.FRAGMENT_DESC);
                preStartActivity(StoreSettingContentActivity.class, intent, CHANGE_DESC);
                break;
            case R.id.store_setting_level_rl:

                // The level page gets a new intent with the agreement type and the shop id. This
                // replaces the intent field that the other rows add their tag to.
                intent = new Intent();
                intent.putExtra("url", AgreementActivity.AGREEMENT_TYPE.LEVEL);
                intent.putExtra("id", dataHolder.getValue("id"));
                preStartActivity(AgreementActivity.class, intent);
                break;
            case R.id.store_setting_domain_rl:
                // The domain row and the finish row only show a fixed toast.
                CommonUtils.showToast("功能暂未开放");
                break;
            case R.id.store_setting_phone_rl:
                intent.putExtra(StoreSettingContentActivity.FRAGMENT_TAG, StoreSettingContentActivity.FRAGMENT_PHONE);
                preStartActivity(StoreSettingContentActivity.class, intent, CHANGE_PHONE);
                break;
            case R.id.store_setting_finish_rl:
                CommonUtils.showToast("功能暂未开放");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The shared app context is pointed back at this activity on every result, before the
        // result code is checked.
        TelvaRo.appContext = this;

        // Canceled or failed results change nothing.
        if (RESULT_OK != resultCode)
            return;

        XmlData resultData = null;

        // resultData stays null when no intent comes back. The name, description and phone cases
        // read from it, so those edits must return the record under DATA_TAG.
        if (data != null) {
            resultData = (XmlData) data.getSerializableExtra(DATA_TAG);
        }

        switch (requestCode) {
            case CHANGE_NAME:
                // The new name goes to the view and to the shared record;
                // StoreSettingContentActivity.data is the object onResume last pointed at
                // dataHolder.
                name.setText(resultData.getValue("title"));
                StoreSettingContentActivity.data.setValue("title", resultData.getValue("title"));
                break;

            case CHANGE_DESC:
                desc.setText(resultData.getValue("shopDesc"));
                StoreSettingContentActivity.data.setValue("shopDesc", resultData.getValue("shopDesc"));
                break;

            // a picture was selected or taken (2, in PhotoPicker.captureFile): crop it to a square
            case 1:
            case 2:
                // PhotoPicker.resultPath turns either request code and its result into a file
                // path. The crop output gets a new file named by the current time, so each crop
                // writes to its own file, and the result is capped at 200 by 200 pixels.
                String filePath = PhotoPicker.resultPath(requestCode, data);
                UCrop.of(Uri.fromFile(new File(filePath)), Uri.fromFile(new File(TelvaRo.storageDir + System.currentTimeMillis() + ".jpg")))
                        .withAspectRatio(1, 1)
                        .withMaxResultSize(200, 200)
                        .start(this);
                break;
            // the cropped picture is ready for upload
            case UCrop.REQUEST_CROP:
                final Uri resultUri = UCrop.getOutput(data);
                try {
                    // The cropped image is decoded from the output Uri and queued in
                    // BitmapStore.normalItems. If decoding throws, the error is only logged and no
                    // upload starts.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    ImageItem item = new ImageItem();
                    item.setBitmap(bitmap);
                    BitmapStore.normalItems.add(item);
                    uploadPic();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                break;
            case 6:
                // Code 6 uploads whatever is first in BitmapStore.normalItems, without cropping.
                uploadPic();
                break;
            case CHANGE_PHONE:
                // A blank returned number shows the fallback, but the raw value, blank or not, is
                // stored in both dataHolder and the shared record.
                String p = resultData.getValue("mobile");
                if (CommonUtils.isBlank(p)) {
                    phone.setText("4000000000");
                } else {
                    phone.setText(p);
                }
                dataHolder.setValue("mobile", resultData.getValue("mobile"));
                StoreSettingContentActivity.data.setValue("mobile", resultData.getValue("mobile"));
                break;
        }
    }

    /**
     * Runs in two steps: a form post to ImageUpload for the logged-in user returns imgPath and a
     * token, then the bytes go to Qiniu under that key. The loading dialog shown here is dismissed
     * on either failure; after a successful upload this method does not dismiss it.
     */
    private void uploadPic() {
        CommonUtils.showLoading();
        // The JPEG bytes are made once, before the request, from the first BitmapStore item, and
        // captured for the later upload callback. An empty list makes get(0) throw before any
        // request is sent.
        final byte[] imageBytes = BitmapUtils.compressToJpeg(BitmapStore.normalItems.get(0).loadBitmap(), false);
        FormRequest request = new FormRequest();

        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", TelvaRo.getLoginUserId());
        request.post("ImageUpload", map, new BaseRequest.Callback() {
            @Override
            public void onFailed(XmlData data, String result) {
                CommonUtils.dismissLoading();
                // A server response description, when present, replaces the plain failure text;
                // nothing is shown if both are blank.
                if (!CommonUtils.isBlank(data)) {
                    result = data.getRespDesc();
                }
                if (!CommonUtils.isBlank(result)) {
                    CommonUtils.showPrompt(result);
                }
            }

            @Override
            public void onComplete(XmlData data) {
                // 上传地址: 系统属性 telvaro.uploadUrl 可改; 由系统解析, 不经 happy-dns
                ServiceAddress up = new ServiceAddress(System.getProperty("telvaro.uploadUrl", "http://upload.qiniu.com"));
                // The same address serves as both the main and the backup upload host of the zone.
                UploadManager uploadManager = new UploadManager(new Configuration.Builder().zone(new Zone(up, up)).dns(null).build());
                // imgPath becomes the object key and token the upload token; the final null
                // argument passes no extra upload options.
                final String filePath = data.getValue("imgPath");
                final String token = data.getValue("token");
                uploadManager.put(imageBytes, filePath, token,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                // changeLogo runs only when Qiniu reports a successful upload, with
                                // the key it returns.
                                if (info != null && info.isOK()) {
                                    changeLogo(key);
                                } else {
                                    CommonUtils.dismissLoading();
                                }
                            }
                        }, null);

            }
        });
    }

    /**
     * Saves the uploaded key as the shop's logo, with the shop id read from the shared record and
     * the logged-in user id.
     */
    private void changeLogo(String key) {
        UpdateShopRequest request = new UpdateShopRequest();
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", StoreSettingContentActivity.data.getValue("id"));
        map.put("userId", TelvaRo.getLoginUserId());
        map.put("logo", key);
        request.update(map);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bitmaps are recycled and the loading dialog closed, so neither outlives this screen.
        BitmapStore.recycleAll();
        CommonUtils.dismissLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes this screen's record through the static field each time the screen comes to
        // the front. The edit screen and changeLogo then read the same object that
        // onActivityResult updates.
        StoreSettingContentActivity.data = dataHolder;
    }
}
