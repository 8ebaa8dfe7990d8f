package com.telvirel.areka.monitor.template;

import com.telvirel.areka.monitor.views.InfoView;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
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
	 * once this view is gone (the workbench opens no view while it closes one), so the page is
	 * not left empty.
	 */
	public void dispose() 
	{		
		final IWorkbenchPage l_Page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		int l_ViewCount = l_Page.getViewReferences().length;

		if ( l_ViewCount < 2 )
			Display.getCurrent().asyncExec(new Runnable() {
				public void run() {
					try 
					{
						l_Page.showView(InfoView.ID);
					} 
					catch (PartInitException e) 
					{
						e.printStackTrace();
					}
				}
			});
		
		super.dispose();
	}
}
