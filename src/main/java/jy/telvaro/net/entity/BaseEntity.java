/*
 * Holds the common reply envelope fields (respCode, respDesc, misc, msgExt) with plain getters and
 * setters. XmlParser fills them from tags of the same name under the root, and XmlData extends the
 * class to add parsed values.
 */
package jy.telvaro.net.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable {
	private String respCode;
	private String respDesc;
	private String misc;
	private String msgExt;

	public String getMisc() {
		return this.misc;
	}

	public String getMsgExt() {
		return this.msgExt;
	}

	public String getRespCode() {
		return this.respCode;
	}

	public String getRespDesc() {
		return this.respDesc;
	}

	public void setMisc(String misc) {
		this.misc = misc;
	}

	public void setMsgExt(String msgExt) {
		this.msgExt = msgExt;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}
}
