/*
 * Removes through AB_Mr2RemoveAction for a selected AmsSet, passing its DATASOURCE_ID_AI base
 * model and the literal "Monitor". If removal reports true, the set's node is refreshed. Any
 * exception becomes a warning dialog and a log entry, as in the add command.
 */
package com.telvirel.areka.monitor.model.actions;

import com.telvirel.areka.monitor.comm.DataSource;
import com.telvirel.areka.monitor.comm.DataSource4Db;
import com.telvirel.areka.monitor.model.AmsSet;
import com.telvirel.areka.util.actions.AB_Mr2RemoveAction;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.plugin.UtilPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class Db_AB_Mr2RemoveAction extends Action {
	public final static String ID = Db_AB_Mr2RemoveAction.class.getName();

	private TreeViewer   mTreeViewer;
	private Logger       mLogger    = Logger.getLogger(getClass());

	public Db_AB_Mr2RemoveAction(TreeViewer aTreeViewer) {
		super();
		setId(ID);
		setText("&Remove MR from AMOND");
		setToolTipText("Remove MR from AMOND");
		this.setEnabled(true);
		ImageDescriptor imgDesc = UtilPlugin.getDefault().getImageDescriptor(UtilPlugin.IMAGE.IMG_MR_REMOVE.getFileName());
		setImageDescriptor(imgDesc);
		mTreeViewer = aTreeViewer;
	}

	public void dispose() {
		// Nothing to do
	}

	public void run() {
		try {
			// 1. Precondition Check
			IStructuredSelection tStructuredSel = (IStructuredSelection) mTreeViewer.getSelection();
			Object tobj = tStructuredSel.getFirstElement();
			// An empty, null or non-AmsSet first element ends the command with no message.
			if (!(tobj instanceof AmsSet)) { return; }

			AmsSet tAmsSet = (AmsSet) tobj;
			DataSource4Db tDataSource = (DataSource4Db) tAmsSet.getDataSource(DataSource.DATASOURCE_ID_AI);

			AB_Mr2RemoveAction amondExtensionsAction = new AB_Mr2RemoveAction();
			// The update command passes the same "Monitor" literal as the second argument to
			// AB_UpdateFromAmondAction.
			boolean rtnVal = amondExtensionsAction.execute(tDataSource.getBaseModel(), "Monitor");

			if (rtnVal) {
				// Refreshing the set, not the whole tree, is enough because the set itself stays
				// in the viewer.
				mTreeViewer.refresh(tAmsSet);
			}

		} catch (Exception ex) {
			String errMsg1 = UserMessage.getWarnMessage("Unable to remove MR from AMOND.", ex.getLocalizedMessage(), "Please check out the status of AMOND and try again");
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, errMsg1);
			mLogger.error(errMsg1);
		}
	}
}
