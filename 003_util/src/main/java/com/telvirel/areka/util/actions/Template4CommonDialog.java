/*
 * Base JFace dialog that gives every subclass the same modal shell style, size constants and
 * GridData factories for label, text and combo cells. Each factory returns a new GridData, because
 * SWT layout data must not be shared between controls.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.common.ArekaColor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.Section;

public class Template4CommonDialog extends Dialog
{
	/**
	 * These sizes are static and not final, so changing one changes every dialog that uses the
	 * factories.
	 */
	protected static int mTextHeight  = 15; 
	protected static int mTextWidth   = 250;

	protected static int mLabelHeight = 15;
	protected static int mLabelWidth  = 100;

	protected static int mComboHeight = 15; 
	protected static int mComboWidth  = 225;

	protected final int mSectionStyle  = Section.DESCRIPTION | Section.TITLE_BAR;

	/**
	 * Labels align to the end of their cell so they line up against the inputs beside them.
	 */
	public static final int mLabelStyle  = GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER;
	public static final int mTextStyle   = GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER;
	public static final int mComboStyle  = GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER;
	public static final int mButtonStyle = GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER;
	public static final int GroupStyle   = GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_CENTER;

	public static final Color mUneditableColor = ArekaColor.TABLE_ALTERNATIVE;
	
	/**
	 * Passed as makeColumnsEqualWidth to GridLayout; when false, each column is only as wide as
	 * its content needs.
	 */
	protected boolean mEqualColumns    = false;

	public Template4CommonDialog(Shell parentShell) 
	{
		super(parentShell);
	}
	
	public void create()
	{
		// The style must be set before super.create builds the shell; without SWT.RESIZE the user
		// cannot resize it.
		setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.APPLICATION_MODAL);
		super.create();
	}

	public static GridData getLabelGridData()
	{
		GridData data = new GridData(mLabelStyle);
		data.heightHint             = mLabelHeight;
		data.widthHint = mLabelWidth;
		return data;
	}

	public static GridData getTextGridData()
	{
		GridData data = new GridData(mTextStyle);
		data.heightHint             = mTextHeight;
		data.widthHint              = mTextWidth;
		return data;
	}

	public static GridData getComboGridData()
	{
		GridData data = new GridData(mComboStyle);
		data.heightHint             = mComboHeight;
		data.widthHint              = mComboWidth;
		return data;
	}
	
	public static GridData getFillBothGridData()
	{
		GridData data = new GridData();
		data.horizontalAlignment    = GridData.FILL;
		data.verticalAlignment      = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace   = true;
		return data;
	}
	
	public static GridData getFillHorizontalGridData()
	{
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace   = true;
		return data;
	}
}
