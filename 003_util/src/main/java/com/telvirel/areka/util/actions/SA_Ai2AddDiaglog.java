/*
 * Collects a display name and the connection properties for a new stand-alone instance on a given
 * platform, then either saves it to the platform or tests a connection with it. createDialogArea
 * builds one row per DbProperties constant, and the widgets are stored by the constant's ordinal.
 * Each button press except Cancel runs preProcess4ButtonPressed: copyValues2String first snapshots
 * the widgets into mAiName and mAiProps, then findMissingValues checks them, then
 * validateInputValues. Save builds a DbAi4Base from those same values and passes it to the
 * platform, and button id 10 opens and closes a DataSourceConnection.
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class SA_Ai2AddDiaglog extends Template4FormDialog {
	private Logger				mLogger = Logger.getLogger(this.getClass());
	
	private DbPlatform4Base		mPlatform;
	/**
	 * Set only when Save builds the new instance from the validated values.
	 */
	private DbAi4Base			mAi;
	private Combo				mCombo4NlsTypes;
	/**
	 * Indexed by DbProperties ordinal; only properties that get a text field fill their slot.
	 */
	private Text[]				mAiPropTexts;
	/**
	 * Snapshot of the inputs, indexed like mAiPropTexts. copyValues2String rebuilds it on each
	 * button press, and the validators, DbAi4Base and DataSourceConnection all read it.
	 */
	private String[]			mAiProps;
	private Text				mAiNameText;
	private String				mAiName;
	/**
	 * Number of DbProperties constants, so each array has one slot per property.
	 */
	private int					mArraySize = DbProperties.values().length;
	
	public SA_Ai2AddDiaglog(DbPlatform4Base platform) {
		super(UtilPlugin.getDefault().getShell());
		mPlatform = platform;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		if (mCombo4NlsTypes != null) mCombo4NlsTypes.dispose();
		if (mAiPropTexts != null) {
			// slots of properties without a text field stay null
			for (int idx=0; idx < mAiPropTexts.length; idx++) {
				if (mAiPropTexts[idx] != null) mAiPropTexts[idx].dispose();
			}
		}
		if (mAiNameText != null) mAiNameText.dispose();
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Add");
	}
	
	private void initialize() {
		// Runs at the start of createDialogArea so the array exists before the row loop stores
		// text fields in it.
		mAiPropTexts   = new Text[mArraySize];
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		// Id 10 is handled by its own case in buttonPressed. The last argument marks this as the
		// default button, so pressing Enter runs the connection test rather than Save.
		createButton(parent, 10, "Connction Test", true);
		createButton(parent, IDialogConstants.OK_ID, "Save", false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	protected Control createDialogArea(final Composite parent) {
		initialize();
		
		// Holder for the browse button, which is created inside the DRIVERLOCATION branch and read
		// again when the tab list is built.
		final Button[] fileBrowseButton = {null};
		
		mToolkit = new FormToolkit(parent.getDisplay());
		mForm = mToolkit.createScrolledForm(parent);
		
		mForm.getBody().setLayout(new GridLayout(1, true));
		mForm.setExpandVertical(true);
		Section infoSection = mToolkit.createSection(mForm.getBody(), Section.TITLE_BAR | Section.DESCRIPTION);  
		infoSection.setText("Stand-alone Telvirel Instance"); 
		infoSection.setDescription("Please fill out the required information."); 
		
		Composite mainComposite = mToolkit.createComposite(infoSection); 
		// Three columns per row: label, input, then a hint label or button. Every branch below
		// adds exactly three controls so the rows stay aligned.
		mainComposite.setLayout(new GridLayout(3, mEqualColumns)); 
		mToolkit.paintBordersFor(mainComposite); 
		
		// Label	--------------------
		mToolkit.createLabel(mainComposite, "").setLayoutData(getLabelGridData());	
		mToolkit.createLabel(mainComposite, "").setLayoutData(getLabelGridData());	
		mToolkit.createLabel(mainComposite, "").setLayoutData(getLabelGridData());	
		
		mToolkit.createLabel(mainComposite, "Telvirel Name").setLayoutData(getLabelGridData());
		mAiNameText = mToolkit.createText(mainComposite, null);
		mAiNameText.setLayoutData(getTextGridData());
		mToolkit.createLabel(mainComposite, "ex.) MyAlti").setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));	
		
		for (DbProperties property : DbProperties.values()) {
			int idx = property.ordinal();
			if (idx == IConnInfo.DbProperties.ADDRESS.ordinal()) {
				mToolkit.createLabel(mainComposite, property.getLabel()).setLayoutData(getLabelGridData());
				mAiPropTexts[idx] = mToolkit.createText(mainComposite, null);
				// The address comes from the platform and cannot be edited, so the saved instance
				// always uses the platform's address, which copyValues2String reads back from this
				// field.
				mAiPropTexts[idx].setText(mPlatform.getAddress());
				mAiPropTexts[idx].setEditable(false);
				mAiPropTexts[idx].setBackground(mUneditableColor);
				mAiPropTexts[idx].setLayoutData(getTextGridData());
				mToolkit.createLabel(mainComposite, "").setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));	
			} else if (idx == IConnInfo.DbProperties.DBTYPE.ordinal()) {
				// DBTYPE gets no widget. copyValues2String always fills it with Telvirel.
				continue;
			} else if (idx == IConnInfo.DbProperties.NLS.ordinal()) {
				mToolkit.createLabel(mainComposite, property.getLabel()).setLayoutData(getLabelGridData());
				mCombo4NlsTypes = new Combo(mainComposite, SWT.READ_ONLY);
				for (NlsType nlsType : NlsType.values()) {
					mCombo4NlsTypes.add(nlsType.getNlsName());
				}
				mCombo4NlsTypes.setLayoutData(getComboGridData());
				// Preselects the first NLS type so the combo's text is not empty when
				// findMissingValues checks it.
				mCombo4NlsTypes.select(0);
				mToolkit.createLabel(mainComposite, property.getDefaultValue()).setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));	
			} else if (idx == IConnInfo.DbProperties.DRIVERLOCATION.ordinal()) {
				mToolkit.createLabel(mainComposite, property.getLabel()).setLayoutData(getLabelGridData());
				mAiPropTexts[idx] = mToolkit.createText(mainComposite, null);
				mAiPropTexts[idx].setLayoutData(getTextGridData());
				fileBrowseButton[0] = mToolkit.createButton(mainComposite, "File", SWT.PUSH);	
				fileBrowseButton[0].setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
				fileBrowseButton[0].addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						FileDialog fileDialog = new FileDialog(parent.getShell(), SWT.OPEN);
						fileDialog.setText("Please locate appropriate JDBC Driver");
						String[] filterNames = new String[] {"Jar Files (*.jar)", "All Files (*.*)"};
						String[] filterExtensions = new String[] {"*.jar", "*.*"};
						fileDialog.setFilterNames(filterNames);
						fileDialog.setFilterExtensions(filterExtensions);
						String selectedJar = fileDialog.open();
						// A null result means the file dialog was cancelled, and the path field
						// keeps its current text.
						if (selectedJar == null)	return;
						mAiPropTexts[DbProperties.DRIVERLOCATION.ordinal()].setText(selectedJar);
					}
				});
			} else {
				mToolkit.createLabel(mainComposite, property.getLabel()).setLayoutData(getLabelGridData());
				mAiPropTexts[idx] = mToolkit.createText(mainComposite, null);
				if (idx == DbProperties.PASSWORD.ordinal()) {
					// The password row shows no default-value hint, unlike the other plain text
					// rows.
					mAiPropTexts[idx].setEchoChar('*');
					mToolkit.createLabel(mainComposite, "").setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));	
					mAiPropTexts[idx].setLayoutData(getTextGridData());
				} else {
					mToolkit.createLabel(mainComposite, property.getDefaultValue()).setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));	
					mAiPropTexts[idx].setLayoutData(getTextGridData());
				}
			}
		}
		
		infoSection.setClient(mainComposite);
		infoSection.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		mForm.setContent(mainComposite);
		// Setting the minimum size to the content's preferred size makes the form scroll instead
		// of squeezing rows when the dialog is smaller.
		mForm.setMinSize(mForm.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		mAiNameText.setFocus();
		// The tab order leaves out the read-only address and the driver path text. The path is
		// reached through the File button.
		mainComposite.setTabList(new Control[]{
				mAiNameText,
				mAiPropTexts[DbProperties.PORT.ordinal()],
				mAiPropTexts[DbProperties.DBNAME.ordinal()],
				mAiPropTexts[DbProperties.USERID.ordinal()],
				mAiPropTexts[DbProperties.PASSWORD.ordinal()],
				mCombo4NlsTypes,
				fileBrowseButton[0],
		});
		
		return parent;
	}
	
	private void copyValues2String() {
		// A new array on each call means the values always reflect the widgets at the moment a
		// button is pressed.
		mAiProps = new String[mArraySize];
		for (DbProperties property : DbProperties.values()) {
			int idx = property.ordinal();
			if (property == DbProperties.DBTYPE) {
				// DBTYPE is fixed to the Telvirel type's name, which is why no widget exists for
				// it.
				mAiProps[idx] = DbTypes.Telvirel.name();
			} else if (property == DbProperties.NLS) {
				mAiProps[idx] = mCombo4NlsTypes.getText().trim();
			} else {
				// Every property other than DBTYPE and NLS has a text field from createDialogArea,
				// so this method must run only after the dialog area is built.
				mAiProps[idx] = mAiPropTexts[idx].getText().trim();
			}
        }
		mAiName = mAiNameText.getText().trim();
	}
	
	/**
	 * Builds the warning text in buffer and returns an empty string when all checks pass. Each
	 * mLogger.warn call logs the buffer as accumulated so far. It runs only after
	 * findMissingValues found no empty field.
	 */
	private String validateInputValues() {
		StringBuffer buffer = new StringBuffer();
		StringBuffer message = new StringBuffer();
		
		// Check unique Telvirel name
		if (! ModelManager.getDefault().isUniqueName(mAiName)) {		
			buffer.append(
					UserMessage.getWarnMessage(
							"[WARN-XXX] Unable to create Stand-alone Telvirel Instance.", //$NON-NLS-1$
							"Already used Display Name in AdminCenter: " + mAiName,
							"Please provide unique Display Name in AdminCenter"));
			mLogger.warn(buffer);
		}
		
		// Check unique port number
		String usedName = InputValidator.assertValidInteger(mAiProps[DbProperties.PORT.ordinal()], InputValidator.RANGE_PORT_MIN, InputValidator.RANGE_PORT_MAX).length() > 0
			? "" : mPlatform.getAiNamebyPortNumber(Integer.valueOf(mAiProps[DbProperties.PORT.ordinal()])); // an invalid port is reported below
		// A non-empty name means another instance on this platform already uses the port.
		if (usedName.length() > 0) {
			buffer.append(
					UserMessage.getWarnMessage(
							"[WARN-XXX] Unable to create Stand-alone Telvirel Instance.", //$NON-NLS-1$
							"Port number, " + mAiProps[DbProperties.PORT.ordinal()]
							              + " already registered in " + mAiProps[DbProperties.ADDRESS.ordinal()] + " as " + usedName,
                            "Please provide unique DB port number")); 
			mLogger.warn(buffer);
		}
		
		// Check valid Telvirel name
		String assertMsg = InputValidator.assertValidId(mAiName);
		if (assertMsg.length() > 0) message.append(assertMsg);
		
		// Check valid input values
		for (DbProperties property : DbProperties.values()) {
			int idx = property.ordinal();
			// DBTYPE is skipped because copyValues2String always sets it.
			if (idx == DbProperties.DBTYPE.ordinal()) continue;
			
			// The validator is given the ordinal, not the enum constant, to say which property is
			// being checked.
			assertMsg = InputValidator.isValidDbProperty(idx, mAiProps[idx]);
			if (assertMsg.length() > 0) message.append(assertMsg);
		}
		
		// All invalid-value messages are joined into one warning under a single header line.
		if (message.length() > 0) {
			buffer.append(UserMessage.getWarnMessage(
					"[WARN-XXX] Unable to create Stand-alone Telvirel Instance.", //$NON-NLS-1$
					new StringBuilder("Invalid values as follows")
					.append(SystemProperty.getNewLines(1)).append(message).toString(),
					"Please fill out appropriate value for each input")); //$NON-NLS-1$
			mLogger.warn(buffer);
		}
		
		return buffer.toString();
	}
	
	/**
	 * Returns an empty string when nothing is empty; otherwise returns a warning that lists one "*
	 * label" line per empty field. For example, an empty name and an empty port produce "* Display
	 * Name" followed by a line with the port's label. DBTYPE is never listed because it is always
	 * set.
	 */
	private String findMissingValues() {
		StringBuffer message = new StringBuffer();
		StringBuffer logMessage = null;

		// Check empty field
		if (mAiName.length() < 1) {
			message.append("* ");
			message.append("Display Name");
			message.append(SystemProperty.getNewLines(1));
		}
		
		for (DbProperties property : DbProperties.values()) {
			int idx = property.ordinal();
			if (	idx != DbProperties.DBTYPE.ordinal() &&
					mAiProps[idx].length() < 1) {
				message.append("* ");
				message.append(property.getLabel());
				message.append(SystemProperty.getNewLines(1));
			}
		}
		
		if (message.length() > 0) {
			logMessage = new StringBuffer();
			logMessage.append(UserMessage.getWarnMessage(
					"[WARN-XXX] Unable to create Stand-alone Telvirel Instance.", //$NON-NLS-1$
					new StringBuilder("Missing values as follows")
					.append(SystemProperty.getNewLines(1)).append(message).toString(),
					"Please fill out empty field(s)")); //$NON-NLS-1$
			mLogger.warn(logMessage);
		}
		
		return logMessage == null? "" : logMessage.toString();
	}
	
	/**
	 * Order matters here: the snapshot comes first, and the validity checks run only when no field
	 * is empty. Each failure shows its warning and returns false, so the dialog stays open.
	 */
	private boolean preProcess4ButtonPressed() {
		String warnMsg;
		
		// get value and store
		copyValues2String();
				
		// Check missing value
		warnMsg = findMissingValues();
		if (warnMsg.length() > 0) {
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, warnMsg);
			if (mLogger.isDebugEnabled()) mLogger.debug(warnMsg);
			return false;
		}
		
		// Check input value
		warnMsg = validateInputValues();
		if (warnMsg.length() > 0) {
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, warnMsg);
			if (mLogger.isDebugEnabled()) mLogger.debug(warnMsg);
			return false;
		}
		
		return true;
	}
	
	protected void buttonPressed(int buttonId) {
		// Process cancel button
		if (buttonId == IDialogConstants.CANCEL_ID) {
			// Cancel skips validation entirely. Every other button must pass
			// preProcess4ButtonPressed first.
			super.cancelPressed();
			return;
		}
		
		// validation input data
		if (! preProcess4ButtonPressed()) return;
		
		// process button pressed with all validated input data
		StringBuffer buffer = new StringBuffer();
		switch (buttonId) {
			case IDialogConstants.OK_ID : 
				mAi = new DbAi4Base(mAiName, mAiProps);
				// A non-empty result from addDataSouce is shown as a warning and the dialog stays
				// open. The dialog closes through okPressed only when the result is empty.
				buffer.append(mPlatform.addDataSouce(mAi));
				if (buffer.length() > 0) {
					UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, buffer.toString());
					return;
				}
				
				// fire event and update UI
				super.okPressed();
				break;
			case 10 : //Connction Test
				// The test uses only the property values, not the display name, and the dialog
				// stays open whatever the outcome.
				DataSourceConnection connection = new DataSourceConnection(mAiProps);
				if (connection.isValid()) {
					buffer.append("Successfully connected to Telvirel with given input values");
					UserMessage.opendMessageDialog(UserMessage.MESSAGE_INFO, buffer.toString());
				} else {
					buffer.append("Fail to connect to Telvirel");
					buffer.append(SystemProperty.getNewLines(1));
					buffer.append("Please check out input values and Telvirel is working");
					UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, buffer.toString());
				}
				// The connection is closed after the test whether it succeeded or failed.
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
				break;
			// Other button ids end here after validation has already run.
			default: return;
		}
	}
}
