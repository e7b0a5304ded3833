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

	public void setMisc(String paramString) {
		this.misc = paramString;
	}

	public void setMsgExt(String paramString) {
		this.msgExt = paramString;
	}

	public void setRespCode(String paramString) {
		this.respCode = paramString;
	}

	public void setRespDesc(String paramString) {
		this.respDesc = paramString;
	}
}
