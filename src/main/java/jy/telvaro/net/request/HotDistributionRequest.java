/*
 * Requests a HotDistribution page filtered by category, condition and distributions with a fixed
 * page size of 10, showing the shared spinner and forwarding outcomes to the callback.
 */
package jy.telvaro.net.request;

import android.text.TextUtils;

import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;

public class HotDistributionRequest extends BaseRequest {

	@Override
	public void onFailure(String msg) {
		callback.onFailed(null, msg);
	}


	@Override
	public void buildRequest(String... params) {
		writeHeader("HotDistribution");


		xml += "<page>" + text(params[0]) + "</page>";
		xml += "<categoryId>" + text(params[1]) + "</categoryId>";
		xml += "<condition>" + text(params[2]) + "</condition>";
		xml += "<distributions>" + text(params[3]) + "</distributions>";
		xml += "<pageSize>"+10+"</pageSize>";

		send();
	}

	private static String text(String value) {
		// HTML-escapes the value so characters such as < and & cannot break the XML; a null
		// parameter is sent as the text null.
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	@Override
	public void onError(XmlData data) {
		callback.onFailed(data, null);
	}

	@Override
	public void onSuccess(XmlData data) {
		callback.onComplete(data);
	}

	@Override
	public void showLoading(boolean isShow) {
		if (isShow)
			CommonUtils.showLoading();
		else
			CommonUtils.dismissLoading();
	}

}
