/*
 * Lets the user rename an existing platform in a form dialog that starts with its current name. On
 * Save, the trimmed text is copied into mPlatformName and checked first for emptiness, then for
 * uniqueness and allowed characters; any warning is shown and the dialog stays open. The rename
 * itself is done by the platform's updateName, and non-empty return text from it is logged, shown,
 * and also keeps the dialog open.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.common.SystemProperty;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.DbPlatform4Base;
import com.telvirel.areka.util.model.InputValidator;
import com.telvirel.areka.util.model.ModelManager;
import com.telvirel.areka.util.plugin.UtilPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Implements a dialog to edit a platform.
 */
public class Platform2EditDialog extends Template4FormDialog {
	private Logger mLogger = Logger.getLogger(getClass());
	/**
	 * This is the platform being edited, passed in by the caller; its name fills the text field
	 * and is compared against the new name.
	 */
	private DbPlatform4Base mPlatform;
	/* Fields to use */
	private Text mPlatformNameText;
	private String mPlatformName;

	public Platform2EditDialog(DbPlatform4Base platform) {
		super(UtilPlugin.getDefault().getShell());
		mPlatform = platform;
	}
	
	@Override
	public void dispose() {
		// The name field is disposed after the base class, and it is skipped if the dialog area
		// was never created.
		super.dispose();
		if (mPlatformNameText != null) 
			mPlatformNameText.dispose();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Edit");
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "Save", false);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	@Override	
	protected Control createDialogArea(Composite parent) 
	{	
		Composite body = null;		
		mToolkit = new FormToolkit(parent.getDisplay());

		mForm = mToolkit.createScrolledForm(parent);
		mForm.getBody().setLayout(new GridLayout(1, true));
		mForm.setExpandVertical(true);
		
		/* 1. Section */
		Section uriSection   = mToolkit.createSection(mForm.getBody(),
				ExpandableComposite.TITLE_BAR | Section.DESCRIPTION);		
		uriSection.setText("Platform");
		uriSection.setDescription("Please fill out the required information.");
		body = mToolkit.createComposite(uriSection);
		// Each row has two columns, caption and input, and the two blank labels form an empty
		// first row above them.
		body.setLayout(new GridLayout(2, mEqualColumns));
		mToolkit.paintBordersFor(body);

		Label l = mToolkit.createLabel(body, "");
		l.setLayoutData(Template4FormDialog.getLabelGridData());

		l = mToolkit.createLabel(body, "");
		l.setLayoutData(Template4FormDialog.getLabelGridData());

		l = mToolkit.createLabel(body, "Platform Name");
		l.setLayoutData(Template4FormDialog.getLabelGridData());

		// The field starts with the current name, so pressing Save without changes passes the
		// uniqueness check through the equal-name test.
		mPlatformNameText = mToolkit.createText(body, mPlatform.getName());
		mPlatformNameText.setLayoutData(Template4FormDialog.getTextGridData());
		
		uriSection.setClient(body);
		uriSection.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		mForm.setContent(body);
		mForm.setMinSize(mForm.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		mPlatformNameText.setFocus();			
		return parent;
	}

	private void copyValues2String()    {
		mPlatformName = mPlatformNameText.getText().trim();
	}

	private String validateInputValues()    {	
		StringBuffer sb = new StringBuffer();

		// The uniqueness query is skipped when the new name equals the current one ignoring case.
		// For example, renaming "Platform1" to "platform1" is not rejected as a duplicate of
		// itself.
		if (!mPlatformName.equalsIgnoreCase(mPlatform.getName()) &&
				!ModelManager.getDefault().isUniqueName(mPlatformName)) 
		{
			sb.append(UserMessage.getWarnMessage("[WARN-XXX] Unable to edit Platform.", 
					"Already used Display Name in AdminCenter: " + mPlatformName, 
					"Please provide unique Display Name in AdminCenter"));
			mLogger.warn(sb);
		}

		// Both warnings go into the same buffer, so a name that is both taken and malformed
		// reports both problems in one message.
		String message = InputValidator.assertValidId(mPlatformName);
		if (message.length() > 0) {
			sb.append(UserMessage.getWarnMessage("[WARN-XXX] Unable to edit Platform.", 
					message, 
					"Please provide valid name"));
			mLogger.warn(sb);
		}

		return sb.toString();
	}
	
	private String findMissingValues()
	{		
		StringBuffer sb = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();

		/* Find missing values */
		if (mPlatformName.length() < 1)  {
			sb2.append("* ");
			sb2.append("Display Name");
			sb2.append(SystemProperty.getNewLines(1));
		}

		/* format message */
		if (sb2.length() > 0)   {
			sb = new StringBuffer();

			sb.append(UserMessage.getWarnMessage("[WARN-XXX] Unable to edit Platforme", 
					"Missing values as follows" + SystemProperty.getNewLines(1) + sb2,
					"Please fill out empty field(s)"));
			mLogger.warn(sb);
		}

		return sb.toString();		
	}
	
	/**
	 * Emptiness is checked before validation, so the model lookup never gets an empty name.
	 * Returning false leaves the dialog open.
	 */
	private boolean preProcess4ButtonPressed() {   	
		/* Initialize values */
		copyValues2String();
		
		/* find missing values */
		String message = findMissingValues();
		if (message.length() > 0) {
			/* open dialog */
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, message);
			if (mLogger.isDebugEnabled())   mLogger.debug(message);
			
			return false;
		}		
		
		/* Validate input values */
		message = validateInputValues();
		if (message.length() > 0) {
			/* open dialog */
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, message);
			if (mLogger.isDebugEnabled())   mLogger.debug(message);
			
			return false;
		}
		
		return true;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		String errMessage = "";
		// Cancel closes the dialog without reading the field, so nothing is changed.
		if (buttonId == IDialogConstants.CANCEL_ID) {
			super.cancelPressed();
			return;
		}	
		
		if (!preProcess4ButtonPressed())   return;
		
		switch (buttonId) 
		{
		case IDialogConstants.OK_ID:
			// updateName returns error text, and only an empty result lets the dialog close.
			errMessage = mPlatform.updateName(mPlatformName);
			if (errMessage.length() > 0) {
				mLogger.warn(errMessage);
				UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN,  errMessage);
				return;
			}

			super.okPressed();
			return;
			// end case
		// end switch
		}			
	}
		
}
