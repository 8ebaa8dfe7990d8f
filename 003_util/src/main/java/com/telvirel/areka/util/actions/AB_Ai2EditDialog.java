/*
 * A form dialog for one stored instance, built from mOldAi's name, signature, path and stored
 * connection properties. createDialogArea calls initialize and then lays out the fields, keeping
 * widgets in fields that the save path reads back. Every button except Cancel first runs
 * preProcess4ButtonPressed, which copies widget values into mAiProps and mAiName and then checks
 * them. If the checks pass, Save pushes the edit into mOldAi through updateByClone and closes the
 * dialog only when that returns an empty string. Connection Test opens a DataSourceConnection from
 * the same copied values, reports the outcome and disconnects.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.common.SystemProperty;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.DataSourceConnection;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.model.DbPlatform4Base;
import com.telvirel.areka.util.model.IConnInfo;
import com.telvirel.areka.util.model.InputValidator;
import com.telvirel.areka.util.model.ModelManager;
import com.telvirel.areka.util.plugin.UtilPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Edits a stand-alone Telvirel instance. Only the display name and NLS can be changed; every other
 * field is shown read-only. Saving applies the edit through a clone of mOldAi.
 */
@SuppressWarnings("unused")
public class AB_Ai2EditDialog extends Template4FormDialog {

	/**
	 * Logger keyed to the runtime class; every warning built during validation is also logged
	 * here.
	 */
	private Logger mLogger = Logger.getLogger(getClass());
	private DbAi4Base mOldAi; // Current DB
	/**
	 * Created only when Save passes validation, and never reused across presses.
	 */
	private DbAi4Base mNewAi; // Edited DB
	private Combo mCombo4NlsTypes;
	/**
	 * Indexed by DbProperties ordinal; the DBTYPE and NLS slots stay null because no text field is
	 * created for them.
	 */
	private	Text [] mAiPropTexts;
	/**
	 * Rebuilt by copyValues2String on every non-cancel button press, with the same ordinal
	 * indexing as mAiPropTexts.
	 */
	private	String [] mAiProps;
	/**
	 * Properties of mOldAi when the dialog was built; they seed the fields, and the stored port is
	 * compared against the edited one.
	 */
	private	String [] mAiPropsStored;
	private Text mAiNameText;
	private String mAiName;
	private Text mAidText;
	private Text mPathText;
	/**
	 * One slot per DbProperties constant, so any ordinal is a valid index into both property
	 * arrays.
	 */
	private int mArraySize = IConnInfo.DbProperties.values().length;

	/*
	 * Constructor of a standalone DBMS
	 */
	public AB_Ai2EditDialog(DbAi4Base aSelectedNode) {
		super(UtilPlugin.getDefault().getShell());
		mOldAi = aSelectedNode;
	}

	/**
	 * Disposes only widgets that exist: the null checks cover dispose before createDialogArea has
	 * run, and the empty DBTYPE and NLS array slots.
	 */
	public void dispose() {
		// Very important to call dispose
		super.dispose ();

		// Dispose resources to avoid an OS resource leak
        if (mCombo4NlsTypes != null) {
            mCombo4NlsTypes.dispose();
        }
		if (mAiPropTexts != null) {
			for (int i = 0 ; i < mArraySize ; i++) {
				// DBTYPE and NLS have no text field
				if (mAiPropTexts[i] != null) {
					mAiPropTexts[i].dispose();
				}
			}
		}
		if (mAiNameText != null) {
			mAiNameText.dispose();
		}
		if (mAidText != null) {
			mAidText.dispose();
		}
		if (mPathText != null) {
			mPathText.dispose();
		}
	}

    protected void configureShell(Shell aShell)
    {
        super.configureShell(aShell);
        aShell.setText("Edit");
    }

    /**
     * Must run before the form is built, because the property loop writes into mAiPropTexts and
     * reads mAiPropsStored by ordinal.
     */
    private void initialize() {
        mAiPropTexts = new Text[mArraySize];

        mAiPropsStored = mOldAi.getProps();
    }

	/*
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite aParent)
	{
        // The connection test is passed true as the default button, so it is the dialog's default
        // action instead of Save.
        createButton(aParent, IDialogConstants.PROCEED_ID, "Connction Test", true);
		createButton(aParent, IDialogConstants.OK_ID, "Save", false);
		createButton(aParent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/*
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */

	protected Control createDialogArea(Composite aParent) {

		// Sets up the arrays the property loop below depends on.
		initialize();

		// Main area
		mToolkit = new FormToolkit(aParent.getDisplay());
		mForm = mToolkit.createScrolledForm(aParent);
		mForm.getBody().setLayout(new GridLayout(1, true));
		mForm.setExpandVertical(true);

		// Set title for last section
		Section adminAuthSection = mToolkit.createSection(mForm.getBody(), Section.DESCRIPTION|Section.TITLE_BAR);
		adminAuthSection.setText("Amond-based Telvirel");
		adminAuthSection.setDescription("Please fill out the required information.");

		// Label & Text in Right
		Composite rightArea = mToolkit.createComposite(adminAuthSection);
		// Three columns per row: caption label, value field, and a hint or default-value label.
		rightArea.setLayout(new GridLayout(3, mEqualColumns));
		mToolkit.paintBordersFor(rightArea);

        // Three empty labels fill exactly one grid row, leaving a blank line above the fields.
        mToolkit.createLabel(rightArea, "").setLayoutData(getLabelGridData());
        mToolkit.createLabel(rightArea, "").setLayoutData(getLabelGridData());
        mToolkit.createLabel(rightArea, "").setLayoutData(getLabelGridData());

		mToolkit.createLabel(rightArea, "Telvirel Name").setLayoutData(getLabelGridData());
		mAiNameText = mToolkit.createText(rightArea, mOldAi.getName());
		mAiNameText.setLayoutData(getTextGridData());
		mToolkit.createLabel(rightArea, "ex.) MyAlti").setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

		mToolkit.createLabel(rightArea, "DB Signature").setLayoutData(getLabelGridData());
		mAidText = mToolkit.createText(rightArea, mOldAi.getAid());
		mAidText.setLayoutData(getTextGridData());
		mAidText.setEditable(false);
		mAidText.setBackground(mUneditableColor);
		// The empty third-column label keeps each row at three cells, so the next caption starts a
		// new row.
		mToolkit.createLabel(rightArea, "").setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

		mToolkit.createLabel(rightArea, "Installed Path").setLayoutData(getLabelGridData());
		mPathText = mToolkit.createText(rightArea, mOldAi.getPath4Ai());
		mPathText.setLayoutData(getTextGridData());
		mPathText.setEditable(false);
		mPathText.setBackground(mUneditableColor);
		mToolkit.createLabel(rightArea, "").setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

		//*****
		// DB Connection Values
		//*****
		for (IConnInfo.DbProperties db : IConnInfo.DbProperties.values())
		{
			// Chooses the widget by ordinal: ADDRESS and DRIVERLOCATION become read-only texts,
			// DBTYPE gets no row, NLS gets a combo, and all other properties fall through to the
			// read-only texts in the else branch.
			int idx = db.ordinal();
			if (idx == IConnInfo.DbProperties.ADDRESS.ordinal())
			{
		        mToolkit.createLabel(rightArea, db.getLabel()).setLayoutData(getLabelGridData());
				mAiPropTexts[idx] = mToolkit.createText(rightArea, mAiPropsStored[idx]);
				mAiPropTexts[idx].setEditable(false);
				mAiPropTexts[idx].setBackground(mUneditableColor);
				mAiPropTexts[idx].setLayoutData(getTextGridData());
				mToolkit.createLabel(rightArea, "").setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
			}
			else if (idx == IConnInfo.DbProperties.DBTYPE.ordinal())
			{
				// Nothing for DBTYPE
			}
            else if (idx == IConnInfo.DbProperties.NLS.ordinal())
            {
                // Stays 0, the first entry, when the stored NLS matches no NlsType name. A
                // case-insensitive match selects that type's ordinal, and ordinals line up with
                // combo positions because entries are added in values() order: a match on the
                // third constant selects ordinal 2, the third item.
                int defaultIndexFromNlsList = 0;
                String mNls = mAiPropsStored[idx];

                mToolkit.createLabel(rightArea, db.getLabel()).setLayoutData(getLabelGridData());
                // READ_ONLY lets the user pick only a listed NLS name, not type free text.
                mCombo4NlsTypes = new Combo(rightArea, SWT.READ_ONLY);
                for (IConnInfo.NlsType type : IConnInfo.NlsType.values()) {
                    mCombo4NlsTypes.add(type.getNlsName());
                    if (mNls.equalsIgnoreCase(type.getNlsName())) {
                        defaultIndexFromNlsList = type.ordinal();
                    }
                }
                mCombo4NlsTypes.setLayoutData(getComboGridData());
                mCombo4NlsTypes.select(defaultIndexFromNlsList);
                // The third column shows the property's default value as a hint.
                mToolkit.createLabel(rightArea, db.getDefaultValue()).setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
            }
			else if (idx == IConnInfo.DbProperties.DRIVERLOCATION.ordinal())
			{
				mToolkit.createLabel(rightArea, db.getLabel()).setLayoutData(getLabelGridData());
				mAiPropTexts[idx] = mToolkit.createText(rightArea, mAiPropsStored[idx]);
				mAiPropTexts[idx].setLayoutData(getTextGridData());
				mAiPropTexts[idx].setEditable(false);
				mAiPropTexts[idx].setBackground(mUneditableColor);
				
				mToolkit.createLabel(rightArea, db.getDefaultValue()).setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
			}
            else
            {
                mToolkit.createLabel(rightArea, db.getLabel()).setLayoutData(getLabelGridData());
                mAiPropTexts[idx]=mToolkit.createText(rightArea, mAiPropsStored[idx]);

                // The password is echoed as '*', and its hint column is left blank, so no default
                // is shown for it.
                if (idx == IConnInfo.DbProperties.PASSWORD.ordinal()) {
                    mAiPropTexts[idx].setEchoChar('*');
                    mToolkit.createLabel(rightArea, "").setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
                    // Setting layout data after the hint label is created does not move the field,
                    // because grid position follows creation order.
                    mAiPropTexts[idx].setLayoutData(getTextGridData());
                }
                else
                {
                    mToolkit.createLabel(rightArea, db.getDefaultValue()).setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
                    mAiPropTexts[idx].setLayoutData(getTextGridData());
                }

                mAiPropTexts[idx].setEditable(false);
                mAiPropTexts[idx].setBackground(mUneditableColor);
            }
		}
		adminAuthSection.setClient(rightArea);
		adminAuthSection.setLayoutData(new GridData(GridData.FILL_BOTH));

		// set configuration to Form
		mForm.setContent(rightArea);
		// The minimum size is the content's preferred size, so the scrolled form scrolls instead
		// of squeezing fields when the dialog is smaller.
		mForm.setMinSize(mForm.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		//set initial focus
        rightArea.setTabList(new Control[] {mAiNameText, mCombo4NlsTypes });
		mAiNameText.setFocus();

		return aParent;
	}

	/**
	 * Captures widget state for validation and saving; every value is trimmed, so "  abc " is
	 * stored as "abc" and a whitespace-only field counts as empty.
	 */
	private void copyValues2String()
	{
		mAiProps = new String[mArraySize];

		for (IConnInfo.DbProperties db : IConnInfo.DbProperties.values())
		{
			int idx = db.ordinal();
			if (db == IConnInfo.DbProperties.DBTYPE)
			{
				// DBTYPE is always written as Telvirel, whatever was stored.
				mAiProps[idx] = IConnInfo.DbTypes.Telvirel.name();
			}
            else if (db == IConnInfo.DbProperties.NLS)
            {
                // The combo's text is the NLS name of the selected entry.
                mAiProps[idx] = mCombo4NlsTypes.getText().trim();
            }
			else
			{ 
				mAiProps[idx] = mAiPropTexts[idx].getText().trim();
			}
		}

		mAiName = mAiNameText.getText().trim();
	}

	/**
	 * Returns an empty string when everything is valid; otherwise it returns the concatenated
	 * warnings from up to three checks: name uniqueness, port collision on the parent platform,
	 * and per-field validators.
	 */
	private String validateInputValues()
	{
		StringBuffer result = new StringBuffer();
		StringBuffer newColumn = new StringBuffer();

		// for duplication of long Name at AdminCenter
		if (!mAiName.equalsIgnoreCase(mOldAi.getName()) && !ModelManager.getDefault().isUniqueName(mAiName)) {
			result.append(UserMessage.getWarnMessage("[WARN-XXX] Unable to edit Stand-alone Telvirel Instance",
		                                    "Already used Display Name in AdminCenter: " + mAiName,
		                                    "Please provide unique Display Name in AdminCenter"));
            mLogger.warn(result);
		}

		DbPlatform4Base platform = (DbPlatform4Base)mOldAi.getParent();
		// A non-empty message from assertValidInteger means the port is invalid; result_name is
		// then empty and Integer.valueOf is never reached with a bad string.
		String result_name = InputValidator.assertValidInteger(mAiProps[IConnInfo.DbProperties.PORT.ordinal()], InputValidator.RANGE_PORT_MIN, InputValidator.RANGE_PORT_MAX).length() > 0
			? "" : platform.getAiNamebyPortNumber(Integer.valueOf(mAiProps[IConnInfo.DbProperties.PORT.ordinal()])); // an invalid port is reported below

		// A collision is reported only when the port text differs from the stored one, so keeping
		// the stored port never triggers this warning.
		if (!mAiPropsStored[IConnInfo.DbProperties.PORT.ordinal()].equalsIgnoreCase(mAiProps[IConnInfo.DbProperties.PORT.ordinal()])
				&& result_name.length()>0) {
			result.append(UserMessage.getWarnMessage("[WARN-XXX] Unable to edit Stand-alone Telvirel Instance",
                                    "Port number, " + mAiProps[IConnInfo.DbProperties.PORT.ordinal()]+" already registered in "+mAiProps[IConnInfo.DbProperties.ADDRESS.ordinal()]+" as "+result_name,
                                    "Please provide unique DB port number"));
            mLogger.warn(result);
		}
				
		// 1. Telvirel
		String validOrInvalid = InputValidator.assertValidId(mAiName);
		if (validOrInvalid.length()>0) {
            newColumn.append(validOrInvalid);
		}

		// 2. PORT_NO, ---
		// DB Connection Values
		for (IConnInfo.DbProperties p : IConnInfo.DbProperties.values()) {
			int idx = p.ordinal();
			// DBTYPE is skipped because copyValues2String sets it, not the user.
			if (idx == IConnInfo.DbProperties.DBTYPE.ordinal()) {
				continue;
			}
			validOrInvalid = InputValidator.isValidDbProperty(idx, mAiProps[idx]);
			if (validOrInvalid.length()>0) {
                newColumn.append(validOrInvalid);
			}
		}
		
		// All per-field problems are grouped under one warning, appended after any name or port
		// warning already in result.
		if (newColumn.length() > 0) {
			result.append(UserMessage.getWarnMessage(
                "[WARN-XXX] Unable to edit Stand-alone Telvirel Instance",
                "Invalid values as follows "+SystemProperty.getNewLines(1)+newColumn,
                "Please fill out appropriate value for each input"));
            mLogger.warn(result);
		}
		return result.toString();
	}

	/**
	 * Lists each empty field as a "* label" line, with Display Name first and then properties in
	 * ordinal order except DBTYPE; an empty return means nothing is missing.
	 */
	private String findMissingValues()
	{
		StringBuffer result = new StringBuffer();
		StringBuffer newColumn = new StringBuffer();

		// 1. Display Name
		if (mAiName.length() < 1) {
			newColumn.append("* ");
			newColumn.append("Display Name");
			newColumn.append(SystemProperty.getNewLines(1));
		}
		// 2. PORT_NO, ---
		// DB Connection Values
		for (IConnInfo.DbProperties p : IConnInfo.DbProperties.values()) {
			int idx = p.ordinal();
			if (idx == IConnInfo.DbProperties.DBTYPE.ordinal()) {
				continue;
			}
			if (mAiProps[idx].length() < 1) {
                newColumn.append("* ");
				newColumn.append(p.getLabel());
				newColumn.append(SystemProperty.getNewLines(1));
			}
		}
		if (newColumn.length() > 0) {
			result.append(UserMessage.getWarnMessage(
                "[WARN-XXX] Unable to edit Stand-alone Telvirel Instance",
                "Missing values as follows "+SystemProperty.getNewLines(1)+newColumn,
                "Please fill out empty field(s)"));
            mLogger.warn(result);
		}
		return result.toString();
	}

	/**
	 * The order matters: values are copied before either check reads them, and missing values are
	 * reported before validators run on empty strings; the first failing stage shows its dialog
	 * and stops.
	 */
	private boolean preProcess4ButtonPressed()
	{
		// copy value from input field [part A]
		copyValues2String();

		// check out mandatory input [part A]
		String strInvalid = findMissingValues();
		if (strInvalid.length() > 0)
		{
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, strInvalid);
            if (mLogger.isDebugEnabled()) {
                mLogger.debug(strInvalid);
            }
			return false;
		}

		// check out invalid input [part B]
		strInvalid = validateInputValues();
		if (strInvalid.length() > 0)
		{
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, strInvalid);
            if (mLogger.isDebugEnabled()) {
                mLogger.debug(strInvalid);
            }
			return false;
		}

		return true;
	}

	/**
	 * Cancel bypasses copying and validation, while both Save and Connection Test require every
	 * check to pass first.
	 */
	protected void buttonPressed(int aButtonId)
	{
		if (aButtonId == IDialogConstants.CANCEL_ID)
		{
			super.cancelPressed();
			return;
		}

		// adjust input values before all process starts
		if (! preProcess4ButtonPressed()) return;

        StringBuffer result = new StringBuffer();

		switch (aButtonId)
		{
			case IDialogConstants.OK_ID:
			{
			    // The name and properties are set on a clone; updateByClone returns an empty
			    // string on success or a message, and on failure the dialog stays open.
			    mNewAi = mOldAi.getClone4Edit();
			    mNewAi.setName(mAiName);
			    mNewAi.setProps(mAiProps);
			    result.append(mOldAi.updateByClone(mNewAi));

                if (result.length() > 0) {
                    UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, result.toString());
                    return;
                }
				// Only reached after a successful update; this closes the dialog with the OK
				// return code.
				super.okPressed();
				break;
			}

			case IDialogConstants.PROCEED_ID:
			{
				// Connection Test
				DataSourceConnection conn = new DataSourceConnection(mAiProps);
				if (conn.isValid()) {
					result.append("Successfully connected to Telvirel with given input values");
					UserMessage.opendMessageDialog(UserMessage.MESSAGE_INFO, result.toString());
				}
				else {
					result.append("Fail to connect to Telvirel");
					result.append(SystemProperty.getNewLines(1));
					result.append("Please check out input values and Telvirel is working");
					UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, result.toString());
				}
				conn.disconnect();
				break;
			}
		}
	}
}
