package com.zalnelia.android.framework.image;

/**
 * Receives BqImageView load results: final image size, or the failure's throwable.
 */
public interface ImageLoadListener {
    void onSize(int width, int height);

    void onFailure(Throwable e );
}
