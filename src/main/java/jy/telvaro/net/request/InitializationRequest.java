/*
 * Runs the startup Initialization request and, from the reply's ifForce value, offers an optional
 * update, demands a forced one, or routes straight on. Routing reads the launch Intent: a "data"
 * extra opens MsgInfoActivity, else an "id" extra opens AgreementActivity, else a blank homeUrl
 * opens MainActivity and any other opens AdHomeActivity, each followed by
 * ActivityStack.finishAbove(InitActivity.class). Failures and server errors show a blocking dialog
 * whose OK finishes the current activity. Several steps cast TelvaRo.appContext to Activity, so it
 * must hold an Activity meanwhile.
 */
package jy.telvaro.net.request;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import jy.telvaro.ActivityStack;
import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.AdHomeActivity;
import jy.telvaro.activity.AgreementActivity;
import jy.telvaro.activity.InitActivity;
import jy.telvaro.activity.MainActivity;
import jy.telvaro.activity.mine.MsgInfoActivity;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.PromptDialog;

/**
 * 初始化请求
 */
public class InitializationRequest extends BaseRequest {
    /**
     * Launch intent; must be non-null, as every routing path reads its extras.
     */
    Intent intent = null;

    public InitializationRequest(Intent intent) {
        this.intent = intent;
    }

    @Override
    public void buildRequest(String... params) {
        writeHeader("Initialization");
        send();
    }

    @Override
    public void onFailure(String msg) {
        TelvaRo.logDebug("错误", msg);
        showErrorDialog(msg);

    }

    @Override
    public void onSuccess(XmlData data) {
        final String ifForce = data.getValue("ifForce");
        final String homeUrl = data.getValue("homeUrl");
        final String downloadUrl = data.getValue("downloadUrl");
        final String updateDesc = data.getValue("updateDesc");
        // "01" means an optional update: backing out and the cancel button both lead into the
        // normal routing, while the update button only opens downloadUrl.
        if ("01".equals(ifForce)) {
            final PromptDialog dialogT = new PromptDialog(TelvaRo.appContext, CommonUtils.getStringRes(R.string.update), updateDesc, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Same routing order as the branch without an update, so leaving the dialog
                    // still routes onward.
                    if (intent.getStringExtra("data") != null) {
                        toMsgInfo();
                        return;
                    }
                    if (intent.getStringExtra("id") != null) {
                        toAgreement();
                        return;
                    }
                    if (CommonUtils.isBlank(homeUrl)) {//若为空，没有广告界面
                        toMain();
                    } else {
                        toAdHome();
                    }
                }
            });
            dialogT.show();
            dialogT.setOkButton(CommonUtils.getStringRes(R.string.update), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(downloadUrl);
                }
            });
            dialogT.setCancelButton(CommonUtils.getStringRes(R.string.cancel), new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (intent.getStringExtra("data") != null) {
                        toMsgInfo();
                        return;
                    }
                    if (intent.getStringExtra("id") != null) {
                        toAgreement();
                        return;
                    }
                    if (CommonUtils.isBlank(homeUrl)) {
                        toMain();
                    } else {
                        toAdHome();
                    }
                }
            });
        } else if ("02".equals(ifForce)) {
            // "02" means a forced update: this branch never routes onward, and cancelling finishes
            // the current activity.
            PromptDialog popupDialog = new PromptDialog(TelvaRo.appContext, updateDesc, PromptDialog.THEME.SIMPLE_OK);
            popupDialog.show();
            popupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    ((Activity) TelvaRo.appContext).finish();

                }
            });
            popupDialog.setOkButton(CommonUtils.getStringRes(R.string.update), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(downloadUrl);
                }
            });
        } else {
            // Any other ifForce value, null included, routes at once; a "data" extra takes
            // priority over "id", and whichever is found ends the method.
            if (intent.getStringExtra("data") != null) {
                toMsgInfo();
                return;
            }
            if (intent.getStringExtra("id") != null) {
                toAgreement();
                return;
            }
            if (CommonUtils.isBlank(homeUrl)) {//若为空，没有广告界面
                toMain();
            } else {
                toAdHome();
            }
        }
    }

    @Override
    public void onError(XmlData data) {
        showErrorDialog(data.getRespDesc());
    }

    @Override
    public void showLoading(boolean isShow) {
        // BaseRequest.showLoading is empty, so this only logs and no spinner appears during
        // initialization.
        super.showLoading(isShow);
        if (isShow) {
            TelvaRo.logDebug("loading对话框==================显示");
        } else {
            TelvaRo.logDebug("loading对话框==================关闭");
        }
    }

    private void openUrl(String str) {
        // Opens the server's download address with whatever handles ACTION_VIEW for it.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
        TelvaRo.appContext.startActivity(viewIntent);
    }

    private void showErrorDialog(String msg) {
        // appContext must be an Activity here; once it is finishing, no dialog is shown and the
        // error passes silently.
        if (((Activity) TelvaRo.appContext).isFinishing()) {
            return;
        }
        final PromptDialog dialog = new PromptDialog(TelvaRo.appContext, msg, PromptDialog.THEME.SIMPLE_OK);
        dialog.show();
        // Not cancelable, so the user must press OK, which finishes the activity.
        dialog.setCancelable(false);
        dialog.setOkButton(CommonUtils.getStringRes(R.string.dialog_ok),
                new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        ((Activity) TelvaRo.appContext).finish();
                    }
                });
    }

    private void toMain() {
        Intent intent = new Intent(TelvaRo.appContext, MainActivity.class);
        TelvaRo.appContext.startActivity(intent);
        // The new screen is started first, then ActivityStack is asked to finishAbove
        // InitActivity.
        ActivityStack.getInstance().finishAbove(InitActivity.class);
    }

    private void toAdHome() {
        Intent intent = new Intent(TelvaRo.appContext, AdHomeActivity.class);
        TelvaRo.appContext.startActivity(intent);
        ActivityStack.getInstance().finishAbove(InitActivity.class);
    }

    private void toMsgInfo() {
        Intent toIntent = new Intent(TelvaRo.appContext, MsgInfoActivity.class);
        // Only the "data" string extra is copied; other launch extras do not reach
        // MsgInfoActivity.
        toIntent.putExtra("data", intent.getStringExtra("data"));
        TelvaRo.appContext.startActivity(toIntent);
        ActivityStack.getInstance().finishAbove(InitActivity.class);
    }

    private void toAgreement() {
        // Reuses the launch intent with a new target class, so every extra it carried, "id"
        // included, reaches AgreementActivity; the intent field itself is changed.
        intent.setClass(TelvaRo.appContext, AgreementActivity.class);

        TelvaRo.appContext.startActivity(intent);

        ActivityStack.getInstance().finishAbove(InitActivity.class);
    }
}
