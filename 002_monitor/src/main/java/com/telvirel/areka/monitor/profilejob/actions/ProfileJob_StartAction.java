/*
 * Starts the profile jobs selected in a table once the user confirms. run() turns the viewer's
 * selection into an array and shows their names for confirmation. If the dialog returns 0, it
 * calls enableProfileJob on each job in selection order and gathers all non-empty error texts into
 * a single warning dialog. It then resynchronizes the entry object's job list, so the table is
 * refreshed even when some jobs failed to start. The entry object and the viewer are fixed at
 * construction.
 */
package com.telvirel.areka.monitor.profilejob.actions;

import com.telvirel.areka.monitor.plugin.MonitorPlugin;
import com.telvirel.areka.monitor.profilejob.AmsEntry4ProfileJob;
import com.telvirel.areka.util.common.SystemProperty;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.xmlrpc.ProfileJob;

import java.util.Iterator;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.ui.IWorkbenchWindow;

public class ProfileJob_StartAction extends Action {
	
	public static final String ID = ProfileJob_StartAction.class.getName();
	
	private Logger mLogger = Logger.getLogger(this.getClass());
	
	private IWorkbenchWindow mIWorkbenchWindow;
	
	private IStructuredSelection mSelection;
	
	private AmsEntry4ProfileJob mAmsEntry4ProfileJob;
	
	private TableViewer mTableViewer;
	
	public ProfileJob_StartAction(
			final IWorkbenchWindow window,
			AmsEntry4ProfileJob amsEntry4ProfileJob,
			final TableViewer tableViewer) {
		
		this.mIWorkbenchWindow = window;
		this.mAmsEntry4ProfileJob = amsEntry4ProfileJob;
		this.mTableViewer = tableViewer;
		
		setId(ID);
		// The ampersand makes the following letter the mnemonic key in menus.
		setText("&Start Profile Job(s)");
		setToolTipText("Start the profile job(s)");
		setImageDescriptor(MonitorPlugin.getDefault().getImageDescriptor(
				MonitorPlugin.IMAGE.PROFILEJOB_START.getFileName()));
	}
	
	public void dispose() {
		// doing nothing
	}
	
	@Override
	public void run() {
		
		mLogger.debug("ProfileJob_StartAction called");
		
		StringBuffer warnMessage = new StringBuffer();
		
		// Get the selected profile jobs to be started
		StructuredSelection structuredSelection = (StructuredSelection)mTableViewer.getSelection();
		// The selection must hold only ProfileJob elements, or the cast fails. An empty selection
		// gives an empty array, a prompt with no names and, on confirmation, no enable calls.
		Iterator it = structuredSelection.iterator();
		int selectedCount = structuredSelection.size();
		ProfileJob[] selectedList = new ProfileJob[selectedCount]; 
		for (int i = 0; it.hasNext(); i++) {
			selectedList[i] = (ProfileJob)it.next();
		}
		
		warnMessage.append("Are you sure to start the following profile job(s) ?");
		
		for (int i = 0; i < selectedCount; i++) {
			
			warnMessage.append("\n");
			warnMessage.append(" * ");
			warnMessage.append(selectedList[i].getJobName());
		}
		
		int userChoice = UserMessage.opendMessageDialog(
				3,
				warnMessage.toString());
		
		// Only a dialog result of 0 proceeds. Every other result returns at once, without calling
		// the entry object.
		if (userChoice == 0) {
			
			StringBuffer errorBuffer = new StringBuffer();
			for (int i = 0; i < selectedCount; i++) {
				
				// An empty returned string means the job started, and failures do not stop the
				// loop. Example: with A, B and C selected and only A returning "refused", the
				// summary lists a single entry, " * A: refused".
				String errorMessage = mAmsEntry4ProfileJob.enableProfileJob(selectedList[i]);
				if (errorMessage.length() > 0) {
					
					errorBuffer.append(SystemProperty.getNewLines(1));
					errorBuffer.append(" * ");
					errorBuffer.append(selectedList[i].getJobName());
					errorBuffer.append(": ");
					errorBuffer.append(errorMessage);
				}
			}
			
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
								"Failed to start the following profile job(s)",
								errorMessageBuffer.toString(),
								"Please verify AMOND is working, then try again."));
			}
			
			// Refreshes the list after any mix of successes and failures, so the table shows the
			// state the entry object now reports.
			mAmsEntry4ProfileJob.synchProfileJobList();
		}
		else {
			return;
		}
		
		mLogger.debug("ProfileJob_StartAction successfully finished");
	}
	
}
