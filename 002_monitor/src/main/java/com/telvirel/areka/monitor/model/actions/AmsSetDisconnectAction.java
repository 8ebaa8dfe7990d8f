/*
 * Disconnects the AmsSet selected in the given tree viewer, first closing the info views opened
 * for it, then refreshes that node. The selection is read from the viewer when run is called.
 */
package com.telvirel.areka.monitor.model.actions;

import com.telvirel.areka.monitor.model.AmsSet;
import com.telvirel.areka.monitor.views.InfoView;
import com.telvirel.areka.util.plugin.UtilPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class AmsSetDisconnectAction extends Action
{
	public static final String ID = AmsSetDisconnectAction.class.getName();
	
	private Logger mLogger = Logger.getLogger(this.getClass());
	
	private TreeViewer  mTreeViewer;
	
	public AmsSetDisconnectAction(TreeViewer  aTreeViewer)
	{
		this.setId(ID);
		
		setText("&Disconnect");
		setToolTipText("Disconnect");
		setEnabled(true);
		setImageDescriptor(UtilPlugin.getDefault().getImageDescriptor(UtilPlugin.IMAGE.IMG_COMMON_DISCONNECT.getFileName()));
		
		mTreeViewer = aTreeViewer;
	}

	public void dispose()
	{

	}
	
	public void run()
	{
		Object obj;
		AmsSet amsSet;
		
		try
		{
			IStructuredSelection selection = (IStructuredSelection) mTreeViewer.getSelection();
			
			obj = selection.getFirstElement();
			
			if (obj instanceof AmsSet)
			{
				amsSet = (AmsSet)obj;
				// Views are closed by the set's name before the connection is dropped.
				InfoView.closeViews4Ams(amsSet.getName());
				amsSet.disconnect();
			}
			
			// The refresh lets the tree show the node's state after disconnecting.
			mTreeViewer.refresh(obj);
		}
		catch(Exception e)
		{
			// Any exception is only logged; no dialog is shown.
			mLogger.error("Error on connect DB", e);
		}
	}
}
