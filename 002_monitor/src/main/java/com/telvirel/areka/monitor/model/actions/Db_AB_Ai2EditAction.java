/*
 * Edits the AI configuration behind the AmsSet selected in the tree viewer. run takes the set's AI
 * data source as a DataSource4Db and passes its base model to AB_Ai2EditAction. It refreshes the
 * set's node when the edit is executed. Failures are shown to the user as a warning and logged as
 * errors.
 */
package com.telvirel.areka.monitor.model.actions;

import com.telvirel.areka.monitor.comm.DataSource;
import com.telvirel.areka.monitor.comm.DataSource4Db;
import com.telvirel.areka.monitor.model.AmsSet;
import com.telvirel.areka.util.actions.AB_Ai2EditAction;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.plugin.UtilPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class Db_AB_Ai2EditAction extends Action {

	public final static String ID = Db_AB_Ai2EditAction.class.getName();
	
	private Logger mLogger = Logger.getLogger(getClass());
	private TreeViewer mTreeViewer;

	public Db_AB_Ai2EditAction(TreeViewer treeViewer) {
		setId(ID);
		setText("&Edit Telvirel");
		setToolTipText("Edit Amond-based Telvirel");
		setEnabled(true);
		setImageDescriptor(UtilPlugin.getDefault().getImageDescriptor(UtilPlugin.IMAGE.IMG_AI_AB_EDIT.getFileName()));
		mTreeViewer = treeViewer;
	}

	public void dispose() {
		/**
		 * Explicitly no-op.
		 */	
	}

	public void run() {
		String message = "";
		try {
			IStructuredSelection selection = (IStructuredSelection) mTreeViewer.getSelection();
			Object obj = selection.getFirstElement();
			if (obj instanceof AmsSet == false) {
				return;
			}
			AmsSet set = (AmsSet) obj;
			// A null data source or one that is not DataSource4Db causes an exception at or after
			// this cast; the catch block then reports it.
			DataSource4Db dataSource4Db = (DataSource4Db) set.getDataSource(DataSource.DATASOURCE_ID_AI);
			boolean isExecuted = new AB_Ai2EditAction().execute(dataSource4Db.getBaseModel());
			if (isExecuted) {
				// Refreshes only the edited set's node, not the whole tree.
				mTreeViewer.refresh(obj);
			}
		}
		catch (Exception e) {
			// The dialog text combines a fixed summary, the exception's localized text and a fixed
			// action line.
			message = UserMessage.getWarnMessage("Unable to edit Edit Amond-based Telvirel.",
				e.getLocalizedMessage(), "Please report this problem to Telvirel Support Team."); //$NON-NLS-1$
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, message);
			mLogger.error(message);
		}
	}
}
