/*
 * Edits the DATASOURCE_ID_AI base model of a selected AmsSet with SA_Ai2EditAction. The edit is
 * refused while that model is locked. When the edit returns true, the data source node is
 * refreshed with its labels. Exceptions are logged only, while the lock case gets its own warning
 * dialog.
 */
package com.telvirel.areka.monitor.model.actions;

import com.telvirel.areka.monitor.comm.DataSource;
import com.telvirel.areka.monitor.comm.DataSource4Db;
import com.telvirel.areka.monitor.model.AmsSet;
import com.telvirel.areka.util.actions.SA_Ai2EditAction;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.plugin.UtilPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class Db_SA_Ai2EditAction extends Action {
	public final static String ID = Db_SA_Ai2EditAction.class.getName();

	private TreeViewer   mTreeViewer;
	private Logger       mLogger    = Logger.getLogger(getClass());

	public Db_SA_Ai2EditAction(TreeViewer aTreeViewer) {
		super();
		setId(ID);
		setText("&Edit Telvirel");
		setToolTipText("Edit Stand-alone Telvirel");
		this.setEnabled(true);
		ImageDescriptor imgDesc = UtilPlugin.getDefault().getImageDescriptor(UtilPlugin.IMAGE.IMG_AI_EDIT.getFileName());
		setImageDescriptor(imgDesc);
		mTreeViewer = aTreeViewer;
	}

	public void dispose() {
		// Nothing to do
	}

	public void run() {
		try {
			IStructuredSelection tStructuredSel = (IStructuredSelection) mTreeViewer.getSelection();
			Object tobj = tStructuredSel.getFirstElement();
			if (!(tobj instanceof AmsSet)) {
				return;
			}

			AmsSet tAmsSet = (AmsSet) tobj;
			DataSource4Db tDataSource = (DataSource4Db) tAmsSet.getDataSource(DataSource.DATASOURCE_ID_AI);
			// The lock check runs before the edit dialog opens. If getName gives "N" and
			// getLockOwners gives "O", the user reads that N is locked by O and is asked to close
			// N at O, then the command returns without editing.
			if (tDataSource.getBaseModel().isLocked()) {
				String errMsg = UserMessage.getWarnMessage(
					"Unable to edit Stand-alone Telvirel Instance.",
					tDataSource.getName() + " is locked by " + tDataSource.getBaseModel().getLockOwners()
							+ " in AdminCenter", "Please release lock by closing " + tDataSource.getName()
							+ " at " + tDataSource.getBaseModel().getLockOwners() + ", then try it again");
				UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, errMsg);
				return;
			}

			SA_Ai2EditAction platEditAction = new SA_Ai2EditAction();
			// execute is only reached for an unlocked model.
			boolean rtnVal = platEditAction.execute(tDataSource.getBaseModel());

			if (rtnVal) {
				// The refresh targets the data source, not the AmsSet. Passing true also updates
				// the labels of that node and its children, so changed names or state show up.
				mTreeViewer.refresh(tDataSource, true);
			}

		} catch (Exception ex) {
			// Only logged; apart from the lock warning above, the user gets no message on failure.
			mLogger.error("Error on Edit Stand-alone TELVIREL", ex);
		}
	}
}
