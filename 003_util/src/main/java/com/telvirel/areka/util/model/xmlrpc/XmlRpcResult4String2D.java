/*
 * Turns an XML-RPC reply into a string table whose columns are the given element names.
 * setValue(Object[]) reads element 0 as the status and each later element as one row array, so a
 * status plus three rows gives a 3 by N table with rows in reply order.
 */
package com.telvirel.areka.util.model.xmlrpc;

@SuppressWarnings("nls")
public class XmlRpcResult4String2D extends XmlRpcResult {
	private String[] mElementNames = null;
	/**
	 * Starts as an empty table, so getRowCount is 0 before any reply is set.
	 */
	private String[][] mValues = new String[0][0];
	
	public XmlRpcResult4String2D(String[] elementNames) {
		mElementNames = elementNames;
	}
	
	public String[] getElementNames() {
		return mElementNames;
	}
	
	public void setValue(Object[] objs) {
		// One element is always the status, so a reply of length 1 yields zero rows; cells past
		// mElementNames.length are ignored, and a shorter row throws
		// ArrayIndexOutOfBoundsException.
		int rowCnt = objs.length - 1;
		Object[] row;
		int colCnt = mElementNames.length;
		
		setError((String) objs[0]);
		setRowCount(rowCnt);
		
		for (int i = 0; i < rowCnt; i++) {
			row = (Object[]) objs[i + 1];
			for (int j = 0; j < colCnt; j++) {
				setValue(i, j, (String) row[j]);
			}
		}
	}
	
	private void setRowCount(int count) {
		mValues = new String[count][mElementNames.length];
	}
	
	public int getRowCount() {
		return mValues.length;
	}
	
	public int getColumnCount() {
		return mElementNames.length;
	}
	
	public void setValue(int rowIdx, int colIdx, String value) {
		mValues[rowIdx][colIdx] = value;
	}
	
	public String getValue(int rowIdx, int colIdx) {
		return mValues[rowIdx][colIdx];
	}
	
	public String[][] getValues() {
		return mValues;
	}
	
	/**
	 * Builds a new array, whereas getValues4Row returns the live row, so writing into that row
	 * changes the table.
	 */
	public String[] getValues4Column(int colIdx) {
		int len = mValues.length;
		String[] res = new String[len];
		
		for (int i = 0; i < len; i++)
			res[i] = mValues[i][colIdx];
		
		return res;
	}
	
	public String[] getValues4Row(int rowIdx) {
		return mValues[rowIdx];
	}
}
