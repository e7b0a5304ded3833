package com.zalnelia.android.framework.image;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.e.h;

import okhttp3.OkHttpClient;

final class FrescoInitializer implements ImageInitializer {
    /**
     * @param param 参数为空默认会使用OkHttp3的ImagePipelineConfig
     */
    @Override
    public void initialize(Context context, Object param) {

        h config;
        // With no param, Fresco gets a pipeline config built on a new OkHttpClient. Any other
        // param must be an h, or the cast throws.
        if (param == null) {
            config = com.facebook.imagepipeline.b.a.a.a(context, new OkHttpClient())
                    .a(true)
                    .b();

        } else {
            config = (h) param;
        }
        Fresco.initialize(context, config);
    }
}
