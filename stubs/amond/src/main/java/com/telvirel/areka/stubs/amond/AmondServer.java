/*
 * Serves XML-RPC on the loopback port named in the settings. Each call is checked against the user
 * and password settings, has its AMOND. prefix removed and is routed by name through one
 * synchronized switch. That switch answers from the settings or from the MR kept in memory, or
 * hands the call on to ProfileJobs and OsInfo. A RuntimeException inside a method becomes an error
 * reply, not a fault, and stop shuts down the scheduler the profile jobs run on.
 */
package com.telvirel.areka.stubs.amond;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.stream.Stream;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfig;
import org.apache.xmlrpc.common.XmlRpcNotAuthorizedException;
import org.apache.xmlrpc.webserver.WebServer;

/**
 * STAND-IN for the agent (AMOND) that runs on a database host: it commands other machines, so it
 * is not rebuilt. This plain XML-RPC server on the loopback answers the methods AMOND.&lt;name&gt;
 * the program calls, with HTTP Basic authentication against its settings. Every reply is an array
 * whose first element is "Success" or the error text.
 * <ul>
 * <li>It describes the instance of its settings (getAi, getAiDriver, startAi/stopAi record a state).
 * <li>It keeps the MR it is given (addMr, getMr, getMrDriver, hasMr, removeMr).
 * <li>It keeps the DB and OS profile jobs (see {@link ProfileJobs}) and computes OS figures and
 * disk tables of this machine (see {@link OsInfo}).
 * </ul>
 * Start: java -jar amond-all.jar amond.properties
 */
public class AmondServer {

	static final String SUCCESS = "Success";

	private final Properties mSettings;
	private final File mBase;
	private final ProfileJobs mJobs;
	private final OsInfo mOsInfo;
	private final ScheduledExecutorService mScheduler = Executors.newScheduledThreadPool(2);
	private WebServer mWebServer;

	/** the MR given by addMr: ADDRESS, PORT, DB_TYPE, DB_NAME, USER_ID, PASSWORD, NLS4AMOND */
	private String[] mMr;
	private byte[] mMrDriver;
	private File mMrDriverFile;
	private boolean mAiRunning = true;

	/**
	 * @param aSettings the settings (amond.properties)
	 * @param aBase the folder relative paths of the settings start from
	 */
	public AmondServer(Properties aSettings, File aBase) {
		mSettings = aSettings;
		mBase = aBase;
		mJobs = new ProfileJobs(this, mScheduler);
		mOsInfo = new OsInfo(this);
	}

	public static void main(String[] args) throws Exception {
		File file = new File(args.length > 0 ? args[0] : "amond.properties").getAbsoluteFile();
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			settings.load(in);
		}
		AmondServer server = new AmondServer(settings, file.getParentFile());
		server.start();
		System.out.println("AMOND stand-in listening on 127.0.0.1:" + server.getPort());
	}

	public void start() throws IOException {
		mWebServer = new WebServer(getPort(), InetAddress.getLoopbackAddress());
		mWebServer.getXmlRpcServer().setHandlerMapping(name -> request -> execute(name, request));
		mWebServer.start();
	}

	public void stop() {
		mJobs.stopAll();
		mScheduler.shutdownNow();
		if (mWebServer != null) {
			mWebServer.shutdown();
		}
	}

	public int getPort() {
		return Integer.parseInt(setting("port", "21136"));
	}

	String setting(String aKey, String aDefault) {
		return mSettings.getProperty(aKey, aDefault).trim();
	}

	/** a path of the settings, relative to their folder */
	File file(String aPath) {
		File file = new File(aPath);
		return file.isAbsolute() ? file : new File(mBase, aPath);
	}

	private Object execute(String aName, XmlRpcRequest aRequest) throws XmlRpcException {
		XmlRpcHttpRequestConfig config = (XmlRpcHttpRequestConfig) aRequest.getConfig();
		if (!setting("user", "").equals(config.getBasicUserName())
				|| !setting("password", "").equals(config.getBasicPassword())) {
			throw new XmlRpcNotAuthorizedException("Invalid user or password for AMOND");
		}
		String method = aName.startsWith("AMOND.") ? aName.substring(6) : aName;
		Object[] args = new Object[aRequest.getParameterCount()];
		for (int i = 0; i < args.length; i++) {
			args[i] = aRequest.getParameter(i);
		}
		try {
			return dispatch(method, args);
		} catch (RuntimeException e) {
			return status(method + " failed: " + e);
		}
	}

	private synchronized Object[] dispatch(String aMethod, Object[] aArgs) {
		switch (aMethod) {
		case "getAmondVersion":
			return reply(setting("version", "5.1.5"));
		case "hasAi":
			return status(hasAi() ? SUCCESS : "No Telvirel instance is configured at AMOND");
		case "getAi":
			return hasAi() ? reply(setting("ai.aid", ""), setting("ai.home", ""), setting("ai.port", ""),
					setting("ai.dbname", ""), setting("ai.user", ""), setting("ai.password", ""))
					: status("No Telvirel instance is configured at AMOND");
		case "getAiDriver":
			return getAiDriver();
		case "startAi":
		case "stopAi":
			mAiRunning = aMethod.equals("startAi");
			return status(SUCCESS);
		case "hasMr":
			return status(mMr != null ? SUCCESS : "No MR is configured at AMOND");
		case "getMr":
			return mMr != null ? reply(mMr[0], mMr[1], mMr[2], mMr[3], mMr[4], mMr[5])
					: status("No MR is configured at AMOND");
		case "getMrDriver":
			return mMr != null ? new Object[] { SUCCESS, mMr[2] + "_driver.jar", mMrDriver }
					: new Object[] { "No MR is configured at AMOND", "", new byte[0] };
		case "addMr":
			return addMr(aArgs);
		case "removeMr":
			if (mMr == null) {
				return status("No MR is configured at AMOND");
			}
			mJobs.stopAll();
			mMr = null;
			mMrDriver = null;
			return status(SUCCESS);
		case "getProfileJobList":
			return mJobs.list(false);
		case "getOsInfoList":
			return mJobs.list(true);
		case "addProfileJob":
			return status(mJobs.add(strings(aArgs, 5)));
		case "updateProfileJob":
			return status(mJobs.update(strings(aArgs, 5)));
		case "removeProfileJob":
			return status(mJobs.remove(strings(aArgs, 1)[0]));
		case "startProfileJob":
			return status(mJobs.start(strings(aArgs, 1)[0]));
		case "stopProfileJob":
			return status(mJobs.stop(strings(aArgs, 1)[0]));
		case "getOsInfo":
			return mOsInfo.getValue(strings(aArgs, 1)[0]);
		case "getOsInfoArray":
			return mOsInfo.getArray(strings(aArgs, 1)[0]);
		default:
			return status("Unknown method: " + aMethod);
		}
	}

	private boolean hasAi() {
		return setting("ai.aid", "").length() > 0;
	}

	boolean isAiRunning() {
		return mAiRunning;
	}

	private Object[] getAiDriver() {
		File driver = file(setting("ai.driver", ""));
		try {
			return new Object[] { SUCCESS, driver.getName(), Files.readAllBytes(driver.toPath()) };
		} catch (IOException e) {
			return new Object[] { "Unable to read the JDBC driver " + driver + ": " + e.getMessage(), "", new byte[0] };
		}
	}

	private Object[] addMr(Object[] aArgs) {
		if (aArgs.length != 8 || !(aArgs[7] instanceof byte[])) {
			return status("addMr needs 8 values, the last the JDBC driver");
		}
		String[] mr = new String[7];
		for (int i = 0; i < mr.length; i++) {
			mr[i] = String.valueOf(aArgs[i]);
		}
		if (JdbcDrivers.getDriverClass(mr[2]) == null) {
			return status("Unsupported MR type: " + mr[2]);
		}
		mJobs.stopAll();
		mMrDriver = (byte[]) aArgs[7];
		try {
			mMrDriverFile = File.createTempFile("amond-mr", ".jar");
			mMrDriverFile.deleteOnExit();
			Files.write(mMrDriverFile.toPath(), mMrDriver);
		} catch (IOException e) {
			return status("Unable to keep the JDBC driver of the MR: " + e.getMessage());
		}
		mMr = mr;
		return status(SUCCESS);
	}

	/** @return the MR as ADDRESS, PORT, DB_TYPE, DB_NAME, USER_ID, PASSWORD, or null */
	synchronized String[] getMr() {
		return mMr;
	}

	synchronized File getMrDriverFile() {
		return mMrDriverFile;
	}

	/** the jdbc:Telvirel URL of the instance and its login */
	String[] getAiConnection() {
		return new String[] { "jdbc:Telvirel://" + setting("ai.address", "127.0.0.1") + ":" + setting("ai.port", "")
				+ "/" + setting("ai.dbname", ""), setting("ai.user", ""), setting("ai.password", "") };
	}

	/** the folders a DISK_INFO_* key describes */
	List<File> getDiskFolders(String aKey) {
		List<File> folders = new ArrayList<File>();
		for (String path : setting("disk." + aKey, mBase.getPath()).split(",")) {
			folders.add(file(path.trim()));
		}
		return folders;
	}

	static String[] strings(Object[] aArgs, int aCount) {
		if (aArgs.length != aCount) {
			throw new IllegalArgumentException(aCount + " values expected, " + aArgs.length + " given");
		}
		String[] values = new String[aCount];
		for (int i = 0; i < aCount; i++) {
			values[i] = String.valueOf(aArgs[i]);
		}
		return values;
	}

	static Object[] status(String aStatus) {
		return new Object[] { aStatus };
	}

	static Object[] reply(String... aValues) {
		Object[] reply = new Object[aValues.length + 1];
		reply[0] = SUCCESS;
		System.arraycopy(aValues, 0, reply, 1, aValues.length);
		return reply;
	}

	/** the size of the files under aFolder, in bytes */
	static long sizeOf(Path aFolder) {
		try (Stream<Path> files = Files.walk(aFolder)) {
			return files.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
		} catch (IOException | RuntimeException e) {
			return 0;
		}
	}
}
