/*
 * Connects the AmsSet selected in the given tree viewer, then expands and refreshes that node so
 * its children appear. The selection is read from the viewer when run is called.
 */
package com.telvirel.areka.monitor.model.actions;

import com.telvirel.areka.monitor.model.AmsSet;
import com.telvirel.areka.util.plugin.UtilPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class AmsSetConnectAction extends Action
{
	public static final String ID = AmsSetConnectAction.class.getName();
	
	private Logger mLogger = Logger.getLogger(this.getClass());
	
	private TreeViewer  mTreeViewer;
	
	public AmsSetConnectAction(TreeViewer  aTreeViewer)
	{
		this.setId(ID);
		
		setText("&Connect");
		setToolTipText("Connect");
		setEnabled(true);
		setImageDescriptor(UtilPlugin.getDefault().getImageDescriptor(UtilPlugin.IMAGE.IMG_COMMON_CONNECT.getFileName()));
		
		mTreeViewer = aTreeViewer;
	}

	public void dispose()
	{

	}
	
	public void run()
	{
		Object obj;

		try
		{
			IStructuredSelection selection = (IStructuredSelection) mTreeViewer.getSelection();
			
			obj = selection.getFirstElement();
			
			if (obj instanceof AmsSet)
				((AmsSet)obj).connect();
			
			// Expands two levels below the selected element and refreshes it, whatever its type.
			mTreeViewer.expandToLevel(obj, 2);
			mTreeViewer.refresh(obj);
		}
		catch(Exception e)
		{
			// Failures, including those from connect, are only logged; the user sees no dialog.
			mLogger.error("Error on connect DB", e);
		}
	}
}
