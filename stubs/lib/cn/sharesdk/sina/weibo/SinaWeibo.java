// Plain stand-in for the ShareSDK SinaWeibo platform (its name only), written from this app's calls; see README.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
