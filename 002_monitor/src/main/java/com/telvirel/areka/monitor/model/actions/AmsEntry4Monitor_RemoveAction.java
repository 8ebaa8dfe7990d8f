/*
 * Removes one monitor entry chosen in the tree view, following the same pattern as the folder
 * remove action. It listens to selections from the TreeView part between construction and dispose,
 * and enables itself only for a single AmsEntry4Monitor. After the user confirms, the entry is
 * deleted from the database. On success its info view is closed and it is dropped from its parent
 * node; on failure an error is logged and shown.
 */
package com.telvirel.areka.monitor.model.actions;

import com.telvirel.areka.monitor.model.AmsEntry4Monitor;
import com.telvirel.areka.monitor.plugin.MonitorPlugin;
import com.telvirel.areka.monitor.util.DbManager4Monitor;
import com.telvirel.areka.monitor.views.InfoView;
import com.telvirel.areka.monitor.views.TreeView;
import com.telvirel.areka.util.common.UserMessage;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

public class AmsEntry4Monitor_RemoveAction 
				extends Action 
				implements 
					ActionFactory.IWorkbenchAction,
					ISelectionListener
{
	
	public static final String ID = AmsEntry4Monitor_RemoveAction.class.getName();
	
	private Logger mLogger = Logger.getLogger(this.getClass());

	private IWorkbenchWindow mIWorkbenchWindow;
	/**
	 * Set by selectionChanged and read in run, which takes its first element as an
	 * AmsEntry4Monitor.
	 */
	private IStructuredSelection mSelection;
	
	
	public AmsEntry4Monitor_RemoveAction(IWorkbenchWindow window)
	{
		mIWorkbenchWindow = window;
		
		setId(ID);
		setText("&Remove Monitor");
		setToolTipText("Remove Monitor");
		setImageDescriptor(
				MonitorPlugin.getDefault().getImageDescriptor(MonitorPlugin.IMAGE.AMSCOLLECTION4USER_REMOVE.getFileName()));
		
		// Registration is scoped to TreeView.ID; dispose removes exactly this listener.
		mIWorkbenchWindow.getSelectionService().addSelectionListener(TreeView.ID, this);
	}

	
	/**
	 * (non-Javadoc)
	 * @see org.eclipse.ui.actions.ActionFactory.IWorkbenchAction#dispose()
	 * 
	 * Whenever the action is no longer used, you should also make sure that it is removed as
	 * a selection listener from any services. This is explicitly done by calling the 
	 * dispose() method must also be implemented to meet this requirement.
	 */
	public void dispose()
	{
		mIWorkbenchWindow.getSelectionService().removeSelectionListener(TreeView.ID, this);
	}

	
	/**
	 * (non-Javadoc)
	 * @see org.eclipse.ui.ISelectionListener#selectionChanged(
	 * 			org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
	 * 
	 * Called when a selection event occurs in the TreeView.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection)
	{
		if(selection instanceof IStructuredSelection) 
		{  
			mSelection = (IStructuredSelection) selection;
			// Exactly one selected element that is an AmsEntry4Monitor enables the action; a
			// multiple or other-typed selection does not. A non-structured selection disables the
			// action without clearing the stored selection.
			setEnabled(
					(mSelection.size() == 1) 
					&& (mSelection.getFirstElement() instanceof AmsEntry4Monitor));
			
		} else { setEnabled(false); }
	}

	public void run()
	{       
		mLogger.debug("AmsEntry4Monitor_RemoveAction called");
		
		AmsEntry4Monitor amsEntry4Monitor = (AmsEntry4Monitor) mSelection.getFirstElement();
		StringBuilder aSB = new StringBuilder();
		String errMessage = null;
		
		aSB.append("Are you sure to remove the selected monitor, '").append(amsEntry4Monitor.getName()).append("' ?");
		// Any answer other than OK leaves storage and model untouched.
		if (UserMessage.opendMessageDialog(UserMessage.MESSAGE_QUESTION, aSB.toString())
				== IDialogConstants.OK_ID)
		{                               
			// The model is changed only after the database delete reports success.
			if(DbManager4Monitor.getDefault().deleteAmsEntry4Monitor(amsEntry4Monitor))
			{
				// The entry's view is closed while the entry is still attached to its parent.
				InfoView.closeView4AmsEntry(amsEntry4Monitor);
				amsEntry4Monitor.getParent().removeEntry(amsEntry4Monitor);
				
				mLogger.debug("AmsCollection4User_RemoveAction successfully finished");
			} else { 
				// The same text goes to the log and to the error dialog.
				errMessage = "Critical Error: Fail to remove the monitor";
				mLogger.error(errMessage);
				UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, errMessage);
			}
		}
		else { mLogger.debug("AmsEntry4Monitor_RemoveAction cancelled"); }
	}
}
