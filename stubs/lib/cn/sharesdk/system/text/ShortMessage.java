// Plain stand-in for the ShareSDK ShortMessage platform (its name only), written from this app's calls; see README.
package cn.sharesdk.system.text;

public class ShortMessage {
    public static final String NAME = "ShortMessage";
}
