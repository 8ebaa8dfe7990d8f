/*
 * Bundle activator that keeps its running instance in a static field from start to stop, so
 * getDefault returns null before start and after stop.
 */
package com.telvirel.areka.container;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the container. Its preference store holds the startup perspective.
 */
public class ArekaPlugin extends AbstractUIPlugin {

	private static ArekaPlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static ArekaPlugin getDefault() {
		return plugin;
	}
}
