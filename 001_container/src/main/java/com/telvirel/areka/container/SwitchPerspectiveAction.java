/*
 * A menu or toolbar action that switches the given workbench window to one perspective, taking its
 * label, icon and id from the perspective descriptor.
 */
package com.telvirel.areka.container;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

public class SwitchPerspectiveAction extends Action implements IAction {
    private IWorkbenchWindow window;

    private IPerspectiveDescriptor desc;

    private String perspectiveId;
    
    public SwitchPerspectiveAction(IWorkbenchWindow window, IPerspectiveDescriptor desc) {
        this.window = window;
        this.desc = desc;

        // With a null descriptor, no text, image or id is set, so perspectiveId stays null.
        if (this.desc != null)
        {
            this.perspectiveId = desc.getId();
            this.setText(desc.getLabel());
            this.setImageDescriptor(desc.getImageDescriptor());
        }
    }
    
    public void run() {
        try {        
            PlatformUI.getWorkbench().showPerspective(perspectiveId, window);
        } catch (WorkbenchException e) {
            // A failed switch is reported in an error dialog over the window's shell instead of
            // being thrown to the caller.
            MessageDialog.openError(window.getShell(), "Error", "Error opening layout:" + e.getMessage()); //$NON-NLS-2$
        }
    }
}
