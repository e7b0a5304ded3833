/*
 * Holds process-wide image state: a one-time Fresco setup, the default decode size, and the
 * fallback URI resolver that BqImageView uses when it has none of its own.
 */
package com.zalnelia.android.framework.image;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;

public final class ImageLoader {

    /**
     * A third of the screen size, used as BqImageView's default resize; 0 until initialize runs.
     */
    static int defaultWidth;
    static int defaultHeight;

    private static ImageInitializer initializer;
    private static ImageUriResolver uriResolver = new ImageUriResolver() {

        @Override
        public String resolve(BqImageView view, String uriString) {

            Uri uri = Uri.parse(uriString);
            if (TextUtils.isEmpty(uri.getScheme())) {
                uri = Uri.fromFile(new File(uriString));
                uriString = uri.toString();
            }
            return uriString;
        }
    };

    public static ImageUriResolver getUriResolver() {
        return uriResolver;
    }

    /**
     * 初始化
     * param可传入null, 此时使用默认配置;
     *
     * @param context {@link Context}
     * @param param   参数类型不确定, 由具体ImageLoader实现自行确定, fresco可传入{@link com.facebook.imagepipeline.e.h}
     */
    public static void initialize(Context context, Object param) {
        // Only the first call takes effect; later calls, even with another param, are ignored.
        if (initializer == null) {
            initializer = new FrescoInitializer();
            initializer.initialize(context, param);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Integer division, e.g. a 1080x1920 screen gives 360x640.
            defaultWidth = metrics.widthPixels / 3;
            defaultHeight = metrics.heightPixels / 3;
        }
    }

    /**
     * 设置默认的uri resolver
     * BqImageView未设置uri resolver时, 使用此uri resolver
     * <p>
     * 默认uri resolver的处理逻辑很简单: 如果uri含有scheme,则直接加载uri, 否则当作本地文件处理
     *
     * @param uriResolver uri resolver
     */
    public static void setUriResolver(ImageUriResolver uriResolver) {
        // Null is accepted; BqImageView then parses strings without resolving them.
        ImageLoader.uriResolver = uriResolver;
    }
}
