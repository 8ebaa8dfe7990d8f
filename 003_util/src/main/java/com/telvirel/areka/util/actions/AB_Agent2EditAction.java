/*
 * Opens the agent edit dialog for a selected tree node and reports whether the user saved. A node
 * that is not an agent, or an agent that is locked, gets a warning dialog and a false result, and
 * the editor is not opened. Only the dialog's OK return code yields true.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.DbAgent4Base;
import com.telvirel.areka.util.model.Node4Base;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;

public class AB_Agent2EditAction extends Action {

	public AB_Agent2EditAction() {
	}

	public boolean execute(Node4Base aNode) {
		boolean isSuccess = false;
		DbAgent4Base oldAgent = null;
		int operation = IDialogConstants.CANCEL_ID;
		
        if (aNode instanceof DbAgent4Base) {
        	oldAgent = (DbAgent4Base) aNode;
        }else {
        	UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, "Selected node is not AMOND");
        	return isSuccess;
        }
        
        // The lock check runs before the dialog opens, so a locked agent is never edited. The
        // warning names the lock owners so the user knows where to release it.
        if ( oldAgent.isLocked() ) {
        	UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, UserMessage.getWarnMessage(
					"[WARN-XXX] Unable to remove Stand-alone Telvirel Instance.",
					new StringBuilder().append(oldAgent.getName()).append(" is locked by ").append(oldAgent.getLockOwners()).append(" in AdminCenter").toString(),
					new StringBuilder().append("Please release lock by closing ").append(oldAgent.getName()).append(" at ").append(oldAgent.getLockOwners()).append(", then try it again").toString()
			));
        	return isSuccess;
        }
        
        AB_Agent2EditDialog dialog = new AB_Agent2EditDialog(oldAgent);
        operation = dialog.open();
        
        // The dialog reaches OK only after its Save handler has applied the changes without an
        // error message, so true means the model is already updated.
        if ( operation == IDialogConstants.OK_ID) {
        	isSuccess = true;
        }
        return isSuccess;
	}
	
	public void dispose() {
	
	}

}
