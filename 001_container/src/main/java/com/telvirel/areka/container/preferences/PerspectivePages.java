/*
 * A preference page that lists every registered perspective as a radio button. It saves the chosen
 * perspective id under P_CHOICE in the plugin's preference store, which the workbench advisor
 * reads for the first window.
 */
package com.telvirel.areka.container.preferences;

import com.telvirel.areka.container.ArekaPlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class PerspectivePages extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    private IPreferenceStore mStore;

    public PerspectivePages() {
        super();
        // Binding the page to the plugin store makes the radio group load and save P_CHOICE in the
        // same store the startup code reads.
        mStore = ArekaPlugin.getDefault().getPreferenceStore();
        setPreferenceStore(mStore);
        setDescription("Please choose a screen to be shown when AdminCenter starts");
    }

    /**
     * Adds a radio group for choosing the perspective shown at startup.
     */
    public void createFieldEditors() {
    
        // get the perspectives in registry order
        IPerspectiveRegistry preg = PlatformUI.getWorkbench().getPerspectiveRegistry();
        IPerspectiveDescriptor[] plist = preg.getPerspectives();
        // Each row is a label and value pair, as RadioGroupFieldEditor expects. The label is shown
        // and the id is stored, so a saved choice does not depend on the label.
        String perspectiveList[][] = new String[plist.length][2];
        for (int i = 0; i < plist.length; i++) {
                perspectiveList[i][0] = plist[i].getLabel(); 
                perspectiveList[i][1] = plist[i].getId(); 
        }

        // One column with an empty group title, since the page description already explains the
        // choice.
        addField(new RadioGroupFieldEditor(PreferenceConstants.P_CHOICE, "", 1, //$NON-NLS-1$
                perspectiveList, getFieldEditorParent()));
        
            }

    public void init(IWorkbench workbench) {
    }

}
