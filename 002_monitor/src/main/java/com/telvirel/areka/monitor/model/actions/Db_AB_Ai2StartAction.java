/*
 * Starts the AI service for the AmsSet selected in the tree viewer. The start request goes through
 * the XML-RPC client of the set's agent data source, and only when the AI data source reports an
 * agent. After a successful start, the database data source is connected and the node refreshed.
 * Failures are shown as a warning dialog and logged at warn level.
 */
package com.telvirel.areka.monitor.model.actions;

import com.telvirel.areka.monitor.comm.DataSource;
import com.telvirel.areka.monitor.comm.DataSource4Agent;
import com.telvirel.areka.monitor.comm.DataSource4Db;
import com.telvirel.areka.monitor.model.AmsSet;
import com.telvirel.areka.util.actions.AB_StartAiAction;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.plugin.UtilPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class Db_AB_Ai2StartAction extends Action {

	public final static String ID = Db_AB_Ai2StartAction.class.getName();

	private Logger mLogger = Logger.getLogger(this.getClass());
	private TreeViewer mTreeViewer;

	public Db_AB_Ai2StartAction(TreeViewer treeViewer) {
		setId(ID);
		setText("&Start-up Telvirel");
		setToolTipText("Start-up Telvirel");
		setEnabled(true);
		setImageDescriptor(UtilPlugin.getDefault().getImageDescriptor(
				UtilPlugin.IMAGE.IMG_AI_AB_START.getFileName()));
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
			// Without an agent there is no client to send the start request through, so the user
			// is warned and run ends before any remote call.
			if (!dataSource4Db.hasAgent()) {
				UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN,
						"No AMOND information found"); //$NON-NLS-1$
				return;
			}
			// The agent data source is a separate entry in the same set, found under
			// DATASOURCE_ID_AGENT; its XML-RPC client carries the start request.
			DataSource4Agent dataSource4Agent = (DataSource4Agent) set
					.getDataSource(DataSource.DATASOURCE_ID_AGENT);
			boolean isExecuted = new AB_StartAiAction()
					.execute(dataSource4Agent.getXmlRpcClient4Agent());
			if (isExecuted) {
				// The connection is made only after the start reports success, and before the
				// refresh, so the refreshed node reflects the connected data source.
				dataSource4Db.connect();
				mTreeViewer.refresh(obj);
			}
		} catch (Exception e) {
			// The message is built once and used for both the dialog and the log entry.
			StringBuffer buf = new StringBuffer();
			buf.append(UserMessage.getWarnMessage("Fail to start-up Telvirel",
					e.getLocalizedMessage(),
					"Please check out the state of AMOND and try again")); //$NON-NLS-1$    
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, buf.toString());
			mLogger.warn(buf);
		}
	}
}
