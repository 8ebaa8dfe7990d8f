/*
 * Opens the edit dialog for a selected tree node, but only when the node is a DbAi4Base that is
 * not locked. It returns true only when the dialog closes with OK.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.model.Node4Base;

import org.eclipse.jface.action.Action;

public class SA_Ai2EditAction extends Action {
	
	public boolean execute(Node4Base node) {
		boolean isSuccessed = false;
		DbAi4Base ai = null;
		SA_Ai2EditDialog editDialog = null;
		
		// Any other node type gets a warning, and false is returned without opening a dialog.
		if (! (node instanceof DbAi4Base)) {
			UserMessage.opendMessageDialog(
					2,
					"Selected node is not Telvirel Instance");
			return isSuccessed;
		}
		
		// Check if it lock or unlock
		ai = (DbAi4Base) node;
		// A locked instance is not edited: the warning names its lock owners, and the method
		// returns false.
		if (ai.isLocked()) {
			UserMessage.opendMessageDialog(
					2,
					UserMessage.getWarnMessage(
							"[WARN-XXX] Unable to remove Stand-alone Telvirel Instance.",
							new StringBuilder(String.valueOf(ai.getName()))
							.append(" is locked by ")
							.append(ai.getLockOwners())
							.append(" in AdminCenter").toString(),
							new StringBuilder("Please release lock by closing ")
							.append(ai.getName())
							.append(" at ").append(ai.getLockOwners())
							.append(", then try it again").toString()));
			return isSuccessed;
		}
		
		// Call edit dialog
		editDialog = new SA_Ai2EditDialog(ai);
		// Cancel or any other return code leaves the result false.
		if (editDialog.open() == SA_Ai2EditDialog.OK) {
			isSuccessed = true;
		}
		return isSuccessed;
	}
}
