/*
 * Opens the add-AI wizard for a selected platform in a modal dialog and reports whether the user
 * finished it. Any other kind of node returns false before any UI is built.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.model.DbPlatform4Base;
import com.telvirel.areka.util.model.Node4Base;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the wizard that adds an AMOND-based AI to a platform.
 */
public class AB_Ai2AddWizardAction extends Action {

	/**
	 * Returns true only when the selected node is a platform and the wizard finishes.
	 */
	public boolean execute(Node4Base aSelected) {
		if (!(aSelected instanceof DbPlatform4Base)) {
			return false;
		}
		AB_Ai2AddMainWizard wizard = new AB_Ai2AddMainWizard((DbPlatform4Base) aSelected);
		// A null selection is passed, because the platform is given to the wizard's constructor.
		wizard.init(PlatformUI.getWorkbench(), (IStructuredSelection) null);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell(), wizard);
		// create() builds the dialog's controls before open() shows it and blocks until it closes.
		dialog.create();
		return dialog.open() == Window.OK;
	}
}
