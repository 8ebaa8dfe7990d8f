/*
 * Opens the edit dialog for the job currently selected in the table that was passed in at
 * construction and, when the dialog closes with OK, reloads the entry's job list so the change is
 * displayed. The action registers no selection listener, so dispose has nothing to release, and
 * this class never changes its own enabled state.
 */
package com.telvirel.areka.monitor.profilejob.actions;

import com.telvirel.areka.monitor.plugin.MonitorPlugin;
import com.telvirel.areka.monitor.profilejob.AmsEntry4ProfileJob;
import com.telvirel.areka.util.model.xmlrpc.ProfileJob;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.ui.IWorkbenchWindow;

public class ProfileJob_EditAction extends Action {

    public final static String ID = ProfileJob_EditAction.class.getName();
    
    private Logger mLogger = Logger.getLogger(this.getClass());
    

    private IWorkbenchWindow mIWorkbenchWindow;
    private IStructuredSelection mSelection;
    
    private AmsEntry4ProfileJob mAmsEntry4ProfileJob;
    private TableViewer mTableViewer;
    
    
    public ProfileJob_EditAction(IWorkbenchWindow iWorkbenchWindow
            , AmsEntry4ProfileJob aAmsEntry4ProfileJob
            , TableViewer aTableViewer) {
        
        mIWorkbenchWindow = iWorkbenchWindow;
        mTableViewer = aTableViewer;
        mAmsEntry4ProfileJob = aAmsEntry4ProfileJob;
        setId(ID);
        setText("&Edit Profile Job");
        setToolTipText("Edit the profile job");
        setImageDescriptor(MonitorPlugin.getDefault().getImageDescriptor(MonitorPlugin.IMAGE.PROFILEJOB_EDIT.getFileName()));
    }
    
    
    public void dispose() {
    }
    
    
    @Override
    public void run() {
        mLogger.debug("ProfileJob_EditAction called");

        // Takes only the first selected element. The cast works only if the viewer's selection is
        // a StructuredSelection and its first element is a ProfileJob.
        ProfileJob profileJob = (ProfileJob) ((StructuredSelection) mTableViewer.getSelection()).getFirstElement();
        
        int nResult = Dialog.CANCEL;
        ProfileJob_EditDialog editDialog = new ProfileJob_EditDialog(mIWorkbenchWindow.getShell(), mAmsEntry4ProfileJob, profileJob);
        nResult = editDialog.open();
        // Cancel skips the reload; the dialog returns OK only after the entry accepted the update.
        if(Dialog.OK != nResult) {
            return ;
        }
        
        mAmsEntry4ProfileJob.synchProfileJobList();
        
        mLogger.debug("ProfileJob_EditAction successfully finished");
    }
    
}
