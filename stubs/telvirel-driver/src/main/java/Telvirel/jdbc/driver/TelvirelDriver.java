/*
 * Registers with DriverManager on class load and swaps the accepted URL prefix for the MariaDB one
 * before delegating; other URLs get null from connect.
 */
package Telvirel.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * STAND-IN for the Telvirel JDBC driver, which can't be had: it accepts
 * jdbc:Telvirel://host:port/db and hands the connection on to MariaDB's driver, so a MariaDB
 * server plays the Telvirel instance.
 */
public class TelvirelDriver implements Driver {

	private static final String PREFIX = "jdbc:Telvirel://";
	private static final String DELEGATE_PREFIX = "jdbc:mariadb://";

	private final Driver mDelegate = new org.mariadb.jdbc.Driver();

	static {
		try {
			DriverManager.registerDriver(new TelvirelDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		return mDelegate.connect(DELEGATE_PREFIX + url.substring(PREFIX.length()), info);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return mDelegate.getPropertyInfo(DELEGATE_PREFIX + url.substring(PREFIX.length()), info);
	}

	public int getMajorVersion() {
		return 5;
	}

	public int getMinorVersion() {
		return 1;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
