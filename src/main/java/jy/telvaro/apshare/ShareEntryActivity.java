/*
 * Activity that inherits all of its Alipay share callback handling unchanged from
 * AlipayHandlerActivity.
 */
package jy.telvaro.apshare;

import cn.sharesdk.alipay.utils.AlipayHandlerActivity;

public class ShareEntryActivity extends AlipayHandlerActivity {
}
