/*
 * Setup hook that ImageLoader calls once to start an image backend.
 */
package com.zalnelia.android.framework.image;

import android.content.Context;

interface ImageInitializer {
    void initialize(Context context, Object param);
}
