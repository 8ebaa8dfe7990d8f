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
		StringBuilder sb = new StringBuilder();
		boolean inLiteral = false;
		int index = 1;
		for (char c : mSql.toCharArray()) {
			if (c == '\'') {
				inLiteral = !inLiteral;
			}
			if (c == '?' && !inLiteral) {
				sb.append(toLiteral(mValues.get(index++)));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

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

	public void setNull(int aIndex, int arg1) throws SQLException {
		mValues.put(aIndex, null);
		mStatement.setNull(aIndex, arg1);
	}

	public void setBoolean(int aIndex, boolean arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setBoolean(aIndex, arg1);
	}

	public void setByte(int aIndex, byte arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setByte(aIndex, arg1);
	}

	public void setShort(int aIndex, short arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setShort(aIndex, arg1);
	}

	public void setInt(int aIndex, int arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setInt(aIndex, arg1);
	}

	public void setLong(int aIndex, long arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setLong(aIndex, arg1);
	}

	public void setFloat(int aIndex, float arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setFloat(aIndex, arg1);
	}

	public void setDouble(int aIndex, double arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setDouble(aIndex, arg1);
	}

	public void setBigDecimal(int aIndex, java.math.BigDecimal arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setBigDecimal(aIndex, arg1);
	}

	public void setString(int aIndex, String arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setString(aIndex, arg1);
	}

	public void setBytes(int aIndex, byte[] arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setBytes(aIndex, arg1);
	}

	public void setDate(int aIndex, Date arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setDate(aIndex, arg1);
	}

	public void setTime(int aIndex, Time arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setTime(aIndex, arg1);
	}

	public void setTimestamp(int aIndex, Timestamp arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setTimestamp(aIndex, arg1);
	}

	public void setAsciiStream(int aIndex, InputStream arg1, int arg2) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setAsciiStream(aIndex, arg1, arg2);
	}

	public void setUnicodeStream(int aIndex, InputStream arg1, int arg2) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setUnicodeStream(aIndex, arg1, arg2);
	}

	public void setBinaryStream(int aIndex, InputStream arg1, int arg2) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setBinaryStream(aIndex, arg1, arg2);
	}

	public void clearParameters() throws SQLException {
		mValues.clear();
		mStatement.clearParameters();
	}

	public void setObject(int aIndex, Object arg1, int arg2) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setObject(aIndex, arg1, arg2);
	}

	public void setObject(int aIndex, Object arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setObject(aIndex, arg1);
	}

	public boolean execute() throws SQLException {
		return mStatement.execute();
	}

	public void addBatch() throws SQLException {
		mStatement.addBatch();
	}

	public void setCharacterStream(int aIndex, Reader arg1, int arg2) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setCharacterStream(aIndex, arg1, arg2);
	}

	public void setRef(int aIndex, Ref arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setRef(aIndex, arg1);
	}

	public void setBlob(int aIndex, Blob arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setBlob(aIndex, arg1);
	}

	public void setClob(int aIndex, Clob arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setClob(aIndex, arg1);
	}

	public void setArray(int aIndex, Array arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setArray(aIndex, arg1);
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return mStatement.getMetaData();
	}

	public void setDate(int aIndex, Date arg1, Calendar arg2) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setDate(aIndex, arg1, arg2);
	}

	public void setTime(int aIndex, Time arg1, Calendar arg2) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setTime(aIndex, arg1, arg2);
	}

	public void setTimestamp(int aIndex, Timestamp arg1, Calendar arg2) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setTimestamp(aIndex, arg1, arg2);
	}

	public void setNull(int aIndex, int arg1, String arg2) throws SQLException {
		mValues.put(aIndex, null);
		mStatement.setNull(aIndex, arg1, arg2);
	}

	public void setURL(int aIndex, URL arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setURL(aIndex, arg1);
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		return mStatement.getParameterMetaData();
	}

	public void setRowId(int aIndex, RowId arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setRowId(aIndex, arg1);
	}

	public void setNString(int aIndex, String arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setNString(aIndex, arg1);
	}

	public void setNCharacterStream(int aIndex, Reader arg1, long arg2) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setNCharacterStream(aIndex, arg1, arg2);
	}

	public void setNClob(int aIndex, NClob arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setNClob(aIndex, arg1);
	}

	public void setClob(int aIndex, Reader arg1, long arg2) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setClob(aIndex, arg1, arg2);
	}

	public void setBlob(int aIndex, InputStream arg1, long arg2) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setBlob(aIndex, arg1, arg2);
	}

	public void setNClob(int aIndex, Reader arg1, long arg2) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setNClob(aIndex, arg1, arg2);
	}

	public void setSQLXML(int aIndex, SQLXML arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setSQLXML(aIndex, arg1);
	}

	public void setObject(int aIndex, Object arg1, int arg2, int arg3) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setObject(aIndex, arg1, arg2, arg3);
	}

	public void setAsciiStream(int aIndex, InputStream arg1, long arg2) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setAsciiStream(aIndex, arg1, arg2);
	}

	public void setBinaryStream(int aIndex, InputStream arg1, long arg2) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setBinaryStream(aIndex, arg1, arg2);
	}

	public void setCharacterStream(int aIndex, Reader arg1, long arg2) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setCharacterStream(aIndex, arg1, arg2);
	}

	public void setAsciiStream(int aIndex, InputStream arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setAsciiStream(aIndex, arg1);
	}

	public void setBinaryStream(int aIndex, InputStream arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setBinaryStream(aIndex, arg1);
	}

	public void setCharacterStream(int aIndex, Reader arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setCharacterStream(aIndex, arg1);
	}

	public void setNCharacterStream(int aIndex, Reader arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setNCharacterStream(aIndex, arg1);
	}

	public void setClob(int aIndex, Reader arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setClob(aIndex, arg1);
	}

	public void setBlob(int aIndex, InputStream arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setBlob(aIndex, arg1);
	}

	public void setNClob(int aIndex, Reader arg1) throws SQLException {
		mValues.put(aIndex, arg1);
		mStatement.setNClob(aIndex, arg1);
	}

	public ResultSet executeQuery(String arg0) throws SQLException {
		return mStatement.executeQuery(arg0);
	}

	public int executeUpdate(String arg0) throws SQLException {
		return mStatement.executeUpdate(arg0);
	}

	public void close() throws SQLException {
		mStatement.close();
	}

	public int getMaxFieldSize() throws SQLException {
		return mStatement.getMaxFieldSize();
	}

	public void setMaxFieldSize(int arg0) throws SQLException {
		mStatement.setMaxFieldSize(arg0);
	}

	public int getMaxRows() throws SQLException {
		return mStatement.getMaxRows();
	}

	public void setMaxRows(int arg0) throws SQLException {
		mStatement.setMaxRows(arg0);
	}

	public void setEscapeProcessing(boolean arg0) throws SQLException {
		mStatement.setEscapeProcessing(arg0);
	}

	public int getQueryTimeout() throws SQLException {
		return mStatement.getQueryTimeout();
	}

	public void setQueryTimeout(int arg0) throws SQLException {
		mStatement.setQueryTimeout(arg0);
	}

	public void cancel() throws SQLException {
		mStatement.cancel();
	}

	public SQLWarning getWarnings() throws SQLException {
		return mStatement.getWarnings();
	}

	public void clearWarnings() throws SQLException {
		mStatement.clearWarnings();
	}

	public void setCursorName(String arg0) throws SQLException {
		mStatement.setCursorName(arg0);
	}

	public boolean execute(String arg0) throws SQLException {
		return mStatement.execute(arg0);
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

	public void setFetchDirection(int arg0) throws SQLException {
		mStatement.setFetchDirection(arg0);
	}

	public int getFetchDirection() throws SQLException {
		return mStatement.getFetchDirection();
	}

	public void setFetchSize(int arg0) throws SQLException {
		mStatement.setFetchSize(arg0);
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

	public void addBatch(String arg0) throws SQLException {
		mStatement.addBatch(arg0);
	}

	public void clearBatch() throws SQLException {
		mStatement.clearBatch();
	}

	public int[] executeBatch() throws SQLException {
		return mStatement.executeBatch();
	}

	public Connection getConnection() throws SQLException {
		return mStatement.getConnection();
	}

	public boolean getMoreResults(int arg0) throws SQLException {
		return mStatement.getMoreResults(arg0);
	}

	public ResultSet getGeneratedKeys() throws SQLException {
		return mStatement.getGeneratedKeys();
	}

	public int executeUpdate(String arg0, int arg1) throws SQLException {
		return mStatement.executeUpdate(arg0, arg1);
	}

	public int executeUpdate(String arg0, int[] arg1) throws SQLException {
		return mStatement.executeUpdate(arg0, arg1);
	}

	public int executeUpdate(String arg0, String[] arg1) throws SQLException {
		return mStatement.executeUpdate(arg0, arg1);
	}

	public boolean execute(String arg0, int arg1) throws SQLException {
		return mStatement.execute(arg0, arg1);
	}

	public boolean execute(String arg0, int[] arg1) throws SQLException {
		return mStatement.execute(arg0, arg1);
	}

	public boolean execute(String arg0, String[] arg1) throws SQLException {
		return mStatement.execute(arg0, arg1);
	}

	public int getResultSetHoldability() throws SQLException {
		return mStatement.getResultSetHoldability();
	}

	public boolean isClosed() throws SQLException {
		return mStatement.isClosed();
	}

	public void setPoolable(boolean arg0) throws SQLException {
		mStatement.setPoolable(arg0);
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

	public <T> T unwrap(Class<T> arg0) throws SQLException {
		return mStatement.unwrap(arg0);
	}

	public boolean isWrapperFor(Class<?> arg0) throws SQLException {
		return mStatement.isWrapperFor(arg0);
	}
}
