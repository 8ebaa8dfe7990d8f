/*
 * Opens connections by loading a driver class from a jar through one cached URLClassLoader per jar
 * path and calling it directly; a null connection or a failed load becomes an SQLException.
 */
package com.telvirel.areka.stubs.amond;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Part of the AMOND stand-in: connects to the instance and to the MR through the JDBC driver jars
 * it has (the instance's from its settings, the MR's as addMr gave it).
 */
class JdbcDrivers {

	private static final Map<String, ClassLoader> LOADERS = new HashMap<String, ClassLoader>();

	/** @return the driver class of an MR type, or null for a type the stand-in can't reach */
	static String getDriverClass(String aType) {
		switch (aType.toUpperCase()) {
		case "MYSQL":
			return "com.mysql.jdbc.Driver";
		case "DERBY":
			return "org.apache.derby.jdbc.ClientDriver";
		case "TELVIREL":
			return "Telvirel.jdbc.driver.TelvirelDriver";
		default:
			return null;
		}
	}

	static String getUrl(String aType, String aAddress, String aPort, String aDbName) {
		String hostPortDb = "//" + aAddress + ":" + aPort + "/" + aDbName;
		switch (aType.toUpperCase()) {
		case "MYSQL":
			return "jdbc:mysql:" + hostPortDb;
		case "DERBY":
			return "jdbc:derby:" + hostPortDb + ";create=true";
		default:
			return "jdbc:Telvirel:" + hostPortDb;
		}
	}

	/** @param aMr ADDRESS, PORT, DB_TYPE, DB_NAME, USER_ID, PASSWORD */
	static Connection openMr(String[] aMr, File aJar) throws IOException, SQLException {
		return open(aJar, getDriverClass(aMr[2]), getUrl(aMr[2], aMr[0], aMr[1], aMr[3]), aMr[4], aMr[5]);
	}

	static synchronized Connection open(File aJar, String aClassName, String aUrl, String aUser, String aPassword)
			throws IOException, SQLException {
		try {
			ClassLoader loader = LOADERS.get(aJar.getPath());
			if (loader == null) {
				loader = new URLClassLoader(new URL[] { aJar.toURI().toURL() }, JdbcDrivers.class.getClassLoader());
				LOADERS.put(aJar.getPath(), loader);
			}
			Driver driver = (Driver) loader.loadClass(aClassName).getDeclaredConstructor().newInstance();
			Properties info = new Properties();
			info.setProperty("user", aUser);
			info.setProperty("password", aPassword);
			Connection conn = driver.connect(aUrl, info);
			if (conn == null) {
				throw new SQLException(aClassName + " does not accept " + aUrl);
			}
			return conn;
		} catch (ReflectiveOperationException e) {
			throw new SQLException("Unable to load " + aClassName + " from " + aJar + ": " + e, e);
		}
	}
}
