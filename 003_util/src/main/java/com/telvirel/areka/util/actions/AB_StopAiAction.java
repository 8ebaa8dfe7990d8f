/*
 * Stops the AI through the agent client once the user confirms. If the user declines, or stopAi
 * returns a non-empty string (shown as a warning), the result is false; only an empty reply gives
 * true.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.xmlrpc.XmlRpcClient4Agent;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;

public class AB_StopAiAction extends Action {

	public AB_StopAiAction() {
	}

	public boolean execute(XmlRpcClient4Agent xmlRpcAgent) {
		boolean success = false;

		int result = UserMessage.opendMessageDialog(UserMessage.MESSAGE_QUESTION,
				"Are you sure to shut down Telvirel");
		// Any answer other than OK returns here, before the agent is contacted.
		if (result != Dialog.OK)
			return success;

		String strResult = xmlRpcAgent.stopAi();
		if (strResult.length() > 0) {
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN,
					UserMessage.getWarnMessage(
							"[WARN] Failed to shutdown Telvirel", 
							strResult,
							"Please check out the status of AMOND and try again"));
			return success;
		}

		success = true;

		return success;
	}

}
