/*
 * Opens the Managed Repository add dialog and returns true only when open() returns 0, the JFace
 * OK code; any other close returns false.
 */
package com.telvirel.areka.util.actions;

import org.eclipse.jface.action.Action;

public class AB_Mr2AddAction extends Action {

    public AB_Mr2AddAction ()
    {
    }

    public boolean execute ()
    {
        boolean result = false;

        // open Dialog
        AB_Mr2AddDiaglog aDlg = new AB_Mr2AddDiaglog();
        int code = aDlg.open();
        if (code == 0) {
            result=true;
        }
        return result;
    }
}
