/*
 * Shared fixture for the util tests: it opens an SWT Display, empties _storage in the working
 * folder, starts the local store and ModelManager, and starts AmondServer on a free loopback port.
 * State is static and the entry points are synchronized, so the setup is built once per JVM and
 * reused by every test class. The helpers hand out names and loopback addresses unlikely to clash
 * with earlier runs and build the property arrays, indexed by DbProperties and AgentProperties,
 * that the model constructors take.
 */
package com.telvirel.areka.util;

import com.telvirel.areka.stubs.amond.AmondServer;
import com.telvirel.areka.util.model.DbPlatform4Base;
import com.telvirel.areka.util.model.IConnInfo;
import com.telvirel.areka.util.model.IConnInfo.DbProperties;
import com.telvirel.areka.util.model.ModelManager;
import com.telvirel.areka.util.storage.DbManager4Base;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.eclipse.swt.widgets.Display;

/**
 * Shared set-up of the util tests: a Display (the store's first run opens a progress dialog), the
 * local store in target/_storage loaded into ModelManager as UtilPlugin does, the stand-in agent
 * on a free loopback port, and the properties of the stand-ins.
 */
public class UtilTestSupport {

	public static final String LOOPBACK = "127.0.0.1";
	/**
	 * The nano clock modulo 10^9 written in base 36 is at most six characters; it separates this
	 * run's names from earlier ones, and counter separates them within the run.
	 */
	private static final String RUN = Long.toString(System.nanoTime() % 1000000000L, 36);
	private static int counter;
	private static AmondServer agent;
	private static int agentPort;

	/** starts the store as UtilPlugin does, on a new store (the working folder is target/) */
	public static synchronized void startStore() {
		// The Display doubles as the once-only flag: the first caller on this thread creates it,
		// later calls skip everything.
		if (Display.getCurrent() == null) {
			new Display();
			// _storage is emptied before startDB so every run begins on a new store.
			deleteTree(new File("_storage"));
			if (!DbManager4Base.getDefault().startDB()) {
				throw new IllegalStateException("local store did not start");
			}
			String message = ModelManager.getDefault().start();
			if (message.length() > 0) {
				throw new IllegalStateException(message);
			}
		}
	}

	/**
	 * Depth first: children are deleted before their folder because File.delete fails on a
	 * non-empty folder; failed deletes are ignored.
	 */
	private static void deleteTree(File aFile) {
		File[] children = aFile.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		aFile.delete();
	}

	/** @return a display name no earlier run used */
	public static synchronized String uniqueName(String aPrefix) {
		// Example: prefix sa, RUN k3x9z2 and counter 7 give sak3x9z27; counter then moves to 8.
		return aPrefix + RUN + (counter++);
	}

	public static DbPlatform4Base addPlatform(String aAddress) {
		DbPlatform4Base platform = new DbPlatform4Base(uniqueName("pf"), aAddress);
		String message = ModelManager.getDefault().addPlatform(platform);
		if (message.length() > 0) {
			throw new IllegalStateException(message);
		}
		return platform;
	}

	/** the platform 127.0.0.1 (addresses are unique), where the stand-ins run */
	public static synchronized DbPlatform4Base loopbackPlatform() {
		DbPlatform4Base platform = ModelManager.getDefault().getPlatformByAddress(LOOPBACK);
		return (platform != null) ? platform : addPlatform(LOOPBACK);
	}

	/** @return a loopback address no platform of an earlier run has */
	public static synchronized String uniqueLoopbackAddress() {
		// The second octet is 1 + n / 65536 mod 250, so it runs 1 to 250 and never gives
		// 127.0.x.x; for example n = 70000 gives 127.2.17.112.
		long n = System.nanoTime() % 16000000L + (counter++);
		return "127." + (1 + n / 65536 % 250) + "." + (n / 256 % 256) + "." + (n % 256);
	}

	public static File stubJar(String aPath) {
		// Resolved from the basedir system property to the sibling stubs module, then made
		// absolute.
		return new File(System.getProperty("basedir"), "../stubs/" + aPath).getAbsoluteFile();
	}

	public static File telvirelDriver() {
		return stubJar("telvirel-driver/target/telvirel-driver.jar");
	}

	/** the stand-alone instance the stand-in MariaDB plays */
	public static String[] aiProps() {
		return dbProps(IConnInfo.DbTypes.Telvirel.name(), "3306", "mydb", "SYS", "MANAGER", telvirelDriver());
	}

	public static String[] dbProps(String aType, String aPort, String aDbName, String aUser, String aPassword, File aDriver) {
		// Sized by DbProperties and filled by ordinal; slots not set here stay null.
		String[] props = new String[DbProperties.values().length];
		props[DbProperties.ADDRESS.ordinal()] = LOOPBACK;
		props[DbProperties.PORT.ordinal()] = aPort;
		props[DbProperties.DBTYPE.ordinal()] = aType;
		props[DbProperties.DBNAME.ordinal()] = aDbName;
		props[DbProperties.USERID.ordinal()] = aUser;
		props[DbProperties.PASSWORD.ordinal()] = aPassword;
		props[DbProperties.NLS.ordinal()] = "US7ASCII";
		props[DbProperties.DRIVERLOCATION.ordinal()] = aDriver.getPath();
		return props;
	}

	/** the MR of type MySQL on the stand-in MariaDB */
	public static String[] mySqlMrProps() throws IOException {
		return dbProps(IConnInfo.DbTypes.MySQL.name(), "3306", "amondmr", "SYS", "MANAGER",
				copyOf(stubJar("drivers/target/mysql-connector-j.jar")));
	}

	/** the MR of type Derby on the stand-in Derby network server */
	public static String[] derbyMrProps() throws IOException {
		return dbProps(IConnInfo.DbTypes.Derby.name(), "1527", "amondmr", "APP", "APP",
				copyOf(stubJar("drivers/target/derbyclient.jar")));
	}

	/** removing an MR deletes its driver file, so each MR gets a copy of the stand-in's jar */
	private static File copyOf(File aJar) throws IOException {
		// createTempFile gives a new name on every call and has already made the empty file, which
		// is why the copy needs REPLACE_EXISTING.
		File copy = File.createTempFile("mrdriver", ".jar");
		Files.copy(aJar.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return copy;
	}

	/** starts the stand-in agent once, describing the stand-in instance */
	public static synchronized String[] agentProps() throws Exception {
		if (agent == null) {
			// Binding port 0 and closing the socket at once yields a port number that is then
			// handed to AmondServer.
			try (ServerSocket socket = new ServerSocket(0)) {
				agentPort = socket.getLocalPort();
			}
			Properties settings = new Properties();
			settings.setProperty("port", String.valueOf(agentPort));
			settings.setProperty("user", "SYS");
			settings.setProperty("password", "MANAGER");
			// The ai settings describe the instance the agent reports, with the same port,
			// database, login and driver as aiProps, so the wizard tests can compare the agent's
			// answers with the stored instance.
			settings.setProperty("ai.aid", "TELVIREL_STANDIN_1");
			settings.setProperty("ai.home", "/opt/telvirel");
			settings.setProperty("ai.port", "3306");
			settings.setProperty("ai.dbname", "mydb");
			settings.setProperty("ai.user", "SYS");
			settings.setProperty("ai.password", "MANAGER");
			settings.setProperty("ai.driver", telvirelDriver().getPath());
			// The agent server is given the working folder.
			agent = new AmondServer(settings, new File("."));
			agent.start();
		}
		// Only address, port and login are filled; any other AgentProperties slot stays null.
		String[] props = new String[IConnInfo.AgentProperties.values().length];
		props[IConnInfo.AgentProperties.ADDRESS.ordinal()] = LOOPBACK;
		props[IConnInfo.AgentProperties.PORT.ordinal()] = String.valueOf(agentPort);
		props[IConnInfo.AgentProperties.USERID.ordinal()] = "SYS";
		props[IConnInfo.AgentProperties.PASSWORD.ordinal()] = "MANAGER";
		return props;
	}
}
