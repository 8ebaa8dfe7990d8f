/*
 * Shuts down the AI service for the AmsSet selected in the tree viewer. The stop request goes
 * through the agent data source's XML-RPC client, and only if the AI data source reports an agent.
 * On success the database data source is disconnected and set to the stopped state before the node
 * is refreshed. Exceptions are only logged.
 */
package com.telvirel.areka.monitor.model.actions;

import com.telvirel.areka.monitor.comm.DataSource;
import com.telvirel.areka.monitor.comm.DataSource4Agent;
import com.telvirel.areka.monitor.comm.DataSource4Db;
import com.telvirel.areka.monitor.model.AmsSet;
import com.telvirel.areka.util.actions.AB_StopAiAction;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.Interface4BaseModel;
import com.telvirel.areka.util.plugin.UtilPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class Db_AB_Ai2StopAction extends Action {

	public final static String ID = Db_AB_Ai2StopAction.class.getName();

	private Logger mLogger = Logger.getLogger(this.getClass());
	private TreeViewer mTreeViewer;

	public Db_AB_Ai2StopAction(TreeViewer treeViewer) {
		setId(ID);
		setText("&Shutdown Telvirel");
		setToolTipText("Shutdown Telvirel");
		setEnabled(true);
		setImageDescriptor(UtilPlugin.getDefault().getImageDescriptor(
				UtilPlugin.IMAGE.IMG_AI_AB_STOP.getFileName()));
		mTreeViewer = treeViewer;
	}

	public void dispose() {
		/**
		 * Explicitly no-op.
		 */
	}

	public void run() {
		try {
			IStructuredSelection selection = (IStructuredSelection) mTreeViewer
					.getSelection();
			Object obj = selection.getFirstElement();
			if (obj instanceof AmsSet == false) {
				return;
			}
			AmsSet set = (AmsSet) obj;
			DataSource4Db dataSource4Db = (DataSource4Db) set
					.getDataSource(DataSource.DATASOURCE_ID_AI);
			// With no agent the user is warned and no stop request is sent, so the data source
			// keeps its connection and state.
			if (!dataSource4Db.hasAgent()) {
				UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN,
						"No AMOND information found"); //$NON-NLS-1$
				return;
			}
			DataSource4Agent dataSource4Agent = (DataSource4Agent) set
					.getDataSource(DataSource.DATASOURCE_ID_AGENT);
			boolean isExecuted = new AB_StopAiAction()
					.execute(dataSource4Agent.getXmlRpcClient4Agent());
			if (isExecuted) {
				// Disconnecting and then setting STATE_STOP happen only after the remote stop
				// succeeds; the refresh that follows shows the stopped state.
				dataSource4Db.disconnect();
				dataSource4Db.setState(Interface4BaseModel.STATE_STOP);
				mTreeViewer.refresh(obj);
			}
		} catch (Exception e) {
			// Unlike the start action, a failure here is logged only and no dialog is shown.
			mLogger.error("Error on shutdown TELVIREL", e);
		}
	}
}
