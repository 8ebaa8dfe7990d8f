/*
 * Unpacks a reply with three elements in fixed order: the status string, a file name, then that
 * file's bytes.
 */
package com.telvirel.areka.util.model.xmlrpc;

public class XmlRpcResult4JdbcDriver extends XmlRpcResult {
	private String mFileName = null;
	private byte[] mResult = null;
	
	public void setValue(Object[] objs) {
		mErrorMsg = (String) objs[0];
		mFileName = (String) objs[1];
		mResult = (byte[]) objs[2];
	}
	
	public String getFileName() {
		return mFileName;
	}
	
	public byte[] getValue() {
		return mResult;
	}
}
