/*
 * Adds a platform when the first selected tree element is a DbPlatformGroup, by running
 * Platform2AddAction. On success it expands that group one level so its direct children, including
 * the new platform, are shown. Exceptions are only logged.
 */
package com.telvirel.areka.monitor.model.actions;

import com.telvirel.areka.monitor.model.DbPlatformGroup;
import com.telvirel.areka.util.actions.Platform2AddAction;
import com.telvirel.areka.util.plugin.UtilPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class DbPlatformAddAction extends Action {

	public final static String ID = DbPlatformAddAction.class.getName();
	
	private Logger mLogger = Logger.getLogger(getClass());
	private TreeViewer mTreeViewer;

	public DbPlatformAddAction(TreeViewer treeViewer) {
		setId(ID);
		setText("&Add Platform");
		setToolTipText("Add Platform");
		setEnabled(true);
		setImageDescriptor(UtilPlugin.getDefault().getImageDescriptor(UtilPlugin.IMAGE.IMG_COMMON_ADD.getFileName()));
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
			// The group only gates the action; execute below takes no argument, so the group is
			// not passed on.
			if (obj instanceof DbPlatformGroup == false) {
				return;
			}
			boolean isExecuted = new Platform2AddAction().execute();
			if (isExecuted) {
				// Level 1 expands just the group's immediate children, not deeper descendants.
				mTreeViewer.expandToLevel(obj, 1);
			}
		}
		catch (Exception e) {
			mLogger.error("Error on Add Platform", e);
		}
	}
}
