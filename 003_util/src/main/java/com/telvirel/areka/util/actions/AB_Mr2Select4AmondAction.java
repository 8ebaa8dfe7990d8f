/*
 * Lets the user pick an MR in a selection dialog and attaches it to an instance's agent. The
 * action connects the agent's XML-RPC client if it is not configured yet, asks it to add the MR,
 * then records the MR id on the agent. Each step returns error text, and non-empty text stops the
 * chain with a dialog. The result is true only when OK was chosen and all three steps succeeded.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.DbAgent4Base;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.model.DbMr4Base;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;

public class AB_Mr2Select4AmondAction extends Action {

    public AB_Mr2Select4AmondAction(){}
    
    public boolean execute(DbAi4Base origin) {
        String errMessage = "";
        
        // origin is already typed DbAi4Base, so this test fails only for null.
        if (!(origin instanceof DbAi4Base)) return false;
        DbMr4Base mr = null;
        DbAgent4Base agent = null;
        AB_Mr2Select4AmondDialog selectionDialog = null;
        
        boolean res = false;
        int choice = 0;
        
        selectionDialog = new AB_Mr2Select4AmondDialog();
        choice = selectionDialog.open();
        
        // Any return code other than OK leaves res false.
        if (choice == IDialogConstants.OK_ID) {
            mr = selectionDialog.getSelectedMr();
            agent = origin.getAgent();
            
            // 1. Connect to AMOND if not configured yet
            if (!agent.getXmlRpcClient4Agent().isConfigured()) {
                // setConnect runs only when the client is unconfigured; otherwise errMessage stays
                // empty and the check below passes.
                errMessage = agent.getXmlRpcClient4Agent().setConnect(agent.getProps());
            }
            
            if (errMessage.length() > 0) {
                String usingMethod = "Fail to connect to AMOND";
                String reason = errMessage;
                String solution = "Please check out the state of AMOND and try again";
                UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN,
                                               UserMessage.getWarnMessage(
                                               "[WARN] " + usingMethod,
                                               reason,
                                               solution));
                return false;
            }

            // 2. Add the selected MR to AMOND
            errMessage = agent.getXmlRpcClient4Agent().addMr(mr);
            // A failed add keeps the agent's MR id unchanged, since the update below is skipped.
            if (errMessage.length() > 0) {
                String usingMethod = "Fail to connect to AMOND";
                String reason = errMessage;
                String solution = "Please check out the state of AMOND and try again";

                UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, UserMessage.getWarnMessage(
                                               "[WARN] " + usingMethod, reason, solution));
                return false;
            }
            
            // 3. Update the agent's MR id
            errMessage = agent.updateMrId(mr.getId());
            // Here the remote add has already succeeded, so a failure to record the id is shown as
            // an error.
            if (errMessage.length() > 0) {
                String usingMethod = "Fail to add MR";
                String reason = errMessage;
                String solution = "Sorry for this trouble and contact Telvirel Support Team, please";

                UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, UserMessage.getErrorMessage(
                                               usingMethod, reason, solution));
                return false;
            }

            res = true;
        }
        return res;
    } // execute
}
