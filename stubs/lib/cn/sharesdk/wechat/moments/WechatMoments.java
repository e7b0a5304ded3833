// Plain stand-in for the ShareSDK WechatMoments platform (its name only), written from this app's calls; see README.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
