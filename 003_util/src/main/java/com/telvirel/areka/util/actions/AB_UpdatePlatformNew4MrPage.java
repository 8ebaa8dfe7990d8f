/*
 * Wizard page that names a new platform for the Managed Repository, reached from the MR page when
 * that page reports STATE_NEW. onEnterPage shows the MR's address read-only, replaces
 * mWizard.mPlatformNew4Mr with a fresh platform object built from that address, and validates the
 * name field against it. Each key release in the name field repeats that validation, updating the
 * status line and the wizard buttons. The page never allows Next, and whether it counts as
 * complete depends only on whether an error message is showing.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.model.DbPlatform4Base;
import com.telvirel.areka.util.model.IConnInfo;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AB_UpdatePlatformNew4MrPage extends WizardPage {

	/**
	 * Declared before mNameStatus because field initializers run in textual order; placed below
	 * it, mNameStatus would be built with a null message.
	 */
	private String				mCanFinishMsg =
									"Information on Platform for MR is validated. " + 
									"You can hit \"Finish\" button";
	
	/**
	 * Set in initialize; onEnterPage and validateName reach mNewMr and mPlatformNew4Mr through it.
	 */
	private AB_UpdateMainWizard	mWizard;
	private Text				mNameText;
	private IStatus				mNameStatus = new Status(IStatus.OK, "not_used", 0,
														 mCanFinishMsg, null);
	
	private Text				mAddressText;
    

    protected AB_UpdatePlatformNew4MrPage() {
        super("");
        setTitle("Platform for Managed Repository");
        setDescription("Please fill out Platform information");
        
    }
    

    public void dispose() {

        if (mNameText != null) {
			mNameText.dispose();
		}

        if (mAddressText != null) {
			mAddressText.dispose();
		}
    }



	/**
	 * Called by the MR page's getNextPage on each entry. Because a new platform object replaces
	 * the old one every time, validateName must run afterwards to apply the name already typed, or
	 * the new object would keep its empty name.
	 */
	public void onEnterPage() {

		mAddressText.setText(mWizard.mNewMr.getAddress());
		mAddressText.setEditable(false);
        mAddressText.setBackground(Template4Wizard.COLOR_UNEDITABLE);

        // PLATFORM for MR is not in within a set of platform list
        mWizard.mPlatformNew4Mr = new DbPlatform4Base(
                                        -1 /* invalid ID */,
                                        "" /* no name */,
                                        mWizard.mNewMr.getAddress());

        mNameText.setEditable(true);

		validateName();


	}

       
	// initialize wizard reference of this page
    private void initialize() {
		// Must precede onEnterPage and validateName, which dereference mWizard; createControl
		// calls it first.
		mWizard = (AB_UpdateMainWizard) getWizard();
    }
    
    
 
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
		label.setText("Platform Name");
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
		label.setText("ex.) platform123");
		label.setLayoutData(Template4FormDialog.getLabelGridData());

		label = new Label(page, SWT.NONE);
		label.setText("Address");
		label.setLayoutData(Template4FormDialog.getLabelGridData());

		mAddressText = new Text(page, SWT.NONE);
		mAddressText.setLayoutData(Template4FormDialog.getTextGridData());
		
		label = new Label(page, SWT.NONE);
		label.setText(IConnInfo.DbProperties.ADDRESS.getDefaultValue());
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		label.setLayoutData(gridData);
        

		// Only the name field is in the tab order, since the address is made read-only on entry.
		page.setTabList(new Control[] {mNameText} );

        // set focus to platform name field at the first GUI appear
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
            // Errors go to setErrorMessage, which isPageComplete tests.
            default: {
            	setErrorMessage(msg);
                setMessage(null);
                break;
            }
        }
    }

    
    /**
     * Only the name is validated here, so its status is the result.
     */
    private IStatus findMostSevere() {

		return mNameStatus;
	}

    
    /*
     * @see org.eclipse.jface.dialogs.IDialogPage#isPageComplete()
     */
    @Override
    public boolean isPageComplete() {
    	
        // With an error showing the page reports itself incomplete, which JFace wizards take into
        // account when enabling Finish.
        if (getErrorMessage() == null) {
            return true;
        }

        return false;
    }


    /*
     * Override {@link org.eclipse.jface.wizard#canFlipToNextPage()}
     */
    public boolean canFlipToNextPage() {

        // No page follows this one, so Next is never enabled.
        return false;
    }


    // Validate Platform name field 
    private void validateName() {
        
    	// setName returns an error text or an empty string; the name is trimmed first, so " p1 "
    	// is passed as "p1".
    	String msg = mWizard.mPlatformNew4Mr.setName(mNameText.getText().trim());
    	
    	if (msg.length() > 0) {
    		mNameStatus = new Status(IStatus.ERROR, "not_used", 0, msg, null);
    		
    	} else {
    		// set no error message
    		mNameStatus = new Status(IStatus.OK, "not_used", 0, mCanFinishMsg, null);    		
    		
    	}

    	// Refreshes the status line, then updateButtons makes the container ask isPageComplete and
    	// canFlipToNextPage again.
    	applyToStatusLine(findMostSevere());

        // framework method for global UI state refreshing 
        getWizard().getContainer().updateButtons();
    }
}
