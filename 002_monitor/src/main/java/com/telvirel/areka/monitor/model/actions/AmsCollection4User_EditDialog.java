/*
 * Lets the user rename one monitor folder, an AmsCollection4User. createDialogArea builds a form
 * section that shows the folder's current name read-only beside an empty field for the new name.
 * When OK is pressed, okPressed trims the field into mNewMonitorFolderName and validateInputValues
 * checks it. DbManager4Monitor then stores the rename, and only after that is the in-memory folder
 * renamed and the dialog closed. Every failure shows a message dialog and returns early, so the
 * dialog stays open for another try. The form widgets are built with mToolkit and mForm, which are
 * inherited rather than declared here.
 */
package com.telvirel.areka.monitor.model.actions;

import com.telvirel.areka.monitor.model.AmsCollection4User;
import com.telvirel.areka.monitor.model.NodeCollection;
import com.telvirel.areka.monitor.template.Dialog4Ams;
import com.telvirel.areka.monitor.util.DbManager4Monitor;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.InputValidator;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class AmsCollection4User_EditDialog extends Dialog4Ams 
{
	private Logger 	mLogger = Logger.getLogger(this.getClass());

	// ==========================================================================================
	// Instace Variables
	// ==========================================================================================
	private String 					mNewMonitorFolderName;
	/**
	 * The folder being renamed. Its name fills the read-only field and is changed only after the
	 * database update succeeds. mNewMonitorFolderName above is set only in okPressed, so
	 * validateInputValues must not run before okPressed has set it.
	 */
	private AmsCollection4User 		mAmsCollection4User;

	// ==========================================================================================
	// Widget Variables
	// ==========================================================================================	
	private Text mFolderName;
	
	// ==========================================================================================
	// Constructor
	// ==========================================================================================	


	public AmsCollection4User_EditDialog(Shell shell, AmsCollection4User aAmsCollection4User)
	{
		super(shell);
		
		this.mAmsCollection4User = aAmsCollection4User;
	}

	// ==========================================================================================
	// Customized Methods for UI controls 
	// ==========================================================================================	

    protected void configureShell(Shell newShell) 
    {
		super.configureShell(newShell);
		
		newShell.setText("Edit Monitor Folder");	
	}

	/**
     * Disposes of this dialog and its new name text field.
     */
	
	public void dispose()
	{
		super.dispose();
		
		// mFolderName stays null until createDialogArea runs, hence the guard.
		if(mFolderName != null) mFolderName.dispose();
	}
	
	/**
	 * Creates and returns the contents of the upper part of this dialog (above the button bar).
	 * 
	 * @param parent the parent composite to contain the dialog area
	 * @return the dialog area control
	 */
	protected Control createDialogArea(Composite parent) 
	{
		// Passed to setSize for both text fields; their final size is set by the GridLayout.
		int width = 200;
		
		/*
		 * Initiating the mToolkit and Scrolled Form
		 */
		mToolkit = new FormToolkit(parent.getDisplay());
		mForm = mToolkit.createScrolledForm(parent);
	    mForm.getBody().setLayout(new GridLayout(1, false));
	    
	    /*
	     * Section with a title bar and a description
	     */
	    Section section = mToolkit.createSection(
	    		mForm.getBody(),
	    		Section.DESCRIPTION|Section.TITLE_BAR);
	    section.setText("Monitor Folder Identifier");
	    section.setDescription("Unique Monitor Folder Name, max. 128 characters");

	    Composite sectionComposite = mToolkit.createComposite(section,SWT.NONE);
	    // Two equal-width columns put each label on the left and its text field on the right, one
	    // pair per row.
	    sectionComposite.setLayout(new GridLayout(2, true));
	    mToolkit.paintBordersFor(sectionComposite);
		
	    // One set of style flags is reused by all four controls: fill the cell width, align at its
	    // start and centre vertically.
	    int wConnectionInfo = GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER;
	    
	    // ======================================================== 
	    // Current Name
	    // ======================================================== 
	    Label lblDbName = mToolkit.createLabel(sectionComposite, "Current Name");
	    GridData gdLblInstanceName = new GridData(wConnectionInfo);
	    lblDbName.setLayoutData(gdLblInstanceName);
	    
	    // READ_ONLY lets the user see but not edit the name the folder had when the dialog opened.
	    Text currName = mToolkit.createText(sectionComposite, mAmsCollection4User.getName(), SWT.READ_ONLY);
	    currName.setSize(width, 50);
	    GridData grtextMonName = new GridData(wConnectionInfo);
	    currName.setLayoutData(grtextMonName);
	    
	    // ======================================================== 
	    // New Name
	    // ======================================================== 
	    Label lblFolderName = mToolkit.createLabel(sectionComposite, "New Name");
	    GridData gdlblMonitorName = new GridData(wConnectionInfo);
	    lblFolderName.setLayoutData(gdlblMonitorName);
	    
	    // Starts empty, so the user must type the whole new name; a blank entry is rejected in
	    // validateInputValues.
	    mFolderName = mToolkit.createText(sectionComposite, "");
	    mFolderName.setSize(width, 50);
	    GridData gdFolderName = new GridData(wConnectionInfo);
	    mFolderName.setLayoutData(gdFolderName);
	    
	    // ======================================================== 
	    // Section Client
	    // ======================================================== 
	    section.setClient(sectionComposite);
	    
	    GridData gridData = new GridData(GridData.FILL_BOTH);
	    section.setLayoutData(gridData);
	    
	    // Gives the new-name field the keyboard focus so typing starts there.
	    mFolderName.setFocus();
	    
		return parent; 
	}
	
	// ==========================================================================================
	// User input validator method 
	// ==========================================================================================	

    private String validateInputValues()
    {
    	// Stays empty when every check passes; okPressed reads an empty result as success and any
    	// text as the message to show.
    	StringBuffer errMessage = new StringBuffer();
    	// Holds assertValidId's result between the second branch's condition and its cause line.
    	String tmpStr = null;
    	
    	/*
    	 * Validate the folder name
    	 */
    	if (mNewMonitorFolderName.length() < 1)
    	{
    		// The checks form an else-if chain, so only the first failure is reported, and a blank
    		// name never reaches the id or uniqueness checks. Because okPressed trims first, a
    		// name of only spaces has length 0 and lands here.
    		StringBuffer logBuf= new StringBuffer();
    		logBuf.append('\n').append('\n');
    		logBuf.append("[WARN-XXX] Unable to update Monitor Folder");
    		logBuf.append('\n');
    		logBuf.append("[CAUSE] Blank is not allowed");
    		logBuf.append('\n');
    		logBuf.append("[ACTION] Please provide name for Monitor Folder");
    		logBuf.append('\n');
    		mLogger.warn(logBuf);
    		errMessage.append(logBuf);
    	}
    	else if (!(tmpStr=InputValidator.assertValidId(mNewMonitorFolderName)).isEmpty())
    	{
    		// assertValidId returns an empty string for a valid id and otherwise a reason, which
    		// is appended to the cause line.
    		StringBuffer logBuf= new StringBuffer();
    		logBuf.append('\n').append('\n');
    		logBuf.append("[WARN-XXX] Unable to update Monitor Folder");
    		logBuf.append('\n');
    		logBuf.append("[CAUSE] Name is not valid ").append(tmpStr);
    		logBuf.append('\n');
    		logBuf.append("[ACTION] Please provide valid name");
    		logBuf.append('\n');
    		mLogger.warn(logBuf);
    		errMessage.append(logBuf);
    	}
    	else if (!((NodeCollection)(mAmsCollection4User.getAmsRoot().getEntry("Monitors")))
    			.isUniqueAms(mNewMonitorFolderName))
    	{
    		// Uniqueness is judged by isUniqueAms on the node stored under the root's "Monitors"
    		// entry, cast to NodeCollection.
    		StringBuffer logBuf= new StringBuffer();
    		logBuf.append('\n').append('\n');
    		logBuf.append("[WARN-XXX] Unable to update Monitor Folder");
    		logBuf.append('\n');
    		logBuf.append("[CAUSE] Name already has been used: ").append(mNewMonitorFolderName);
    		logBuf.append('\n');
    		logBuf.append("[ACTION] Please provide a unique name");
    		logBuf.append('\n');
    		mLogger.warn(logBuf);
    		errMessage.append(logBuf);
    	}
    	
		return errMessage.toString();
    }
	
	// ==========================================================================================
	// UI Action methods
	// ==========================================================================================	

	/**
	 * Notifies this dialog that its ok button has been pressed.
	 * <p>
	 * Validates the new name, stores it and renames the Monitor Folder before closing the dialog.
	 * </p>
	 */
	protected void okPressed() 
	{
		// Trimmed before validation, so spaces around the name are neither checked nor stored; "
		// ops  " becomes "ops".
		mNewMonitorFolderName = mFolderName.getText().trim();

		String errMessage;
		// Returning without super.okPressed keeps the dialog open with the user's text so it can
		// be corrected.
		if((errMessage=validateInputValues()).length() > 0)
		{
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, errMessage);
			return;
		}

		// Storage is updated before the model, and a non-empty return is taken as the error text.
		// On failure the in-memory name stays unchanged.
		if((errMessage=DbManager4Monitor.getDefault().updateAmsCollection4User(
						mAmsCollection4User, mNewMonitorFolderName)).length() > 0)
		{
			StringBuffer errBuf= new StringBuffer();
			errBuf.append('\n').append('\n');
			errBuf.append("[ERROR-XXX] Unable to update Monitor Folder");
			errBuf.append('\n');
			errBuf.append("[CAUSE] Error while udpate Monitor Folder with embedded storage");
			errBuf.append('\n');
			// The storage layer's own message sits between the cause and action lines.
			errBuf.append(errMessage);
			errBuf.append("[ACTION] Please contact Support Center");
			errBuf.append('\n');
			mLogger.error(errBuf);
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, errBuf.toString());
			return;
		} 
		// Reached only after the stored rename succeeded, keeping the model and storage in step.
		mAmsCollection4User.changeName(mNewMonitorFolderName);

		// JFace's okPressed sets the OK return code and closes the dialog.
		super.okPressed();
	}
	
}
