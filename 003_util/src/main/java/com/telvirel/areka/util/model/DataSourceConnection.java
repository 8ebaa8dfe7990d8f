/*
 * Tests whether a database described by a property array can be reached. It builds a JDBC URL for
 * the chosen database type, loads the driver class from a jar through JarClassLoader, and asks
 * that driver for a connection. isValid runs connect, which builds the URL and properties and
 * hands them to getVersionConnection. That method clears the session with initSession, loads the
 * driver, connects, and in its finally block either keeps the connection in mConn or clears the
 * session again. disconnect closes the connection and the jar loader and leaves the loader null,
 * so it belongs after the last isValid call.
 */
package com.telvirel.areka.util.model;

import com.telvirel.areka.util.common.JarClassLoader;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.IConnInfo.DbProperties;
import com.telvirel.areka.util.model.IConnInfo.DbTypes;

import java.net.MalformedURLException;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This class is for test connecting with provided data source
 */
public class DataSourceConnection {
	private Logger mLogger = Logger.getLogger(this.getClass());
    
	/**
	 * mJdbcClass, conn and driver are per-attempt state, reset by initSession; conn holds the raw
	 * result of driver.connect, while mConn is only set when that result is non-null.
	 */
	private Class mJdbcClass = null;
    private Connection conn = null;
    private Driver driver = null;
    
    /**
     * Created once per instance and reused by every attempt; it is only closed and nulled by
     * disconnect.
     */
    private JarClassLoader jarClassLoader = new JarClassLoader();
    private URLClassLoader mUrlClassLoader = null;
    
    private Connection mConn = null;
    /**
     * Read by DbProperties ordinal, so the array needs an entry at each ordinal used in connect:
     * DBTYPE, DRIVERLOCATION, ADDRESS, PORT, DBNAME, USERID, PASSWORD and NLS.
     */
    private String[] mProperties;
    
    public DataSourceConnection(String[] mProperties) {
    	this.mProperties = mProperties;
	}
    
    /**
     * Each call is a new attempt that first closes the connection of the previous one.
     */
    public boolean isValid(){
    	return connect();
    }
    
    /**
     * Closes the connection, drops the driver, class and loader references and closes the jar
     * loader. The loader field is left null afterwards.
     */
    public void disconnect() {
    	// The open connection is closed while the loader that supplied its driver is still open.
    	initSession();
    	
    	jarClassLoader.close();
    	jarClassLoader = null;
    	mUrlClassLoader = null;
	}
    
	/**
	 * Any exception thrown here, including a bad type name or a missing array entry, is logged at
	 * debug level only and yields false.
	 */
	private boolean connect() {
		boolean rv = false;
		
		StringBuffer sb = new StringBuffer();
		Properties props = new Properties();

		try {
			// Enum.valueOf needs the exact, case-sensitive constant name; an unknown name throws
			// IllegalArgumentException and a null name throws NullPointerException, and both end
			// in false.
			DbTypes dbType = Enum.valueOf(DbTypes.class, 
					mProperties[DbProperties.DBTYPE.ordinal()]);
			
			String className = dbType.getClassName();
			String dbDriverLocation = mProperties[DbProperties.DRIVERLOCATION
					.ordinal()];

			switch (dbType) {
				case Telvirel:
					sb.append("jdbc:Telvirel://");
					sb.append( mProperties[DbProperties.ADDRESS.ordinal()]);
					sb.append(":");
					sb.append(mProperties[DbProperties.PORT.ordinal()]);
					sb.append("/");
					sb.append(mProperties[DbProperties.DBNAME.ordinal()]);
					break;
				case MySQL:
					sb.append("jdbc:mysql://");
					sb.append( mProperties[DbProperties.ADDRESS.ordinal()]);
					sb.append(":");
					sb.append(mProperties[DbProperties.PORT.ordinal()]);
					sb.append("/");
					sb.append(mProperties[DbProperties.DBNAME.ordinal()]);
					break;
				case Oracle:
					sb.append("jdbc:oracle:thin:@");
					sb.append( mProperties[DbProperties.ADDRESS.ordinal()]);
					sb.append(":");
					sb.append(mProperties[DbProperties.PORT.ordinal()]);
					sb.append(":");
					sb.append(mProperties[DbProperties.DBNAME.ordinal()]);
					break;
				case MS_SQL:
					sb.append("jdbc:sqlserver://");
					sb.append( mProperties[DbProperties.ADDRESS.ordinal()]);
					sb.append(":");
					sb.append(mProperties[DbProperties.PORT.ordinal()]);
					sb.append(";databaseName=");
					sb.append(mProperties[DbProperties.DBNAME.ordinal()]);
					break;
				case DB2:
					sb.append("jdbc:db2://");
					sb.append( mProperties[DbProperties.ADDRESS.ordinal()]);
					sb.append(":");
					sb.append(mProperties[DbProperties.PORT.ordinal()]);
					sb.append("/");
					sb.append(mProperties[DbProperties.DBNAME.ordinal()]);
					break;
				case Derby:
					sb.append("jdbc:derby://");
					sb.append( mProperties[DbProperties.ADDRESS.ordinal()]);
					sb.append(":");
					sb.append(mProperties[DbProperties.PORT.ordinal()]);
					sb.append("/");
					sb.append(mProperties[DbProperties.DBNAME.ordinal()]);
					break;
				// Any other type leaves the buffer empty, so an empty URL is passed to the driver.
				default:
					break;
			}
			// Properties rejects null values with a NullPointerException, so a null user, password
			// or NLS entry fails the attempt before any driver is loaded.
			props.put("user", mProperties[DbProperties.USERID.ordinal()]);
			props.put("password", mProperties[DbProperties.PASSWORD.ordinal()]);
			props.put("encoding", mProperties[DbProperties.NLS.ordinal()]);
			props.put("idle_timeout", "0");

			// Returns nothing; the outcome is read back through mConn on the next line.
			getVersionConnection(dbDriverLocation, className, sb.toString(),
					props);

			if (mConn != null) {
				rv = true;
			}

		} catch (Exception e) {
			mLogger.debug(e.getLocalizedMessage());
		}
		return rv;
	}

	/**
	 * 세션내에서 쓰이는 각종 객체들을 초기화해야 한다.
	 * The connection of an earlier attempt is closed, so a later attempt stands on its own.
	 */
	private void initSession() {
		this.driver = null;
		this.mJdbcClass = null;
		this.mUrlClassLoader = null;
		if (this.mConn != null) {
			try {
				this.mConn.close();
			} catch (SQLException e) {
				// the connection is dropped either way
			}
		}
		// conn is cleared as well, so the finally block in getVersionConnection sees only a
		// connection made by the current attempt.
		this.conn = null;
		this.mConn = null;
    }


	/**
	 * Known failure types open an error dialog and are logged; any other exception is reported
	 * only when debug logging is on. In every case the finally block decides what mConn holds.
	 */
	private void getVersionConnection(String classPath, String className,
			String dbUrl, Properties props) {
		try {
			if (mLogger.isDebugEnabled()) {
				mLogger.debug(new StringBuilder("JDBC file: ")
						.append(classPath).toString());
				mLogger.debug(new StringBuilder("Class Name: ").append(
						className).toString());
				mLogger.debug(new StringBuilder("DB URL: ").append(dbUrl)
						.toString());
				// Only the password value is masked; user, encoding and idle_timeout are logged as
				// they are.
				Enumeration enum1 = props.keys();
				while (enum1.hasMoreElements()) {
					String key = (String) enum1.nextElement();
					// password 는 로그에 남기지 않는다.
					String value = "password".equals(key) ? "*******" : props.getProperty(key);
					mLogger.debug(new StringBuilder("Key, value: ").append(key)
							.append(", ").append(value).toString());
				}
			}
			// Clears the earlier connection, driver and class first, so this attempt only uses what
			// it loads itself.
			initSession();
			
			// The jar must be opened before the class can be loaded from it.
			jarClassLoader.open(classPath);
			mJdbcClass = jarClassLoader.loadClass(className);
			// newInstance needs an accessible no-argument constructor, failing with
			// InstantiationException or IllegalAccessException otherwise; a class that is not a
			// Driver fails the cast and lands in the generic catch.
			driver = (Driver) mJdbcClass.newInstance();
			
			// Under the JDBC Driver contract, connect returns null for a URL the driver does not
			// accept, and the finally block then clears the session.
			conn = driver.connect(dbUrl, props);
		} catch (SQLException e) {
			StringBuffer msg = new StringBuffer();
			msg.append("[ERROR-XXX] Unable to connect DB ");
			msg.append("\n\n");
			msg.append("[CAUSE] SQLException occurs");
			msg.append("\n    * ");
			msg.append(e.getMessage());
			msg.append("\n\n");
			msg.append("[ACTION] Please correct the error and then try again");
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, msg.toString());
			mLogger.error(msg);
		} catch (ClassNotFoundException e) {
			StringBuffer msg = new StringBuffer();
			msg.append("[ERROR-XXX] Unable to connect DB ");
			msg.append("\n\n");
			msg
					.append("[CAUSE] ClassNotFoundException occurs with the following reason");
			msg.append("\n    * ");
			msg.append("Provoided JDBC driver doesn't have the class: ");
			msg.append(e.getMessage());
			msg.append("\n    * ");
			msg.append("Provoided JDBC driver file: ");
			msg.append(classPath);
			msg.append("\n\n");
			msg
					.append("[ACTION] Please provide the correct JDBC driver location by editing AMS then try again");
			mLogger.error(msg);
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, msg.toString());
		} catch (IllegalAccessException e) {
			StringBuffer msg = new StringBuffer();
			msg.append("[ERROR-XXX] Unable to connect DB ");
			msg.append("\n\n");
			msg.append("[CAUSE] Failed to call a JDBC method");
			msg.append("\n    * ");
			msg.append(e.getMessage());
			msg.append("\n\n");
			msg
					.append("[ACTION] Please verify the JDBC driver version is correct then try again");
			mLogger.error(msg);
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, msg.toString());
		} catch (InstantiationException e) {
			StringBuffer msg = new StringBuffer();
			msg.append("[ERROR-XXX] Unable to connect DB ");
			msg.append("\n\n");
			msg.append("[CAUSE] Fail to instantiate the JDBC class");
			msg.append("\n    * ");
			msg.append(e.getMessage());
			msg.append("\n\n");
			msg
					.append("[ACTION] Please verify the JDBC driver is correct then try again");
			mLogger.error(msg);
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, msg.toString());
		} catch (MalformedURLException e) {
			StringBuffer msg = new StringBuffer();
			msg.append("[ERROR-XXX] Unable to connect DB ");
			msg.append("\n\n");
			msg.append("[CAUSE] MalformedURLException occurs");
			msg.append("\n    * ");
			msg.append(e.getMessage());
			msg.append("\n\n");
			msg
					.append("[ACTION] Please verify the location of JDBC driver then try again");
			mLogger.error(msg);
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, msg.toString());
		} catch (Exception e) {
			if (mLogger.isDebugEnabled()) {
				mLogger.error(e.getMessage());
				e.printStackTrace();
			}
		} finally {
			// A failed attempt clears the session state and leaves mConn null. Only a non-null
			// connection is kept in mConn.
			if (conn == null) {
				initSession();
			} else {
				this.mConn = conn;
			}
		}
	}
}
