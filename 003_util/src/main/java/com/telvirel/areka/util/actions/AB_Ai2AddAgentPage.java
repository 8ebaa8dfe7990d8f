/*
 * Collects an AMOND agent's name and connection properties on a wizard page, checks each entry
 * against the model as it is typed, and runs a connection test that reads Telvirel and MR settings
 * from the agent over XML-RPC. createControl first puts a fresh DbAgent4Base on the shared wizard,
 * then lays out the fields, then validates the name and each property so every status slot is
 * filled. Key releases write the value into mWizard.mAgent, drop any earlier test result and
 * refresh the wizard buttons. The test button calls saveDataToModel, which fills mAi, mMr,
 * mPlatform4Mr and their state fields on the wizard; canFlipToNextPage and getNextPage then read
 * those fields.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.DbAgent4Base;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.model.DbMr4Base;
import com.telvirel.areka.util.model.DbPlatform4Base;
import com.telvirel.areka.util.model.IConnInfo;
import com.telvirel.areka.util.model.ModelManager;
import com.telvirel.areka.util.model.xmlrpc.XmlRpcClient4Agent;
import com.telvirel.areka.util.model.xmlrpc.XmlRpcProtocol;
import com.telvirel.areka.util.model.xmlrpc.XmlRpcResult4Boolean;
import com.telvirel.areka.util.model.xmlrpc.XmlRpcResult4JdbcDriver;
import com.telvirel.areka.util.model.xmlrpc.XmlRpcResult4String1D;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Keeps one status per input plus one for the connection test; findMostSevere picks the one shown
 * in the message area, and mIsValidated together with the wizard's mAiState decides whether Next
 * is enabled.
 */
public class AB_Ai2AddAgentPage extends WizardPage {
    //============================================================
    // Common
    //============================================================
    private Logger mLogger = Logger.getLogger(getClass());
    
    //============================================================
    // related UI class
    //============================================================
    private AB_Ai2AddMainWizard mWizard;
    
    //============================================================
    // for UI widget & related data
    //============================================================
    private Text mNameText;
    /**
     * Set by validateName to ERROR with the model's message, or to OK with an empty message.
     */
    private IStatus mNameStatus;
    
    /**
     * Both arrays are indexed by AgentProperties ordinal, so slot i always belongs to the property
     * whose ordinal is i.
     */
    private Text[] mPropTexts;
    private IStatus[] mPropStatus;
	
    /**
     * Starts as an ERROR asking for a test, so once the name and properties are valid the page
     * still shows this request and Next stays off until a test succeeds.
     */
    private IStatus mConnStatus   = new Status(IStatus.ERROR, "not_used", 0, "Please perform Connection test!", null);
    /**
     * True only after saveDataToModel succeeds; any key release in an editable field sets it back
     * to false.
     */
    private boolean mIsValidated  = false;
    
    private Button  mConnButton;
    
    /**
     * Fixed at the number of AgentProperties values and used as the length of both per-property
     * arrays.
     */
    private int mPropSize = IConnInfo.AgentProperties.values().length;
    
    /**
     * The page name is empty; the description tells the user how to move between fields, matching
     * the tab list set in createControl.
     */
    protected AB_Ai2AddAgentPage() {
        super("");
        this.setTitle("Please input AMOND information");
        this.setDescription("[TAB]: Move forward, [SHIFT + TAB]: Move backward");
    }
    
    /**
     * Releases the widgets this page created. createControl assigns a Text to each property slot
     * in both branches of its loop, so the loop reaches a widget at every index once the controls
     * exist.
     */
    @Override
    public void dispose() {
        if ( mPropTexts != null ) {
            for(int i = 0; i < mPropSize; i++) {
                mPropTexts[i].dispose();
            }
        }
        
        if ( mNameText != null ) {
            mNameText.dispose();
        }
        
        if ( mConnButton  != null ) {
            mConnButton.dispose();
        }
    }
    
    /**
     * Must run before any widget is built: it allocates the arrays that createControl fills and
     * places a new agent on the wizard for the validators to write into. An exception is only
     * printed, which leaves the wizard reference or the arrays unset.
     */
    private void initialize() {
        try {
            mWizard = (AB_Ai2AddMainWizard)getWizard();
            
            //--------------------------------------------------------
            // create wizard's data model related properties
            //--------------------------------------------------------
            mPropTexts = new Text[mPropSize];
            // The status array starts with null entries; postInitialize fills it after the texts
            // exist.
            mPropStatus = new IStatus[mPropSize];
            
            String properties[] = new String[mPropSize];
            for(int i = 0; i < mPropSize; i++) {
                properties[i] = "";
            }

            // Each property starts as an empty string with id -1 and an empty name; ADDRESS is
            // then copied from the selected platform, because this page shows it read-only and the
            // user cannot type it.
            mWizard.mAgent = new DbAgent4Base(-1, "", properties);
            mWizard.mAgent.setProperty(mWizard.mPlatform, IConnInfo.AgentProperties.ADDRESS, mWizard.mPlatform.getAddress());	
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Has to follow widget creation, since both validators read from mNameText and mPropTexts; it
     * turns the initial field contents into statuses so a message appears before the user types
     * anything.
     */
    private void postInitialize() {
        //--------------------------------------------------------
        // initliaze related status
        //--------------------------------------------------------
        validateName();
        
        // ADDRESS is validated here too, using the platform address that its read-only field
        // holds.
        for(IConnInfo.AgentProperties prop: IConnInfo.AgentProperties.values()) {
            int propIndex = prop.ordinal();
            
            // Each call also refreshes the status line, so the message left showing is the one
            // from the last property checked.
            validateProp(prop);
        }
    }
    
    /**
     * Builds the page in a fixed order: model setup, widgets, tab order, setControl, then the
     * initial validation that needs both the model and the widgets.
     */
    @Override
    public void createControl(Composite parent) {
        //==================================================
        // [STEP 1] prepare data's validation before start
        //==================================================
        initialize();
        
        //==================================================
        // [STEP 2] UI composit
        //==================================================
        int MAX_COLUMN_NUM = 3;
		
        // Three columns per row: a label, the input, and an example text. Every row adds exactly
        // three widgets, otherwise the GridLayout would shift later rows out of line.
        Composite container = new Composite(parent, SWT.NULL);		
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        layout.numColumns = MAX_COLUMN_NUM;
		
        //----------------------------------------------------------------------
        // [AMOND] NAME
        //----------------------------------------------------------------------
        Label labelName = new Label(container, SWT.NONE);
        labelName.setText("AMOND Name");
        labelName.setLayoutData(Template4FormDialog.getLabelGridData());
        
        mNameText = new Text(container, SWT.NONE);
        mNameText.setLayoutData(Template4FormDialog.getTextGridData());
        
        // On each key release the trimmed name goes into the model and any earlier connection test
        // is cleared, so a changed name always needs a new test.
        mNameText.addKeyListener(new KeyListener(){
            public void keyPressed(KeyEvent e)  {
                // no operation
            }
            
            public void keyReleased(KeyEvent e) {
                validateName();
                
                resetConnValidate();
            }
        });
        
        Label exampleName = new Label(container, SWT.NONE);
        exampleName.setText("ex.) amond123");
        exampleName.setLayoutData(Template4FormDialog.getLabelGridData());
        
        //----------------------------------------------------------------------
        // common properties
        //----------------------------------------------------------------------
        for(final IConnInfo.AgentProperties prop: IConnInfo.AgentProperties.values()) {
            // The ordinal is captured as final so the listener below can refer to this row's own
            // slot.
            final int propIndex = prop.ordinal();
            
            // The ADDRESS row gets no key listener, so its value changes only through the platform
            // chosen before this page.
            if ( propIndex == IConnInfo.AgentProperties.ADDRESS.ordinal() ) {
                //--------------------------------------------------------------
                // when property is ADDRESS 
                //--------------------------------------------------------------
                Label labelProp = new Label(container, SWT.NONE);
                labelProp.setText(prop.getLabel());
                labelProp.setLayoutData(Template4FormDialog.getLabelGridData());

                mPropTexts[propIndex] = new Text(container, SWT.NONE);
                mPropTexts[propIndex].setText(mWizard.mPlatform.getAddress());
                mPropTexts[propIndex].setEditable(false);
                mPropTexts[propIndex].setBackground(Template4Wizard.COLOR_UNEDITABLE);
                mPropTexts[propIndex].setLayoutData(Template4FormDialog.getTextGridData());

                Label exampleProp = new Label(container, SWT.NONE);
                // The empty third label fills the example column and keeps the three-column grid
                // aligned.
                exampleProp.setText("");
                exampleProp.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));                    	
            } else {
                //--------------------------------------------------------------
                // normal
                //--------------------------------------------------------------
                Label labelProp = new Label(container, SWT.NONE);
                labelProp.setText(prop.getLabel());
                labelProp.setLayoutData(Template4FormDialog.getLabelGridData());

                mPropTexts[propIndex] = new Text(container, SWT.NONE);

                Label exampleProp = new Label(container, SWT.NONE);
                // The password is masked and its example column left blank; the other rows show
                // prop.getDefaultValue() only as a hint beside the field, not as the field's
                // content.
                if ( propIndex == IConnInfo.AgentProperties.PASSWORD.ordinal() ) {
                    mPropTexts[propIndex].setEchoChar('*');
                    exampleProp.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
                } else {
                    exampleProp.setText(prop.getDefaultValue());
                    exampleProp.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
                }

                mPropTexts[propIndex].setLayoutData(Template4FormDialog.getTextGridData());
                // Each listener captures its own final prop, so a key release validates only the
                // property of the field that was edited.
                mPropTexts[propIndex].addKeyListener(new KeyListener(){
                    public void keyPressed(KeyEvent e)  {
                        // no operation
                    }

                    public void keyReleased(KeyEvent e) {
                        validateProp(prop);
                        
                        resetConnValidate();
                    }
                });
            }
        }

        //----------------------------------------------------------------------
        // [BUTTON] connect
        //----------------------------------------------------------------------
        Label labelLeftSpacer = new Label(container, SWT.NONE);
        labelLeftSpacer.setText("");
        labelLeftSpacer.setLayoutData(Template4FormDialog.getLabelGridData());

        mConnButton  = new Button(container, SWT.PUSH);
        mConnButton.setText("Connection Test");
        // A click or the keyboard (the button is in the tab list) runs the test.
        mConnButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e) {
                // A failed test returns false here. updateButtons then makes the container ask
                // canFlipToNextPage again, which may open the warning dialog.
                mIsValidated = saveDataToModel();
                
                getWizard().getContainer().updateButtons();
            }
        });
        
        Label labelRightSpacer = new Label(container, SWT.NONE);
        labelRightSpacer.setText("");
        labelRightSpacer.setLayoutData(Template4FormDialog.getLabelGridData());
        
        //================================================================================
        // [STEP 3]tab key setting
        //================================================================================
    	container.setTabList(new Control[]{ mNameText, 
    	        mPropTexts[IConnInfo.AgentProperties.PORT.ordinal()], 
    	        mPropTexts[IConnInfo.AgentProperties.USERID.ordinal()],
    	        mPropTexts[IConnInfo.AgentProperties.PASSWORD.ordinal()],
    	        mConnButton });
		
    	//================================================================================
        // [STEP 4] default settings
        //================================================================================
    	setControl(container);
        
        //================================================================================
        // [STEP 5] post initialize
        //================================================================================
        postInitialize();
    }
    
    /**
     * This is a overridden method to control each page's forwarding behavior.
     */
    public IWizardPage getNextPage() {
        // mAi is null when AMOND reported no Telvirel or the test was never run. Then there is no
        // next page.
        if ( mWizard.mAi != null ) {
            // connect to & exist telvirel
            AB_Ai2AddAiPage page = ((AB_Ai2AddMainWizard)getWizard()).mAddAiPage;
            // The Telvirel page is prepared on each forward move, just before the container shows
            // it.
            page.onEnterPage();
            
            return page;
        }
        
        return null;
    }
    
    /**
     * This is a overridden method to determine whether or not to go forward onto the next page. 
     * @return true   - when there's no error message, mIsValidated is true and 
     *                 Telvirel information has been configured at AMOND.
     *         false  - otherwise (a warning dialog is shown when AMOND has no Telvirel). 
     */
    @Override
    public boolean canFlipToNextPage() {
        // Stays false if there is a field or connection error, or if no successful test has been
        // run since the last edit.
        boolean isOk = false;
        
        // The container calls this from updateButtons(). While mAiState is 0 and the page is
        // validated, every call opens the warning dialog again and keeps Next disabled. States 1
        // (Telvirel already stored for this platform) and 2 (new Telvirel) both allow Next.
        if ( getErrorMessage() == null && mIsValidated == true ) {
            // Example: a successful test against an AMOND whose Telvirel lookup failed leaves
            // mAiState at STATE_NONE, so this branch runs instead of enabling Next.
            if ( mWizard.mAiState == AB_Ai2AddMainWizard.STATE_NONE ) {
                UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, 
                        UserMessage.getWarnMessage("[WARN] Unable to add Telvirel with AMOND", 
                        "No Telvirel information has not been configured at AMOND", 
                        "Please cancel this process and configure AMOND for Telvirel, then try it again"));
            } else {
                // Reached with STATE_EXIST or STATE_NEW, both set by setDbAi4Base during the test.
                isOk = true;
            }
        }
        
        return isOk;
    }
    
    /**
     * When user changes an input value, the connection test has to be performed again.
     */
    private void resetConnValidate() {
        // A fresh "please test" error replaces any success status. findMostSevere shows it only
        // when no field has an error, because field errors are checked first.
        mIsValidated = false;
        
        mConnStatus = new Status(IStatus.ERROR, "not_used", 0, "Please perform Connection test!", null);
        applyToStatusLine(findMostSevere());
        
        // Because mIsValidated is now false, the container's next call to canFlipToNextPage
        // disables Next.
        getWizard().getContainer().updateButtons();
    }
    
    // reads the telvirel information bound to the amond
    private boolean setDbAi4Base(XmlRpcClient4Agent client) {        
        // Flow: hasAi, then getAi, which is converted into a DbAi4Base. It is then matched by port
        // against the Telvirels stored for the current platform. A match switches mAi to the
        // stored object with STATE_EXIST; otherwise the state is STATE_NEW and the JDBC driver is
        // fetched.
        boolean isExistTelvirel = false;
        
        // Sized by the DbProperties count; replaced by the converted array once getAi succeeds.
        String[] aiProps_1 = new String[IConnInfo.DbProperties.values().length];
        
        try
        {
            XmlRpcResult4Boolean hasAi = new XmlRpcResult4Boolean();
            client.hasAi(hasAi);
            // An error from hasAi or from getAi sets state 0.
            if ( hasAi.hasError() ) {
                mWizard.mAiState = AB_Ai2AddMainWizard.STATE_NONE; // with no telvirel
                return isExistTelvirel;
            }
            
            XmlRpcResult4String1D ai = new XmlRpcResult4String1D(XmlRpcProtocol.Methods.getAi.getElements());
            client.getAi(ai);
            if ( ! ai.hasError() ) {
                String[] rawProperties = ai.getValues();
                // The converted array is indexed by DbProperties ordinal; its PORT entry is the
                // key for the stored-Telvirel lookup below.
                aiProps_1 = client.convertXmlProps2AiProps(mWizard.mPlatform.getAddress(), rawProperties);

                mWizard.mAi = new DbAi4Base(-1, "", aiProps_1);
                mWizard.mAi.setAid(rawProperties[0]); // the first position is aid value
                mWizard.mAi.setPath4Ai(rawProperties[1]);  // the second position is path value
            } else {
                mWizard.mAiState = AB_Ai2AddMainWizard.STATE_NONE;
                return isExistTelvirel;
            }
            
            // compare to local amond's telvirel information stored in db
            DbAi4Base alreadyOneAi = mWizard.mPlatform.getAiByPort(aiProps_1[IConnInfo.DbProperties.PORT.ordinal()]);
            
            // State 1 replaces the fetched Telvirel with the stored one and returns before the
            // JDBC driver is requested.
            if ( alreadyOneAi != null ) {
                // PROBLEM: telvirel have already been binded to this amond
                mWizard.mAi = alreadyOneAi;
                // Example: if the agent reports a Telvirel on a port already stored for this
                // platform, the wizard keeps the stored object rather than a new one with id -1.
                mWizard.mAiState = AB_Ai2AddMainWizard.STATE_EXIST;
                return true;
            } else {
                // NORMAL: enable to bind a new telvirel to this amond
                mWizard.mAiState = AB_Ai2AddMainWizard.STATE_NEW;
            }
            
            // get jdbc driver for telvirel 
            XmlRpcResult4JdbcDriver jdbcDriver = new XmlRpcResult4JdbcDriver();
            // A driver error is not fatal: the driver name and bytes keep whatever values they
            // held, and the method still returns true.
            client.getAiDriver(jdbcDriver);
            if ( ! jdbcDriver.hasError() ) {
                mWizard.mAiDriverName = jdbcDriver.getFileName();
                mWizard.mAiDriver     = jdbcDriver.getValue();
            }
            
            isExistTelvirel = true;
        }
        catch(Exception e)
        {
            // An exception is printed and the method returns false; state and mAi keep whatever
            // was set before the failing call.
            e.printStackTrace();
        }
        
        return isExistTelvirel;
    }
    
    // reads the mr information configured at the amond
    private boolean setDbMr4Base(XmlRpcClient4Agent client) {
        // Works like setDbAi4Base, except that a false hasMr value also means STATE_NONE. The
        // stored MR is also looked up on the platform whose address the MR reports, through the
        // wizard's model manager, rather than on the current platform.
        boolean isExistMr = false;
        
        String[] mrProps = new String[IConnInfo.DbProperties.values().length];
        
        try
        {
            // check whether or not mr information exists at amond
            XmlRpcResult4Boolean hasMr = new XmlRpcResult4Boolean();
            client.hasMr(hasMr);
            // Either an RPC error or a plain "no" from the agent ends the read here with
            // STATE_NONE.
            if ( hasMr.hasError() || hasMr.getValue() == false ) {
                mWizard.mMrState = AB_Ai2AddMainWizard.STATE_NONE;
                return isExistMr;
            }
            
            // get mr information
            XmlRpcResult4String1D mr = new XmlRpcResult4String1D(XmlRpcProtocol.Methods.getMr.getElements());
            client.getMr(mr);
            // A failed getMr also means "no MR" (state 0), whatever an earlier connection test
            // left in mMr.
            if ( mr.hasError() ) {
                mWizard.mMrState = AB_Ai2AddMainWizard.STATE_NONE;
                return isExistMr; 
            }
            
            // The converted array is indexed by DbProperties ordinal; ADDRESS and PORT below come
            // from it.
            mrProps = client.convertXmlProps2MrProps(mr.getValues());
            mWizard.mMr = new DbMr4Base(-1, "", mrProps);
            // STATE_NEW is set before the lookup, so it remains when no stored platform or stored
            // MR matches.
            mWizard.mMrState = AB_Ai2AddMainWizard.STATE_NEW;
            
            // compare to local amond's stored
            DbPlatform4Base storedPlatform4Mr = mWizard.mModelManager.getPlatformByAddress(mrProps[IConnInfo.DbProperties.ADDRESS.ordinal()]);
            // Example: MR at address A, port P. If platform A is stored and already has an MR on
            // port P, that stored MR replaces the new one and the driver is not fetched.
            if ( storedPlatform4Mr != null ) {
                DbMr4Base alreadyOneMr = storedPlatform4Mr.getMrByPort(mrProps[IConnInfo.DbProperties.PORT.ordinal()]);
                if ( alreadyOneMr != null ) {
                    mWizard.mMr = alreadyOneMr;
                    mWizard.mMrState = AB_Ai2AddMainWizard.STATE_EXIST;
                    
                    return true; 
                }
            }
            
            // get jdbc driver for mr
            XmlRpcResult4JdbcDriver jdbcDriver = new XmlRpcResult4JdbcDriver();
            client.getMrDriver(jdbcDriver);
            if ( ! jdbcDriver.hasError() ) {
                mWizard.mMrDriverName = jdbcDriver.getFileName();
                mWizard.mMrDriver     = jdbcDriver.getValue();
            }
            
            isExistMr = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        return isExistMr;
    }
    
    /**
     * Needs mMrState and mMr from setDbMr4Base, so it must run after it. It reuses a stored
     * platform that has the MR's address, or builds a new one with id -1, an empty name and that
     * address.
     */
    private String setDbPlatform4Mr() {
        String errorMsg = "";

        // With no MR there is no platform to look up, so the platform state is STATE_NONE as well.
        if ( mWizard.mMrState != AB_Ai2AddMainWizard.STATE_NONE ) {
            DbPlatform4Base dbPlatform4Mr = ModelManager.getDefault().getPlatformByAddress(mWizard.mMr.getAddress());
            if ( dbPlatform4Mr != null ) {
                // case 1: The platform of mr already exists in the model
                mWizard.mPlatform4MrState = AB_Ai2AddMainWizard.STATE_EXIST;
                mWizard.mPlatform4Mr      = dbPlatform4Mr;
            } else {
                // case 2: The platform of mr have neither name nor property information
                mWizard.mPlatform4MrState = AB_Ai2AddMainWizard.STATE_NEW;
                mWizard.mPlatform4Mr      = new DbPlatform4Base(-1, "", mWizard.mMr.getAddress());
            }
        } else {
            mWizard.mPlatform4MrState = AB_Ai2AddMainWizard.STATE_NONE;
        }

        return errorMsg;
    }
    
    /**
     * Runs the connection test. It first refuses to test while a field shows an error, then
     * connects and checks that the agent is alive, then reads Telvirel, MR and MR platform data
     * into the wizard. It returns true whenever the alive check passes, whatever those reads find;
     * canFlipToNextPage judges the Telvirel result through mAiState.
     */
    private boolean saveDataToModel() {
        boolean isValidate = false;
        
        //======================================================================
        // check connection
        //======================================================================
        String after_check_msg = "";
        String connect_error   = "Failed connect to AMOND: Please verify AMOND information is correct and AMOND is alive, then try again";
        
        // While a field holds an error, the model still has the last valid value: the field's
        // message stays and nothing is tested.
        IStatus fieldStatus = findMostSevere();
        // findMostSevere returns mConnStatus only when no field is in error, so this identity
        // check separates field errors from a pending or failed test. Example: an empty name
        // yields mNameStatus, whose message is shown, and nothing is contacted.
        if ( fieldStatus != mConnStatus && fieldStatus.matches(IStatus.ERROR) ) {
            applyToStatusLine(fieldStatus);
            return isValidate;
        }
        
        // Connects with the values the validators already stored in the agent model, not with the
        // raw text of the fields.
        if ( !mWizard.mAgent.setConnect() ) {
            mConnStatus   = new Status(IStatus.ERROR, "not_used", 0, connect_error, null);
            after_check_msg = connect_error;
            
            mLogger.warn(after_check_msg);
            applyToStatusLine(mConnStatus);
            return isValidate;
        }
        
        //======================================================================
        // check amond is alive
        //======================================================================
        XmlRpcClient4Agent client     = mWizard.mAgent.getXmlRpcClient4Agent();
        // The alive check uses the result shape of getAmondVersion; an error produces the same
        // user message as a failed connect, with the cause logged.
        XmlRpcResult4String1D isAlive = new XmlRpcResult4String1D(XmlRpcProtocol.Methods.getAmondVersion.getElements());

        // The client comes from the agent after setConnect succeeded, so all the reads below share
        // that connection.
        client.isAlive(isAlive);
        if ( isAlive.hasError() ) {
            mConnStatus = new Status(IStatus.ERROR, "not_used", 0, connect_error, null);
            
            mLogger.warn(connect_error);
            mLogger.warn("[CAUSE] " + isAlive.getError());
            applyToStatusLine(mConnStatus);
            return isValidate;
        }
        
        //======================================================================
        // get information
        //======================================================================
        setDbAi4Base(client);
        // The order matters: setDbPlatform4Mr reads the MR and its state that setDbMr4Base has
        // just written.
        setDbMr4Base(client);
        setDbPlatform4Mr();
        
        //======================================================================
        // final result check
        //======================================================================
        mConnStatus = new Status(IStatus.OK, "not_used", 0, "Successfully connected to AMOND, please hit the \"NEXT\" button.", null);
        // An OK status goes to the normal message line and clears any error message, which
        // canFlipToNextPage checks.
        applyToStatusLine(mConnStatus);

        isValidate = true;
        
        return isValidate;
    }

    /**
     * Returns true if the trimmed name is empty, or stops at the first property whose trimmed text
     * is empty; otherwise returns false.
     */
    private boolean findMissingValues() {
        boolean hasMissingValue = false;
        
        // name
        String name    = mNameText.getText().trim();
        if ( name.length() < 1 ) {
            hasMissingValue = true;
            
            return hasMissingValue;
        }
        
        // properties
        for(IConnInfo.AgentProperties prop: IConnInfo.AgentProperties.values()) {
            int propIndex = prop.ordinal();
            
            if ( mPropTexts[propIndex].getText().trim().length() < 1 ) {
                hasMissingValue = true;
                break;
            }
        }
        
        return hasMissingValue;
    }
  
    private void validateName() {
        // The model's setter returns an error text, and an empty string means the value was
        // accepted.
        String modelError = mWizard.mAgent.setName(mNameText.getText().trim());
        if ( modelError.length() > 0 ) {
            mNameStatus = new Status(IStatus.ERROR, "not_used", 0, modelError, null);
        } else {
            mNameStatus = new Status(IStatus.OK, "not_used", 0, "", null);
        }
        
        applyToStatusLine(findMostSevere());
    }
    
    private void validateProp(IConnInfo.AgentProperties prop) {
        // The platform is passed along with the property and the trimmed text, because the model's
        // setProperty takes it for its checks.
        String modelError = mWizard.mAgent.setProperty(mWizard.mPlatform, prop, mPropTexts[prop.ordinal()].getText().trim());
        if ( modelError.length() > 0 ) {
            mPropStatus[prop.ordinal()] = new Status(IStatus.ERROR, "not_used", 0, modelError, null);
        } else {
            mPropStatus[prop.ordinal()] = new Status(IStatus.OK, "not_used", 0, "", null);
        }
        
        applyToStatusLine(findMostSevere());
    }
    
    /**
     * Maps a status onto the page: an empty message becomes null so the line is cleared. OK,
     * WARNING and INFO clear the error message and set a normal message of matching type; any
     * other severity sets the error message and clears the normal one.
     */
    private void applyToStatusLine(IStatus status) {
        String msg = status.getMessage();

        if (msg.length()==0) {
            msg = null;
        }
        
        switch (status.getSeverity()) {
            case IStatus.OK:
                setErrorMessage(null);
                setMessage(msg);
                break;

            case IStatus.WARNING:
                setErrorMessage(null);
                setMessage(msg, WizardPage.WARNING);
                break;

            case IStatus.INFO:
                setErrorMessage(null);
                setMessage(msg, WizardPage.INFORMATION);
                break;

            // Reached by ERROR and any other severity. A non-null error message here is what makes
            // getErrorMessage non-null in canFlipToNextPage.
            default:
                setErrorMessage(msg);
                setMessage(null);
                break;
        }
    }
    
    /**
     * Returns the first ERROR, checking the name, then the properties in ordinal order, then the
     * connection test. Example: name OK, PORT in error, test pending gives the PORT status. With
     * no error it returns the OK name status, whose empty message clears the line.
     */
    private IStatus findMostSevere() {
        if ( mNameStatus.matches(IStatus.ERROR) ) {
            return mNameStatus;
        }

        for(int i = 0; i < mPropSize; i++) {
            if ( mPropStatus[i].matches(IStatus.ERROR) ) {
                return mPropStatus[i];
            }
        }

        if ( mConnStatus.matches(IStatus.ERROR) ) {
            return mConnStatus;
        }

        return mNameStatus;
    }
}
