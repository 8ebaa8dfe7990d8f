package com.telvirel.areka.monitor.template;

import com.telvirel.areka.monitor.views.InfoView;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class ViewPart4Ams extends ViewPart
{
	public void createPartControl(Composite aParent)
	{
	}

	public void setFocus()
	{
	}
	
	/**
	 * The count still includes this closing view. When it is the last one, InfoView is opened
	 * first so the page is not left empty.
	 */
	public void dispose() 
	{		
		int l_ViewCount = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getViewReferences().length;

		try 
		{
			if ( l_ViewCount < 2 )
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(InfoView.ID);
		} 
		catch (PartInitException e) 
		{
			e.printStackTrace();
		}
		
		super.dispose();
	}
}
