/*
 * Configures each workbench window before it opens. It supplies the action bar advisor that builds
 * the menus and cool bar. In preWindowOpen it sets the size, the title, the visible bars and two
 * global workbench appearance preferences.
 */
package com.telvirel.areka.container;

import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

    public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        super(configurer);
    }

    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        return new ApplicationActionBarAdvisor(configurer);
    }

    public void preWindowOpen() {
    	// This is written to the shared workbench preference store before the window is created,
    	// so tabs use the non-traditional style in every window, not just this one.
    	PlatformUI.getPreferenceStore().setValue(IWorkbenchPreferenceConstants.SHOW_TRADITIONAL_STYLE_TABS, false);
    	
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        // Size of the window's shell when it is created: 1024 by 768 pixels.
        configurer.setInitialSize(new Point(1024, 768));
        configurer.setTitle("TELVIREL AdminCenter"); //$NON-NLS-1$

        configurer.setShowMenuBar(true);
        configurer.setShowCoolBar(true);
        configurer.setShowPerspectiveBar(true);
        configurer.setShowStatusLine(true);
        configurer.setShowProgressIndicator(true);
        
        // dock the perspective bar at the top left
        PlatformUI.getPreferenceStore().setValue(IWorkbenchPreferenceConstants.DOCK_PERSPECTIVE_BAR, 
								        		IWorkbenchPreferenceConstants.TOP_LEFT);
        
    }

    public void postWindowOpen() {
    }

}
