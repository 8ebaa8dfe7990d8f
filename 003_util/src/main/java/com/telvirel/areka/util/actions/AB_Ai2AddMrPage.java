/*
 * Builds and drives the wizard page that names a managed repository and shows its connection
 * properties, writing every accepted value into the wizard's shared mMr model. createControl lays
 * out a three-column grid of label, input and example cells: one Text per property, a read-only
 * Combo for NLS and a Text for the name. onEnterPage must run after createControl; it fills the
 * property fields from mMr and, for an existing repository, locks every field. Each name keystroke
 * runs validateName, which pushes the name into mMr and turns the reply into a status.
 * applyToStatusLine shows that status, and the page's completeness and Next button then depend on
 * whether an error message is set.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.model.DataSource4Db;
import com.telvirel.areka.util.model.IConnInfo;
import com.telvirel.areka.util.model.IConnInfo.DbProperties;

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
* <code> AB_Ai2AddMrPage </code>
* 
* Wizard page to register MR
* 
*/
public class AB_Ai2AddMrPage extends WizardPage
{

/**
* Instance variables
*/
private AB_Ai2AddMainWizard  mWizard;

/**
 * Set to false only when an existing repository is shown; after that the page counts as complete
 * whatever the error message says.
 */
private boolean         mCanProcess   = true;
/**
 * Property values read from mMr, indexed by DbProperties ordinal, the same indexing used by
 * mPropTexts.
 */
private String[]        mMrPropsFromAgent;

// For name
private Text            mNameText;
/**
 * Result of the most recent name validation; findMostSevere checks it first.
 */
private IStatus         mNameStatus;

// For properties
private Text[]          mPropTexts;
/**
 * One status per property, indexed by ordinal; initialize sets each to OK, and findMostSevere
 * scans them after the name status.
 */
private IStatus[]       mPropStatus;

// For NLS-Type
private Combo           mCombo4NlsTypes;

// Message to notify finishable status, after validation is done.
private String          mCanFinishMsg;


// Number of DBProperties
private int             mPropSize = DbProperties.values().length;


protected AB_Ai2AddMrPage()
{
    // The page name is empty; the page is reached through the wizard's field, not looked up by
    // name.
    super("");
    setTitle("Managed Repository");
    
} // [END] AB_Ai2AddMrPage()



public void dispose()
    
{

    if (mNameText != null)     mNameText.dispose();
    if (mPropTexts != null)
    {
        // The NLS slot holds no Text because that property uses the combo, so each element is
        // null-checked.
        for (int i = 0; i < mPropSize; i++)
        {
            if (mPropTexts[i] != null)
            {
                mPropTexts[i].dispose();
            }
        }
    }
    if (mCombo4NlsTypes != null)
    {
        mCombo4NlsTypes.dispose();
    }
     
} // [END] dispose()



public void onEnterPage()

{    
    // The message is chosen before validateName runs, because validateName uses it as the text of
    // a successful name status.
    if (canFinish()) {
        mCanFinishMsg = "Information on MR is validated. You can hit \"Finish\""
                        + " button.";
    } else {
        mCanFinishMsg = "Information on MR is validated. You can hit \"Next\""
                        + " button.";
    }
    // Fill out all given information.
    mMrPropsFromAgent = mWizard.mMr.getProps();
    for (DbProperties dbProperty : DbProperties.values()) {
        int index = dbProperty.ordinal();
        if (mPropTexts[index] != null) {
            // The agent values are read by ordinal, so getProps must return at least one entry per
            // DbProperties constant.
            mPropTexts[index].setText(mMrPropsFromAgent[index]);
            mPropTexts[index].setEditable(false);
            mPropTexts[index].setBackground(Template4Wizard.COLOR_UNEDITABLE);
        }
    }

    // Check the dialog kind(Edit or New).
    if (mWizard.mMrState == AB_Ai2AddMainWizard.STATE_EXIST) {
        // Clearing mCanProcess makes isPageComplete and canFlipToNextPage return true at once, so
        // the locked fields need no valid input.
        mCanProcess = false;
        //Fill out name.
        mNameText.setText(mWizard.mMr.getName());
        mNameText.setEditable(false);
        mNameText.setBackground(Template4Wizard.COLOR_UNEDITABLE);
        // Fill out NLS_TYPE.
        mCombo4NlsTypes.setText(mMrPropsFromAgent
                                    [DbProperties.NLS.ordinal()]);
        mCombo4NlsTypes.setEnabled(false);
        mCombo4NlsTypes.setBackground(Template4Wizard.COLOR_UNEDITABLE);
        // No need to do validation.
        mNameStatus = new Status(IStatus.OK, "not_used", IStatus.OK, "No "
                                        + "information required. You can "
                                        + "hit \"NEXT\" button.", null);
        // Shows the OK text straight away; validateName then runs again at the end of this method
        // and replaces it with its own result.
        this.applyToStatusLine(mNameStatus);
    } else {
        // Set default values to map.
        mWizard.mMr.setProperty(mWizard.mPlatform,
                                DbProperties.NLS,
                                IConnInfo.NlsType.US7ASCII.name());
        // For a new repository, the model starts with US7ASCII as the NLS type and the default
        // driver path until the user changes them.
        mWizard.mMr.setProperty(mWizard.mPlatform,
            DbProperties.DRIVERLOCATION,
            DataSource4Db.DRIVER_DEFAULT_PATH);
    }
    // Run validation.
    this.validateName();
}



private void initialize()
    
{
    // The wizard is only available once the page is attached to it, so this runs from
    // createControl and not from the constructor.
    mWizard = (AB_Ai2AddMainWizard)this.getWizard();
    
    mPropTexts  = new Text[mPropSize];
    mPropStatus = new IStatus[mPropSize];
    
    // Every status starts at OK with an empty message, which applyToStatusLine turns into "no
    // message" rather than an error.
    mNameStatus = new Status(IStatus.OK, "not_used", IStatus.OK, "", null);
    for (int i = 0; i < mPropSize; i++)
    {
        mPropStatus[i] = new Status(IStatus.OK, "not_used", IStatus.OK, "", null);
    }
    
} // [END] initialize()



public void createControl(Composite parent)
    
{
    this.initialize();
    
    // Each row has three cells (label, input and example), so every row must add exactly three
    // controls to stay aligned.
    final int numColumns = 3;
    
    Label label;
    GridData gridData;
    Text text;
    Combo combo;
    Composite container = null;
    
    // Create parent composite instance.
    container = new Composite(parent, SWT.NULL);
    // Add grid layout on parent.
    GridLayout layout = new GridLayout();
    layout.numColumns = numColumns;
    container.setLayout(layout);
    
    // For name section
    label = new Label(container, SWT.NONE);
    label.setText("MR Name");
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
            // Validates on key release so that the text already holds the typed character; each
            // keystroke updates the model and the buttons.
            validateName();
        }
        
    });
    
    label = new Label(container, SWT.NONE);
    label.setText("ex.) mr123");
    label.setLayoutData(Template4FormDialog.getLabelGridData());
    
    // For properties section
    for (final DbProperties prop : DbProperties.values())
    {
        int index = prop.ordinal();
        
        // If current property is NLS, then Use Combo instead of Text
        if (index == DbProperties.NLS.ordinal())
        {
            // For label
            label = new Label(container, SWT.NONE);
            label.setText(prop.getLabel());
            label.setLayoutData(Template4FormDialog.getLabelGridData());
            
            // For combo box
            combo = new Combo(container, SWT.READ_ONLY);
            for (IConnInfo.NlsType nlsType : IConnInfo.NlsType.values())
            {
                combo.add(nlsType.getNlsName());
            }
            combo.setLayoutData(Template4FormDialog.getComboGridData());
            // Shows the first NlsType; onEnterPage sets the model to US7ASCII separately, so the
            // combo and the model agree only if US7ASCII is listed first.
            combo.select(0);
            mCombo4NlsTypes = combo;
            
            // For example label
            label = new Label(container, SWT.NONE);
            label.setText(prop.getDefaultValue());
            gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
            label.setLayoutData(gridData);
            
            mCombo4NlsTypes.addFocusListener(new FocusListener()
            {
                
                @Override
                public void focusGained(FocusEvent uEvent)
                {
                    // Do Nothing
                }
                
                @Override
                public void focusLost(FocusEvent uEvent)
                {
                    // The model takes the combo value only when focus leaves the combo, stored as
                    // the trimmed display text.
                    mWizard.mMr.setProperty(mWizard.mPlatform,
                                            prop,
                                            mCombo4NlsTypes.getText().trim());
                }
                
            });
        }
        // if not, use Text instead of Combo.
        else
        {
            // For label
            label = new Label(container, SWT.NONE);
            label.setText(prop.getLabel());
            label.setLayoutData(Template4FormDialog.getLabelGridData());
            
            // For text
            text = new Text(container, SWT.NONE);
            text.setLayoutData(Template4FormDialog.getTextGridData());
            // Stored by ordinal so onEnterPage and validateName can reach a property's field
            // through its DbProperties constant.
            mPropTexts[index] = text;
            
            // If current property is password, hide it with '*'
            if (index == DbProperties.PASSWORD.ordinal())
            {
                text.setEchoChar('*');
                // An empty third cell keeps the grid aligned because a password row shows no
                // example value.
                label = new Label(container, SWT.NONE);
                label.setText("");
                gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
                label.setLayoutData(gridData);
            }
            // If not, just show example text.
            else
            {
                // For example label
                label = new Label(container, SWT.NONE);
                label.setText(prop.getDefaultValue());
                gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
                label.setLayoutData(gridData);
            }
            
        }
        
    }
    // Only the name field and the NLS combo are in the tab order; the property texts are skipped.
    container.setTabList(new Control[] {mNameText, mCombo4NlsTypes});
    mNameText.setFocus();
    this.setControl(container);
    
} // [END] createControl()

private void applyToStatusLine(IStatus status)
{
     String message = status.getMessage();
     // An empty message becomes null so that no blank text is shown in the message area.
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
        // ERROR and any other severity go to the error message; isPageComplete and
        // canFlipToNextPage read that error message to decide, so this line also sets the button
        // state.
        default:
            setErrorMessage(message);
            setMessage(null);
            break;
    }
}

private IStatus findMostSevere()
{
    // Returns the first ERROR it finds, checking the name before the properties in ordinal order;
    // with no error the name status is returned, so its OK text is shown.
    if (mNameStatus.matches(IStatus.ERROR))
    {
        return mNameStatus;
    }
    
    for (int i = 0; i < mPropSize; i++)
    {
        if (mPropStatus[i].matches(IStatus.ERROR))
        {
            return mPropStatus[i];
        }
    }
    
    return mNameStatus;
}



@Override
public boolean isPageComplete()

{
    
    // STATE_NONE blocks both completion and Next, whatever the input.
    if (mWizard.mMrState == AB_Ai2AddMainWizard.STATE_NONE) return false;
    
    if (!mCanProcess) {
        return true;
    } else {
        // For example, if setName returns the text "bad" for a name, validateName builds an ERROR
        // status, the error message becomes "bad", and this returns false.
        if (this.getErrorMessage() == null) {
            return true;
        } else {
            return false;
        }
    }
} // [END] isPageComplete()



@Override
public IWizardPage getNextPage()

{
    
    AB_Ai2AddPlatform4MrPage page2 = ((AB_Ai2AddMainWizard)this.getWizard()).mAddPlatform4MrPage;
    // The next page is refreshed each time it is requested, so it picks up the name and address
    // now held in the shared model.
    page2.onEnterPage();
    return page2;
 
} // [END] getNextPage()



public boolean canFinish()

{
    // Always false here, so onEnterPage always picks the "Next" message.
    return false;
} // [END] canFinish()



@Override
public boolean canFlipToNextPage()
{
    if (mWizard.mMrState == AB_Ai2AddMainWizard.STATE_NONE) return false;
    
    if (!mCanProcess) {
        return true;
    } else {
        if (this.getErrorMessage() == null) {
            return true;
        } else {
            return false;
        }
    }
}



private void validateName()

{
    // Validate name and set the default jdbc driver path based on it.
    String name = mNameText.getText().trim();
    
    // setName returns an empty string when it accepts the name; any other text is the reason for
    // rejecting it.
    String res = mWizard.mMr.setName(name);
    if (res.length() > 0) {
        mNameStatus = new Status(IStatus.ERROR, 
                                "not_used",
                                0,
                                res,
                                null);
    } else {
        mNameStatus = new Status(IStatus.OK, "not_used",IStatus.OK, 
                                mCanFinishMsg, null);
        // The driver path is worked out again after each accepted name, using the wizard's driver
        // name, and is written both to the model and to the read-only DRIVERLOCATION field.
        String driverLocation = mWizard.mMr.getDefaultDriverLocation(mWizard.mMrDriverName);
        mWizard.mMr.setProperty(mWizard.mPlatform,
                                DbProperties.DRIVERLOCATION,
                                driverLocation);
        mPropTexts[DbProperties.DRIVERLOCATION.ordinal()].setText(driverLocation);
    }
    
    this.applyToStatusLine(this.findMostSevere());
    
    // The wizard buttons do not refresh on their own, so this makes the container ask
    // isPageComplete and canFlipToNextPage again.
    getWizard().getContainer().updateButtons();
    
} // [END] validateName()

}
