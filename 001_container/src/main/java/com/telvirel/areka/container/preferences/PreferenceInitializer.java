/*
 * Sets the default startup perspective, which the workbench advisor and PreferenceManager use
 * whenever no choice has been saved.
 */
package com.telvirel.areka.container.preferences;

import com.telvirel.areka.container.ArekaPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values. 
 */

public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		IPreferenceStore store = ArekaPlugin.getDefault().getPreferenceStore();
		
		// Store defaults are kept apart from saved values, so a choice made on the preference page
		// overrides this id.
		store.setDefault(PreferenceConstants.P_CHOICE, "com.telvirel.areka.developer.DeveloperPerspective");
	}

}
