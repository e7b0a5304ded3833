/*
 * Runs real-name verification. The user enters a name and an ID number; if the account is not
 * already verified and the inputs pass the checks, smrzRequest posts UserAuth. On success, the
 * returned status, name and ID number are written into the app-wide TelvaRo state so other screens
 * see the updated user.
 */
package jy.telvaro.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.PromptDialog;

public class VerifyPhotoActivity extends BaseActivity{

    private EditText name,idnum;
    private Button bt_load;
    private Button bt_go_back;

    private Button bt_take_photo;
    private ImageView ivShow;
    private LinearLayout lin_id_reverse,lin_id_front;
    private LinearLayout image_lin;
    private byte[] bitmapArray,bitmapArray2;
    private ImageView rlReturn;
    private View readphoto_layout;
    Intent intent;
    private TextView tv_id_reverse,tv_id_front;
    private TextView tv_id_front_look,tv_id_reverselook;
    private TextView tv_id_reverse_del,tv_id_front_del;

    /**
     * Both values are trimmed before sending, and both image fields are sent empty, so the request
     * carries only the name, number, type and user id.
     */
    private void smrzRequest(){
        CommonUtils.showLoading();
        FormRequest form = new FormRequest();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("name", name.getText().toString().trim());
        params.put("idcardNum", idnum.getText().toString().trim());
        params.put("userId", TelvaRo.getLoginUserId());
        params.put("idcardType", "01");//证件类型：身份证01
        params.put("idcardImg","");
        params.put("idcardImgOpposite","");
        form.post("UserAuth", params, new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData data) {
                CommonUtils.dismissLoading();
                // Updates the shared status that viewClick checks. A later tap on this screen
                // reports the user as already verified when the returned status is "1" or "2".
                TelvaRo.status = data.getValue("status");
                TelvaRo.userData.setValue("userName", data.getValue("name"));
                TelvaRo.userData.setValue("idcardNum", data.getValue("idcardNum"));


                // The success dialog is built on the application context rather than on this
                // activity.
                new PromptDialog(TelvaRo.appContext, "实名认证成功", PromptDialog.THEME.SIMPLE_OK_FINISH).show();
            }

            @Override
            public void onFailed(XmlData data, String errorMsg) {
                CommonUtils.dismissLoading();
                // Shows the server's description if present, otherwise the error text; nothing is
                // shown if both are blank.
                if (!CommonUtils.isBlank(data)) {
                    errorMsg = data.getRespDesc();
                }
                if (!CommonUtils.isBlank(errorMsg))
                    CommonUtils.showPrompt(errorMsg);
            }
        });
    }

    @Override
    protected void createViews() {
        initHeader("实名认证");
        name = (EditText) findViewById(R.id.account_name_ed);
        idnum = (EditText) findViewById(R.id.idnumber_ed);
        bt_load = (Button) findViewById(R.id.bt_exit_login_wallet);
        rlReturn = (ImageView) findViewById(R.id.header_img_left);
        rlReturn.setOnClickListener(this);
        bt_load.setOnClickListener(this);

    }

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_account_verify;
    }

    @Override
    protected void viewClick(View v) {
        if(v == rlReturn){
            onBackPressed();
        }else if (v == bt_load){
            String names = name.getText().toString();
            String idnums = idnum.getText().toString();
            // A status of "1" or "2" blocks a second request before any field is checked.
            if (TelvaRo.status.equals("1")||TelvaRo.status.equals("2")){
                Toast.makeText(this, "此用户已实名认证", Toast.LENGTH_LONG).show();
                return;
            }else if (names.trim().equals("")){
                CommonUtils.showToast("请输入您的姓名");
                return;
            }else if (idnums.equals("")){
                CommonUtils.showToast("请输入您的身份证号码");
                return;
            }else if (CommonUtils.isValidIdCard(idnums)){
                    smrzRequest();
                }

        }
    }
}
