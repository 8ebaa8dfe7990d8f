/*
 * Wizard page that takes the Telvirel name and shows the connection properties from mWizard.mAi,
 * sharing that object and the platform with the wizard and its other pages. createControl must run
 * before onEnterPage, because it calls initialize, which sets mWizard and the per-property arrays,
 * and it builds the widgets. onEnterPage either locks the page behind an error for an existing
 * Telvirel, or sets NLS and driver-location defaults and validates. Each key release in the name
 * field calls validateName, which pushes the name into mAi, refreshes the status line and asks the
 * container to re-query the buttons. Whether Finish or Next is offered depends on whether
 * mWizard.mMr is null.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.common.SystemProperty;
import com.telvirel.areka.util.model.DataSource4Db;
import com.telvirel.areka.util.model.IConnInfo;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Page for the Telvirel name and its connection properties. If the Telvirel already exists on the
 * platform, its values are shown read-only and an error status is raised, which blocks both Finish
 * and Next.
 */
public class AB_Ai2AddAiPage extends WizardPage { 
	
	private Logger mLogger = Logger.getLogger(this.getClass());
	
	/**
	 * Chosen on each onEnterPage from whether an mr is set. It is the OK message that validateName
	 * and validateInput show.
	 */
	private String mCanFinishMsg;
	private AB_Ai2AddMainWizard mWizard;
	/**
	 * Indexed by IConnInfo.DbProperties ordinal, the same as mPropTexts.
	 */
	private String[] mAiPropsFromAgent;
	private Text mNameText;  
	private IStatus mNameStatus;
	/**
	 * Indexed by property ordinal. The DBTYPE and NLS slots stay null, because createControl
	 * builds no text for them, so every loop over this array must skip nulls.
	 */
	private Text[] mPropTexts;  
	/**
	 * Set to OK statuses by initialize. findMostSevere checks them after the name status.
	 */
	private IStatus[] mPropStatus; 
	private Combo mCombo4NlsTypes;
	/**
	 * One slot per DbProperties value, so any ordinal is a valid index into both arrays.
	 */
	private int mPropSize = IConnInfo.DbProperties.values().length;
	
	protected AB_Ai2AddAiPage() {
		super("");
		setTitle("TELVIREL");
	}
	
	/**
	 * Disposes the widgets that createControl made. The null checks cover a page whose control was
	 * never created.
	 */
	public void dispose() {
		
		if (mCombo4NlsTypes != null) {
			mCombo4NlsTypes.dispose();
		} 
		if (mPropTexts != null) {
			for ( int i = 0; i < mPropSize; i++ ) {
				if (mPropTexts[i] != null) mPropTexts[i].dispose();
			}
		} 
		if (mNameText != null) {
			mNameText.dispose();
		} 
	}
	
	public void onEnterPage() {
		
		if (mWizard.mMr == null) mCanFinishMsg = "Information on Telvirel is validated. You can hit \"Finish\" button.";
		else mCanFinishMsg = "Information on Telvirel is validated. You can hit \"Next\" button.";
		mAiPropsFromAgent = mWizard.mAi.getProps();

		// Existing Telvirel: only its values are shown, and the name is not pushed into mAi.
		if (mWizard.mAiState == AB_Ai2AddMainWizard.STATE_EXIST) { 
			// do not modify mAi, by-pass the validation

			StringBuffer sb = new StringBuffer();
			mNameText.setText(mWizard.mAi.getName());
			mNameText.setEditable(false);
			mNameText.setBackground(Template4Wizard.COLOR_UNEDITABLE);
			mCombo4NlsTypes.setText(mAiPropsFromAgent[IConnInfo.DbProperties.NLS.ordinal()]);
			mCombo4NlsTypes.setEnabled(false);
			mCombo4NlsTypes.setBackground(Template4Wizard.COLOR_UNEDITABLE);
			mPropTexts[IConnInfo.DbProperties.DRIVERLOCATION.ordinal()].setText(mAiPropsFromAgent[IConnInfo.DbProperties.DRIVERLOCATION.ordinal()]);
			sb.append("Duplicate Telvirel found at the same platform.");
			sb.append(SystemProperty.getNewLines(1));
			sb.append("Please remove '");
			sb.append(mWizard.mAi.getName());
			sb.append("' at '");
			sb.append(mWizard.mPlatform.getName());
			sb.append("', then try again.");
			// An ERROR status becomes the page's error message in applyToStatusLine, and a
			// non-null error message makes both canFinish and canFlipToNextPage return false.
			mNameStatus = new Status(IStatus.ERROR, "not_used", 0, sb.toString(), null);
			applyToStatusLine(mNameStatus);
			
		} else {
			
			// set defaults
			mWizard.mAi.setProperty(mWizard.mPlatform, IConnInfo.DbProperties.NLS, IConnInfo.NlsType.US7ASCII.name());
			// Defaults are written into mAi before validateName, which replaces the driver
			// location when the name is valid.
			mWizard.mAi.setProperty(mWizard.mPlatform, IConnInfo.DbProperties.DRIVERLOCATION, DataSource4Db.DRIVER_DEFAULT_PATH);
			
			// checkup for correctness
			validateName();
		} 
		
		// show values from agent
        for(IConnInfo.DbProperties prop: IConnInfo.DbProperties.values()) {
        	int nPropIndex = prop.ordinal();
        	// Skips the DBTYPE and NLS slots, which have no text widget.
        	if (mPropTexts[nPropIndex] == null)  {
        		continue;
        	}
        	// Every property text ends up read-only in both branches, so only the name and the NLS
        	// combo can be edited.
        	mPropTexts[nPropIndex].setText(mAiPropsFromAgent[nPropIndex]);
    		mPropTexts[nPropIndex].setEditable(false);
        	mPropTexts[nPropIndex].setBackground(Template4Wizard.COLOR_UNEDITABLE);
        }
	}
	
	private void initialize() {
		
		// The cast requires this page to be added to an AB_Ai2AddMainWizard, and getWizard is only
		// set once addPage has run.
		mWizard = (AB_Ai2AddMainWizard) this.getWizard();
  		mPropTexts = new Text[mPropSize];
  		mPropStatus = new IStatus[mPropSize];
		// Starts as OK with an empty message, which applyToStatusLine turns into no message.
		mNameStatus = new Status( IStatus.OK, "not_used", 0, "", null );
        for ( int i = 0; i < mPropSize; i++ ) {
        	mPropStatus[i] = new Status( IStatus.OK, "not_used", 0, "", null );
        }
	}

	public void createControl(Composite parent) {
		
		initialize();
		
		Label labelName;
		Label labelNameDesc;
		Label labelProp; 
		Label labelPropDesc;
		// Each row has a label, an input, and a description that holds the property's default
		// value.
		int nTotalColumns = 3;
		Composite main = new Composite(parent,SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.numColumns = nTotalColumns; 
		main.setLayout(gl);

		labelName = new Label(main, SWT.NONE);
		labelName.setText("Telvirel Name");
		labelName.setLayoutData(Template4FormDialog.getLabelGridData());
		mNameText = new Text(main, SWT.NONE);
		mNameText.setLayoutData(Template4FormDialog.getTextGridData());
		mNameText.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent ke) {}
			public void keyReleased(KeyEvent ke) {
				validateName();
			}
		});
		labelNameDesc = new Label(main, SWT.NONE);
		labelNameDesc.setText("ex.) alti123");
		labelNameDesc.setLayoutData(Template4FormDialog.getLabelGridData());

		for(final IConnInfo.DbProperties prop : IConnInfo.DbProperties.values()) {
        	int nPropIndex = prop.ordinal();
			// DBTYPE gets no row and no widget.
			if (nPropIndex == (IConnInfo.DbProperties.DBTYPE).ordinal()) {
				continue;
			}
			if (nPropIndex == IConnInfo.DbProperties.NLS.ordinal()) {
				labelProp = new Label(main,SWT.NONE);
				labelProp.setText(prop.getLabel());
				labelProp.setLayoutData(Template4FormDialog.getLabelGridData());
				// Read-only, so only the listed NLS names can be chosen. Index 0 is selected until
				// onEnterPage sets a value.
				mCombo4NlsTypes = new Combo(main,SWT.READ_ONLY);
                for ( IConnInfo.NlsType nlsType: IConnInfo.NlsType.values() ) {
                	mCombo4NlsTypes.add(nlsType.getNlsName());
                }
                mCombo4NlsTypes.setLayoutData(Template4FormDialog.getComboGridData());
        		mCombo4NlsTypes.select(0);
				labelPropDesc = new Label(main, SWT.NONE);
				labelPropDesc.setText(prop.getDefaultValue());
				labelPropDesc.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
				
				// The choice is written to mAi only when the combo loses focus, so a selection
				// does not reach mAi while focus stays on the combo.
				mCombo4NlsTypes.addFocusListener(new FocusListener() {
					public void focusGained(FocusEvent fe) {
					}
					public void focusLost(FocusEvent fe) {
						mWizard.mAi.setProperty(mWizard.mPlatform, prop, mCombo4NlsTypes.getText().trim());
					}
				});
				continue;
			} 
			labelProp = new Label(main,SWT.NONE);
			labelProp.setText(prop.getLabel());
			labelProp.setLayoutData(Template4FormDialog.getLabelGridData());
			mPropTexts[nPropIndex] = new Text(main, SWT.NONE);
			mPropTexts[nPropIndex].setLayoutData(Template4FormDialog.getTextGridData());
			// The password row shows an empty description instead of a default value.
			if (nPropIndex == IConnInfo.DbProperties.PASSWORD.ordinal()) {
				mPropTexts[nPropIndex].setEchoChar('*');
				labelPropDesc = new Label(main, SWT.NONE);
				labelPropDesc.setText("");
				labelPropDesc.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
				continue;
			}
			labelPropDesc = new Label(main, SWT.NONE);
			labelPropDesc.setText(prop.getDefaultValue());
			labelPropDesc.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		} 
		// Tab order covers only the name and the NLS combo.
		main.setTabList(new Control[] { mNameText, mCombo4NlsTypes});
		setControl(main);
	}
	
	/**
	 * Calls onEnterPage on the mr page before handing it over, so that page fills itself each time
	 * it is entered. Returning null with no mr leaves no page after this one.
	 */
	public IWizardPage getNextPage() {
		
		if (mWizard.mMr != null) {
			AB_Ai2AddMrPage page = ((AB_Ai2AddMainWizard)getWizard()).mAddMrPage;
			page.onEnterPage();
			return page;
		}
		// show nothing
		return null;
	} 
	
	public boolean canFinish() {
		
		if (getErrorMessage() == null && mWizard.mMr == null) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean canFlipToNextPage() {
		
		if (getErrorMessage() == null && mWizard.mMr != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * mAi.setName returns an empty string on success or an error text. On success, the driver
	 * location is reset to the default for the wizard's driver name, in both mAi and the text. The
	 * shown status comes from findMostSevere, and updateButtons makes the container re-ask
	 * canFinish and canFlipToNextPage.
	 */
	private void validateName() {
        
		String strErrMsg = mWizard.mAi.setName(mNameText.getText().trim());
		if (strErrMsg.length() > 0) {
			mNameStatus = new Status(IStatus.ERROR, "not_used", 0, strErrMsg, null);
		} else {
			mNameStatus = new Status(IStatus.OK, "not_used", 0, mCanFinishMsg, null);
			
			// update default driver location
			String strDriverPath = mWizard.mAi.getDefaultDriverLocation(mWizard.mAiDriverName);
			mWizard.mAi.setProperty(mWizard.mPlatform, IConnInfo.DbProperties.DRIVERLOCATION, strDriverPath);
			mPropTexts[IConnInfo.DbProperties.DRIVERLOCATION.ordinal()].setText(strDriverPath);	
		}
		applyToStatusLine(findMostSevere());
        getWizard().getContainer().updateButtons();
	}
	
	/**
	 * Checks the name, then the properties, and stops at the first failure. Failures are shown as
	 * WARNING, which sets no error message, so they do not disable the buttons.
	 */
	private boolean validateInput() {
        
		String strErrMsg = mWizard.mAi.hasValidName();
		if ( strErrMsg.length() > 0 ) {
			applyToStatusLine(new Status(IStatus.WARNING, "not_used", 0, strErrMsg, null));
			getWizard().getContainer().updateButtons();
			return false;
		}
		
		strErrMsg = mWizard.mAi.hasValidProperties(mWizard.mPlatform);
		if (strErrMsg.length() > 0) {
			applyToStatusLine(new Status(IStatus.WARNING, "not_used", 0, strErrMsg, null));
			getWizard().getContainer().updateButtons();
			return false;
		}
		
		applyToStatusLine(new Status(IStatus.OK, "not_used", 0, mCanFinishMsg, null));
		getWizard().getContainer().updateButtons();
		return true;
	}
	
	/**
	 * The name error wins, then the first property error in ordinal order. With no error it
	 * returns mNameStatus, for example OK carrying mCanFinishMsg.
	 */
	private IStatus findMostSevere(){

		if (mNameStatus.matches(IStatus.ERROR)) {
			return mNameStatus;
		}
		for(int i = 0; i < mPropSize; i++){
			if (mPropStatus[i].matches(IStatus.ERROR)) {
				return mPropStatus[i];
			}
		}
		return mNameStatus;
	}
	
	private void applyToStatusLine( IStatus status ) {

		String message = status.getMessage();
		// An empty message is passed on as null, which clears the message line.
		if (message.length() == 0) {
			message = null;
		}
		switch (status.getSeverity()) { 
		case IStatus.OK:
			setErrorMessage(null);
			setMessage(message);
			break;
		case IStatus.WARNING:
			setErrorMessage(null);
			setMessage(message, WARNING);
			break;
		case IStatus.INFO:
			setErrorMessage(null);
			setMessage(message, INFORMATION);
			break;
		// ERROR and any other severity not listed above become the error message, and that error
		// message is what canFinish checks.
		default:
			setErrorMessage(message);
			setMessage(null);
			break;
		}
	}
}
