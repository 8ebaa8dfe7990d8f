/*
 * Removes a stand-alone instance node from its parent platform. The node must be a DbAi4Base, must
 * not be locked, and the user must confirm. execute returns true only when the platform's removeAi
 * returns an empty message; any other outcome shows a dialog or does nothing and returns false.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.model.DbPlatform4Base;
import com.telvirel.areka.util.model.Node4Base;

import org.eclipse.jface.action.Action;

public class SA_Ai2RemoveAction extends Action
{
	public boolean execute(Node4Base aNode)
	{
		boolean          result           = false;

		StringBuffer     leftDescription  = null;

		if (!(aNode instanceof DbAi4Base))
		{
			leftDescription = new StringBuffer();
			leftDescription.append("Selected node is not Telvirel Instance");
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, leftDescription.toString());
			return result;
		}

		DbAi4Base selectedNode = (DbAi4Base)aNode;
		// A locked node is refused and the lock owners are named, so the user knows where to close
		// it first.
		if (selectedNode.isLocked())
		{
			String lockWarning = UserMessage.getWarnMessage(
					"[WARN-XXX] Unable to remove Stand-alone Telvirel Instance.",
					selectedNode.getName() +" is locked by "+selectedNode.getLockOwners()+" in AdminCenter",
					"Please release lock by closing "+selectedNode.getName()+" at "+selectedNode.getLockOwners()+", then try it again");

			UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, lockWarning);
			return result;
		}

		boolean isReadyToRemove = true;
		int     confirmedId     = -1;
		String  errMsg          = null;
		int kind                = UserMessage.MESSAGE_QUESTION;
		leftDescription         = new StringBuffer();
		leftDescription.append("Are you sure to delete this TELVIREL?");
		confirmedId             = UserMessage.opendMessageDialog(kind, leftDescription.toString());
		// Only a reply of 0 from the question dialog counts as confirmation.
		if (confirmedId       != 0)
		{
			isReadyToRemove   = false;
		}

		if (isReadyToRemove  )
		{
			// The parent is cast to DbPlatform4Base without a check, so any other parent type
			// throws here.
			DbPlatform4Base platform = (DbPlatform4Base)selectedNode.getParent();
			errMsg         = platform.removeAi(selectedNode);
			// An empty message means success; any other text is shown to the user inside a
			// warning.
			if (errMsg.length() <1)
			{
				result = true;
			}
			else
			{
				UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, UserMessage.getWarnMessage(
						"[WARN-XXX] Fail to remove Telvirel, "+selectedNode.getName(),
						errMsg,
						"Please retry and if error occurs again, please report it to TELVIREL support team"));
			}
		}
		return result;
	}
}
