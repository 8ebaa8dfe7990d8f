/*
 * Checks a tree node before letting the user edit it. A node that is not a DbMr4Base, or one that
 * is locked, gets a warning and a false result; otherwise AB_Mr2EditDialog opens on it. The
 * returned flag is true only when that dialog closes with OK.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.DbMr4Base;
import com.telvirel.areka.util.model.Node4Base;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;

public class AB_Mr2EditAction extends Action {
    /***
     * Class Constructor
     */
    public AB_Mr2EditAction() {
        super();
    }
    
    /***
     * Edit action
     * 
     * @param aNode node that needed to be edited
     * @return result of edit action
     */
    public boolean execute(Node4Base aNode) {
        boolean   isRemoved   = false;
        AB_Mr2EditDialog aEditDlg = null;
        DbMr4Base aMr = null;
        int   answer      = IDialogConstants.CANCEL_ID;
        
        if(!(aNode instanceof DbMr4Base)) {
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, "Selected node is not MR");
            return isRemoved;
        }
        aMr = (DbMr4Base)aNode;
        
        // The lock check comes before the dialog opens, and the warning names the holders from
        // getLockOwners so the user knows where to close the MR.
        if(aMr.isLocked()) {
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN,
                    UserMessage.getWarnMessage("[WARN-XXX] Unable to edit MR",
                            aMr.getName() + " is locked by " + aMr.getLockOwners() + " in AdminCenter",
                            "Please release lock by closing " + aMr.getName() + " at " + aMr.getLockOwners() + ", then try it again"));
            return isRemoved;
        }
        
        aEditDlg = new AB_Mr2EditDialog(aMr);
        answer = aEditDlg.open();
        
        // Cancelling or closing the dialog leaves the flag false.
        if(answer == IDialogConstants.OK_ID){
            isRemoved = true;
        }
        
        return isRemoved;
    }
}
