/*
 * Fetches an AI's current settings and driver from its agent over XML-RPC and hands them, with the
 * locally stored AI and MR, to AB_UpdateMainWizard so the user can apply them. When the agent's
 * hasMr call succeeds, it also fetches the MR settings and driver. execute first checks that the
 * selected node is a DbAi4Base and that neither it nor its local MR is locked for aUser. It then
 * calls the agent in a fixed order: hasAi, getAi, getAiDriver, hasMr, then getMr and getMrDriver.
 * Any check or call that fails shows a warning dialog and returns false before the wizard opens.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.DbAgent4Base;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.model.DbMr4Base;
import com.telvirel.areka.util.model.DbPlatform4Base;
import com.telvirel.areka.util.model.Node4Base;
import com.telvirel.areka.util.model.xmlrpc.XmlRpcClient4Agent;
import com.telvirel.areka.util.model.xmlrpc.XmlRpcProtocol;
import com.telvirel.areka.util.model.xmlrpc.XmlRpcResult4Boolean;
import com.telvirel.areka.util.model.xmlrpc.XmlRpcResult4JdbcDriver;
import com.telvirel.areka.util.model.xmlrpc.XmlRpcResult4String1D;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class AB_UpdateFromAmondAction extends Action
{
    public AB_UpdateFromAmondAction()
    {
        
    }

    /**
     * Returns true only when the wizard dialog closes with OK; every early exit returns false
     * after a warning dialog.
     */
    public boolean execute(Node4Base aSelected, String aUser)
    {
        boolean                 rc          = false;
        // Never assigned, so the wizard's init receives a null selection.
        Object                  selection   = null;
        byte[]                  newAiDriver = null;

        DbAi4Base               newAi       = null;
        boolean                 mrExistInAMOND = false;
        DbAi4Base               ai          = null;
        DbPlatform4Base         platform    = null;
        DbAgent4Base            agent       = null;
        XmlRpcClient4Agent      agentClient = null;
        
        DbMr4Base               oldMr        = null;
        DbMr4Base               newMr        = null;
        String                  newMrDriverName = null;
        byte[]                  newMrDriver  = null;

        if (!(aSelected instanceof DbAi4Base))
        {
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN,
                    "Selected node is not Telvirel Instance");
            return rc;
        }
        
        ai          = (DbAi4Base) aSelected;
        agent       = ai.getAgent();
        agentClient = agent.getXmlRpcClient4Agent();
        
        // The client is set up from the agent's properties on first use, and all later calls in
        // this method go through this one client.
        if (! agentClient.isConfigured())
        {
            agentClient.setConnect(agent.getProps());

        }
       
        // oldMr stays null when the AI has no local MR; the && in the MR lock check relies on
        // mrExistInAMOND so that oldMr is not dereferenced.
        if (ai.hasMr() == true)
        {
            mrExistInAMOND = true;
            oldMr = ai.getMr();
        }

        platform = (DbPlatform4Base) ai.getParent();
        
        // Both lock checks run before any agent call, so a locked AI or MR stops the update
        // without contacting the agent.
        if (ai.isOtherLock(aUser))
        {
            String warnMsg = new StringBuilder("[WARN] Unable to update AI and/or MR from AMOND.").toString(); 
            String detailMsg = new StringBuilder(String.valueOf(ai.getName()))
                                       .append(" is locked by ")
                                       .append(ai.getLockOwners())
                                       .append(" in AdminCenter").toString();
            String opMsg = new StringBuilder("Please release lock by closing ")
                                        .append(ai.getName())
                                        .append(" at ")
                                        .append(ai.getLockOwners())
                                        .append(", then try it again")
                                        .toString();
            warnMsg = UserMessage.getWarnMessage(warnMsg, detailMsg, opMsg);
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, warnMsg);
            return rc;
        }
        
        if (mrExistInAMOND && oldMr.isOtherLock(aUser))
        {
            String warnMsg = new StringBuilder("[WARN] Unable to update AI and/or MR from AMOND.").toString(); 
            String detailMsg = new StringBuilder(String.valueOf(oldMr.getName()))
            .append(" is locked by ")
            .append(oldMr.getLockOwners())
            .append(" in AdminCenter").toString();
            String opMsg = new StringBuilder("Please release lock by closing ")
                               .append(oldMr.getName())
                               .append(" at ")
                               .append(oldMr.getLockOwners())
                               .append(", then try it again")
                               .toString();
            
            warnMsg = UserMessage.getWarnMessage(warnMsg, detailMsg, opMsg);
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, warnMsg);
            return rc;
        }
        
        XmlRpcResult4Boolean boolResult = new XmlRpcResult4Boolean();
        // Only the error state of this reply decides whether to continue; the boolean it carries
        // is not read here.
        agentClient.hasAi(boolResult);
        
        if (boolResult.hasError())
        {
            String warnMsg = new StringBuilder("[WARN] Unable to update AI and/or MR from AMOND.").toString(); 
            warnMsg = UserMessage.getWarnMessage(warnMsg, boolResult.getError(), "Please check out the status of AMOND and try again");
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, warnMsg);
            return rc;
        }
        
        // The reply is sized from the element list declared for getAi in the protocol, so its
        // values are read by position.
        XmlRpcResult4String1D aiProps = new XmlRpcResult4String1D(
                                             XmlRpcProtocol.Methods.getAi.getElements());
        agentClient.getAi(aiProps);
        
        if (aiProps.hasError())
        {
            String warnMsg = new StringBuilder("[WARN] Unable to update AI and/or MR from AMOND.").toString(); 
            warnMsg = UserMessage.getWarnMessage(warnMsg, aiProps.getError(), "Please check out the status of AMOND and try again");
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, warnMsg);
            return rc;
        }
              
        String[] aiPropsValue =  aiProps.getValues();
        
        // Keys are built from the platform address and the raw values; values 0 and 1 are also
        // used directly as the aid and AI path, so the reply needs at least two entries.
        String[] aiPropKeys = agentClient.convertXmlProps2AiProps(platform.getAddress(), aiPropsValue);
        
        // The fetched AI gets id -1 and an empty name; only its props, aid and path come from the
        // agent.
        newAi = new DbAi4Base(-1, 
                              "", 
                              aiPropKeys);
        newAi.setAid(aiPropsValue[0]);
        newAi.setPath4Ai(aiPropsValue[1]);
        
        XmlRpcResult4JdbcDriver driver = new XmlRpcResult4JdbcDriver();
        agentClient.getAiDriver(driver);
        
        if (driver.hasError())
        {
            String warnMsg = new StringBuilder("[WARN] Unable to update AI and/or MR from AMOND.").toString(); 
            warnMsg = UserMessage.getWarnMessage(warnMsg, driver.getError(), "Please check out the status of AMOND and try again");
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, warnMsg);
            return rc;
        }
        
        // The wizard later writes these driver bytes to disk through newAi when it finishes.
        String newDriverName = driver.getFileName();
        newAiDriver = driver.getValue();
        
        XmlRpcResult4Boolean hasResult = new XmlRpcResult4Boolean();
        agentClient.hasMr(hasResult);

        // Unlike the AI calls, an error from hasMr does not stop the update. The MR fetch is
        // skipped, and newMr, its driver name and its bytes stay null, so the wizard opens with AI
        // data only.
        if (!hasResult.hasError())
        {
            XmlRpcResult4String1D mrProps    = new XmlRpcResult4String1D(XmlRpcProtocol.Methods.getMr.getElements());
            agentClient.getMr(mrProps);

            if (mrProps.hasError())
            {
                String warnMsg = new StringBuilder("[WARN] Unable to update AI and/or MR from AMOND.").toString(); 
                warnMsg = UserMessage.getWarnMessage(warnMsg, mrProps.getError(), "Please check out the status of AMOND and try again");
                UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, warnMsg);
                return rc;
            }

            // Unlike the AI keys, the MR keys are built from the values alone, without the
            // platform address.
            String[] mrPropKeys = agentClient.convertXmlProps2MrProps(mrProps.getValues());
            newMr = new DbMr4Base(-1, 
                                  "",
                                  mrPropKeys);

            XmlRpcResult4JdbcDriver mrDriver = new XmlRpcResult4JdbcDriver();
            agentClient.getMrDriver(mrDriver);

            if (mrDriver.hasError())
            {
                String warnMsg = new StringBuilder("[WARN] Unable to update AI and/or MR from AMOND.").toString(); 
                warnMsg = UserMessage.getWarnMessage(warnMsg, mrDriver.getError(), "Please check out the status of AMOND and try again");
                UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, warnMsg);
                return rc;
            }

            newMrDriverName = mrDriver.getFileName();
            newMrDriver = mrDriver.getValue();
        }

        // oldMr is null when the AI has no local MR, and newMr is null when the MR fetch was
        // skipped; both are passed on unchanged.
        AB_UpdateMainWizard wizard = new AB_UpdateMainWizard(ai, newAi,
                newDriverName, newAiDriver, oldMr, newMr, newMrDriverName, newMrDriver);
        wizard.init(PlatformUI.getWorkbench(),
                (IStructuredSelection) selection);
        WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getShell(), wizard);
        dialog.create();
        // open blocks until the dialog closes; any result other than Window.OK, such as cancel,
        // leaves rc false.
        int rcDlg = dialog.open();
        if (rcDlg == Window.OK)
        {
            rc = true;
        }
        return rc;
    }

}
