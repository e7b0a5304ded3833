/*
 * Single-line EditText that shows its right compound drawable only while it holds text, and clears
 * the text when a touch is released near its right edge. A text watcher reruns updateClearIcon on
 * every change, and the setCompoundDrawables override keeps the last non-null right drawable so it
 * can be shown again.
 */
package jy.telvaro.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class ClearEditText extends EditText {

    /**
     * Has no initializer, so a value stored by the setCompoundDrawables override while the
     * superclass constructor runs is kept.
     */
    private Drawable clearDrawable;
    private boolean useLocalTouchCoords = false;
    private Rect bounds;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSingleLine(true);
        updateClearIcon();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                updateClearIcon();
            }
        });
    }

    public void updateClearIcon() {
        // Hiding passes null as the right drawable, which the override ignores, so clearDrawable
        // still holds the icon for when text returns.
        if (getText().toString().length() == 0) {
            setCompoundDrawables(null, null, null, null);
        } else {
            setCompoundDrawables(null, null, clearDrawable, null);
        }
    }

    public void enableLocalTouchCoords() {
        useLocalTouchCoords = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearDrawable = null;
        bounds = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearDrawable != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                bounds = clearDrawable.getBounds();
                int x;
                // The tap zone spans three icon widths from the right: with a 20 px icon, a
                // release with x beyond getRight() - 60 clears the text.
                int extraTapArea = 3 * bounds.width();
                // getRawX is in screen coordinates and getX in this view's own coordinates;
                // enableLocalTouchCoords selects getX. Either one is compared with getRight(),
                // which is in the parent's coordinates.
                if (useLocalTouchCoords) {
                    x = (int) event.getX();
                } else {
                    x = (int) event.getRawX();
                }
                if (x > this.getRight() - extraTapArea) {
                    setText("");
                    // With the action changed to CANCEL, super.onTouchEvent handles the event as a
                    // cancelled gesture rather than as a release.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top,
                                     Drawable right, Drawable bottom) {
        if (right != null) {
            clearDrawable = right;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

}
