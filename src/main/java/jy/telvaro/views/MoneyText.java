/*
 * TextView for money amounts that shows a formatted string and reads it back as a plain number.
 * setText formats the incoming value with CommonUtils.formatCentsToYuan and prefixes the
 * money_unit string unless hideUnit is set. getText strips the unit and the thousands commas so
 * that getValue can turn the text back into cents through CommonUtils.toCents.
 */
package jy.telvaro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import jy.telvaro.R;
import jy.telvaro.tools.CommonUtils;

/**
 * 显示金额的
 */
public class MoneyText extends TextView {

    public MoneyText(Context context) {
        super(context);
    }

    public MoneyText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoneyText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public String getText() {
        String text = super.getText().toString();
        if (hideUnit) {
            text = text.replace("", "");
        } else {
            text = text.replace(CommonUtils.getStringRes(R.string.money_unit), "");
        }

        return text.replace(",", "").trim();
    }
    
    public int getValue() {
        return CommonUtils.toCents(this.getText());
    }
    
    /**
     * Read by both setText and getText, so set it before setting text. Changing it later does not
     * reformat text that is already shown.
     */
    private boolean hideUnit = false;
    
    /**
     * 控制是否隐藏金额单位
     */
    public void setFlag(boolean flag){
        this.hideUnit = flag;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        setSingleLine(); // 一行显示
        String newText = null;
        // Blank input shows the unit followed by 0.00, or empty text when the unit is hidden.
        if (CommonUtils.isBlank(text)) {
            newText = hideUnit ? "" : CommonUtils.getStringRes(R.string.money_unit) + "0.00";
        } else {
            String money = CommonUtils.formatCentsToYuan(text.toString());
            newText = hideUnit ? money + "" : CommonUtils.getStringRes(R.string.money_unit) + money;
        }
        super.setText(newText, type);
    }
}
