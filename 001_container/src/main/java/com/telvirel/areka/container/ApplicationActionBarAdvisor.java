/*
 * Builds the main window's menus and cool bar. makeActions creates the workbench actions and one
 * perspective-switching action per registered perspective, and the fill methods then place those
 * shared instances. The workbench calls makeActions before fillMenuBar and fillCoolBar, so the
 * fields are set by the time the fill methods read them. The same perspective actions appear in
 * the Tools menu and on the toolbar, in perspective registry order.
 */
package com.telvirel.areka.container;

import com.telvirel.areka.container.update.AddExtensionsAction;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

    // Actions - major
    private IWorkbenchAction exitAction;
    private IWorkbenchAction aboutAction;

    // Perspectives list (used in Tools)
    private IAction[] actionsPerspective;
    // Preference
    private IWorkbenchAction preferenceAction;

    // Perspectives Menu
    private IContributionItem perspectivesMenu;

    // Help 
    private IWorkbenchAction helpAction;
    
    // update site
    private AddExtensionsAction addExtensionsAction;

    public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
        super(configurer);
    }

    protected void makeActions(final IWorkbenchWindow window) {

        // exit
        exitAction = ActionFactory.QUIT.create(window);
        // Registering hands the action to the advisor, which adds it to the key binding service
        // and disposes it when the window closes.
        register(exitAction);
        
        // about
        aboutAction = ActionFactory.ABOUT.create(window);
        register(aboutAction);
        
        // preference
        preferenceAction = ActionFactory.PREFERENCES.create(window);
        register(preferenceAction);
        
        // create all perspectives in Tools
        {
            // get the perspectives in registry order
            List<IAction> list = new ArrayList<IAction>(10);
            final IPerspectiveRegistry preg = PlatformUI.getWorkbench().getPerspectiveRegistry();
            // Each descriptor becomes one SwitchPerspectiveAction. With an empty registry the
            // array is empty, which leaves the Tools menu empty and the toolbar with only its
            // separator.
            final IPerspectiveDescriptor[] plist = preg.getPerspectives();
            for (int i = 0; i < plist.length; i++) {
                list.add(new SwitchPerspectiveAction(window, plist[i]));
            }
            // Converted to an array once, so both fill methods iterate the same fixed set; the
            // capacity of 10 is only a sizing hint.
            actionsPerspective = list.toArray(new IAction[list.size()]);
        }
        
        // how to use this application
        helpAction = ActionFactory.HELP_CONTENTS.create(window);
        register(helpAction);
        
        // download new functionality
        addExtensionsAction = new AddExtensionsAction(window);
        register(addExtensionsAction);
    }

    protected void fillMenuBar(IMenuManager menuBar) {
        // File menu ---------------------------------------
        MenuManager fileMenu = new MenuManager("&File", "file"); //$NON-NLS-1$ //$NON-NLS-2$
        // Menus appear on the bar in the order added: File, Tools, Window, Help. The second
        // MenuManager argument is the id other contributions use to find the menu.
        menuBar.add(fileMenu);

        fileMenu.add(exitAction);

        // Tools menu ---------------------------------------
        MenuManager toolsMenu = new MenuManager("&Tools", "Tools"); //$NON-NLS-1$ //$NON-NLS-2$
        menuBar.add(toolsMenu);
        
        for (int i=0; i < actionsPerspective.length; i++) {
            toolsMenu.add(actionsPerspective[i]);
        }

        // Window menu --------------------------------------
        MenuManager windowMenu = new MenuManager("&Window", "window"); //$NON-NLS-1$ //$NON-NLS-2$
        menuBar.add(windowMenu);

        windowMenu.add(preferenceAction);

        // Help menu ----------------------------------------
        MenuManager helpMenu = new MenuManager("&Help", "help"); //$NON-NLS-1$ //$NON-NLS-2$
        menuBar.add(helpMenu);
        // Help items follow the order added: contents, then the extension download action, then
        // About.
        helpMenu.add(helpAction);
        helpMenu.add(addExtensionsAction);
        helpMenu.add(aboutAction);
    }

	protected void fillCoolBar(ICoolBarManager coolBar) {
        // The toolbar takes the cool bar's style, so its items match the rest of the cool bar.
        IToolBarManager toolbar = new ToolBarManager(coolBar.getStyle());

        for (int i = 0; i < actionsPerspective.length; i++) {
            toolbar.add(actionsPerspective[i]);
        }
        toolbar.add(new Separator());
        coolBar.add(toolbar);
	}
}
