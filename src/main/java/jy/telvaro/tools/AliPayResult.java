/*
 * Keeps the raw Alipay result string and, after parse(), its resultStatus and memo values.
 */
package jy.telvaro.tools;

/**
 * 解析支付宝 PayTask.pay() 的返回串: resultStatus={..};memo={..};result={..}
 */
public class AliPayResult {
	private String raw;
	private String resultStatus;
	private String memo;

	public AliPayResult(String raw) {
		this.raw = raw;
	}

	/**
	 * The getters return null until this is called, and for any key that is absent from the
	 * string.
	 */
	public void parse() {
		resultStatus = getValue("resultStatus");
		memo = getValue("memo");
	}

	// 取 key={...} 花括号中的内容
	private String getValue(String key) {
		int start = raw.indexOf(key + "={");
		if (start < 0) {
			return null;
		}
		start += key.length() + 2;
		// Stops at the first '}' after the brace, so "memo={abc}" yields "abc"; a missing '}'
		// makes substring throw.
		return raw.substring(start, raw.indexOf("}", start));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}
}
