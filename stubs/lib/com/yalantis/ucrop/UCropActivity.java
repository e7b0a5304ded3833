// Plain stand-in for the uCrop crop screen, written from this app's calls; see README.
// It shows the input image; its "crop" button cuts the largest centred area with the asked aspect
// ratio, scales it down to the max size, writes it as JPEG to the output Uri and returns RESULT_OK.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button crop = new Button(this);
        crop.setText("crop");
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        root.addView(crop);
        ImageView image = new ImageView(this);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        try {
            InputStream in = getContentResolver().openInputStream((Uri) getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI));
            source = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            source = null;
        }
        if (source == null) {
            // Unlike uCrop, which puts its error Throwable in the result Intent, this stub gives
            // RESULT_ERROR with no Intent, so the caller's result data is null.
            setResult(UCrop.RESULT_ERROR);
            finish();
            return;
        }
        image.setImageBitmap(source);
    }

    private void crop() {
        Intent in = getIntent();
        float ax = in.getFloatExtra(UCrop.EXTRA_ASPECT_X, 0), ay = in.getFloatExtra(UCrop.EXTRA_ASPECT_Y, 0);
        int w = source.getWidth(), h = source.getHeight();
        if (ax > 0 && ay > 0) {
            if (w * ay > h * ax) {
                w = Math.round(h * ax / ay);
            } else {
                h = Math.round(w * ay / ax);
            }
        }
        Bitmap out = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        int maxX = in.getIntExtra(UCrop.EXTRA_MAX_X, 0), maxY = in.getIntExtra(UCrop.EXTRA_MAX_Y, 0);
        if (maxX > 0 && maxY > 0 && (w > maxX || h > maxY)) {
            float scale = Math.min((float) maxX / w, (float) maxY / h);
            out = Bitmap.createScaledBitmap(out, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
        }
        Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            OutputStream os = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                    : getContentResolver().openOutputStream(output);
            out.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.close();
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            // As in onCreate, the error result here carries no Intent, unlike uCrop's error
            // result.
            setResult(UCrop.RESULT_ERROR);
        }
        finish();
    }
}
