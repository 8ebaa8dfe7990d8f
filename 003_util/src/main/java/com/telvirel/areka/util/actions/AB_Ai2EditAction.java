package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.model.Node4Base;

import org.eclipse.jface.action.Action;

/**
* <code> AB_Ai2EditAction </code>
* 
* Edit Base action
* 
*/
public class AB_Ai2EditAction extends Action
    
{

//-----------------------------
// public methods
//-----------------------------

public boolean execute(Node4Base aNode)

{

    // Returns false when the node has the wrong type, is locked, or the dialog is not closed with
    // OK.
    boolean res = false;
    int result = 0;
    AB_Ai2EditDialog dialog = null;

    // Check the object who invokes this method.
    if (!(aNode instanceof DbAi4Base))
    {
        UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, "Selected node is not Telvirel Instance");
        return res;
    }

    // Check the process lock of target Instance.
    DbAi4Base target = (DbAi4Base)aNode;
    // The lock is checked before the dialog opens, so a locked instance is never edited.
    if (target.isLocked())
    {
        UserMessage.opendMessageDialog(
                2,
                UserMessage.getWarnMessage("[WARN-XXX] Unable to edit Amond-based Telvirel.", 
                                            target.getName() + " is locked by " + target.getLockOwners() + " in AdminCenter",
                                            "Please release lock by closing " + target.getName() + " at "
                                            + target.getLockOwners() +  ", then try it again"));
        return res;
    }

    // Open edit dialog; 0 means OK was hit by user.
    dialog = new AB_Ai2EditDialog(target);
    result = dialog.open();
    // A return value of 0 from open() means OK was pressed, which is the only case that returns
    // true.
    if (result == 0) {
        res = true;
    } 

    return res;

} // [END] execute()

}
