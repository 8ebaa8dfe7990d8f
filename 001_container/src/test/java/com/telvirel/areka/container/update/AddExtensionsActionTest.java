/*
 * Runs install against a real OSGi framework, found through ServiceLoader and stored in a
 * temporary folder. It checks the added names, the copied jar and the bundle state. It also covers
 * a repeated install, sites with no jars, and the rollback after a plug-in that can't resolve.
 * bundleJar writes jars that hold only a manifest.
 */
package com.telvirel.areka.container.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/** The update site's plug-ins are installed into a running framework, started and kept, or none. */
public class AddExtensionsActionTest {

	/**
	 * aHeaders are name, value pairs added to the manifest. The jar is named after the symbolic
	 * name before any ';' directive, so "com.example.extension;singleton:=true" gives
	 * com.example.extension.jar.
	 */
	private static File bundleJar(File aFolder, String aName, String... aHeaders) throws Exception {
		Manifest manifest = new Manifest();
		Attributes main = manifest.getMainAttributes();
		main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		main.putValue(Constants.BUNDLE_MANIFESTVERSION, "2");
		main.putValue(Constants.BUNDLE_SYMBOLICNAME, aName);
		main.putValue(Constants.BUNDLE_VERSION, "1.0.0");
		for (int i = 0; i < aHeaders.length; i += 2) {
			main.putValue(aHeaders[i], aHeaders[i + 1]);
		}
		File jar = new File(aFolder, aName.split(";")[0] + ".jar");
		new JarOutputStream(new FileOutputStream(jar), manifest).close();
		return jar;
	}

	@Test
	public void pluginsOfTheSiteAreInstalledStartedAndKeptForTheNextStart() throws Exception {
		File site = Files.createTempDirectory("site").toFile();
		File plugins = Files.createTempDirectory("plugins").toFile();
		bundleJar(site, "com.example.extension;singleton:=true");
		// The text file is not a jar, so install never looks at it.
		new File(site, "readme.txt").createNewFile();
		File failing = Files.createTempDirectory("failing").toFile();
		bundleJar(failing, "com.example.other");
		// com.example.unresolved requires a bundle that is never installed, so starting it fails
		// and install must roll back com.example.other as well.
		bundleJar(failing, "com.example.unresolved", Constants.REQUIRE_BUNDLE, "com.example.missing");
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString());
		Framework framework = java.util.ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		try {
			BundleContext context = framework.getBundleContext();
			List<String> added = AddExtensionsAction.install(site, plugins, context);
			assertEquals(Collections.singletonList("com.example.extension"), added);
			assertTrue(new File(plugins, "com.example.extension.jar").isFile());
			Bundle bundle = context.getBundle(new File(plugins, "com.example.extension.jar").toURI().toString());
			assertEquals(Bundle.ACTIVE, bundle.getState());
			// the same site again updates the plug-in in place
			assertEquals(added, AddExtensionsAction.install(site, plugins, context));
			assertEquals(Bundle.ACTIVE, bundle.getState());
			// a folder without plug-ins adds none
			assertTrue(AddExtensionsAction.install(plugins.getParentFile().toPath().resolve("none").toFile(), plugins, context).isEmpty());
			assertTrue(AddExtensionsAction.install(Files.createTempDirectory("empty").toFile(), plugins, context).isEmpty());
			// a site with a plug-in that can't be resolved leaves nothing of its plug-ins behind
			try {
				AddExtensionsAction.install(failing, plugins, context);
				fail("an unresolved plug-in was added");
			} catch (BundleException e) {
				assertEquals(Collections.singletonList("com.example.extension.jar"), Arrays.asList(plugins.list()));
				// Two bundles remain: the system bundle and com.example.extension.
				assertEquals(2, context.getBundles().length);
			}
		} finally {
			// The framework is stopped even when an assertion fails, waiting at most 10000 ms.
			framework.stop();
			framework.waitForStop(10000);
		}
	}
}
