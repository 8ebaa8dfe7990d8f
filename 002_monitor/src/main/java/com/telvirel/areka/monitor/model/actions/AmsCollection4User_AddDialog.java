/*
 * Asks for a new monitor folder name and, on OK, validates it, stores it and then adds it to the
 * tree. okPressed trims the text, runs validateInputValues, and stops with a warning if any
 * message comes back. Otherwise it builds an AmsCollection4User under the given collection and
 * inserts it through DbManager4Monitor. Only when the insert returns an empty message is the
 * folder added to the collection and the dialog closed. On every failure the dialog stays open so
 * the name can be corrected.
 */
package com.telvirel.areka.monitor.model.actions;

import com.telvirel.areka.monitor.model.AmsCollection4User;
import com.telvirel.areka.monitor.model.NodeCollection;
import com.telvirel.areka.monitor.template.Dialog4Ams;
import com.telvirel.areka.monitor.util.DbManager4Monitor;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.InputValidator;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class AmsCollection4User_AddDialog extends Dialog4Ams {
  
  private Logger mLogger = Logger.getLogger(this.getClass());

  /**
   * The trimmed text captured in okPressed; validation and getName read it, so it is null until OK
   * has been pressed.
   */
  private String mMonitorFolderName;

  /**
   * The collection the new folder goes under, and the starting point for finding the tree root in
   * the duplicate check.
   */
  private NodeCollection mAmsCollection;

  private Text mFolderName;

  public AmsCollection4User_AddDialog(Shell aParentShell, NodeCollection aAmsCollection) {
    super(aParentShell);
    mAmsCollection = aAmsCollection;
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText("Add Monitor Folder");
  }

  @Override
  public void dispose() {
    super.dispose();

    if (mFolderName != null) {
      mFolderName.dispose();
    }
  }

  @Override
  protected Control createDialogArea(Composite aParent) {
    mToolkit = new FormToolkit(aParent.getDisplay());
    mForm = mToolkit.createScrolledForm(aParent);
    mForm.getBody().setLayout(new GridLayout(1, false));

    Section wSection = mToolkit.createSection(mForm.getBody(),
        Section.DESCRIPTION | Section.TITLE_BAR);
    wSection.setText("Monitor Folder Identifier");
    wSection.setDescription("Unique Monitor Folder Name, max. 128 characters");

    Composite wClient = mToolkit.createComposite(wSection, SWT.NONE);
    wClient.setLayout(new GridLayout(2, true));
    mToolkit.paintBordersFor(wClient);

    int wFillElement = GridData.FILL_HORIZONTAL
        | GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER;

    mToolkit.createLabel(wClient, "Monitor Folder Name").setLayoutData(
        new GridData(wFillElement));
    mFolderName = mToolkit.createText(wClient, "");
    mFolderName.setSize(200, 50);
    mFolderName.setLayoutData(new GridData(wFillElement));

    wSection.setClient(wClient);
    wSection.setLayoutData(new GridData(GridData.FILL_BOTH));

    mFolderName.setFocus();

    return aParent;
  }

  /**
   * Checks run in order and stop at the first failure, so at most one message is returned: blank
   * name first, then InputValidator.assertValidId, then uniqueness. An empty result means the name
   * passed.
   */
  private String validateInputValues() {
    StringBuffer wValidationMessage = new StringBuffer();

    // Length is measured after trimming, so input made only of spaces counts as blank.
    if (mMonitorFolderName.length() < 1) {
      StringBuffer wInvalidMsg = new StringBuffer();
      wInvalidMsg.append('\n');
      wInvalidMsg.append('\n');
      wInvalidMsg.append("[WARN-XXX] Unable to create Monitor Folder");
      wInvalidMsg.append('\n');
      wInvalidMsg.append("[CAUSE] Blank is not allowed");
      wInvalidMsg.append('\n');
      wInvalidMsg.append("[ACTION] Please provide name for Monitor Folder");
      wInvalidMsg.append('\n');

      mLogger.warn(wInvalidMsg);

      wValidationMessage.append(wInvalidMsg);
    } else {
      String wValidateResult = null;
      wValidateResult = InputValidator.assertValidId(mMonitorFolderName);
      // A non-empty result from assertValidId is treated as the reason and appended to the cause
      // line.
      if (wValidateResult.length() > 0) {
        StringBuffer wInvalidMsg = new StringBuffer();
        wInvalidMsg.append('\n');
        wInvalidMsg.append('\n');
        wInvalidMsg.append("[WARN-XXX] Unable to create Monitor Folder");
        wInvalidMsg.append('\n');
        wInvalidMsg.append("[CAUSE] Name is not valid ");
        wInvalidMsg.append(wValidateResult);
        wInvalidMsg.append('\n');
        wInvalidMsg.append("[ACTION] Please provide valid name");
        wInvalidMsg.append('\n');

        mLogger.warn(wInvalidMsg);

        wValidationMessage.append(wInvalidMsg);
      } else {
        /*
         *  check if name already has been used.
         */
        NodeCollection wAmsRoot = (NodeCollection) mAmsCollection.getAmsRoot().getEntry(NodeCollection.MONITOR_TOP_NAME);
        
        // Uniqueness is checked, ignoring case, against every entry at any depth under the root's
        // "Monitors" entry, not just against siblings.
        if (!wAmsRoot.isUniqueAms(mMonitorFolderName)) {
          StringBuffer wInvalidMsg = new StringBuffer();
          wInvalidMsg.append('\n');
          wInvalidMsg.append('\n');
          wInvalidMsg.append("[WARN-XXX] Unable to create Monitor Folder");
          wInvalidMsg.append('\n');
          wInvalidMsg.append("[CAUSE] Name already has been used: ");
          wInvalidMsg.append(mMonitorFolderName);
          wInvalidMsg.append('\n');
          wInvalidMsg.append("[ACTION] Please provide a unique name");
          wInvalidMsg.append('\n');

          mLogger.warn(wInvalidMsg);

          wValidationMessage.append(wInvalidMsg);
        }
      }
    }

    return wValidationMessage.toString();
  }

  @Override
  protected void okPressed() {
    String wMessage = "";

    // Trimming before validation and storage means leading and trailing spaces are never kept.
    mMonitorFolderName = mFolderName.getText().trim();

    String wValidationMessage = validateInputValues();

    if (wValidationMessage.length() > 0) {
      // Returning without calling super.okPressed keeps the dialog open with the typed text.
      UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, wValidationMessage);
      return;
    }
    
    /*
     * update db table
     */
    AmsCollection4User wAmsCollection4User =
        new AmsCollection4User(mAmsCollection, mMonitorFolderName);

    // A non-empty message from the insert means failure; the model is left unchanged and the
    // dialog stays open.
    wMessage = DbManager4Monitor.getDefault().insertAmsUserObject(wAmsCollection4User);

    if (wMessage.length() > 0) {
      UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, wMessage);
      
      StringBuffer wErrorMsg = new StringBuffer();
      wErrorMsg.append('\n');
      wErrorMsg.append('\n');
      wErrorMsg.append("[ERROR-XXX] Unable to create Monitor Folder");
      wErrorMsg.append('\n');
      wErrorMsg.append("[CAUSE] Error while insert a new Monitor Folder into embedded storage");
      wErrorMsg.append('\n');
      wErrorMsg.append(wMessage);
      wErrorMsg.append('\n');
      wErrorMsg.append("[ACTION] Please contact Support Center");
      wErrorMsg.append('\n');      
      mLogger.error(wErrorMsg);
      
      UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, wErrorMsg.toString());
      
      return;
    }

    /*
     * update model
     */
    mAmsCollection.addEntry(wAmsCollection4User);

    // Closes with OK only after both the database insert and the model update have gone through.
    super.okPressed();
  }

  /**
   * Returns the trimmed name from the last OK press, including a name that was rejected.
   */
  public String getName() {
    return mMonitorFolderName;
  }
}
