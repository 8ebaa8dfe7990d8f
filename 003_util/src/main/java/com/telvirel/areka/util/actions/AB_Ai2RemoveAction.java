/*
 * Deletes a stand-alone instance along with its agent and, if one exists, its Managed Repository.
 * execute checks the node type and refuses while the instance or repository is locked, then asks
 * for confirmation. It removes the repository, then the agent, then the instance, and stops at the
 * first step that returns a non-empty error string. It returns true only when every step succeeds.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.common.SystemProperty;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.DbAgent4Base;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.model.DbMr4Base;
import com.telvirel.areka.util.model.DbPlatform4Base;
import com.telvirel.areka.util.model.Node4Base;

import org.eclipse.jface.action.Action;

/**
 * Removes an Amond-based Telvirel instance together with its agent and, when present, its Managed
 * Repository.
 */
public class AB_Ai2RemoveAction extends Action {

	public AB_Ai2RemoveAction ()
	{
	}

	/**
	 * Any rejected selection, lock, declined confirmation or failed removal returns false after
	 * showing a message.
	 */
	public boolean execute (Node4Base aSelectedNode)
	{
		boolean result = false;

		DbAi4Base agDbNode = null;
		DbMr4Base mr = null;

		DbAgent4Base agent = null;
		DbPlatform4Base platform = null;

        if ((aSelectedNode instanceof DbAi4Base) == false)
        {
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, "Selected node is not Telvirel Instance");
            return result;
        }
        else
        {
            agDbNode = (DbAi4Base)aSelectedNode;
            mr = agDbNode.getMr();
            agent = agDbNode.getAgent();
            platform = (DbPlatform4Base)agDbNode.getParent();
        }

        // Set only when a repository exists; it records whether another agent is still connected
        // to the repository, which decides whether the repository is named in the confirmation.
        boolean isAgentConnectedToMr = false;
		if (mr != null) {
			isAgentConnectedToMr = mr.hasConnectedOtherAgent(agent.getId());
		}
        // Both lock checks run before any confirmation or removal, so a locked node leaves nothing
        // changed.
        if (agDbNode.isLocked()) {
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN,
                    UserMessage.getWarnMessage("[WARN-XXX] Unable to remove Amond-based Telvirel Instance.",
                    		agDbNode.getName()+" is locked by "+agDbNode.getLockOwners()+" in AdminCenter",
                            "Please release lock by closing "+agDbNode.getName()+" at "+agDbNode.getLockOwners()+", then try it again"));
            return result;
		}
		if (mr != null) {
			if (mr.isLocked()) {
				UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN,
	                    UserMessage.getWarnMessage("[WARN-XXX] Unable to remove Amond-based Managed Repository.",
	                    		mr.getName()+" is locked by "+mr.getLockOwners()+" in AdminCenter",
	                            "Please release lock by closing "+mr.getName()+" at "+mr.getLockOwners()+", then try it again"));
	            return result;
			}
		}
			// Popup for confirm : message, title
			String command = "Are you sure to delete all the members of Amond-based Telvirel?";
			command = command + SystemProperty.getNewLines(1) + "Telvirel: " + agDbNode.getName();
			command = command + SystemProperty.getNewLines(1) + "AMOND: " + agDbNode.getAgent().getName();

			// The repository is listed for deletion only when no other agent is connected to it.
			if (mr != null) {
				if (!isAgentConnectedToMr) { // if no other agent is connected to mr, mr is listed as well.
					command = command + SystemProperty.getNewLines(1) + "Managed Repository: " + agDbNode.getMr().getName();
				}
			}

			// Any answer other than 0 aborts before anything is removed.
			if (UserMessage.opendMessageDialog(UserMessage.MESSAGE_QUESTION, command) != 0)
			{
				return result;
			}

		if (mr != null) {
			// The repository is removed through its own parent platform, with this instance's
			// agent passed along; a non-empty return is the error text.
			String strSuccess = ((DbPlatform4Base)mr.getParent()).removeMr(mr, agent);

			if (strSuccess.length() > 0) {
                UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, UserMessage.getErrorMessage(
                                        "[ERROR-XXX] Fail to remove Managed Repository, "+mr.getName(),
                                        strSuccess.toString(),
                                        "Please retry and if error occurs again, please report it to TELVIREL support team"));
				return result;
			}
		}

		// remove agent node
		String strSuccess = platform.removeAgent(agent);
		// A failure here leaves the repository step already applied, and the instance is not
		// removed.
		if (strSuccess.length() > 0) {
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, UserMessage.getErrorMessage(
                                    "[ERROR-XXX] Fail to remove Amond, "+agent.getName(),
                                    strSuccess.toString(),
                                    "Please retry and if error occurs again, please report it to TELVIREL support team"));
			return result;
		}

		// The instance is removed last, after its agent.
		strSuccess = platform.removeAi(agDbNode);
		if (strSuccess.length() > 0) {
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, UserMessage.getErrorMessage(
                                    "[ERROR-XXX] Fail to remove Amond-based Telvirel, "+agDbNode.getName(),
                                    strSuccess.toString(),
                                    "Please retry and if error occurs again, please report it to TELVIREL support team"));
			return result;
		}

		result =true;

		return result;
	}
}
