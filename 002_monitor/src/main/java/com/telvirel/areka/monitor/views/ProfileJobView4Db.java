/*
 * Shows the profile jobs of the static AmsEntry4DbProfileJob in a JFace table inside an Eclipse
 * view. The view has a pull-down connect action and a right-click menu for add, edit, remove,
 * start, pause and XML import and export. The entry must be stored in the static field before the
 * workbench creates the view, because createPartControl reads it at once for the part name, the
 * table and every action. createPartControl builds the table before the menus, since most actions
 * take the viewer to act on its selection.
 */
package com.telvirel.areka.monitor.views;

import com.telvirel.areka.monitor.profilejob.AmsEntry4DbProfileJob;
import com.telvirel.areka.monitor.profilejob.TableBuilder4ProfileJob;
import com.telvirel.areka.monitor.profilejob.actions.ProfileJob_AddAction;
import com.telvirel.areka.monitor.profilejob.actions.ProfileJob_ConnectAction;
import com.telvirel.areka.monitor.profilejob.actions.ProfileJob_EditAction;
import com.telvirel.areka.monitor.profilejob.actions.ProfileJob_PauseAction;
import com.telvirel.areka.monitor.profilejob.actions.ProfileJob_RemoveAction;
import com.telvirel.areka.monitor.profilejob.actions.ProfileJob_StartAction;
import com.telvirel.areka.monitor.profilejob.actions.ProfileJob_XmlExportAction;
import com.telvirel.areka.monitor.profilejob.actions.ProfileJob_XmlImportAction;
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

public class ProfileJobView4Db extends ViewPart4Ams {
	public static final String ID = ProfileJobView4Db.class.getName();
	private Logger mLogger = Logger.getLogger(this.getClass());
	
	/**
	 * Static, so every instance of this view shares it, and it is null until code elsewhere sets
	 * it; opening the view while it is null throws a NullPointerException on the first line of
	 * createPartControl.
	 */
	public static AmsEntry4DbProfileJob mAmsEntry4DbProfileJob = null;

	private TableViewer mTableViewer;
	private MenuManager mMenuManager;
	
	private ProfileJob_AddAction mProfileJob_AddAction;
	private ProfileJob_EditAction mProfileJob_EditAction;
	private ProfileJob_RemoveAction mProfileJob_RemoveAction;
	private ProfileJob_StartAction mProfileJob_StartAction;
	private ProfileJob_PauseAction mProfileJob_PauseAction;
	private ProfileJob_XmlImportAction mProfileJob_XmlImportAction;
	private ProfileJob_XmlExportAction mProfileJob_XmlExportAction;
	
	private ProfileJob_ConnectAction mProfileJob_ConnectAction;

	public ProfileJobView4Db() {
		/* empty */
	}
	
	public void createPartControl(Composite composite) {
		this.setPartName(mAmsEntry4DbProfileJob.getAmsPathName());
		mTableViewer = (new TableBuilder4ProfileJob(composite, mAmsEntry4DbProfileJob)).getTableViewer();
		makeViewMenus();
		makeContextMenus();
		// Creates a second context menu from the same manager and puts it on the table, replacing
		// the one makeContextMenus set on the same control; the same listener fills both, so their
		// items match.
		mTableViewer.getTable().setMenu(mMenuManager.createContextMenu(mTableViewer.getTable()));
		// Publishes the table's selection to the workbench, so other parts can see which job is
		// selected.
		getSite().setSelectionProvider(mTableViewer);
	}
	
	private void makeViewMenus() {
        IWorkbenchWindow win = getSite().getWorkbenchWindow();
        mProfileJob_ConnectAction = new ProfileJob_ConnectAction(win, mAmsEntry4DbProfileJob);
        // Connect sits in the view's own pull-down menu rather than the context menu, so it does
        // not depend on what is selected.
        getViewSite().getActionBars().getMenuManager().add(mProfileJob_ConnectAction);
    }
	
	private void makeContextMenus() {
        IWorkbenchWindow win = getSite().getWorkbenchWindow();
        mProfileJob_AddAction = new ProfileJob_AddAction(win, mAmsEntry4DbProfileJob);
        // Every action here except Add gets the viewer, so it can read the jobs selected in the
        // table.
        mProfileJob_EditAction = new ProfileJob_EditAction(win, mAmsEntry4DbProfileJob, mTableViewer);
        mProfileJob_RemoveAction = new ProfileJob_RemoveAction(win, mAmsEntry4DbProfileJob, mTableViewer);
        mProfileJob_StartAction = new ProfileJob_StartAction(win, mAmsEntry4DbProfileJob, mTableViewer);
        mProfileJob_PauseAction = new ProfileJob_PauseAction(win, mAmsEntry4DbProfileJob, mTableViewer);
        mProfileJob_XmlImportAction = new ProfileJob_XmlImportAction(win, mAmsEntry4DbProfileJob, mTableViewer);
        mProfileJob_XmlExportAction = new ProfileJob_XmlExportAction(win, mAmsEntry4DbProfileJob, mTableViewer);
        
        mMenuManager = new MenuManager();
        // The menu is emptied before each showing and rebuilt by the listener below; without this,
        // items would pile up with every right-click.
        mMenuManager.setRemoveAllWhenShown(true);
        mMenuManager.addMenuListener(
        		new IMenuListener() {
					public void menuAboutToShow(IMenuManager manager) {
						ISelection selection = mTableViewer.getSelection();
						if(!(selection instanceof IStructuredSelection)) {
							return;
						}
						Object element = ((IStructuredSelection)selection).getFirstElement();
						
						// Only the first selected element decides the menu. For example, a job
						// whose getActivated() is true gets Start disabled and Pause enabled, and
						// a stopped job gets the reverse. An empty selection gives a null first
						// element and falls to the short menu with only Add and XML import.
						if(element instanceof ProfileJob) {
							/* EDIT menu */
					        mMenuManager.add(mProfileJob_AddAction);
					        mMenuManager.add(mProfileJob_EditAction);
					        mMenuManager.add(mProfileJob_RemoveAction);
					        // Each separator uses the standard additions group id, which
					        // contributed menu items can target.
					        mMenuManager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
					        
					        /* RUN menu */
					        mMenuManager.add(mProfileJob_StartAction);
					        mMenuManager.add(mProfileJob_PauseAction);
					        mMenuManager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
					        
					        /* PROJECT menu */
					        mMenuManager.add(mProfileJob_XmlImportAction);
					        mMenuManager.add(mProfileJob_XmlExportAction);
					        
					        mProfileJob_StartAction.setEnabled(!((ProfileJob)element).getActivated());
					        mProfileJob_PauseAction.setEnabled(((ProfileJob)element).getActivated());
					        // Remove follows its own rule (one job) for the selection the menu is shown for.
					        mProfileJob_RemoveAction.selectionChanged(ProfileJobView4Db.this, selection);
						} else {
							/* EDIT menu */
							mMenuManager.add(mProfileJob_AddAction);
							mMenuManager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
							
							/* PROJECT */
							mMenuManager.add(mProfileJob_XmlImportAction);
						}
					}
				});
		Menu menu = mMenuManager.createContextMenu(mTableViewer.getControl());
		mTableViewer.getControl().setMenu(menu);
		// Registering the manager with the site lets extensions add items to this menu, with the
		// table as their selection source.
		getSite().registerContextMenu(mMenuManager, mTableViewer);
    }

	public void setFocus() {
	}
	
	public void dispose() {
		super.dispose();
	}
}
