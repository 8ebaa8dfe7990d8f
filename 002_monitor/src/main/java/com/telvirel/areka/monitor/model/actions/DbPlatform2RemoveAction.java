/*
 * Removes the DbPlatform selected in the tree viewer by passing its base model to
 * Platform2RemoveAction. If the selection is not a DbPlatform, run returns without doing anything.
 * A successful removal refreshes the whole tree. Any exception, including a failed cast of the
 * selection, is only logged.
 */
package com.telvirel.areka.monitor.model.actions;

import com.telvirel.areka.monitor.model.DbPlatform;
import com.telvirel.areka.util.actions.Platform2RemoveAction;
import com.telvirel.areka.util.plugin.UtilPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class DbPlatform2RemoveAction extends Action {

	public final static String ID = DbPlatform2RemoveAction.class.getName();
	
	private Logger mLogger = Logger.getLogger(getClass());
	private TreeViewer mTreeViewer;

	public DbPlatform2RemoveAction(TreeViewer treeViewer) {
		setId(ID);
		setText("&Remove Platform");
		setToolTipText("Remove Platform");
		setEnabled(true);
		setImageDescriptor(UtilPlugin.getDefault().getImageDescriptor(UtilPlugin.IMAGE.IMG_COMMON_REMOVE.getFileName()));
		mTreeViewer = treeViewer;
	}

	public void dispose() {
		/**
		 * Explicitly no-op.
		 */	
	}

	public void run() {
		try {
			ISelection selection = mTreeViewer.getSelection();
			// A selection that is not an IStructuredSelection throws ClassCastException here,
			// which the catch below logs.
			Object obj = ((IStructuredSelection) selection).getFirstElement();
			if (obj instanceof DbPlatform == false) {
				return;
			}
			DbPlatform dbPlatform = (DbPlatform) obj;
			boolean isExecuted = new Platform2RemoveAction().execute(dbPlatform.getBaseModel());
			if (isExecuted) {
				// Refreshes the entire tree, not a single element, so that the removed platform's
				// node is dropped from the view.
				mTreeViewer.refresh();
			}
		}
		catch (Exception e) {
			mLogger.error("Error on removing Platform", e);
		}
	}
}
