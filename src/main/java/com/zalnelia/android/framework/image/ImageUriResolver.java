package com.zalnelia.android.framework.image;

/**
 * Maps the string given to loadImage to the string parsed as the uri.
 */
public interface ImageUriResolver {
    /**
     * @param v         imageVIew
     * @param uriString image uri String.
     * @return uri String.
     */
    String resolve(BqImageView v, String uriString);
}
