/*
 * Posts an UpdateShop form built from the given params by the FormRequest this object keeps, and
 * on success hands the reply back to the current activity as its result.
 */
package jy.telvaro.net.request;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.PromptDialog;

public class UpdateShopRequest {
    FormRequest client = new FormRequest();

    public void update(HashMap<String, Object> params) {
        client.post("UpdateShop", params, new BaseRequest.Callback() {

            @Override
            public void onComplete(XmlData data) {
                // Sets the current activity's result to RESULT_OK with the reply as "data", so the
                // screen that started it can read the change; appContext must be an Activity.
                Intent intent = new Intent();
                intent.putExtra("data", data);
                ((Activity) TelvaRo.appContext).setResult(Activity.RESULT_OK, intent);
                PromptDialog dialog = new PromptDialog(TelvaRo.appContext, TelvaRo.appContext.getString(R.string.change_success), PromptDialog.THEME.SIMPLE_OK_FINISH);
                dialog.show();
            }

            @Override
            public void onFailed(XmlData data, String msg) {
                CommonUtils.dismissLoading();
                // Server description overrides msg; if both are blank, nothing is shown.
                if (!CommonUtils.isBlank(data)) {
                    msg = data.getRespDesc();
                }
                if (!CommonUtils.isBlank(msg)) {
                    CommonUtils.showPrompt(msg);
                }

            }

        });
    }
}
