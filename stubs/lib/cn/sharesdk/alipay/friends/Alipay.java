// Plain stand-in for the ShareSDK Alipay platform (its name only), written from this app's calls; see README.
package cn.sharesdk.alipay.friends;

public class Alipay {
    public static final String NAME = "Alipay";
}
