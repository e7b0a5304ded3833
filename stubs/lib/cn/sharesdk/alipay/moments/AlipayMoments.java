// Plain stand-in for the ShareSDK AlipayMoments platform (its name only), written from this app's calls; see README.
package cn.sharesdk.alipay.moments;

public class AlipayMoments {
    public static final String NAME = "AlipayMoments";
}
