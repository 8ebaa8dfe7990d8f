/*
 * Wraps a PreparedStatement made from the given connection and SQL, and passes every JDBC call to
 * it. Each parameter setter also stores its value, keyed by parameter index, so getQueryString can
 * rebuild the SQL with the values written in for logging. Only the parameter setters and
 * clearParameters touch the stored values. Methods that take their own SQL text run on the wrapped
 * statement and are not reflected in getQueryString.
 */
package com.telvirel.areka.util.storage;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * A PreparedStatement that hands every call to the statement conn.prepareStatement(sql) gives,
 * and records the bound values so that getQueryString() can show the SQL with them in place.
 */
public class LoggableStatement implements PreparedStatement {

	private final PreparedStatement mStatement;
	private final String mSql;
	/**
	 * Keyed by the 1-based parameter index and kept sorted. A later set at the same index replaces
	 * the earlier value.
	 */
	private final Map<Integer, Object> mValues = new TreeMap<Integer, Object>();

	public LoggableStatement(Connection conn, String sql) throws SQLException {
		mStatement = conn.prepareStatement(sql);
		mSql = sql;
	}

	/**
	 * @return the SQL with each '?' outside a quoted literal replaced by its bound value,
	 *         strings and dates quoted
	 */
	public String getQueryString() {
		// Single pass over the SQL: each quote character toggles the literal state, so a doubled
		// quote inside a literal toggles twice and leaves the state unchanged. Each '?' outside a
		// literal takes the next index, starting at 1.
		StringBuilder sb = new StringBuilder();
		boolean inLiteral = false;
		int index = 1;
		for (char c : mSql.toCharArray()) {
			if (c == '\'') {
				inLiteral = !inLiteral;
			}
			if (c == '?' && !inLiteral) {
				// For example, WHERE A = ? AND B = 'x?' with setInt(1, 5) gives WHERE A = 5 AND B
				// = 'x?'. A placeholder with no stored value prints as NULL.
				sb.append(toLiteral(mValues.get(index++)));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * null prints as NULL, and numbers and booleans print bare. Anything else prints quoted from
	 * its toString, with inner quotes doubled, so O'Neil prints as 'O''Neil'. Dates, streams and
	 * readers print quoted in the same way.
	 */
	private static String toLiteral(Object aValue) {
		if (aValue == null) {
			return "NULL";
		}
		if (aValue instanceof Number || aValue instanceof Boolean) {
			return aValue.toString();
		}
		return "'" + aValue.toString().replace("'", "''") + "'";
	}

	public ResultSet executeQuery() throws SQLException {
		return mStatement.executeQuery();
	}

	public int executeUpdate() throws SQLException {
		return mStatement.executeUpdate();
	}

	public void setNull(int aIndex, int aSqlType) throws SQLException {
		// Stores null so the placeholder prints as NULL, the same as an unbound one.
		mValues.put(aIndex, null);
		mStatement.setNull(aIndex, aSqlType);
	}

	public void setBoolean(int aIndex, boolean aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		// Every setter stores the value before passing it on. If the wrapped setter throws, the
		// stored value stays, and getQueryString shows it.
		mStatement.setBoolean(aIndex, aValue);
	}

	public void setByte(int aIndex, byte aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setByte(aIndex, aValue);
	}

	public void setShort(int aIndex, short aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setShort(aIndex, aValue);
	}

	public void setInt(int aIndex, int aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setInt(aIndex, aValue);
	}

	public void setLong(int aIndex, long aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setLong(aIndex, aValue);
	}

	public void setFloat(int aIndex, float aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setFloat(aIndex, aValue);
	}

	public void setDouble(int aIndex, double aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setDouble(aIndex, aValue);
	}

	public void setBigDecimal(int aIndex, java.math.BigDecimal aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setBigDecimal(aIndex, aValue);
	}

	public void setString(int aIndex, String aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setString(aIndex, aValue);
	}

	public void setBytes(int aIndex, byte[] aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		// The array itself is stored, so the query string shows its toString text rather than its
		// bytes.
		mStatement.setBytes(aIndex, aValue);
	}

	public void setDate(int aIndex, Date aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setDate(aIndex, aValue);
	}

	public void setTime(int aIndex, Time aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setTime(aIndex, aValue);
	}

	public void setTimestamp(int aIndex, Timestamp aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setTimestamp(aIndex, aValue);
	}

	public void setAsciiStream(int aIndex, InputStream aValue, int aLength) throws SQLException {
		// Stream and reader setters store the stream object only. Nothing is read from it here, so
		// its content is not consumed before the driver reads it.
		mValues.put(aIndex, aValue);
		mStatement.setAsciiStream(aIndex, aValue, aLength);
	}

	public void setUnicodeStream(int aIndex, InputStream aValue, int aLength) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setUnicodeStream(aIndex, aValue, aLength);
	}

	public void setBinaryStream(int aIndex, InputStream aValue, int aLength) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setBinaryStream(aIndex, aValue, aLength);
	}

	public void clearParameters() throws SQLException {
		// Clears the stored values together with the driver's, so the query string again prints
		// NULL for every placeholder.
		mValues.clear();
		mStatement.clearParameters();
	}

	public void setObject(int aIndex, Object aValue, int aTargetSqlType) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setObject(aIndex, aValue, aTargetSqlType);
	}

	public void setObject(int aIndex, Object aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setObject(aIndex, aValue);
	}

	public boolean execute() throws SQLException {
		return mStatement.execute();
	}

	public void addBatch() throws SQLException {
		// Stored values are kept after addBatch, so the query string shows the last set of values
		// bound.
		mStatement.addBatch();
	}

	public void setCharacterStream(int aIndex, Reader aValue, int aLength) throws SQLException {
		// The length is passed to the driver but not stored.
		mValues.put(aIndex, aValue);
		mStatement.setCharacterStream(aIndex, aValue, aLength);
	}

	public void setRef(int aIndex, Ref aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setRef(aIndex, aValue);
	}

	public void setBlob(int aIndex, Blob aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setBlob(aIndex, aValue);
	}

	public void setClob(int aIndex, Clob aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setClob(aIndex, aValue);
	}

	public void setArray(int aIndex, Array aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setArray(aIndex, aValue);
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return mStatement.getMetaData();
	}

	public void setDate(int aIndex, Date aValue, Calendar aCalendar) throws SQLException {
		mValues.put(aIndex, aValue);
		// The Calendar is passed to the driver but not stored, so the query string shows the
		// date's own toString.
		mStatement.setDate(aIndex, aValue, aCalendar);
	}

	public void setTime(int aIndex, Time aValue, Calendar aCalendar) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setTime(aIndex, aValue, aCalendar);
	}

	public void setTimestamp(int aIndex, Timestamp aValue, Calendar aCalendar) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setTimestamp(aIndex, aValue, aCalendar);
	}

	public void setNull(int aIndex, int aSqlType, String aTypeName) throws SQLException {
		mValues.put(aIndex, null);
		// Like the two-argument form, stores null. The type name goes only to the driver.
		mStatement.setNull(aIndex, aSqlType, aTypeName);
	}

	public void setURL(int aIndex, URL aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setURL(aIndex, aValue);
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		return mStatement.getParameterMetaData();
	}

	public void setRowId(int aIndex, RowId aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setRowId(aIndex, aValue);
	}

	public void setNString(int aIndex, String aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setNString(aIndex, aValue);
	}

	public void setNCharacterStream(int aIndex, Reader aValue, long aLength) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setNCharacterStream(aIndex, aValue, aLength);
	}

	public void setNClob(int aIndex, NClob aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setNClob(aIndex, aValue);
	}

	public void setClob(int aIndex, Reader aValue, long aLength) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setClob(aIndex, aValue, aLength);
	}

	public void setBlob(int aIndex, InputStream aValue, long aLength) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setBlob(aIndex, aValue, aLength);
	}

	public void setNClob(int aIndex, Reader aValue, long aLength) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setNClob(aIndex, aValue, aLength);
	}

	public void setSQLXML(int aIndex, SQLXML aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setSQLXML(aIndex, aValue);
	}

	/**
	 * The target type and scale go only to the driver. The value prints by its Java type.
	 */
	public void setObject(int aIndex, Object aValue, int aTargetSqlType, int aScaleOrLength) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setObject(aIndex, aValue, aTargetSqlType, aScaleOrLength);
	}

	public void setAsciiStream(int aIndex, InputStream aValue, long aLength) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setAsciiStream(aIndex, aValue, aLength);
	}

	public void setBinaryStream(int aIndex, InputStream aValue, long aLength) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setBinaryStream(aIndex, aValue, aLength);
	}

	public void setCharacterStream(int aIndex, Reader aValue, long aLength) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setCharacterStream(aIndex, aValue, aLength);
	}

	public void setAsciiStream(int aIndex, InputStream aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setAsciiStream(aIndex, aValue);
	}

	public void setBinaryStream(int aIndex, InputStream aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setBinaryStream(aIndex, aValue);
	}

	public void setCharacterStream(int aIndex, Reader aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setCharacterStream(aIndex, aValue);
	}

	public void setNCharacterStream(int aIndex, Reader aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setNCharacterStream(aIndex, aValue);
	}

	public void setClob(int aIndex, Reader aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setClob(aIndex, aValue);
	}

	public void setBlob(int aIndex, InputStream aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setBlob(aIndex, aValue);
	}

	public void setNClob(int aIndex, Reader aValue) throws SQLException {
		mValues.put(aIndex, aValue);
		mStatement.setNClob(aIndex, aValue);
	}

	public ResultSet executeQuery(String aSql) throws SQLException {
		// Runs aSql on the wrapped statement. It neither uses nor changes the SQL or values given
		// to getQueryString.
		return mStatement.executeQuery(aSql);
	}

	public int executeUpdate(String aSql) throws SQLException {
		return mStatement.executeUpdate(aSql);
	}

	public void close() throws SQLException {
		// Closes only the wrapped statement. The stored values stay and getQueryString still
		// works.
		mStatement.close();
	}

	public int getMaxFieldSize() throws SQLException {
		return mStatement.getMaxFieldSize();
	}

	public void setMaxFieldSize(int aMax) throws SQLException {
		mStatement.setMaxFieldSize(aMax);
	}

	public int getMaxRows() throws SQLException {
		return mStatement.getMaxRows();
	}

	public void setMaxRows(int aMax) throws SQLException {
		mStatement.setMaxRows(aMax);
	}

	public void setEscapeProcessing(boolean aEnable) throws SQLException {
		mStatement.setEscapeProcessing(aEnable);
	}

	public int getQueryTimeout() throws SQLException {
		return mStatement.getQueryTimeout();
	}

	public void setQueryTimeout(int aSeconds) throws SQLException {
		mStatement.setQueryTimeout(aSeconds);
	}

	public void cancel() throws SQLException {
		// Passed straight to the wrapped statement, like the other statement-level settings below,
		// with no effect on the stored values.
		mStatement.cancel();
	}

	public SQLWarning getWarnings() throws SQLException {
		return mStatement.getWarnings();
	}

	public void clearWarnings() throws SQLException {
		mStatement.clearWarnings();
	}

	public void setCursorName(String aName) throws SQLException {
		mStatement.setCursorName(aName);
	}

	public boolean execute(String aSql) throws SQLException {
		return mStatement.execute(aSql);
	}

	public ResultSet getResultSet() throws SQLException {
		return mStatement.getResultSet();
	}

	public int getUpdateCount() throws SQLException {
		return mStatement.getUpdateCount();
	}

	public boolean getMoreResults() throws SQLException {
		return mStatement.getMoreResults();
	}

	public void setFetchDirection(int aDirection) throws SQLException {
		mStatement.setFetchDirection(aDirection);
	}

	public int getFetchDirection() throws SQLException {
		return mStatement.getFetchDirection();
	}

	public void setFetchSize(int aRows) throws SQLException {
		mStatement.setFetchSize(aRows);
	}

	public int getFetchSize() throws SQLException {
		return mStatement.getFetchSize();
	}

	public int getResultSetConcurrency() throws SQLException {
		return mStatement.getResultSetConcurrency();
	}

	public int getResultSetType() throws SQLException {
		return mStatement.getResultSetType();
	}

	public void addBatch(String aSql) throws SQLException {
		// Batches added as SQL text are not recorded, so getQueryString never shows them.
		mStatement.addBatch(aSql);
	}

	public void clearBatch() throws SQLException {
		mStatement.clearBatch();
	}

	public int[] executeBatch() throws SQLException {
		return mStatement.executeBatch();
	}

	public Connection getConnection() throws SQLException {
		// Returns the wrapped statement's connection.
		return mStatement.getConnection();
	}

	public boolean getMoreResults(int aCurrent) throws SQLException {
		return mStatement.getMoreResults(aCurrent);
	}

	public ResultSet getGeneratedKeys() throws SQLException {
		return mStatement.getGeneratedKeys();
	}

	public int executeUpdate(String aSql, int aAutoGeneratedKeys) throws SQLException {
		return mStatement.executeUpdate(aSql, aAutoGeneratedKeys);
	}

	public int executeUpdate(String aSql, int[] aColumnIndexes) throws SQLException {
		return mStatement.executeUpdate(aSql, aColumnIndexes);
	}

	public int executeUpdate(String aSql, String[] aColumnNames) throws SQLException {
		return mStatement.executeUpdate(aSql, aColumnNames);
	}

	public boolean execute(String aSql, int aAutoGeneratedKeys) throws SQLException {
		return mStatement.execute(aSql, aAutoGeneratedKeys);
	}

	public boolean execute(String aSql, int[] aColumnIndexes) throws SQLException {
		return mStatement.execute(aSql, aColumnIndexes);
	}

	public boolean execute(String aSql, String[] aColumnNames) throws SQLException {
		return mStatement.execute(aSql, aColumnNames);
	}

	public int getResultSetHoldability() throws SQLException {
		return mStatement.getResultSetHoldability();
	}

	public boolean isClosed() throws SQLException {
		return mStatement.isClosed();
	}

	public void setPoolable(boolean aPoolable) throws SQLException {
		mStatement.setPoolable(aPoolable);
	}

	public boolean isPoolable() throws SQLException {
		return mStatement.isPoolable();
	}

	public void closeOnCompletion() throws SQLException {
		mStatement.closeOnCompletion();
	}

	public boolean isCloseOnCompletion() throws SQLException {
		return mStatement.isCloseOnCompletion();
	}

	/**
	 * Delegates, so unwrapping reaches the driver's statement, never this wrapper.
	 */
	public <T> T unwrap(Class<T> aInterface) throws SQLException {
		return mStatement.unwrap(aInterface);
	}

	public boolean isWrapperFor(Class<?> aInterface) throws SQLException {
		// Asks only the wrapped statement.
		return mStatement.isWrapperFor(aInterface);
	}
}
