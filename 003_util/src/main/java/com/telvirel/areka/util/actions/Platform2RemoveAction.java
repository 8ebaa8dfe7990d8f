/*
 * Removes a selected platform from its parent group after three gates: the node must be a
 * platform, it must not be locked, and the user must confirm a warning that its contents go too.
 * The result is true only when the user confirmed and removePlatform returned empty error text.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.common.SystemProperty;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.DbPlatform4Base;
import com.telvirel.areka.util.model.DbPlatformGroup4Base;
import com.telvirel.areka.util.model.Node4Base;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;

public class Platform2RemoveAction extends Action {
	
	public Platform2RemoveAction() {}
	
	public boolean execute(Node4Base node)    {
		boolean result = false;
		int intRes = Dialog.CANCEL;
		String title = null;
		String body = null;
		StringBuffer errMsg = new StringBuffer();

		if (!(node instanceof DbPlatform4Base)) {
			errMsg.append("Selected node is not Platform");
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN,  errMsg.toString());
			return result;
		}
		
		DbPlatform4Base platform = (DbPlatform4Base) node;
		// A locked platform is not removed, and the warning lists its locked children.
		if (platform.isLocked())    {
			/* open dialog */
			title = UserMessage.getWarnMessage(
					"[WARN-XXX] Unable to remove Platform", 
					platform.getLockedChildren(),
					"Please release locks then try it again");
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN,  title);
			return result;
		}
		
		body = "[WARNING] Removing platform will cause removing Telvirel, AMOND, or MR in the platform";
		errMsg.append(body);
		errMsg.append(SystemProperty.getNewLines(1));
		errMsg.append(SystemProperty.getNewLines(1));
		errMsg.append("Are you sure to delete Platform, ");
		errMsg.append(platform.getName());
		errMsg.append("?");
		
		intRes = UserMessage.opendMessageDialog(UserMessage.MESSAGE_QUESTION,  errMsg.toString());
		if (intRes == Dialog.OK) {
			/* clear string buffer */
			errMsg = new StringBuffer();	
			
			// The parent is cast to a platform group, so the platform must sit directly under one.
			// The returned text is empty on success and decides the result.
			errMsg.append(((DbPlatformGroup4Base) platform.getParent()).removePlatform(platform));
			if (errMsg.length() < 1)   result = true;		
		}

		return result;
	}

}
