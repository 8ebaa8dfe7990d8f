/*
 * Edit dialog for one agent, with a name field and one text field per AgentProperties constant,
 * prefilled from the old agent's stored properties. Save and Connection Test both start with the
 * same step: copy the trimmed texts into mName and mProps, reject empty fields, then validate name
 * uniqueness, port uniqueness on the parent platform and each field's format. Save writes the
 * values into a clone of the agent and applies it with updateByClone. Connection Test opens an
 * XML-RPC client with the entered values and makes a liveness call. All per-property arrays are
 * indexed by enum ordinal and sized by mArraySize.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.common.SystemProperty;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.DbAgent4Base;
import com.telvirel.areka.util.model.DbPlatform4Base;
import com.telvirel.areka.util.model.IConnInfo.AgentProperties;
import com.telvirel.areka.util.model.InputValidator;
import com.telvirel.areka.util.model.ModelManager;
import com.telvirel.areka.util.model.xmlrpc.XmlRpcClient4Agent;
import com.telvirel.areka.util.model.xmlrpc.XmlRpcProtocol.Methods;
import com.telvirel.areka.util.model.xmlrpc.XmlRpcResult4String1D;
import com.telvirel.areka.util.plugin.UtilPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class AB_Agent2EditDialog extends Template4FormDialog {
	
	private Logger mLogger = Logger.getLogger(this.getClass());
	
	private DbAgent4Base mOldAgent;
	private DbAgent4Base mNewAgent;
	
	private Combo mCombo4NlsTypes;
	/**
	 * mPropTexts holds the widgets, mProps the trimmed input captured at the last button press,
	 * and mPropsStored the old agent's values; all three share the ordinal index.
	 */
	private Text[] mPropTexts;
	private String[] mProps;	
	private String[] mPropsStored;	
	private Text mNameText;
	private String mName;
	
	/**
	 * This is the number of enum constants. The arrays are sized by it, so loops over values()
	 * stay in range as long as getProps returns at least this many entries.
	 */
	private int mArraySize = AgentProperties.values().length;
	
	public AB_Agent2EditDialog( DbAgent4Base aOldAgent) {
		super(UtilPlugin.getDefault().getShell());
		this.mOldAgent = aOldAgent;
	}
	
	
	/**
	 * The null checks cover a dialog whose area was never created. mPropTexts is allocated only in
	 * initialize, called from createDialogArea.
	 */
	public void dispose () {
		super.dispose();
		if (mCombo4NlsTypes != null) {
			mCombo4NlsTypes.dispose();
		}
		if( mPropTexts != null) {
			for(int i=0; i <mArraySize; i++ ) {
				mPropTexts[i].dispose();
			}
		}
		if ( mNameText != null)
			mNameText.dispose();
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Edit");
		
	}
	
	/**
	 * This must run before any widget is built, because createDialogArea reads mPropsStored and
	 * fills mPropTexts.
	 */
	private void initialize(){

		mPropTexts = new Text[mArraySize];
		mPropsStored = mOldAgent.getProps();
				
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		// connection test, save and cancel buttons
		createButton(parent, 10, "Connction Test", true);
		// Button id 10 is the custom Connection Test id handled by case 10 in buttonPressed. That
		// button is created as the default, so Enter runs the test rather than Save.
		createButton(parent, IDialogConstants.OK_ID, "Save", false);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
		        
    }

	@Override
	protected Control createDialogArea(Composite parent) {
		
		initialize();
		Section section = null;
		Composite sectionClient = null;
		
		mToolkit = new FormToolkit(parent.getDisplay());
		mForm = mToolkit.createScrolledForm(parent);
		mForm.getBody().setLayout(new GridLayout(1, true));
		mForm.setExpandVertical(true);
		
		section = mToolkit.createSection(mForm.getBody(), Section.TITLE_BAR | Section.DESCRIPTION);
		section.setText("AMOND");
		section.setDescription("Please fill out the required information.");
			
		sectionClient = mToolkit.createComposite(section);
		// The grid has three columns: label, text and hint. Every row must add exactly three
		// controls, or all later rows shift by a cell.
		sectionClient.setLayout(new GridLayout(3, mEqualColumns));		
		mToolkit.paintBordersFor(sectionClient);	

		// empty spacer row, then name label & text control		
		mToolkit.createLabel(sectionClient, "").setLayoutData(getLabelGridData());
		// Together with its neighbours these three empty labels fill one spacer row.
		mToolkit.createLabel(sectionClient, "").setLayoutData(getLabelGridData());
		mToolkit.createLabel(sectionClient, "").setLayoutData(getLabelGridData());
		
		mToolkit.createLabel(sectionClient, "AMOND Name").setLayoutData(getLabelGridData());		
		mNameText = mToolkit.createText(sectionClient, mOldAgent.getName());
		mNameText.setLayoutData(getTextGridData());		
		mToolkit.createLabel(sectionClient, "ex.) MyAMOND").setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

		for (AgentProperties eachProp : AgentProperties.values()) {
			int i = eachProp.ordinal();
			// The address is shown read-only, but copyValues2String still reads it back, so it
			// still goes into mProps and is still checked.
			if ( i == AgentProperties.ADDRESS.ordinal() ) {
				mToolkit.createLabel(sectionClient, eachProp.getLabel()).setLayoutData(getLabelGridData());
				mPropTexts[i] = mToolkit.createText(sectionClient, mPropsStored[i]);
				mPropTexts[i].setEditable(false);
				mPropTexts[i].setBackground(mUneditableColor);
				mPropTexts[i].setLayoutData(getTextGridData());				
				mToolkit.createLabel(sectionClient, "").setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));		
				
			}else {
				mToolkit.createLabel(sectionClient, eachProp.getLabel()).setLayoutData(getLabelGridData());
				mPropTexts[i] = mToolkit.createText(sectionClient, mPropsStored[i]);
				
				// Grid position follows the order in which controls are created, not the order of
				// setLayoutData calls. So the blank hint label lands after the masked password
				// text, and no default is shown beside it.
				if ( i == AgentProperties.PASSWORD.ordinal()) {
					mPropTexts[i].setEchoChar('*');
					mToolkit.createLabel(sectionClient, "").setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));						
					mPropTexts[i].setLayoutData(getTextGridData());				
					
				}else {
					// For the other properties the third column shows the property's default value
					// as a hint.
					mToolkit.createLabel(sectionClient, eachProp.getDefaultValue()).setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));		
					mPropTexts[i].setLayoutData(getTextGridData());				
				}
			}
		}
		
		section.setClient(sectionClient);
		section.setLayoutData(new GridData(GridData.FILL_BOTH));		

		mForm.setContent(sectionClient);
		// -1 is SWT.DEFAULT, so the minimum size is the content's preferred size, and the scrolled
		// form shows scrollbars when the dialog is smaller than that.
		mForm.setMinSize(mForm.computeSize(-1, -1));		        
		
		mNameText.setFocus();				
		return parent;
	}

	private void copyValues2String() {		
		// A fresh array is built on each press, so the values reflect the text fields at that
		// moment.
		mProps = new String[mArraySize];
		
		for (AgentProperties eachProp : AgentProperties.values()){
			int i = eachProp.ordinal();
			mProps[i] = mPropTexts[i].getText().trim();			
		}		

		mName = mNameText.getText().trim();
	}
	
	
	/**
	 * All problems are gathered into one message instead of stopping at the first. An empty return
	 * string means the input passed.
	 */
	private String validateInputValues() {
		StringBuffer resultMsg = new StringBuffer();

		StringBuffer detailMsg = new StringBuffer();
		
		boolean duplicatedName = false;
		
		// The comparison ignores case, so renaming "MyAgent" to "myagent" skips the uniqueness
		// lookup.
		if ( ! mName.equalsIgnoreCase(mOldAgent.getName()) ) {// name changed
			if ( ! ModelManager.getDefault().isUniqueName(mName) )  {
				duplicatedName = true;	
			}
		} 
		if ( duplicatedName ) {
			resultMsg.append(UserMessage.getWarnMessage(
					"[WARN-XXX] Unable to edit AMOND",
					new StringBuilder().append("Already used Display Name in AdminCenter: ").append(mName).toString(),
					new StringBuilder().append("Please provide unique Display Name in AdminCenter").toString()
					));
			mLogger.warn(resultMsg);
		}
		
		DbPlatform4Base platform = (DbPlatform4Base) mOldAgent.getParent();
		// If assertValidInteger returns a message, the lookup is skipped, so Integer.valueOf never
		// sees text such as "abc" and cannot throw NumberFormatException.
		String duplicatedPortAgent = InputValidator.assertValidInteger(mProps[AgentProperties.PORT.ordinal()], InputValidator.RANGE_PORT_MIN, InputValidator.RANGE_PORT_MAX).length() > 0
			? "" : platform.getAgentNamebyPortNumber(Integer.valueOf(mProps[AgentProperties.PORT.ordinal()])); // an invalid port is reported below
		// An unchanged port skips the duplicate check, so the agent's own current port is not
		// reported as taken.
		if ( mPropsStored[AgentProperties.PORT.ordinal()].equalsIgnoreCase(mProps[AgentProperties.PORT.ordinal()]) ) {// port number not changed
		} else if (duplicatedPortAgent.length() > 0) {
			resultMsg.append(UserMessage.getWarnMessage(
					"[WARN-XXX] Unable to edit AMOND",
					new StringBuilder().append("Port number, ").append(mProps[AgentProperties.PORT.ordinal()]).append(" already registered in ").append(mProps[AgentProperties.ADDRESS.ordinal()]).append(" as ").append(duplicatedPortAgent).toString(),
					"Please provide unique DB port number"
					));
			mLogger.warn(resultMsg);
		}		
						
		int i = 0;
		
		String errorRs;
		// check validity for each input value
		errorRs = InputValidator.assertValidId(mName);
		if (errorRs.length() > 0) {
			detailMsg.append(errorRs);
		}
		
		for (AgentProperties eachProp : AgentProperties.values()){
			i = eachProp.ordinal();
			// The validator receives the ordinal and the trimmed value, and returns an empty
			// string when the value is acceptable.
			errorRs = InputValidator.isValidAgentProperty(i, mProps[i]);
			if (errorRs.length() > 0) {
				detailMsg.append(errorRs);
			}
		}
		
		if (detailMsg.length() > 0) {
			resultMsg.append(UserMessage.getWarnMessage(
					"[WARN-XXX] Unable to edit AMOND",
					new StringBuilder().append("Invalid values as follows ").append(SystemProperty.getNewLines(1)).append(detailMsg).toString(),
					new StringBuilder().append("Please fill out appropriate value for each input").toString()
					));
			mLogger.warn(resultMsg);
		}
		
		return resultMsg.toString();
	}
    

	/**
	 * Each empty field becomes one "* label" line. mName and mProps must already be filled by
	 * copyValues2String.
	 */
	private String findMissingValues() {
		StringBuffer resultMsg = new StringBuffer();
		StringBuffer missingMsg = new StringBuffer();		
		
		if ( mName.length() < 1 ) {
			missingMsg.append("* ");
			missingMsg.append("Display Name");			
			missingMsg.append(SystemProperty.getNewLines(1));
		}
		
		int i = 0;		
		for ( AgentProperties eachProp : AgentProperties.values() ) {
			i = eachProp.ordinal();
			if ( mProps[i].length() < 1 ) {
				missingMsg.append("* ");
				missingMsg.append(eachProp.getLabel());			
				missingMsg.append(SystemProperty.getNewLines(1));
			}				
		}
				
		if ( missingMsg.length() > 0) {
			resultMsg = new StringBuffer();
			resultMsg.append(UserMessage.getWarnMessage(
					"[WARN-XXX] Unable to edit AMOND",
					new StringBuilder().append("Missing values as follows ").append(SystemProperty.getNewLines(1)).append(missingMsg).toString(),
					new StringBuilder().append("Please fill out empty field(s)").toString()
					));
			mLogger.warn(resultMsg);
		}
				
		return resultMsg.toString();
	}

	/**
	 * The missing-field check runs before validation, so the validators never see empty strings.
	 * On failure the warning is shown, false is returned and the dialog stays open.
	 */
	private boolean preProcess4ButtonPressed() {		
		copyValues2String();
				
		String errorMsg = findMissingValues();
		if (errorMsg.length() > 0) {
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, errorMsg);
			if (mLogger.isDebugEnabled()) {
				mLogger.debug(errorMsg);
			}
			return false;
		}
				
		errorMsg = validateInputValues();
		if ( errorMsg.length() > 0) {
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, errorMsg);
			if (mLogger.isDebugEnabled()) {
				mLogger.debug(errorMsg);
			}
			return false;						
		}
		
		return true;
	}	

 	protected void buttonPressed(int buttonId) {
 		// Cancel closes without copying or validating the input.
 		if (buttonId == IDialogConstants.CANCEL_ID) {
 			super.cancelPressed();
 			return;
		}
 		
 		// Both Save and Connection Test pass through the same checks, so a test never runs with
 		// empty or invalid values.
 		boolean state = preProcess4ButtonPressed();
 		if ( ! state ) {
 			return;
 		}
 		
 		StringBuffer resultMsg = new StringBuffer();
        
		switch (buttonId) {
			case IDialogConstants.OK_ID :        
				/************************************************************************
				* Clone old agent instance
				* Using old one, But data will be overwritten by new properties
				*************************************************************************/				
				mNewAgent = mOldAgent.getClone4Edit();
				mNewAgent.setName(mName);
				mNewAgent.setProps(mProps);
				
				// updateByClone returns a message on failure. In that case the warning is shown
				// and the dialog stays open with the user's input intact; only an empty result
				// closes it with OK.
				resultMsg.append(mOldAgent.updateByClone(mNewAgent));
				if ( resultMsg.length() > 0) {
					UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, resultMsg.toString());
				}else {
					super.okPressed();					
				}
				
				
				break;
				
			case 10 :
				XmlRpcClient4Agent xmlrpcClient = new XmlRpcClient4Agent();
				// setConnect returns a non-empty string when it cannot set up the client. The
				// generic hint is appended after that text, and the liveness call is skipped.
				resultMsg.append(xmlrpcClient.setConnect(mProps));
				if (resultMsg.length() > 0) {
					resultMsg.append("Fail to connect to AMOND");
					resultMsg.append(SystemProperty.getNewLines(1));
					resultMsg.append("Please check out input values and AMOND is working");
					UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, resultMsg.toString());
					break;
				}
				
				XmlRpcResult4String1D result = new XmlRpcResult4String1D(Methods.getAmondVersion.getElements());
				// Success is decided by result.hasError() after the version query, not by the
				// return value of isAlive.
				xmlrpcClient.isAlive(result);				
				if (result.hasError()) {					
					resultMsg.append("Fail to connect to AMOND");
					resultMsg.append(SystemProperty.getNewLines(1));
					resultMsg.append("Please check out input values and AMOND is working");					
					UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, resultMsg.toString());					
				}else{
					resultMsg.append("Successfully connected to AMOND with given input values");
					UserMessage.opendMessageDialog(UserMessage.MESSAGE_INFO, resultMsg.toString());					
				}		
				break;
								
			default :
				break;
		}// end of switch
 		return;
 	}
}
