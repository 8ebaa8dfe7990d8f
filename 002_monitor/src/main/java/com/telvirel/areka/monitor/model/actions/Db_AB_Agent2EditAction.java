/*
 * Edits the AMOND agent settings attached to the AmsSet selected in the tree viewer. run takes the
 * set's AI data source as a DataSource4Db and casts its base model to DbAi4Base. It then passes
 * that model's agent to AB_Agent2EditAction and refreshes the set's node on success. Any failure
 * is turned into a warning dialog and an error log entry.
 */
package com.telvirel.areka.monitor.model.actions;

import com.telvirel.areka.monitor.comm.DataSource;
import com.telvirel.areka.monitor.comm.DataSource4Db;
import com.telvirel.areka.monitor.model.AmsSet;
import com.telvirel.areka.util.actions.AB_Agent2EditAction;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.plugin.UtilPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class Db_AB_Agent2EditAction extends Action {

	public final static String ID = Db_AB_Agent2EditAction.class.getName();

	private Logger mLogger = Logger.getLogger(getClass());
	private TreeViewer mTreeViewer;

	public Db_AB_Agent2EditAction(TreeViewer treeViewer) {
		setId(ID);
		setText("&Edit AMOND");
		setToolTipText("Edit AMOND");
		setEnabled(true);
		setImageDescriptor(UtilPlugin.getDefault().getImageDescriptor(UtilPlugin.IMAGE.IMG_AGENT_EDIT.getFileName()));
		mTreeViewer = treeViewer;
	}

	public void dispose() {
		/**
		 * Explicitly no-op.
		 */
	}

	public void run() {
		// Only the catch block uses this.
		String message = "";
		try {
			IStructuredSelection selection = (IStructuredSelection) mTreeViewer.getSelection();
			Object obj = selection.getFirstElement();
			if (obj instanceof AmsSet == false) {
				return;
			}
			AmsSet set = (AmsSet) obj;
			// The cast assumes the AI data source of this set is database-backed; any other type
			// throws ClassCastException, which goes to the catch block.
			DataSource4Db dataSource4Db =
				(DataSource4Db) set.getDataSource(DataSource.DATASOURCE_ID_AI);
			boolean isExecuted =
				new AB_Agent2EditAction().execute(((DbAi4Base) dataSource4Db.getBaseModel()).getAgent());
			if (isExecuted) {
				mTreeViewer.refresh(obj);
			}
		}
		catch (Exception e) {
			// getWarnMessage joins a summary, the exception's localized text and a suggested
			// action into one message, which is both shown and logged.
			message = UserMessage.getWarnMessage("Unable to edit AMOND.", e.getLocalizedMessage(),
				"Please check out the status of AMOND and try again");
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, message);
			mLogger.error(message);
		}
	}
}
