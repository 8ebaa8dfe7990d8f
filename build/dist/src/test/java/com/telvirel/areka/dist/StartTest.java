/*
 * Runs one end-to-end check. It packs MarkerActivator's compiled class into a bundle jar in a
 * fresh work folder and launches run.sh with AREKA_HOME set to that folder. It then drives the
 * window by calling the xdotool command, which searches windows by name and sends keys. Every wait
 * is a bounded poll with one-second sleeps, and finally always kills the process, so a failed
 * assertion leaves nothing running.
 */
package com.telvirel.areka.dist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Test;

/**
 * Starts the built program the README's way (run.sh, on the X display of xvfb-run),
 * waits for its window, opens Help > Help Contents and ends it through File > Exit. A plug-in added
 * from an update site (in plugins/, not in the distribution) is started. Needs xdotool.
 */
public class StartTest {

	private static final String TITLE = "TELVIREL AdminCenter";

	@Test
	public void startShowsTheWindowHelpContentsOpensAndFileExitEndsWithZero() throws Exception {
		// basedir must be set, since a null here would throw; root is two levels up, where run.sh
		// is looked for.
		File base = new File(System.getProperty("basedir"));
		File root = new File(base, "../..").getCanonicalFile();
		File work = new File(base, "target/work");
		new File(work, "plugins").mkdirs();
		// Removes a marker left by an earlier run, so only this start can make the last check
		// pass.
		new File(work, "marker.txt").delete();
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
		manifest.getMainAttributes().putValue("Bundle-SymbolicName", "com.example.marker");
		manifest.getMainAttributes().putValue("Bundle-Activator", MarkerActivator.class.getName());
		// The activator implements BundleActivator, so the bundle must import org.osgi.framework
		// to resolve.
		manifest.getMainAttributes().putValue("Import-Package", "org.osgi.framework");
		String entry = MarkerActivator.class.getName().replace('.', '/') + ".class";
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(work, "plugins/com.example.marker.jar")), manifest)) {
			jar.putNextEntry(new JarEntry(entry));
			jar.write(getClass().getClassLoader().getResourceAsStream(entry).readAllBytes());
		}
		ProcessBuilder pb = new ProcessBuilder("sh", new File(root, "run.sh").getPath());
		pb.environment().put("AREKA_HOME", work.getPath());
		pb.redirectErrorStream(true).redirectOutput(new File(base, "target/start.log"));
		Process program = pb.start();
		try {
			String window = "";
			// Polls up to 120 times, about two minutes; xdotool prints the ids of matching windows
			// and nothing while none is visible.
			for (int i = 0; i < 120 && window.isEmpty(); i++) {
				Thread.sleep(1000);
				window = xdotool("search", "--onlyvisible", "--name", TITLE);
			}
			assertTrue("no window named " + TITLE, !window.isEmpty());
			String geometry = xdotool("getwindowgeometry", window);
			assertTrue(geometry, geometry.contains("Geometry: 10"));
			Thread.sleep(2000);
			// Focus comes first so the keys reach the main window; alt+h opens Help, and after a
			// pause for the menu to show, Return picks the item it highlights.
			xdotool("windowfocus", window);
			xdotool("key", "alt+h");
			Thread.sleep(1000);
			xdotool("key", "Return");
			String help = "";
			for (int i = 0; i < 60 && help.isEmpty(); i++) {
				Thread.sleep(1000);
				help = xdotool("search", "--onlyvisible", "--name", "Help - " + TITLE);
			}
			assertTrue("Help Contents opened no help window", !help.isEmpty());
			// The help window may hold the focus, so the main window is focused again before alt+f
			// and Return.
			xdotool("windowfocus", window);
			xdotool("key", "alt+f");
			Thread.sleep(1000);
			xdotool("key", "Return");
			// exitValue is read only after waitFor returned true, so it cannot throw here.
			assertTrue("still running after File > Exit", program.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, program.exitValue());
			assertTrue("the added plug-in was not started", new File(work, "marker.txt").isFile());
			String log = Files.readString(new File(base, "target/start.log").toPath());
			assertFalse(log, log.contains("Exception"));
		} finally {
			program.destroyForcibly();
		}
	}

	private static String xdotool(String... args) throws Exception {
		String[] command = new String[args.length + 1];
		command[0] = "xdotool";
		System.arraycopy(args, 0, command, 1, args.length);
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		p.waitFor();
		return out;
	}
}
