// Plain stand-in for the ShareSDK Alipay callback screen, written from this app's calls; see README.
package cn.sharesdk.alipay.utils;

import android.app.Activity;

public class AlipayHandlerActivity extends Activity {
}
