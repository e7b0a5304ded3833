// Plain stand-in for the ShareSDK Wechat platform (its name only), written from this app's calls; see README.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
