/*
 * Runs AB_UpdateFromAmondAction on the DATASOURCE_ID_AI base model of the selected AmsSet and
 * refreshes that set when the update returns true. It differs from the add, edit and remove
 * commands in how it handles errors.
 */
package com.telvirel.areka.monitor.model.actions;

import com.telvirel.areka.monitor.comm.DataSource;
import com.telvirel.areka.monitor.comm.DataSource4Db;
import com.telvirel.areka.monitor.model.AmsSet;
import com.telvirel.areka.util.actions.AB_UpdateFromAmondAction;
import com.telvirel.areka.util.plugin.UtilPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class Db_AB_UpdateAction extends Action {
	public final static String ID = Db_AB_UpdateAction.class.getName();

	private TreeViewer   mTreeViewer;
	private Logger       mLogger    = Logger.getLogger(getClass());

	public Db_AB_UpdateAction(TreeViewer aTreeViewer) {
		super();
		setId(ID);
		setText("&Update AI/MR from AMOND");
		setToolTipText("Update AI/MR from AMOND");
		this.setEnabled(true);
		ImageDescriptor imgDesc = UtilPlugin.getDefault().getImageDescriptor(UtilPlugin.IMAGE.IMG_COMMON_UPDATE.getFileName());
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
			// Any other first element, including null from an empty selection, makes run return
			// without doing anything.
			if (!(tobj instanceof AmsSet)) { return; }

			AmsSet tAmsSet = (AmsSet) tobj;
			DataSource4Db tDataSource = (DataSource4Db) tAmsSet.getDataSource(DataSource.DATASOURCE_ID_AI);

			AB_UpdateFromAmondAction updateAction = new AB_UpdateFromAmondAction();
			boolean rtnVal = updateAction.execute(tDataSource.getBaseModel(), "Monitor");

			if (rtnVal) {
				mTreeViewer.refresh(tAmsSet);
			}

		} catch (Exception ex) {
			// No dialog is shown here: the exception goes to the log with its stack trace, so a
			// failed update gives the user no visible feedback.
			mLogger.error("Error on Updating AI/MR from AMOND", ex);
		}
	}
}
