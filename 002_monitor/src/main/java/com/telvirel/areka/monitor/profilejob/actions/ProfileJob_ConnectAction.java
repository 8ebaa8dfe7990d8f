package com.telvirel.areka.monitor.profilejob.actions;

import com.telvirel.areka.monitor.plugin.MonitorPlugin;
import com.telvirel.areka.monitor.profilejob.AmsEntry4ProfileJob;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Reloads the profile job list of its entry from AMOND.
 */
public class ProfileJob_ConnectAction extends Action implements ActionFactory.IWorkbenchAction, ISelectionListener {

    public final static String ID = ProfileJob_ConnectAction.class.getName();
    
    private Logger mLogger = Logger.getLogger(this.getClass());

    private IWorkbenchWindow mIWorkbenchWindow;
    private IStructuredSelection mSelection;
    
    private AmsEntry4ProfileJob mAmsEntry4ProfileJob;
    
    
    public ProfileJob_ConnectAction(IWorkbenchWindow iWorkbenchWindow
            , AmsEntry4ProfileJob aAmsEntry4ProfileJob) {
        
        this.mIWorkbenchWindow = iWorkbenchWindow;
        mAmsEntry4ProfileJob = aAmsEntry4ProfileJob;
        setId(ID);
        setText("&Sync with AMOND");
        setToolTipText("Synch with AMOND");
        setImageDescriptor(MonitorPlugin.getDefault().getImageDescriptor(MonitorPlugin.IMAGE.PROFILEJOB_CONNECT.getFileName()));
        
        // Listens to the view of its own entry (DB or OS profile jobs).
        mIWorkbenchWindow.getSelectionService().addSelectionListener(aAmsEntry4ProfileJob.getViewPrimaryId(), this);
    }
    
    
    public void dispose() {
        mIWorkbenchWindow.getSelectionService().removeSelectionListener(mAmsEntry4ProfileJob.getViewPrimaryId(), this);
    }
    
    /**
     * Syncing is always offered: synchProfileJobList connects the entry again and reloads the
     * list, whether or not it was loaded before.
     */
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        setEnabled(true);
    }
    
    
    @Override
    public void run() {
        mLogger.debug("ProfileJob_AddAction called");

        // Syncing the job list is the whole action; no dialog is involved.
        mAmsEntry4ProfileJob.synchProfileJobList();
    }
    
}
