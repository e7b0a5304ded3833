package com.zalnelia.android.framework.image;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import okhttp3.OkHttpClient;

final class FrescoInitializer implements ImageInitializer {
    /**
     * @param param 参数为空默认会使用OkHttp3的ImagePipelineConfig
     */
    @Override
    public void initialize(Context context, Object param) {

        ImagePipelineConfig config;
        // With no param, Fresco gets a pipeline config built on a new OkHttpClient. Any other
        // param must be an ImagePipelineConfig, or the cast throws.
        if (param == null) {
            config = OkHttpImagePipelineConfigFactory.newBuilder(context, new OkHttpClient())
                    .setDownsampleEnabled(true)
                    .build();

        } else {
            config = (ImagePipelineConfig) param;
        }
        Fresco.initialize(context, config);
    }
}
