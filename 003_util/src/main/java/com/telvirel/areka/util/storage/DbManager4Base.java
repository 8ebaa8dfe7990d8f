/*
 * Keeps a local embedded Derby database in step with the admin model: it saves, reads, updates and
 * deletes platform rows and the MR, AGENT and AI rows that point at them through PLATFORM_ID.
 * Every query runs on one static connection, mConn, which startDB opens; no other public method
 * can work before startDB has succeeded. startDB creates the schema when the database is missing,
 * passes the largest stored object id to ModelManager, and then checks the stored schema version
 * against 1.1.1, applying ALTER scripts and a version update when they differ. Passwords are
 * encrypted through Encrypter on every write and decrypted on every read. Public methods report
 * failure by returning SQLException text, and an empty string means success.
 */
package com.telvirel.areka.util.storage;

import com.telvirel.areka.util.actions.AB_Ai2AddMainWizard;
import com.telvirel.areka.util.common.ArekaException;
import com.telvirel.areka.util.common.Encrypter;
import com.telvirel.areka.util.common.SystemProperty;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.DbAgent4Base;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.model.DbMr4Base;
import com.telvirel.areka.util.model.DbPlatform4Base;
import com.telvirel.areka.util.model.DbPlatformGroup4Base;
import com.telvirel.areka.util.model.IConnInfo;
import com.telvirel.areka.util.model.ModelManager;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * Singleton reached through getDefault; the constructor is private and all connection state is
 * static, so every caller shares one connection and one transaction state.
 */
public class DbManager4Base {

	/**
	 * Static fields are initialised in textual order, so this constructor runs before mLogger,
	 * mConn and mProp receive their values; the constructor must not use any of them.
	 */
	private static final DbManager4Base INSTANCE = new DbManager4Base();

	/**
	 *  table column value max length
	 */
	public static final int NAME_LENGTH = 128;
	public static final int IP_LENGTH = 64;

	/**
	 *  log
	 */
	private static Logger mLogger = Logger.getLogger(DbManager4Base.class.getName());

	/**
	 *  initial parameters for database connection
	 */
	private final String DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";
	/**
	 * Joined with DATABASE this gives the URL jdbc:derby:Db4Base; initDB appends ;create=true and
	 * shutDownDB appends ;shutdown=true to the same base.
	 */
	private final String PROTOCOL = "jdbc:derby:";
	private final String DATABASE = "Db4Base";

	/**
	 * Resolves to ./_storage on Unix or .\_storage on Windows, relative to the process working
	 * directory, not to the install location.
	 */
	private final String DB_DEFAULT_PATH = new StringBuilder(".")
			.append(System.getProperty("file.separator"))
			.append("_storage").toString();

	/**
	 *  member variables for connection and properties
	 */
	private static Connection mConn = null;
	/**
	 * An empty Properties object, passed to every DriverManager.getConnection call, so Derby is
	 * opened without a user name or password.
	 */
	private static Properties mProp = new Properties();

	public static DbManager4Base getDefault() {
		return INSTANCE;
	}

	private DbManager4Base() {
		// Derby reads derby.system.home as the folder that holds its databases, so Db4Base lives
		// in _storage/Db4Base. This runs during class initialisation, before setConnection loads
		// the driver, so the setting is in place when Derby boots.
		System.setProperty("derby.system.home", DB_DEFAULT_PATH);
	}

	/**
	 * Stores a platform with all of its MR, agent and AI children as one transaction: a failure on
	 * any child row rolls back the platform row as well. Returns an empty string on success,
	 * otherwise the SQLState chain text.
	 */
	public String insertPlatform(DbPlatform4Base platform) {

		String result = "";

		Connection conn = null;
		try {

			conn = mConn;
			// Turning auto-commit off makes the inserts done in insertPlatformInternal pending
			// until the single commit below.
			conn.setAutoCommit(false);

			insertPlatformInternal(conn, platform);
			conn.commit();
		} catch (SQLException e) {
			result = getSQLExceptionInformation(e);
			mLogger.error(result);
			try {
				// Undoes every row inserted so far in this call; a failure of the rollback itself
				// is dropped, and the first error text is what is returned.
				conn.rollback();
			} catch (SQLException e1) {}

		} finally {
			try {
				// The connection is shared, so auto-commit must be set back to true; otherwise
				// later calls such as insertAi would leave their rows uncommitted.
				conn.setAutoCommit(true);
			} catch (SQLException e) {
				result = getSQLExceptionInformation(e);
				mLogger.error(result);

			}
		}
		return result;

	}

	/**
	 * Inserts the PLATFORM row first and then each child list, all keyed to platform.getId(), on
	 * the caller's connection; it neither commits nor rolls back, so the caller owns the
	 * transaction.
	 */
	private void insertPlatformInternal(Connection conn, DbPlatform4Base platform) throws SQLException {

		PreparedStatement pstmt = null;

		final String SQL = new StringBuilder("INSERT INTO PLATFORM (")
			.append("OBJ_ID, ADDRESS, DISPLAY_NAME)")
			.append(" VALUES (?, ?, ?)").toString();

		// With debug on, the statement is built as a LoggableStatement so its SQL can be logged
		// through getQueryString; the cast on the logging lines is valid only because the same
		// isDebugEnabled check chose this type.
		if (mLogger.isDebugEnabled()) {
			pstmt = new LoggableStatement(conn, SQL);
		} else {
			pstmt = conn.prepareStatement(SQL);
		}

		// Parameters are bound in the order of the column list above: OBJ_ID, ADDRESS,
		// DISPLAY_NAME.
		int index = 1;
		pstmt.setInt(index++, platform.getId());
		pstmt.setString(index++, platform.getAddress());
		pstmt.setString(index++, platform.getName());

		if (mLogger.isDebugEnabled()) { mLogger.debug(new StringBuilder("\nQUERY: ").append(((LoggableStatement) pstmt).getQueryString()).toString()); }

		pstmt.executeUpdate();

		if (mLogger.isDebugEnabled()) { mLogger.debug(selectAllFromTable("PLATFORM")); }

		// Children are inserted in the order MR, AGENT, AI. Each child row takes its PLATFORM_ID
		// from this platform, not from the child's own parent reference.
		for (DbMr4Base mr : platform.getMrList()) {
			insertMrInternal(conn, platform.getId(), mr);
		}

		if (mLogger.isDebugEnabled()) { mLogger.debug(selectAllFromTable("MR")); }

		for (DbAgent4Base agent : platform.getAgentList()) {
			insertAgentInternal(conn, platform.getId(), agent);
		}

		if (mLogger.isDebugEnabled()) { mLogger.debug(selectAllFromTable("AGENT")); }

		for (DbAi4Base ai : platform.getAiList()) {
			insertAiInternal(conn, platform.getId(), ai);
		}

		if (mLogger.isDebugEnabled()) { mLogger.debug(selectAllFromTable("AI")); }

		pstmt.close();

	}

	/**
	 * Inserts an agent, an AI, and optionally a platform and an MR in one transaction, driven by
	 * the wizard page's state fields. agent and ai may each be null and are then skipped;
	 * refPlatId is the PLATFORM_ID used for them.
	 */
	private String insertAmondBasedTelvirel(AB_Ai2AddMainWizard pageAi, int refPlatId, DbAgent4Base agent, DbAi4Base ai, DbMr4Base mr, DbPlatform4Base platform) {

		String result = "";
		Connection conn = mConn;
		try {

			conn.setAutoCommit(false);

			/*************************************************
			 * start of internal transaction
			 ************************************************/
			if (mLogger.isDebugEnabled()) {
				// These table dumps show the state before any insert of this transaction.
				mLogger.debug(selectAllFromTable("PLATFORM"));
				mLogger.debug(selectAllFromTable("AGENT"));
				mLogger.debug(selectAllFromTable("AI"));
				mLogger.debug(selectAllFromTable("MR"));
			}

			// insert agent
			if (agent != null) {
				insertAgentInternal(conn, refPlatId, agent);
			}

			// insert ai
			if (ai != null) { insertAiInternal(conn, refPlatId, ai); }

			// insert platform for mr
			if (pageAi.mPlatform4MrState == 2) {
				// Runs only when pageAi.mPlatform4MrState equals 2; platform must then be
				// non-null, because insertPlatformInternal reads its id and child lists.
				insertPlatformInternal(conn, platform);
			}

			// insert mr
			if (pageAi.mMrState == 2) {
				// When a platform object is supplied, the MR hangs under it, otherwise under
				// refPlatId. For example, platform id 12 and refPlatId 5 give the MR row
				// PLATFORM_ID 12; a null platform gives 5.
				int mrParentPlatformId = platform != null ? platform.getId() : refPlatId;
				insertMrInternal(conn, mrParentPlatformId, mr);
			}
			/*************************************************
			 * end of internal transaction
			 ************************************************/

			conn.commit();
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			result = getSQLExceptionInformation(e);
			mLogger.error(result);
			try {
				// Rolls back the agent, AI, platform and MR rows inserted earlier in this call
				// together, so none of them is kept after a failure.
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

		}

		return result;

	}

	/**
	 * Inserts one AI row on mConn in whatever auto-commit mode it currently has; there is no
	 * commit or rollback here, so with auto-commit off the row stays pending until a later commit
	 * or rollback on the same connection.
	 */
	public String insertAi(int platId, DbAi4Base ai) {

		String result = "";

		try { 
			insertAiInternal(mConn, platId, ai); 
		} catch (SQLException e) {
			result = getSQLExceptionInformation(e);
			mLogger.error(result);
		}

		return result;

	}

	/**
	 * Writes one AI row; platId becomes PLATFORM_ID, and the connection properties come from
	 * ai.getProps() by enum position.
	 */
	private void insertAiInternal(Connection conn, int platId, DbAi4Base ai) throws SQLException {

		PreparedStatement pstmt = null;

		final String SQL = new StringBuilder("INSERT INTO AI ( ")
			.append(" OBJ_ID, DISPLAY_NAME, PLATFORM_ID, PORT, DB_NAME, ")
			.append(" USER_ID, PASSWORD, NLS, DRIVER_LOCATION, AGENT_ID, AID, ")
			.append(" INSTALLED_PATH ")
			.append(" ) ")
			.append(" VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)").toString();

		if (mLogger.isDebugEnabled()) {
			pstmt = new LoggableStatement(conn, SQL);
		} else {
			pstmt = conn.prepareStatement(SQL);
		}

		int index = 1;
		pstmt.setInt(index++, ai.getId());
		pstmt.setString(index++, ai.getName());
		pstmt.setInt(index++, platId);
		// props is indexed by IConnInfo.DbProperties ordinals, so the array must be at least as
		// long as the highest ordinal read here or this throws ArrayIndexOutOfBoundsException.
		String[] props = ai.getProps();
		pstmt.setString(index++, props[IConnInfo.DbProperties.PORT.ordinal()]);
		pstmt.setString(index++, props[IConnInfo.DbProperties.DBNAME.ordinal()]);
		pstmt.setString(index++, props[IConnInfo.DbProperties.USERID.ordinal()]);
		// Only the encrypted form of the password reaches the table; selectAis decrypts it again
		// when reading.
		pstmt.setString(index++, Encrypter.getDefault().encrypt(props[IConnInfo.DbProperties.PASSWORD.ordinal()]));
		pstmt.setString(index++, props[IConnInfo.DbProperties.NLS.ordinal()]);
		pstmt.setString(index++, props[IConnInfo.DbProperties.DRIVERLOCATION.ordinal()]);
		// AGENT_ID, AID and INSTALLED_PATH are not part of props; they come from separate getters
		// on the AI object.
		pstmt.setInt(index++, ai.getAgentId());
		pstmt.setString(index++, ai.getAid());
		pstmt.setString(index++, ai.getPath4Ai());

		if (mLogger.isDebugEnabled()) { mLogger.debug(new StringBuilder("\nQUERY: ").append(((LoggableStatement) pstmt).getQueryString()).toString()); }

		pstmt.executeUpdate();

		pstmt.close();

	}

	/**
	 * Unlike most public methods here, the returned text is only the exception's localized
	 * message, not the full SQLState chain built by getSQLExceptionInformation.
	 */
	public String insertAgent(int platId, DbAgent4Base agent) {

		String result = "";

		try {
			insertAgentInternal(mConn, platId, agent);
		} catch (SQLException e) {
			result = e.getLocalizedMessage();
			mLogger.error(result);

			if (mLogger.isDebugEnabled()) {
				mLogger.debug(selectAllFromTable("AGENT"));
				mLogger.debug(selectAllFromTable("PLATFORM"));
			}

		}

		return result;

	}

	/**
	 * Writes one AGENT row; its props array is indexed by IConnInfo.AgentProperties, a different
	 * enum from the one used for MR and AI rows.
	 */
	private void insertAgentInternal(Connection conn, int platId, DbAgent4Base agent) throws SQLException {

		PreparedStatement pstmt = null;
		String[] props = null;

		final String SQL = new StringBuilder("INSERT INTO AGENT ( ")
			.append(" OBJ_ID, DISPLAY_NAME, PLATFORM_ID, PORT, USER_ID, ")
			.append(" PASSWORD, MR_ID ")
			.append(" ) ")
			.append(" VALUES ( ?, ?, ?, ?, ?, ?, ?)").toString();

		if (mLogger.isDebugEnabled()) {
			pstmt = new LoggableStatement(conn, SQL);
		} else {
			pstmt = conn.prepareStatement(SQL);
		}

		int index = 1;
		pstmt.setInt(index++, agent.getId());
		pstmt.setString(index++, agent.getName());
		pstmt.setInt(index++, platId);
		props = agent.getProps();
		pstmt.setString(index++, props[IConnInfo.AgentProperties.PORT.ordinal()]);
		pstmt.setString(index++, props[IConnInfo.AgentProperties.USERID.ordinal()]);
		pstmt.setString(index++, Encrypter.getDefault().encrypt(props[IConnInfo.AgentProperties.PASSWORD.ordinal()]));
		// MR_ID links the agent to an MR object id; it is stored as given, and no check against
		// the MR table happens here.
		pstmt.setInt(index++, agent.getMrId());

		if (mLogger.isDebugEnabled()) { mLogger.debug(new StringBuilder("\nQUERY: ").append(((LoggableStatement) pstmt).getQueryString()).toString()); }

		pstmt.executeUpdate();

		pstmt.close();

	}

	/**
	 * Inserts one MR row on mConn without its own transaction; returns the localized exception
	 * message on failure, as insertAgent does.
	 */
	public String insertMr(int platId, DbMr4Base mr) {

		String result = "";

		try {
			insertMrInternal(mConn, platId, mr);
		} catch (SQLException e) {
			result = e.getLocalizedMessage();
			mLogger.error(result);
		}

		return result;

	}

	/**
	 * Writes one MR row. Unlike the AI insert, it also stores DB_TYPE from props.
	 */
	private void insertMrInternal(Connection conn, int platId, DbMr4Base mr) throws SQLException {

		PreparedStatement pstmt = null;

		final String SQL = new StringBuilder("INSERT INTO MR ( ")
			.append(" OBJ_ID, DISPLAY_NAME, PLATFORM_ID, PORT, DB_TYPE, ")
			.append(" DB_NAME, USER_ID, PASSWORD, NLS, DRIVER_LOCATION ")
			.append(" ) ")
			.append(" VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)").toString();

		if (mLogger.isDebugEnabled()) {
			pstmt = new LoggableStatement(conn, SQL);
		} else {
			pstmt = conn.prepareStatement(SQL);
		}

		int index = 1;
		pstmt.setInt(index++, mr.getId());
		pstmt.setString(index++, mr.getName());
		pstmt.setInt(index++, platId);
		String[] props = mr.getProps();
		pstmt.setString(index++, props[IConnInfo.DbProperties.PORT.ordinal()]);
		pstmt.setString(index++, props[IConnInfo.DbProperties.DBTYPE.ordinal()]);
		pstmt.setString(index++, props[IConnInfo.DbProperties.DBNAME.ordinal()]);
		pstmt.setString(index++, props[IConnInfo.DbProperties.USERID.ordinal()]);
		pstmt.setString(index++, Encrypter.getDefault().encrypt(props[IConnInfo.DbProperties.PASSWORD.ordinal()]));
		pstmt.setString(index++, props[IConnInfo.DbProperties.NLS.ordinal()]);
		pstmt.setString(index++, props[IConnInfo.DbProperties.DRIVERLOCATION.ordinal()]);

		if (mLogger.isDebugEnabled()) { mLogger.debug(new StringBuilder("\nQUERY: ").append(((LoggableStatement) pstmt).getQueryString()).toString()); }

		pstmt.executeUpdate();

		pstmt.close();

	}

	/**
	 * Loads every platform into platformGroup and then attaches every MR, agent and AI row to its
	 * platform. Rows with OBJ_ID of -1 or below are left out. Returns an empty string on success
	 * or the error text.
	 */
	public String selectPlatforms(DbPlatformGroup4Base platformGroup) {

		String result = "";

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection conn = null;

		/**
		 * search platform records with id > -1
		 */
		StringBuffer sql = new StringBuffer()
			.append("SELECT OBJ_ID, DISPLAY_NAME, ADDRESS FROM PLATFORM ")
			.append("WHERE OBJ_ID > -1 ")
			.append(" ORDER BY DISPLAY_NAME ASC");

		try {

			int i = 0;

			conn = mConn;
			// The platform read and the three child reads share one transaction, committed
			// together below.
			conn.setAutoCommit(false);

			if (mLogger.isDebugEnabled()) {
				pstmt = new LoggableStatement(conn, sql.toString());
				mLogger.debug(new StringBuilder("\nQUERY: ").append(((LoggableStatement) pstmt).getQueryString()).toString());;
				mLogger.debug(selectAllFromTable("PLATFORM"));;
				mLogger.debug(selectAllFromTable("MR"));;
				mLogger.debug(selectAllFromTable("AGENT"));;
				mLogger.debug(selectAllFromTable("AI"));;
			} else {
				pstmt = conn.prepareStatement(sql.toString());
			}

			rs = pstmt.executeQuery();

			while (rs.next()) {
				// i restarts at 1 on each row because JDBC column indexes are 1-based: id,
				// DISPLAY_NAME, then ADDRESS, matching the SELECT order, while the constructor
				// takes id, name and address.
				i = 1;
				platformGroup.addEntry(new DbPlatform4Base(rs.getInt(i++), rs.getString(i++), rs.getString(i++)));
			}

			// The child tables are read only after all platform rows have been added; each child
			// row finds its parent through ModelManager.getNode using its PLATFORM_ID, not through
			// platformGroup.
			selectMrs(conn);

			selectAgents(conn);

			selectAis(conn);
			
			conn.commit();

			// The finally block closes the same objects again; closing an already closed JDBC
			// statement or result set has no effect.
			closeResource(pstmt);
			closeResource(rs);
		} catch (SQLException e) {

			result = getSQLExceptionInformation(e);
			mLogger.error(result);

			try {
				conn.rollback();
			} catch (SQLException e1) {}

		} finally {

			
			closeResource(pstmt);
			closeResource(rs);

			try {
				conn.setAutoCommit(true);
			} catch (SQLException e) {
				mLogger.error(getSQLExceptionInformation(e));
			}

		}

		return result;

	}

	/**
	 * Reads every MR row and adds it as a DbMr4Base under its platform, in DISPLAY_NAME order.
	 */
	private void selectMrs(Connection conn) throws SQLException {
		PreparedStatement pstmt;
		ResultSet rs;
		StringBuffer sql = new StringBuffer()
			.append("SELECT ")
			.append(" OBJ_ID, DISPLAY_NAME, PLATFORM_ID, PORT, DB_TYPE, ")
			.append(" DB_NAME, USER_ID, PASSWORD, NLS, DRIVER_LOCATION ")
			.append(" FROM MR")
			.append(" WHERE OBJ_ID > -1")
			.append(" ORDER BY DISPLAY_NAME ASC");

		if (mLogger.isDebugEnabled()) {
			pstmt = new LoggableStatement(conn, sql.toString());
			mLogger.debug(new StringBuilder("\nQUERY: ").append(((LoggableStatement) pstmt).getQueryString()).toString());
		} else {
			pstmt = conn.prepareStatement(sql.toString());
		}

		rs = pstmt.executeQuery();

		while (rs.next()) {
			int i = 1;
			DbPlatform4Base platform = null;
			// One slot per DbProperties constant; the ADDRESS slot is filled from the parent
			// platform, not from an MR column.
			String[] props = new String[IConnInfo.DbProperties.values().length];
			int id = rs.getInt(i++);
			String name = rs.getString(i++);

			// Columns are consumed one per enum constant, in declaration order, starting at column
			// 3. The order of DbProperties must therefore match PLATFORM_ID (for ADDRESS), PORT,
			// DB_TYPE, DB_NAME, USER_ID, PASSWORD, NLS, DRIVER_LOCATION; a reordered or added
			// constant would shift every later value into the wrong slot.
			for (IConnInfo.DbProperties property : IConnInfo.DbProperties.values()) {

				if (property == IConnInfo.DbProperties.ADDRESS) {
					// getNode is called with 2 and the stored PLATFORM_ID, and its result is cast
					// to DbPlatform4Base; that platform's address is copied into the ADDRESS slot.
					platform = (DbPlatform4Base) ModelManager.getNode(2, rs.getInt(i++));
					props[property.ordinal()] = platform.getAddress();
				} else if (property == IConnInfo.DbProperties.PASSWORD) {
					props[property.ordinal()] = Encrypter.getDefault().decrypt(rs.getString(i++));
				} else {

					props[property.ordinal()] = rs.getString(i++);
				}

			}

			// platform is set only inside the ADDRESS branch, so the MR is attached to the
			// platform found for that row.
			platform.addEntry(new DbMr4Base(id, name, props));

		}

		pstmt.close();
		rs.close();
	}

	/**
	 * Reads every AGENT row and adds it as a DbAgent4Base under its platform, in DISPLAY_NAME
	 * order.
	 */
	private void selectAgents(Connection conn) throws SQLException {
		PreparedStatement pstmt;
		ResultSet rs;
		StringBuffer sql = new StringBuffer()
		.append("SELECT ")
		.append(" OBJ_ID, DISPLAY_NAME, PLATFORM_ID, PORT, USER_ID, ")
		.append(" PASSWORD, MR_ID ")
		.append(" FROM AGENT")
		.append(" WHERE OBJ_ID > -1")
		.append(" ORDER BY DISPLAY_NAME ASC");
	
		if (mLogger.isDebugEnabled()) {
			pstmt = new LoggableStatement(conn, sql.toString());
			mLogger.debug(new StringBuilder("\nQUERY: ").append(((LoggableStatement) pstmt).getQueryString()).toString());
		} else {
			pstmt = conn.prepareStatement(sql.toString());
		}
	
		rs = pstmt.executeQuery();
	
		while (rs.next()) {
			int i = 1;
			DbPlatform4Base platform = null;
			String[] props = new String[IConnInfo.AgentProperties.values().length];
			int id = rs.getInt(i++);
			String name = rs.getString(i++);
	
			// As in selectMrs, column order must follow AgentProperties declaration order:
			// PLATFORM_ID (for ADDRESS), PORT, USER_ID, PASSWORD. MR_ID is left for after the
			// loop.
			for (IConnInfo.AgentProperties property : IConnInfo.AgentProperties.values()) {
	
				if (property == IConnInfo.AgentProperties.ADDRESS) {
					platform = (DbPlatform4Base) ModelManager.getNode(2, rs.getInt(i++));
					props[property.ordinal()] = platform.getAddress();
				} else if (property == IConnInfo.AgentProperties.PASSWORD) {
					props[property.ordinal()] = Encrypter.getDefault().decrypt(rs.getString(i++));
				} else {
	
					props[property.ordinal()] = rs.getString(i++);
				}
	
			}
			// MR_ID is the column right after the last one the property loop consumed; it is set
			// on the agent separately because it is not part of props.
			int mrId = rs.getInt(i++);

			DbAgent4Base agent = new DbAgent4Base(id, name, props);
			agent.setMrId(mrId);
			
			platform.addEntry(agent);
	
		}
	
		pstmt.close();
		rs.close();
	}
	
	/**
	 * Reads every AI row and adds it as a DbAi4Base under its platform, in DISPLAY_NAME order.
	 */
	private void selectAis(Connection conn) throws SQLException {
		PreparedStatement pstmt;
		ResultSet rs;
		StringBuffer sql = new StringBuffer()
		.append("SELECT ")
		.append(" OBJ_ID, DISPLAY_NAME, PLATFORM_ID, PORT, DB_NAME, ")
		.append(" USER_ID, PASSWORD, NLS, DRIVER_LOCATION, AGENT_ID, AID, ")
		.append(" INSTALLED_PATH ")
		.append(" FROM AI")
		.append(" WHERE OBJ_ID > -1")
		.append(" ORDER BY DISPLAY_NAME ASC");
	
		if (mLogger.isDebugEnabled()) {
			pstmt = new LoggableStatement(conn, sql.toString());
			mLogger.debug(new StringBuilder("\nQUERY: ").append(((LoggableStatement) pstmt).getQueryString()).toString());
		} else {
			pstmt = conn.prepareStatement(sql.toString());
		}
	
		rs = pstmt.executeQuery();
	
		while (rs.next()) {
			int i = 1;
			DbPlatform4Base platform = null;
			String[] props = new String[IConnInfo.DbProperties.values().length];
			int id = rs.getInt(i++);
			String name = rs.getString(i++);
	
			for (IConnInfo.DbProperties property : IConnInfo.DbProperties.values()) {
				if (property == IConnInfo.DbProperties.ADDRESS) {
					platform = (DbPlatform4Base) ModelManager.getNode(2, rs.getInt(i++));
					props[property.ordinal()] = platform.getAddress();
				} else if (property == IConnInfo.DbProperties.DBTYPE) {
					// The AI table has no DB_TYPE column, so this slot is filled with the Telvirel
					// type name and no column is consumed; i stays where it is for the next
					// property.
					props[property.ordinal()] = IConnInfo.DbTypes.Telvirel.name();
				} else if (property == IConnInfo.DbProperties.PASSWORD) {
					props[property.ordinal()] = Encrypter.getDefault().decrypt(rs.getString(i++));
				} else {
					props[property.ordinal()] = rs.getString(i++);
				}
			}

			// After the property loop, the remaining columns are AGENT_ID, AID and INSTALLED_PATH,
			// in the order of the SELECT list.
			int agentId = rs.getInt(i++);	
			String aid = rs.getString(i++);
			String installPath = rs.getString(i++);

			DbAi4Base ai = new DbAi4Base(id, name,  props, agentId);
			ai.setAid(aid);
			ai.setPath4Ai(installPath);
			
			platform.addEntry(ai);
		} // while

		pstmt.close();
		rs.close();
	}

	/**
	 * Deletes one agent row in its own transaction and returns the error text, or an empty string
	 * on success.
	 */
	public String deleteAgent(DbAgent4Base agent) {

		StringBuffer result = new StringBuffer();
		Connection conn = null;
		try {

			conn = mConn;
			conn.setAutoCommit(false);

			deleteAgentInternal(conn, agent);

			conn.commit();
		} catch (SQLException e) {
			result.append(getSQLExceptionInformation(e));
			mLogger.error(result);
			try {
				conn.rollback();
			} catch (SQLException e1) {}

		} finally {
			try {
				conn.setAutoCommit(true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return result.toString();
	}

	/**
	 * Removes the AGENT row whose OBJ_ID matches; no row matching is not an error, because the
	 * update count is ignored.
	 */
	private void deleteAgentInternal(Connection conn, DbAgent4Base agent) throws SQLException {

		PreparedStatement pstmt = null;

		final String SQL = "DELETE FROM AGENT WHERE OBJ_ID = ? ";

		if (mLogger.isDebugEnabled()) {
			pstmt = new LoggableStatement(conn, SQL);
		} else {
			pstmt = conn.prepareStatement(SQL);
		}

		pstmt.setInt(1, agent.getId());

		if (mLogger.isDebugEnabled()) {
			mLogger.debug(new StringBuilder("\nQUERY: ").append(((LoggableStatement) pstmt).getQueryString()).toString());
			mLogger.debug(new StringBuilder("Before deleting AI:").append(agent.getId()).toString());
			mLogger.debug(selectAllFromTable("AI"));
		}

		pstmt.executeUpdate();

		if (mLogger.isDebugEnabled()) {
			mLogger.debug(new StringBuilder("After deleting AI:").append(agent.getId()).toString());
			mLogger.debug(selectAllFromTable("AI"));
		}

		pstmt.close();

	}

	/**
	 * Deletes one AI row in its own transaction; an error while restoring auto-commit is appended
	 * to the returned text as well.
	 */
	public String deleteAi(DbAi4Base ai) {

		StringBuffer result = new StringBuffer();

		Connection conn = null;

		try {
			conn = mConn;
			conn.setAutoCommit(false);

			deleteAiInternal(conn, ai);

			conn.commit();

		} catch (SQLException e) {

			result.append(getSQLExceptionInformation(e));

			mLogger.error(result);
			try {
				conn.rollback();
			} catch (SQLException e1) {}
			
		} finally {

			try {
				conn.setAutoCommit(true);
			} catch (SQLException e) {
				result.append(getSQLExceptionInformation(e));
				mLogger.error(e);
			}

		}

		return result.toString();

	}

	/**
	 * Removes the AI row with the given OBJ_ID on the caller's connection, leaving commit to the
	 * caller.
	 */
	private void deleteAiInternal(Connection conn, DbAi4Base ai) throws SQLException {

		PreparedStatement pstmt = null;

		final String SQL = "DELETE FROM AI WHERE OBJ_ID = ? ";

		if (mLogger.isDebugEnabled()) {
			pstmt = new LoggableStatement(conn, SQL);
		} else {
			pstmt = conn.prepareStatement(SQL);
		}

		pstmt.setInt(1, ai.getId());

		if (mLogger.isDebugEnabled()) {
			mLogger.debug(new StringBuilder("\nQUERY: ").append(((LoggableStatement) pstmt).getQueryString()).toString());
			mLogger.debug(new StringBuilder("Before deleting AI:").append(ai.getId()).toString());
			mLogger.debug(selectAllFromTable("AI"));
		}

		pstmt.executeUpdate();

		if (mLogger.isDebugEnabled()) {
			mLogger.debug(new StringBuilder("After deleting AI:").append(ai.getId()).toString());
			mLogger.debug(selectAllFromTable("AI"));
		}

		pstmt.close();

	}

	/**
	 * Deletes an AI, its agent and optionally an MR in one transaction, in that order; ai and
	 * agent must both be non-null, because their ids are read without a check.
	 */
	private String deleteAmondBasedTelvirel(DbAi4Base ai, DbAgent4Base agent, DbMr4Base mr) {

		StringBuffer result = new StringBuffer();

		Connection conn = null;

		try {
			conn = mConn;
			conn.setAutoCommit(false);

			deleteAiInternal(conn, ai);
			deleteAgentInternal(conn, agent);

			if (mr != null) {
				deleteMrInternal(conn, mr);
			}
			conn.commit();

		} catch (SQLException e) {

			result.append(getSQLExceptionInformation(e));

			mLogger.error(result);
			try {
				conn.rollback();
			} catch (SQLException e1) {}
			
		} finally {

			try {
				conn.setAutoCommit(true);
			} catch (SQLException e) {
				result.append(getSQLExceptionInformation(e));
				mLogger.error(e);
			}

		}

		return result.toString();

	}

	/**
	 * Deletes one MR row in its own transaction and returns any error text, including one from
	 * restoring auto-commit.
	 */
	public String deleteMr(DbMr4Base mr) {

		StringBuffer result = new StringBuffer();

		Connection conn = null;
		try {

			conn = mConn;
			conn.setAutoCommit(false);

			deleteMrInternal(conn, mr);

			conn.commit();

		} catch (SQLException e) {
			result.append(getSQLExceptionInformation(e));
			mLogger.error(result);
			try {
				conn.rollback();
			} catch (SQLException e1) {}

		} finally {

			try {
				conn.setAutoCommit(true);
			} catch (SQLException e) {
				result.append(getSQLExceptionInformation(e));
				mLogger.error(e);
			}

		}

		return result.toString();

	}

	/**
	 * Removes the MR row with the given OBJ_ID; rows elsewhere that hold this id are left
	 * unchanged by this statement.
	 */
	private void deleteMrInternal(Connection conn, DbMr4Base mr) throws SQLException {

		PreparedStatement pstmt = null;

		final String SQL = "DELETE FROM MR WHERE OBJ_ID = ? ";

		if (mLogger.isDebugEnabled()) {
			pstmt = new LoggableStatement(conn, SQL);
		} else {
			pstmt = conn.prepareStatement(SQL);
		}

		pstmt.setInt(1, mr.getId());

		if (mLogger.isDebugEnabled()) {
			mLogger.debug(new StringBuilder("\nQUERY: ").append(((LoggableStatement) pstmt).getQueryString()).toString());
			mLogger.debug(new StringBuilder("Before deleting MR:").append(mr.getId()).toString());
			mLogger.debug(selectAllFromTable("MR"));
		}

		pstmt.executeUpdate();

		if (mLogger.isDebugEnabled()) {
			mLogger.debug(new StringBuilder("After deleting MR:").append(mr.getId()).toString());
			mLogger.debug(selectAllFromTable("MR"));
		}

		pstmt.close();

	}

	/**
	 * Deletes only the PLATFORM row for this id, in its own transaction; no child table is touched
	 * by the statement here.
	 */
	public String deletePlatform(DbPlatform4Base platform) {

		StringBuffer result = new StringBuffer();

		Connection conn = null;
		PreparedStatement pstmt = null;

		try {

			conn = mConn;
			conn.setAutoCommit(false);

			// Derby folds unquoted identifiers to upper case, so Platform names the same table as
			// PLATFORM.
			final String SQL = "DELETE FROM Platform WHERE OBJ_ID = ? ";

			if (mLogger.isDebugEnabled()) {
				pstmt = new LoggableStatement(conn, SQL);
			} else {
				pstmt = conn.prepareStatement(SQL);
			}

			pstmt.setInt(1, platform.getId());

			if (mLogger.isDebugEnabled()) {
				mLogger.debug(new StringBuilder("\nQUERY: ").append(((LoggableStatement) pstmt).getQueryString()).toString());
				mLogger.debug(new StringBuilder("Before deleting AI:").append(platform.getId()).toString());
				mLogger.debug(selectAllFromTable("PLATFORM"));
			}

			pstmt.executeUpdate();

			if (mLogger.isDebugEnabled()) {
				mLogger.debug(new StringBuilder("After deleting AI:").append(platform.getId()).toString());
				mLogger.debug(selectAllFromTable("PLATFORM"));
			}

			conn.commit();

			pstmt.close();

		} catch (SQLException e) {
			result.append(getSQLExceptionInformation(e));
			mLogger.error(result);
			try {
				conn.rollback();
			} catch (SQLException e1) {}

		} finally {

			try {
				conn.setAutoCommit(true);
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

		return result.toString();

	}

	/**
	 * Removes every platform row that no MR, AGENT or AI row points to, on the caller's connection
	 * and transaction.
	 */
	private void deletePlatformOrphaned(Connection conn) throws SQLException {
		PreparedStatement pstmt = null;

		// By SQL rules, if any of the three PLATFORM_ID columns holds NULL, NOT IN is unknown for
		// every row and nothing is deleted.
		final String SQL = "DELETE FROM PLATFORM WHERE OBJ_ID NOT IN ( " + " SELECT PLATFORM_ID FROM MR " + " UNION " + " SELECT PLATFORM_ID FROM AGENT " + " UNION " + " SELECT PLATFORM_ID FROM AI" + " )";

		if (mLogger.isDebugEnabled()) {
			pstmt = new LoggableStatement(conn, SQL);
		} else {
			pstmt = conn.prepareStatement(SQL);
		}

		if (mLogger.isDebugEnabled()) {
			mLogger.debug(new StringBuilder("\nQUERY: ").append(((LoggableStatement) pstmt).getQueryString()).toString());
			mLogger.debug("Before deleting Orphaned PLATFORM");
			mLogger.debug(selectAllFromTable("PLATFORM"));
		}

		int cnt = pstmt.executeUpdate();

		if (mLogger.isDebugEnabled()) {
			mLogger.debug(new StringBuilder("After deleting Orphaned PLATFORM: ").append(cnt).append(" platforms deleted...").toString());
			mLogger.debug(selectAllFromTable("PLATFORM"));
		}

		pstmt.close();

	}

	/**
	 * Opens mConn, creating the database when it does not exist, then loads the largest object id
	 * and checks the schema version. Returns true only when all three steps succeed, and must run
	 * before any other public method.
	 */
	public boolean startDB() {

		boolean result = false;

		try {
			// Driver loading problems make setConnection return false; only connection failures
			// arrive here as SQLException, and their SQLState chooses the branch below.
			result = setConnection();
			
		} catch (SQLException e) {
			if (e.getSQLState().equalsIgnoreCase("XJ004")) { // database not found

				// startDB runs on the UI thread while this plug-in starts, when the workbench window
				// may not be open yet; then the dialog has no parent shell.
				ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());

				try {

					// fork is false: a forked thread would wait on this plug-in's start for every
					// class it loads. cancelable is false, so initDB cannot be interrupted. Its
					// boolean result is dropped, and the second setConnection call alone decides
					// whether startup goes on.
					progressDialog.run(false, false, new IRunnableWithProgress() {
						public void run(final IProgressMonitor monitor) {
							monitor.beginTask("Initializing local storage for AdminCenter", IProgressMonitor.UNKNOWN);
							initDB();
							monitor.done();
						}
					});

				} catch (Exception e1) {
					e1.printStackTrace();
					mLogger.error(e1.getLocalizedMessage());
				}

				// The connection is opened a second time after initDB has created the database;
				// this result alone decides success.
				try {
					result = setConnection();
				} catch (SQLException e1) {
					e1.printStackTrace();
					mLogger.error(e1.getLocalizedMessage());
				}

			} else if (e.getSQLState().equalsIgnoreCase("XJ040")
					&& e.getNextException().getSQLState().equalsIgnoreCase("XSDB6")) { // another instance of Derby open

				StringBuffer buffer = new StringBuffer();
				buffer.append("[WARN-XXX] Unable to access local storage");
				buffer.append('\n');
				buffer.append("[CAUSE] Another instance of AdminCenter may have already used the database");
				buffer.append('\n');
				buffer.append("[ACTION] Please execute a single AdminCenter instance at a time");
				mLogger.warn(buffer);
				UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, buffer.toString());

			} else {

				StringBuffer buffer = new StringBuffer();
				buffer.append("[ERROR-XXX] Unknown error found at local storage");
				buffer.append('\n');
				buffer.append("[CAUSE] ");
				buffer.append(this.getSQLExceptionInformation(e));
				buffer.append('\n');
				buffer.append("[ACTION] Please contact AdminCenter developer with this message");
				mLogger.error(buffer);
				UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, buffer.toString());
			}

		}

		/*
		 * retrieve the max object id once connected
		 */
		if (result) {
			// Each later step runs only if the earlier ones succeeded, so a failed connection
			// skips both the id load and the version check.
			result &= getMaxObjId();
		}

		/*
		 * check the meta version and update the schema if required
		 */
		if (result) {
			result &= metaProcess();
		}

		return result;

	}

	/**
	 * Finds the largest OBJ_ID across all four tables and hands it to ModelManager.setObjId. The
	 * object ids are compared across tables in one MAX, not per table.
	 */
	private boolean getMaxObjId() {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int maxId = 0;
		
		if (mLogger.isDebugEnabled()) { mLogger.debug("Retrieving max. object id from storage started ..."); }
		
		try {

			// For example, PLATFORM ids {1, 4}, AI {7}, MR {3} and an empty AGENT table give 7.
			StringBuffer sql = new StringBuffer()
				.append("SELECT MAX(OBJ_ID) FROM ( SELECT OBJ_ID FROM PLATFORM ")
				.append("UNION ")
				.append(" SELECT OBJ_ID FROM AI ")
				.append("\t\tUNION ")
				.append(" SELECT OBJ_ID FROM MR ")
				.append("\t\tUNION ")
				.append(" SELECT OBJ_ID FROM AGENT ) AS TT");

			if (mLogger.isDebugEnabled()) {
				pstmt = new LoggableStatement(mConn, sql.toString());
			} else {
				pstmt = mConn.prepareStatement(sql.toString());
			}

			if (mLogger.isDebugEnabled()) { mLogger.debug(new StringBuilder("\nQUERY: ").append(((LoggableStatement) pstmt).getQueryString()).toString()); }

			rs = pstmt.executeQuery();

			if (rs.next()) {
				// With all four tables empty MAX yields SQL NULL, and getInt returns 0 for NULL,
				// so setObjId receives 0.
				maxId = rs.getInt(1);
			}
			
			ModelManager.getDefault().setObjId(maxId);
			
			if (mLogger.isDebugEnabled()) { mLogger.debug(new StringBuilder("Max Object Id from local storage is ").append(maxId).toString()); }
			
			closeResource(rs);
			closeResource(pstmt);

		} catch (SQLException e) {

			mLogger.error(getSQLExceptionInformation(e));

		} 
		
		if (mLogger.isDebugEnabled()) { mLogger.debug("Retrieving max. object id from storage end ..."); }
		
		// maxId starts at 0 and stays 0 if the query fails, in which case setObjId is not reached
		// but the method still returns true.
		return maxId >= -1 ? true : false;
	}
	
	/**
	 * Creates the database and its schema on a separate connection that is closed afterwards; on
	 * failure it shuts Derby's database down again. Returns whether every schema statement ran.
	 */
	private boolean initDB() {

		boolean isSuccess = false;
		Connection conn = null;
		Statement stmt = null;

		try {

			mLogger.info("Initializing local storage started");

			// create=true makes Derby build Db4Base under derby.system.home when it is absent.
			conn = DriverManager.getConnection(PROTOCOL + DATABASE + ";create=true", mProp);

			stmt = conn.createStatement();

			// Statements are separated at every ';', so the schema text must not contain a
			// semicolon inside a statement. String.split drops trailing empty pieces, so a final
			// ';' adds no extra statement.
			for (String sql : Sql4Storage.getSql4DbSchema().toString().split(";")) {

				if (mLogger.isDebugEnabled()) mLogger.debug(sql);

				stmt.executeUpdate(sql);

			}

			conn.commit();

			isSuccess = true;

		} catch (SQLException e) {

			mLogger.error(getSQLExceptionInformation(e));

		} finally {

			closeResource(stmt);
			closeResource(conn);

		}

		if (isSuccess) {

			StringBuffer buffer = new StringBuffer();
			buffer.append("Initializing local storage finished successfully");
			mLogger.info(buffer);

		} else {
			shutDownDB();
		}

		return isSuccess;

	}

	/**
	 * Deletes the file or directory del under path, recursing into subdirectories first. For
	 * example, ("./_storage", "Db4Base") removes that tree bottom-up. Returns true only if every
	 * entry and the directory itself were deleted.
	 */
	private boolean removeDBFiles(String path, String del) {

		File toDel = null;
		boolean isSuccess = true;

		try {
			toDel = new File(path, del);

			if (toDel.isDirectory()) {

				for (String child : toDel.list()) {

					isSuccess &= removeDBFiles(toDel.getAbsolutePath(), child);

				}

				// The non-short-circuit & still calls delete on this directory after a child
				// failed, but the result stays false.
				return (isSuccess) & toDel.delete();

			} else {
				return isSuccess &= toDel.delete();
			}
		} catch (SecurityException e) {
			mLogger.error(new StringBuilder("Error during delete file: ").append(toDel.getPath()).append("/").append(toDel.getName()).toString());
		}

		return isSuccess;

	}

	/**
	 * Shuts down only the Db4Base database; mConn is not cleared here.
	 */
	public void shutDownDB() {

		try {

			// Derby reports a successful shutdown by throwing an SQLException, so the exception is
			// expected on success and is dropped.
			DriverManager.getConnection(PROTOCOL + DATABASE + ";shutdown=true", mProp);

		} catch (SQLException e) {
		}

	}

	/**
	 * Loads the embedded driver and assigns a fresh connection to mConn, replacing any earlier one
	 * without closing it. Reflection failures are logged and give false; connection failures are
	 * thrown to startDB.
	 */
	private boolean setConnection() throws SQLException {

		boolean isSuccess = false;

		try {

			// Loading and instantiating the driver class registers it with DriverManager, which
			// the getConnection call below needs.
			Class.forName(DRIVER).newInstance();

			// No create=true here, so a missing database fails with an SQLException that startDB
			// recognises and answers by calling initDB.
			mConn = DriverManager.getConnection(PROTOCOL + DATABASE, mProp);

			isSuccess = true;

		} catch (ClassNotFoundException e) {

			mLogger.error("Unable to locate " + DRIVER + " driver");
			mLogger.error(e.getMessage());

		} catch (InstantiationException e) {

			mLogger.error("Unable to instantiate " + DRIVER);
			mLogger.error(e.getMessage());

		} catch (IllegalAccessException e) {

			mLogger.error(e.getMessage());
		}
		
		mLogger.info("Successfully Connected to local storage");

		return isSuccess;

	}

	/**
	 * Compares the stored schema version with 1.1.1 and calls metaUpdate on any difference, higher
	 * or lower. Returns true when no update is needed, otherwise metaUpdate's result.
	 */
	private boolean metaProcess() {


		boolean result = true;	 
		
		int[] current = null;
		boolean isDifferent = false;
		StringBuffer message = new StringBuffer();

		message.append("Meta version check started...");
		
		mLogger.info(message);

		current = getDbVersion();

		int[] expected = {1, 1, 1};

		// The break is checked at the top of each pass, so the loop stops one step after the first
		// mismatch. For stored 1.0.3: index 0 matches, index 1 differs, and the log reads 1.0.3 ->
		// 1.1.1.
		for (int i = 0; i < current.length; i++) {

			if (isDifferent) { break; }

			if (current[i] != expected[i]) {
				isDifferent = true;
			} 

		}
		message = new StringBuffer();

		if (!isDifferent) {

			message.append("Meta version check finished: No update required...");

			mLogger.info(message);

		} else {

			message.append("Meta version check finished: Update required ");
			message.append(SystemProperty.getNewLines(1));
			message.append(current[0]);
			message.append('.');
			message.append(current[1]);
			message.append('.');
			message.append(current[2]);
			message.append(" -> ");
			message.append(expected[0]);
			message.append('.');
			message.append(expected[1]);
			message.append('.');
			message.append(expected[2]);

			mLogger.info(message);
			result &= metaUpdate(current, expected);

		}

		return result;

	}
	
	/**
	 * Runs the schema changes and the version update in one transaction on mConn, so a failing
	 * ALTER also leaves the stored version unchanged. Returns true only when both steps completed.
	 */
	private boolean metaUpdate(int[] current, int[] expected) {


		boolean result = false;
		Connection conn = null;

		mLogger.info("Meta data update started ...");

		try {

			conn = mConn;
			conn.setAutoCommit(false);

			// updateSchema either returns true or throws, so updateVersions always runs once the
			// schema step is done, and never after an exception.
			result = updateSchema(conn, current) && updateVersions(conn);

			conn.commit();

		} catch (SQLException e) {

			StringBuffer message = new StringBuffer();
			message.append("[ERROR-XXXX] Meta data for local storage conversion failed");
			message.append("\n\n");
			message.append("[CAUSE] Failed to execute DDL string with the following reason");
			message.append("\n");
			message.append(e.getMessage());
			message.append("\n\n");
			message.append("[ACTION] Please contact TELVIREL call center");
			mLogger.error(message);
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, message.toString());

			// An incompatible major version arrives as ArekaException below and skips this
			// rollback; nothing has been executed in that case.
			try {
				conn.rollback();
			} catch (SQLException e1) {}

		} catch (ArekaException e) {
			mLogger.error(e.getMessage()); 
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, e.getMessage());

		} finally {
			// Restores auto-commit in both outcomes, because later methods such as insertAi rely
			// on it being on.
			setAutoCommitTrue();
		}

		mLogger.info("Meta data update succeeded ...");

		return result;

	}

	/**
	 * Applies the ALTER scripts from Sql4Storage needed to bring the stored version up to
	 * STANDARD, on the caller's connection. A different major version throws ArekaException before
	 * any statement runs.
	 */
	private boolean updateSchema(Connection conn, int[] current) throws ArekaException, SQLException {

		final int LARGE_OFFSET = 0;
		final int MIDIUM_OFFSET = 1;
		final int SMALL_OFFSET = 2;

		int stdIndex = 0;

		StringBuffer message = new StringBuffer();
		Statement stmt = null; 

		final int[] STANDARD = new int[] {1, 1, 1};

		
		boolean isSuccess = false;
		
		if(current[LARGE_OFFSET] != STANDARD[LARGE_OFFSET]) {

			message.append("[ERROR-XXXX] Meta update for local storage failed");
			message.append(SystemProperty.getNewLines(2));
			message.append("[CAUSE] Major version for local storage schema is incompatible");
			message.append(SystemProperty.getNewLines(1));
			message.append("* Current meta version: ");
			message.append(current[LARGE_OFFSET]);
			message.append('.');
			message.append(current[MIDIUM_OFFSET]);
			message.append('.');
			message.append(current[SMALL_OFFSET]);
			message.append(SystemProperty.getNewLines(1));
			message.append("* Upgrading meta version: ");
			message.append(Sql4Storage.ADMINCNETER_VERSION4TOTAL);
			message.append(SystemProperty.getNewLines(2));
			message.append("[ACTION] Backup all data and reinstall AdminCenter");

			throw new ArekaException(message.toString());

		}

		stdIndex = STANDARD[LARGE_OFFSET];
		
		stmt = conn.createStatement();

		// ALTER is a table of scripts indexed first by middle version and then by small version; a
		// null entry means there is nothing to run for that step.
		final String[][] ALTER = Sql4Storage.getSql4Alter();

		// With STANDARD {1, 1, 1}, stdIndex is 1 and the outer bound stdIndex - 1 is 0, so for a
		// stored 1.0.x this block runs no statements.
		if (current[MIDIUM_OFFSET] < stdIndex) {

			for (int i = 0; i < stdIndex - 1; i++) {
				for (int j = 1; j < STANDARD[MIDIUM_OFFSET]; j++) {

					if (ALTER[i][j] != null) {

						for (String sql : ALTER[i][j].split(";")) {

							mLogger.debug(sql);

							stmt.executeUpdate(sql);

						}

					}
				}
			}
		}

		// For a stored 1.1.0, i takes only the value 1, so each ';'-separated piece of ALTER[1][1]
		// runs. A stored 1.2.0 matches neither block, and nothing is altered.
		if (current[MIDIUM_OFFSET] == stdIndex && current[SMALL_OFFSET] < STANDARD[SMALL_OFFSET]) {

			for (int i = 1; i < STANDARD[SMALL_OFFSET] + 1; i++) {

				if (ALTER[stdIndex][i] != null) {

					for (String sql : ALTER[stdIndex][i].split(";")) {

						mLogger.debug(sql);

						stmt.executeUpdate(sql);

					}

				}
			}

		}

		isSuccess = true;

		closeResource(stmt);
		
		return isSuccess;

	}
	
	/**
	 * Reads the Version4AdminCenter entry from METAINFO and splits it into three integers; an SQL
	 * error is logged and the version is treated as missing.
	 */
	private int[] getDbVersion() {

		int[] result = new int[3];

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		String version = null;

		try {

			StringBuffer sql = new StringBuffer()
				.append("SELECT VALUE FROM METAINFO ")
				.append("WHERE NAME = 'Version4AdminCenter'");

			if (mLogger.isDebugEnabled()) {
				pstmt = new LoggableStatement(mConn, sql.toString());
				mLogger.debug(((LoggableStatement) pstmt).getQueryString());
			} else {
				pstmt = mConn.prepareStatement(sql.toString());
			}

			rs = pstmt.executeQuery();

			if (rs.next()) { version = rs.getString(1); }

		} catch (SQLException e) {

			mLogger.error(getSQLExceptionInformation(e));

		} finally {

			closeResource(rs);
			closeResource(pstmt);

		}

		// The bracket class makes the dot literal; split(".") would treat it as a regex matching
		// every character. "1.0.3" gives {1, 0, 3}, and a value with fewer parts leaves the
		// remaining entries 0. A missing or unreadable version gives {0, 0, 0}, which the version
		// check refuses as an incompatible major version.
		String[] temp = (version == null) ? new String[0] : version.split("[.]");
		for (int i = 0, len = temp.length; i < len; i++) {
			result[i] = Integer.parseInt(temp[i]);
		}

		return result;
	}
	
	/**
	 * Runs the version update script on the caller's connection; it is called only after
	 * updateSchema, inside the same transaction.
	 */
	private boolean updateVersions(Connection conn) throws SQLException {
		
		Statement stmt = null; 
		
		boolean isSuccess = false;
		String[] execute = Sql4Storage.getSql4VersionUpdate().toString().split(";");
		
		stmt = conn.createStatement();
		
		for (String sql : execute) {
			// Empty pieces, such as one between two adjacent semicolons, are skipped because
			// executing an empty statement fails.
			if (sql.length() > 0) {
				if (mLogger.isDebugEnabled()) { mLogger.debug(sql); }
				stmt.executeUpdate(sql);
			}
		}
		
		isSuccess = true;
		
		closeResource(stmt);
		
		return isSuccess;
		
	}

	/**
	 * build error string of the SQLException
	 * 
	 * @param e SQLException
	 * @return a string representing error message
	 */
	private String getSQLExceptionInformation(SQLException e) {

		StringBuffer buffer = new StringBuffer();

		buffer.append("\n--- SQLException caught ---\n");

		// Walks the chain of next exceptions, so a failure carrying two linked SQLExceptions
		// yields two SQLState, Message and Vendor code groups in one string.
		while (e != null) {
			buffer.append("SQLState: ");
			buffer.append(e.getSQLState());
			buffer.append("\nMessage: ");
			buffer.append(e.getMessage());
			buffer.append("\nVendor code: ");
			buffer.append(e.getErrorCode());
			e = e.getNextException();
		}

		return buffer.toString();

	}

	/**
	 * Runs a query and returns the int in the first column of its first row, or -1 when there is
	 * no row or the query fails. For example, SELECT COUNT(*) FROM AI returns the row count.
	 */
	private int executeCount(String execute) {

		int count = -1;

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {

			if (mLogger.isDebugEnabled()) {
				pstmt = new LoggableStatement(mConn, execute);
			} else {
				pstmt = mConn.prepareStatement(execute);
			}

			if (mLogger.isDebugEnabled()) { mLogger.debug(((LoggableStatement) pstmt).getQueryString()); }

			rs = pstmt.executeQuery();

			if (rs.next()) {
				count = rs.getInt(1);
			}
			// Closing here and again in finally is harmless, because a second close on a JDBC
			// object has no effect.
			rs.close();
			pstmt.close();

		} catch (SQLException e) {

			mLogger.error(getSQLExceptionInformation(e));

		} finally {

			closeResource(rs);
			closeResource(pstmt);

		}

		return count;
	}

	/**
	 * The closeResource overloads return error text instead of throwing, so a close failing in a
	 * finally block cannot replace the original exception; callers here ignore the returned text.
	 */
	private String closeResource(ResultSet rs) {
		String result = "";

		try {
			if (rs != null) { rs.close(); }
		} catch (SQLException e) {
			result = getSQLExceptionInformation(e);
		}

		return result;
	}

	private String closeResource(Statement stmt) {

		String result = "";

		try {
			if (stmt != null) { stmt.close(); }
		} catch (SQLException e) {
			result = getSQLExceptionInformation(e);
		}

		return result;
	}

	private String closeResource(Connection conn) {

		String result = "";

		try {
			if (conn != null) { conn.close(); }
		} catch (SQLException e) {
			result = getSQLExceptionInformation(e);
		}

		return result;
	}

	/**
	 * Renames a platform on mConn without its own transaction; returns an empty string or the
	 * error text.
	 */
	public String updatePlatform(DbPlatform4Base platform, String newName) {

		String result = "";

		try {
			updatePlatformInternal(mConn, platform, newName);
		} catch (SQLException e) {

			result = getSQLExceptionInformation(e);
			mLogger.error(result);

		}

		return result;

	}

	/**
	 * Only DISPLAY_NAME changes; the row is found by platform.getId(), and no matching row means
	 * nothing changes and no error is raised.
	 */
	private void updatePlatformInternal(Connection conn, DbPlatform4Base platform, String newName) throws SQLException {

		PreparedStatement pstmt = null;

		int index = 1;

		final String SQL = new StringBuilder("UPDATE PLATFORM SET ")
			.append("  DISPLAY_NAME = ? ")
			.append("WHERE ")
			.append(" OBJ_ID = ?").toString();

		/* check execute query */
		if (mLogger.isDebugEnabled()) {
			pstmt = new LoggableStatement(conn, SQL);
		} else {
			pstmt = conn.prepareStatement(SQL);
		}

		pstmt.setString(index++, newName);

		pstmt.setInt(index++, platform.getId());

		if (mLogger.isDebugEnabled()) { mLogger.debug(new StringBuilder("\nQUERY: ").append(((LoggableStatement) pstmt).getQueryString()).toString()); }

		/* execute */
		pstmt.executeUpdate();

		if (mLogger.isDebugEnabled()) { mLogger.debug(selectAllFromTable("PLATFORM")); }

		pstmt.close();

	}

	/**
	 * Copies newAi's fields onto the stored row of ai, on mConn in its current auto-commit mode.
	 */
	public String updateAi(DbAi4Base ai, DbAi4Base newAi) {

		String result = "";

		try {
			updateAiInternal(mConn, ai, newAi);
		} catch (SQLException e) {
			result = getSQLExceptionInformation(e);
			mLogger.error(result);
		}

		return result;

	}

	/**
	 * The SET values come from newAi while the WHERE key comes from ai, so OBJ_ID and PLATFORM_ID
	 * stay unchanged whatever ids newAi holds.
	 */
	private void updateAiInternal(Connection conn, DbAi4Base ai, DbAi4Base newAi) throws SQLException {

		PreparedStatement pstmt = null;

		final String SQL = new StringBuilder("UPDATE AI SET ")
			.append("  DISPLAY_NAME = ?, PORT = ? , DB_NAME = ? , USER_ID = ?, PASSWORD = ?, ")
			.append("NLS = ? , DRIVER_LOCATION = ?, AGENT_ID = ?, AID = ? , INSTALLED_PATH = ? ")
			.append("WHERE ")
			.append(" PLATFORM_ID = ? AND OBJ_ID = ?").toString();

		if (mLogger.isDebugEnabled()) {
			pstmt = new LoggableStatement(conn, SQL);
		} else {
			pstmt = conn.prepareStatement(SQL);
		}

		int index = 1;
		pstmt.setString(index++, newAi.getName());
		String[] props = newAi.getProps();
		pstmt.setString(index++, props[IConnInfo.DbProperties.PORT.ordinal()]);
		pstmt.setString(index++, props[IConnInfo.DbProperties.DBNAME.ordinal()]);
		pstmt.setString(index++, props[IConnInfo.DbProperties.USERID.ordinal()]);
		pstmt.setString(index++, Encrypter.getDefault().encrypt(props[IConnInfo.DbProperties.PASSWORD.ordinal()]));
		pstmt.setString(index++, props[IConnInfo.DbProperties.NLS.ordinal()]);
		pstmt.setString(index++, props[IConnInfo.DbProperties.DRIVERLOCATION.ordinal()]);
		pstmt.setInt(index++, newAi.getAgentId());
		pstmt.setString(index++, newAi.getAid());
		pstmt.setString(index++, newAi.getPath4Ai());

		// The id of ai.getParent() is used as PLATFORM_ID; if it does not match the stored row,
		// the update touches no row and no error is raised.
		pstmt.setInt(index++, ai.getParent().getId());
		pstmt.setInt(index++, ai.getId());

		if (mLogger.isDebugEnabled()) { mLogger.debug(new StringBuilder("\nQUERY: ").append(((LoggableStatement) pstmt).getQueryString()).toString()); }

		pstmt.executeUpdate();

		if (mLogger.isDebugEnabled()) { mLogger.debug(selectAllFromTable("AI")); }

		pstmt.close();

	}

	/**
	 * Copies newAgent's fields onto the stored row of agent, on mConn without its own transaction.
	 */
	public String updateAgent(DbAgent4Base agent, DbAgent4Base newAgent) {

		String result = "";

		try { 
			updateAgentInternal(mConn, agent, newAgent); 
		} catch (SQLException e) {

			result = getSQLExceptionInformation(e);
			mLogger.error(result);
		}

		return result;

	}

	/**
	 * As with AI updates, values come from newAgent and the key from agent's parent id and own id.
	 */
	private void updateAgentInternal(Connection conn, DbAgent4Base agent, DbAgent4Base newAgent) throws SQLException {

		PreparedStatement pstmt = null;

		final String SQL = new StringBuilder("UPDATE AGENT SET ")
			.append("  DISPLAY_NAME = ?, PORT = ? , USER_ID = ?, PASSWORD = ?, MR_ID = ? ")
			.append(" WHERE ")
			.append(" PLATFORM_ID = ? AND OBJ_ID = ?").toString();

		if (mLogger.isDebugEnabled()) {
			pstmt = new LoggableStatement(conn, SQL);
		} else {
			pstmt = conn.prepareStatement(SQL);
		}

		int index = 1;
		pstmt.setString(index++, newAgent.getName());
		String[] props = newAgent.getProps();
		pstmt.setString(index++, props[IConnInfo.AgentProperties.PORT.ordinal()]);
		pstmt.setString(index++, props[IConnInfo.AgentProperties.USERID.ordinal()]);
		pstmt.setString(index++, Encrypter.getDefault().encrypt(props[IConnInfo.AgentProperties.PASSWORD.ordinal()]));
		pstmt.setInt(index++, newAgent.getMrId());

		pstmt.setInt(index++, agent.getParent().getId());
		pstmt.setInt(index++, agent.getId());

		if (mLogger.isDebugEnabled()) { mLogger.debug(new StringBuilder("\nQUERY: ").append(((LoggableStatement) pstmt).getQueryString()).toString()); }

		pstmt.executeUpdate();

		if (mLogger.isDebugEnabled()) { mLogger.debug(selectAllFromTable("AGENT")); }

		pstmt.close();

	}

	/**
	 * Writes ai's own current field values back to its row; unlike updateAi, both values and key
	 * come from the same object.
	 */
	public String updateAiProps(DbAi4Base ai) {

		String result = "";

		try {
			updateAiPropsInternal(mConn, ai);

		} catch (SQLException e) {

			result = getSQLExceptionInformation(e);
			mLogger.error(result);

		}

		return result;

	}	
	
	/**
	 * Changes only AGENT_ID of one AI row, identified by its parent's id and its own OBJ_ID.
	 */
	public String updateAiAgentId(DbAi4Base ai) {

		String result = "";

		PreparedStatement pstmt = null;

		try {

			Connection conn = mConn;

			final String SQL = new StringBuilder("UPDATE AI SET ")
				.append(" AGENT_ID = ? ")
				.append(" WHERE ")
				.append(" PLATFORM_ID = ? AND OBJ_ID = ?").toString();

			if (mLogger.isDebugEnabled()) {
				pstmt = new LoggableStatement(conn, SQL);
			} else {
				pstmt = conn.prepareStatement(SQL);
			}

			int index = 1;

			pstmt.setInt(index++, ai.getAgentId());

			pstmt.setInt(index++, ai.getParent().getId());
			pstmt.setInt(index++, ai.getId());

			if (mLogger.isDebugEnabled()) { mLogger.debug(new StringBuilder("\nQUERY: ").append(((LoggableStatement) pstmt).getQueryString()).toString()); }

			pstmt.executeUpdate();

			if (mLogger.isDebugEnabled()) { mLogger.debug(selectAllFromTable("AI")); }

			pstmt.close();

		} catch (SQLException e) {

			result = getSQLExceptionInformation(e);
			mLogger.error(result);

		}

		return result;

	}

	/**
	 * Uses the same UPDATE as updateAiInternal, with every value and the key taken from one
	 * object.
	 */
	private void updateAiPropsInternal(Connection conn, DbAi4Base ai) throws SQLException {

		PreparedStatement pstmt = null;

		final String SQL = new StringBuilder("UPDATE AI SET ")
			.append("  DISPLAY_NAME = ?, PORT = ? , DB_NAME = ? , USER_ID = ?, PASSWORD = ?, ")
			.append("NLS = ? , DRIVER_LOCATION = ?, AGENT_ID = ?, AID = ? , INSTALLED_PATH = ? ")
			.append("WHERE ")
			.append(" PLATFORM_ID = ? AND OBJ_ID = ?").toString();

		if (mLogger.isDebugEnabled()) {
			pstmt = new LoggableStatement(conn, SQL);
		} else {
			pstmt = conn.prepareStatement(SQL);
		}

		int index = 1;
		pstmt.setString(index++, ai.getName());
		String[] props = ai.getProps();
		pstmt.setString(index++, props[IConnInfo.DbProperties.PORT.ordinal()]);
		pstmt.setString(index++, props[IConnInfo.DbProperties.DBNAME.ordinal()]);
		pstmt.setString(index++, props[IConnInfo.DbProperties.USERID.ordinal()]);
		pstmt.setString(index++, Encrypter.getDefault().encrypt(props[IConnInfo.DbProperties.PASSWORD.ordinal()]));
		pstmt.setString(index++, props[IConnInfo.DbProperties.NLS.ordinal()]);
		pstmt.setString(index++, props[IConnInfo.DbProperties.DRIVERLOCATION.ordinal()]);
		pstmt.setInt(index++, ai.getAgentId());
		pstmt.setString(index++, ai.getAid());
		pstmt.setString(index++, ai.getPath4Ai());

		pstmt.setInt(index++, ai.getParent().getId());
		pstmt.setInt(index++, ai.getId());

		if (mLogger.isDebugEnabled()) { mLogger.debug(new StringBuilder("\nQUERY: ").append(((LoggableStatement) pstmt).getQueryString()).toString()); }

		pstmt.executeUpdate();

		if (mLogger.isDebugEnabled()) { mLogger.debug(selectAllFromTable("AI")); }

		pstmt.close();

	}

	/**
	 * Copies newMr's fields onto the stored row of mr, on mConn without its own transaction.
	 */
	public String updateMr(DbMr4Base mr, DbMr4Base newMr) {

		String result = "";

		try { 
			updateMrInternal(mConn, mr, newMr); 
		} catch (SQLException e) {

			result = getSQLExceptionInformation(e);
			mLogger.error(result);
		}

		return result;

	}

	/**
	 * Unlike the AI update, DB_TYPE is rewritten as well; the key is mr's parent id and mr's own
	 * id.
	 */
	private void updateMrInternal(Connection conn, DbMr4Base mr, DbMr4Base newMr) throws SQLException {

		PreparedStatement pstmt = null;

		final String SQL = new StringBuilder("UPDATE MR SET ")
			.append("  DISPLAY_NAME = ?, PORT = ? , DB_TYPE = ?, DB_NAME = ? , USER_ID = ?, PASSWORD = ?, ")
			.append("NLS = ? , DRIVER_LOCATION = ? ")
			.append("WHERE ")
			.append(" PLATFORM_ID = ? AND OBJ_ID = ?").toString();

		if (mLogger.isDebugEnabled()) {
			pstmt = new LoggableStatement(conn, SQL);
		} else {
			pstmt = conn.prepareStatement(SQL);
		}

		int index = 1;

		pstmt.setString(index++, newMr.getName());
		String[] props = newMr.getProps();
		pstmt.setString(index++, props[IConnInfo.DbProperties.PORT.ordinal()]);
		pstmt.setString(index++, props[IConnInfo.DbProperties.DBTYPE.ordinal()]);
		pstmt.setString(index++, props[IConnInfo.DbProperties.DBNAME.ordinal()]);
		pstmt.setString(index++, props[IConnInfo.DbProperties.USERID.ordinal()]);
		pstmt.setString(index++, Encrypter.getDefault().encrypt(props[IConnInfo.DbProperties.PASSWORD.ordinal()]));
		pstmt.setString(index++, props[IConnInfo.DbProperties.NLS.ordinal()]);
		pstmt.setString(index++, props[IConnInfo.DbProperties.DRIVERLOCATION.ordinal()]);

		pstmt.setInt(index++, mr.getParent().getId());
		pstmt.setInt(index++, mr.getId());

		if (mLogger.isDebugEnabled()) { mLogger.debug(new StringBuilder("\nQUERY: ").append(((LoggableStatement) pstmt).getQueryString()).toString()); }

		pstmt.executeUpdate();

		if (mLogger.isDebugEnabled()) { mLogger.debug(selectAllFromTable("MR")); }

		pstmt.close();

	}

	/**
	 * Writes mr's own current field values back to its row on mConn.
	 */
	public String updateMrProps(DbMr4Base mr) {

		String result = "";

		try {
			updateMrPropsInternal(mConn, mr);
		} catch (SQLException e) {

			result = getSQLExceptionInformation(e);
			mLogger.error(result);

		}

		return result;

	}

	private void updateMrPropsInternal(Connection conn, DbMr4Base mr) throws SQLException {

		PreparedStatement pstmt = null;

		final String SQL = new StringBuilder("UPDATE MR SET ")
			.append("  DISPLAY_NAME = ?, PORT = ? , DB_TYPE = ? , DB_NAME = ? , USER_ID = ?, PASSWORD = ?, ")
			.append("NLS = ? , DRIVER_LOCATION = ? ")
			.append("WHERE ")
			.append(" PLATFORM_ID = ? AND OBJ_ID = ?").toString();

		if (mLogger.isDebugEnabled()) {
			pstmt = new LoggableStatement(conn, SQL);
		} else {
			pstmt = conn.prepareStatement(SQL);
		}

		int index = 1;

		pstmt.setString(index++, mr.getName());
		String[] props = mr.getProps();
		pstmt.setString(index++, props[IConnInfo.DbProperties.PORT.ordinal()]);
		pstmt.setString(index++, props[IConnInfo.DbProperties.DBTYPE.ordinal()]);
		pstmt.setString(index++, props[IConnInfo.DbProperties.DBNAME.ordinal()]);
		pstmt.setString(index++, props[IConnInfo.DbProperties.USERID.ordinal()]);
		pstmt.setString(index++, Encrypter.getDefault().encrypt(props[IConnInfo.DbProperties.PASSWORD.ordinal()]));
		pstmt.setString(index++, props[IConnInfo.DbProperties.NLS.ordinal()]);
		pstmt.setString(index++, props[IConnInfo.DbProperties.DRIVERLOCATION.ordinal()]);

		pstmt.setInt(index++, mr.getParent().getId());
		pstmt.setInt(index++, mr.getId());

		if (mLogger.isDebugEnabled()) { mLogger.debug(new StringBuilder("\nQUERY: ").append(((LoggableStatement) pstmt).getQueryString()).toString()); }

		pstmt.executeUpdate();

		if (mLogger.isDebugEnabled()) { mLogger.debug(selectAllFromTable("MR")); }

		pstmt.close();

	}

	/**
	 * Sets MR_ID on agent rows of one platform, in mConn's current auto-commit mode.
	 */
	public String updateAgentMrId(DbAgent4Base agent) {

		String result = "";

		PreparedStatement pstmt = null;

		try {

			Connection conn = mConn;

			// Rows are matched by PLATFORM_ID and PORT, not by OBJ_ID, so every agent on that
			// platform with the same port gets the new MR_ID.
			final String SQL = new StringBuilder("UPDATE AGENT SET ")
				.append(" MR_ID = ? ")
				.append(" WHERE ")
				.append(" PLATFORM_ID = ? AND PORT = ?").toString();

			if (mLogger.isDebugEnabled()) {
				pstmt = new LoggableStatement(conn, SQL);
			} else {
				pstmt = conn.prepareStatement(SQL);
			}

			int index = 1;

			pstmt.setInt(index++, agent.getMrId());

			pstmt.setInt(index++, agent.getParent().getId());
			pstmt.setString(index++, agent.getProps()[IConnInfo.AgentProperties.PORT.ordinal()]);

			if (mLogger.isDebugEnabled()) { mLogger.debug(new StringBuilder("\nQUERY: ").append(((LoggableStatement) pstmt).getQueryString()).toString()); }

			pstmt.executeUpdate();

			if (mLogger.isDebugEnabled()) { mLogger.debug(selectAllFromTable("AGENT")); }

			pstmt.close();

		} catch (SQLException e) {

			result = getSQLExceptionInformation(e);
			mLogger.error(result);

		}

		return result;

	}

	/**
	 * Turns auto-commit back on for mConn, only when it is currently off; errors are logged, not
	 * thrown.
	 */
	private void setAutoCommitTrue() {

		try {
			if (mConn.getAutoCommit() == false) { mConn.setAutoCommit(true); }
		} catch (SQLException e) {
			mLogger.error(getSQLExceptionInformation(e));
		}

	}

	/**
	 * Builds a text dump of a whole table, a header line of column names followed by one numbered
	 * line per row, for debug logs. It is called only from inside isDebugEnabled checks.
	 */
	private String selectAllFromTable(String tableName) {

		StringBuffer buffer = new StringBuffer();

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ResultSetMetaData metaData = null;
		int minIndex = 1;  // column index always start from 1
		int maxIndex = 0;  
		int recordCount = 0;

		try {

			// A table name cannot be a bind parameter in JDBC, so it is joined into the SQL text;
			// every caller here passes a fixed table name.
			StringBuilder sql = new StringBuilder("SELECT * FROM ")
				.append(tableName);

			if (mLogger.isDebugEnabled()) {
				pstmt = new LoggableStatement(mConn, sql.toString());
			} else {
				pstmt = mConn.prepareStatement(sql.toString());
			}

			if (mLogger.isDebugEnabled()) { mLogger.debug(new StringBuilder("\nQUERY: ").append(((LoggableStatement) pstmt).getQueryString()).toString()); }

			rs = pstmt.executeQuery();

			metaData = rs.getMetaData();
			maxIndex = metaData.getColumnCount();

			buffer.append("\nTABLE NAME: ");
			buffer.append(tableName);
			buffer.append("\n================================================================================");
			buffer.append("\n");

			for (int count = minIndex; count <= maxIndex; count++) {
				// column index in resultSetMetaData start from 1
				buffer.append(metaData.getColumnName(count));

				if (count < maxIndex) { buffer.append(", "); }
			}

			buffer.append("\n--------------------------------------------------------------------------------");

			while (rs.next()) {

				buffer.append("\n[");
				buffer.append(++recordCount);
				buffer.append("] ");

				// column index starts from 1
				for (int count = minIndex; count <= maxIndex; count++) {
					buffer.append(rs.getString(count));

					if (count < maxIndex) { buffer.append(", "); }
				}
			}

			buffer.append("\n================================================================================");

			rs.close();
			pstmt.close();

		} catch (SQLException e) {

			mLogger.error(getSQLExceptionInformation(e));

		} finally {

			closeResource(rs); 
			closeResource(pstmt);

		}

		return buffer.toString();

	}

}
