/*
 * Shows properties for the DATASOURCE_ID_AI base model of a selected AmsSet through
 * DbObjectProps2ShowAction. It is display-only: whatever execute returns is ignored, and the tree
 * is never refreshed. Failures are shown as a warning dialog and logged.
 */
package com.telvirel.areka.monitor.model.actions;

import com.telvirel.areka.monitor.comm.DataSource;
import com.telvirel.areka.monitor.comm.DataSource4Db;
import com.telvirel.areka.monitor.model.AmsSet;
import com.telvirel.areka.util.actions.DbObjectProps2ShowAction;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.plugin.UtilPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class Db_Objs_Props2ShowAction extends Action {

	public final static String ID = Db_Objs_Props2ShowAction.class.getName();

	private TreeViewer   mTreeViewer;
	private Logger       mLogger    = Logger.getLogger(getClass());

	public Db_Objs_Props2ShowAction(TreeViewer aTreeViewer) {
		super();
		setId(ID);
		setText("&Properties");
		setToolTipText("Show Properties of AI, AMOND, MR");
		this.setEnabled(true);
		ImageDescriptor imgDesc = UtilPlugin.getDefault().getImageDescriptor(UtilPlugin.IMAGE.IMG_COMMON_ZOOM.getFileName());
		setImageDescriptor(imgDesc);
		mTreeViewer = aTreeViewer;
	}

	public void dispose() {
		// Nothing to do
	}

	public void run() {
		// Only used to finish the sentence "Unable to ..." in the warning message.
		final String TASK = "see details of AI, AMOND, MR";

		try {
			// 1. Precondition Check
			IStructuredSelection tStructuredSel = (IStructuredSelection) mTreeViewer.getSelection();
			Object tobj = tStructuredSel.getFirstElement();
			// With no selection, or a non-AmsSet first element, nothing is displayed and no
			// message appears.
			if (!(tobj instanceof AmsSet)) { return; }

			AmsSet tAmsSet = (AmsSet) tobj;
			DataSource4Db tDataSource = (DataSource4Db) tAmsSet.getDataSource(DataSource.DATASOURCE_ID_AI);

			DbObjectProps2ShowAction dbObjectsProps2ShowAction = new DbObjectProps2ShowAction();
			// Unlike the sibling commands, no refresh follows this call whatever it does to the
			// model.
			dbObjectsProps2ShowAction.execute(tDataSource.getBaseModel());

		} catch (Exception ex) {
			String errMsg1 = UserMessage.getWarnMessage("Unable to " + TASK, ex.getLocalizedMessage(), "Please check out the status of AMOND and try again");
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, errMsg1);
			mLogger.error(errMsg1);
		}
	}
}
