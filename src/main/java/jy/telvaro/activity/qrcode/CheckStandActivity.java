/*
 * Cashier screen: adds a KeyBoardFragment to checkstand_content, then asks the server for the
 * logged-in user's shop and shows its title after the collection_shop prefix. It also handles
 * picture results. A photo picked from the gallery or taken with the camera is sent to UCrop for a
 * square crop no wider than the screen, and the cropped bitmap is appended to the static
 * BitmapStore.normalItems list. The back layout finishes the screen through onBackPressed.
 */
package jy.telvaro.activity.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.fragment.KeyBoardFragment;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.QueryShopTask;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.PhotoPicker;
import jy.telvaro.views.clipimage.BitmapStore;
import jy.telvaro.views.clipimage.ImageItem;

/**
 * Description : 收银台界面
 */
public class CheckStandActivity extends BaseActivity {


    public static final String TAG_KEYBOARD = "keyboard";

    public static final String TAG_TYPE_INFO = "type_info";


    /**
     * 返回
     */
    RelativeLayout txtBack;
    /**
     * 标题
     */
    TextView title;

    /**
     * 商户名
     */
    TextView title_name;

    private KeyBoardFragment keyBoardFragment;


    @Override
    protected int requestContentLayout() {
        return R.layout.activity_checkstand;
    }


    /**
     * 查询商户信息
     */
    private void queryShop(){
        QueryShopTask queryShopTask = new QueryShopTask();
        queryShopTask.buildRequest(TelvaRo.getLoginUserId());
        // A failed query is ignored, so the shop description keeps its layout text.
        queryShopTask.setCallback(new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData result) {
                // The shop name comes from the "title" field of the reply and is appended to the
                // localized prefix.
                title_name.setText(getString(R.string.collection_shop)+result.getValue("title"));
            }

            @Override
            public void onFailed(XmlData result, String optMsg) {

            }
        });
    }


    @Override
    protected void createViews() {
        txtBack = (RelativeLayout) findViewById(R.id.rl_return);
        txtBack.setOnClickListener(this);


        title = (TextView) findViewById(R.id.bbm_header_title_tv);
        title_name = (TextView) findViewById(R.id.checkstand_des);

        title.setText(getString(R.string.collection));

        keyBoardFragment = new KeyBoardFragment();

        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(R.id.checkstand_content,keyBoardFragment,TAG_KEYBOARD);
        ft.commit();

        // Runs last, after title_name has been looked up, because the callback writes to that
        // view.
        queryShop();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped for every request code.
        if(Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                //相册选择照片, 或拍照(2, 照片在PhotoPicker.captureFile)
                case 1:
                case 2:
                    // Both request codes resolve to a local file path through PhotoPicker, so one
                    // crop path serves the gallery and the camera alike.
                    String path = PhotoPicker.resultPath(requestCode, data);

                    Uri u1 = Uri.fromFile(new File(path));
                    // Each crop writes to a new file under TelvaRo.storageDir, named by the
                    // current time in milliseconds.
                    Uri u2 = Uri.fromFile(new File(TelvaRo.storageDir+System.currentTimeMillis()+".jpg"));
                    // Forces a 1:1 ratio and caps both sides at the screen width; for example, on
                    // a 1080-pixel-wide screen the result is at most 1080×1080. The cropped image
                    // returns here with UCrop.REQUEST_CROP.
                    UCrop.of(u1, u2).withAspectRatio(1.0F, 1.0F).withMaxResultSize(TelvaRo.getScreenWidth(), TelvaRo.getScreenWidth()).start(this);
                    break;
                case UCrop.REQUEST_CROP:
                    Bitmap bitmap;
                    try {
                        // Loads the cropped image from UCrop's output Uri; on IOException nothing
                        // is added and only the stack trace is printed.
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), UCrop.getOutput(data));
                        ImageItem imageItem = new ImageItem();
                        imageItem.setBitmap(bitmap);

                        // normalItems is static, so the bitmap stays reachable from other screens
                        // after this activity ends.
                        BitmapStore.normalItems.add(imageItem);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;

            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.rl_return:
                onBackPressed();
                break;

            default:break;
        }
    }
}
