/*
 * Shows or hides the soft keyboard for a view through the input method service of the app-wide
 * TelvaRo instance. Null or non-visible views are ignored.
 */
package jy.telvaro.tools;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import jy.telvaro.TelvaRo;

public class KeyboardUtils {

    public static void showKeyboard(View v) {
        if (v != null) {
            InputMethodManager inputMgr = (InputMethodManager) TelvaRo.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);

            if ((inputMgr != null) && (v.getVisibility() == View.VISIBLE)) {
                inputMgr.showSoftInput(v, 0);
            }
        }
    }

    public static void hideKeyboard(View v) {
        if (v != null) {
            InputMethodManager inputMgr = (InputMethodManager) TelvaRo.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);

            // Hiding also requires an active input method and works through the view's window
            // token rather than the view itself.
            if ((inputMgr != null) && (inputMgr.isActive()) && (v.getVisibility() == View.VISIBLE)) {
                inputMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

}
