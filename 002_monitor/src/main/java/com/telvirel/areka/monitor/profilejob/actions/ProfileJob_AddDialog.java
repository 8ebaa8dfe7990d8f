/*
 * Collects the fields of a new profile job in a form, checks them locally and hands the resulting
 * job to the entry to be added. createDialogArea builds one labelled input per property, with a
 * read-only combo for the activation state and text fields for the rest, and skips the two status
 * properties. When OK is pressed, validateInputValues copies the widget values into a fresh
 * ProfileJob and returns a warning text; only an empty warning leads to addProfileJob, and only an
 * empty error string from that call closes the dialog with OK. Building, validation and disposal
 * share the text fields through an array indexed by property ordinal.
 */
package com.telvirel.areka.monitor.profilejob.actions;

import com.telvirel.areka.monitor.profilejob.AmsEntry4DbProfileJob;
import com.telvirel.areka.monitor.template.Dialog4Ams;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.xmlrpc.ProfileJob;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ProfileJob_AddDialog extends Dialog4Ams {

    private Logger mLogger = Logger.getLogger(this.getClass());
    
    private AmsEntry4DbProfileJob mAmsEntry4ProfileJob;
    private ProfileJob mProfileJob;
    
    /**
     * Indexed by ProfileJob.Properties ordinal; the slots of ACTIVATED, STATUS and
     * STATUS_DESCRIPTION stay null because those properties get no text field.
     */
    private Text[] mInputTexts = new Text[ProfileJob.Properties.values().length];
    private Combo mComboActivate;
    
    /**
     * Input controls in creation order, used both as the tab order and to pick the control that
     * gets the initial focus.
     */
    private ArrayList<Control> mTabList = new ArrayList<Control>();
    
    protected int mLabelWidth = 170;
    /**
     * Labels are right-aligned, with the width hint of 170 set in this class and the height hint
     * taken from the base dialog.
     */
    @Override
    protected GridData getLabelGridData() {
        GridData gridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        gridData.heightHint = this.mLabelHeight;
        gridData.widthHint  = this.mLabelWidth;
        return gridData;
    }
    

    public ProfileJob_AddDialog(Shell iShell, AmsEntry4DbProfileJob aAmsEntry4ProfileJob) {
        super(iShell);
        mAmsEntry4ProfileJob = aAmsEntry4ProfileJob;
    }
    
    
    public void dispose() {
        super.dispose();
        
        if(null != mInputTexts) {
            for (int i = 0; i < mInputTexts.length; i++) {
                // slots for the combo and status properties hold no text field
                if(null != mInputTexts[i]) {
                    mInputTexts[i].dispose();
                }
            }
        }
        
        mComboActivate.dispose();
    }



    @Override
    protected void configureShell(Shell iShell) {
        super.configureShell(iShell);
        iShell.setText("Add a new profile job");
    }
    
    
    @Override
    protected Control createDialogArea(Composite iParent) {

        Composite top1 = iParent;
        mToolkit = new FormToolkit(iParent.getDisplay());
        mForm = mToolkit.createScrolledForm(iParent);
        mForm.getBody().setLayout(new GridLayout(1, true));
        Section section = mToolkit.createSection(mForm.getBody(), Section.TITLE_BAR | Section.DESCRIPTION);
        section.setText("New Profile Job");
        
        Composite composite = mToolkit.createComposite(section, SWT.WRAP);
        composite.setLayout(new GridLayout(2, mEqualColumns));
        mToolkit.paintBordersFor(composite);
        
        // Iterating in enum order keeps the rows, the tab order and the array slots in line with
        // the property ordinals.
        for (ProfileJob.Properties property : ProfileJob.Properties.values()) {
            int index = property.ordinal();
            if(index == ProfileJob.Properties.ACTIVATED.ordinal()) {
                mToolkit.createLabel(composite, property.getTitle()).setLayoutData(getLabelGridData());
                mComboActivate = new Combo(composite, SWT.READ_ONLY);
                mComboActivate.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER));
                for (ProfileJob.Status activation : ProfileJob.Status.values()) {
                    mComboActivate.add(activation.getValue());
                }
                // The items were added in Status.values() order, so the ordinal of enabled is also
                // its index in the combo; new jobs default to enabled.
                mComboActivate.select(ProfileJob.Status.enabled.ordinal());
                mComboActivate.setToolTipText(property.getTooltop());
                mTabList.add(mComboActivate);
            }
            else if(index == ProfileJob.Properties.STATUS.ordinal() || index == ProfileJob.Properties.STATUS_DESCRIPTION.ordinal()) {
                // do nothing
            }
            else {
                mToolkit.createLabel(composite, property.getTitle()).setLayoutData(getLabelGridData());
                int style = SWT.NULL;
                // The query text is the only multi-line, wrapping field; every other text field is
                // created with no style bits and is single-line.
                if(index == ProfileJob.Properties.QUERY_TEXT.ordinal()) {
                    style = SWT.MULTI|SWT.WRAP;
                }
                mInputTexts[index] = mToolkit.createText(composite, "", style);
                mInputTexts[index].setLayoutData(getTextGridData());
                mInputTexts[index].setToolTipText(property.getTooltop());
                mTabList.add(mInputTexts[index]);
            }
        }
        
        composite.setTabList(mTabList.toArray(new Control[mTabList.size()]));
        
        section.setClient(composite);
        section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        // The first entry is the control of the first property that is not a status property, so
        // that field gets the initial focus.
        mTabList.get(0).setFocus();
        
        // Returns the parent composite itself; the scrolled form was built inside it.
        return top1;
    }

    
    private String validateInputValues() {

        StringBuffer warnMessage = new StringBuffer();
        
        String status = null;
        
        // A new job is built on every call, so values from an earlier rejected attempt never carry
        // over into the one sent to the entry.
        mProfileJob = new ProfileJob();
        StringBuffer errors = new StringBuffer();
        int index = 0;
        
        String newValue = null;
        for (ProfileJob.Properties property : ProfileJob.Properties.values()) {
            index = property.ordinal();
            if(index == ProfileJob.Properties.ACTIVATED.ordinal()) {
                newValue = mComboActivate.getText().trim();
                // The text that setProperty returns for each value is appended; any non-empty
                // result below marks the input as invalid.
                errors.append(mProfileJob.setProperty(index, newValue));
            }
            else if(index == ProfileJob.Properties.STATUS.ordinal() || index == ProfileJob.Properties.STATUS_DESCRIPTION.ordinal()) {
                continue;
            }
            else {
                newValue = mInputTexts[index].getText().trim();
                errors.append(mProfileJob.setProperty(index, newValue));
            }
        }
        
        if(errors.length() > 0) {
            if(errors.length() > 0) {
                warnMessage.append('\n');
                warnMessage.append('\n');
                warnMessage.append("[WARN-XXX] Unable to create Profile Job");
                warnMessage.append("\n\n");
                warnMessage.append("[CAUSE] Invalid values as follows");
                warnMessage.append(errors);
                warnMessage.append("\n\n");
                warnMessage.append("[ACTION] Please provide valid values");
                warnMessage.append('\n');
                mLogger.warn(errors);
            }
        }
        
        String jobName = mProfileJob.getJobName();
        // The checks run one after another and each runs only while no earlier check has produced
        // a message. The uniqueness check needs the values to be valid, and the empty-field check
        // needs both earlier checks to pass, so the user sees one cause at a time. For example, an
        // invalid value together with a duplicate name reports only the invalid value.
        if(warnMessage.length() == 0 && mAmsEntry4ProfileJob.isExistProfileJobName(jobName)) {
            StringBuffer aErrors = new StringBuffer();
            aErrors.append('\n');
            aErrors.append('\n');
            aErrors.append("[WARN-XXX] Unable to create Profile Job");
            aErrors.append("\n\n");
            aErrors.append("[CAUSE] Name is not unique: ");
            aErrors.append(jobName);
            aErrors.append("\n\n");
            aErrors.append("[ACTION] Please provide unique name");
            aErrors.append('\n');
            mLogger.warn(aErrors);
            warnMessage.append(aErrors);
        }

        // getEmptyProperties is called every time, but its result is used only when no earlier
        // warning exists.
        String[] emptyPropertyNames = mProfileJob.getEmptyProperties();
        int emptyFields = emptyPropertyNames.length;
        
        if(warnMessage.length() == 0 && emptyFields > 0) {
            StringBuffer aErrors = new StringBuffer();
            aErrors.append('\n');
            aErrors.append('\n');
            aErrors.append("[WARN-XXX] Unable to create Profile Job");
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

        // A non-empty warning keeps the dialog open so the user can correct the fields and press
        // OK again.
        String warnMessage = validateInputValues();
        
        if(0 < warnMessage.length()) {
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, warnMessage);
            return ;
        }
        else {
            // An empty string from addProfileJob means success; any other text is wrapped into a
            // warning and the dialog stays open.
            String errorMessage = mAmsEntry4ProfileJob.addProfileJob(mProfileJob);
            if(0 < errorMessage.length()) {
                warnMessage = UserMessage.getWarnMessage("Fail to add profile job", errorMessage, "Please verify input values and try agin");
                UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, warnMessage);
                return ;
            }
        }
        mLogger.info("Successfully created a new Profile Job");
        // Closing with OK is what makes the add action reload the job list.
        super.okPressed();
    }
}
