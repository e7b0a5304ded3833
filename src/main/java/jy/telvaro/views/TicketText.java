/*
 * TextView that re-applies single-line mode on every setText call before storing the text. It only
 * offers the three-argument constructor.
 */
package jy.telvaro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TicketText extends TextView {
    public TicketText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        setSingleLine(); // 一行显示
        super.setText(text, type);
    }
}
