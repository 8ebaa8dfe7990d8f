/*
 * Removes the AI entry behind the AmsSet selected in the tree viewer. run gets the set's AI data
 * source as a DataSource4Db and passes its base model to AB_Ai2RemoveAction. Any other selection
 * is ignored, and exceptions are logged without telling the user.
 */
package com.telvirel.areka.monitor.model.actions;

import com.telvirel.areka.monitor.comm.DataSource;
import com.telvirel.areka.monitor.comm.DataSource4Db;
import com.telvirel.areka.monitor.model.AmsSet;
import com.telvirel.areka.util.actions.AB_Ai2RemoveAction;
import com.telvirel.areka.util.plugin.UtilPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class Db_AB_Ai2RemoveAction extends Action {

	public final static String ID = Db_AB_Ai2RemoveAction.class.getName();
	
	private Logger mLogger = Logger.getLogger(getClass());
	private TreeViewer mTreeViewer;

	public Db_AB_Ai2RemoveAction(TreeViewer treeViewer) {
		setId(ID);
		setText("&Remove Amond-based Telvirel");
		setToolTipText("Remove Amond-based Telvirel");
		setEnabled(true);
		setImageDescriptor(UtilPlugin.getDefault().getImageDescriptor(UtilPlugin.IMAGE.IMG_AI_AB_REMOVE.getFileName()));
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
			if (obj instanceof AmsSet == false) {
				return;
			}
			AmsSet set = (AmsSet) obj;
			// The cast assumes a database-backed AI data source; any other type throws, and the
			// catch block logs it.
			DataSource4Db dataSource4Db = (DataSource4Db) set.getDataSource(DataSource.DATASOURCE_ID_AI);
			boolean isExecuted = new AB_Ai2RemoveAction().execute(dataSource4Db.getBaseModel());
			if (isExecuted) {
				// The whole tree is refreshed rather than the set's element, so the removed
				// entry's node goes away.
				mTreeViewer.refresh();
			}
		}
		catch (Exception e) {
			mLogger.error("Error on removing TELVIREL", e);
		}
	}
}
