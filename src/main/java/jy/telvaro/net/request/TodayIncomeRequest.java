/*
 * Requests the logged-in user's TodayIncome and passes the reply to the StoreTodayIncomeActivity
 * given at construction. Failures only end the activity's refresh without a message, while server
 * errors show a dialog and then end it. showLoading is not overridden, so the empty base version
 * runs and no spinner appears.
 */
package jy.telvaro.net.request;

import android.view.View;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.store.StoreTodayIncomeActivity;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.PromptDialog;

/**
 * 当日收益的请求
 */
public class TodayIncomeRequest extends BaseRequest {
    StoreTodayIncomeActivity activity;

    public TodayIncomeRequest(StoreTodayIncomeActivity storeTodayIncomeActivity) {
        this.activity = storeTodayIncomeActivity;
    }

    @Override
    public void buildRequest(String... params) {
        writeHeader("TodayIncome");
        xml += "<userId>" + TelvaRo.getLoginUserId() + "</userId>";
        send();
    }

    @Override
    public void onFailure(String msg) {
        activity.cancelRefresh();
    }

    @Override
    public void onSuccess(XmlData data) {
        activity.setDataHolder(data);

    }

    @Override
    public void onError(XmlData data) {
        showDialog(data.getRespDesc());
        activity.cancelRefresh();
    }

    /**
     * Not cancelable, so the user has to press OK, which only dismisses the dialog; the activity
     * stays open.
     */
    private void showDialog(String msg) {
        final PromptDialog dialog = new PromptDialog(TelvaRo.appContext, msg, PromptDialog.THEME.SIMPLE_OK);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setOkButton(CommonUtils.getStringRes(R.string.dialog_ok),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
    }
}
