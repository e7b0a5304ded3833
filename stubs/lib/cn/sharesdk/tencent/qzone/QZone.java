// Plain stand-in for the ShareSDK QZone platform (its name only), written from this app's calls; see README.
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
