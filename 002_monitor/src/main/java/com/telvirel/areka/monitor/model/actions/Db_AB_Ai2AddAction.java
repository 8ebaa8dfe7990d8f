/*
 * run takes the DbPlatform selected in the tree viewer and passes its base model to
 * AB_Ai2AddWizardAction. When the wizard reports success, it refreshes that platform node so a
 * newly added child can appear. Selections that are not a DbPlatform are ignored, and exceptions
 * are only logged.
 */
package com.telvirel.areka.monitor.model.actions;

import com.telvirel.areka.monitor.model.DbPlatform;
import com.telvirel.areka.util.actions.AB_Ai2AddWizardAction;
import com.telvirel.areka.util.plugin.UtilPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Opens the wizard that adds an Amond-based Telvirel under the selected DbPlatform.
 */
public class Db_AB_Ai2AddAction extends Action {

	public final static String ID = Db_AB_Ai2AddAction.class.getName();
	
	private Logger mLogger = Logger.getLogger(getClass());
	private TreeViewer mTreeViewer;

	public Db_AB_Ai2AddAction(TreeViewer treeViewer) {
		setId(ID);
		setText("&Add Amond-based Telvirel");
		setToolTipText("Add Amond-based Telvirel");
		setEnabled(true);
		setImageDescriptor(UtilPlugin.getDefault().getImageDescriptor(UtilPlugin.IMAGE.IMG_AI_AB_ADD.getFileName()));
		mTreeViewer = treeViewer;
	}

	public void dispose() {
		/**
		 * Explicitly no-op.
		 */	
	}

	public void run() {
		try {
			IStructuredSelection selection = (IStructuredSelection) mTreeViewer.getSelection();
			Object obj = selection.getFirstElement();
			if (obj instanceof DbPlatform == false) {
				return;
			}
			DbPlatform platform = (DbPlatform) obj;
			// execute returns true only when the wizard reports that it was executed; otherwise
			// the tree is left untouched.
			boolean isExecuted = new AB_Ai2AddWizardAction().execute(platform.getBaseModel());
			if (isExecuted) {
				// Refreshing just the platform element is enough, because the added entry belongs
				// under this node.
				mTreeViewer.refresh(obj);
			}
		}
		catch (Exception e) {
			mLogger.error("Error on Add Amond-based TELVIREL", e);
		}
	}
}
