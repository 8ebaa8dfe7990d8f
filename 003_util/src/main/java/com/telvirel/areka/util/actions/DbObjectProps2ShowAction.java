package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.model.Node4Base;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;

public class DbObjectProps2ShowAction extends Action {

    /**
     * Returns true only when the dialog closes with OK. A node that is not an Telvirel instance
     * gets an error dialog and returns false.
     */
    public boolean execute(Node4Base pNode) {

        boolean isOk = false;

        String errMsg = "";

        if (!(pNode instanceof DbAi4Base)) {
            errMsg = "Selected node is not Telvirel Instance";

            UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, errMsg);

            return isOk;
        }

        DbAi4Base ai = (DbAi4Base) pNode;

        DbObjectProps2ShowDialog showDialog = new DbObjectProps2ShowDialog(ai);

        int open = showDialog.open();

        if (open == Dialog.OK) {
            
            isOk = true;
        }

        return isOk;
    }

}
