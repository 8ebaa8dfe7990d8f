/*
 * Workbench action that opens AmsCollection4User_EditDialog on the selected user monitor folder.
 * It listens to TreeView selections from construction until dispose. It is enabled only while
 * exactly one AmsCollection4User is selected. run casts the remembered first element and logs
 * whether the dialog ended with OK or was cancelled.
 */
package com.telvirel.areka.monitor.model.actions;

import com.telvirel.areka.monitor.model.AmsCollection4User;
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

public class AmsCollection4User_EditAction extends Action implements
    ActionFactory.IWorkbenchAction, ISelectionListener {

  public static final String ID = AmsCollection4User_EditAction.class.getName();

  private Logger mLogger = Logger.getLogger(this.getClass());

  private IWorkbenchWindow mIWorkbenchWindow;

  /**
   * Holds the latest structured selection from the tree; run depends on it containing one
   * AmsCollection4User, which the enable rule ensures.
   */
  private IStructuredSelection mSelection;

  public AmsCollection4User_EditAction(IWorkbenchWindow window) {
    mIWorkbenchWindow = window;

    setId(ID);
    setText("&Edit Monitor Folder");
    setToolTipText("Edit Monitor Folder");
    setImageDescriptor(MonitorPlugin.getDefault().getImageDescriptor(
        MonitorPlugin.IMAGE.AMSCOLLECTION4USER_EDIT.getFileName()));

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

      // Every structured selection re-evaluates the enabled state, e.g. selecting two folders
      // disables the action.
      setEnabled(mSelection.size() == 1 && wNode instanceof AmsCollection4User);
    } else {
      // Any other kind of selection disables the action.
      setEnabled(false);
    }
  }

  @Override
  public void run() {
    mLogger.debug("AmsCollection4User_EditAction called");

    // This cast relies on the enable rule in selectionChanged.
    AmsCollection4User wAmsCollection = (AmsCollection4User) mSelection.getFirstElement();

    String wMsg = "";
    if (new AmsCollection4User_EditDialog(mIWorkbenchWindow.getShell(), wAmsCollection)
        .open() == Dialog.OK) {
      wMsg = "AmsCollection4User_EditAction successfully finished";
    } else {
      wMsg = "AmsCollection4User_EditAction cancelled";
    }

    mLogger.debug(wMsg);
  }
}
