/*
 * Runs the workbench as the application. start creates the display and blocks in the workbench
 * loop until the workbench closes. A restart request becomes EXIT_RESTART, and the display is
 * disposed on every way out. stop closes a running workbench from any thread.
 */
package com.telvirel.areka.container;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Starts the workbench with ApplicationWorkbenchAdvisor.
 */
public class Application implements IApplication {

	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		try {
			int rc = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			return (rc == PlatformUI.RETURN_RESTART) ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	public void stop() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		final Display display = PlatformUI.getWorkbench().getDisplay();
		// stop may be called off the UI thread, so the close runs there through syncExec. The
		// display is checked again first, since it may have been disposed in the meantime.
		display.syncExec(new Runnable() {
			public void run() {
				if (!display.isDisposed()) {
					PlatformUI.getWorkbench().close();
				}
			}
		});
	}
}
