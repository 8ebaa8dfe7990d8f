/*
 * Opens a Platform2AddDialog and returns true only when it closes with OK; any other result
 * returns false.
 */
package com.telvirel.areka.util.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;

public class Platform2AddAction extends Action {
    
    public boolean execute () {
        
        boolean added = false;
        
        int open = new Platform2AddDialog().open();

        if (open == Dialog.OK) {  
            added = true;
        }
        
        return added;
        
        
    }

}
