/*
 * Wizard page for editing a managed repository's (MR) name, with the other connection properties
 * shown read-only and NLS in a combo; it follows the same flow as AB_UpdateMrConflictPage but has
 * no comparison table. createControl, after initialize, builds the widgets, and onEnterPage loads
 * values from mNewMr and mSourceMr each time the page is shown. validateName runs on entry and
 * after every key release in the name field. Its status sets the error message that
 * canFlipToNextPage and canFinish check, and mPlatformNew4MrStatus chooses between a following
 * platform page and finishing here.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.model.IConnInfo.DbProperties;
import com.telvirel.areka.util.model.IConnInfo.NlsType;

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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AB_UpdateMrEditPage extends WizardPage {	
	
	/**
	 * Status-line text for a valid name; the constructor sets only the title, so this stays null
	 * until onEnterPage sets it.
	 */
	private String mCanfinishMsg;
	private AB_UpdateMainWizard mWizard;
	private String[] mMrPropsFromAgent;
	private Text mNameText;
	private IStatus mNameStatus;
	/**
	 * Indexed by DbProperties ordinal; the NLS slot stays null because NLS uses the combo.
	 */
	private Text[] mPropTexts;	
	private IStatus[] mPropStatus;
	private Combo mCombo4NlsTypes;	
	/**
	 * Count of DbProperties constants, which is the size of both arrays.
	 */
	private int mPropSize = DbProperties.values().length;
	
	protected AB_UpdateMrEditPage() {
		super("");
		setTitle("MR info.");
	}
	
	/**
	 * The null checks let this run even if createControl never built the widgets.
	 */
	public void dispose()
	{
		if (mNameText != null)
			mNameText.dispose();
		if (mPropTexts != null) {
			for (int i=0; i < mPropSize; i++) {
				if (mPropTexts[i] != null) {
					mPropTexts[i].dispose();
				}
			}			
		}
		if (mCombo4NlsTypes != null)
			mCombo4NlsTypes.dispose();
	}
	
	public void onEnterPage()
	{
		// Chosen before validateName below, because an accepted name's OK status carries this
		// text: "Finish" when no platform page follows, "Next" otherwise.
		if (mWizard.mPlatformNew4MrStatus != AB_UpdateMainWizard.STATE_NEW) {
			mCanfinishMsg = "Information for MR is validated. You can hit \"Finish\" button to start update";
		} else {
			mCanfinishMsg = "Information for MR is validated. You can hit \"Next\" button";
		}		
		
		// From AMOND
		mMrPropsFromAgent = mWizard.mNewMr.getProps();
		
		// Name, NLS and driver location are taken over from the source MR
		mWizard.mNewMr.setName4Copy(mWizard.mSourceMr.getName());
		// NLS and driver location are copied by ordinal from the source MR into mNewMr for the
		// current platform.
		mWizard.mNewMr.setProperty(mWizard.mPlatform, DbProperties.NLS, 
				mWizard.mSourceMr.getProps()[DbProperties.NLS.ordinal()]);		
		mWizard.mNewMr.setProperty(mWizard.mPlatform, DbProperties.DRIVERLOCATION, 
				mWizard.mSourceMr.getProps()[DbProperties.DRIVERLOCATION.ordinal()]);		
		
		// Show the values from AMOND as read-only
		mNameText.setText(mWizard.mNewMr.getName());
		// Each field shows the agent value at its ordinal and is locked, leaving the name field as
		// the only editable text.
		for (DbProperties props: DbProperties.values()) {
			int i = props.ordinal();
			if (mPropTexts[i] != null) {
				mPropTexts[i].setText(mMrPropsFromAgent[i]);
				mPropTexts[i].setEditable(false);
				mPropTexts[i].setBackground(Template4Wizard.COLOR_UNEDITABLE);				
			}
		}
		// Select NLS type as agent's Result
		mCombo4NlsTypes.select(NlsType.getIndex(mWizard.mNewMr.getProps()[DbProperties.NLS.ordinal()]));
				
		// Runs last, so the status line and buttons match the loaded name when the page opens; an
		// accepted name also swaps in the default driver location.
		validateName();
	}
	
    /**
     * Must run before widget creation; every status starts as OK with an empty message, so
     * findMostSevere never sees null.
     */
    private void initialize()
    {
    	mWizard = (AB_UpdateMainWizard) getWizard();
		mPropTexts = new Text[mPropSize];
		mPropStatus = new IStatus[mPropSize];
		mNameStatus = new Status(IStatus.OK, "not_used", 0, "", null);		
		
		for (int i = 0; i < mPropSize; i++) {		
			mPropStatus[i] = new Status(IStatus.OK, "not_used", 0, "", null);
		}
    }
	
	/**
	 * Rows of label, input and hint in a three-column grid, in DbProperties order.
	 */
	public void createControl(Composite parent) {
		initialize();
		
		int cols = 3;
		Label label;
		Composite container = null;		
		container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = cols;
		container.setLayout(layout);

		label = new Label(container, SWT.NULL);
		label.setText("MR Name");
		label.setLayoutData(Template4FormDialog.getLabelGridData());
		mNameText = new Text(container, SWT.NONE);
		mNameText.setLayoutData(Template4FormDialog.getTextGridData());
		mNameText.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				validateName();
			}
		});
		label = new Label(container, SWT.NULL);
		label.setText("ex.) mr123");
		label.setLayoutData(Template4FormDialog.getLabelGridData());
		
		for (final DbProperties prop : DbProperties.values()) {
			int i = prop.ordinal();	
			// NLS uses a read-only combo of all NlsType names; a selection writes the trimmed name
			// to mNewMr through the captured final prop.
			if (i == DbProperties.NLS.ordinal()) {
				label = new Label(container, SWT.NULL);
				label.setText(prop.getLabel());
				label.setLayoutData(Template4FormDialog.getLabelGridData());		
				mCombo4NlsTypes = new Combo(container, SWT.READ_ONLY);
				for (NlsType t : NlsType.values()) {
					mCombo4NlsTypes.add(t.getNlsName());
				}
				mCombo4NlsTypes.setLayoutData(Template4FormDialog.getComboGridData());	
				mCombo4NlsTypes.select(0);
				label = new Label(container, SWT.NULL);
				label.setText(prop.getDefaultValue());
				label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
				mCombo4NlsTypes.addSelectionListener(new SelectionAdapter(){
				    public void widgetSelected(SelectionEvent e){
				        mWizard.mNewMr.setProperty(
				        		mWizard.mPlatform, prop, mCombo4NlsTypes.getText().trim());
				      }
				});
			} else {			
				label = new Label(container, SWT.NULL);
				label.setText(prop.getLabel());
				label.setLayoutData(Template4FormDialog.getLabelGridData());		
				mPropTexts[i] = new Text(container, SWT.NONE);
				mPropTexts[i].setLayoutData(Template4FormDialog.getTextGridData());
				// The masked password row gets an empty hint label so the three-column grid stays
				// aligned.
				if (i == DbProperties.PASSWORD.ordinal()) {
					mPropTexts[i].setEchoChar('*');
					label = new Label(container, SWT.NULL);
					label.setText("");
					label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
				} else {
					label = new Label(container, SWT.NULL);
					label.setText(prop.getDefaultValue());
					label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
				}
			}
		}
		// The tab order holds only the name field and the combo, skipping the locked property
		// fields.
		Control[] tabOrder = new Control[] { mNameText, mCombo4NlsTypes };
		container.setTabList(tabOrder);
		mNameText.setFocus();
		setControl(container);		
	}
		
	
	/**
	 * Empty messages become null; OK, INFO and WARNING clear the error, and any other severity
	 * sets it, which blocks both Next and Finish.
	 */
	private void applyToStatusLine(IStatus status)
	{
		String message = status.getMessage();		
		if (message.length() == 0) {
			message = null;			
		}
		switch (status.getSeverity()) {
			case IStatus.OK : 
				setErrorMessage(null);
				setMessage(message);
				break;
			case IStatus.INFO : 
				setErrorMessage(null);
				setMessage(message, WizardPage.INFORMATION);
				break;
			case IStatus.WARNING :
				setErrorMessage(null);
				setMessage(message, WizardPage.WARNING);
				break;	
			default :
				setErrorMessage(message);
				setMessage(null);
				break;
		}
	}	
	
	/**
	 * A name error comes first, then the first property error by ordinal; without errors the name
	 * status, carrying mCanfinishMsg, is shown.
	 */
	private IStatus findMostSevere() 
	{
		if (mNameStatus.matches(IStatus.ERROR))
			return mNameStatus;		
		for (int i=0; i < mPropSize; i++) {
			if (mPropStatus[i].matches(IStatus.ERROR))
				return mPropStatus[i];
		}
		return mNameStatus;
	}
	
	/**
	 * The platform page's onEnterPage runs on every call, so that page is reloaded before it
	 * shows; null otherwise means no page follows.
	 */
	public IWizardPage getNextPage(){
		if (mWizard.mPlatformNew4MrStatus == AB_UpdateMainWizard.STATE_NEW) {
			AB_UpdatePlatformNew4MrPage page = mWizard.mPlatformNew4MrPage;
			page.onEnterPage();
			return page;
		}
		return null;
    }
	
	/**
	 * Next and Finish require opposite states, so at most one is enabled, and both require no
	 * error message.
	 */
	public boolean canFlipToNextPage() {
		if (mWizard.mPlatformNew4MrStatus == AB_UpdateMainWizard.STATE_NEW && 
				getErrorMessage() == null) {
			return true;
		}
		return false;
	}
	
	public boolean canFinish() {
		if (mWizard.mPlatformNew4MrStatus != AB_UpdateMainWizard.STATE_NEW &&
				getErrorMessage() == null) {
			return true;
		}
		return false;
	}	
		
	/**
	 * A case-insensitive match with the source MR name (for example "MR123" for "mr123") goes
	 * through setName4Copy, and any other trimmed name through setName; an empty result means the
	 * name was accepted.
	 */
	private void validateName() {			
		String infoMsg = null;		
		if (mNameText.getText().trim().equalsIgnoreCase(
				mWizard.mSourceMr.getName())) {
			infoMsg = mWizard.mNewMr.setName4Copy(mNameText.getText().trim());
		} else {
			infoMsg = mWizard.mNewMr.setName(mNameText.getText().trim());
		}			
		if (infoMsg.length() > 0) {
			mNameStatus = new Status(IStatus.ERROR, "not_used", 0, infoMsg, null);
		} else {
			mNameStatus = new Status(IStatus.OK, "not_used", 0, mCanfinishMsg, null);
			// The default driver location for mNewMrDriverName replaces the one copied from the
			// source MR, in both the model and the field.
			String defaultDriverLoc = 
				mWizard.mNewMr.getDefaultDriverLocation(mWizard.mNewMrDriverName);
			mWizard.mNewMr.setProperty(
					mWizard.mPlatform, DbProperties.DRIVERLOCATION, defaultDriverLoc);
			mPropTexts[DbProperties.DRIVERLOCATION.ordinal()].setText(defaultDriverLoc);					
		}
		 
		// most severe
		applyToStatusLine(findMostSevere());
		
		// Enable Next button(if possible)
		getWizard().getContainer().updateButtons();
				
	}	
	
}
