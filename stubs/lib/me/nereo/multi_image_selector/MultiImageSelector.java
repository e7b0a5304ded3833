// Plain stand-in for the MultiImageSelector image picker, written from this app's calls; see README.
// It starts MultiImageSelectorActivity, the stand-in's own picker; there is no camera item.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class MultiImageSelector {
    public static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_COUNT = "max_select_count";
    static final String EXTRA_MULTI = "select_multi";

    private final Intent intent = new Intent();

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    public MultiImageSelector showCamera(boolean show) {
        return this;
    }

    public MultiImageSelector count(int count) {
        intent.putExtra(EXTRA_COUNT, count);
        return this;
    }

    public MultiImageSelector multi() {
        intent.putExtra(EXTRA_MULTI, true);
        return this;
    }

    public MultiImageSelector single() {
        intent.putExtra(EXTRA_MULTI, false);
        return this;
    }

    /** Paths shown as already chosen. */
    public MultiImageSelector origin(ArrayList<String> selected) {
        intent.putStringArrayListExtra(EXTRA_RESULT, selected);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(intent.setClass(activity, MultiImageSelectorActivity.class), requestCode);
    }
}
