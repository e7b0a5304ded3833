// Plain stand-in for the OnekeyShare share dialog, written from this app's calls; see README.
// show() shows no dialog: it shares at once to the platform named in OnekeyShare.platform.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

public class OnekeyShare {
    /** The platform show() shares to. */
    public static String platform = Wechat.NAME;
    /** The OnekeyShare last shown, so its custom logo ("copy link") can be read and clicked. */
    public static OnekeyShare lastShown;

    public String logoLabel;
    public View.OnClickListener logoListener;
    private final Platform.ShareParams params = new Platform.ShareParams();
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizer;

    public void disableSSOWhenAuthorize() {
    }

    public void setDialogMode() {
    }

    public void setTitle(String title) { params.setTitle(title); }
    public void setTitleUrl(String titleUrl) { params.setTitleUrl(titleUrl); }
    public void setText(String text) { params.setText(text); }
    public void setUrl(String url) { params.setUrl(url); }
    public void setImageUrl(String imageUrl) { params.setImageUrl(imageUrl); }
    public void setComment(String comment) { params.setComment(comment); }
    public void setSite(String site) { params.setSite(site); }
    public void setSiteUrl(String siteUrl) { params.setSiteUrl(siteUrl); }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizer) {
        this.customizer = customizer;
    }

    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        logoLabel = label;
        logoListener = listener;
    }

    public void show(Context context) {
        lastShown = this;
        Platform p = ShareSDK.getPlatform(platform);
        if (customizer != null) {
            customizer.onShare(p, params);
        }
        p.setPlatformActionListener(callback);
        p.share(params);
    }
}
