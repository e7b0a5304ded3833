// Plain stand-in for a ShareSDK share platform, written from this app's calls; see README.
// share() records the share and reports its outcome to the listener at once; nothing is sent.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;
    public static final int COMPLETE = 0, ERROR = 1, CANCEL = 2;

    /** Outcome reported by share(): COMPLETE (default), ERROR or CANCEL. */
    public static int outcome = COMPLETE;
    /** The last share: the platform's name and its params. */
    public static String lastPlatform;
    public static ShareParams lastParams;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        lastPlatform = name;
        lastParams = params;
        if (listener == null) {
            return;
        }
        if (outcome == ERROR) {
            listener.onError(this, ACTION_SHARE, new Throwable("share failed"));
        } else if (outcome == CANCEL) {
            listener.onCancel(this, ACTION_SHARE);
        } else {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    public static class ShareParams {
        public String title, titleUrl, text, imageUrl, imagePath, url, comment, site, siteUrl;
        public int shareType;

        public void setTitle(String title) { this.title = title; }
        public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
        public void setText(String text) { this.text = text; }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        public void setImagePath(String imagePath) { this.imagePath = imagePath; }
        public void setUrl(String url) { this.url = url; }
        public void setComment(String comment) { this.comment = comment; }
        public void setSite(String site) { this.site = site; }
        public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }
        public void setShareType(int shareType) { this.shareType = shareType; }
    }
}
