/*
 * Holds the outcome of a push request as a result code string, a gdid and a connection type.
 * isSuccess is true only when the code is exactly "1".
 */
package com.sina.push.response;

import android.text.TextUtils;

public class PushResult {

	private String resultCode;
	private String gdid;
	private String connType;
	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void setGdid(String gdid) {
		this.gdid = gdid;
	}

	public boolean isSuccess() {
		return "1".equals(resultCode);
	}

	/**
	 * Prefers gdid and falls back to connType. For example, an empty gdid with connType "x"
	 * returns "x", and when both are null or empty the result is null.
	 */
	public  String getIdentifier() {
		if(!TextUtils.isEmpty(gdid)) {
			return gdid;
		} else if(!TextUtils.isEmpty(connType)) {
			return connType;
		}
		return null;
	}
	
	public void setConnType(String connType) {
		this.connType = connType;
	}

	@Override
	public String toString() {
		// The output begins with a doubled label, for example "Result = Result:1 gdid:null
		// conn_type:null".
		StringBuilder builder = new StringBuilder("Result = ");
		builder.append("Result:").append(resultCode)
			.append(" gdid:").append(gdid)
			.append(" conn_type:").append(connType);
		return builder.toString();
	}
}
