/*
 * Handles a DbPlatform selection rather than an AmsSet. It passes the platform's base model to
 * SA_Ai2AddAction and reloads the whole tree when that returns true. Exceptions are only logged.
 */
package com.telvirel.areka.monitor.model.actions;

import com.telvirel.areka.monitor.model.DbPlatform;
import com.telvirel.areka.util.actions.SA_Ai2AddAction;
import com.telvirel.areka.util.plugin.UtilPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class Db_SA_Ai2AddAction extends Action {
	public final static String ID = Db_SA_Ai2AddAction.class.getName();

	private TreeViewer   mTreeViewer;
	private Logger       mLogger    = Logger.getLogger(getClass());

	public Db_SA_Ai2AddAction(TreeViewer aTreeViewer) {
		super();
		setId(ID);
		setText("&Add Stand-alone Telvirel");
		setToolTipText("Add Stand-alone Telvirel");
		this.setEnabled(true);
		ImageDescriptor imgDesc = UtilPlugin.getDefault().getImageDescriptor(UtilPlugin.IMAGE.IMG_AI_ADD.getFileName());
		setImageDescriptor(imgDesc);
		mTreeViewer = aTreeViewer;
	}

	public void dispose() {
		// Nothing to do
	}

	public void run() {
		try {
			IStructuredSelection tStructuredSel = (IStructuredSelection) mTreeViewer.getSelection();
			Object tObj = tStructuredSel.getFirstElement();
			// Any other selection, including an empty one that yields null, makes the command do
			// nothing.
			if (!(tObj instanceof DbPlatform)) {
				return;
			}

			DbPlatform dbPlatform = (DbPlatform) tObj;
			SA_Ai2AddAction platAddAction = new SA_Ai2AddAction();
			boolean rtnVal = platAddAction.execute(dbPlatform.getBaseModel());

			if (rtnVal) {
				// The no-argument refresh reloads everything from the viewer's input, which picks
				// up a newly added entry wherever it lands.
				mTreeViewer.refresh();
			}

		} catch (Exception ex) {
			// Logged only; no dialog tells the user the add failed.
			mLogger.error("Error on Add Stand-alone TELVIREL", ex);
		}
	}
}
