/*
 * Menu action that lets the user pick a folder and hands it to install. install copies each OSGi
 * bundle jar found there into the folder of the framework jar, installs or updates it in the
 * running framework, and starts it. run shows the symbolic names added, or the error message, in a
 * dialog. install works in two passes, installing every jar before starting any. On failure it
 * undoes only the jars it newly copied.
 */
package com.telvirel.areka.container.update;

import com.telvirel.areka.container.ArekaPlugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;

/**
 * Downloads new functionality from an update site: a folder holding plug-in jars. Each plug-in
 * found there is copied beside the program's plug-ins, so that it is there at the next start (the
 * start script starts it again), and is installed into the running program and started.
 */
public class AddExtensionsAction extends Action implements IWorkbenchAction {

	public static final String ID = AddExtensionsAction.class.getName();

	private IWorkbenchWindow mWindow;

	public AddExtensionsAction(IWorkbenchWindow window) {
		super("&Download new functionality...");
		mWindow = window;
		setId(ID);
		setToolTipText("Add plug-ins from an update site");
	}

	public void run() {
		DirectoryDialog dialog = new DirectoryDialog(mWindow.getShell());
		dialog.setText("Update site");
		dialog.setMessage("Choose the update site: a folder holding plug-in jars");
		String site = dialog.open();
		if (site == null) {
			return;
		}
		// getDefault is null unless the activator has started, so this needs the container bundle
		// to be active.
		BundleContext context = ArekaPlugin.getDefault().getBundle().getBundleContext();
		try {
			List<String> added = install(new File(site), getPluginsFolder(context), context);
			if (added.isEmpty()) {
				MessageDialog.openInformation(mWindow.getShell(), "Update site",
						"The update site " + site + " holds no plug-in.");
			} else {
				MessageDialog.openInformation(mWindow.getShell(), "Update site",
						"Added and started: " + String.join(", ", added));
			}
		} catch (Exception e) {
			MessageDialog.openError(mWindow.getShell(), "Update site",
					"Unable to add the plug-ins of " + site + ": " + e.getMessage());
		}
	}

	/**
	 * Copies each plug-in jar of aSite into aPluginsFolder, installs it into the running framework
	 * (replacing an installed plug-in of the same location) and, once all are installed, starts
	 * them. When one can't be installed, resolved or started, the plug-ins new to aPluginsFolder
	 * are uninstalled and their jars deleted again.
	 *
	 * @return the symbolic names of the plug-ins added
	 */
	public static List<String> install(File aSite, File aPluginsFolder, BundleContext aContext)
			throws IOException, BundleException {
		List<String> added = new ArrayList<String>();
		// listFiles returns null when aSite is not a readable folder, and install treats that as a
		// site with no plug-ins.
		File[] jars = aSite.listFiles((dir, name) -> name.endsWith(".jar"));
		if (jars == null) {
			return added;
		}
		List<File> copied = new ArrayList<File>();
		List<Bundle> bundles = new ArrayList<Bundle>();
		try {
			for (File jar : jars) {
				// Jars whose manifest has no Bundle-SymbolicName are skipped, so they are neither
				// copied nor counted.
				if (getSymbolicName(jar) == null) {
					continue;
				}
				File target = new File(aPluginsFolder, jar.getName());
				// The jar is recorded before the copy, so the rollback deletes only jars that were
				// not already in the plugins folder; a replaced jar keeps its new content.
				if (!target.exists()) {
					copied.add(target);
				}
				Files.copy(jar.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				// The file URI is the bundle location, so installing the same jar name again finds
				// the bundle already installed there and updates it from the new copy.
				String location = target.toURI().toString();
				Bundle bundle = aContext.getBundle(location);
				if (bundle != null) {
					bundle.update();
				} else {
					bundle = aContext.installBundle(location);
				}
				bundles.add(bundle);
			}
			// Starting only after all are installed lets site plug-ins that depend on each other
			// resolve, whatever order listFiles gave. Fragments are not started, since a fragment
			// can't be started, but they still count as added.
			for (Bundle bundle : bundles) {
				if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
					bundle.start();
				}
				added.add(bundle.getSymbolicName());
			}
		} catch (IOException | BundleException e) {
			// Uninstalls and deletes the jars new to the plugins folder, looked up by the same
			// file URI as at install, then rethrows the exception to the caller.
			for (File jar : copied) {
				Bundle bundle = aContext.getBundle(jar.toURI().toString());
				if (bundle != null) {
					bundle.uninstall();
				}
				jar.delete();
			}
			throw e;
		}
		return added;
	}

	private static String getSymbolicName(File aJar) throws IOException {
		try (JarFile jarFile = new JarFile(aJar)) {
			Manifest manifest = jarFile.getManifest();
			return (manifest == null) ? null
					: manifest.getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
		}
	}

	/**
	 * @return the folder of the framework jar, where the start script finds the plug-ins
	 */
	private static File getPluginsFolder(BundleContext aContext) throws Exception {
		// osgi.framework holds the URL of the framework jar, and the copies go into that jar's
		// parent folder.
		return new File(new URL(aContext.getProperty("osgi.framework")).toURI()).getParentFile();
	}

	public void dispose() {
		mWindow = null;
	}
}
