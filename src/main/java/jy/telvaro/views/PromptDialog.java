/*
 * Modal message dialog with one or two buttons, arranged according to the THEME chosen at
 * construction. The constructors only store title, content and theme, and touching outside does
 * not close it. onCreate inflates prompt_dialog, finds the views, shows the button row for the
 * theme and wires the buttons to onClick, which dismisses the dialog. setOkButton and
 * setCancelButton work on the views found in onCreate, so they need the dialog to have been
 * created first, for example by show().
 */
package jy.telvaro.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.tools.CommonUtils;

public class PromptDialog extends Dialog implements android.view.View.OnClickListener {
    /**
     * SIMPLE_OK and SIMPLE_CANCEL show the single-button row, and OK_AND_CANCEL shows the
     * two-button row. SIMPLE_OK_WARNING hides the cancel button. SIMPLE_OK_FINISH also finishes
     * the Activity held in TelvaRo.appContext when OK is pressed.
     */
    public static enum THEME {
        SIMPLE_OK, OK_AND_CANCEL, SIMPLE_CANCEL, SIMPLE_OK_WARNING, SIMPLE_OK_FINISH;
    }

    TextView titleView;
    TextView contentView;
    TextView okView;
    TextView cancelView;
    TextView okOneView;
    LinearLayout twoButtonLayout;
    LinearLayout oneButtonLayout;
    THEME theme;
    String content;
    String title;
    private Context context;

    /**
     * The theme field is always null at this point, so this constructor always uses OK_AND_CANCEL.
     * A cancel, such as a back press, is reported to the given listener.
     */
    public PromptDialog(Context context, String title, String content, DialogInterface.OnCancelListener listener) {
        super(context, R.style.PromptDialog);
        this.context = context;
        this.content = content;
        this.title = title;
        setOnCancelListener(listener);
        setCanceledOnTouchOutside(false); // 禁止触摸外部退出
        if (theme == null) {
            theme = THEME.OK_AND_CANCEL;
        }
    }

    /**
     * A null theme falls back to SIMPLE_OK.
     */
    public PromptDialog(Context context, String content, THEME theme) {
        super(context, R.style.PromptDialog);
        this.context = context;
        this.content = content;
        setCanceledOnTouchOutside(false); // 禁止触摸外部退出
        if (theme == null) {
            theme = THEME.SIMPLE_OK;
        }
        this.theme = theme;
    }

    /**
     * 设置OK按钮的监听器
     */
    public void setOkListener(View.OnClickListener listener) {
        // Passing null text makes setOkButton fall back to the dialog_ok string.
        setOkButton(null, listener);
    }

    /**
     * 设置OK按钮的内容和监听器
     * 
     * @param text
     *            按钮的内容
     * @param listener
     *            按钮的监听器
     */
    public void setOkButton(String text, View.OnClickListener listener) {
        // A null listener means the button only dismisses, through onClick. Blank text restores
        // the default label.
        if (listener == null) {
            listener = this;
        }
        if (CommonUtils.isBlank(text)) {
            text = CommonUtils.getStringRes(R.string.dialog_ok);
        }
        // The button to update is chosen by which row is currently shown, so call this after
        // show(), once the theme's row is visible.
        if (twoButtonLayout.isShown()) {
            okView.setText(text);
            okView.setOnClickListener(listener);
        } else {
            okOneView.setText(text);
            okOneView.setOnClickListener(listener);
        }

    }

    /**
     * @param text
     *            按钮的内容
     * @param listener
     *            按钮的监听器
     */
    public void setCancelButton(String text, View.OnClickListener listener) {
        if (listener == null) {
            listener = this;
        }
        if (CommonUtils.isBlank(text)) {
            text = CommonUtils.getStringRes(R.string.dialog_cancel);
        }
        cancelView.setText(text);
        cancelView.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        // Clicks that CommonUtils.isRapidClick reports as too quick after a previous one are
        // ignored.
        if (CommonUtils.isRapidClick())
            return;
        // OK and cancel, on either row, only dismiss the dialog. Callers that need an action pass
        // their own listener to setOkButton or setCancelButton.
        switch (v.getId()) {
        case R.id.prompt_dialog_ok:
        case R.id.prompt_dialog_cancel:
            dismiss();
            break;
        case R.id.prompt_dialog_ok_one:
            dismiss();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on the first show(). All view fields stay null until then.
        setContentView(R.layout.prompt_dialog);

        titleView = (TextView) findViewById(R.id.prompt_dialog_title);
        contentView = (TextView) findViewById(R.id.prompt_dialog_content);
        okView = (TextView) findViewById(R.id.prompt_dialog_ok);
        cancelView = (TextView) findViewById(R.id.prompt_dialog_cancel);

        oneButtonLayout = (LinearLayout) findViewById(R.id.one_btn_ll);
        twoButtonLayout = (LinearLayout) findViewById(R.id.two_btn_ll);
        okOneView = (TextView) findViewById(R.id.prompt_dialog_ok_one);

        // A blank title keeps whatever title text the layout already has.
        if (!CommonUtils.isBlank(title)) {
            titleView.setText(title);
        }
        switch (theme) {
        case SIMPLE_OK: // 单按钮--确定
            oneButtonLayout.setVisibility(View.VISIBLE);
            okOneView.setOnClickListener(this);
            break;
        case OK_AND_CANCEL: // 两个按钮， 右边是确认，左边是取消
            twoButtonLayout.setVisibility(View.VISIBLE);
            okView.setOnClickListener(this);
            cancelView.setOnClickListener(this);
            break;
        case SIMPLE_OK_WARNING:
            cancelView.setVisibility(View.GONE);
            okView.setOnClickListener(this);
            break;
        case SIMPLE_CANCEL:
            // 单按钮--关闭
            oneButtonLayout.setVisibility(View.VISIBLE);
            okOneView.setOnClickListener(this);
            break;
        case SIMPLE_OK_FINISH:
            // 单按钮--确定并关闭当前Activity
            oneButtonLayout.setVisibility(View.VISIBLE);
            // Dismisses first, then finishes TelvaRo.appContext. That value must be an Activity,
            // or the cast throws ClassCastException.
            okOneView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    ((Activity) TelvaRo.appContext).finish();
                }
            });

            break;
        }

        // The message text is set after the buttons are configured.
        contentView.setText(content);

    }
}
