/*
 * Collects a name and an address for a new platform in a form dialog, checks them, stores the
 * platform and adds it to the model tree. On Save, buttonPressed copies the trimmed field text
 * into mName and mAddress. findMissingValues and validateInputValues must then both return empty
 * strings; any non-empty result is shown as a warning and the dialog stays open. Only after the
 * storage insert returns no error text is the platform added under the root group and the dialog
 * closed.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.common.SystemProperty;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.DbPlatform4Base;
import com.telvirel.areka.util.model.DbPlatformGroup4Base;
import com.telvirel.areka.util.model.InputValidator;
import com.telvirel.areka.util.model.ModelManager;
import com.telvirel.areka.util.plugin.UtilPlugin;
import com.telvirel.areka.util.storage.DbManager4Base;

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
 * Implements a dialog to add a platform.
 */
public class Platform2AddDialog extends Template4FormDialog {
	private Logger mLogger = Logger.getLogger(getClass());
	private ModelManager mModelManager = ModelManager.getDefault();
	/**
	 * The root is read and cast to a platform group when the dialog is built, and every saved
	 * platform is added to this group.
	 */
	private DbPlatformGroup4Base mRoot = (DbPlatformGroup4Base) mModelManager.getRoot();
	private DbPlatform4Base mPlatform;	
	/* Fields to use */
	private Text mNameText;
	/**
	 * mName and mAddress hold trimmed copies of the text fields and stay null until
	 * copyValues2String runs on a button press, so the check methods depend on it running first.
	 */
	private String mName;
	private Text mAddressText;
	private String mAddress;

	public Platform2AddDialog() {
		super(UtilPlugin.getDefault().getShell());
	}

	@Override
	public void dispose() {
		// The text fields are disposed after the base class, and any field that was never created,
		// because the dialog area was not built, is skipped.
		super.dispose();
		if (mNameText != null) {
			mNameText.dispose();

		}	
		if (mAddressText != null) {
			mAddressText.dispose();
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Add");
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
		uriSection.setDescription("Platform is a machine on which Telvirel Server has been installed.");
		body = mToolkit.createComposite(uriSection);
		// Each row has three columns: caption label, input field and example hint. The three blank
		// labels below fill the first row as a spacer, so each later widget lands in its intended
		// column.
		body.setLayout(new GridLayout(3, mEqualColumns));
		mToolkit.paintBordersFor(body);

		Label l = mToolkit.createLabel(body, "");
		l.setLayoutData(Template4FormDialog.getLabelGridData());

		l = mToolkit.createLabel(body, "");     // blank
		l.setLayoutData(Template4FormDialog.getLabelGridData());

		l = mToolkit.createLabel(body, "");     // blank
		l.setLayoutData(Template4FormDialog.getLabelGridData());

		l = mToolkit.createLabel(body, "Platform Name");
		l.setLayoutData(Template4FormDialog.getLabelGridData());
		
		mNameText = mToolkit.createText(body, null);
		mNameText.setLayoutData(Template4FormDialog.getTextGridData());
		
		mToolkit.createLabel(body, "ex.)Platform1");   // example
		l = mToolkit.createLabel(body, "Address");
		l.setLayoutData(Template4FormDialog.getLabelGridData());
		mAddressText = mToolkit.createText(body, null);
		mAddressText.setLayoutData(Template4FormDialog.getTextGridData());
		
		mToolkit.createLabel(body, "ex.)192.168.1.15");

		uriSection.setClient(body);
		uriSection.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		mForm.setContent(body);
		// The minimum size is the content's preferred size, so the scrolled form shows scroll bars
		// rather than clipping fields when the dialog is smaller.
		mForm.setMinSize(mForm.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		mNameText.setFocus();			
		return parent;
	}

	private void copyValues2String()
	{
		// Because of the trimming, input of only spaces counts as empty; for example "  " becomes
		// "" and is reported as missing.
		mName = mNameText.getText().trim();		
		mAddress = mAddressText.getText().trim();		
	}

	private String validateInputValues()
	{
		// Name and address clash warnings go into sb and format warnings into sb2, which is
		// appended last, so clashes are listed before format problems. An empty result means every
		// check passed.
		StringBuffer sb = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();

		if (!mModelManager.isUniqueName(mName)) {
			sb.append(UserMessage.getWarnMessage("[WARN-XXX] Unable to create Platform.", 
					"Already used Display Name in AdminCenter: " + mName, 
					"Please provide unique Display Name in AdminCenter"));
			mLogger.warn(sb);
		}
		
		// A non-null result means another platform already uses this address, and its name is put
		// into the warning.
		DbPlatform4Base existingPlatform = mModelManager.getPlatformByAddress(mAddress);
		if (existingPlatform != null) {
			sb.append(UserMessage.getWarnMessage("[WARN-XXX] Unable to create Platform.", 
					"Address, " + mAddress + " is used by " + 
					existingPlatform.getName(), 
					"Please provide unique Address"));
			mLogger.warn(sb);
		}

		// An empty string back from assertValidId or assertValidDns means the value is acceptable.
		String message = InputValidator.assertValidId(mName);
		if (message.length() > 0) {
			sb2.append(UserMessage.getWarnMessage("[WARN-XXX] Unable to create Platform.", 
					"Unacceptable character(s) used at Display Name " +
					SystemProperty.getNewLines(1) +
					message, 
					"Please provide valid Display Name"));
			mLogger.warn(sb2);
		}
		
		message = InputValidator.assertValidDns(mAddress);
		if (message.length() > 0) {
			sb2.append(UserMessage.getWarnMessage("[WARN-XXX] Unable to create Platform.", 
					"Invalid address " +
					SystemProperty.getNewLines(1) +
					message, 
					"Please provide valid Address"));
			mLogger.warn(sb2);
		}	
		
		if (sb2.length() > 0) {
			sb.append(sb2);
		}
		
		return sb.toString();
	}
	
	private String findMissingValues()
	{		
		StringBuffer sb = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();
		
		/* Find missing values */
		if (mName.length() < 1)  {
			sb2.append("* ");
			sb2.append("Display Name");
			sb2.append(SystemProperty.getNewLines(1));
		}
		if (mAddress.length() < 1)  {
			sb2.append("* ");
			sb2.append("Address");
			sb2.append(SystemProperty.getNewLines(1));
		}
		
		/* format message */
		if (sb2.length() > 0)   {
			sb.append(UserMessage.getWarnMessage("[WARN-XXX] Unable to create Platform.", 
					"Missing values as follows" + SystemProperty.getNewLines(1) + sb2,
					"Please fill out empty field(s)"));
			mLogger.warn(sb);
		}

		return sb.toString();		
	}
	
	/**
	 * Missing values are checked first and stop the flow, so the model lookups in validation only
	 * see a non-empty name and address. Returning false keeps the dialog open for correction.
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
		// Cancel closes the dialog without reading or checking the fields.
		if (buttonId == IDialogConstants.CANCEL_ID) {
			super.cancelPressed();
			return;
		}	
		
		if (!preProcess4ButtonPressed())   return;

		StringBuffer errMessage = new StringBuffer();
		switch (buttonId) 
		{
		case IDialogConstants.OK_ID:
			// insertPlatform returns error text, and only an empty result counts as success.
			mPlatform = new DbPlatform4Base(ModelManager.getDefault().getNewObjId(), mName, mAddress);
			errMessage.append(DbManager4Base.getDefault().insertPlatform(mPlatform));
			if (errMessage.length() > 0) {
				UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN,  errMessage.toString());
				return;
			}
			// The in-memory tree is updated only after the insert succeeded, so a failed insert
			// leaves the tree unchanged and the dialog open.
			mRoot.addEntry(mPlatform);

			super.okPressed();
			return;
			// end case
		// end switch
		}			
	}
		
}
