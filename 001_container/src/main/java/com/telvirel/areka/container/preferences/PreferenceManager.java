/*
 * Returns the stored startup perspective id, the same value ApplicationWorkbenchAdvisor uses, and
 * fetches the plugin's store on each call.
 */
package com.telvirel.areka.container.preferences;

import com.telvirel.areka.container.ArekaPlugin;

import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceManager {

    private IPreferenceStore mStore;
    
    public String getPerspectiveId() {
        mStore = ArekaPlugin.getDefault().getPreferenceStore();
        return mStore.getString(PreferenceConstants.P_CHOICE);
    }
    
}
