/*
 * A dialog with a ten-digit on-screen keypad that builds a password in a StringBuilder and mirrors
 * it into a caller's TextView. Key taps and hardware keys both go through append and delete, which
 * cap the length at maxLength and call update to refresh both views. The static isPasswordInput
 * flag, read when the dialog is created and on each hardware key, decides whether only digits are
 * accepted and whether the target is masked. Dismissing the dialog clears
 * CommonUtils.keyboardDialog.
 */
package jy.telvaro.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jy.telvaro.R;

/**
 * 安全密码键盘. 每次打开从空开始, 输入的明文写入目标控件 (调用方用 getText() 取明文),
 * 键盘上只显示圆点; 支付密码时目标控件也显示圆点.
 */
public class InputState extends Dialog implements View.OnClickListener {
    /** true: 6位数字支付密码; false: 登录密码 (也接受实体键盘的字母) */
    public static boolean isPasswordInput;

    private static final int[] KEYS = {R.id.keyboard_0, R.id.keyboard_1, R.id.keyboard_2, R.id.keyboard_3, R.id.keyboard_4,
            R.id.keyboard_5, R.id.keyboard_6, R.id.keyboard_7, R.id.keyboard_8, R.id.keyboard_9};

    private int layoutId;
    private int maxLength;
    private TextView target;
    private String title;
    private TextView inputView;
    private StringBuilder text;

    public InputState(Context context, int themeId, int layoutId, boolean b1, boolean cancelable, int maxLength, View target,
                      int targetId, EditText editText, Button btnConfirm, String title, boolean b2) {
        super(context, themeId);
        this.layoutId = layoutId;
        this.maxLength = maxLength;
        // The target view must be a TextView; any other View fails this cast.
        this.target = (TextView) target;
        this.title = title;
        text = new StringBuilder();
        setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        ((TextView) findViewById(R.id.keyboard_title)).setText(title);
        inputView = (TextView) findViewById(R.id.keyboard_input);
        for (int i = 0; i < KEYS.length; i++) {
            findViewById(KEYS[i]).setOnClickListener(this);
        }
        findViewById(R.id.keyboard_delete).setOnClickListener(this);
        findViewById(R.id.keyboard_ok).setOnClickListener(this);
        // This dialog only turns masking on and never removes it.
        if (isPasswordInput) {
            target.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Writes the empty buffer into the target, so opening the dialog clears whatever the
        // target held.
        update();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.keyboard_ok) {
            dismiss();
        } else if (id == R.id.keyboard_delete) {
            delete();
        } else {
            for (int i = 0; i < KEYS.length; i++) {
                if (KEYS[i] == id) {
                    // KEYS is ordered by digit, so index i maps to the character '0'+i; for
                    // keyboard_7 that is '7'.
                    append((char) ('0' + i));
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int c = event.getUnicodeChar();
        // Values above ' ' exclude space and keys with no character, such as delete, whose unicode
        // value is 0; in password mode letters and symbols are ignored too.
        if (c > ' ' && (!isPasswordInput || Character.isDigit(c))) {
            append((char) c);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            delete();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void append(char c) {
        // Input past maxLength is dropped silently; with maxLength 6 a seventh digit changes
        // nothing.
        if (text.length() < maxLength) {
            text.append(c);
            update();
        }
    }

    private void delete() {
        if (text.length() > 0) {
            text.deleteCharAt(text.length() - 1);
            update();
        }
    }

    // 键盘上显示圆点, 目标控件写入明文
    private void update() {
        char[] dots = new char[text.length()];
        java.util.Arrays.fill(dots, '●');
        inputView.setText(new String(dots));
        target.setText(text.toString());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        CommonUtils.keyboardDialog = null;
    }
}
