/*
 * Slides in a full-width dialog from the top or bottom of the screen, or shows it in the centre.
 * The constructor prepares the window before any content exists: it picks an animation style,
 * removes the title bar and makes the window background transparent. show() then applies the
 * chosen gravity, full width and content height to the window that has just been created.
 */
package jy.telvaro.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import jy.telvaro.R;

public class ActionSheetDialog extends Dialog {
    private Context context;
    /**
     * These two flags only copy what is passed to the overridden setters below. Nothing in this
     * class reads them back.
     */
    private boolean cancelable = true;
    private boolean cancelOnTouchOutside = true;
    private int gravity = Gravity.BOTTOM;

    public ActionSheetDialog(Context context, int gravity) {
        super(context);
        this.context = context;
        this.gravity = gravity;
        setupWindow();
    }

    /**
     * Called from the constructor so that requestFeature runs before any content view is set, as
     * Android requires. Centre gravity leaves the window's animations untouched, while any gravity
     * other than top, bottom or centre passes 0.
     */
    private void setupWindow() {
        Window w = getWindow();
        int animation = 0;
        if (gravity == Gravity.TOP) {
            animation = R.style.ActionSheetStyle_Top;
        } else if (gravity == Gravity.BOTTOM) {
            animation = R.style.ActionSheetStyle_Bottom;
        }
        if (gravity != Gravity.CENTER) {
            w.setWindowAnimations(animation);
        }

        w.requestFeature(Window.FEATURE_NO_TITLE);
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        cancelable = flag;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        cancelOnTouchOutside = cancel;
    }

    @Override
    public void show() {
        super.show();
        // The attributes are changed after super.show() so they act on the window that show
        // created, and onWindowAttributesChanged pushes them to it. A gravity other than the three
        // listed keeps the window's existing gravity.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (gravity == Gravity.TOP) {
            lp.gravity = Gravity.TOP;
        } else if (gravity == Gravity.BOTTOM) {
            lp.gravity = Gravity.BOTTOM;
        } else if (gravity == Gravity.CENTER) {
            lp.gravity = Gravity.CENTER;
        }
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        onWindowAttributesChanged(lp);
    }

}
