/*
 * Keeps at most one URLClassLoader over a single jar. Its parent is the platform class loader, so
 * lookups skip the application class path and find only JDK classes and the jar's own. Calling
 * open() again replaces the loader, and loadClass fails until a jar is open.
 */
package com.telvirel.areka.util.common;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.log4j.Logger;

/**
 * Loads classes, such as a JDBC driver, from one jar file and the JDK alone, so that classes of
 * this plug-in's own libraries (Derby) never stand in for the jar's. After close() it can open a
 * jar again.
 */
public class JarClassLoader {

	private Logger mLogger = Logger.getLogger(getClass());

	private URLClassLoader mLoader;

	/**
	 * Opens the jar at aJarPath, relative to the working folder or absolute, closing the jar
	 * opened before.
	 */
	public void open(String aJarPath) throws MalformedURLException {
		// Closes the previous jar first, so only one loader is open at a time.
		close();
		URL url = new File(aJarPath).toURI().toURL();
		// Using the platform loader as parent means this plug-in's own libraries cannot answer a
		// lookup first.
		mLoader = new URLClassLoader(new URL[] { url }, ClassLoader.getPlatformClassLoader());
	}

	public Class loadClass(String aClassName) throws ClassNotFoundException {
		if (mLoader == null) {
			throw new ClassNotFoundException(aClassName + " (no jar opened)");
		}
		return mLoader.loadClass(aClassName);
	}

	public void close() {
		if (mLoader == null) {
			return;
		}
		try {
			mLoader.close();
		} catch (IOException e) {
			mLogger.warn(e);
		}
		// Clears the loader even if closing failed, so loadClass then reports that no jar is
		// opened.
		mLoader = null;
	}
}
