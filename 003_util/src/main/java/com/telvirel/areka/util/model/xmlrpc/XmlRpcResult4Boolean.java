/*
 * Treats a reply's first element as its status; getValue is true only for SUCCESS_CODE, ignoring
 * case.
 */
package com.telvirel.areka.util.model.xmlrpc;

public class XmlRpcResult4Boolean extends XmlRpcResult {
	public void setValue(Object[] objs) {
		mErrorMsg = (String) objs[0];
	}

	public boolean getValue() {
		return mErrorMsg.equalsIgnoreCase(XmlRpcProtocol.SUCCESS_CODE);
	}
}
