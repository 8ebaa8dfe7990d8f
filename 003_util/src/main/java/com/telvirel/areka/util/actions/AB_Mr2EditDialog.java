/*
 * A form dialog for editing an existing managed repository. createDialogArea builds one row per
 * DbProperties value from the old MR's stored properties, but only the name text and the NLS combo
 * accept input. Any button other than Cancel runs copyValues2String, then findMissingValues, then
 * validateInputValues, and stops at the first non-empty warning text. Save applies the captured
 * name and properties to a clone of the old MR and hands it to updateByClone. Connection Test
 * opens a DataSourceConnection from the captured properties and then disconnects it.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.common.SystemProperty;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.DataSourceConnection;
import com.telvirel.areka.util.model.DbMr4Base;
import com.telvirel.areka.util.model.DbPlatform4Base;
import com.telvirel.areka.util.model.IConnInfo.DbProperties;
import com.telvirel.areka.util.model.IConnInfo.NlsType;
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
 * Dialog to edit an Amond-based managed repository.
 *
 */
public class AB_Mr2EditDialog extends Template4FormDialog {
    private Logger mLogger = Logger.getLogger(getClass());

    /**
     * The MR being edited; it supplies the initial values and receives the update on Save.
     */
    private DbMr4Base mOldMr;
    /**
     * Clone built on Save from mOldMr, carrying the edited name and properties.
     */
    private DbMr4Base mNewMr;
    
    private Combo mCombo4NlsTypes;
    private Text[] mAiPropTexts;
    
    /** values copied from mAiPropTexts and mCombo4NlsTypes */
    private String[] mAiProps;
    /**
     * The old MR's properties as read in initialize, indexed by DbProperties ordinal; they seed
     * the fields and are the baseline for deciding whether the port changed.
     */
    private String[] mAiPropsStored;
    private Text mAiNameText;

    /**
     * Trimmed display name captured by copyValues2String; the missing-value and validity checks
     * read it.
     */
    private String mAiName;

    /**
     * Size of every per-property array, so each property's ordinal is a direct index into them.
     */
    private int mArraySize = DbProperties.values().length;
    
 
    public AB_Mr2EditDialog(DbMr4Base old){
        // The parent shell comes from the plugin; the old MR is only read later, when the dialog
        // area is created.
        super(UtilPlugin.getDefault().getShell());
        mOldMr = old;
    }

    @Override
    public void dispose() {
        // The widget fields are null when the area was never built, hence the null guards below.
        super.dispose();
        if (mCombo4NlsTypes != null) mCombo4NlsTypes.dispose();
        if(mAiPropTexts != null) {
            for (int i = 0; i < mArraySize; i++) {
                // DBTYPE and NLS have no text field
                if (mAiPropTexts[i] != null) {
                    mAiPropTexts[i].dispose();
                }
            }
        }
        if (mAiNameText != null) mAiNameText.dispose();
    }
    
    @Override
    protected void configureShell(Shell shell){
        super.configureShell(shell);
        shell.setText("Edit");
    }
    
    /**
     * Must run before the field loop in createDialogArea, which stores into mAiPropTexts and reads
     * mAiPropsStored by ordinal.
     */
    private void initialize() {
        mAiPropTexts = new Text[mArraySize];
        mAiPropsStored = mOldMr.getProps();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Connection Test is made the default button; buttonPressed routes PROCEED_ID to the
        // connection test.
        createButton(   parent, 
                        IDialogConstants.PROCEED_ID, 
                        "Connction Test", 
                        true);
        createButton(parent, IDialogConstants.OK_ID, "Save", false);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        initialize();
        int aiPropIndex = -1;
        
        // mToolkit and mForm are inherited fields; they are recreated here each time the area is
        // built.
        mToolkit = new FormToolkit(parent.getDisplay());
        mForm = mToolkit.createScrolledForm(parent);
        mForm.getBody().setLayout(new GridLayout(1, true));
        mForm.setExpandVertical(true);
        
        // Information
        Section section = mToolkit.createSection(mForm.getBody(), Section.TITLE_BAR | Section.DESCRIPTION);
        section.setText("Amond-based MR");
        section.setDescription("Please fill out the required information.");

        Composite sectionClient = mToolkit.createComposite(section);
        // Three columns per row (label, input, hint), so every row must add exactly three controls
        // or later rows shift; DBTYPE adds none and so has no row at all.
        sectionClient.setLayout(new GridLayout(3, mEqualColumns));
        mToolkit.paintBordersFor(sectionClient);
                
        // empty row
        mToolkit.createLabel(sectionClient, "").setLayoutData(getLabelGridData());
        mToolkit.createLabel(sectionClient, "").setLayoutData(getLabelGridData());
        mToolkit.createLabel(sectionClient, "").setLayoutData(getLabelGridData());
        
        // MR name
        mToolkit.createLabel(sectionClient, "MR Name").setLayoutData(getLabelGridData());
        mAiNameText = mToolkit.createText(sectionClient, mOldMr.getName());
        mAiNameText.setLayoutData(getTextGridData());
        mToolkit.createLabel(sectionClient, "ex.) MyAlti").setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        
        for (DbProperties prop : DbProperties.values()) {
            aiPropIndex = prop.ordinal();

            // ADDRESS is shown read-only with an empty hint cell.
            if (aiPropIndex == DbProperties.ADDRESS.ordinal()) {
                mToolkit.createLabel(sectionClient, prop.getLabel()).setLayoutData(getLabelGridData());
                mAiPropTexts[aiPropIndex] = mToolkit.createText(sectionClient, mAiPropsStored[aiPropIndex]);
                mAiPropTexts[aiPropIndex].setEditable(false);
                mAiPropTexts[aiPropIndex].setBackground(mUneditableColor);
                mAiPropTexts[aiPropIndex].setLayoutData(getTextGridData());
                mToolkit.createLabel(sectionClient, "").setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

            } else if (aiPropIndex == DbProperties.DBTYPE.ordinal()) {
                // DBTYPE has no input field
                
            } else if (aiPropIndex == DbProperties.NLS.ordinal()) {
                // Defaults to 0, so a stored NLS value that matches no NlsType name selects the
                // first entry; combo indexes equal ordinals because items are added in values()
                // order, e.g. a stored "utf8" matching a type named "UTF8" selects that type's
                // ordinal.
                int nlsTypeIndex = 0;
                String nls = mAiPropsStored[aiPropIndex];
                
                mToolkit.createLabel(sectionClient, prop.getLabel()).setLayoutData(getLabelGridData());
                // READ_ONLY restricts the combo to the listed names, so copyValues2String always
                // reads one of the NlsType names.
                mCombo4NlsTypes = new Combo(sectionClient, SWT.READ_ONLY);
                for (NlsType type : NlsType.values()) {
                    mCombo4NlsTypes.add(type.getNlsName());
                    if (nls.equalsIgnoreCase(type.getNlsName())) {
                        nlsTypeIndex = type.ordinal();
                    }
                }
                mCombo4NlsTypes.setLayoutData(getComboGridData());
                mCombo4NlsTypes.select(nlsTypeIndex);
                mToolkit.createLabel(sectionClient, prop.getDefaultValue()).setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
                
            } else if (aiPropIndex == DbProperties.DRIVERLOCATION.ordinal()) {
                mToolkit.createLabel(sectionClient, prop.getLabel()).setLayoutData(getLabelGridData());
                mAiPropTexts[aiPropIndex] = mToolkit.createText(sectionClient, mAiPropsStored[aiPropIndex]);
                mAiPropTexts[aiPropIndex].setLayoutData(getTextGridData());
                mAiPropTexts[aiPropIndex].setEditable(false);
                mAiPropTexts[aiPropIndex].setBackground(mUneditableColor);
                mToolkit.createLabel(sectionClient, prop.getDefaultValue()).setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

            } else {
                mToolkit.createLabel(sectionClient, prop.getLabel()).setLayoutData(getLabelGridData());
                mAiPropTexts[aiPropIndex] = mToolkit.createText(sectionClient, mAiPropsStored[aiPropIndex]);
                
                // The password is masked, and its hint cell is left empty so no default is shown
                // next to it.
                if (aiPropIndex == DbProperties.PASSWORD.ordinal()) {
                    mAiPropTexts[aiPropIndex].setEchoChar('*');
                    mToolkit.createLabel(sectionClient, "").setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
                    mAiPropTexts[aiPropIndex].setLayoutData(getTextGridData());
                } else {
                    mToolkit.createLabel(sectionClient, prop.getDefaultValue()).setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
                    mAiPropTexts[aiPropIndex].setLayoutData(getTextGridData());
                }
                // Every field built in this branch, like ADDRESS and DRIVERLOCATION, is read-only,
                // so only the name and NLS combo can change in this dialog.
                mAiPropTexts[aiPropIndex].setEditable(false);
                mAiPropTexts[aiPropIndex].setBackground(mUneditableColor);
            }
        }
        
        section.setClient(sectionClient);
        section.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL|GridData.HORIZONTAL_ALIGN_FILL|
                GridData.GRAB_HORIZONTAL|GridData.GRAB_VERTICAL));
        
        mForm.setContent(sectionClient);
        // The minimum size is the form's natural size, so the scrolled form shows scrollbars
        // rather than squeezing the rows.
        mForm.setMinSize(mForm.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        // Tabbing visits only the two editable controls.
        sectionClient.setTabList(new Control[] { mAiNameText, mCombo4NlsTypes });

        mAiNameText.setFocus();
        return parent;
    }

    /**<pre>
     * 1. convert mCombo4NlsTypes into mAiProps
     * 2. copy not-combo-box-input values into mAiProps
     * 3. copy the name into mAiName
     * </pre> */
    private void copyValues2String() {
        int aiPropIndex = 0;
        
        // A fresh array on every button press replaces values from an earlier press.
        mAiProps = new String[mArraySize];
        for (DbProperties prop : DbProperties.values()) {
            aiPropIndex = prop.ordinal();
            
            if (prop == DbProperties.DBTYPE) {
                // DBTYPE has no input and keeps the MR's own type.
                mAiProps[aiPropIndex] = mOldMr.getProps()[aiPropIndex];
            } else if (prop == DbProperties.NLS) {
                // NLS is taken from the combo; every other property except DBTYPE has a text
                // field.
                mAiProps[aiPropIndex] = mCombo4NlsTypes.getText().trim();
            }  else {
                mAiProps[aiPropIndex] = mAiPropTexts[aiPropIndex].getText().trim();
            }
        }
        
        mAiName = mAiNameText.getText().trim();       
    }

    
    /**
     * <pre>
     * check out that value follows the pattern or not 
     * </pre>
     * @return warning messages or empty.*/
    private String validateInputValues() {
        StringBuffer buf = new StringBuffer();
        // buf collects whole warnings and is returned; buf1 gathers the per-field invalid texts
        // that are merged into one warning at the end.
        StringBuffer buf1 = new StringBuffer();
        
        // 1. Is mAiName Unique ?
        if (!mAiName.equalsIgnoreCase(mOldMr.getName()) && !ModelManager.getDefault().isUniqueName(mAiName)) {
            // Reached only when the name differs from the old name, ignoring case, and
            // ModelManager reports it as not unique; a change of letter case alone skips the
            // uniqueness check.
            String usingMethod = "Already used Display Name in AdminCenter: " + mAiName;
            String solution = "Please provide unique Display Name in AdminCenter";

            buf.append(UserMessage.getWarnMessage("[WARN-XXX] Unable to edit Stand-alone Telvirel Instance",
                                                  usingMethod, solution));
            mLogger.warn(buf);
        }

        // 2. port number is unique?
        String portNumberUsingAiName = InputValidator.assertValidInteger(mAiProps[DbProperties.PORT.ordinal()], InputValidator.RANGE_PORT_MIN, InputValidator.RANGE_PORT_MAX).length() > 0
			? "" : ((DbPlatform4Base) mOldMr.getParent()).getAiNamebyPortNumber(Integer.valueOf(mAiProps[DbProperties.PORT.ordinal()])); // an invalid port is reported below
        // The port lookup runs only for a port that passed assertValidInteger, which keeps
        // unparsable text away from Integer.valueOf. The conflict warning needs both a port that
        // differs from the stored one and a non-empty instance name from the lookup.
        if (!mAiPropsStored[DbProperties.PORT.ordinal()].equalsIgnoreCase(mAiProps[DbProperties.PORT.ordinal()]) && portNumberUsingAiName.length() > 0) {
            String usingMethod = "Port number, " + mAiProps[DbProperties.PORT.ordinal()]+" already registered in " + mAiProps[DbProperties.ADDRESS.ordinal()] + " as " + portNumberUsingAiName;
            String solution = "Please provide unique DB port number";

            buf.append(UserMessage.getWarnMessage("[WARN-XXX] Unable to edit Stand-alone Telvirel Instance",
                                                  usingMethod, solution));
            mLogger.warn(buf);
        }
 
        // 3. is mAiName valid?
        String invalidValue = InputValidator.assertValidId(mAiName);
        // assertValidId returns an empty string for a valid id, otherwise the text to report.
        if (invalidValue.length() > 0) {
            buf1.append(invalidValue);
        }
        
        for(DbProperties prop : DbProperties.values()) {
            int aiPropIndex = prop.ordinal();
            
            // 4. is each property valid?
            if (aiPropIndex == DbProperties.DBTYPE.ordinal()) {
                continue;
            }
            
            // Each property, including the NLS combo text, is checked by its ordinal.
            invalidValue = InputValidator.isValidDbProperty(aiPropIndex, mAiProps[aiPropIndex]);
            if (invalidValue.length() > 0) {
                buf1.append(invalidValue);
            }
        }
        
        // All per-field problems are folded into a single warning placed after the name and port
        // warnings.
        if (buf1.length() > 0) {
            String usingMethod = "Invalid values as follows " + SystemProperty.getNewLines(1)
                                  + buf1;
            String solution = "Please fill out appropriate value for each input";

            buf.append(UserMessage.getWarnMessage("[WARN-XXX] Unable to edit Stand-alone Telvirel Instance",
                                                  usingMethod, solution));
            mLogger.warn(buf);
        }
        // An empty string means every check passed, which is what preProcess4ButtonPressed tests.
        return buf.toString();
    }

    /* **********************************************************
     * Support preProcess4ButtonPressed()
     ********************************************************** */
    /**
     * <pre>
     *  find empty input field
     *    -> display all possible non-filled value 
     *  </pre>
     * 
     * @see #preProcess4ButtonPressed()
     */
    private String findMissingValues() {
        StringBuffer buf = new StringBuffer();
        StringBuffer buf1 = new StringBuffer();
        int aiPropIndex = -1;
        
        // The display name is listed first, followed by the properties in ordinal order.
        if (mAiName.length() < 1) {
            buf1.append("* ").append("Display Name").append(SystemProperty.getNewLines(1));
        }
        
        for(DbProperties prop : DbProperties.values()) {
            aiPropIndex = prop.ordinal();
            if (aiPropIndex == DbProperties.DBTYPE.ordinal()) continue;
            
            // Every property except DBTYPE is checked, read-only fields included.
            if (mAiProps[aiPropIndex].length() < 1) {
                buf1.append("* ").append(prop.getLabel()).append(SystemProperty.getNewLines(1));
            }
        }
        
        if (buf1.length() > 0) {
            String res = "Missing values as follows " + SystemProperty.getNewLines(1) + buf1;
            String message = "Please fill out empty field(s)";
            buf = new StringBuffer();
            buf.append(UserMessage.getWarnMessage("[WARN-XXX] Unable to edit Stand-alone Telvirel Instance",
                                                  res, message));
            mLogger.warn(buf);
        }
        
        // Empty when nothing is missing.
        return buf.toString();
    }

    /**
     * <pre>
     * pre process before any button is pressed
     *     : missing values, invalid values
     * </pre> */
    private boolean preProcess4ButtonPressed() {
        StringBuffer messages = new StringBuffer();
        // Must run first, because both checks read mAiProps and mAiName.
        copyValues2String();
        
        // check out that all fields are not empty before connection
        messages = new StringBuffer(findMissingValues());
        if (messages.length() > 0) {
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, messages.toString());
            if(mLogger.isDebugEnabled()) {
                mLogger.debug(messages);
            }
            // Missing values are reported alone; format validation runs only once every field is
            // filled.
            return false;
        }
        
        // Correct format ?
        messages = new StringBuffer(validateInputValues());
        if (messages.length() > 0) {
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, messages.toString());
            if(mLogger.isDebugEnabled()) {
                mLogger.debug(messages);
            }
            return false;
        }
        
        return true;
    }
    
    /**
     * Handles the Save, Connection Test and Cancel buttons. */
    @Override
    protected void buttonPressed(int buttonId) {
        if (IDialogConstants.CANCEL_ID == buttonId) {
            // Cancel closes without capturing or validating anything.
            super.cancelPressed();
            return;
        }
        
        // Save and Connection Test both need the inputs to pass both checks.
        if (preProcess4ButtonPressed() == false) {
            return;
        }
        
        StringBuffer buf = new StringBuffer();
        switch (buttonId) {
        case IDialogConstants.OK_ID:
            // The edit is applied to a clone; updateByClone returns a non-empty message on
            // failure, which keeps the dialog open with a warning.
            mNewMr = mOldMr.getClone4Edit();
            mNewMr.setName(mAiName);
            mNewMr.setProps(mAiProps);
            
            buf.append(mOldMr.updateByClone(mNewMr));
            if (buf.length() > 0) {
                UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, buf.toString());
            } else {
                super.okPressed();
            }
            break;
            
        case IDialogConstants.PROCEED_ID: //Connection Test:
            // The test uses only the captured properties, not the name, and its result never
            // closes the dialog.
            DataSourceConnection conn = new DataSourceConnection(mAiProps);
            
            if (conn.isValid()) {
                buf.append("Successfully connected to Telvirel with given input values");
                UserMessage.opendMessageDialog(UserMessage.MESSAGE_INFO, buf.toString());
            } else {
                buf.append("Fail to connect to Telvirel");
                buf.append(SystemProperty.getNewLines(1));
                buf.append("Please check out input values and Telvirel is working");
                UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, buf.toString());
            }
            
            // The test connection is closed whatever the outcome.
            if (conn != null) { conn.disconnect(); conn = null; };
            break;
            
            // Any other button id is ignored.
            default: return;
        }
    }
    
}
