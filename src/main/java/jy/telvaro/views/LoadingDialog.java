/*
 * Shows a styled dialog with three stacked images that keep spinning while work runs. The
 * animations are loaded and started in onCreate, so they begin the first time the dialog is shown.
 */
package jy.telvaro.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import jy.telvaro.R;

public class LoadingDialog extends Dialog {
    Context context;
    ImageView loadIn, loadOut, loadMid;
    TextView loadText;

    public LoadingDialog(Context context) {
        super(context, R.style.PromptDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);

        loadText = (TextView) findViewById(R.id.bbm_load_tv);
        loadIn = (ImageView) findViewById(R.id.load_in);
        loadOut = (ImageView) findViewById(R.id.load_out);
        loadMid = (ImageView) findViewById(R.id.load_mid);

        // The inner and outer rings use the same circle_around resource, but each gets its own
        // Animation instance. The linear interpolator keeps the rotation speed even over each
        // cycle.
        final Animation loadInAnim = AnimationUtils.loadAnimation(context, R.anim.circle_around);
        loadInAnim.setInterpolator(new LinearInterpolator());
        final Animation loadOutAnim = AnimationUtils.loadAnimation(context, R.anim.circle_around);
        loadOutAnim.setInterpolator(new LinearInterpolator());
        final Animation loadMidAnim = AnimationUtils.loadAnimation(context, R.anim.circle_fan);
        loadMidAnim.setInterpolator(new LinearInterpolator());
        loadIn.startAnimation(loadInAnim);
        loadMid.startAnimation(loadMidAnim);
        loadOut.startAnimation(loadOutAnim);

    }
}
