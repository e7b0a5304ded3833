/*
 * Builds and rewrites image URLs that carry an imageView2 query. It also sets up the app's image
 * loader so that matching sources are fetched as WebP.
 */
package jy.telvaro.tools;

import android.content.Context;

import okhttp3.OkHttpClient;

public class ImageUtils2 {
    /**
     * Blank URLs are returned unchanged, and a width or height of zero or less is left out. For
     * example, ("a.jpg", 200, 0) gives a.jpg?imageView2/2/w/200/interlace/1/q/75/format/webp.
     */
    public static String buildThumbnailUrl(String sUrl, int width, int height) {
        String retUrl = sUrl;
        if (!CommonUtils.isBlank(sUrl)) {
            retUrl = sUrl + "?imageView2/2";
            if (width > 0) {
                retUrl += ("/w/" + width);
            }
            if (height > 0) {
                retUrl += ("/h/" + height);
            }
            retUrl += "/interlace/1/q/75/format/webp";
        }
        return retUrl;
    }

    public static String replaceImageFormat(String sUrl, String format) {
        String retUrl = sUrl;
        if (!CommonUtils.isBlank(sUrl)) {
            String formatOld = "/format/";
            // There are three cases. An existing /format/ segment has its value replaced and any
            // later segments kept, e.g. x?imageView2/2/format/png/q/75 with webp becomes
            // x?imageView2/2/format/webp/q/75. A URL with another query gets /format/ appended. A
            // URL without a query gets a new imageView2 query.
            int index = sUrl.indexOf(formatOld);

            if (index != -1) {
                String sContentStart = sUrl.substring(0, index);
                String sContentEnd = sUrl.substring(index + formatOld.length(), sUrl.length());
                String sFormat;
                if (sContentEnd.indexOf("/") == -1) {
                    sFormat = "";
                } else {
                    sFormat = sContentEnd.substring(sContentEnd.indexOf("/"), sContentEnd.length());
                }
                retUrl = sContentStart + formatOld + format + sFormat;
            } else if (retUrl.indexOf("?") != -1) {
                retUrl = retUrl + "/format/" + format;
            } else {
                retUrl = retUrl + "?imageView2/2/format/" + format;
            }
        }

        return retUrl;
    }
    
    public static void initImageLoader(Context context, OkHttpClient client) {
        // The image loader gets an OkHttp-backed pipeline configuration with downsampling enabled.
        com.zalnelia.android.framework.image.ImageLoader.initialize(context,
                com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory.newBuilder(context, client).setDownsampleEnabled(true).build());
        com.zalnelia.android.framework.image.ImageLoader.setUriResolver(new com.zalnelia.android.framework.image.ImageUriResolver() {
            @Override
            public String resolve(com.zalnelia.android.framework.image.BqImageView view, String src) {
                // Only sources containing "clouddn" are rewritten to WebP; all others pass through
                // as given.
                if (!CommonUtils.isBlank(src) && src.indexOf("clouddn") != -1) {
                    src = replaceImageFormat(src,
                            "webp");
                }
                return src;
            }
        });
    }
}
