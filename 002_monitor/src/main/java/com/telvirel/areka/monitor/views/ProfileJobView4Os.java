/*
 * Shows the profile jobs of the static AmsEntry4OsProfileJob in a JFace table inside an Eclipse
 * view. It has a pull-down connect action and a smaller right-click menu that offers only edit,
 * start and pause. The static entry must be set before the workbench creates the view, and
 * createPartControl builds the table before the actions because they take the viewer.
 */
package com.telvirel.areka.monitor.views;

import com.telvirel.areka.monitor.profilejob.AmsEntry4OsProfileJob;
import com.telvirel.areka.monitor.profilejob.TableBuilder4ProfileJob;
import com.telvirel.areka.monitor.profilejob.actions.ProfileJob_ConnectAction;
import com.telvirel.areka.monitor.profilejob.actions.ProfileJob_EditAction;
import com.telvirel.areka.monitor.profilejob.actions.ProfileJob_PauseAction;
import com.telvirel.areka.monitor.profilejob.actions.ProfileJob_StartAction;
import com.telvirel.areka.monitor.template.ViewPart4Ams;
import com.telvirel.areka.util.model.xmlrpc.ProfileJob;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;

public class ProfileJobView4Os extends ViewPart4Ams {
	public static final String ID = ProfileJobView4Os.class.getName();
	private Logger mLogger = Logger.getLogger(this.getClass());
	
	/**
	 * Static, so every instance shares it; while it is still null, createPartControl throws a
	 * NullPointerException on its first line.
	 */
	public static AmsEntry4OsProfileJob mAmsEntry4OsProfileJob = null;

	private TableViewer mTableViewer;
	private MenuManager mMenuManager;
	
	private ProfileJob_EditAction mProfileJob_EditAction;
	private ProfileJob_StartAction mProfileJob_StartAction;
	private ProfileJob_PauseAction mProfileJob_PauseAction;
	
	private ProfileJob_ConnectAction mProfileJob_ConnectAction;

	public ProfileJobView4Os() {
		/* empty */
	}
	
	public void createPartControl(Composite composite) {
		this.setPartName(mAmsEntry4OsProfileJob.getAmsPathName());
		mTableViewer = (new TableBuilder4ProfileJob(composite, mAmsEntry4OsProfileJob)).getTableViewer();
		makeViewMenus();
		makeContextMenus();
		// Installs a second context menu from the same manager on the table, replacing the one set
		// at the end of makeContextMenus; the same listener fills both.
		mTableViewer.getTable().setMenu(mMenuManager.createContextMenu(mTableViewer.getTable()));
		getSite().setSelectionProvider(mTableViewer);
	}
	
	private void makeViewMenus() {
        IWorkbenchWindow win = getSite().getWorkbenchWindow();
        mProfileJob_ConnectAction = new ProfileJob_ConnectAction(win, mAmsEntry4OsProfileJob);
        getViewSite().getActionBars().getMenuManager().add(mProfileJob_ConnectAction);
    }
	
	private void makeContextMenus() {
        IWorkbenchWindow win = getSite().getWorkbenchWindow();
        mProfileJob_EditAction = new ProfileJob_EditAction(win, mAmsEntry4OsProfileJob, mTableViewer);
        mProfileJob_StartAction = new ProfileJob_StartAction(win, mAmsEntry4OsProfileJob, mTableViewer);
        mProfileJob_PauseAction = new ProfileJob_PauseAction(win, mAmsEntry4OsProfileJob, mTableViewer);
        
        mMenuManager = new MenuManager();
        // The menu is emptied before each showing. When the first selected element is not a
        // ProfileJob, as with an empty selection, nothing is added back and the menu opens with no
        // items.
        mMenuManager.setRemoveAllWhenShown(true);
        mMenuManager.addMenuListener(
        		new IMenuListener() {
					public void menuAboutToShow(IMenuManager manager) {
						ISelection selection = mTableViewer.getSelection();
						if(!(selection instanceof IStructuredSelection)) {
							return;
						}
						Object element = ((IStructuredSelection)selection).getFirstElement();
						
						if(element instanceof ProfileJob) {
							/* EDIT menu */
					        mMenuManager.add(mProfileJob_EditAction);
					        mMenuManager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
					        
					        /* RUN menu */
					        mMenuManager.add(mProfileJob_StartAction);
					        mMenuManager.add(mProfileJob_PauseAction);
					        
					        // Edit is set enabled on every showing, overriding any earlier state.
					        // Start and Pause follow the job's activated flag: a job with
					        // getActivated() true gets Start disabled and Pause enabled.
					        mProfileJob_EditAction.setEnabled(Boolean.TRUE);
					        mProfileJob_StartAction.setEnabled(!((ProfileJob)element).getActivated());
					        mProfileJob_PauseAction.setEnabled(((ProfileJob)element).getActivated());
						}
					}
				});
		Menu menu = mMenuManager.createContextMenu(mTableViewer.getControl());
		mTableViewer.getControl().setMenu(menu);
		// Registers the menu with the site so extensions can contribute items, with the table as
		// the selection source.
		getSite().registerContextMenu(mMenuManager, mTableViewer);
    }
	
	public void setFocus() {
	}
	
	public void dispose() {
		super.dispose();
	}
}
