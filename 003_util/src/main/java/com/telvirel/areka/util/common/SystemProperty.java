/*
 * Reads the line and file separators of the running platform once, and builds message fragments
 * from them.
 */
package com.telvirel.areka.util.common;

/**
 * Platform dependent texts used in messages and paths.
 */
public class SystemProperty {

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	private static final String FILE_SEPARATOR = System.getProperty("file.separator");
	private static final String HORIZONTAL_LINE =
		"---------------------------------------------------------------------------";

	/**
	 * @return aCount line separators in a row
	 */
	public static String getNewLines(int aCount) {
		StringBuilder sb = new StringBuilder();
		// A count of zero or less gives an empty string.
		for (int i = 0; i < aCount; i++) {
			sb.append(LINE_SEPARATOR);
		}
		return sb.toString();
	}

	public static String getFileSeparator() {
		return FILE_SEPARATOR;
	}

	/**
	 * @return a horizontal line framed by line separators, to set a block apart in a message box
	 */
	public static String getHorizontalLine4MsgBox() {
		// The line is followed by one separator only.
		return HORIZONTAL_LINE + LINE_SEPARATOR;
	}
}
