/*
 * Edits the DbPlatform selected in the tree viewer by handing its base model to
 * Platform2EditAction. The viewer is refreshed only when the edit reports that it was executed.
 * Other selections are ignored, and exceptions are logged without a dialog.
 */
package com.telvirel.areka.monitor.model.actions;

import com.telvirel.areka.monitor.model.DbPlatform;
import com.telvirel.areka.util.actions.Platform2EditAction;
import com.telvirel.areka.util.plugin.UtilPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class DbPlatformEditAction extends Action {

	public final static String ID = DbPlatformEditAction.class.getName();

	private Logger mLogger = Logger.getLogger(getClass());
	private TreeViewer mTreeViewer;

	public DbPlatformEditAction(TreeViewer treeViewer) {
		setId(ID);
		setText("&Edit Platform");
		setToolTipText("Edit Platform");
		setEnabled(true);
		setImageDescriptor(UtilPlugin.getDefault().getImageDescriptor(UtilPlugin.IMAGE.IMG_COMMON_EDIT.getFileName()));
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
			DbPlatform dbPlatform = (DbPlatform) obj;
			boolean isExecuted = new Platform2EditAction().execute(dbPlatform.getBaseModel());
			if (isExecuted) {
				// Refreshes only this platform's node and its subtree; passing true also updates
				// the labels of existing items, so an edited name or state shows up.
				mTreeViewer.refresh(dbPlatform, true);
			}
		}
		catch (Exception e) {
			mLogger.error("Error on edit Platform", e);
		}
	}
}
