/*
 * Collects a name and one value per DbProperties constant to define a new managed repository (MR),
 * then either saves it to a chosen platform or test-connects with it. createDialogArea builds one
 * form row per property. The platform address, database type and NLS type use read-only combos;
 * every other property uses a text field, with a file chooser for the driver location. Each Save
 * or Connection Test press goes through preProcess4ButtonPressed, which runs copyValues2String,
 * findMissingValues and validateInputValues in that order. The first of these fills mName, mProps
 * and mPlatform, which the later steps and buttonPressed read. Save adds a new DbMr4Base to the
 * selected platform and closes only when that call returns no message; the test opens a
 * DataSourceConnection, reports the outcome and disconnects.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.common.SystemProperty;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.DataSourceConnection;
import com.telvirel.areka.util.model.DbMr4Base;
import com.telvirel.areka.util.model.DbPlatform4Base;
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

public class AB_Mr2AddDiaglog extends Template4FormDialog {
    private Logger mLogger = Logger.getLogger(this.getClass());
    
    /**
     * Platform picked in the combo, set by copyValues2String; Save adds the new MR to it, and the
     * port clash check asks it for an existing MR on that port.
     */
    private DbPlatform4Base         mPlatform;
    /**
     * Platforms in combo order: entry i of mCombo4Platforms is built from element i, so the
     * combo's selection index picks the matching element here.
     */
    private DbPlatform4Base[]       mPlatformList;
    private DbMr4Base               mMr;
    
    private Button                  mNewPlatformButton;
    private Combo                   mCombo4Platforms;
    private Combo                   mCombo4NlsTypes;
    private Combo                   mCombo4DbTypes;
    /**
     * Indexed by DbProperties ordinal and sized mArraySize; slots for the three combo-backed
     * properties stay null, so any loop over it must skip them.
     */
    private Text[]                  mPropTexts;
    /**
     * Values read from the widgets in DbProperties ordinal order and rebuilt on every button
     * press; DbMr4Base and DataSourceConnection receive this whole array.
     */
    private String[]                mProps;
    private Text                    mNameText;
    private String                  mName;
    /**
     * Number of DbProperties constants, so every per-property array can be indexed directly by
     * ordinal.
     */
    private int                     mArraySize;
    
    /**
     * Class Constructor
     */
    public AB_Mr2AddDiaglog() {
        super(UtilPlugin.getDefault().getShell());

        mArraySize = DbProperties.values().length;
    }
    
    /**
     * Disposes the widgets created by this dialog.
     */
    public void dispose() {
        // Runs the superclass's disposal first, then disposes each widget this dialog keeps a
        // reference to; the null checks cover widgets never built because createDialogArea did not
        // run.
        super.dispose();
        
        if(mNewPlatformButton != null) {
            mNewPlatformButton.dispose();
        }
        if(mCombo4Platforms != null) {
            mCombo4Platforms.dispose();
        }
        if(mCombo4DbTypes != null) {
            mCombo4DbTypes.dispose();
        }
        if(mCombo4NlsTypes != null) {
            mCombo4NlsTypes.dispose();
        }

        if(mPropTexts != null) {
            for(int i = 0; i < mPropTexts.length; i++) {
                // combo-backed properties have no text widget
                if(mPropTexts[i] != null) {
                    mPropTexts[i].dispose();
                }
            }
        }
        if(mNameText != null) {
            mNameText.dispose();
        }
    }
    
    /**
     * Configures the given shell in a way appropriate for this dialog.
     * Subclasses may extend or reimplement.
     *
     * @param shell the shell
     */
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        
        shell.setText("New");
    }
    
    /**
     * Initialize properties
     */
    private void initialize() {
        // Called at the start of createDialogArea, so the platform list is reread each time the
        // dialog area is built and the text array starts with every slot null.
        mPropTexts = new Text[mArraySize];
        mPlatformList = ModelManager.getDefault().getPlatforms();
    }
    
    /**
     * createButtonsForButtonBar
     *
     * @param parent
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // Id 10 is a custom button id matched by case 10 in buttonPressed; this button is made the
        // default one, so Enter in a field starts a connection test rather than Save.
        createButton(parent, 10, "Connction Test", true);
        createButton(parent, IDialogConstants.OK_ID, "Save", false);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }
    
    /**
     * <code>createDialogArea</code>
     * @param aParent
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea(Composite aParent) {
        Section aSection;
        Composite aComposite;
        
        initialize();
        
        mToolkit = new FormToolkit(aParent.getDisplay());
        mForm = mToolkit.createScrolledForm(aParent);
        mForm.getBody().setLayout(new GridLayout(1, true));
        mForm.setExpandVertical(true);
        
        aSection = mToolkit.createSection(mForm.getBody(), Section.TITLE_BAR | Section.DESCRIPTION);
        aSection.setText("New Managed Repository");
        aSection.setDescription("Please fill out the required information.");
        
        aComposite = mToolkit.createComposite(aSection);
        // Three columns per row: a label, the input widget, then a hint label, button or empty
        // cell; every branch below adds exactly three cells, which keeps the rows aligned.
        GridLayout aGridLayout = new GridLayout(3, mEqualColumns);
        aComposite.setLayout(aGridLayout);
        mToolkit.paintBordersFor(aComposite);
        
        // Three empty labels fill the first grid row as spacing above the inputs.
        mToolkit.createLabel(aComposite, "").setLayoutData(getLabelGridData());
        mToolkit.createLabel(aComposite, "").setLayoutData(getLabelGridData());
        mToolkit.createLabel(aComposite, "").setLayoutData(getLabelGridData());
        
        mToolkit.createLabel(aComposite, "MR Name").setLayoutData(getLabelGridData());
        mNameText = mToolkit.createText(aComposite, null);
        mNameText.setLayoutData(getTextGridData());
        mToolkit.createLabel(aComposite, "ex.) MyMr123").setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        
        // One row per DbProperties constant in ordinal order; aProperty is both the row's property
        // and its slot in mPropTexts.
        for(DbProperties aDbProperty: DbProperties.values()) {
            final int aProperty = aDbProperty.ordinal();
            
            if(aProperty == DbProperties.ADDRESS.ordinal()) {
                mToolkit.createLabel(aComposite, aDbProperty.getLabel()).setLayoutData(getLabelGridData());
                mCombo4Platforms = new Combo(aComposite, SWT.READ_ONLY);
                
                // Each entry shows the platform name and address; the combo order must match
                // mPlatformList because copyValues2String uses the selection index to pick from
                // it.
                for(DbPlatform4Base aPlaform: mPlatformList) {
                    mCombo4Platforms.add(aPlaform.getName() + " [" + aPlaform.getAddress() + "]");
                }
                mCombo4Platforms.setLayoutData(getComboGridData());
                mCombo4Platforms.select(0);
                
                mNewPlatformButton = mToolkit.createButton(aComposite, "New", SWT.NONE);
                // When Platform2AddAction.execute reports success, the combo and mPlatformList are
                // both rebuilt from ModelManager so their indices stay aligned, and the selection
                // resets to the first entry.
                mNewPlatformButton.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent aEvent) {
                        Platform2AddAction aNewPlaform = new Platform2AddAction();
                        if(aNewPlaform.execute() == false) return;
                        
                        mCombo4Platforms.removeAll();
                        mPlatformList = ModelManager.getDefault().getPlatforms();
                        
                        for(DbPlatform4Base aPlaform: mPlatformList) {
                            mCombo4Platforms.add(aPlaform.getName() + " [" + aPlaform.getAddress() + "]");
                        }
                        mCombo4Platforms.select(0);
                    }
                });
            }
            else if(aProperty == DbProperties.DBTYPE.ordinal()) {
                mToolkit.createLabel(aComposite, aDbProperty.getLabel()).setLayoutData(getLabelGridData());
                mCombo4DbTypes = new Combo(aComposite, SWT.READ_ONLY);
                // Entries are the DbTypes constant names; copyValues2String stores the displayed
                // name as the DBTYPE value.
                for(DbTypes aType : DbTypes.values()) {
                    mCombo4DbTypes.add(aType.name());
                }
                mCombo4DbTypes.setLayoutData(getComboGridData());
                mCombo4DbTypes.select(0);
                // The third cell shows the property's default value as a hint.
                mToolkit.createLabel(aComposite, aDbProperty.getDefaultValue()).setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
            }
            else if( aProperty == DbProperties.NLS.ordinal() ) {
                mToolkit.createLabel(aComposite, aDbProperty.getLabel()).setLayoutData(getLabelGridData());
                mCombo4NlsTypes = new Combo(aComposite, SWT.READ_ONLY);
                // Entries are the NLS names from getNlsName, stored as shown as the NLS value.
                for(NlsType aNlsType : NlsType.values()) {
                    mCombo4NlsTypes.add(aNlsType.getNlsName());
                }
                mCombo4NlsTypes.setLayoutData(getComboGridData());
                mCombo4NlsTypes.select(0);
                mToolkit.createLabel(aComposite, aDbProperty.getDefaultValue()).setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
            }
            else if( aProperty == DbProperties.DRIVERLOCATION.ordinal() ) {
                mToolkit.createLabel(aComposite, aDbProperty.getLabel()).setLayoutData(getLabelGridData());
                // The driver path can be typed by hand or filled by the File button beside it.
                mPropTexts[aProperty] = mToolkit.createText(aComposite, null);
                mPropTexts[aProperty].setLayoutData(getTextGridData());
                
                Button b = mToolkit.createButton(aComposite, "File", SWT.PUSH);
                b.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
                b.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent aEvent) {
                        FileDialog aFileDlg = new FileDialog(aParent.getShell(), SWT.OPEN);
                        aFileDlg.setText("Please locate appropriate JDBC Driver");

                        // Filter names and extensions are paired by index, so jar files are
                        // offered first with an all-files fallback.
                        String[] aFilterNames       = new String[] { "Jar Files (*.jar)", "All Files (*.*)" };
                        String[] aFilterExtensions  = new String[] { "*.jar", "*.*" };

                        aFileDlg.setFilterNames(aFilterNames);
                        aFileDlg.setFilterExtensions(aFilterExtensions);

                        String aTxt = aFileDlg.open();
                        
                        // FileDialog.open returns null when the user cancels, which leaves the
                        // field unchanged; otherwise the chosen path replaces the text.
                        if(aTxt == null) return;
                        
                        mPropTexts[DbProperties.DRIVERLOCATION.ordinal()].setText(aTxt);
                    }
                });
            }
            else {
                mToolkit.createLabel(aComposite, aDbProperty.getLabel()).setLayoutData(getLabelGridData());
                mPropTexts[aProperty] = mToolkit.createText(aComposite, null);
                
                // The password field masks input with '*' and gets an empty third cell instead of
                // a default-value hint.
                if(aProperty == DbProperties.PASSWORD.ordinal()) {
                    mPropTexts[aProperty].setEchoChar('*');
                    mToolkit.createLabel(aComposite, "").setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
                    mPropTexts[aProperty].setLayoutData(getTextGridData());
                }
                else {
                    mToolkit.createLabel(aComposite, aDbProperty.getDefaultValue()).setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
                    mPropTexts[aProperty].setLayoutData(getTextGridData());
                }
            }
        }
        aSection.setClient(aComposite);
        aSection.setLayoutData(new GridData(GridData.FILL_BOTH));

        mForm.setContent(aComposite);
        // The minimum size is the content's preferred size, so the scrolled form adds scrollbars
        // instead of squeezing the rows when the dialog is made smaller.
        mForm.setMinSize(mForm.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        
        // The cursor starts in the name field, which is the first input row.
        mNameText.setFocus();
        
        return aParent;
    }
    
    private void copyValues2String() {
        // Must run before findMissingValues, validateInputValues and the Save or test branches,
        // which read only these fields. ADDRESS comes from the selected platform rather than from
        // a widget, combo values are their displayed text, and every other property is trimmed
        // text, so a field holding only spaces counts as empty later.
        mProps = new String[mArraySize];
        mPlatform = mPlatformList[mCombo4Platforms.getSelectionIndex()];
        mName = mNameText.getText().trim();
        
        for(final DbProperties aDbProperties: DbProperties.values()) {
            final int i = aDbProperties.ordinal();
            
            if( aDbProperties == DbProperties.NLS) {
                mProps[i] = mCombo4NlsTypes.getText().trim();
            }
            else if( aDbProperties == DbProperties.DBTYPE ) {
                mProps[i] = mCombo4DbTypes.getText().trim();
            }
            else if( aDbProperties == DbProperties.ADDRESS ) {
                mProps[i] = mPlatform.getAddress();
            }
            else {
                mProps[i] = mPropTexts[i].getText().trim();
            }
        }
    }
    
    /**
     * validate input values
     * 
     * @return error message
     */
    private String validateInputValues() {
        // Runs three checks and joins their warnings: the name must be unique in ModelManager, the
        // port must not already belong to an MR on the chosen platform, and the name plus every
        // property except DBTYPE must pass InputValidator. Value problems are gathered in
        // aValuesBuffer and wrapped in one warning. An empty return means all checks passed; each
        // log call writes the whole buffer built so far.
        StringBuffer aMsgBuffer = new StringBuffer();
        StringBuffer aValuesBuffer = new StringBuffer();

        if(ModelManager.getDefault().isUniqueName(mName) == false) {
            aMsgBuffer.append(
                    UserMessage.getWarnMessage("[WARN-XXX] Unable to create Stand-alone Telvirel Instance.",
                            "Already used Display Name in AdminCenter: " + mName,
                            "Please provide unique Display Name in AdminCenter"));
            mLogger.warn(aMsgBuffer);
        }
        
        // When assertValidInteger returns a message, the lookup and its Integer.valueOf are
        // skipped and aMrName stays empty, so only a port accepted within RANGE_PORT_MIN to
        // RANGE_PORT_MAX is looked up.
        String aMrName = InputValidator.assertValidInteger(mProps[DbProperties.PORT.ordinal()], InputValidator.RANGE_PORT_MIN, InputValidator.RANGE_PORT_MAX).length() > 0
			? "" : mPlatform.getMrNamebyPortNumber(Integer.valueOf(mProps[DbProperties.PORT.ordinal()])); // an invalid port is reported below
        
        // A non-empty name means another MR on this platform already uses the port.
        if(aMrName.length() > 0) {
            aMsgBuffer.append(
                    UserMessage.getWarnMessage(
                            "[WARN-XXX] Unable to create MR.",
                            "Port number, " + mProps[DbProperties.PORT.ordinal()]
                                    + " already registered in "
                                    + mProps[DbProperties.ADDRESS.ordinal()]
                                    + " as " + aMrName,
                            "Please provide unique DB port number"));
            mLogger.warn(aMsgBuffer);
        }
        
        String aMsg = InputValidator.assertValidId(mName);
        
        if(aMsg.length() > 0) {
            aValuesBuffer.append(aMsg);
        }

        for(DbProperties aDbProperty: DbProperties.values()) {
            final int i = aDbProperty.ordinal();
            // DBTYPE always comes from a read-only combo of DbTypes names, so it is not passed to
            // isValidDbProperty.
            if ( i == DbProperties.DBTYPE.ordinal() ) {
                continue;
            }

            aMsg = InputValidator.isValidDbProperty(i, mProps[i]);
            if(aMsg.length() > 0) {
                aValuesBuffer.append(aMsg);
            }
        }
        
        if(aValuesBuffer.length() > 0) {
            aMsgBuffer.append(
                    UserMessage.getWarnMessage("[WARN-XXX] Unable to create MR.",
                            "Invalid values as follows" + SystemProperty.getNewLines(1) + aValuesBuffer,
                            "Please fill out appropriate value for each input"));
            
            mLogger.warn(aMsgBuffer);
        }
        
        return aMsgBuffer.toString();
    }
    
    private String findMissingValues() {
        // Lists each empty input as a "* label" line, starting with the name. For example, an
        // empty name plus one empty property give two lines under a single warning. Returns an
        // empty string when nothing is missing.
        StringBuffer aMsgBuffer = new StringBuffer();
        StringBuffer aValuesBuffer = new StringBuffer();

        if(mName.length() < 1) {
            aValuesBuffer.append("* ");
            aValuesBuffer.append("Display Name");
            aValuesBuffer.append(SystemProperty.getNewLines(1));
        }
        
        for(DbProperties aDbProperty: DbProperties.values()) {
            final int i = aDbProperty.ordinal();
            
            // Every property is checked here by ordinal, including the combo-backed ones.
            if(mProps[i].length() < 1) {
                aValuesBuffer.append("* ");
                aValuesBuffer.append(aDbProperty.getLabel());
                aValuesBuffer.append(SystemProperty.getNewLines(1));
            }
        }
       
        if(aValuesBuffer.length() > 0) {
            aMsgBuffer = new StringBuffer();
            aMsgBuffer.append(
                    UserMessage.getWarnMessage("[WARN-XXX] Unable to create Stand-alone Telvirel Instance.",
                            "Missing values as follows" + SystemProperty.getNewLines(1) + aValuesBuffer,
                            "Please fill out empty field(s)"));
            
            mLogger.warn(aMsgBuffer);
        }
        
        return aMsgBuffer.toString();
    }
    
    private boolean preProcess4ButtonPressed() {    
        // The missing-value check runs before validation, so blank fields are reported as missing
        // rather than as format errors. The first stage that fails shows its warning and returns
        // false, and buttonPressed then does nothing more.
        copyValues2String();
        
        String aMsg = findMissingValues();
        if(aMsg.length() > 0) {
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, aMsg);
            if(mLogger.isDebugEnabled()) {
                mLogger.debug(aMsg);
            }
            return false;
        }
        
        aMsg = validateInputValues();
        if(aMsg.length() > 0) {
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, aMsg);
            if(mLogger.isDebugEnabled()) {
                mLogger.debug(aMsg);
            }
            return false;
        }
        
        return true;
    }

    /**
     * <code>buttonPressed</code>
     * @param aButtonId
     * 
     * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
     */
    protected void buttonPressed(int aButtonId) {
        // Cancel skips all validation; every other button, including the connection test, needs a
        // full pass through preProcess4ButtonPressed.
        if (aButtonId == IDialogConstants.CANCEL_ID) {
            super.cancelPressed();
            return;
        }
        
        boolean isOk = preProcess4ButtonPressed();
        
        if(isOk == false) return;
        
        StringBuffer aMsgBuffer = new StringBuffer();
        
        switch(aButtonId) {
            case IDialogConstants.OK_ID:
                // The MR is built from the validated name and properties and handed to the
                // selected platform. addDataSouce returns a message, and a non-empty one shows a
                // warning and keeps the dialog open so the input can be corrected.
                mMr = new DbMr4Base(-1, mName, mProps);
                aMsgBuffer.append(mPlatform.addDataSouce(mMr));
                if(aMsgBuffer.length() > 0) {
                    UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, aMsgBuffer.toString());
                    return;
                }
                // Reached only when addDataSouce returned an empty message; this closes the dialog
                // with OK.
                super.okPressed();
                break;
            case 10:
                // The connection test uses the same mProps array as Save, and the dialog stays
                // open whatever the result.
                DataSourceConnection aConn = new DataSourceConnection(mProps);
                
                if(aConn.isValid()) {
                   aMsgBuffer.append("Successfully connected to MR with given input values");
                   UserMessage.opendMessageDialog(UserMessage.MESSAGE_INFO, aMsgBuffer.toString());
                }
                else {
                    aMsgBuffer.append("Fail to connect to MR");
                    aMsgBuffer.append(SystemProperty.getNewLines(1));
                    aMsgBuffer.append("Please check out input values and Telvirel is working");
                    UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, aMsgBuffer.toString());
                }
                
                // The connection is disconnected after either outcome of the test.
                if(aConn != null) {
                    aConn.disconnect();
                    aConn = null;
                }
                break;
            default:
        }
    }
}
