/*
 * Keeps the monitor configuration in an embedded Derby database and maps it to and from the
 * in-memory tree of AMS user folders, monitors, monitor collections and monitor entries. startDB
 * must run first: it opens the shared connection mConn, creates the schema through initDB when the
 * database is missing, then checks the stored meta version against 2.1.0. Writers walk the tree
 * downward, from AMS_USER_OBJECT through MONITOR_COLLECTION and MONITOR_ENTRY to the query,
 * threshold, series-name and widget-size rows, reading each new SEQ_ID back by name so children
 * can reference it. Readers rebuild the same tree from those tables in SEQ_ID order.
 */
package com.telvirel.areka.monitor.util;

import com.telvirel.areka.monitor.comm.DataSource;
import com.telvirel.areka.monitor.model.AmsCollection4User;
import com.telvirel.areka.monitor.model.AmsEntry4Monitor;
import com.telvirel.areka.monitor.model.Node;
import com.telvirel.areka.monitor.model.NodeCollection;
import com.telvirel.areka.monitor.widget.Monitor;
import com.telvirel.areka.monitor.widget.MonitorCollection;
import com.telvirel.areka.monitor.widget.MonitorEntry;
import com.telvirel.areka.monitor.widget.MonitorEntry4History;
import com.telvirel.areka.monitor.widget.MonitorEntry4HistoryChart;
import com.telvirel.areka.monitor.widget.MonitorEntry4HistorySet;
import com.telvirel.areka.monitor.widget.MonitorEntry4HistoryTable;
import com.telvirel.areka.monitor.widget.MonitorEntry4Snapshot2Dim;
import com.telvirel.areka.monitor.widget.MonitorEntry4SnapshotChart;
import com.telvirel.areka.monitor.widget.MonitorEntry4SnapshotString;
import com.telvirel.areka.monitor.widget.MonitorEntry4SnapshotTable;
import com.telvirel.areka.monitor.widget.Threshold;
import com.telvirel.areka.monitor.widget.WidgetSize;
import com.telvirel.areka.util.common.ArekaException;
import com.telvirel.areka.util.common.SystemProperty;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.storage.LoggableStatement;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public class DbManager4Monitor {
	private static Logger mLogger = Logger.getLogger(DbManager4Monitor.class.getName());

	public static final int NAME_LENGTH = 128;
	public static final int SQL_LENTH = 32672;

	private final String DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";
	private final String PROTOCOL = "jdbc:derby:";
	/**
	 * PROTOCOL plus DATABASE gives the URL jdbc:derby:Db4Monitor; as a relative database name it
	 * is resolved under derby.system.home, so the database directory Db4Monitor lands below
	 * DB_DEFAULT_PATH.
	 */
	private final String DATABASE = "Db4Monitor";
	/**
	 * Relative to the JVM's working directory: with '/' as the file separator this is ./_storage,
	 * with '\' it is .\_storage.
	 */
	private final String DB_DEFAULT_PATH = "."
			+ System.getProperty("file.separator") + "_storage";

	/**
	 * Null until setConnection succeeds; every database method except initDB and shutDownDB works
	 * on this one connection, including the private helpers that receive it as their conn
	 * argument.
	 */
	private Connection mConn = null;
	/**
	 * An empty property set handed to every DriverManager.getConnection call here, so no user name
	 * or other attribute is sent beyond what the URL itself carries.
	 */
	private Properties mProp = new Properties();

	/**
	 * Created eagerly when the class loads, so the constructor's derby.system.home setting is
	 * already in place before any caller of getDefault can reach startDB.
	 */
	private static final DbManager4Monitor INSTANCE = new DbManager4Monitor();

	public static DbManager4Monitor getDefault() {
		return INSTANCE;
	}

	/**
	 * Derby reads derby.system.home when the embedded engine boots, which happens when
	 * setConnection loads the driver; a value set after that boot has no effect. The property is
	 * JVM-wide, so every instance writes the same value.
	 */
	public DbManager4Monitor() {
		// directory path for the local Derby storage
		System.setProperty("derby.system.home", DB_DEFAULT_PATH);
	}

	/**
	 * Returns true only when the connection opened and metaProcess accepted or upgraded the
	 * schema. A failed connect is sorted by SQLState: XJ004 leads to schema creation and one
	 * retry, XJ040 chained with XSDB6 shows a warning that another instance holds the database,
	 * and any other state shows the full exception chain. In the last two cases result stays
	 * false, so metaProcess is skipped and mConn keeps whatever value it had before.
	 */
	public boolean startDB() {
		boolean result = false;

		String exceptionInfo = null;

		try {
			result = setConnection();
		} catch (SQLException sqle) {
			if (sqle.getSQLState().equalsIgnoreCase("XJ004")) {
				// Display.getCurrent() is non-null only on an SWT UI thread, so this branch
				// expects startDB to be called from the UI thread; the dialog is parented to the
				// active shell.
				final ProgressMonitorDialog dialog = new ProgressMonitorDialog(
						Display.getCurrent().getActiveShell());
				try {
					// The dialog runs the runnable on the UI thread, since a forked thread would wait
					// on this plug-in's start for every class it loads, and shows no cancel button.
					// initDB's boolean result is dropped, so whether the first run worked is
					// decided only by the retry below.
					dialog.run(false, false, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) {
							// UNKNOWN as the total work makes the dialog show an indefinite
							// progress bar, since the number of schema statements is not counted
							// in advance.
							monitor.beginTask(
									"Initializing local storage for Monitor",
									IProgressMonitor.UNKNOWN);

							// just process DB schema creation
							initDB();

							monitor.done();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The retry uses the plain URL without create=true, so it succeeds only if initDB
				// actually created the database; a second failure is printed and leaves result
				// false.
				try {// db connection
					result = setConnection();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			} else if (sqle.getSQLState().equalsIgnoreCase("XJ040")
					&& sqle.getNextException().getSQLState().equalsIgnoreCase(
							"XSDB6")) {
				StringBuffer msg = new StringBuffer();
				msg.append("[WARN-XXX] Unable to access local storage");
				msg.append('\n');
				msg
						.append("[CAUSE] Another instance of AdminCenter may have already used the database");
				msg.append('\n');
				msg
						.append("[ACTION] Please execute a single AdminCenter instance at a time");
				mLogger.warn(msg);
				UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, msg
								.toString());
			} else {
				// exceptionInfo holds the whole chain from getSQLExceptionInformation, so the
				// dialog lists every SQLState, message and vendor code, not only the first
				// exception.
				exceptionInfo = getSQLExceptionInformation(sqle);
				StringBuffer msg = new StringBuffer();
				msg.append("[ERROR-XXX] Unknown error found at local storage");
				msg.append('\n');
				msg.append("[CAUSE] ");
				msg.append(exceptionInfo);
				msg.append('\n');
				msg
						.append("[ACTION] Please contact Telvirel Inc. Support team with this message");
				mLogger.error(msg);
				UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, msg
								.toString());
			}
		}

		// result is true at this point, so &= simply takes metaProcess's result; a failed version
		// check makes startDB return false while mConn stays open.
		if(result){
			result &= metaProcess();		
		}
		
		return result;
	}

	/**
	 * Creates the database with create=true on a connection of its own, runs the schema script,
	 * commits and closes that connection; startDB then reconnects through setConnection. On any
	 * SQLException the error chain is logged, the database is shut down and false is returned.
	 */
	private boolean initDB() {
		boolean result = false;

		String statement = null;

		Connection conn = null;
		Statement stmt = null;

		try {
			mLogger
					.info("Initializing local storage for monitor started");

			conn = DriverManager.getConnection(PROTOCOL + DATABASE
					+ ";create=true", mProp);
			stmt = conn.createStatement();

			// process DB schema creation
			statement = Sql4Monitor.getSql4DbSchema().toString();
			// The script is split on every ';', so no statement in it may hold a semicolon inside
			// a literal. String.split drops trailing empty pieces, so a script ending in ';' adds
			// no empty statement, while two adjacent semicolons would pass an empty string to
			// executeUpdate.
			for (String stm : statement.split(";")) {
				if (mLogger.isDebugEnabled()) {
					mLogger.debug(stm);
				}
				stmt.executeUpdate(stm);
			}

			conn.commit();

			result = true;
		} catch (SQLException sqle) {
			statement = getSQLExceptionInformation(sqle);
			mLogger.error(statement);
		} finally {
			// Closing this connection does not shut the database down; the engine keeps it booted
			// for the reconnect that startDB performs next.
			closeResource(stmt);
			closeResource(conn);
		}

		// print successful message
		if (result) {
			StringBuffer msg = new StringBuffer();
			msg
					.append("Initializing storage for monitor finished successfully");
			mLogger.info(msg);
		} else {
			// shutdown db
			shutDownDB();
		}

		return result;
	}

	/**
	 * Checks the stored version and runs the matching scripts from Sql4Monitor.getSql4Alter(), an
	 * array indexed as [minor][patch] in which null means nothing to run. Any major version other
	 * than 2 throws ArekaException before a statement is created, so nothing in the database
	 * changes. Nothing is committed here; metaUpdate commits these statements together with
	 * updateVersions.
	 */
	private boolean updateSchema(Connection conn, int[] prev_version) throws ArekaException, SQLException {

		boolean result = false;

		StringBuffer message = null;
		String statement = null;

		Statement stmt = null;

		String[][] sql4Alter = null;
		
		int prevMajor = prev_version[0];
		int prevMinor = prev_version[1];
		int prevPatch = prev_version[2];
		
		if(prevMajor == 2){
			// same
		}
		else{
			message = new StringBuffer();
			message.append("[ERROR-XXXX] Meta update for local storage failed");
			message.append(SystemProperty.getNewLines(2));
			message.append("[CAUSE] Major version for local storage schema is incompatible");
			message.append(SystemProperty.getNewLines(1));
			message.append("* Current meta version: ");
			message.append(prevMajor);
			message.append('.');
			message.append(prevMinor);
			message.append('.');
			message.append(prevPatch);
			message.append(SystemProperty.getNewLines(1));
			message.append("* Upgrading meta version: ");
			message.append(Sql4Monitor.ADMINCNETER_VERSION4TOTAL);		
			message.append(SystemProperty.getNewLines(2));
			message.append("[ACTION] Backup all data and reinstall AdminCenter");
			
			throw new ArekaException(message.toString());
		}
		
		// currentMinor and currentPatch give the target 2.1.0 and bound the loops below: the outer
		// loop of the first block visits minor values 0 to currentMinor-2, and the patch loops
		// start at 1.
		int currentMinor = 1;
		int currentPatch = 0;
		
		stmt = conn.createStatement();
		
		sql4Alter = Sql4Monitor.getSql4Alter();

		// Entered for a stored minor below currentMinor, e.g. 2.0.3; the nested loops then visit
		// sql4Alter[minor][patch] for minor up to currentMinor-2 and patch from 1 to
		// currentPatch-1, running each non-null script split on ';'.
		if(prevMinor < currentMinor){
			// update all patch version before current minor version IF necessary
			for(int minor=0; minor<currentMinor-1; minor++){
				for(int patch=1; patch<currentPatch; patch++){
					if(sql4Alter[minor][patch] != null){
						statement = sql4Alter[minor][patch];
						for (String stm : statement.split(";")) {					
							mLogger.debug(stm);
							stmt.executeUpdate(stm);
						}
					}
				}
			}
		}
		// Entered for a stored 2.1.x whose patch is below currentPatch; it runs sql4Alter[1][1] up
		// to sql4Alter[1][currentPatch] in ascending order, each split on ';'.
		if(prevMinor == currentMinor && prevPatch < currentPatch){
			// update patch version IF necessary
			for(int patch=1; patch<currentPatch+1; patch++){
				if(sql4Alter[currentMinor][patch] != null){
					statement = sql4Alter[currentMinor][patch];
					
					for (String stm : statement.split(";")) {					
						mLogger.debug(stm);
						stmt.executeUpdate(stm);
					}
				}
			}
		}


		result = true;

		// closing
		closeResource(stmt);

		return result;
	}

	/**
	 * Compares the stored version with the target {2, 1, 0} position by position, stopping at the
	 * first difference. Stored 2.1.0 logs that no update is required and returns true without
	 * touching the schema; stored 2.0.3 differs at index 1, logs '2.0.3 -> 2.1.0' and hands both
	 * arrays to metaUpdate, whose result becomes this method's result. A missing version row reads
	 * as 0.0.0 and so also goes to metaUpdate.
	 */
	private boolean metaProcess() {
		boolean result = true;

		boolean isUpdateRequired = false;
		
		StringBuffer msg = new StringBuffer();
		msg.append("Meta version check started...");

		mLogger.info(msg);

		// get current DB version
		int[] dbVersion = getDbVersion();
		// Index 2, the patch level, keeps Java's default value 0.
		int[] currVersion = new int[3];
		
		currVersion[0] = 2;
		currVersion[1] = 1;

		for(int i=0; i< 3 && isUpdateRequired == false ; i++){
			if(dbVersion[i] != currVersion[i]){
				isUpdateRequired = true;
			}
		}
		
		msg = new StringBuffer();
		if (isUpdateRequired == false) {// compare major, minor & patch versions
			// no update required
			msg.append("Meta version check finished: No update required...");
			mLogger.info(msg);
			return result;
		} else {// update required
			msg.append("Meta version check finished: Update required ");
			msg.append(SystemProperty.getNewLines(1));
			msg.append(dbVersion[0]);
			msg.append('.');
			msg.append(dbVersion[1]);
			msg.append('.');
			msg.append(dbVersion[2]);
			msg.append(" -> ");
			msg.append(currVersion[0]);
			msg.append('.');
			msg.append(currVersion[1]);
			msg.append('.');
			msg.append(currVersion[2]);

			mLogger.info(msg);
		}

		return metaUpdate(dbVersion, currVersion);
	}

	/**
	 * Runs updateSchema and updateVersions as one transaction on mConn and commits only if neither
	 * throws. An SQLException rolls back both steps and shows the DDL error; an ArekaException
	 * from the major-version check needs no rollback because it is thrown before any statement
	 * runs. In both error cases result stays false.
	 */
	private boolean metaUpdate(int[] prev_version, int[] curr_version) {
		boolean result = false;

		Connection conn = null;
		
		StringBuffer message = null;
		
		mLogger.info("Meta data update started ...");

		try {
			conn = mConn;
			conn.setAutoCommit(false);

			// update schema and then update version process
			result = updateSchema(conn, prev_version);
			// Both helpers either return true or throw, so result is true whenever this line
			// completes.
			result &= updateVersions(conn);
			
			conn.commit();

		} catch (SQLException sqle) {
			message = new StringBuffer();
			message
					.append("[ERROR-XXXX] Meta data for local storage conversion failed");
			message.append("\n\n");
			message.append("[CAUSE] Failed to execute DDL string with the following reason");
			message.append("\n");
			message.append(sqle.getMessage());
			message.append("\n\n");
			message.append("[ACTION] Please contact TELVIREL call center");
			
			mLogger.error(message);
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, message.toString());

			try {
				conn.rollback();
			} catch (SQLException e) {
				// do nothing
			}
		} catch (ArekaException e) {
			mLogger.error(e.getMessage());
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, e.getMessage());
		} finally {
			// Read methods such as getDbVersion and selectCountAmsUserObject run without an
			// explicit transaction, so mConn is put back in auto-commit mode whatever the outcome.
			setAutoCommitTrue();
		}

		mLogger.info("Meta data update succeeded ...");

		return result;
	}

	/**
	 * Loads the embedded driver, which boots Derby with the derby.system.home set in the
	 * constructor, and connects to the existing database without create=true. The SQLException of
	 * a failed connect is not caught here, so startDB can inspect its SQLState; reflection
	 * failures are only logged and give false. On success the new connection replaces mConn.
	 */
	private boolean setConnection() throws SQLException {
		boolean result = false;

		try {
			// Instantiating the driver class registers it with DriverManager and boots the
			// embedded engine before getConnection is called.
			Class.forName(DRIVER).newInstance();

			mConn = DriverManager.getConnection(PROTOCOL + DATABASE, mProp);

			result = true;
		} catch (ClassNotFoundException cnfe) {
			mLogger.error("Unable to locate " + DRIVER + " driver");
			mLogger.error(cnfe.getMessage());
		} catch (InstantiationException ie) {
			mLogger.error("Unable to instantiate " + DRIVER);
			mLogger.error(ie.getMessage());
		} catch (IllegalAccessException iae) {
			mLogger.error(iae.getMessage());
		}

		mLogger.debug("Successfully Connected to local storage");

		return result;
	}
	
	/**
	 * Variant of metaUpdate that lets updateSchema(Connection) read the stored version itself; it
	 * commits and sets result to true only when both steps return true. Errors are reported and
	 * rolled back as in the two-argument form.
	 */
	private boolean metaUpdate() {
		boolean result = false;

		Connection conn = null;
		
		StringBuffer message = null;
		
		mLogger.info("Meta data update started ...");

		try {
			conn = mConn;
			conn.setAutoCommit(false);

			// update schema and then update version process
			if (updateSchema(conn) && updateVersions(conn)) {
				
				conn.commit();

				result = true;
			}

		} catch (SQLException sqle) {
			message = new StringBuffer();
			message
					.append("[ERROR-XXXX] Meta data for local storage conversion failed");
			message.append("\n\n");
			message.append("[CAUSE] Failed to execute DDL string with the following reason");
			message.append("\n");
			message.append(sqle.getMessage());
			message.append("\n\n");
			message.append("[ACTION] Please contact TELVIREL call center");
			
			mLogger.error(message);
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, message.toString());

			try {
				conn.rollback();
			} catch (SQLException e) {
				// do nothing
			}
		} catch (ArekaException e) {
			mLogger.error(e.getMessage());
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, e.getMessage());
		} finally {
			setAutoCommitTrue();
		}

		mLogger.info("Meta data update succeeded ...");

		return result;
	}
	
	/**
	 * Same major check and patch loops as updateSchema(Connection, int[]), but the version comes
	 * from getDbVersion on mConn, and the incompatibility message names the application version
	 * before the stored one.
	 */
	private boolean updateSchema(Connection conn) throws ArekaException, SQLException {

		boolean result = false;

		StringBuffer message = null;
		String statement = null;

		Statement stmt = null;

		String[][] sql4Alter = null;
		
		int[] version = getDbVersion();
		
		int prevMajor = version[0];
		int prevMinor = version[1];
		int prevPatch = version[2];
		
		if(prevMajor == 2){
			// same
		}
		else{
			message = new StringBuffer();
			message.append("[ERROR-XXXX] Meta data for local storage conversion failed");
			message.append("\n\n");
			message.append("[CAUSE] Versions are incompatible");
			message.append("\n");
			message.append("Current application version: ");
			message.append(Sql4Monitor.ADMINCNETER_VERSION4TOTAL);
			message.append("\n");
			message.append("Version to upgrade");
			message.append(prevMajor);
			message.append('.');
			message.append(prevMinor);
			message.append('.');
			message.append(prevPatch);
			message.append("\n\n");
			message.append("[ACTION] Backup all data and reinstall AdminCenter");
			
			throw new ArekaException(message.toString());
		}
		
		int currentMinor = 1;
		int currentPatch = 0;
		
		stmt = conn.createStatement();
		
		sql4Alter = Sql4Monitor.getSql4Alter();

		if(prevMinor < currentMinor){
			// update all patch version before current minor version IF necessary
			for(int minor=0; minor<currentMinor-1; minor++){
				for(int patch=1; patch<currentPatch; patch++){
					if(sql4Alter[minor][patch] != null){
						statement = sql4Alter[minor][patch];
						for (String stm : statement.split(";")) {					
							mLogger.debug(stm);
							stmt.executeUpdate(stm);
						}
					}
				}
			}
		}
		if(prevMinor == currentMinor && prevPatch < currentPatch){
			// update patch version IF necessary
			for(int patch=1; patch<currentPatch+1; patch++){
				if(sql4Alter[currentMinor][patch] != null){
					statement = sql4Alter[currentMinor][patch];
					
					for (String stm : statement.split(";")) {					
						mLogger.debug(stm);
						stmt.executeUpdate(stm);
					}
				}
			}
		}


		result = true;

		// closing
		closeResource(stmt);

		return result;
	}
	
	/**
	 * Runs the version-update script from Sql4Monitor statement by statement on the caller's
	 * connection and leaves the commit to metaUpdate, so a failure here also rolls back the schema
	 * changes made before it. Returns true or throws.
	 */
	private boolean updateVersions(Connection conn) throws SQLException {

		boolean result = false;

		String statement = null;

		Statement stmt = null;

		stmt = conn.createStatement();
		statement = Sql4Monitor.getSql4VersionUpdate().toString();

		for (String stm : statement.split(";")) {
			mLogger.debug(stm);

			stmt.executeUpdate(stm);
		}

		result = true;

		// closing
		closeResource(stmt);

		return result;
	}

	private int[] getDbVersion() {
		int[] version = new int[3];
		
		String current = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			String query = "SELECT VALUE FROM METAINFO WHERE NAME = 'MonitorPlugin'";

			// In debug mode a LoggableStatement is used so the query with its bound values can be
			// logged; otherwise a plain PreparedStatement. Either way it is cast to
			// PreparedStatement to run, a pattern repeated throughout this class.
			if (mLogger.isDebugEnabled()) {
				stmt = new LoggableStatement(mConn, query);
				mLogger.debug(((LoggableStatement)stmt).getQueryString());
			} else {
				stmt = mConn.prepareStatement(query);
			}

			rs = ((PreparedStatement)stmt).executeQuery();

			if (rs.next()) {
				current = rs.getString(1);
			}

			// closing
			rs.close();
			((PreparedStatement)stmt).close();

		} catch (SQLException sqle) {
			mLogger.error(getSQLExceptionInformation(sqle));
		} finally {
			// Closing again in finally is harmless, since JDBC close on an already closed object
			// does nothing and closeResource skips nulls; these calls matter when executeQuery or
			// getString throws.
			closeResource(rs);
			closeResource(stmt);
		}

		// split takes a regular expression, so the dot goes in a character class. A bare "." would
		// match every character and leave no tokens. A missing or unreadable version reads as
		// {0,0,0}, which the update refuses as an incompatible major version.
		String[] tokens = (current == null) ? new String[0] : current.split("[.]");

		for(int i=0, length = tokens.length; i<length; i++){
			version[i] =Integer.parseInt(tokens[i]);
		}
		
		return version;
	}

	/**
	 * The URL names the database, so ';shutdown=true' shuts down only Db4Monitor and not the whole
	 * embedded engine.
	 */
	private void shutDownDB() {
		try {
			DriverManager.getConnection(PROTOCOL + DATABASE
					+ ";shutdown=true", mProp);
		} catch(SQLException se){
			// Derby reports a shutdown with an SQLException
		}
	}

	private boolean removeDBFiles(String parent, String child) {
		File file = null;
		boolean result = true;

		try {
			file = new File(parent, child);

			if (file.isDirectory()) {
				for (String stm : file.list()) {
					result &= removeDBFiles(file.getAbsolutePath(), stm);
				}

				return (result & file.delete());
			} else {
				result &= file.delete();
			}
		} catch (SecurityException se) {
			mLogger.error("Error during delete file: " + file.getPath() + "/" + file.getName());
		}

		return result;
	}

	/********************************************************************************
	 * Monitor Query
	 ********************************************************************************/

	public boolean updateMonitorQuery4History(int entryId, String query) {
		// Replaces QUERY_STRING on the MONITOR_QUERY rows of one entry whose DATA_SOURCE is
		// DataSource.DATASOURCE_ID_MR. mConn is in auto-commit mode here, so the change is stored
		// at once. The result is true only when exactly one row changes: no match returns false,
		// and an entry with two such rows returns false even though both rows were updated.
		boolean result = false;

		Statement stmt = null;
		StringBuffer query4Update = new StringBuffer();
		int idx = 0;
		try {
			query4Update.append(" UPDATE MONITOR_QUERY");
			query4Update.append(" SET QUERY_STRING = ? ");
			query4Update.append(" WHERE ENTRY_ID = ? AND DATA_SOURCE = ?");

			if (mLogger.isDebugEnabled()) {
				stmt = new LoggableStatement(mConn, query4Update.toString());
			} else {
				stmt = mConn.prepareStatement(query4Update.toString());
			}

			((PreparedStatement) stmt).setString(++idx, query);
			((PreparedStatement) stmt).setInt(++idx, entryId);
			((PreparedStatement) stmt).setInt(++idx, DataSource.DATASOURCE_ID_MR);

			if (mLogger.isDebugEnabled()) {
				mLogger.debug("\nQUERY: " + ((LoggableStatement)stmt).getQueryString());
			}

			if (((PreparedStatement)stmt).executeUpdate() == 1) {
				result = true;
			}

			((PreparedStatement)stmt).close();
		} catch (SQLException sqle) {
			String statement = getSQLExceptionInformation(sqle);
			mLogger.error(statement);
		} finally {
			if (mLogger.isDebugEnabled()) {
				// The full table dump is built only at debug level, because selectAllFromTable
				// reads every row of the table.
				mLogger.debug(selectAllFromTable("MONITOR_QUERY"));
			}
		}

		return result;
	}

	/********************************************************************************
	 * AMS & AMS_USER_OBJECT table
	 ********************************************************************************/

	/**
	 * Bulk Insert
	 * @param list
	 */
	public String insertAmsUserObject(List<Node> list) {
		// Writes every listed node with all its descendants in a single transaction on mConn: an
		// ArekaException or SQLException rolls all of them back and returns the message, success
		// returns an empty string. Nodes of other Node types are skipped. Because the helpers
		// recurse into children, a node listed together with one of its ancestors is written
		// twice.
		String ret = "";

		Connection conn = null;

		try {
			conn = mConn;
			conn.setAutoCommit(false);

			for (Node node : list) {
				if (node instanceof AmsCollection4User) {
					insertAmsCollection4User(conn, (AmsCollection4User) node);
				} else if (node instanceof AmsEntry4Monitor) {
					insertAmsEntry4Monitor(conn, (AmsEntry4Monitor) node);
				}
			}

			conn.commit();
		} catch (ArekaException ae) {
			ret = ae.getLocalizedMessage();
			mLogger.warn(ret);
			try {
				conn.rollback();
			} catch (SQLException sqle) {
			}
		} catch (SQLException sqle) {
			ret = getSQLExceptionInformation(sqle);
			mLogger.warn(ret);
			try {
				conn.rollback();
			} catch (SQLException sqle2) {
				// do nothing
			}
		} finally {
			setAutoCommitTrue();
			if (mLogger.isDebugEnabled()) {
				mLogger.debug(selectAllFromTable("AMS_USER_OBJECT"));
			}
		}

		return ret;
	}

	/**
	 * Single row insert
	 * @param node
	 */
	public String insertAmsUserObject(Node node) {
		// Same transaction and return rules as the list form, for one node and its descendants; a
		// node of any other type commits an empty transaction and returns an empty string.
		String ret = "";

		Connection conn = null;

		try {
			conn = mConn;
			conn.setAutoCommit(false);

			if (node instanceof AmsCollection4User) {
				insertAmsCollection4User(conn, (AmsCollection4User) node);
			} else if (node instanceof AmsEntry4Monitor) {
				insertAmsEntry4Monitor(conn, (AmsEntry4Monitor) node);
			}

			conn.commit();
		} catch (ArekaException ae) {
			ret = ae.getLocalizedMessage();
			mLogger.warn(ret);
			try {
				conn.rollback();
			} catch (SQLException sqle) {
			}
		} catch (SQLException sqle) {
			ret = getSQLExceptionInformation(sqle);
			mLogger.warn(ret);
			try {
				conn.rollback();
			} catch (SQLException sqle2) {
				// do nothing
			}
		} finally {
			setAutoCommitTrue();
			if (mLogger.isDebugEnabled()) {
				mLogger.debug(selectAllFromTable("AMS_USER_OBJECT"));
			}
		}

		return ret;
	}

	/**
	 * Inserts a user folder as OBJECT_TYPE 1 under its AMS root (AI_ID), then its children.
	 * PARENT_ID is the parent folder's SEQ_ID, or 0 when the parent is not a folder, which marks a
	 * top-level object and is where selectAmsUserObject starts reading. SQLExceptions become an
	 * ArekaException carrying parent id, type and name, so the public caller rolls back.
	 */
	private void insertAmsCollection4User(Connection conn, AmsCollection4User amsCol4User)
			throws ArekaException {

		Statement stmt = null;
		String query = "";
		int idx = 0;
		int objectSeq = 0;
		int type = 1; // object type of a user collection node
		int parentSeq = 0;
		int aiId = 0;
		try {
			query = "INSERT INTO AMS_USER_OBJECT (  AI_ID, PARENT_ID, OBJECT_TYPE, OBJECT_NAME)  VALUES ( ?, ?, ?, ?)";

			if (mLogger.isDebugEnabled()) {
				stmt = new LoggableStatement(conn, query);
			} else {
				stmt = conn.prepareStatement(query);
			}

			aiId = amsCol4User.getAmsRoot().getSeqId();
			((PreparedStatement) stmt).setInt(++idx, aiId);
			parentSeq = (amsCol4User.getParent() instanceof AmsCollection4User) ? ((AmsCollection4User) amsCol4User
					.getParent()).getSeqId()
					: 0;
			((PreparedStatement) stmt).setInt(++idx, parentSeq);
			((PreparedStatement) stmt).setInt(++idx, type);
			((PreparedStatement) stmt).setString(++idx, amsCol4User.getName());

			if (mLogger.isDebugEnabled()) {
				mLogger.debug("\nQUERY: " + ((LoggableStatement)stmt).getQueryString());
			}

			// successful execution
			if (((PreparedStatement) stmt).executeUpdate() == 1) {
				// set a new seq_id for table AMS_USER_OBJECT
				objectSeq = executeCount("SELECT SEQ_ID FROM AMS_USER_OBJECT WHERE AI_ID = "
						+ aiId + " AND OBJECT_NAME = '"
						+ escapeQuote(amsCol4User.getName()) + "'");
				// The SEQ_ID read back above is looked up by AI_ID and name, so names must be
				// unique within one AMS root: with duplicates executeCount returns the first
				// matching row, and with no row or an error it returns -1. It must be set before
				// the loop below, because each child uses it as its PARENT_ID.
				amsCol4User.setSeqId(objectSeq);

				// insert all child node
				for (Node node : amsCol4User.getEntries()) {
					// Children go through the same two inserters, so a folder tree is written
					// depth-first, each folder before its contents; other node types are skipped.
					if (node instanceof AmsCollection4User) {
						insertAmsCollection4User(conn, (AmsCollection4User) node);
					} else if (node instanceof AmsEntry4Monitor) {
						insertAmsEntry4Monitor(conn, (AmsEntry4Monitor) node);
					}
				}
			} else {
				// Rolling back here undoes everything written on conn so far in the caller's
				// transaction, not only this row.
				conn.rollback();
			}

			((PreparedStatement)stmt).close();
		} catch (SQLException sqle) {
			StringBuffer msg = new StringBuffer();
			msg
					.append("Error while adding monitor collection [");

			msg.append(parentSeq);
			msg.append(',');
			msg.append(type);
			msg.append(',');
			msg.append(amsCol4User.getName());
			msg.append("]");
			msg.append(getSQLExceptionInformation(sqle));

			throw new ArekaException(msg.toString());
		}
	}

	/**
	 * Inserts a monitor as OBJECT_TYPE 2 with its MONITOR_TYPE, using the same parent rule and
	 * SEQ_ID read-back as insertAmsCollection4User, then writes each of its top-level
	 * MonitorCollections. That SEQ_ID becomes MONITOR_ID in every MONITOR_* row of the monitor and
	 * ties them to this AMS_USER_OBJECT row.
	 */
	private void insertAmsEntry4Monitor(Connection conn, AmsEntry4Monitor amsEntry4Monitor)
			throws ArekaException {
		Statement stmt = null;
		String query = "";
		int idx = 0;
		int objectSeq = 0;
		int type = 2; // object type of a monitor
		int parentSeq = 0;
		int aiId = 0;
		int monitorType = 0;

		try {
			query = "INSERT INTO AMS_USER_OBJECT (  AI_ID, PARENT_ID, OBJECT_TYPE, OBJECT_NAME, MONITOR_TYPE)  VALUES ( ?, ?, ?, ?, ?)";

			if (mLogger.isDebugEnabled()) {
				stmt = new LoggableStatement(conn, query);
			} else {
				stmt = conn.prepareStatement(query);
			}

			aiId = amsEntry4Monitor.getAmsRoot().getSeqId();
			((PreparedStatement) stmt).setInt(++idx, aiId);
			parentSeq = (amsEntry4Monitor.getParent() instanceof AmsCollection4User) ? ((AmsCollection4User) amsEntry4Monitor
					.getParent()).getSeqId()
					: 0;
			((PreparedStatement) stmt).setInt(++idx, parentSeq);
			((PreparedStatement) stmt).setInt(++idx, type);
			((PreparedStatement) stmt).setString(++idx, amsEntry4Monitor
					.getName());

			monitorType = amsEntry4Monitor.getMonitorType();
			((PreparedStatement) stmt).setInt(++idx, monitorType);

			if (mLogger.isDebugEnabled()) {
				mLogger.debug("\nQUERY: " + ((LoggableStatement)stmt).getQueryString());
			}

			// successful execution
			if (((PreparedStatement) stmt).executeUpdate() == 1) {
				// set a new seq_id for table AMS_USER_OBJECT
				objectSeq = executeCount("SELECT SEQ_ID FROM AMS_USER_OBJECT WHERE AI_ID = "
						+ aiId + " AND OBJECT_NAME = '"
						+ escapeQuote(amsEntry4Monitor.getName()) + "'");
				amsEntry4Monitor.setSeqId(objectSeq);

				// insert all child node
				for (MonitorCollection entry : amsEntry4Monitor.getEntries()) {
					// parent_id 0 marks a top-level collection; selectMonitorCollection finds
					// exactly these through a placeholder collection whose SEQ_ID is 0.
					insertMonitorCollection(conn, entry, objectSeq, 0);
				}
			} else {
				conn.rollback();
			}

			((PreparedStatement)stmt).close();

			if (mLogger.isDebugEnabled()) {
				mLogger.debug(selectAllFromTable("MONITOR_COLLECTION"));
				mLogger.debug(selectAllFromTable("MONITOR_ENTRY"));
				mLogger.debug(selectAllFromTable("MONITOR_QUERY"));
				mLogger.debug(selectAllFromTable("MONITOR_THRESHOLD"));
				mLogger.debug(selectAllFromTable("MONITOR_SERIES_NAME"));
				mLogger.debug(selectAllFromTable("MONITOR_WIDGET_SIZE"));
			}
		} catch (SQLException sqle) {
			StringBuffer msg = new StringBuffer();
			msg
					.append("Error while adding monitor [");
			msg.append(parentSeq);
			msg.append(',');
			msg.append(type);
			msg.append(',');
			msg.append(amsEntry4Monitor.getName());
			msg.append(',');
			msg.append(amsEntry4Monitor.getMonitorType());
			msg.append("]");
			msg.append(getSQLExceptionInformation(sqle));

			throw new ArekaException(msg.toString());
		}
	}

	/********************************************************************************
	 * MONITOR & MONITOR_COLLECTION & MONITOR_ENTRY & MONITOR_QUERY tables
	 ********************************************************************************/

	/**
	 * Recursive method
	 * @param conn
	 * @param mon_collection
	 * @param mon_id
	 * @param parent_id
	 * @throws SQLException
	 */
	private void insertMonitorCollection(Connection conn, MonitorCollection mon_collection, int mon_id, int parent_id)
			throws SQLException {

		// Inserts one collection, reads its SEQ_ID back, then writes its children with that SEQ_ID
		// as their parent: sub-collections recurse here, entries go to the inserter for their
		// class. The read-back matches MONITOR_ID and COLLECTION_NAME only, not PARENT_ID, so
		// collection names must be unique across the whole monitor; two sub-collections named Disk
		// under different parents would both get the first one's SEQ_ID. SQLExceptions propagate
		// to the caller.
		Statement stmt = null;
		StringBuffer query = new StringBuffer();
		int idx = 0;
		int collectionSeq = 0;

		query.append("INSERT INTO MONITOR_COLLECTION");
		query.append(" (MONITOR_ID, PARENT_ID, COLLECTION_NAME, COLUMN_COUNT)");
		query.append(" VALUES ( ?, ?, ?, ?)");

		// get DB prepared statement
		if (mLogger.isDebugEnabled()) {
			stmt = new LoggableStatement(conn, query.toString());
		} else {
			stmt = conn.prepareStatement(query.toString());
		}

		// bind parameters
		((PreparedStatement) stmt).setInt(++idx, mon_id);
		((PreparedStatement) stmt).setInt(++idx, parent_id);
		((PreparedStatement) stmt).setString(++idx, mon_collection.getName());
		((PreparedStatement) stmt).setInt(++idx, mon_collection.getColumnCount());

		if (mLogger.isDebugEnabled()) {
			mLogger.debug("\nQUERY: " + ((LoggableStatement)stmt).getQueryString());
		}

		// only successful execution
		if (((PreparedStatement) stmt).executeUpdate() == 1) {
			// select a new seq_id for table MONITOR_COLLECTION
			query = new StringBuffer();
			query.append("SELECT SEQ_ID FROM MONITOR_COLLECTION");
			query.append(" WHERE MONITOR_ID = ");
			query.append(mon_id);
			query.append(" AND COLLECTION_NAME ='");
			query.append(escapeQuote(mon_collection.getName()));
			query.append("'");

			collectionSeq = executeCount(query.toString());

			mon_collection.setSeqId(collectionSeq);

			// insert all child node
			for (Monitor collection : mon_collection.getEntries()) {
				// The checks run in this order and the first match wins; a child of none of these
				// classes is logged and left out of the database.
				if (collection instanceof MonitorCollection) {
					insertMonitorCollection(conn, (MonitorCollection) collection, mon_id, collectionSeq);
				} else if (collection instanceof MonitorEntry4SnapshotString) {
					insertMonitorEntry4SnapshotString(conn, (MonitorEntry4SnapshotString) collection, mon_id, collectionSeq);
				} else if (collection instanceof MonitorEntry4SnapshotChart) {
					insertMonitorEntry4SnapshotChart(conn, (MonitorEntry4SnapshotChart) collection, mon_id, collectionSeq);
				} else if (collection instanceof MonitorEntry4SnapshotTable) {
					insertMonitorEntry4SnapshotTable(conn, (MonitorEntry4SnapshotTable) collection, mon_id, collectionSeq);
				} else if (collection instanceof MonitorEntry4History) {
					// One branch covers every MonitorEntry4History; the ENTRY_TYPE it stores is
					// what later decides whether the row is read back as a history chart, table or
					// set.
					insertMonitorEntry4History(conn, (MonitorEntry4History) collection, mon_id, collectionSeq);
				} else {// error unknown type
					mLogger.error("Unknow type of monitor elements: "
							+ collection.toString());
				}
			}
		} else {
			conn.rollback();
		}

		((PreparedStatement)stmt).close();

		if (mLogger.isDebugEnabled()) {
			mLogger.debug(selectAllFromTable("AMS_USER_OBJECT"));
		}
	}

	/**
	 * Writes a string snapshot entry, reads its SEQ_ID back, then adds exactly one MONITOR_QUERY
	 * row and one MONITOR_THRESHOLD row for it; selectMonitorEntry4SnapshotString reads back
	 * element 0 of each, so both rows are needed.
	 */
	private void insertMonitorEntry4SnapshotString(Connection conn,
			MonitorEntry4SnapshotString mon_entry, int mon_id, int parent_id)
			throws SQLException {

		Statement stmt = null;
		StringBuffer query = new StringBuffer();
		int idx = 0;
		int entrySeq = 0;

		query.append("INSERT INTO MONITOR_ENTRY");
		query.append(" (MONITOR_ID, COLLECTION_ID, ENTRY_NAME, ENTRY_TYPE)");
		query.append(" VALUES ( ?, ?, ?, ?)");

		// get DB prepared statement
		if (mLogger.isDebugEnabled()) {
			stmt = new LoggableStatement(conn, query.toString());
		} else {
			stmt = conn.prepareStatement(query.toString());
		}

		// bind parameters
		((PreparedStatement) stmt).setInt(++idx, mon_id);
		((PreparedStatement) stmt).setInt(++idx, parent_id);
		((PreparedStatement) stmt).setString(++idx, mon_entry.getName());
		((PreparedStatement) stmt).setInt(++idx, mon_entry.getMonitorEntryType());

		if (mLogger.isDebugEnabled()) {
			mLogger.debug("\nQUERY: " + ((LoggableStatement)stmt).getQueryString());
		}

		// only successful execution
		if (((PreparedStatement) stmt).executeUpdate() == 1) {
			// select a new seq_id for table MONITOR_ENTRY
			query = new StringBuffer();
			query.append("SELECT SEQ_ID FROM MONITOR_ENTRY");
			query.append(" WHERE MONITOR_ID = ");
			query.append(mon_id);
			query.append(" AND   COLLECTION_ID = ");
			query.append(parent_id);
			query.append(" AND   ENTRY_NAME ='");
			query.append(escapeQuote(mon_entry.getName()));
			query.append("'");

			// The entry's SEQ_ID is found by monitor, collection and name, so entry names must be
			// unique within one collection; -1 comes back when no row matches or the query fails.
			entrySeq = executeCount(query.toString());

			mon_entry.setSeqId(entrySeq);

			// insert query
			insertMonitorQuery(conn, entrySeq, mon_entry.getQuery(), mon_entry
					.getDataSource(), mon_entry.getColumnCount());

			// insert threshold
			insertMonitorThreshold(conn, entrySeq, mon_entry.getThreshold());

		} else {// error
			conn.rollback();
		}

		((PreparedStatement)stmt).close();
	}

	/**
	 * Like the string entry, but with parallel arrays: one MONITOR_QUERY row per query with its
	 * data source and column count, one MONITOR_SERIES_NAME row per series name, one widget-size
	 * row carrying MAX_AGE, and one threshold row per threshold. The readers order these rows by
	 * SEQ_ID, which keeps the array order as long as SEQ_ID grows with each insert.
	 */
	private void insertMonitorEntry4SnapshotChart(Connection conn,
			MonitorEntry4SnapshotChart mon_entry, int mon_id, int parent_id)
			throws SQLException {
		Statement stmt = null;
		StringBuffer query = new StringBuffer();
		int idx = 0;
		int entrySeq = 0;

		query.append("INSERT INTO MONITOR_ENTRY");
		query.append(" (MONITOR_ID, COLLECTION_ID, ENTRY_NAME, ENTRY_TYPE)");
		query.append(" VALUES ( ?, ?, ?, ?)");

		// get DB prepared statement
		if (mLogger.isDebugEnabled()) {
			stmt = new LoggableStatement(conn, query.toString());
		} else {
			stmt = conn.prepareStatement(query.toString());
		}

		// bind parameters
		((PreparedStatement) stmt).setInt(++idx, mon_id);
		((PreparedStatement) stmt).setInt(++idx, parent_id);
		((PreparedStatement) stmt).setString(++idx, mon_entry.getName());
		((PreparedStatement) stmt).setInt(++idx, mon_entry.getMonitorEntryType());

		if (mLogger.isDebugEnabled()) {
			mLogger.debug("\nQUERY: " + ((LoggableStatement)stmt).getQueryString());
		}

		// only successful execution
		if (((PreparedStatement) stmt).executeUpdate() == 1) {
			// select a new seq_id for table MONITOR_ENTRY
			query = new StringBuffer();
			query.append("SELECT SEQ_ID FROM MONITOR_ENTRY");
			query.append(" WHERE MONITOR_ID = ");
			query.append(mon_id);
			query.append(" AND   COLLECTION_ID = ");
			query.append(parent_id);
			query.append(" AND   ENTRY_NAME ='");
			query.append(escapeQuote(mon_entry.getName()));
			query.append("'");

			entrySeq = executeCount(query.toString());

			mon_entry.setSeqId(entrySeq);

			// insert query
			for (int loop = 0, length = mon_entry.getQueries().length; loop < length; loop++) {
				insertMonitorQuery(conn, entrySeq, mon_entry.getQury(loop),
						mon_entry.getDataSource(loop), mon_entry
								.getColumnCount(loop));
			}

			// insert series names
			for (int loop = 0, length = mon_entry.getSeriesNames().length; loop < length; loop++) {
				insertMonitorSeriesName(conn, entrySeq, mon_entry
						.getSeriesName(loop));
			}

			// insert widget size for chart
			insertMonitorWidgetSize(conn, entrySeq, mon_entry
					.getWidget4Chart(), mon_entry.getMaxAge());

			// insert threshold
			for (int loop = 0, length = mon_entry.getThresholds().length; loop < length; loop++) {
				insertMonitorThreshold(conn, entrySeq, mon_entry
						.getThreshold(loop));
			}
		} else {// error
			conn.rollback();
		}

		((PreparedStatement)stmt).close();
	}

	/**
	 * Writes the same rows as the chart entry, except that the single widget-size row is the table
	 * widget and its MAX_AGE is stored as 0.
	 */
	private void insertMonitorEntry4SnapshotTable(Connection conn,
			MonitorEntry4SnapshotTable mon_entry, int mon_id, int parent_id)
			throws SQLException {
		Statement stmt = null;
		StringBuffer query = new StringBuffer();
		int idx = 0;
		int entrySeq = 0;

		query.append("INSERT INTO MONITOR_ENTRY");
		query.append(" (MONITOR_ID, COLLECTION_ID, ENTRY_NAME, ENTRY_TYPE)");
		query.append(" VALUES ( ?, ?, ?, ?)");

		// get DB prepared statement
		if (mLogger.isDebugEnabled()) {
			stmt = new LoggableStatement(conn, query.toString());
		} else {
			stmt = conn.prepareStatement(query.toString());
		}

		// bind parameters
		((PreparedStatement) stmt).setInt(++idx, mon_id);
		((PreparedStatement) stmt).setInt(++idx, parent_id);
		((PreparedStatement) stmt).setString(++idx, mon_entry.getName());
		((PreparedStatement) stmt).setInt(++idx, mon_entry.getMonitorEntryType());

		if (mLogger.isDebugEnabled()) {
			mLogger.debug("\nQUERY: " + ((LoggableStatement)stmt).getQueryString());
		}

		// only successful execution
		if (((PreparedStatement) stmt).executeUpdate() == 1) {
			// select a new seq_id for table MONITOR_ENTRY
			query = new StringBuffer();
			query.append("SELECT SEQ_ID FROM MONITOR_ENTRY");
			query.append(" WHERE MONITOR_ID = ");
			query.append(mon_id);
			query.append(" AND   COLLECTION_ID = ");
			query.append(parent_id);
			query.append(" AND   ENTRY_NAME ='");
			query.append(escapeQuote(mon_entry.getName()));
			query.append("'");

			entrySeq = executeCount(query.toString());

			mon_entry.setSeqId(entrySeq);

			// insert query
			for (int loop = 0, length = mon_entry.getQueries().length; loop < length; loop++) {
				insertMonitorQuery(conn, entrySeq, mon_entry.getQury(loop),
						mon_entry.getDataSource(loop), mon_entry
								.getColumnCount(loop));
			}

			// insert series names
			for (int loop = 0, length = mon_entry.getSeriesNames().length; loop < length; loop++) {
				insertMonitorSeriesName(conn, entrySeq, mon_entry
						.getSeriesName(loop));
			}

			// insert widget size for table
			insertMonitorWidgetSize(conn, entrySeq, mon_entry
					.getWidget4Table(), 0);

			// insert threshold
			for (int loop = 0, length = mon_entry.getThresholds().length; loop < length; loop++) {
				insertMonitorThreshold(conn, entrySeq, mon_entry
						.getThreshold(loop));
			}
		} else {// error
			conn.rollback();
		}

		((PreparedStatement)stmt).close();
	}

	/**
	 * Stores one query with the data source fixed at 5 and two widget-size rows, chart first and
	 * then table, both with MAX_AGE 0. The history table and set readers tell these two rows apart
	 * by WIDGET_TYPE.
	 */
	private void insertMonitorEntry4History(Connection conn, MonitorEntry4History mon_entry,
			int mon_id, int parent_id) throws SQLException {

		Statement stmt = null;
		StringBuffer query = new StringBuffer();
		int idx = 0;
		int entrySeq = 0;

		query.append("INSERT INTO MONITOR_ENTRY");
		query.append(" (MONITOR_ID, COLLECTION_ID, ENTRY_NAME, ENTRY_TYPE)");
		query.append(" VALUES ( ?, ?, ?, ?)");

		// get DB prepared statement
		if (mLogger.isDebugEnabled()) {
			stmt = new LoggableStatement(conn, query.toString());
		} else {
			stmt = conn.prepareStatement(query.toString());
		}

		// bind parameters
		((PreparedStatement) stmt).setInt(++idx, mon_id);
		((PreparedStatement) stmt).setInt(++idx, parent_id);
		((PreparedStatement) stmt).setString(++idx, mon_entry.getName());
		((PreparedStatement) stmt).setInt(++idx, mon_entry.getMonitorEntryType());

		if (mLogger.isDebugEnabled()) {
			mLogger.debug("\nQUERY: " + ((LoggableStatement)stmt).getQueryString());
		}

		// only successful execution
		if (((PreparedStatement) stmt).executeUpdate() == 1) {
			// select a new seq_id for table MONITOR_ENTRY
			query = new StringBuffer();
			query.append("SELECT SEQ_ID FROM MONITOR_ENTRY");
			query.append(" WHERE MONITOR_ID = ");
			query.append(mon_id);
			query.append(" AND   COLLECTION_ID = ");
			query.append(parent_id);
			query.append(" AND   ENTRY_NAME ='");
			query.append(escapeQuote(mon_entry.getName()));
			query.append("'");

			entrySeq = executeCount(query.toString());

			mon_entry.setSeqId(entrySeq);

			// insert query
			insertMonitorQuery(conn, entrySeq, mon_entry
					.getUserQuery(),
					5, mon_entry.getColumnCount());

			// insert widget sizes for chart and table
			insertMonitorWidgetSize(conn, entrySeq, mon_entry
					.getWidget4Chart(), 0);
			insertMonitorWidgetSize(conn, entrySeq, mon_entry
					.getWidget4Table(), 0);

			// insert threshold
			for (int loop = 0, length = mon_entry.getThresholds().length; loop < length; loop++) {
				insertMonitorThreshold(conn, entrySeq, mon_entry
						.getThreshold(loop));
			}
		} else {// error
			conn.rollback();
		}

		((PreparedStatement)stmt).close();
	}

	/**
	 * Adds one MONITOR_QUERY row; a null or empty query is stored as an empty string, so rows
	 * written here never hold a null QUERY_STRING. A count other than 1 rolls back the caller's
	 * transaction without throwing, and the caller carries on.
	 */
	private void insertMonitorQuery(Connection conn, int entrySeq, String query, int dataSource,
			int columnCount) throws SQLException {

		Statement stmt = null;
		StringBuffer query4Insert = new StringBuffer();
		int idx = 0;

		query4Insert.append("INSERT INTO MONITOR_QUERY");
		query4Insert.append(" (ENTRY_ID, QUERY_STRING, DATA_SOURCE, COLUMN_COUNT)");
		query4Insert.append(" VALUES ( ?, ?, ?, ?)");

		// get DB prepared statement
		if (mLogger.isDebugEnabled()) {
			stmt = new LoggableStatement(conn, query4Insert.toString());
		} else {
			stmt = conn.prepareStatement(query4Insert.toString());
		}

		if (query == null || query.length() < 1) {
			query = "";
		}

		// bind parameters
		((PreparedStatement) stmt).setInt(++idx, entrySeq);
		((PreparedStatement) stmt).setString(++idx, query);
		((PreparedStatement) stmt).setInt(++idx, dataSource);
		((PreparedStatement) stmt).setInt(++idx, columnCount);

		if (mLogger.isDebugEnabled()) {
			mLogger.debug("\nQUERY: " + ((LoggableStatement)stmt).getQueryString());
		}

		// failed execution
		if (((PreparedStatement) stmt).executeUpdate() != 1) {// error
			conn.rollback();
		}

		((PreparedStatement) stmt).close();
	}

	/**
	 * Adds one MONITOR_THRESHOLD row with the comparison type and the yellow and red limits as
	 * doubles; the threshold must be non-null, since its getters are called before anything else
	 * is checked.
	 */
	private void insertMonitorThreshold(Connection conn, int entrySeq, Threshold threshold)
			throws SQLException {
		Statement stmt = null;
		StringBuffer query = new StringBuffer();
		int idx = 0;

		query.append("INSERT INTO MONITOR_THRESHOLD");
		query.append(" ( ENTRY_ID, COMPARISON_TYPE, YELLOW, RED )");
		query.append(" VALUES ( ?, ?, ?, ?)");

		// get DB prepared statement
		if (mLogger.isDebugEnabled()) {
			stmt = new LoggableStatement(conn, query.toString());
		} else {
			stmt = conn.prepareStatement(query.toString());
		}

		// bind parameters
		((PreparedStatement) stmt).setInt(++idx, entrySeq);
		((PreparedStatement) stmt).setInt(++idx, threshold.getComparisonType());
		((PreparedStatement) stmt).setDouble(++idx, threshold.getYellow());
		((PreparedStatement) stmt).setDouble(++idx, threshold.getRed());

		if (mLogger.isDebugEnabled()) {
			mLogger.debug("\nQUERY: " + ((LoggableStatement)stmt).getQueryString());
		}

		// failed execution
		if (((PreparedStatement) stmt).executeUpdate() != 1) {
			// roll-back & close
			conn.rollback();
		}

		((PreparedStatement)stmt).close();
	}

	/**
	 * Adds one MONITOR_SERIES_NAME row; the snapshot inserters call it once per name in array
	 * order, which is the order selectMonitorSeriesNames returns.
	 */
	private void insertMonitorSeriesName(Connection conn, int entrySeq, String name)
			throws SQLException {
		Statement stmt = null;
		StringBuffer query = new StringBuffer();
		int idx = 0;

		query.append("INSERT INTO MONITOR_SERIES_NAME");
		query.append(" ( ENTRY_ID, SERIES_NAME )");
		query.append(" VALUES ( ?, ?)");

		// get DB prepared statement
		if (mLogger.isDebugEnabled()) {
			stmt = new LoggableStatement(conn, query.toString());
		} else {
			stmt = conn.prepareStatement(query.toString());
		}

		// bind parameters
		((PreparedStatement) stmt).setInt(++idx, entrySeq);
		((PreparedStatement) stmt).setString(++idx, name);

		if (mLogger.isDebugEnabled()) {
			mLogger.debug("\nQUERY: " + ((LoggableStatement)stmt).getQueryString());
		}

		// failed execution
		if (((PreparedStatement) stmt).executeUpdate() != 1) {
			// roll-back & close
			conn.rollback();
		}

		((PreparedStatement)stmt).close();
	}

	/**
	 * Adds one MONITOR_WIDGET_SIZE row with WIDGET_TYPE, HEIGHT, WIDTH and MAX_AGE; only the
	 * snapshot chart passes its own maxAge, every other caller passes 0, and
	 * selectMonitorWidgetMaxAge reads it back from the entry's first row.
	 */
	private void insertMonitorWidgetSize(Connection conn, int entrySeq, WidgetSize size,
			int maxAge) throws SQLException {
		Statement stmt = null;
		StringBuffer query = new StringBuffer();
		int idx = 0;

		query.append("INSERT INTO MONITOR_WIDGET_SIZE");
		query.append(" ( ENTRY_ID, WIDGET_TYPE, HEIGHT, WIDTH, MAX_AGE)");
		query.append(" VALUES ( ?, ?, ?, ?, ?)");

		// get DB prepared statement
		if (mLogger.isDebugEnabled()) {
			stmt = new LoggableStatement(conn, query.toString());
		} else {
			stmt = conn.prepareStatement(query.toString());
		}

		// bind parameters
		((PreparedStatement) stmt).setInt(++idx, entrySeq);
		((PreparedStatement) stmt).setInt(++idx, size.getType());
		((PreparedStatement) stmt).setInt(++idx, size.getHeight());
		((PreparedStatement) stmt).setInt(++idx, size.getWidth());
		((PreparedStatement) stmt).setInt(++idx, maxAge);

		if (mLogger.isDebugEnabled()) {
			mLogger.debug("\nQUERY: " + ((LoggableStatement)stmt).getQueryString());
		}

		// failed execution
		if (((PreparedStatement) stmt).executeUpdate() != 1) {
			// roll-back & close
			conn.rollback();
		}

		((PreparedStatement)stmt).close();
	}

	/**
	 * Delete by name
	 * @param col
	 * @return false if an SQL error occurred
	 */
	public boolean deleteAmsCollection4User(AmsCollection4User col) {
		// Deletes the row with this AMS root and name in its own transaction; only this one
		// statement runs, so whether the folder's children go too depends on the schema script.
		// When the count is not 1 the transaction is rolled back and the empty one committed, and
		// result is still true: a name that is already gone gives count 0 and returns true.
		Connection conn = null;
		boolean result = false;
		Statement stmt = null;
		String query = "";
		int idx = 0;
		try {
			conn = mConn;
			conn.setAutoCommit(false);

			query = "DELETE FROM AMS_USER_OBJECT  WHERE AI_ID = ? AND OBJECT_NAME = ?";

			if (mLogger.isDebugEnabled()) {
				stmt = new LoggableStatement(mConn, query);
			} else {
				stmt = mConn.prepareStatement(query);
			}

			((PreparedStatement) stmt).setInt(++idx, col.getAmsRoot().getSeqId());
			((PreparedStatement) stmt).setString(++idx, col.getName());

			if (mLogger.isDebugEnabled()) {
				mLogger.debug("\nQUERY: " + ((LoggableStatement)stmt).getQueryString());
			}

			// failed execution
			if (((PreparedStatement) stmt).executeUpdate() != 1) {
				conn.rollback();
			}

			if (mLogger.isDebugEnabled()) {
				mLogger.debug(selectAllFromTable("AMS_USER_OBJECT"));
			}

			conn.commit();
			((PreparedStatement)stmt).close();
			result = true;

		} catch (SQLException sqle) {
			try {
				conn.rollback();
			} catch (SQLException sqle2) {
				// do nothing
			}
			mLogger.error(getSQLExceptionInformation(sqle));
		} finally {
			closeResource(stmt);
			setAutoCommitTrue();
		}

		return result;
	}

	/**
	 * Works like deleteAmsCollection4User for a monitor row and is keyed the same way by AI_ID and
	 * OBJECT_NAME, regardless of type: a folder and a monitor sharing a name under one root both
	 * match, the count is 2, and the rollback keeps both while true is returned.
	 */
	public boolean deleteAmsEntry4Monitor(AmsEntry4Monitor ams) {
		Connection conn = null;
		boolean result = false;
		Statement stmt = null;
		String query = "";
		int idx = 0;
		try {
			conn = mConn;
			conn.setAutoCommit(false);

			// delete from AMS_USER_OBJECT table
			query = "DELETE FROM AMS_USER_OBJECT  WHERE AI_ID = ? AND OBJECT_NAME = ?";

			if (mLogger.isDebugEnabled()) {
				stmt = new LoggableStatement(mConn, query);
			} else {
				stmt = mConn.prepareStatement(query);
			}

			((PreparedStatement) stmt).setInt(++idx, ams.getAmsRoot().getSeqId());
			((PreparedStatement) stmt).setString(++idx, ams.getName());

			if (mLogger.isDebugEnabled()) {
				mLogger.debug("\nQUERY: " + ((LoggableStatement)stmt).getQueryString());
			}

			// failed execution
			if (((PreparedStatement) stmt).executeUpdate() != 1) {
				mLogger.debug("removeAmsEntry4Monitor roll-backed");
				conn.rollback();
			}

			if (mLogger.isDebugEnabled()) {
				mLogger.debug(selectAllFromTable("AMS_USER_OBJECT"));
			}

			conn.commit();
			((PreparedStatement)stmt).close();

			result = true;

		} catch (SQLException sqle) {
			try {
				conn.rollback();
			} catch (SQLException sqle2) {
				// do nothing
			}
			mLogger.error(getSQLExceptionInformation(sqle));
		} finally {
			closeResource(stmt);
			setAutoCommitTrue();
		}

		return result;
	}

	/**
	 * Update by name
	 * @param col
	 * @param name new object name
	 * @return empty string on success, otherwise the SQL error information
	 */
	public String updateAmsCollection4User(AmsCollection4User col, String name) {
		// Renames the row matching AI_ID and the current name in its own transaction; col itself
		// is not modified here. No match, or several, rolls back and still returns an empty
		// string, so a non-empty result always comes from an SQLException.
		String ret = "";

		Connection conn = null;
		Statement stmt = null;
		String query = "";
		int idx = 0;
		try {
			conn = mConn;
			conn.setAutoCommit(false);

			query = "UPDATE AMS_USER_OBJECT  SET OBJECT_NAME = ?  WHERE AI_ID = ? AND OBJECT_NAME = ?";

			if (mLogger.isDebugEnabled()) {
				stmt = new LoggableStatement(mConn, query);
			} else {
				stmt = mConn.prepareStatement(query);
			}

			// update AMS_USER_OBJECT table
			((PreparedStatement) stmt).setString(++idx, name);
			((PreparedStatement) stmt).setInt(++idx, col.getAmsRoot().getSeqId());
			((PreparedStatement) stmt).setString(++idx, col.getName());
			if (mLogger.isDebugEnabled()) {
				mLogger.debug("\nQUERY: " + ((LoggableStatement)stmt).getQueryString());
			}

			// failed execution
			if (((PreparedStatement) stmt).executeUpdate() != 1) {
				conn.rollback();
			}

			if (mLogger.isDebugEnabled()) {
				mLogger.debug(selectAllFromTable("AMS_USER_OBJECT"));
			}

			conn.commit();
			((PreparedStatement)stmt).close();
		} catch (SQLException sqle) {
			try {
				conn.rollback();
			} catch (SQLException sqle2) {
				// do nothing
			}
			ret = getSQLExceptionInformation(sqle);
			mLogger.error(ret);
		} finally {
			closeResource(stmt);
			setAutoCommitTrue();
		}

		return ret;
	}

	/**
	 * 
	 * @param aiId
	 * @param name
	 * @return 0 for no such object, positive integer for # of the object, -1 for error during this method.
	 */
	public int selectCountAmsUserObject(int aiId, String name) {
		// Counts with the same AI_ID and name key that the inserts use to read back SEQ_IDs, so a
		// positive result means a new folder or monitor with this name would share that key.
		int result = 0;

		Statement stmt = null;
		ResultSet rs = null;

		try {
			String query = "SELECT COUNT(OBJECT_NAME) FROM AMS_USER_OBJECT WHERE AI_ID = ? and OBJECT_NAME = ?";

			if (mLogger.isDebugEnabled()) {
				stmt = new LoggableStatement(mConn, query);
			} else {
				stmt = mConn.prepareStatement(query);
			}

			int idx = 0;
			((PreparedStatement) stmt).setInt(++idx, aiId);
			((PreparedStatement) stmt).setString(++idx, name);

			if (mLogger.isDebugEnabled()) {
				mLogger.debug("\nQUERY: "
						+ ((LoggableStatement)stmt).getQueryString());
			}

			rs = ((PreparedStatement)stmt).executeQuery();

			if (rs.next()) {
				result = rs.getInt(1);
			}

			if (mLogger.isDebugEnabled()) {
				selectAllFromTable("AMS_USER_OBJECT");
			}
		} catch (SQLException sqle) {
			result = -1;
		} finally {
			closeResource(rs);
			closeResource(stmt);
		}

		return result;
	}

	/**
	 * Loads the whole stored tree for amsRoot's AMS root, starting from the top-level rows whose
	 * PARENT_ID is 0, and appends the rebuilt nodes to amsRoot. All reads run inside one
	 * manual-commit transaction on mConn; an empty string means success, otherwise the SQL error
	 * chain is returned.
	 */
	public String selectAmsUserObject(NodeCollection amsRoot) {
		String ret = "";

		Connection conn = null;

		try {
			conn = mConn;
			conn.setAutoCommit(false);

			selectAmsUserObject(conn, amsRoot, 0);

			conn.commit();

		} catch (SQLException sqle) {
			ret = getSQLExceptionInformation(sqle);
			mLogger.error(ret);
			try {
				conn.rollback();
			} catch (SQLException sqle2) {
				// do nothing
			}
		} finally {
			setAutoCommitTrue();
			if (mLogger.isDebugEnabled()) {
				mLogger.debug(selectAllFromTable("AMS_USER_OBJECT"));
			}
		}

		return ret;
	}

	/**
	 * Reads the children of one parent in SEQ_ID order, so siblings come back in insertion order.
	 * Folders are created under the node passed in and recursed into at once, giving a depth-first
	 * rebuild; OBJECT_TYPE values other than the two cases are skipped.
	 */
	private void selectAmsUserObject(Connection conn, NodeCollection amsRoot, int parentSeq)
			throws SQLException {

		Statement stmt = null;
		ResultSet rs = null;
		String query = "";
		int idx = 0;
		int objectSeq = 0;
		int type = 0;
		String objectName = "";
		int monitortype = 0;
		try {
			query = "SELECT PARENT_ID, OBJECT_TYPE, SEQ_ID, OBJECT_NAME, MONITOR_TYPE FROM AMS_USER_OBJECT  WHERE AI_ID = ? AND PARENT_ID = ? ORDER BY SEQ_ID ASC";
			// AI_ID is bound from getAmsRoot(), so in the recursion, where amsRoot is a folder,
			// the root's id is still used while PARENT_ID narrows to that folder.
			if (mLogger.isDebugEnabled()) {
				stmt = new LoggableStatement(conn, query);
			} else {
				stmt = conn.prepareStatement(query);
			}

			((PreparedStatement) stmt).setInt(++idx, amsRoot.getAmsRoot()
					.getSeqId());
			((PreparedStatement) stmt).setInt(++idx, parentSeq);

			if (mLogger.isDebugEnabled()) {
				mLogger.debug("\nQUERY: "
						+ ((LoggableStatement)stmt).getQueryString());
			}

			rs = ((PreparedStatement)stmt).executeQuery();

			// rows of a query result
			while (rs.next()) {
				idx = 0;
				
				parentSeq = rs.getInt(++idx);
				type = rs.getInt(++idx);
				objectSeq = rs.getInt(++idx);
				objectName = rs.getString(++idx);
				monitortype = rs.getInt(++idx);
				switch (type) {
				case Node.USER_OBJECT_COLLECTION: // user folder
						// (AmsCollection4User)
					AmsCollection4User amscol4user = new AmsCollection4User(
							amsRoot, objectName, objectSeq);
					amsRoot.addEntry(amscol4user);

					// select all child nodes
					selectAmsUserObject(conn, amscol4user, objectSeq);

					break;
				case Node.USER_OBJECT_MONITOR:
					// monitor (AmsEntry4Monitor)
					AmsEntry4Monitor amsentry4mon = new AmsEntry4Monitor(
							amsRoot, objectName, objectSeq, monitortype);
					// After the monitor is added, its collections are loaded through a placeholder
					// MonitorCollection with SEQ_ID 0 and column count -1, matching the PARENT_ID
					// 0 that insertAmsEntry4Monitor gives top-level collections.
					amsRoot.addEntry(amsentry4mon);

					// select all child nodes: Monitor collections recursively
					selectMonitorCollection(conn, amsentry4mon,
							new MonitorCollection(amsentry4mon, null, "", 0, -1));

					// setMonitorEntries runs only after the whole collection tree has been
					// attached to the monitor.
					amsentry4mon.setMonitorEntries();
					break;
				}
			}

			rs.close();
			((PreparedStatement)stmt).close();
		} catch (SQLException sqle) {
			throw sqle;
		}
	}

	/**
	 * Loads the sub-collections of one collection depth-first in SEQ_ID order, then that
	 * collection's entries. Top-level collections, found under the placeholder, are added to the
	 * monitor itself; deeper ones to their parent collection. Since entries are read after all
	 * sub-collections, a rebuilt collection lists its sub-collections before its entries, whatever
	 * order they were written in.
	 */
	private void selectMonitorCollection(Connection conn, AmsEntry4Monitor entry,
			MonitorCollection collection) throws SQLException {

		Statement stmt = null;
		ResultSet rs = null;
		String query = "";
		int idx = 0;
		int colSeq = 0;
		String colName = null;
		int numOfCols = 0;
		MonitorCollection col = null;
		
		try {
			query = "SELECT SEQ_ID, COLLECTION_NAME, COLUMN_COUNT FROM MONITOR_COLLECTION  WHERE MONITOR_ID = ? AND PARENT_ID = ? ORDER BY SEQ_ID ASC";

			if (mLogger.isDebugEnabled()) {
				stmt = new LoggableStatement(conn, query);
			} else {
				stmt = conn.prepareStatement(query);
			}

			((PreparedStatement) stmt).setInt(++idx, entry.getSeqId());
			((PreparedStatement) stmt).setInt(++idx, collection.getSeqId());

			if (mLogger.isDebugEnabled()) {
				mLogger.debug("\nQUERY: "
						+ ((LoggableStatement)stmt).getQueryString());
			}

			rs = ((PreparedStatement)stmt).executeQuery();

			// rows of a query result
			while (rs.next()) {
				idx = 0;
				
				colSeq = rs.getInt(++idx);
				colName = rs.getString(++idx);
				numOfCols = rs.getInt(++idx);

				col = new MonitorCollection(entry, collection, colName, colSeq,
						numOfCols);
				
				// SEQ_ID 0 identifies the placeholder, so a collection found under it is attached
				// directly to the monitor.
				if(collection.getSeqId() == 0){
					entry.addEntry(col);
				}else{
					collection.addEntry(col);
				}			

				// recursive call
				selectMonitorCollection(conn, entry, col);
			}

			// MonitorEntry
			selectMonitorEntry(conn, entry, collection); // 0 for top

			rs.close();
			((PreparedStatement)stmt).close();
		} catch (SQLException sqle) {
			throw sqle;
		}
	}

	/**
	 * Builds each stored entry of one collection through the reader for its ENTRY_TYPE and adds it
	 * to that collection. An unknown type only fails the assert when assertions are enabled with
	 * -ea; otherwise the row is skipped.
	 */
	private void selectMonitorEntry(Connection conn, AmsEntry4Monitor entry,
			MonitorCollection collection) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		String query = "";
		int idx = 0;
		int seq = 0;
		String name = null;
		int type = 0;
		try {
			query = "SELECT SEQ_ID, ENTRY_NAME, ENTRY_TYPE FROM MONITOR_ENTRY  WHERE MONITOR_ID = ? AND COLLECTION_ID = ? ORDER BY SEQ_ID ASC";

			if (mLogger.isDebugEnabled()) {
				stmt = new LoggableStatement(conn, query);
			} else {
				stmt = conn.prepareStatement(query);
			}

			((PreparedStatement) stmt).setInt(++idx, entry.getSeqId());
			((PreparedStatement) stmt).setInt(++idx, collection.getSeqId());

			if (mLogger.isDebugEnabled()) {
				mLogger.debug("\nQUERY: "
						+ ((LoggableStatement)stmt).getQueryString());
			}

			rs = ((PreparedStatement)stmt).executeQuery();

			// rows of a query result
			while (rs.next()) {
				idx = 0;
				
				seq = rs.getInt(++idx);
				name = rs.getString(++idx);
				type = rs.getInt(++idx);

				switch (type) {
				case MonitorEntry.ME_TYPE_SNAPSHOT_STRING:
					collection.addEntry(selectMonitorEntry4SnapshotString(conn,
							collection, name, seq));
					break;
				case MonitorEntry.ME_TYPE_SNAPSHOT_CHART:
					collection.addEntry(selectMonitorEntry4SnapshotChart(conn,
							collection, name, seq));
					break;
				case MonitorEntry.ME_TYPE_SNAPSHOT_TABLE:
					collection.addEntry(selectMonitorEntry4SnapshotTable(conn,
							collection, name, seq));
					break;
				case MonitorEntry.ME_TYPE_HISTORY_CHART:
					collection.addEntry(selectMonitorEntry4HistoryChart(conn,
							collection, name, seq));
					break;
				case MonitorEntry.ME_TYPE_HISTORY_TABLE:
					collection.addEntry(selectMonitorEntry4HistoryTable(conn,
							collection, name, seq));
					break;
				case MonitorEntry.ME_TYPE_HISTORY_SET:
					collection.addEntry(selectMonitorEntry4HistorySet(conn,
							collection, name, seq));
					break;
				default:
					assert false : "Illegal type of Monitor entry";
				}
			}

			rs.close();
			((PreparedStatement)stmt).close();

		} catch (SQLException sqle) {
			throw sqle;
		}
	}

	/**
	 * Reads the entry's query, column-count, data-source and threshold rows and uses element 0 of
	 * each, matching the single query and threshold that insertMonitorEntry4SnapshotString writes;
	 * an entry with no query or no threshold row would raise ArrayIndexOutOfBoundsException here.
	 */
	private MonitorEntry4SnapshotString selectMonitorEntry4SnapshotString(Connection conn,
			MonitorCollection collection, String name, int seq) throws SQLException {

		MonitorEntry4SnapshotString ret = null;

		// query selection
		String[] queries = null;
		int[] counts = null;
		int[] sources = null;
		Threshold[] thresholds = null;

		queries = selectMonitorQueries(conn, seq);
		counts = selectMonitorColumnCount4Queries(conn, seq);
		sources = selectMonitorDataSources(conn, seq, queries.length);
		thresholds = selectMonitorThresholds(conn, seq);

		ret = new MonitorEntry4SnapshotString(collection, name,
				queries[0],
				counts[0],
				sources[0]);
		ret.setSeqId(seq);
		ret.setThreshold(thresholds[0]);

		return ret;
	}

	/**
	 * Reads all rows of a snapshot chart into arrays kept parallel by SEQ_ID order, and takes the
	 * first widget-size row as the chart widget together with that entry's MAX_AGE.
	 */
	private MonitorEntry4Snapshot2Dim selectMonitorEntry4SnapshotChart(Connection conn,
			MonitorCollection collection, String name, int seq) throws SQLException {
		MonitorEntry4SnapshotChart ret = null;

		// query selection
		String[] queries = null;
		int[] counts = null;
		int[] sources = null;
		String[] seriesNames = null;
		Threshold[] thresholds = null;
		WidgetSize[] sizes = null;
		int maxAge = 0;

		queries = selectMonitorQueries(conn, seq);
		counts = selectMonitorColumnCount4Queries(conn, seq);
		sources = selectMonitorDataSources(conn, seq, queries.length);
		seriesNames = selectMonitorSeriesNames(conn, seq);
		thresholds = selectMonitorThresholds(conn, seq);
		maxAge = selectMonitorWidgetMaxAge(conn, seq);
		sizes = selectMonitorWidgetSizes(conn, seq);

		ret = new MonitorEntry4SnapshotChart(collection, name, queries,
				counts, sources, seriesNames);
		ret.setSeqId(seq);
		ret.setThresholds(thresholds);
		ret.setMaxAge(maxAge);
		ret.setWidget4Chart(sizes[0]);

		return ret;
	}

	/**
	 * Same reads as the chart reader minus MAX_AGE; data sources are read before column counts
	 * here, which does not change the result because each list is ordered by SEQ_ID on its own.
	 */
	private MonitorEntry4SnapshotTable selectMonitorEntry4SnapshotTable(Connection conn,
			MonitorCollection collection, String name, int seq) throws SQLException {
		MonitorEntry4SnapshotTable ret = null;

		// query selection
		String[] queries = null;
		int[] counts = null;
		int[] sources = null;
		String[] seriesNames = null;
		Threshold[] thresholds = null;
		WidgetSize[] sizes = null;

		queries = selectMonitorQueries(conn, seq);
		sources = selectMonitorDataSources(conn, seq, queries.length);
		counts = selectMonitorColumnCount4Queries(conn, seq);
		seriesNames = selectMonitorSeriesNames(conn, seq);
		thresholds = selectMonitorThresholds(conn, seq);
		sizes = selectMonitorWidgetSizes(conn, seq);

		ret = new MonitorEntry4SnapshotTable(collection, name, queries, counts,
				sources, seriesNames);
		ret.setSeqId(seq);
		ret.setThresholds(thresholds);
		ret.setWidget4Table(sizes[0]);

		return ret;
	}

	/**
	 * Uses the first query and column count, and the first widget-size row returned, sizes[0], as
	 * the chart widget; the insert writes the chart row before the table row.
	 */
	private MonitorEntry4HistoryChart selectMonitorEntry4HistoryChart(Connection conn,
			MonitorCollection collection, String name, int seq) throws SQLException {
		MonitorEntry4HistoryChart ret = null;

		// query selection
		String[] queries = null;
		int[] counts = null;
		Threshold[] thresholds = null;
		WidgetSize[] sizes = null;

		queries = selectMonitorQueries(conn, seq);
		counts = selectMonitorColumnCount4Queries(conn, seq);
		thresholds = selectMonitorThresholds(conn, seq);
		sizes = selectMonitorWidgetSizes(conn, seq);

		ret = new MonitorEntry4HistoryChart(collection, name, queries[0], counts[0]);
		ret.setSeqId(seq);
		ret.setThresholds(thresholds);
		ret.setWidget4Chart(sizes[0]);

		return ret;
	}

	private MonitorEntry4HistoryTable selectMonitorEntry4HistoryTable(Connection conn,
			MonitorCollection collection, String name, int seq) throws SQLException {
		// Takes the first query row and the table's widget size row.
		MonitorEntry4HistoryTable ret = null;

		// query selection
		String[] queries = null;
		int[] counts = null;
		Threshold[] thresholds = null;
		WidgetSize[] sizes = null;

		// No data source is read: history entries are stored with data source 5 and the
		// constructor takes only the query and its column count.
		queries = selectMonitorQueries(conn, seq);
		counts = selectMonitorColumnCount4Queries(conn, seq);
		thresholds = selectMonitorThresholds(conn, seq);
		sizes = selectMonitorWidgetSizes(conn, seq);

		ret = new MonitorEntry4HistoryTable(collection, name, queries[0], counts[0]);
		ret.setSeqId(seq);
		ret.setThresholds(thresholds);
		for (int loop = 0, length = sizes.length; loop < length; loop++) {
			// widget type 7 is the table widget; the chart size row is stored beside it
			if (sizes[loop].getType() == MonitorEntry.ME_TYPE_HISTORY_TABLE) {
				ret.setWidget4Table(sizes[loop]);
			}
		}

		return ret;
	}

	/**
	 * Splits the widget rows by type: a row whose WIDGET_TYPE equals ME_TYPE_HISTORY_TABLE becomes
	 * the table widget and any other row the chart widget, so with several rows of one kind the
	 * last one read wins.
	 */
	private MonitorEntry4HistorySet selectMonitorEntry4HistorySet(Connection conn,
			MonitorCollection collection, String name, int seq) throws SQLException {
		MonitorEntry4HistorySet ret = null;

		// query selection
		String[] queries = null;
		int[] counts = null;
		Threshold[] thresholds = null;
		WidgetSize[] sizes = null;

		queries = selectMonitorQueries(conn, seq);
		counts = selectMonitorColumnCount4Queries(conn, seq);
		thresholds = selectMonitorThresholds(conn, seq);
		sizes = selectMonitorWidgetSizes(conn, seq);

		ret = new MonitorEntry4HistorySet(collection, name, queries[0], counts[0]);
		ret.setSeqId(seq);
		ret.setThresholds(thresholds);
		for (int loop = 0, length = sizes.length; loop < length; loop++) {
			// widget type 7 is the table widget
			if (sizes[loop].getType() == MonitorEntry.ME_TYPE_HISTORY_TABLE) {
				ret.setWidget4Table(sizes[loop]);
			} else {
				ret.setWidget4Chart(sizes[loop]);
			}
		}

		return ret;
	}

	/**
	 * Returns every QUERY_STRING of the entry in SEQ_ID order, or an empty array when there are
	 * none. selectMonitorColumnCount4Queries and selectMonitorDataSources read the same rows in
	 * the same order, so index i in all three arrays describes one MONITOR_QUERY row.
	 */
	private String[] selectMonitorQueries(Connection conn, int entrySeq) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		ArrayList<String> queries = new ArrayList<String>();

		String query = "SELECT QUERY_STRING FROM MONITOR_QUERY  WHERE ENTRY_ID = ? ORDER BY SEQ_ID ASC";

		if (mLogger.isDebugEnabled()) {
			stmt = new LoggableStatement(conn, query);
		} else {
			stmt = conn.prepareStatement(query);
		}
		((PreparedStatement) stmt).setInt(1, entrySeq);

		if (mLogger.isDebugEnabled()) {
			mLogger.debug("\nQUERY: " + ((LoggableStatement)stmt).getQueryString());
		}

		rs = ((PreparedStatement)stmt).executeQuery();

		// rows of a query result
		while (rs.next()) {
			queries.add(rs.getString(1));
		}

		rs.close();
		((PreparedStatement)stmt).close();

		return queries.toArray(new String[queries.size()]);
	}

	/**
	 * Column counts of the entry's query rows, in the same SEQ_ID order as selectMonitorQueries;
	 * the Integer list is unboxed into a primitive array of equal length.
	 */
	private int[] selectMonitorColumnCount4Queries(Connection conn, int entrySeq) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		ArrayList<Integer> counts = new ArrayList<Integer>();

		String query = "SELECT COLUMN_COUNT FROM MONITOR_QUERY  WHERE ENTRY_ID = ? ORDER BY SEQ_ID ASC";

		if (mLogger.isDebugEnabled()) {
			stmt = new LoggableStatement(conn, query);
		} else {
			stmt = conn.prepareStatement(query);
		}
		((PreparedStatement) stmt).setInt(1, entrySeq);

		if (mLogger.isDebugEnabled()) {
			mLogger.debug("\nQUERY: "
					+ ((LoggableStatement)stmt).getQueryString());
		}

		rs = ((PreparedStatement)stmt).executeQuery();

		// rows of a query result
		while (rs.next()) {
			counts.add(rs.getInt(1));
		}

		rs.close();
		((PreparedStatement)stmt).close();

		int[] ret = new int[counts.size()];
		int loop = 0;

		for (Integer count : counts) {
			ret[loop++] = count;
		}

		return ret;
	}

	/**
	 * The array is sized from the query count read just before inside the same transaction; if
	 * fewer rows came back, the remaining slots keep the value 0.
	 */
	private int[] selectMonitorDataSources(Connection conn, int entrySeq, int numOfQueries)
			throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		int[] ret = new int[numOfQueries];

		String query = "SELECT DATA_SOURCE FROM MONITOR_QUERY  WHERE ENTRY_ID = ? ORDER BY SEQ_ID ASC";

		if (mLogger.isDebugEnabled()) {
			stmt = new LoggableStatement(conn, query);
		} else {
			stmt = conn.prepareStatement(query);
		}
		((PreparedStatement) stmt).setInt(1, entrySeq);

		if (mLogger.isDebugEnabled()) {
			mLogger.debug("\nQUERY: "
					+ ((LoggableStatement)stmt).getQueryString());
		}

		rs = ((PreparedStatement)stmt).executeQuery();

		// rows of a query result
		int loop = 0;
		while (rs.next()) {
			ret[loop++] = rs.getInt(1);
		}

		rs.close();
		((PreparedStatement)stmt).close();

		return ret;
	}

	/**
	 * Returns the entry's thresholds in SEQ_ID order, rebuilt from COMPARISON_TYPE, YELLOW and RED
	 * in the order insertMonitorThreshold bound them; an entry without thresholds yields an empty
	 * array.
	 */
	private Threshold[] selectMonitorThresholds(Connection conn, int entrySeq) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		int idx = 0;
		String query = null;
		ArrayList<Threshold> list = new ArrayList<Threshold>(0);

		query = "SELECT COMPARISON_TYPE, YELLOW, RED FROM MONITOR_THRESHOLD  WHERE ENTRY_ID = ? ORDER BY SEQ_ID ASC";

		if (mLogger.isDebugEnabled()) {
			stmt = new LoggableStatement(conn, query);
		} else {
			stmt = conn.prepareStatement(query);
		}
		((PreparedStatement) stmt).setInt(++idx, entrySeq);

		if (mLogger.isDebugEnabled()) {
			mLogger.debug("\nQUERY: "
					+ ((LoggableStatement)stmt).getQueryString());
		}

		rs = ((PreparedStatement)stmt).executeQuery();

		// rows of a query result
		while (rs.next()) {
			idx = 0;
			
			list.add(new Threshold(rs.getInt(++idx), rs.getDouble(++idx), rs
					.getDouble(++idx)));
		}

		rs.close();
		((PreparedStatement)stmt).close();

		return list.toArray(new Threshold[list.size()]);
	}

	/**
	 * Series names in SEQ_ID order, which is the order insertMonitorSeriesName was called in for
	 * chart and table snapshots.
	 */
	private String[] selectMonitorSeriesNames(Connection conn, int entrySeq) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		ArrayList<String> seriesNames = new ArrayList<String>();

		String query = "SELECT SERIES_NAME FROM MONITOR_SERIES_NAME  WHERE ENTRY_ID = ? ORDER BY SEQ_ID ASC";

		if (mLogger.isDebugEnabled()) {
			stmt = new LoggableStatement(conn, query);
		} else {
			stmt = conn.prepareStatement(query);
		}
		((PreparedStatement) stmt).setInt(1, entrySeq);

		if (mLogger.isDebugEnabled()) {
			mLogger.debug("\nQUERY: "
					+ ((LoggableStatement)stmt).getQueryString());
		}

		rs = ((PreparedStatement)stmt).executeQuery();

		// rows of a query result
		while (rs.next()) {
			seriesNames.add(rs.getString(1));
		}

		rs.close();
		((PreparedStatement)stmt).close();

		return seriesNames.toArray(new String[seriesNames.size()]);
	}

	/**
	 * Every widget row of the entry, typed by WIDGET_TYPE and sized from HEIGHT and WIDTH; MAX_AGE
	 * is left to selectMonitorWidgetMaxAge. The query sets no ORDER BY, and the history table and
	 * set readers pick rows by getType().
	 */
	private WidgetSize[] selectMonitorWidgetSizes(Connection conn, int entrySeq) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		int idx = 0;

		String query = null;
		ArrayList<WidgetSize> list = new ArrayList<WidgetSize>();

		query = "SELECT WIDGET_TYPE, HEIGHT, WIDTH FROM MONITOR_WIDGET_SIZE WHERE ENTRY_ID = ? ";

		if (mLogger.isDebugEnabled()) {
			stmt = new LoggableStatement(conn, query);
		} else {
			stmt = conn.prepareStatement(query);
		}
		((PreparedStatement) stmt).setInt(++idx, entrySeq);

		if (mLogger.isDebugEnabled()) {
			mLogger.debug("\nQUERY: "
					+ ((LoggableStatement)stmt).getQueryString());
		}

		rs = ((PreparedStatement)stmt).executeQuery();

		// rows of a query result
		while (rs.next()) {
			idx = 0;
			
			// widget type
			WidgetSize size = new WidgetSize(rs.getInt(++idx));

			// widget size
			size.setSize(rs.getInt(++idx), rs.getInt(++idx));

			list.add(size);
		}

		rs.close();
		((PreparedStatement)stmt).close();

		return list.toArray(new WidgetSize[list.size()]);
	}

	/**
	 * Returns MAX_AGE of the first row found for the entry, or 0 when it has none. It runs on
	 * mConn rather than its conn argument; the callers here pass mConn anyway.
	 */
	private int selectMonitorWidgetMaxAge(Connection conn, int entrySeq) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		String statement = null;

		// index is not necessary for single parameter query
		statement = "SELECT MAX_AGE FROM MONITOR_WIDGET_SIZE WHERE ENTRY_ID = ?";
		int maxAge = 0;

		if (mLogger.isDebugEnabled()) {
			stmt = new LoggableStatement(mConn, statement);
		} else {
			stmt = mConn.prepareStatement(statement);
		}
		((PreparedStatement) stmt).setInt(1, entrySeq);

		if (mLogger.isDebugEnabled()) {
			mLogger.debug("\nQUERY: "
					+ ((LoggableStatement)stmt).getQueryString());
		}

		rs = ((PreparedStatement)stmt).executeQuery();

		if (rs.next()) {
			maxAge = rs.getInt(1);
		}

		rs.close();
		((PreparedStatement)stmt).close();

		return maxAge;
	}

	/********************************************************************************
	 * Methods for internal usage
	 ********************************************************************************/

	private String selectAllFromTable(String tblName) {
		// Builds a text dump of a whole table for debug logs: the table name, the column names
		// joined by ', ', then one line per row in the form '[1] a, b', where SQL NULL prints as
		// null. The name is pasted into the SQL text, and the callers here pass only table-name
		// literals. On an SQLException the error is logged and the text built so far is returned.
		StringBuffer ret = new StringBuffer();

		ResultSet rs = null;
		Statement stmt = null;
		String statement = null;

		int cols = 0;
		ResultSetMetaData rsmd = null;

		int rows = 0;

		try {
			statement = "SELECT * FROM " + tblName;
			if (mLogger.isDebugEnabled()) {
				stmt = new LoggableStatement(mConn, statement);
			} else {
				stmt = mConn.prepareStatement(statement);
			}

			if (mLogger.isDebugEnabled()) {
				mLogger.debug("\nQUERY: "
						+ ((LoggableStatement)stmt).getQueryString());
			}

			rs = ((PreparedStatement)stmt).executeQuery();

			rsmd = rs.getMetaData();
			// JDBC column numbers start at 1, so both loops below run from 1 to cols inclusive.
			cols = rsmd.getColumnCount();

			ret.append("\nTABLE NAME: ");
			ret.append(tblName);
			ret
					.append("\n================================================================================");
			ret.append("\n");

			for (int loop = 1; loop <= cols; loop++) {
				ret.append(rsmd.getColumnName(loop));

				if (loop < cols) {
					ret.append(", ");
				}
			}

			ret
					.append("\n--------------------------------------------------------------------------------");

			while (rs.next()) {
				ret.append("\n");
				ret.append("[");
				ret.append(++rows);
				ret.append("]");
				ret.append(" ");

				for (int loop = 1; loop <= cols; loop++) {
					ret.append(rs.getString(loop));

					if (loop < cols) {
						ret.append(", ");
					}
				}
			}

			ret
					.append("\n================================================================================");

			rs.close();
			((PreparedStatement)stmt).close();

		} catch (SQLException sqle) {
			mLogger.error(getSQLExceptionInformation(sqle));
		} finally {
			closeResource(rs);
			closeResource(stmt);
		}

		return ret.toString();
	}

	/**
	 * Doubles single quotes so that a value can be embedded in an SQL string literal
	 */
	private String escapeQuote(String value) {
		// For example it's becomes it''s; a null name stays null and would appear in the callers'
		// concatenated SQL as the text null.
		return (value == null) ? null : value.replace("'", "''");
	}

	/**
	 * Runs any SELECT given as text and returns the first column of the first row as an int, so
	 * the inserts above use it to fetch new SEQ_IDs as well as counts. -1 is returned both when no
	 * row comes back and on a logged SQLException. The text is prepared without parameters, so
	 * values must already be embedded and quoted, as escapeQuote does for names.
	 */
	public int executeCount(String statement){
		int result = -1;

		Statement stmt = null;
		ResultSet rs = null;

		try {
			if (mLogger.isDebugEnabled()) {
				stmt = new LoggableStatement(mConn, statement);
			} else {
				stmt = mConn.prepareStatement(statement);
			}
			if (mLogger.isDebugEnabled()) {
				mLogger.debug(((LoggableStatement)stmt).getQueryString());
			}
			rs = ((PreparedStatement)stmt).executeQuery();

			if (rs.next()) {
				result = rs.getInt(1);
			}

			rs.close();
			((PreparedStatement)stmt).close();

		} catch (SQLException sqle) {
			mLogger.error(getSQLExceptionInformation(sqle));
		} finally {
			closeResource(rs);
			closeResource(stmt);
		}

		return result;
	}
	
	/**
	 * Closes a result set when non-null and returns the error chain text instead of throwing, or
	 * an empty string; the callers in this class ignore that text.
	 */
	public String closeResource(ResultSet rs) {
		String ret = "";
		try {
			if(rs != null){
				rs.close();
			}
		} catch (SQLException sqle) {
			ret = getSQLExceptionInformation(sqle);
		}

		return ret;
	}

	/**
	 * Same contract as the ResultSet form, for a statement.
	 */
	public String closeResource(Statement stmt) {
		String ret = "";
		try {
			if(stmt != null){
				stmt.close();
			}
		} catch (SQLException sqle) {
			ret = getSQLExceptionInformation(sqle);
		}

		return ret;
	}

	/**
	 * Same contract as the ResultSet form, for a connection; initDB uses it for the connection it
	 * opens itself.
	 */
	public String closeResource(Connection conn) {
		String ret = "";
		try {
			if(conn != null){
				conn.close();
			}
		} catch (SQLException sqle) {
			ret = getSQLExceptionInformation(sqle);
		}

		return ret;
	}

	/**
	 * Builds a description of the whole SQLException chain (state, message, vendor code)
	 * 
	 * @param sqle
	 */
	public String getSQLExceptionInformation(SQLException sqle) {
		// Walks the chained exceptions through getNextException until null, appending state,
		// message and vendor code for each; a chain of two gives two such blocks after one header
		// line, with no line break between the first vendor code and the next SQLState.
		StringBuffer ret = new StringBuffer();

		ret.append("\n--- SQLException caught ---\n");

		while (sqle != null) {
			ret.append("SQLState: ");
			ret.append(sqle.getSQLState());
			ret.append("\nMessage: ");
			ret.append(sqle.getMessage());
			ret.append("\nVendor code: ");
			ret.append(sqle.getErrorCode());

			sqle = sqle.getNextException();
		}

		return ret.toString();
	}

	/**
	 * Restores auto-commit on mConn after a manual transaction. Under JDBC, switching auto-commit
	 * on in the middle of a transaction commits it, so any work left after a failed rollback is
	 * committed here. mConn must be non-null, so this needs a successful startDB first.
	 */
	private void setAutoCommitTrue() {
		try {
			if (mConn.getAutoCommit() == false) {
				mConn.setAutoCommit(true);
			}

		} catch (SQLException sqle) {
			mLogger.error(getSQLExceptionInformation(sqle));
		}
	}
}
