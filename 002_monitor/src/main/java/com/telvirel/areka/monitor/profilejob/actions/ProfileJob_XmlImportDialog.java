/*
 * Lets the user choose which duplicated profile jobs from an XML import should replace the stored
 * ones. The caller passes in the duplicates and the AmsEntry4DbProfileJob. createDialogArea shows
 * the duplicates in a table built by TableBuilder4xmlImportProfileJob, where each row's data is a
 * ProfileJob. Select All and Clear All set the checked state of every row, Import hands each
 * checked job to the entry and closes with OK, and Cancel closes the dialog. configureShell fixes
 * the size at 927 by 300 and centres the shell on the first monitor.
 */
package com.telvirel.areka.monitor.profilejob.actions;

import com.telvirel.areka.monitor.profilejob.AmsEntry4DbProfileJob;
import com.telvirel.areka.monitor.template.Dialog4Ams;
import com.telvirel.areka.monitor.xml.TableBuilder4xmlImportProfileJob;
import com.telvirel.areka.util.common.ArekaColor;
import com.telvirel.areka.util.model.xmlrpc.ProfileJob;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

public class ProfileJob_XmlImportDialog extends Dialog4Ams
{	
	private Logger mLogger = Logger.getLogger(this.getClass());
	
	/**
	 * Shell size in pixels. Both fields stay zero until setDialogSize runs, and configureShell and
	 * setDialogPositionCenter read them.
	 */
	private int mWidth;
	private int mHeight;
	
	private AmsEntry4DbProfileJob mAmsEntry4DbProfileJob;
	private ArrayList<ProfileJob> mDuplicatedProfileJobList;
	
	/**
	 * Set in createDialogArea. buttonPressed reads its rows, so the buttons only work once the
	 * dialog area exists.
	 */
	private TableViewer mTableViewer;
	
	/**
	 * Hides the base class field of the same name, which holds 100. getLabelGridData is overridden
	 * here for that reason: the inherited version would still read 100.
	 */
	protected int mLabelWidth  = 250;
	

	protected void setDialogSize()
	{
		this.mWidth = 927;
		this.mHeight = 300;
	}

	/**
	 * Select All is made the default button, so pressing Enter checks every row instead of
	 * importing.
	 */
	protected void createButtonsForButtonBar(Composite aParent) 
	{
		this.createButton(aParent, IDialogConstants.SELECT_ALL_ID, "Select All", true);
		this.createButton(aParent, IDialogConstants.DESELECT_ALL_ID, "Clear All", false);
		
		this.createButton(aParent, IDialogConstants.OK_ID, "Import", false);
		this.createButton(aParent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	protected void configureShell(Shell aShell)
	{
		// setDialogSize must come first, because both setSize and the centring below read mWidth
		// and mHeight.
		this.setDialogSize();
		aShell.setSize(this.mWidth, this.mHeight);
		
		super.configureShell(aShell);
		aShell.setText("Duplicate(s) found during importing Profile Jobs");
		this.setDialogPositionCenter(aShell);
	}
	
	protected void setDialogPositionCenter(Shell aShell)
	{
		Monitor[] monitors = Display.getDefault().getMonitors();
		if(null != monitors)
		{
			// Centres with integer division on the first monitor's client area. For example, 1920
			// by 1080 gives x = (1920 - 927) / 2 = 496 and y = (1080 - 300) / 2 = 390. A screen
			// smaller than the dialog gives negative coordinates.
			aShell.setLocation((monitors[0].getClientArea().width - this.mWidth)/2, (monitors[0].getClientArea().height - this.mHeight)/2);
		}
	}

	protected GridData getLabelGridData()
	{
		GridData l_GridData = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
		l_GridData.heightHint = this.mLabelHeight;
		l_GridData.widthHint  = this.mLabelWidth;
		return l_GridData;
	}
	
	public ProfileJob_XmlImportDialog(Shell aParentShell,
			AmsEntry4DbProfileJob aAmsEntry4DbProfileJob,
			ArrayList<ProfileJob> aDuplicatedProfileJobList) 
	{
		super(aParentShell);

		this.mAmsEntry4DbProfileJob = aAmsEntry4DbProfileJob;
		this.mDuplicatedProfileJobList = aDuplicatedProfileJobList;
	}

	public void dispose() 
	{	
		super.dispose();
	}

	protected Control createDialogArea(Composite aComposite) 
	{
		/* Empty Line */
		new Label(aComposite, SWT.NONE);

		/**
		 * Create Profile Job List Section
		 */
		/* Show the message */
		Label l_Label = new Label(aComposite, SWT.NONE);
		l_Label.setBackground(ArekaColor.TABLE_WHITE);
		l_Label.setText(" Please select 'Duplicated Profile Job(s)' and press 'Import' button " +
				"to replace existing Profile Job(s).");
		
		/* Empty Line */
		new Label(aComposite, SWT.NONE);

		this.mTableViewer = new TableBuilder4xmlImportProfileJob(aComposite, this.mDuplicatedProfileJobList).getTableViewer();
		
		// FILL_BOTH lets the table take the space left under the labels and grow with the shell.
		GridData l_GridData = new GridData(GridData.FILL_BOTH);
		this.mTableViewer.getTable().setLayoutData(l_GridData);
		this.mTableViewer.getTable().pack();
		
		return aComposite;
	}
	
	protected void buttonPressed(int buttonId)
	{
		TableItem[] tableItems = this.mTableViewer.getTable().getItems();
		
		switch(buttonId)
		{
		case IDialogConstants.SELECT_ALL_ID:
			
			for(TableItem tableItem : tableItems)
			{
				tableItem.setChecked(true);
			}
			
			break;
		case IDialogConstants.DESELECT_ALL_ID:
			for(TableItem tableItem : tableItems)
			{
				tableItem.setChecked(false);
			}
			
			break;
		// Each checked row's ProfileJob goes to removeProfileJob and then to addProfileJob, in
		// that order. Unchecked rows are skipped, and okPressed closes the dialog only after every
		// row is handled.
		case IDialogConstants.OK_ID:
			
			for(TableItem tableItem : tableItems)
			{
				if(tableItem.getChecked())
				{
					// The cast relies on the table builder storing a ProfileJob as each item's
					// data.
					ProfileJob profileJob = (ProfileJob)tableItem.getData();
					
					this.mAmsEntry4DbProfileJob.removeProfileJob(profileJob);				
					this.mAmsEntry4DbProfileJob.addProfileJob(profileJob);
				}
			}
			
			super.okPressed();
			
			break;
		case IDialogConstants.CANCEL_ID:
			
			super.cancelPressed();
			
			break;
		
		// Any other button id does nothing, since super.buttonPressed is not called.
		default:
			
			break;
		}
	}
}
