// Plain stand-in for the ShareSDK QQ platform (its name only), written from this app's calls; see README.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
