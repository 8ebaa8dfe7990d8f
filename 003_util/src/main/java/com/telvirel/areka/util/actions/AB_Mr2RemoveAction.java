/*
 * Removes the managed repository attached to an instance node. After the user confirms, the
 * agent's XML-RPC client is connected with the agent's properties and asked to remove the MR, and
 * only then is the MR removed from its parent platform model. A non-empty message from either step
 * shows a dialog and returns false.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.DbAgent4Base;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.model.DbMr4Base;
import com.telvirel.areka.util.model.DbPlatform4Base;
import com.telvirel.areka.util.model.Node4Base;

import org.eclipse.jface.action.Action;

/**
 * Action to remove the managed repository of an Telvirel instance
 */
public class AB_Mr2RemoveAction extends Action{
    
    /**
     * Remove the managed repository of the selected Telvirel instance
     *  */
    public boolean execute(Node4Base node, String uniqueName){
        String messages = "";
        DbAi4Base ai = null;
        DbMr4Base mr = null;
        DbAgent4Base agent = null;
        DbPlatform4Base platform = null;

        // Only Telvirel instance nodes have an MR to remove.
        if (!(node instanceof DbAi4Base)) {
            // A node that is not an instance gets a warning and false.
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, "Selected node is not Telvirel Instance");
            return false;
        }
        
        ai = (DbAi4Base)node;
        mr = ai.getMr();
        agent = ai.getAgent();
        platform = (DbPlatform4Base)ai.getParent();
        
        // Delete DB repository using AMOND
        int questionChoice = UserMessage.opendMessageDialog(UserMessage.MESSAGE_QUESTION,
                "Are you sure to remove Managed Repository, " + mr.getName() + " ?");
        // Only choice 0 of the question dialog proceeds; any other choice skips removal, yet the
        // method still returns true.
        if (questionChoice == 0) {
            // The connection is set before the remote call, and setConnect's returned text is not
            // checked here.
            agent.getXmlRpcClient4Agent().setConnect(agent.getProps());
            messages = agent.getXmlRpcClient4Agent().removeMr();
            // A remote failure returns before the model is touched, so the MR remains in the
            // platform.
            if (messages.length() > 0) {
                String usingMethod = messages;
                String solution = "Please check out the status of AMOND and try again";

                UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN,
                                               UserMessage.getWarnMessage("[WARN-XXX] Unable to remove Amond-based Managed Repository.",
                                                                          usingMethod, solution));
                return false;
            }
            
            // remove the MR from its platform
            messages = ((DbPlatform4Base)mr.getParent()).removeMr(mr, agent);
            // Reached only after the remote removal succeeded, so this failure is reported as an
            // error rather than a warning.
            if (messages.length() > 0) {
                String usingMethod = "Fail to remove Managed Repository, " + mr.getName();
                String reason = messages;
                String solution = "Please retry and if error occurs again, please report it to TELVIREL support team";

                UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR,
                                               UserMessage.getErrorMessage("[ERROR-XXX] " + usingMethod,
                                                                          reason, solution));
                return false;
            }
        }
        
        return true;
    }
    
    public void dispose() {
    }

}
