/*
 * Shared colours for SWT tables, set once when the interface is first loaded; that load must run
 * on the UI thread, because each constant reads Display.getCurrent().
 */
package com.telvirel.areka.util.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public interface ArekaColor {
	/**
	 * The only colour made here with new Color; the others are system colours that the display
	 * owns.
	 */
	public static final Color TABLE_ALTERNATIVE = new Color(Display
			.getCurrent(), 238, 230, 255);
	public static final Color TABLE_GREEN = Display.getCurrent()
			.getSystemColor(SWT.COLOR_GREEN);
	public static final Color TABLE_YELLOW = Display.getCurrent()
			.getSystemColor(SWT.COLOR_YELLOW);
	public static final Color TABLE_RED = Display.getCurrent().getSystemColor(
			SWT.COLOR_RED);
	public static final Color TABLE_GRAY = Display.getCurrent()
			.getSystemColor(SWT.COLOR_GRAY);
	public static final Color TABLE_UNKNOWN = Display.getCurrent()
			.getSystemColor(SWT.COLOR_WHITE);
	/**
	 * The same object as TABLE_UNKNOWN, so both are the system white.
	 */
	public static final Color TABLE_WHITE = TABLE_UNKNOWN;
}
