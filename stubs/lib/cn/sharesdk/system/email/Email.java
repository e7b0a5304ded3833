// Plain stand-in for the ShareSDK Email platform (its name only), written from this app's calls; see README.
package cn.sharesdk.system.email;

public class Email {
    public static final String NAME = "Email";
}
