/*
 * Workbench action that opens AmsCollection4User_AddDialog for the selected collection. From
 * construction until dispose it listens to selections in the TreeView part and remembers the
 * latest structured selection. run treats that selection's first element as the target collection.
 * The dialog itself validates, stores and adds the folder; this action only logs the outcome.
 */
package com.telvirel.areka.monitor.model.actions;

import com.telvirel.areka.monitor.model.AmsCollection4User;
import com.telvirel.areka.monitor.model.NodeCollection;
import com.telvirel.areka.monitor.plugin.MonitorPlugin;
import com.telvirel.areka.monitor.views.TreeView;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

public class AmsCollection4User_AddAction extends Action implements
    ActionFactory.IWorkbenchAction, ISelectionListener {

  public static final String ID = AmsCollection4User_AddAction.class.getName();

  private Logger mLogger = Logger.getLogger(this.getClass());

  private IWorkbenchWindow mIWorkbenchWindow;

  /**
   * Holds the last structured selection seen; run reads it, so a selection event must have arrived
   * before the action runs.
   */
  private IStructuredSelection mSelection;

  public AmsCollection4User_AddAction(IWorkbenchWindow window) {
    mIWorkbenchWindow = window;

    setId(ID);
    setText("&Add Monitor Folder");
    setToolTipText("Add Monitor Folder");
    setImageDescriptor(MonitorPlugin.getDefault().getImageDescriptor(
        MonitorPlugin.IMAGE.AMSCOLLECTION4USER_ADD.getFileName()));

    // Registered for the TreeView part only; dispose removes this same registration.
    mIWorkbenchWindow.getSelectionService().addSelectionListener(
        TreeView.ID, this);
  }

  @Override
  public void dispose() {
    mIWorkbenchWindow.getSelectionService().removeSelectionListener(TreeView.ID, this);
  }

  @Override
  public void selectionChanged(IWorkbenchPart part, ISelection selection) {
    if (selection instanceof IStructuredSelection) {
      mSelection = (IStructuredSelection) selection;

      Object wNode = mSelection.getFirstElement();
      // Enabled only for a single AmsCollection4User, or a collection named "Monitors" in any
      // letter case. Other structured selections leave the enabled state as it was.
      if ((wNode instanceof AmsCollection4User) ||
          ((wNode instanceof NodeCollection) &&
          ((NodeCollection) wNode).getName().equalsIgnoreCase(NodeCollection.MONITOR_TOP_NAME))) {
        setEnabled(mSelection.size() == 1);
      }
    } else {
      // A selection that is not structured always disables the action.
      setEnabled(false);
    }
  }

  /**
   * Logs whether the dialog closed with OK or was cancelled; no model change happens here.
   */
  @Override
  public void run() {
    mLogger.debug("AddAmsCollection4UserAction called");

    NodeCollection wAmsCollection = (NodeCollection) mSelection.getFirstElement();

    String wMsg = "";
    if (new AmsCollection4User_AddDialog(mIWorkbenchWindow.getShell(), wAmsCollection)
        .open() == Dialog.OK) {
      wMsg = "AddAmsCollection4UserAction successfully finished";
    } else {
      wMsg = "AddAmsCollection4UserAction cancelled";
    }

    mLogger.debug(wMsg);
  }
}
