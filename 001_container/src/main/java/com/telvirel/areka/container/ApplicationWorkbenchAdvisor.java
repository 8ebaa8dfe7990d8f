/*
 * Sets up the workbench by supplying the window advisor and by opening the first window on the
 * perspective id stored under the startup preference key.
 */
package com.telvirel.areka.container;

import com.telvirel.areka.container.preferences.PreferenceConstants;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

    public static final String PERSPECTIVE_ID = "com.telvirel.areka.container.perspective"; //$NON-NLS-1$

    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        return new ApplicationWorkbenchWindowAdvisor(configurer);
    }

    public String getInitialWindowPerspectiveId() {
        // Reads the choice saved by the preference page; until one is saved, the store returns the
        // default set by PreferenceInitializer.
        return ArekaPlugin.getDefault().getPreferenceStore().getString(PreferenceConstants.P_CHOICE);
        }
}
