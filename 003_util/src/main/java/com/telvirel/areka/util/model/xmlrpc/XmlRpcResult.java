/*
 * Keeps a reply's status text; only a case-insensitive match with SUCCESS_CODE means no error, so
 * the initial empty string counts as an error.
 */
package com.telvirel.areka.util.model.xmlrpc;

public abstract class XmlRpcResult {
	protected String mErrorMsg = "";
	
	public boolean hasError() {
		if (mErrorMsg.equalsIgnoreCase(XmlRpcProtocol.SUCCESS_CODE))
			return false;
		else
			return true;
	}
	
	public void setError(String errorMsg) {
		mErrorMsg = errorMsg;
	}
	
	public String getError() {
		return mErrorMsg;
	}
}
