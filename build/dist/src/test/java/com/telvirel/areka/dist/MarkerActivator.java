/*
 * Writes relative to the process's working directory; StartTest looks for marker.txt in its work
 * folder, so a new file there proves the framework loaded and ran this bundle.
 */
package com.telvirel.areka.dist;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/** Activator of the plug-in StartTest puts among the added ones: a line in marker.txt at each start. */
public class MarkerActivator implements BundleActivator {

	public void start(BundleContext aContext) throws Exception {
		Files.write(Paths.get("marker.txt"), "started\n".getBytes(), StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
	}

	public void stop(BundleContext aContext) {
	}
}
