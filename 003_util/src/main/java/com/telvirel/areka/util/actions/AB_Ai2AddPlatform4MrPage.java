/*
 * Builds and drives the last wizard page, which names the platform for the managed repository set
 * up on the previous page. The previous page's getNextPage calls onEnterPage; it shows the
 * repository's address from the shared mMr model as read-only text. For a platform that already
 * exists, it locks the name and marks the page complete. Otherwise each name keystroke passes the
 * name to mPlatform4Mr, and the page shows the reply as its status. Next is never offered, so the
 * wizard can only finish from here, once isPageComplete is true.
 */
package com.telvirel.areka.util.actions;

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

/**
* <code> AB_Ai2AddPlatform4MrPage </code>
* 
* Wizard page to register the platform for MR
* 
*/
public class AB_Ai2AddPlatform4MrPage extends WizardPage
{

/**
* Instance variables
*/
private AB_Ai2AddMainWizard  mWizard;

/**
 * Set to false only for an existing platform; after that validateName returns at once and the page
 * is always complete.
 */
private boolean         mCanProcess   = true;

private Text            mNameText;
/**
 * Result of the latest name check; it is the only status on this page.
 */
private IStatus         mNameStatus;

/**
 * Shows the repository address; it is made read-only in onEnterPage and is not in the tab order.
 */
private Text            mAddressText;


// Message to notify finishable status, after validation is done.
private String          mCanFinishMsg;



protected AB_Ai2AddPlatform4MrPage()
{
    super("");
    setTitle("Platform for Managed Repository");
    setDescription("Please fill out Platform information");

} // [END] AB_Ai2AddPlatform4MrPage()



public void dispose()
    
{

    if (mNameText != null)     mNameText.dispose();
    if (mAddressText != null)     mAddressText.dispose();
     
} // [END] dispose()



public void onEnterPage()

{    
    // This text is used only as the OK message for an existing platform; a new name that passes
    // the check clears the message instead.
    mCanFinishMsg = "Information on Platform for MR is validated. You can hit \"Finish\" button.";
    // The address comes from the repository model, not from this page, so it reflects what the
    // previous page set up.
    mAddressText.setText(mWizard.mMr.getAddress());
    mAddressText.setEditable(false);
    mAddressText.setBackground(Template4Wizard.COLOR_UNEDITABLE);

    // Check the dialog kind(Edit or New).
    if (mWizard.mPlatform4MrState == AB_Ai2AddMainWizard.STATE_EXIST) {
        mCanProcess = false;
        //Fill out name.
        mNameText.setText(mWizard.mPlatform4Mr.getName());
        mNameText.setEditable(false);
        mNameText.setBackground(Template4Wizard.COLOR_UNEDITABLE);
        // No need to do validation.
        mNameStatus = new Status(IStatus.OK, "not_used", IStatus.OK, mCanFinishMsg, null);
        // The status is set here because the validateName call below returns early while
        // mCanProcess is false.
        this.applyToStatusLine(mNameStatus);
    }
    // Run validation.
    this.validateName();
}



private void initialize()
    
{
    // Called from createControl, after the page has been added to its wizard.
    mWizard = (AB_Ai2AddMainWizard)this.getWizard();
    
} // [END] initialize()



public void createControl(Composite parent)
{
    this.initialize();
    
    final int numColumns = 3;
    
    Label label;
    Composite container = null;
    
    // Create parent composite instance.
    container = new Composite(parent, SWT.NULL);
    //Add grid layout on parent.
    GridLayout layout = new GridLayout();
    layout.numColumns = numColumns;
    container.setLayout(layout);
    
    // For name section
    label = new Label(container, SWT.NONE);
    label.setText("Platform Name");
    label.setLayoutData(Template4FormDialog.getLabelGridData());
    
    mNameText = new Text(container, SWT.NONE);
    mNameText.setLayoutData(Template4FormDialog.getTextGridData());
    mNameText.addKeyListener(new KeyListener()
    {
        
        @Override
        public void keyPressed(KeyEvent uEvent)
        {
            // Do Nothing
        }
        
        @Override
        public void keyReleased(KeyEvent uEvent)
        {
            validateName();
        }
        
    });
    
    label = new Label(container, SWT.NONE);
    label.setText("ex.) platform123");
    // The example hint fills the name row's third grid column.
    label.setLayoutData(Template4FormDialog.getLabelGridData());

    // For address section
    label = new Label(container, SWT.NONE);
    label.setText("Address");
    label.setLayoutData(Template4FormDialog.getLabelGridData());
    
    mAddressText = new Text(container, SWT.NONE);
    mAddressText.setLayoutData(Template4FormDialog.getTextGridData());

    // An empty label fills the third column so the address row stays aligned with the name row.
    label = new Label(container, SWT.NONE);
    label.setText("");
    GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
    label.setLayoutData(gridData);

    // Only the name field is in the tab order.
    container.setTabList(new Control[] {mNameText});
    mNameText.setFocus();
    this.setControl(container);
    
} // [END] createControl()

private void applyToStatusLine(IStatus status)
{
     String message = status.getMessage();
     // An empty message becomes null, so a successful name check clears the message area.
     if (message.length() == 0)
         message = null;
     switch (status.getSeverity())
     {
        case IStatus.OK:
            setErrorMessage(null);
            setMessage(message);
            break;
        case IStatus.WARNING:
            setErrorMessage(null);
            setMessage(message, WizardPage.WARNING);
            break;
        case IStatus.INFO:
            setErrorMessage(null);
            setMessage(message, WizardPage.INFORMATION);
            break;
        default:
            setErrorMessage(message);
            setMessage(null);
            break;
    }
}

private IStatus findMostSevere()
{
    // There is only one status here, so it is always the one shown.
    return mNameStatus;
}



@Override
public boolean isPageComplete()

{
    
    // No STATE_NONE check here, unlike the repository page; completeness depends only on
    // mCanProcess and the error message.
    if (!mCanProcess) {
        return true;
    } else {
        if (this.getErrorMessage() == null) {
            return true;
        } else {
            return false;
        }
    }

} // [END] isPageComplete()



@Override
public boolean canFlipToNextPage()
{
    // Returns false to keep Next disabled, since this page ends the wizard.
    return false;
}



private void validateName()

{
    if (!mCanProcess) {
        return;
    }
    // Validate the platform name.
    String name = mNameText.getText().trim();
    
    // An empty reply from setName means the platform name was accepted; any other text is shown as
    // the error.
    String res = mWizard.mPlatform4Mr.setName(name);
    if (res.length() > 0) {
        mNameStatus = new Status(IStatus.ERROR, 
                                "not_used",
                                0,
                                res,
                                null);
    } else {
        mNameStatus = new Status(IStatus.OK, "not_used",IStatus.OK, "", null);
    }
    
    this.applyToStatusLine(this.findMostSevere());
    
    // Makes the container ask isPageComplete again, so Finish follows each keystroke.
    getWizard().getContainer().updateButtons();
    
} // [END] validateName()

}
