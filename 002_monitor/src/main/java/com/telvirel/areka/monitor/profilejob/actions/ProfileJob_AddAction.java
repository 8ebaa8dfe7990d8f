/*
 * Offers a workbench command that opens the dialog for creating a profile job and, once that
 * dialog closes with OK, reloads the entry's job list so the new job shows up. The action
 * registers itself as a selection listener on the DB profile job view when it is constructed and
 * removes that registration in dispose, so dispose must be called to stop the callbacks. Each
 * selection change in that view checks whether the entry is connected and enables or disables the
 * action to match.
 */
package com.telvirel.areka.monitor.profilejob.actions;

import com.telvirel.areka.monitor.plugin.MonitorPlugin;
import com.telvirel.areka.monitor.profilejob.AmsEntry4DbProfileJob;
import com.telvirel.areka.monitor.views.ProfileJobView4Db;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

public class ProfileJob_AddAction extends Action implements ActionFactory.IWorkbenchAction, ISelectionListener {

    public final static String ID = ProfileJob_AddAction.class.getName();
    
    private Logger mLogger = Logger.getLogger(this.getClass());
    

    private IWorkbenchWindow mIWorkbenchWindow;
    private IStructuredSelection mSelection;
    
    private AmsEntry4DbProfileJob mAmsEntry4ProfileJob;
    
    
    public ProfileJob_AddAction(IWorkbenchWindow iWorkbenchWindow
            , AmsEntry4DbProfileJob aAmsEntry4ProfileJob) {
        
        this.mIWorkbenchWindow = iWorkbenchWindow;
        mAmsEntry4ProfileJob = aAmsEntry4ProfileJob;
        setId(ID);
        setText("&Add Profile Job");
        setToolTipText("Create a new profile job");
        setImageDescriptor(MonitorPlugin.getDefault().getImageDescriptor(MonitorPlugin.IMAGE.PROFILEJOB_ADD.getFileName()));
        
        // Only selection changes from the part with this ID reach selectionChanged; dispose must
        // pass the same ID to remove the listener.
        mIWorkbenchWindow.getSelectionService().addSelectionListener(ProfileJobView4Db.ID, this);
    }
    
    
    public void dispose() {
        mIWorkbenchWindow.getSelectionService().removeSelectionListener(ProfileJobView4Db.ID, this);
    }
    
    /**
     * The part and the selection are ignored; the enabled state follows only the entry's
     * connection status at the moment of the change.
     */
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        if(mAmsEntry4ProfileJob.isConnected()) {
            setEnabled(true);
        }
        else {
            setEnabled(false);
        }
    }
    
    
    @Override
    public void run() {
        mLogger.debug("ProfileJob_AddAction called");
        
        int nResult = Dialog.CANCEL;
        ProfileJob_AddDialog profileJobDialog = new ProfileJob_AddDialog(mIWorkbenchWindow.getShell(), mAmsEntry4ProfileJob);
        nResult = profileJobDialog.open();
        // Cancel or closing the window skips the reload; the dialog returns OK only after the
        // entry accepted the new job.
        if(Dialog.OK != nResult) {
            return ;
        }
        
        mAmsEntry4ProfileJob.synchProfileJobList();
        
        mLogger.debug("ProfileJob_AddAction successfully finished");
    }
    
}
