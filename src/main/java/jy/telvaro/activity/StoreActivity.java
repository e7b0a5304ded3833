/*
 * Runs the store screen: a bottom radio group switches between four tabs (retail, type, sell and
 * mine). Each tab is a fragment in one container, created the first time it is chosen and
 * afterwards hidden and shown rather than replaced. The mine tab opens only for a logged-in user.
 * The activity also changes the shop background: a picked or captured image is cropped to 16:9 by
 * UCrop and put into the shared BitmapStore list. It is then compressed and uploaded with a token
 * from the ImageUpload request, and the storage key is sent with UpdateShopBackGround. The checked
 * tab id is saved across recreation, and the fragments are found again by their tags.
 */
package jy.telvaro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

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
import jy.telvaro.fragment.BaseFragment;
import jy.telvaro.fragment.HomeTypeFragment;
import jy.telvaro.fragment.StoreMineFragment;
import jy.telvaro.fragment.StoreRetailFragment;
import jy.telvaro.fragment.StoreShareFragment;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.BitmapUtils;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.PhotoPicker;
import jy.telvaro.views.PromptDialog;
import jy.telvaro.views.clipimage.BitmapStore;
import jy.telvaro.views.clipimage.ImageItem;

import org.json.JSONObject;

public class StoreActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    RelativeLayout titleRoot;
    RadioGroup bottmRg;
    ImageView returnImg, searchImg;
    EditText etSearch;

    HomeTypeFragment typeFragment;
    StoreRetailFragment retailFragment;
    StoreShareFragment sellFragment;
    StoreMineFragment mineFragment;
    /**
     * Key under which curCheckId is written to and read from the saved-state bundle.
     */
    private final String curCheck = "curCheck";
    /**
     * Fragment of the last tab that was really shown; it is shown again when the mine tab is
     * refused.
     */
    BaseFragment lastFragment;
    RadioButton radioButton;
    /**
     * View id of the checked tab button, 0 before any choice; only the retail, type and sell
     * branches of onCheckedChanged update it.
     */
    int curCheckId = 0;

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_store;
    }

    @Override
    protected void createViews() {
        // The "data" extra holds a radio button view id to open on; 0 or absent falls back to the
        // retail tab.
        int checkpos = intent.getIntExtra("data", 0);
        titleRoot = getViewById(titleRoot, R.id.store_title);
        bottmRg = getViewById(bottmRg, R.id.store_bottom_rg);
        // The listener is set before check() so the first check builds the first fragment, and
        // titleRoot must already be bound because the listener changes its visibility.
        bottmRg.setOnCheckedChangeListener(this);
        if (checkpos != 0) {
            bottmRg.check(checkpos);
        } else {
            bottmRg.check(R.id.store_retail_rb);
        }
        returnImg = getViewById(titleRoot, returnImg, R.id.header_img_left);
        searchImg = getViewById(titleRoot, searchImg, R.id.header_img_right);
        etSearch = getViewById(titleRoot, etSearch, R.id.header_et_search);
        returnImg.setImageResource(R.drawable.fenxiao_top_arrow);
        setClickListener(returnImg, searchImg);
    }

    @Override
    public void onBackPressed() {
        // The retail fragment gets the first chance to consume back; the activity closes only if
        // it returns false.
        if (retailFragment != null && retailFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sellFragment = null;
        retailFragment = null;
        mineFragment = null;
    }

    @Override
    protected void viewClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_left:
                finish();
                break;
            case R.id.header_img_right:
                // A blank keyword only shows a prompt and stays on this screen.
                if (CommonUtils.isBlank(etSearch.getText().toString())) {
                    showToast("请输入关键字查找您想要的商品");
                } else {
                    Intent to = new Intent(TelvaRo.appContext, ProductListActivity.class);
                    Bundle b = new Bundle();
                    // The keyword goes in as both id and title, and the field is cleared once the
                    // search screen is started.
                    b.putString("id", etSearch.getText().toString());
                    b.putString("title", etSearch.getText().toString());
                    b.putSerializable("type", ProductListActivity.TYPE.RETAIL_SEARCH);
                    to.putExtras(b);
                    startActivity(to);
                    etSearch.setText("");
                }
                break;
        }
    }

    /**
     * Hides each tab fragment made so far; fields are null until their tab is first chosen, so
     * nulls are skipped.
     */
    private void hideFragment(FragmentTransaction ft) {
        if (null != mineFragment) {
            ft.hide(mineFragment);
        }
        if (null != sellFragment) {
            ft.hide(sellFragment);
        }
        if (null != retailFragment) {
            ft.hide(retailFragment);
        }
        if (null != typeFragment) {
            ft.hide(typeFragment);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // One transaction per switch: hide everything, then add or show the chosen tab, and commit
        // once at the end.
        FragmentTransaction ft = fm.beginTransaction();
        hideFragment(ft);

        switch (checkedId) {
            case R.id.store_retail_rb:
                // Only the retail tab shows the title bar with the search field.
                titleRoot.setVisibility(View.VISIBLE);
                if (null == retailFragment) {
                    retailFragment = new StoreRetailFragment();
                    ft.add(R.id.store_content, retailFragment, "store_retail_fragment");
                } else {
                    ft.show(retailFragment);
                }
                curCheckId = checkedId;
                lastFragment = retailFragment;
                break;

            case R.id.store_type_rb:
                titleRoot.setVisibility(View.GONE);
                if (null == typeFragment) {
                    typeFragment = new HomeTypeFragment();
                    Bundle b = new Bundle();
                    // Marks the shared type fragment to jump onward with the retail-type list
                    // rather than act as a plain picker.
                    b.putBoolean("is_jump", true);
                    b.putSerializable("type", ProductListActivity.TYPE.RETAIL_TYPE);
                    typeFragment.setArguments(b);
                    ft.add(R.id.store_content, typeFragment, "type_fragment");
                } else {
                    ft.show(typeFragment);
                }
                curCheckId = checkedId;
                lastFragment = typeFragment;
                break;

            case R.id.store_sell_rb:
                titleRoot.setVisibility(View.GONE);
                if (null == sellFragment) {
                    sellFragment = new StoreShareFragment();
                    ft.add(R.id.store_content, sellFragment, "store_sell_fragment");
                } else {
                    ft.show(sellFragment);
                }
                curCheckId = checkedId;
                lastFragment = sellFragment;
                break;

            case R.id.store_mine_rb:
                // On success the mine branch leaves curCheckId and lastFragment unchanged, so they
                // still point at the previous tab.
                if (TelvaRo.checkLogin()) {
                    titleRoot.setVisibility(View.GONE);
                    if (null == mineFragment) {
                        mineFragment = new StoreMineFragment();
                        ft.add(R.id.store_content, mineFragment, "store_mine_fragment");
                    } else {
                        ft.show(mineFragment);
                    }
                } else {
                    // not logged in: go back to the previously checked tab
                    getViewById(radioButton, curCheckId).setChecked(true);
                    // Checking the earlier button fires this listener again, which hides all and
                    // shows that tab in its own transaction; this transaction also shows
                    // lastFragment.
                    ft.show(lastFragment);
                }
                break;

            default:
                break;
        }
        ft.commit();
    }

    private void uploadPic() {
        CommonUtils.showLoading();
        // Always compresses the bitmap at index 0 of the shared BitmapStore.normalItems, so a
        // caller must have put an image there; the bytes are kept final for the upload callback.
        final byte[] bytes = BitmapUtils.compressToJpeg(BitmapStore.normalItems.get(0).loadBitmap(), false);
        FormRequest api = new FormRequest();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", TelvaRo.getLoginUserId());
        // The server reply carries the storage key ("imgPath") and upload token needed for the
        // second step.
        api.post("ImageUpload", params, new BaseRequest.Callback() {

            @Override
            public void onFailed(XmlData data, final String msg) {
                CommonUtils.dismissLoading();
                String m = msg;
                // A description from the server reply takes precedence over the plain failure
                // message; nothing is shown if both are blank.
                if (!CommonUtils.isBlank(data)) {
                    m = data.getRespDesc();
                }
                if (!CommonUtils.isBlank(m)) {
                    CommonUtils.showPrompt(m);
                }
            }

            @Override
            public void onComplete(XmlData data) {
                // 上传地址: 系统属性 telvaro.uploadUrl 可改; 由系统解析, 不经 happy-dns
                ServiceAddress up = new ServiceAddress(System.getProperty("telvaro.uploadUrl", "http://upload.qiniu.com"));
                // The same address serves as both entries of the zone.
                UploadManager uploadManager = new UploadManager(new Configuration.Builder().zone(new Zone(up, up)).dns(null).build());
                String key = data.getValue("imgPath");
                String token = data.getValue("token");
                // On success the loading stays visible and changeLogo continues the chain; on
                // failure it is dismissed here and any error text is shown.
                uploadManager.put(bytes, key, token, new UpCompletionHandler() {

                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info != null && info.isOK()) {
                            changeLogo(key);
                        } else {
                            CommonUtils.dismissLoading();
                            if (info != null && !CommonUtils.isBlank(info.error)) {
                                CommonUtils.showPrompt(info.error);
                            }
                        }
                    }
                }, null);
            }
        });
    }

    /**
     * Final step of the upload chain: stores the uploaded key as the shop background and ends the
     * loading started in uploadPic.
     */
    private void changeLogo(String key) {
        FormRequest api = new FormRequest();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", TelvaRo.getLoginUserId());
        params.put("shopBackground", key);
        api.post("UpdateShopBackGround", params, new BaseRequest.Callback() {

            @Override
            public void onFailed(XmlData data, final String msg) {
                CommonUtils.dismissLoading();
                String m = msg;
                if (!CommonUtils.isBlank(data)) {
                    m = data.getRespDesc();
                }
                if (!CommonUtils.isBlank(m)) {
                    CommonUtils.showPrompt(m);
                }
            }

            @Override
            public void onComplete(XmlData data) {
                CommonUtils.dismissLoading();
                // Pressing OK closes the prompt and refreshes the mine fragment, which must exist
                // at that point.
                final PromptDialog dialog = CommonUtils.showPrompt("修改成功");
                dialog.setOkButton("", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        mineFragment.update();
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TelvaRo.appContext = this;
        // Cancelled or failed results are ignored.
        if (RESULT_OK == resultCode) {
            Uri resultUri;
            Bitmap bitmap;
            ImageItem item;
            switch (requestCode) {
                // The picker returns a "select_result" list of file paths; only the first is
                // cropped. The camera (2) leaves its photo in PhotoPicker.captureFile.
                case 1:
                case 2:
                    // crop the picked image to 16:9 at screen width
                    String tmpFile = PhotoPicker.resultPath(requestCode, data);
                    UCrop.of(Uri.fromFile(new File(tmpFile)), Uri.fromFile(new File(TelvaRo.storageDir + System.currentTimeMillis() + ".jpg")))
                            .withAspectRatio(16, 9)
                            .withMaxResultSize(TelvaRo.getScreenWidth(), TelvaRo.getScreenWidth() * 9 / 16)
                            .start(this);
                    break;

                // The cropped file is decoded, appended to BitmapStore.normalItems and uploaded.
                case UCrop.REQUEST_CROP:
                    resultUri = UCrop.getOutput(data);
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                        item = new ImageItem();
                        item.setBitmap(bitmap);
                        BitmapStore.normalItems.add(item);
                        uploadPic();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                // Request code 6 uploads whatever image is already at index 0 of
                // BitmapStore.normalItems.
                case 6:
                    uploadPic();
                    break;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            // Fragments kept by the system are found by the same tags that onCheckedChanged uses
            // when adding them, so the tags must stay in step.
            fm = getSupportFragmentManager();
            mineFragment = (StoreMineFragment) fm.findFragmentByTag("store_mine_fragment");
            retailFragment = (StoreRetailFragment) fm.findFragmentByTag("store_retail_fragment");
            sellFragment = (StoreShareFragment) fm.findFragmentByTag("store_sell_fragment");
            typeFragment = (HomeTypeFragment) fm.findFragmentByTag("type_fragment");
            curCheckId = savedInstanceState.getInt(curCheck, 0);
            // A saved id of 0 means no tab had been recorded, so retail is opened.
            if (curCheckId != 0) {
                bottmRg.check(curCheckId);
            } else {
                bottmRg.check(R.id.store_retail_rb);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Saves the current tab id under the same key that onRestoreInstanceState reads.
        outState.putInt(curCheck, curCheckId);// 当前tab
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(curCheck, curCheckId);// 当前tab
        super.onSaveInstanceState(outState);
    }
}
