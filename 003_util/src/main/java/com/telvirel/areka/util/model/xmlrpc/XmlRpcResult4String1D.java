package com.telvirel.areka.util.model.xmlrpc;

public class XmlRpcResult4String1D extends XmlRpcResult {
	private String[] mElementNames = null;
	private String[] mResults = null;

	public XmlRpcResult4String1D(String[] elementNames) {
		mElementNames = elementNames;
		mResults = new String[mElementNames.length];
	}
	
	public String[] getElementNames() {
		return mElementNames;
	}
	
	/**
	 * objs[0] is the status. objs[1..] fill mResults in element order. More values than element
	 * names throws ArrayIndexOutOfBoundsException; fewer leave the trailing slots null.
	 */
	public void setValue(Object[] objs) {
		int len = objs.length;
		setError((String) objs[0]);
		
		for (int i = 1; i < len; i++) {
			mResults[i - 1] = (String) objs[i];
		}
	}
	
	public String[] getValues() {
		return mResults;
	}
	
	@Override
	public String toString() {
		// Each value is followed by ", ", and deleteCharAt then drops only the last comma.
		// ["a","b"] becomes "a, b ", and no values give "".
		StringBuffer buf = new StringBuffer();
		
		for (String r : mResults) {
			buf.append(r);
			buf.append(", ");
		}
		
		buf.trimToSize();
		if (buf.length() > 1) buf.deleteCharAt(buf.length() - 2);
		
		return buf.toString();
	}
}
