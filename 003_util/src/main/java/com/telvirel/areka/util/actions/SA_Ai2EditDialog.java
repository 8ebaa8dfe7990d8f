/*
 * Shows a modal form dialog for editing the display name and connection properties of an existing
 * stand-alone instance node. createDialogArea builds one grid row per DbProperties value and fills
 * each widget from the node's stored props array. On Save or Connection Test, buttonPressed copies
 * the widget text into mAiProps and mAiName. It then checks first for empty fields and then for
 * name clashes, port clashes and bad formats. Only when both checks return empty strings does Save
 * apply the values to the node, or Connection Test try a connection. Every props array and the
 * Text array share one index: the ordinal of the matching DbProperties value.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.common.SystemProperty;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.DataSourceConnection;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.model.DbPlatform4Base;
import com.telvirel.areka.util.model.IConnInfo;
import com.telvirel.areka.util.model.IConnInfo.DbProperties;
import com.telvirel.areka.util.model.IConnInfo.DbTypes;
import com.telvirel.areka.util.model.IConnInfo.NlsType;
import com.telvirel.areka.util.model.InputValidator;
import com.telvirel.areka.util.model.ModelManager;
import com.telvirel.areka.util.plugin.UtilPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public  class SA_Ai2EditDialog extends Template4FormDialog
{
	private Logger      mLogger = Logger.getLogger(this.getClass());
	private DbAi4Base   mOldAi;
	private DbAi4Base   mNewAi;
	private Combo       mCombo4NlsTypes;
	/**
	 * One Text per property, indexed by DbProperties ordinal; the DBTYPE and NLS slots stay null
	 * because those properties get no text field.
	 */
	private Text[]      mAiPropTexts;
	private String[]    mAiProps;
	/**
	 * Values read from the old node when the dialog area is built; they seed the widgets and later
	 * tell validateInputValues whether the port was changed.
	 */
	private String[]    mAiPropsStored;
	private Text        mAiNameText;
	private String      mAiName;
	/**
	 * One slot per DbProperties value, so every property array can be indexed directly by an
	 * ordinal.
	 */
	private int         mArraySize      = IConnInfo.DbProperties.values().length;

	/**
	 * Only keeps the node; no widgets exist until createDialogArea runs.
	 */
	public SA_Ai2EditDialog(DbAi4Base aOldAi) 
	{
		super(UtilPlugin.getDefault().getShell());
		this.mOldAi = aOldAi;
	}

	/**
	 * The super call disposes the toolkit and form first; the null checks then skip widgets that
	 * were never created, such as the empty text slots.
	 */
	public void dispose()
	{
		super.dispose();

		if (mCombo4NlsTypes != null)
		{
			mCombo4NlsTypes.dispose();
		}
		if (mAiPropTexts != null)
		{
			for(int i=0; i< mArraySize; i++)
			{
				// DBTYPE and NLS have no text field
				if (mAiPropTexts[i] != null)
				{
					mAiPropTexts[i].dispose();
				}
			}
		}
		if (mAiNameText != null)
		{
			mAiNameText.dispose();
		}
	}

	protected void configureShell(Shell newShell) 
	{
		super.configureShell(newShell);
		newShell.setText("Edit");
	}

	/**
	 * Must run before any widget is built, because createDialogArea reads the stored values and
	 * fills the Text array by ordinal.
	 */
	private void initialize()
	{
		mAiPropTexts     = new Text[mArraySize];
		mAiPropsStored   = mOldAi.getProps();
	}

	protected void createButtonsForButtonBar(Composite aParent)
	{
		// PROCEED_ID serves as the connection-test button and is made the default button, so Enter
		// runs a test rather than a save.
		createButton(aParent, IDialogConstants.PROCEED_ID, "Connction Test", true);
		createButton(aParent, IDialogConstants.OK_ID,      "Save"          ,false);
		createButton(aParent, IDialogConstants.CANCEL_ID,  IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Lays out a three-column grid per row: label, input, then an example label, a File button or
	 * a spacer; the method returns aParent, not the form.
	 */
	protected Control createDialogArea(Composite aParent) 
	{
		initialize();

		int               i  = 0;
		Section           section;
		mToolkit             = new FormToolkit(aParent.getDisplay());
		mForm                = mToolkit.createScrolledForm(aParent);

		mForm.getBody().setLayout(new GridLayout(1, true));
		mForm.setExpandVertical(true);

		section = mToolkit.createSection(mForm.getBody(), mSectionStyle);
		section.setText("Stand-alone Telvirel Instance");
		section.setDescription("Please fill out the required information.");

		Composite container      = mToolkit.createComposite(section);
		container.setLayout(new GridLayout(3, mEqualColumns));
		mToolkit.paintBordersFor(container);

		// Three empty labels fill the first row, so the name row starts in column one.
		Label labelSpacer0  = mToolkit.createLabel(container, "");
		labelSpacer0.setLayoutData(getLabelGridData());

		Label labelSpacer1 = mToolkit.createLabel(container, "");
		labelSpacer1.setLayoutData(getLabelGridData());

		Label labelSpacer2 = mToolkit.createLabel(container, "");
		labelSpacer2.setLayoutData(getLabelGridData());

		Label labelName = mToolkit.createLabel(container, "Telvirel Name");
		labelName.setLayoutData(getLabelGridData());

		mAiNameText = mToolkit.createText(container, mOldAi.getName());
		mAiNameText.setLayoutData(getTextGridData());

		Label exampleName = mToolkit.createLabel(container, "ex.) MyAlti");
		exampleName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

		// Every property adds exactly three cells except DBTYPE, which adds none; one cell more or
		// less would shift all later rows out of their columns.
		for(DbProperties eachKey : DbProperties.values())
		{
			i = eachKey.ordinal();
			if (eachKey == DbProperties.ADDRESS)
			{ // shown read-only
				Label labelAddress = mToolkit.createLabel(container, eachKey.getLabel());
				labelAddress.setLayoutData(getLabelGridData());
				mAiPropTexts[i] = mToolkit.createText(container, mAiPropsStored[i]);
				mAiPropTexts[i].setEditable(false);
				mAiPropTexts[i].setBackground(mUneditableColor);
				mAiPropTexts[i].setLayoutData(getTextGridData());

				// add spacer
				mToolkit.createLabel(container, "").setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
			} 
			else if (eachKey  == DbProperties.DBTYPE)
			{ //NOT Used, because Telvirel is default
				continue;
			}
			else if (eachKey == DbProperties.NLS)
			{
				// If the stored NLS matches no NlsType name, the position stays 0 and the first
				// entry is shown; the value is compared with equalsIgnoreCase, so a stored null
				// would throw here.
				int nlsTypePosition = 0;
				String nlsStored   = mAiPropsStored[i];

				Label labelNls = mToolkit.createLabel(container, eachKey.getLabel());
				labelNls.setLayoutData(getLabelGridData());

				mCombo4NlsTypes = new Combo(container, SWT.READ_ONLY);
				// Items are added in NlsType order, so an NlsType ordinal is also its combo index;
				// a stored value equal to the third type's name, in any case, selects index 2.
				for (NlsType eachNlsLabel : NlsType.values())
				{
					mCombo4NlsTypes.add(eachNlsLabel.getNlsName());

					if (nlsStored.equalsIgnoreCase(eachNlsLabel.getNlsName()))
					{
						nlsTypePosition = eachNlsLabel.ordinal();
					}
				}
				mCombo4NlsTypes.setLayoutData(getComboGridData());
				mCombo4NlsTypes.select(nlsTypePosition);

				//for (Combo)
				Label exampleNls = mToolkit.createLabel(container, eachKey.getDefaultValue());
				exampleNls.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
			} 
			else if (eachKey  == DbProperties.DRIVERLOCATION)
			{
				Label labelDriver = mToolkit.createLabel(container, eachKey.getLabel());
				labelDriver.setLayoutData(getLabelGridData());
				mAiPropTexts[i] = mToolkit.createText(container, mAiPropsStored[i]);
				mAiPropTexts[i].setLayoutData(getTextGridData());

				Button openFileButton = mToolkit.createButton(container, "File", SWT.PUSH); 
				openFileButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

				openFileButton.addSelectionListener(new SelectionAdapter() 
				{
					public void widgetSelected(SelectionEvent e) 
					{
						// A null result means the user cancelled, and the typed path is then left
						// unchanged.
						FileDialog dialog = new FileDialog(aParent.getShell(), SWT.OPEN);
						dialog.setText("Please locate appropriate JDBC Driver");
						String[] filterNames      = new String[] { "Jar Files (*.jar)", "All Files (*.*)"};
						String[] filterExtensions = new String[] { "*.jar"            , "*.*"           };
						dialog.setFilterNames(filterNames);
						dialog.setFilterExtensions(filterExtensions);
						String selected = dialog.open();
						if (selected == null)
						{
							return;
						}
						// The ordinal is looked up again because the loop variable i changes on
						// each pass and so cannot be captured by the listener.
						mAiPropTexts[DbProperties.DRIVERLOCATION.ordinal()].setText(selected);
					}
				});
			}
			else 
			{
				Label labelProperty = mToolkit.createLabel(container, eachKey.getLabel());
				labelProperty.setLayoutData(getLabelGridData());
				mAiPropTexts[i] = mToolkit.createText(container, mAiPropsStored[i]);

				if (eachKey  == DbProperties.PASSWORD)
				{
					// The password text is masked, and a spacer is placed where other rows show a
					// default value, so the third cell gives nothing away.
					mAiPropTexts[i].setEchoChar('*');

					//add spacer
					Label labelSpacer4 = mToolkit.createLabel(container, "");
					labelSpacer4.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

					mAiPropTexts[i].setLayoutData(getTextGridData());
				}
				else
				{
					//for (Text)
					Label exampleProperty = mToolkit.createLabel(container, eachKey.getDefaultValue());
					exampleProperty.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
					mAiPropTexts[i].setLayoutData(getTextGridData());
				}
			}
		}

		section.setClient(container);
		section.setLayoutData(new GridData(GridData.FILL_BOTH));
		mForm.setContent(container);
		// The minimum size is the form content's natural size, so the scrolled form shows
		// scrollbars once the shell is smaller than that.
		mForm.setMinSize(mForm.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		mAiNameText.setFocus();

		return aParent;
	}

	/**
	 * Snapshots the widgets into mAiProps and mAiName, trimming each value. DBTYPE is always
	 * stored as Telvirel, because it has no widget.
	 */
	private void copyValues2String()
	{
		mAiProps              = new String[mArraySize];
		for(DbProperties eachKey : DbProperties.values())
		{
			int i = eachKey.ordinal();
			if (eachKey  == DbProperties.DBTYPE)
			{
				mAiProps[i] = DbTypes.Telvirel.name();
			}
			else if (eachKey  == DbProperties.NLS)
			{
				// Only the combo text is stored, so NLS holds an NlsType name rather than an
				// index.
				mAiProps[i] = mCombo4NlsTypes.getText().trim();
			}
			else 
			{
				mAiProps[i] = mAiPropTexts[i].getText().trim();
			}
		}
		mAiName = mAiNameText.getText().trim();
	}

	/**
	 * Returns one message combining name-clash, port-clash and format warnings, or an empty string
	 * when all pass; it reads mAiName and mAiProps, so copyValues2String must run first.
	 */
	private String validateInputValues()
	{
		StringBuffer allofWarn = new StringBuffer();
		StringBuffer progressWarn = new StringBuffer();

		// The comparison ignores case, so renaming only by case skips the uniqueness check.
		if (mAiName.equalsIgnoreCase(mOldAi.getName()))
		{
			//name unchanged
		}
		else
		{
			if (ModelManager.getDefault().isUniqueName(mAiName))
			{
				//name is unique
			}
			else
			{
				allofWarn.append(UserMessage.getWarnMessage("[WARN-XXX] Unable to edit Stand-alone Telvirel Instance",
						"Already used Display Name in AdminCenter: "+mAiName,
						"Please provide unique Display Name in AdminCenter"));
				mLogger.warn(allofWarn);
			}
		}

		DbPlatform4Base platform = (DbPlatform4Base) mOldAi.getParent();
		// The port lookup only runs on text that passed the integer range check, so
		// Integer.valueOf cannot throw here; the warning treats a non-empty result as the name
		// already using the port.
		String portError = InputValidator.assertValidInteger(mAiProps[DbProperties.PORT.ordinal()], InputValidator.RANGE_PORT_MIN, InputValidator.RANGE_PORT_MAX).length() > 0
			? "" : platform.getAiNamebyPortNumber(Integer.valueOf(mAiProps[DbProperties.PORT.ordinal()])); // an invalid port is reported below
		// An unchanged port skips the clash check, so an instance never clashes with its own port.
		if (mAiPropsStored[DbProperties.PORT.ordinal()].equalsIgnoreCase(mAiProps[DbProperties.PORT.ordinal()]))
		{
			//port unchanged
		}
		else
		{
			if (portError.length() > 0 )
			{
				allofWarn.append(UserMessage.getWarnMessage("[WARN-XXX] Unable to edit Stand-alone Telvirel Instance",
						"Port number, "+mAiProps[DbProperties.PORT.ordinal()]+
						" already registered in "+mAiProps[DbProperties.ADDRESS.ordinal()]+
						" as "+portError,
						"Please provide unique DB port number"));
				mLogger.warn(allofWarn);
			}
		}

		//validate "Instance Name"
		String idWarn = InputValidator.assertValidId(mAiName);
		if (idWarn.length() > 0)
		{
			progressWarn.append(idWarn);
		}


		//validate "Prop" input
		for(DbProperties eachKey : DbProperties.values())
		{
			int i = eachKey.ordinal();
			// DBTYPE is fixed to Telvirel, so it is not validated.
			if (i == DbProperties.DBTYPE.ordinal())
			{
				continue;
			}
			// The validator receives the ordinal, not the enum, to pick the rule for each
			// property.
			String propWarn = InputValidator.isValidDbProperty(i, mAiProps[i]);
			if (propWarn.length() > 0)
			{
				progressWarn.append(propWarn);
			}
		}

		// All format problems become one warning, appended after any name or port warnings.
		if (progressWarn.length() > 0)
		{
			allofWarn.append(UserMessage.getWarnMessage("[WARN-XXX] Unable to edit Stand-alone Telvirel Instance",
					"Invalid values as follows "+SystemProperty.getNewLines(1)+progressWarn,
					"Please fill out appropriate value for each input"));
			mLogger.warn(allofWarn);
		}
		return allofWarn.toString();
	}

	/**
	 * Lists every empty field by label, the display name first and then the properties in enum
	 * order; returns an empty string when nothing is missing.
	 */
	private String findMissingValues()
	{
		StringBuffer wholeWarn = new StringBuffer();
		StringBuffer progressWarn = new StringBuffer();

		if (mAiName.length() <1)
		{
			progressWarn.append("* ");
			progressWarn.append("Display Name");
			progressWarn.append(SystemProperty.getNewLines(1));
		}
		for(DbProperties eachKey : DbProperties.values())
		{
			int i = eachKey.ordinal();
			// DBTYPE is skipped because copyValues2String always fills it with Telvirel.
			if (i == DbProperties.DBTYPE.ordinal())
			{
				//Due to default 
			}
			else
			{
				if(mAiProps[i].length() < 1)
				{
					progressWarn.append("* ");
					progressWarn.append(eachKey.getLabel());
					progressWarn.append(SystemProperty.getNewLines(1));
				}
			}
		}
		if (progressWarn.length() > 0)
		{
			wholeWarn = new StringBuffer();
			wholeWarn.append(UserMessage.getWarnMessage("[WARN-XXX] Unable to edit Stand-alone Telvirel Instance",
					"Missing values as follows "+SystemProperty.getNewLines(1)+progressWarn,
					"Please fill out empty field(s)"));
			mLogger.warn(wholeWarn);
		}
		return wholeWarn.toString();
	}

	/**
	 * The order matters: copying fills the fields both checks read, and validation runs only when
	 * nothing is missing, so the user sees one warning dialog at a time.
	 */
	private boolean preProcess4ButtonPressed()
	{
		copyValues2String();

		String errorMessage = findMissingValues();
		if (errorMessage.length() >0)
		{
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, errorMessage);
			if (mLogger.isDebugEnabled())
			{
				mLogger.debug(errorMessage);
			}
			return false;
		}
		else
		{
			errorMessage = validateInputValues();
			if (errorMessage.length() >0)
			{
				UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, errorMessage);
				if (mLogger.isDebugEnabled())
				{
					mLogger.debug(errorMessage);
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Cancel closes without copying or validating; every other button must first pass
	 * preProcess4ButtonPressed, or the dialog stays open.
	 */
	protected void buttonPressed(int buttonId) 
	{
		DataSourceConnection connection ;

		if (buttonId == IDialogConstants.CANCEL_ID)
		{
			super.cancelPressed();
			return;
		}
		if (!preProcess4ButtonPressed())
		{
			return;
		}
		StringBuffer strBuff = new StringBuffer();
		switch(buttonId)
		{
		case IDialogConstants.OK_ID: 
			// Edits go to a clone, and the old node takes them over through updateByClone; a
			// non-empty result is shown and the dialog stays open.
			mNewAi = mOldAi.getClone4Edit();
			mNewAi.setName(mAiName);
			mNewAi.setProps(mAiProps);
			strBuff.append(mOldAi.updateByClone(mNewAi));

			if (strBuff.length() >0)
			{
				UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, strBuff.toString());
				return;
			}
			super.okPressed();
			break;

		case IDialogConstants.PROCEED_ID: 
			// The test uses the typed values without saving them; DBTYPE in that array is always
			// Telvirel.
			connection = new DataSourceConnection(mAiProps);
			if (connection.isValid())
			{
				strBuff.append("Successfully connected to Telvirel with given input values");
				UserMessage.opendMessageDialog(UserMessage.MESSAGE_INFO, strBuff.toString());
			}
			else
			{
				strBuff.append("Fail to connect to Telvirel");
				strBuff.append(SystemProperty.getNewLines(1));
				strBuff.append("Please check out input values and Telvirel is working");
				UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, strBuff.toString());
			}
			if (connection != null)
			{
				// The connection is closed after either outcome, and the dialog stays open.
				connection.disconnect();
				connection = null;
			}
			break;
		}
	}
}
