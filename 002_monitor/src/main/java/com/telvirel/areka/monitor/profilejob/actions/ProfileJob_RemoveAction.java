/*
 * Removes the profile jobs selected in the database profile job table once the user confirms. From
 * construction until dispose(), the action listens to the workbench selection of the view with
 * ProfileJobView4Db.ID, and it enables itself only when exactly one ProfileJob is selected. run()
 * reads the selection from the table viewer, not from the stored mSelection, and lists the names
 * for confirmation. If the dialog returns 0, it calls removeProfileJob for each job and reports
 * all non-empty error texts together in one warning dialog.
 */
package com.telvirel.areka.monitor.profilejob.actions;

import com.telvirel.areka.monitor.plugin.MonitorPlugin;
import com.telvirel.areka.monitor.profilejob.AmsEntry4DbProfileJob;
import com.telvirel.areka.monitor.views.ProfileJobView4Db;
import com.telvirel.areka.util.common.SystemProperty;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.xmlrpc.ProfileJob;

import java.util.Iterator;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

public class ProfileJob_RemoveAction extends Action implements ActionFactory.IWorkbenchAction, ISelectionListener {
	
	public static final String ID = ProfileJob_RemoveAction.class.getName();
	
	private Logger mLogger = Logger.getLogger(this.getClass());
	
	private IWorkbenchWindow mIWorkbenchWindow;
	
	private IStructuredSelection mSelection;
	
	private AmsEntry4DbProfileJob mAmsEntry4DbProfileJob;
	
	private TableViewer mTableViewer;
	
	public ProfileJob_RemoveAction(
			final IWorkbenchWindow window,
			AmsEntry4DbProfileJob amsEntry4DbProfileJob,
			final TableViewer tableViewer) {
		
		this.mIWorkbenchWindow = window;
		this.mAmsEntry4DbProfileJob = amsEntry4DbProfileJob;
		this.mTableViewer = tableViewer;
		
		setId(ID);
		// The ampersand makes the following letter the mnemonic key in menus.
		setText("&Remove Profile Job(s)");
		setToolTipText("Remove profile job(s)");
		setImageDescriptor(MonitorPlugin.getDefault().getImageDescriptor(
				MonitorPlugin.IMAGE.PROFILEJOB_REMOVE.getFileName()));
		
		// Registration needs a non-null window. dispose() must be called to unregister, or the
		// selection service keeps calling selectionChanged on this action.
		this.mIWorkbenchWindow.getSelectionService().addSelectionListener(
				ProfileJobView4Db.ID, this);
	}
	
	public void dispose() {
		mIWorkbenchWindow.getSelectionService().removeSelectionListener(ProfileJobView4Db.ID, this);
	}
	
	public void selectionChanged(IWorkbenchPart part, ISelection sel) {
		if(sel instanceof IStructuredSelection)
		{
			this.mSelection = (IStructuredSelection) sel;
			// Example: one selected row holding a ProfileJob enables the action. Two rows, no
			// rows, or one row of another type disable it.
			this.setEnabled(this.mSelection.size() == 1 && this.mSelection.getFirstElement() instanceof ProfileJob);
		}
		else           
		{
			// A selection that is not structured, such as a text selection, always disables the
			// action.
			this.setEnabled(false);
		}
	}
	
	@Override
	public void run() {
		
		mLogger.debug("ProfileJob_RemoveAction called");
		
		StringBuffer warnMessage = new StringBuffer();
		
		// Get the selected profile jobs to be removed
		StructuredSelection structuredSelection = (StructuredSelection)mTableViewer.getSelection();
		// The selection must hold only ProfileJob elements, or the cast fails. The array is filled
		// in iterator order, so the prompt and the removals follow the order of the table
		// selection.
		Iterator it = structuredSelection.iterator();
		int selectedCount = structuredSelection.size();
		ProfileJob[] selectedList = new ProfileJob[selectedCount]; 
		for (int i = 0; it.hasNext(); i++) {
			selectedList[i] = (ProfileJob)it.next();
		}
		
		warnMessage.append("Are you sure to remove the following profile job(s) ?");
		
		for (int i = 0; i < selectedCount; i++) {
			
			warnMessage.append("\n");
			warnMessage.append(" * ");
			warnMessage.append(selectedList[i].getJobName());
		}
		
		int userChoice = UserMessage.opendMessageDialog(
				3,
				warnMessage.toString());
		
		// Only a dialog result of 0 removes anything. Any other result returns before any job is
		// touched.
		if (userChoice == 0) {
			
			StringBuffer errorBuffer = new StringBuffer();
			for (int i = 0; i < selectedCount; i++) {
				
				// Each job is removed independently, so a failure does not stop the jobs after it.
				// An empty returned string means success, and any other text becomes one " * name:
				// message" entry.
				String errorMessage = mAmsEntry4DbProfileJob.removeProfileJob(selectedList[i]);
				if (errorMessage.length() > 0) {
					
					errorBuffer.append(SystemProperty.getNewLines(1));
					errorBuffer.append(" * ");
					errorBuffer.append(selectedList[i].getJobName());
					errorBuffer.append(": ");
					errorBuffer.append(errorMessage);
				}
			}
			
			// Nothing is shown when every removal returned an empty string.
			if (errorBuffer.length() > 0) {
				
				StringBuffer errorMessageBuffer = new StringBuffer();
				/**
				 * <Message>
				 * 
				 * -------------------------------------------------------------------------------
				 *  * [Profile Job Name 1]: Message 1
				 *  * [Profile Job Name 2]: Message 2
				 * -------------------------------------------------------------------------------
				 * 
				 * Please verify AMOND is working, then try again.
				 */
				errorMessageBuffer.append(SystemProperty.getNewLines(1));
				errorMessageBuffer.append(SystemProperty.getHorizontalLine4MsgBox());
				errorMessageBuffer.append(errorBuffer.toString());
				errorMessageBuffer.append(SystemProperty.getNewLines(1));
				errorMessageBuffer.append(SystemProperty.getHorizontalLine4MsgBox());
				
				UserMessage.opendMessageDialog(
						2,
						UserMessage.getWarnMessage(
								"Failed to remove the following profile job(s)",
								errorMessageBuffer.toString(),
								"Please verify AMOND is working, then try again."));
			}
		}
		else {
			return;
		}
		
		mLogger.debug("ProfileJob_AddAction successfully finished");
	}
	
}
