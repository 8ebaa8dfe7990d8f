/*
 * Shows every property of an existing profile job except the two status properties, in text fields
 * filled from that job, and lets the user change the editable ones. Activation, job name and query
 * text are read-only on a gray background and left out of the tab order, yet their values are
 * still read back into the modified job. On OK, validateInputValues builds a modified job from all
 * fields and returns a warning text. When that text is empty, updateProfileJobProperties receives
 * the original and the modified job, and only an empty error string from it closes the dialog.
 */
package com.telvirel.areka.monitor.profilejob.actions;

import com.telvirel.areka.monitor.profilejob.AmsEntry4ProfileJob;
import com.telvirel.areka.monitor.template.Dialog4Ams;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.xmlrpc.ProfileJob;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ProfileJob_EditDialog extends Dialog4Ams {

    private Logger mLogger = Logger.getLogger(this.getClass());
    
    private AmsEntry4ProfileJob mAmsEntry4ProfileJob;
    /**
     * The job selected in the table; it fills the fields and is passed to the update as the
     * reference next to the modified job.
     */
    private ProfileJob originalProfileJob;
    /**
     * Rebuilt from the fields on each press of OK.
     */
    private ProfileJob modifiedProfileJob;
    
    /**
     * Indexed by property ordinal; only the STATUS and STATUS_DESCRIPTION slots stay null.
     */
    private Text[] mInputTexts = new Text[ProfileJob.Properties.values().length];
    
    private ArrayList<Control> mTabList = new ArrayList<Control>();
    
    
    protected int mLabelWidth = 170;
    @Override
    protected GridData getLabelGridData() {
        GridData gridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        gridData.heightHint = this.mLabelHeight;
        gridData.widthHint  = this.mLabelWidth;
        return gridData;
    }
    

    public ProfileJob_EditDialog(Shell iShell, AmsEntry4ProfileJob aAmsEntry4ProfileJob, ProfileJob aOriginalProfileJob) {
        super(iShell);
        mAmsEntry4ProfileJob = aAmsEntry4ProfileJob;
        originalProfileJob = aOriginalProfileJob;
    }
    
    
    public void dispose() {
        super.dispose();
        
        if(null != mInputTexts) {
            for (int i = 0; i < mInputTexts.length; i++) {
                // slots for the status properties hold no text field
                if(null != mInputTexts[i]) {
                    mInputTexts[i].dispose();
                }
            }
        }
    }



    @Override
    protected void configureShell(Shell iShell) {
        super.configureShell(iShell);
        iShell.setText("Edit the profile job");
    }
    
    
    @Override
    protected Control createDialogArea(Composite iParent) {

        Composite top1 = iParent;
        mToolkit = new FormToolkit(iParent.getDisplay());
        mForm = mToolkit.createScrolledForm(iParent);
        mForm.getBody().setLayout(new GridLayout(1, true));
        Section section = mToolkit.createSection(mForm.getBody(), Section.TITLE_BAR | Section.DESCRIPTION);
        section.setText("Edit Profile Job");
        
        Composite composite = mToolkit.createComposite(section, SWT.WRAP);
        composite.setLayout(new GridLayout(2, mEqualColumns));
        mToolkit.paintBordersFor(composite);
        
        for (ProfileJob.Properties property : ProfileJob.Properties.values()) {
            
            int index = property.ordinal();

            if(index == ProfileJob.Properties.STATUS.ordinal() || index == ProfileJob.Properties.STATUS_DESCRIPTION.ordinal()) {
                continue;
            }
            
            mToolkit.createLabel(composite, property.getTitle()).setLayoutData(getLabelGridData());
            
            // Every field here, activation and query text included, is a single-line text created
            // with the default style, unlike the combo and multi-line field of the add dialog.
            mInputTexts[index] = mToolkit.createText(composite, "");
            mInputTexts[index].setText(originalProfileJob.getProperty(property.ordinal()));
            mInputTexts[index].setLayoutData(getTextGridData());
            mInputTexts[index].setToolTipText(property.getTooltop());
            // The read-only fields keep their original values, so the job name in the modified job
            // equals the original one, and validation makes no uniqueness check.
            if(index == ProfileJob.Properties.ACTIVATED.ordinal() || index == ProfileJob.Properties.JOB_NAME.ordinal() || index == ProfileJob.Properties.QUERY_TEXT.ordinal()) {
                mInputTexts[property.ordinal()].setEditable(false);
                mInputTexts[property.ordinal()].setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
            }
            else {
                // Only editable fields enter the tab list, so the first editable property gets the
                // initial focus below.
                mTabList.add(mInputTexts[index]);
            }
        }
        
        composite.setTabList(mTabList.toArray(new Control[mTabList.size()]));
        
        section.setClient(composite);
        section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        mTabList.get(0).setFocus();
        
        return top1;
    }

    
    private String validateInputValues() {

        StringBuffer warnMessage = new StringBuffer();
        
        // A fresh job is built per call, so values from an earlier rejected attempt do not carry
        // over.
        modifiedProfileJob = new ProfileJob();
        
        StringBuffer errors = new StringBuffer();
        for (ProfileJob.Properties property : ProfileJob.Properties.values()) {
            
            int index = property.ordinal();
            
            if(index == ProfileJob.Properties.STATUS.ordinal() || index == ProfileJob.Properties.STATUS_DESCRIPTION.ordinal()) {
                continue;
            }

            // Read-only fields are read as well, so the modified job holds every non-status
            // property and not just the edited ones.
            String newValue = mInputTexts[index].getText().trim();
            errors.append(modifiedProfileJob.setProperty(index, newValue));
        }
        
        if(errors.length() > 0) {
            if(errors.length() > 0) {
                warnMessage.append('\n');
                warnMessage.append('\n');
                warnMessage.append("[WARN-XXX] Unable to update Profile Job");
                warnMessage.append("\n\n");
                warnMessage.append("[CAUSE] Invalid values as follows");
                warnMessage.append(errors);
                warnMessage.append("\n\n");
                warnMessage.append("[ACTION] Please provide valid values");
                warnMessage.append('\n');
                mLogger.warn(errors);
            }
        }
        
        String[] emptyPropertyNames = modifiedProfileJob.getEmptyProperties();
        int emptyFields = emptyPropertyNames.length;
        
        // Empty fields are reported only when no value was invalid; if both problems occur, only
        // the invalid values appear.
        if(warnMessage.length() == 0 && emptyFields > 0) {
            StringBuffer aErrors = new StringBuffer();
            aErrors.append('\n');
            aErrors.append('\n');
            aErrors.append("[WARN-XXX] Unable to update Profile Job");
            aErrors.append("\n\n");
            aErrors.append("[CAUSE] Some fields are missing as follows ");
            for(int i = 0; i < emptyFields; i++) {
                aErrors.append("\n * ");
                aErrors.append(emptyPropertyNames[i]);
            }
            aErrors.append("\n\n");
            aErrors.append("[ACTION] Please fill out empty field(s)");
            aErrors.append('\n');
            mLogger.warn(aErrors);
            warnMessage.append(aErrors);
        }
        
        return warnMessage.toString();
    }

    @Override
    protected void okPressed() {

        String warnMessage = validateInputValues();
        
        if(0 < warnMessage.length()) {
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, warnMessage);
            return ;
        }
        else {
            // An empty return means the update succeeded; any other text is wrapped into a warning
            // and the dialog stays open for another try.
            String errorMessage = mAmsEntry4ProfileJob.updateProfileJobProperties(originalProfileJob, modifiedProfileJob);
            if(0 < errorMessage.length()) {
                warnMessage = UserMessage.getWarnMessage("Fail to edit profile job", errorMessage, "Please verify input values and try agin");
                UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, warnMessage);
                return ;
            }
        }
        mLogger.info("Successfully updated the Profile Job");
        // Closing with OK is what makes the edit action reload the job list.
        super.okPressed();
    }
}
