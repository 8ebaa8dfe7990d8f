/*
 * Adds a menu or toolbar command to a tree view of AmsSet objects. When run, it passes the
 * selected set's DATASOURCE_ID_AI base model to AB_Mr2Select4AmondAction and refreshes that set's
 * subtree if the call returns true. The command's only state is the viewer given to the
 * constructor. Because run reads the selection at call time, it acts on whatever is selected when
 * invoked. Any exception becomes a warning dialog and an error log entry.
 */
package com.telvirel.areka.monitor.model.actions;

import com.telvirel.areka.monitor.comm.DataSource;
import com.telvirel.areka.monitor.comm.DataSource4Db;
import com.telvirel.areka.monitor.model.AmsSet;
import com.telvirel.areka.util.actions.AB_Mr2Select4AmondAction;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.plugin.UtilPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class Db_AB_Mr2AddAction extends Action {
	/**
	 * The fully qualified class name, so each action class gets its own id.
	 */
	public final static String ID = Db_AB_Mr2AddAction.class.getName();

	private TreeViewer   mTreeViewer;
	private Logger       mLogger    = Logger.getLogger(getClass());

	public Db_AB_Mr2AddAction(TreeViewer aTreeViewer) {
		super();
		setId(ID);
		setText("&Add MR to AMOND");
		setToolTipText("Add MR to AMOND");
		this.setEnabled(true);
		ImageDescriptor imgDesc = UtilPlugin.getDefault().getImageDescriptor(UtilPlugin.IMAGE.IMG_MR_ADD.getFileName());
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
			// On an empty selection getFirstElement gives null, and instanceof is false for null,
			// so the command ends quietly; with several items selected only the first counts.
			if (!(tobj instanceof AmsSet)) { return; }

			AmsSet tAmsSet = (AmsSet) tobj;
			// data source index 3 holds the Telvirel instance
			DataSource4Db tDataSource = (DataSource4Db) tAmsSet.getDataSource(DataSource.DATASOURCE_ID_AI);

			AB_Mr2Select4AmondAction amondExtensionsAction = new AB_Mr2Select4AmondAction();
			// If the base model is not a DbAi4Base, the cast throws ClassCastException, which the
			// catch below reports like any other failure.
			boolean rtnVal = amondExtensionsAction.execute((DbAi4Base) tDataSource.getBaseModel());

			if (rtnVal) {
				// A false result leaves the tree untouched; true refreshes only this set and its
				// children.
				mTreeViewer.refresh(tAmsSet);
			}

		} catch (Exception ex) {
			String errMsg1 = UserMessage.getWarnMessage("Unable to add MR to AMOND.", ex.getLocalizedMessage(), "Please check out the status of AMOND and try again");
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, errMsg1);
			mLogger.error(errMsg1);
		}
	}
}
