/*
 * Holds the preference key under which the startup perspective id is stored.
 */
package com.telvirel.areka.container.preferences;

public class PreferenceConstants {
	
    public static final String P_CHOICE = "perspectivePreference";
    
}
