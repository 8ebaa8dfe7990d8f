/*
 * Holds constants for wizard pages: three style values, all 0, and the same uneditable colour the
 * dialog templates use.
 */
package com.telvirel.areka.util.actions;

import org.eclipse.swt.graphics.Color;

public class Template4Wizard
{
	public static final int STYLE_LABEL  = 0;
	public static final int STYLE_TEXT   = 0;
	public static final int STYLE_EXAMPLE= 0;

	public static final Color COLOR_UNEDITABLE = Template4FormDialog.mUneditableColor; 
}
