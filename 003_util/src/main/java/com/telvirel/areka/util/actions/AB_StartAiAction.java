/*
 * Asks the agent over XML-RPC to start the AI. A non-empty string from startAi is taken as the
 * failure text, shown in a warning, and gives false; an empty string gives true.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.xmlrpc.XmlRpcClient4Agent;

import org.eclipse.jface.action.Action;

public class AB_StartAiAction extends Action {
	
	public AB_StartAiAction() {
	}

	public boolean execute(XmlRpcClient4Agent xmlRpcAgent) {		
		boolean success = false;
		
		String result = xmlRpcAgent.startAi();
		if (result.length() > 0) {
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, 
					UserMessage.getWarnMessage("[WARN] Failed to start up Telvirel",
												result, 
												"Please check out the status of AMOND and try again"));
			return success;
		}
        
		success = true; 
		
		return success;
	}

}
