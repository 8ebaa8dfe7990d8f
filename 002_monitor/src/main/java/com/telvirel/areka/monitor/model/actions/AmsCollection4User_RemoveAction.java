/*
 * Removes one monitor folder chosen in the tree view. The constructor subscribes to selections
 * from the TreeView part, and dispose unsubscribes. selectionChanged keeps the latest structured
 * selection and enables the action only when it holds exactly one AmsCollection4User. run asks for
 * confirmation and deletes the folder from the database. Only if that succeeds does it close the
 * folder's info views and remove the folder from its parent node.
 */
package com.telvirel.areka.monitor.model.actions;

import com.telvirel.areka.monitor.model.AmsCollection4User;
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

public class AmsCollection4User_RemoveAction
				extends Action 
				implements 
					ActionFactory.IWorkbenchAction,
					ISelectionListener
{
	
	public static final String ID = AmsCollection4User_RemoveAction.class.getName();
	
	private Logger mLogger = Logger.getLogger(this.getClass());

	private IWorkbenchWindow mIWorkbenchWindow;
	/**
	 * Latest structured selection from the tree; run casts its first element, relying on the
	 * enabled state set in selectionChanged.
	 */
	private IStructuredSelection mSelection;
	
	
	public AmsCollection4User_RemoveAction(IWorkbenchWindow window)
	{
		mIWorkbenchWindow = window;
		
		setId(ID);
		setText("&Remove Monitor Folder");
		setToolTipText("Remove Monitor Folder");		
		setImageDescriptor(
				MonitorPlugin.getDefault().getImageDescriptor(MonitorPlugin.IMAGE.AMSCOLLECTION4USER_REMOVE.getFileName()));
		
		// Only selections made in the part with TreeView.ID reach selectionChanged; dispose must
		// remove this same registration.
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
			// A single folder enables the action, while two folders (size 2) or a single monitor
			// disable it. A non-structured selection also disables it but leaves mSelection at its
			// previous value.
			setEnabled(
					(mSelection.size() == 1) 
					&& (mSelection.getFirstElement() instanceof AmsCollection4User));
			
		} else { setEnabled(false); }
	}

	public void run()
	{       
		mLogger.debug("AmsCollection4User_RemoveAction called");
		
		AmsCollection4User amsCollection4User = (AmsCollection4User) mSelection.getFirstElement();
		StringBuilder aSB = new StringBuilder();
		
		aSB.append("Are you sure to remove the Monitor Folder, '").append(amsCollection4User.getName()).append("' ?");
		// Only the OK button proceeds; any other dialog result just logs the cancellation.
		if(UserMessage.opendMessageDialog(UserMessage.MESSAGE_QUESTION, aSB.toString()) == IDialogConstants.OK_ID)
		{                               
			// Storage is deleted first, so a failure leaves the tree and the open views as they
			// were.
			if(DbManager4Monitor.getDefault().deleteAmsCollection4User(amsCollection4User))
			{
				// Views are found by root name and folder name, both read while the folder is
				// still attached to its parent.
				InfoView.closeViews4AmsCollection(amsCollection4User.getAmsRootName(), amsCollection4User.getName());
				amsCollection4User.getParent().removeEntry(amsCollection4User);
				
				mLogger.debug("AmsCollection4User_RemoveAction successfully finished");
			} 
			else 
			{ 
				UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, 
						"Critical Error: Fail to remove the Monitor Folder");
			}
		}
		else { mLogger.debug("AmsCollection4User_RemoveAction cancelled"); }
	}
}
