/*
 * Opens the platform edit dialog for a selected tree node and returns true only if the user closed
 * it with Save. A node that is not a platform gets a warning message and false.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.DbPlatform4Base;
import com.telvirel.areka.util.model.Node4Base;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;

public class Platform2EditAction extends Action {
	
	public Platform2EditAction() {}
	
	public boolean execute(Node4Base node)    {
		boolean result = false;
		if (!(node instanceof DbPlatform4Base))   {
			/* open dialog */
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN,  "Selected node is not Platform");	
			return result;
		}
		
		int intRes = new Platform2EditDialog((DbPlatform4Base) node).open();
		if (intRes == Window.OK)  result = true;

		return result;
	}

}
