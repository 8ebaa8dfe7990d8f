/*
 * Base JFace dialog for the monitor screens. It makes the shell modeless, turns the button bar
 * white, and builds GridData for labels and text fields from protected sizes that subclasses can
 * change. It also formats reserved-character sets for messages. dispose disposes the toolkit and
 * the form, which subclasses assign.
 */
package com.telvirel.areka.monitor.template;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class Dialog4Ams extends Dialog
{
	protected int mTextHeight  = 15;
	protected int mTextWidth   = 250;
	protected int mLabelHeight = 15;
	protected int mLabelWidth  = 100;
	
	protected final int mSectionStyle = Section.DESCRIPTION | Section.TITLE_BAR;
	protected final int mLabelStyle   = GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER;
	protected final int mTextStyle    = GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER;
	protected final int mComboStyle   = GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER;
	
	protected boolean mEqualColumns = false;
	
	/**
	 * dispose calls dispose on both of these, so both need to be set by the time it runs.
	 */
	protected FormToolkit mToolkit;
	protected ScrolledForm mForm;
	
	public void dispose()
	{
		this.mToolkit.dispose();
		this.mForm.dispose();
	}
	
	public Dialog4Ams(Shell aParentShell)
	{
		super(aParentShell);
	}

	public void create() 
	{
		// setShellStyle replaces JFace's default style, which includes APPLICATION_MODAL, so only
		// the trim remains and the dialog does not block other windows. It must run before
		// super.create builds the shell.
		int modeless = SWT.DIALOG_TRIM;
		setShellStyle(modeless);
		super.create();
	}

	protected Control createButtonBar(Composite aParent) 
	{		
		Control control = super.createButtonBar(aParent);
		// Both the parent and the bar itself are set white, so no default-coloured strip shows
		// around the buttons.
		aParent.setBackground(this.getShell().getDisplay().getSystemColor(SWT.COLOR_WHITE));
		control.setBackground(this.getShell().getDisplay().getSystemColor(SWT.COLOR_WHITE));
		return control;
	}
	
	protected GridData getLabelGridData()
	{
		GridData l_GridData = new GridData(this.mLabelStyle);
		l_GridData.heightHint = this.mLabelHeight;
		l_GridData.widthHint  = this.mLabelWidth;
		return l_GridData;
	}

	protected GridData getTextGridData()
	{
		GridData l_GridData = new GridData(this.mTextStyle);
		l_GridData.heightHint = this.mTextHeight;
		l_GridData.widthHint  = this.mTextWidth;
		return l_GridData;
	}
	
	/**
	 * Lists each character of aName that appears in aReservedCharacters, once per occurrence. For
	 * example, "a/b/" with {'/'} builds "{ /, /,  }", which is trimmed to "{ /, / }".
	 */
	protected String getReservedCharactersUsedInName(String aName, char[] aReservedCharacters) {
		StringBuffer l_StringBuffer = new StringBuffer();
		char[] l_NameChars = aName.toCharArray();
		int aLength = l_NameChars.length;
		int bLength = aReservedCharacters.length;		
		
		l_StringBuffer.append("{ ");
		for (int i = 0; i < aLength; i++) {
			for (int j = 0; j < bLength; j++) {
				if (l_NameChars[i] == aReservedCharacters[j]) {
					l_StringBuffer.append(aReservedCharacters[j]);
					l_StringBuffer.append(", ");
				}
			}
		}
		l_StringBuffer.append(" }");
		
		int l_BufferLength = l_StringBuffer.length();
		// A length above four means at least one item was added. Deleting the two characters
		// before the closing " }" drops the last ", ". An empty result stays "{  }".
		if (l_BufferLength > 4) {
			l_StringBuffer.delete(l_BufferLength - 4, (l_BufferLength - 2));
		}
		
		return l_StringBuffer.toString();		
	}
	
	/**
	 * Quotes each character. For example, {'/', ':'} gives "{ '/', ':' }" after the same trim as
	 * above.
	 */
	protected String getReservedCharactersList(char[] aReservedCharacters) {
		StringBuffer l_StringBuffer = new StringBuffer();
		
		l_StringBuffer.append("{ ");
		for (char c : aReservedCharacters) {
			l_StringBuffer.append('\'');
			l_StringBuffer.append(c);
			l_StringBuffer.append('\'');
			l_StringBuffer.append(", ");
		}
		l_StringBuffer.append(" }");
		
		int l_BufferLength = l_StringBuffer.length();
		if (l_BufferLength > 4) {
			l_StringBuffer.delete(l_BufferLength - 4, (l_BufferLength - 2));
		}
		
		return l_StringBuffer.toString();		
	}
}
