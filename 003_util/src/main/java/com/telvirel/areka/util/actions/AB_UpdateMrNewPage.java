/*
 * Wizard page that collects a new Managed Repository's name and shows its connection properties,
 * writing them into the wizard's shared mNewMr object. createControl lays out one row of label,
 * input and hint per DbProperties constant, with NLS as a read-only combo and every other property
 * as a text field stored by ordinal. onEnterPage fills those fields from mNewMr and locks them,
 * leaving only the name and the NLS choice to the user. Each key release in the name field runs
 * validateName, which pushes the name into mNewMr, refreshes the status line and has the container
 * recompute its buttons; mWizard.mPlatformNew4MrStatus decides whether Next or Finish is offered.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.model.DataSource4Db;
import com.telvirel.areka.util.model.IConnInfo;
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

public class AB_UpdateMrNewPage extends WizardPage {

	/**
	 * Set in initialize from getWizard(); this page reads and writes its mNewMr, mPlatform and
	 * mPlatformNew4MrStatus fields.
	 */
	private AB_UpdateMainWizard			mWizard;
	private String[]					mMrPropsFromAgent;
	
	private Text						mNameText;
	private IStatus						mNameStatus;
	/**
	 * Indexed by DbProperties ordinal; the NLS slot stays null because that property uses
	 * mCombo4NlsTypes, so loops over this array check each slot for null.
	 */
	private Text[]						mPropTexts;
	/**
	 * Per-property statuses by ordinal, each starting as OK in initialize; findMostSevere reports
	 * the first one matching ERROR.
	 */
	private IStatus[]					mPropStatus;
	private Combo						mCombo4NlsTypes;
	/**
	 * Shown when nothing is in error; onEnterPage sets it to point at Finish or Next depending on
	 * whether a platform page follows.
	 */
	private String						mCanfinishMsg;
	
	/**
	 * Count of DbProperties constants, used as the length of mPropTexts and mPropStatus and as the
	 * bound of every loop over them.
	 */
	private int							mPropSize = IConnInfo.DbProperties.values().length;
    
    
    protected AB_UpdateMrNewPage() {
        super("");
        setTitle("New MR info.");
        setDescription("Please fill out Managed Repository information");
    }
    

    /**
     * The per-slot null check lets this skip the NLS slot of mPropTexts and any control not yet
     * created.
     */
    public void dispose() {

        if (mNameText != null) {
			mNameText.dispose();
		}

        if (mPropTexts != null) {
			for (int i = 0; i < mPropSize; i++) {
				if (mPropTexts[i] != null) {
					mPropTexts[i].dispose();
				}
			}
        }
        if (mCombo4NlsTypes != null) {
        	mCombo4NlsTypes.dispose();
        }
    }



	/**
	 * Runs each time the page is shown. The default driver path is written before validateName so
	 * that a valid name can then replace it with the name-specific location.
	 */
	public void onEnterPage() {

        // Any status other than STATE_NEW means no platform page follows, so Finish is the next
        // step.
        if (mWizard.mPlatformNew4MrStatus != AB_UpdateMainWizard.STATE_NEW) {
            mCanfinishMsg = "Information for MR is validated. " +
                            "You can hit \"Finish\" button to start update"; 
        } else {
            mCanfinishMsg = "Information for MR is validated. " +
                            "You can hit \"Next\" button";
        }

		mMrPropsFromAgent = mWizard.mNewMr.getProps();
		
		for (DbProperties prop : DbProperties.values()) {
			int enumOrdinal = prop.ordinal();
			if (mPropTexts[enumOrdinal] != null) {
				
				mPropTexts[enumOrdinal].setText(mMrPropsFromAgent[enumOrdinal]);
                mPropTexts[enumOrdinal].setEditable(false);
                mPropTexts[enumOrdinal].setBackground(Template4Wizard.COLOR_UNEDITABLE);
			}
		}
		
		// NLS follows the combo, which shows US7ASCII until the user picks another.
		mWizard.mNewMr.setProperty(mWizard.mPlatform, DbProperties.NLS,
				  mCombo4NlsTypes.getText());

		// Setting default driver location for the user
		mWizard.mNewMr.setProperty(
				  mWizard.mPlatform,
				  DbProperties.DRIVERLOCATION,
				  DataSource4Db.DRIVER_DEFAULT_PATH);

		// Recomputes status line and buttons from the freshly loaded values rather than leaving a
		// state from an earlier visit.
		validateName();
	}

       
	// initialize wizard reference and status holders of this page
    private void initialize() {
		// Must run before any other member touches mWizard or the arrays; createControl calls it
		// first.
		mWizard = (AB_UpdateMainWizard) getWizard();
    	mPropTexts = new Text[mPropSize];
    	mPropStatus = new IStatus[mPropSize];
    	mNameStatus = new Status(IStatus.OK, "not_used", 0, "", null);
    	for (int i = 0; i < mPropSize; i++) { 
    		mPropStatus[i] = new Status(IStatus.OK, "not_used", 0, "", null);
    	}
    }
    
    
 
    /**
     * Three columns per row: a label, the input, and a hint label holding the property's default
     * value.
     */
    public void createControl(Composite parent) {

        initialize();
        
        final int columnNum = 3;

        Label label;
        GridData gridData;

        Composite page = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = columnNum;
        page.setLayout(layout);
        
		label = new Label(page, SWT.NONE);
		label.setText("MR Name");
		label.setLayoutData(Template4FormDialog.getLabelGridData());
        
		mNameText = new Text(page, SWT.NONE);
		mNameText.setLayoutData(Template4FormDialog.getTextGridData());
		mNameText.addKeyListener(
			new KeyListener() {
			    public void keyPressed(KeyEvent ke) {}
				public void keyReleased(KeyEvent ke) {
					validateName();
				}
			}
		);

		label = new Label(page, SWT.NONE);
		label.setText("ex.) mr123");
		label.setLayoutData(Template4FormDialog.getLabelGridData());

        
		for (DbProperties prop : IConnInfo.DbProperties.values()) {
			
            int enumOrdinal = prop.ordinal();
            
			// NLS gets a read-only combo of all NlsType names instead of a text field, which is
			// why its mPropTexts slot remains null.
			if (enumOrdinal == DbProperties.NLS.ordinal()) {

	        	label = new Label(page, SWT.NONE);
	        	label.setText(prop.getLabel());
	        	label.setLayoutData(Template4FormDialog.getLabelGridData());
	        	
	        	mCombo4NlsTypes = new Combo(page, SWT.READ_ONLY);
	        	for (NlsType nlsTypeIdx : NlsType.values()) {
	        		mCombo4NlsTypes.add(nlsTypeIdx.getNlsName());
				}
	        	mCombo4NlsTypes.setLayoutData(Template4FormDialog.getComboGridData());
	        	// Selecting an entry makes getText() return that NlsType name when onEnterPage
	        	// reads it before any user choice.
	        	mCombo4NlsTypes.select(0);
	    		
	        	label = new Label(page, SWT.NONE);
	    		label.setText(prop.getDefaultValue());
	    		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	    		label.setLayoutData(gridData);

	    		mCombo4NlsTypes.addSelectionListener(
					new SelectionAdapter() {
						public void widgetSelected(SelectionEvent se) {
							mWizard.mNewMr.setProperty(mWizard.mPlatform, IConnInfo.DbProperties.NLS,
													   mCombo4NlsTypes.getText());
						}
					});
	    		
			} else {
				
	        	label = new Label(page, SWT.NONE);
	        	label.setText(prop.getLabel());
	        	label.setLayoutData(Template4FormDialog.getLabelGridData());
	        	
	    		mPropTexts[enumOrdinal] = new Text(page, SWT.NONE);
	    		mPropTexts[enumOrdinal].setLayoutData(Template4FormDialog.getTextGridData());
	    		
	    		// The masked password row gets an empty hint label, which still fills the third
	    		// column so the following rows stay aligned.
	    		if (enumOrdinal == DbProperties.PASSWORD.ordinal()) {
		    		mPropTexts[enumOrdinal].setEchoChar('*');
		    		label = new Label(page, SWT.NONE);
		    		label.setText("");
		    		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		    		label.setLayoutData(gridData);
	    		} else {
		    		label = new Label(page, SWT.NONE);
		    		label.setText(prop.getDefaultValue());
                    gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		    		label.setLayoutData(gridData);
	    		}
	    		
			}
        }
        
        
		// Tab traversal covers only the name field and the NLS combo, the two inputs the user can
		// still change after onEnterPage.
		page.setTabList(new Control[] {mNameText, mCombo4NlsTypes} );

        // set focus to MR name field at the first GUI appear
        mNameText.setFocus();

        setControl(page);        
    }

    // Sets the message for this page or an error
    private void applyToStatusLine(IStatus status) {
        String msg = status.getMessage();

        if (msg.length() == 0) {
            msg = null;
        }

        switch (status.getSeverity()) {
            case IStatus.OK: {
            	setErrorMessage(null);
                setMessage(msg);
                break;
            }
            case IStatus.WARNING: {
            	setErrorMessage(null);
                setMessage(msg, WizardPage.WARNING);
                break;
            }
            case IStatus.INFO: {
            	setErrorMessage(null);
                setMessage(msg, WizardPage.INFORMATION);
                break;
            }
            // ERROR and CANCEL land here; the error message set here is what canFinish and
            // canFlipToNextPage test via getErrorMessage().
            default: {
            	setErrorMessage(msg);
                setMessage(null);
                break;
            }
        }
    }

    
    /**
     * The name is checked before the properties, which are checked in ordinal order, and the first
     * ERROR wins; with none, an OK status carrying mCanfinishMsg is returned, so a valid name
     * shows the Next or Finish hint.
     */
    private IStatus findMostSevere() {

        if (mNameStatus.matches(IStatus.ERROR)) {
            return mNameStatus;
        }

        for (int i = 0; i < mPropSize; i++) {
            
        	if (mPropStatus[i].matches(IStatus.ERROR)) {
				return mPropStatus[i];
			}        	
        }

        return new Status(IStatus.OK, "not_used", 0, mCanfinishMsg, null);
    }
    
    
    /*
     * Override {@link org.eclipse.jface.wizard#getNextPage()}
     */
    public IWizardPage getNextPage() {

        // Calls onEnterPage on the platform page before returning it, so that page is prepared
        // from the current mNewMr; null means no further page.
        if (mWizard.mPlatformNew4MrStatus == AB_UpdateMainWizard.STATE_NEW) {
            AB_UpdatePlatformNew4MrPage nextPage =
                mWizard.mPlatformNew4MrPage;
            nextPage.onEnterPage();
            return nextPage;
        }

        return null;
    }


    /*
     * Override {@link org.eclipse.jface.wizard#canFlipToNextPage()}
     */
    public boolean canFlipToNextPage() {

        // Next needs STATE_NEW while canFinish needs the opposite, so the two buttons are never
        // enabled together.
        if (mWizard.mPlatformNew4MrStatus == AB_UpdateMainWizard.STATE_NEW &&
            getErrorMessage() == null) {
            
            return true;
        }

        return false;
    }



    // Finishing is possible only when no platform page follows and there is no error
    public boolean canFinish() {

        if (mWizard.mPlatformNew4MrStatus == AB_UpdateMainWizard.STATE_NEW) {
            return false;
        }

        if (getErrorMessage() == null) {
            return true;
        }
        
        return false;
    }



    // Validate MR name field
    private void validateName() {
        
    	// setName returns an error text for a rejected name and an empty string for an accepted
    	// one; the name is trimmed first, so surrounding blanks never reach mNewMr.
    	String msg = mWizard.mNewMr.setName(mNameText.getText().trim());
    	
    	if (msg.length() > 0) {
    		mNameStatus = new Status(IStatus.ERROR, "not_used", 0, msg, null);
			    		
    	} else {

    		// Updates DB driver path for MR properties
    		String path = mWizard.mNewMr.getDefaultDriverLocation(mWizard.mNewMrDriverName);
			mWizard.mNewMr.setProperty(mWizard.mPlatform, DbProperties.DRIVERLOCATION, path);
			mPropTexts[DbProperties.DRIVERLOCATION.ordinal()].setText(path);
	    	
			// set no error message
    		mNameStatus = new Status(IStatus.OK, "not_used", 0, "", null);   		
    	}

    	// Uses all statuses, not only the name's, and updateButtons then re-queries canFinish and
    	// canFlipToNextPage against the new error message.
    	applyToStatusLine(findMostSevere());

        // framework method for global UI state refreshing 
        getWizard().getContainer().updateButtons();
    }
}
