/*
 * Opens AB_Mr2EditAction for a selected AmsSet, using the base model of its DATASOURCE_ID_MR data
 * source. It only gets that far when the set's DATASOURCE_ID_AI source reports hasMr. The tree
 * refreshes the set when the edit returns true. Exceptions are shown as a warning dialog and
 * logged.
 */
package com.telvirel.areka.monitor.model.actions;

import com.telvirel.areka.monitor.comm.DataSource;
import com.telvirel.areka.monitor.comm.DataSource4Db;
import com.telvirel.areka.monitor.model.AmsSet;
import com.telvirel.areka.util.actions.AB_Mr2EditAction;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.plugin.UtilPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class Db_AB_Mr2EditAction extends Action {
	public final static String ID = Db_AB_Mr2EditAction.class.getName();

	private TreeViewer   mTreeViewer;
	private Logger       mLogger    = Logger.getLogger(getClass());

	public Db_AB_Mr2EditAction(TreeViewer aTreeViewer) {
		super();
		setId(ID);
		setText("&Edit MR");
		setToolTipText("Edit MR");
		this.setEnabled(true);
		ImageDescriptor imgDesc = UtilPlugin.getDefault().getImageDescriptor(UtilPlugin.IMAGE.IMG_MR_EDIT.getFileName());
		setImageDescriptor(imgDesc);
		mTreeViewer = aTreeViewer;
	}

	public void dispose() {
		// Nothing to do
	}

	public void run() {
		// Used only inside the warning text built in the catch block.
		final String TASK = "Edit Amond-based Telvirel";

		try {
			// 1. Precondition Check
			IStructuredSelection tStructuredSel = (IStructuredSelection) mTreeViewer.getSelection();
			Object tobj = tStructuredSel.getFirstElement();
			if (!(tobj instanceof AmsSet)) { return; }

			AmsSet tAmsSet = (AmsSet) tobj;
			DataSource4Db tDataSource = (DataSource4Db) tAmsSet.getDataSource(DataSource.DATASOURCE_ID_AI);

			// The check comes before the second lookup, so a set without one exits with no dialog
			// and never casts the DATASOURCE_ID_MR source.
			if (!tDataSource.hasMr()) {
				return;
			}

			// data source index 5 holds the MR
			DataSource4Db mDbDataSource = (DataSource4Db) tAmsSet.getDataSource(DataSource.DATASOURCE_ID_MR);

			AB_Mr2EditAction amondInfoAction = new AB_Mr2EditAction();
			// The add, remove and update commands all take the AI source's model, but this one
			// passes the model from the MR data source.
			boolean rtnVal = amondInfoAction.execute(mDbDataSource.getBaseModel());

			if (rtnVal) {
				// Only a true result triggers a refresh of this set's subtree.
				mTreeViewer.refresh(tAmsSet);
			}

		} catch (Exception ex) {
			String errMsg1 = UserMessage.getWarnMessage("Unable to edit " + TASK + ".", ex.getLocalizedMessage(), "Please report this problem to Telvirel Support Team.");
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, errMsg1);
			mLogger.error(errMsg1);
		}
	}
}
