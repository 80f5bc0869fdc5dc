/*
 * Wraps a JDBC PreparedStatement so that most typed parameter setters forward to the statement and
 * also append a text record of the call to a log that starts with the query text. Callers bind
 * parameters through the wrapper and then execute. Each of the three execute methods runs the
 * statement and then calls reset(), which cuts the log back to the bare query, so toString() shows
 * only the bindings made since the last successful execution. The stream setters, addBatch,
 * clearParameters and the metadata getters forward to the statement without touching the log.
 */
package com.rennero.raymedi.common.util;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class CommonPreparedStatementUtil {

	/**
	 * The wrapped statement, supplied by the caller; every JDBC call here delegates to it, and
	 * close() closes it.
	 */
	private PreparedStatement pstmt = null;
	/**
	 * Holds the query followed by one line per logged setter call; 8096 is only the starting
	 * capacity, and the builder grows past it as needed.
	 */
	private StringBuilder callLog = new StringBuilder(8096);
	/**
	 * Kept so that reset() can start the log again with the same query text.
	 */
	private String sql = null;

	/**
	 * The log starts with the query; nothing checks that the query matches the statement's own
	 * SQL.
	 */
	public CommonPreparedStatementUtil(PreparedStatement pstmt, String query) {
		callLog.append(query);
		this.sql = query;
		this.pstmt = pstmt;
	}

	/**
	 * Leaves the log alone, so bindings for several batched rows keep piling up in it until an
	 * execute method or reset() clears it.
	 */
	public void addBatch() throws SQLException {
		pstmt.addBatch();
	}

	/**
	 * Clears the statement's bindings but not the log, so toString() can still list values that
	 * are no longer bound.
	 */
	public void clearParameters() throws SQLException {
		pstmt.clearParameters();
	}

	/**
	 * reset() runs only if execute returns normally; when it throws SQLException, the log keeps
	 * the bindings and toString() still shows the failing call.
	 */
	public boolean execute() throws SQLException {
		boolean retValue = pstmt.execute();
		reset();
		return retValue;
	}

	/**
	 * The ResultSet is passed back unchanged, and the caller remains responsible for closing it.
	 */
	public ResultSet executeQuery() throws SQLException {
		ResultSet rs = pstmt.executeQuery();
		reset();
		return rs;
	}

	public int executeUpdate() throws SQLException {
		int ret = pstmt.executeUpdate();
		reset();
		return ret;
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return pstmt.getMetaData();
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		return pstmt.getParameterMetaData();
	}

	/**
	 * The stream setters leave no entry in the log, so a toString() dump does not show these
	 * parameters.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		pstmt.setAsciiStream(parameterIndex, x, length);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		pstmt.setBinaryStream(parameterIndex, x, length);
	}

	public void setCharacterStream(int parameterIndex, Reader x, int length)
			throws SQLException {
		pstmt.setCharacterStream(parameterIndex, x, length);
	}

	public void setUnicodeStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		pstmt.setUnicodeStream(parameterIndex, x, length);
	}

	/**
	 * A null argument is appended as an Object, which writes the text null, so setArray(1, null)
	 * logs "\n setArray(1, null) ".
	 */
	public void setArray(int parameterIndex, Array array) throws SQLException {
		callLog.append("\n setArray(").append(parameterIndex).append(", ")
				.append(array == null ? array : array.toString()).append(") ");
		pstmt.setArray(parameterIndex, array);
	}

	public void setBigDecimal(int parameterIndex, BigDecimal bigDecimal)
			throws SQLException {
		callLog.append("\n setBigDecimal(").append(parameterIndex).append(", ")
				.append(bigDecimal == null ? bigDecimal : bigDecimal.toString())
				.append(") ");
		pstmt.setBigDecimal(parameterIndex, bigDecimal);
	}

	public void setBlob(int parameterIndex, Blob blob) throws SQLException {
		callLog.append("\n setBlob(").append(parameterIndex).append(", ")
				.append(blob == null ? blob : blob.toString()).append(") ");
		pstmt.setBlob(parameterIndex, blob);
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		callLog.append("\n setBoolean(").append(parameterIndex).append(", ")
				.append(x).append(") ");
		pstmt.setBoolean(parameterIndex, x);
	}

	public void setByte(int parameterIndex, byte x) throws SQLException {
		callLog.append("\n setByte(").append(parameterIndex).append(", ")
				.append(x).append(") ");
		pstmt.setByte(parameterIndex, x);
	}

	/**
	 * The array is appended as an Object, so the log shows its default type-and-hash text rather
	 * than its bytes, and a null array logs null.
	 */
	public void setBytes(int parameterIndex, byte x[]) throws SQLException {
		callLog.append("\n setBytes(").append(parameterIndex).append(", ")
				.append(x).append(") ");
		pstmt.setBytes(parameterIndex, x);
	}

	public void setClob(int parameterIndex, Clob clob) throws SQLException {
		callLog.append("\n setClob(").append(parameterIndex).append(", ")
				.append(clob == null ? clob : clob.toString()).append(") ");
		pstmt.setClob(parameterIndex, clob);
	}

	public void setDate(int parameterIndex, Date date) throws SQLException {
		callLog.append("\n setDate(").append(parameterIndex).append(", ")
				.append(date == null ? date : date.toString()).append(") ");
		pstmt.setDate(parameterIndex, date);
	}

	/**
	 * The Calendar is not logged, so this entry looks the same as the two-argument setDate.
	 */
	public void setDate(int parameterIndex, Date date, Calendar cal)
			throws SQLException {
		callLog.append("\n setDate(").append(parameterIndex).append(", ")
				.append(date == null ? date : date.toString()).append(") ");
		pstmt.setDate(parameterIndex, date, cal);
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
		callLog.append("\n setDouble(").append(parameterIndex).append(", ")
				.append(x).append(") ");
		pstmt.setDouble(parameterIndex, x);
	}

	public void setFloat(int parameterIndex, float x) throws SQLException {
		callLog.append("\n setFloat(").append(parameterIndex).append(", ")
				.append(x).append(") ");
		pstmt.setFloat(parameterIndex, x);
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
		callLog.append("\n setInt(").append(parameterIndex).append(", ")
				.append(x).append(") ");
		pstmt.setInt(parameterIndex, x);
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
		callLog.append("\n setLong(").append(parameterIndex).append(", ")
				.append(x).append(") ");
		pstmt.setLong(parameterIndex, x);
	}

	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		callLog.append("\n setNull(").append(parameterIndex).append(", ")
				.append(sqlType).append(") ");
		pstmt.setNull(parameterIndex, sqlType);
	}

	/**
	 * typeName follows a comma with no space, and a null typeName is written as null, for example
	 * "\n setNull(3, 12,null) ".
	 */
	public void setNull(int paramIndex, int sqlType, String typeName)
			throws SQLException {
		callLog.append("\n setNull(").append(paramIndex).append(", ")
				.append(sqlType).append(",").append(typeName).append(") ");
		pstmt.setNull(paramIndex, sqlType, typeName);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType)
			throws SQLException {
		callLog.append("\n setObject(").append(parameterIndex).append(", ")
				.append(x == null ? x : x.toString()).append(",")
				.append(targetSqlType).append(") ");
		pstmt.setObject(parameterIndex, x, targetSqlType);
	}

	public void setObject(int parameterIndex, Object x)
			throws SQLException {
		callLog.append("\n setObject(").append(parameterIndex).append(", ")
				.append(x == null ? x : x.toString()).append(") ");
		pstmt.setObject(parameterIndex, x);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType,
			int scale) throws SQLException 	{
		callLog.append("\n setObject(").append(parameterIndex).append(", ")
				.append(x == null ? x : x.toString()).append(",")
				.append(targetSqlType).append(",").append(scale)
				.append(") ");
		pstmt.setObject(parameterIndex, x, targetSqlType, scale);
	}

	public void setRef(int i, Ref x) throws SQLException {
		callLog.append("\n setRef(").append(i).append(", ")
				.append(x == null ? x : x.toString()).append(") ");
		pstmt.setRef(i, x);
	}

	public void setShort(int parameterIndex, short x) throws SQLException {
		callLog.append("\n setShort(").append(parameterIndex).append(", ")
				.append(x).append(") ");
		pstmt.setShort(parameterIndex, x);
	}

	/**
	 * The value is written without quotes, so an empty string logs "\n setString(2, ) " and a null
	 * string logs null.
	 */
	public void setString(int parameterIndex, String x) throws SQLException {
		callLog.append("\n setString(").append(parameterIndex).append(", ")
				.append(x).append(") ");
		pstmt.setString(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x) throws SQLException {
		callLog.append("\n setTime(").append(parameterIndex).append(", ")
				.append(x == null ? x : x.toString()).append(") ");
		pstmt.setTime(parameterIndex, x);
	}

	/**
	 * As with setDate, the Calendar is left out of the log text.
	 */
	public void setTime(int parameterIndex, Time x, Calendar cal)
			throws SQLException 	{
		callLog.append("\n setTime(").append(parameterIndex).append(", ")
				.append(x == null ? x : x.toString()).append(") ");
		pstmt.setTime(parameterIndex, x, cal);
	}

	public void setTimestamp(int parameterIndex, Timestamp x)
			throws SQLException {
		callLog.append("\n setTimestamp(").append(parameterIndex).append(", ")
				.append(x == null ? x : x.toString()).append(") ");
		pstmt.setTimestamp(parameterIndex, x);
	}

	/**
	 * Unlike setDate and setTime, this overload also logs the Calendar, using its toString text.
	 */
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
			throws SQLException {
		callLog.append("\n setTimestamp(").append(parameterIndex).append(", ")
				.append(x == null ? x : x.toString()).append(",")
				.append(cal == null ? cal : cal.toString()).append(") ");
		pstmt.setTimestamp(parameterIndex, x, cal);
	}

	public void setURL(int parameterIndex, URL x) throws SQLException {
		callLog.append("\n setURL(").append(parameterIndex).append(", ")
				.append(x == null ? x : x.toString()).append(") ");
		pstmt.setURL(parameterIndex, x);
	}
	
	/**
	 * Returns the query plus the bindings made since the last reset, for example "query\n
	 * setInt(1, 5) \n setString(2, a) " after setInt(1, 5) and setString(2, "a").
	 */
	@Override
	public String toString()
	{
		return callLog.toString();
	}
	
	/**
	 * Public, so callers can discard the logged bindings without executing; afterwards the log
	 * holds only the query text.
	 */
	public void reset()
	{
		callLog.setLength(0);
		callLog.ensureCapacity(8096);
		callLog.append(sql);
	}

	/**
	 * Forwarded without logging; whether keys are available depends on how the caller created the
	 * statement.
	 */
	public ResultSet getGeneratedKeys() throws SQLException {
		return pstmt.getGeneratedKeys();
	}

	/**
	 * Closes only the wrapped statement; the log is not cleared, so toString() still returns the
	 * last bindings after closing.
	 */
	public void close() throws SQLException {
		pstmt.close();
		
	}

}
