/*
 * Removes the selected AmsSet's DATASOURCE_ID_AI base model through SA_Ai2RemoveAction and reloads
 * the whole tree when that returns true. Exceptions are only logged.
 */
package com.telvirel.areka.monitor.model.actions;

import com.telvirel.areka.monitor.comm.DataSource;
import com.telvirel.areka.monitor.comm.DataSource4Db;
import com.telvirel.areka.monitor.model.AmsSet;
import com.telvirel.areka.util.actions.SA_Ai2RemoveAction;
import com.telvirel.areka.util.plugin.UtilPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class Db_SA_Ai2RemoveAction extends Action {
	public final static String ID = Db_SA_Ai2RemoveAction.class.getName();

	private TreeViewer   mTreeViewer;
	private Logger       mLogger = Logger.getLogger(getClass());

	public Db_SA_Ai2RemoveAction(TreeViewer aTreeViewer) {
		super();
		setId(ID);
		setText("&Remove Stand-Alone Telvirel");
		setToolTipText("Remove Stand-Alone Telvirel");
		this.setEnabled(true);
		ImageDescriptor imgDesc = UtilPlugin.getDefault().getImageDescriptor(UtilPlugin.IMAGE.IMG_AI_REMOVE.getFileName());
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
			// An empty selection gives null and fails this test like any non-AmsSet, so the
			// command exits silently.
			if (!(tobj instanceof AmsSet)) {
				return;
			}

			AmsSet tAmsSet = (AmsSet) tobj;
			DataSource4Db tDataSource = (DataSource4Db) tAmsSet.getDataSource(DataSource.DATASOURCE_ID_AI);

			SA_Ai2RemoveAction platRemoveAction = new SA_Ai2RemoveAction();
			// Unlike the edit command, there is no lock check before removing.
			boolean rtnVal = platRemoveAction.execute(tDataSource.getBaseModel());

			if (rtnVal) {
				// Refreshing the whole tree lets the parent of the removed set drop its node.
				mTreeViewer.refresh();
			}

		} catch (Exception ex) {
			// Only logged; the user sees no dialog if removal fails.
			mLogger.error("Error on removing Platform", ex);
		}
	}
}
