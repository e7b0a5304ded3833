/*
 * A Fresco postprocessor that copies bitmaps no wider than the screen unchanged and scales wider
 * ones down to the screen width, with the height kept in proportion.
 */
package com.zalnelia.android.framework.image.internal.processor;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * bqProcessor 1: scales bitmaps wider than the context's screen down to the screen width,
 * keeping the aspect ratio.
 */
public class ContextProcessor extends BasePostprocessor {

    private int maxWidth;

    public ContextProcessor(Context context) {
        // Read once here, so a later change of screen width does not reach this instance.
        maxWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap source, PlatformBitmapFactory factory) {
        if (source.getWidth() <= maxWidth) {
            return super.process(source, factory);
        }
        // Multiplying before dividing keeps precision: a 2160x1440 source with maxWidth 1080
        // becomes 1080x(1440*1080/2160) = 1080x720.
        return factory.createScaledBitmap(source, maxWidth, source.getHeight() * maxWidth / source.getWidth(), true);
    }
}
