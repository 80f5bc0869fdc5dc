/*
 * Wraps a JDBC PreparedStatement so that query results are served from memcache when present. Each
 * setter binds its parameter on the real statement and also extends a text key, which executeQuery
 * digests and looks up in memcache. On a miss it runs the query, copies the rows into a
 * CachedResultSet and stores that with an expiry time. The statement is closed at the end of
 * executeQuery, so callers bind parameters, call executeQuery once and then discard the object.
 */
package com.rennero.raymedi.common.util;

import com.danga.MemCached.MemCachedClient;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CachedPrepareStatement {
	private static Logger log =  Logger.getLogger("CachedPrepareStatement.class");
	private PreparedStatement statement = null;
	private boolean closed = false;
	private int cacheMinutes = 0;
	/**
	 * The key starts as the query or the caller's key, and each setter adds ":" plus the value in
	 * call order, so equal values bound in the same order give the same key; the parameter index
	 * is not part of it.
	 */
	private char[] separator = ":".toCharArray();
	private StringBuilder keyBuilder = new StringBuilder(1024);

	public CachedPrepareStatement(Connection con, String query, int cacheMinutes) throws Exception 
	{
		statement = con.prepareStatement(query);
		this.cacheMinutes = cacheMinutes;
		keyBuilder.append(query);
	}
 
	/**
	 * Using this constructor call query and key as per the request
	 */
	public CachedPrepareStatement(Connection con, String query, int cacheMinutes,String inputKey) throws Exception 
	{
		this(con, query, cacheMinutes);
		keyBuilder.setLength(0);//By defualt key is set to query so removing it and setting inputkey
		keyBuilder.append(inputKey);
	}
	
	public void setBoolean(int index, boolean b) throws SQLException
	{
		statement.setBoolean(index, b);
		keyBuilder.append(separator).append(b);
	}
	
	public void setByte(int index, byte b) throws SQLException
	{
		statement.setByte(index, b);
		keyBuilder.append(separator).append(b);
	}

	public void setShort(int index, short s) throws SQLException
	{
		statement.setShort(index, s);
		keyBuilder.append(separator).append(s);
	}
	
	public void setInt(int index, int i) throws SQLException
	{
		statement.setInt(index, i);
		keyBuilder.append(separator).append(i);
	}

	public void setLong(int index, long l) throws SQLException
	{
		statement.setLong(index, l);
		keyBuilder.append(separator).append(l);
	}
	
	public void setString(int index, String s) throws SQLException
	{
		statement.setString(index, s);
		keyBuilder.append(separator).append(s);
	}
	
	public void setDate(int index, Date date) throws SQLException
	{
		statement.setDate(index, date);
		keyBuilder.append(separator).append(date);
	}
		
	public void close() throws SQLException
	{ 
		// The closed flag lets close run more than once without error, since executeQuery calls it
		// and a caller may call it again.
		if( !closed )
		{
			statement.close();
			closed = true;
		}
	}

	public CachedResultSet executeQuery() throws Exception
	{ 
		ResultSet resultSet = null;
		// Only the digest of the key text goes to memcache, and the same digest is passed on as
		// the result set's query string.
		String key = DigestUtil.getMD5(keyBuilder.toString());
		CachedResultSet cachedResultSet = null;

		try
		{
			MemCachedClient memcache = MemCachedUtil.getMemCachedClient();

			if( (cachedResultSet = (CachedResultSet)memcache.get(key)) == null )
			{ 
				resultSet = statement.executeQuery();
				cachedResultSet = new CachedResultSet(resultSet, key);
				// Expiry is an absolute time, for example now plus five minutes when cacheMinutes
				// is 5.
				Calendar c = Calendar.getInstance();
				c.add(Calendar.MINUTE, cacheMinutes);
				memcache.set(key, cachedResultSet, c.getTime() );
				return cachedResultSet;
			}
		} 
		catch (Exception e) 
		{
			throw (e);
		}
		finally
		{
			if(resultSet != null)
			{
				try
				{
					resultSet.close();
				}
				catch(Exception e)
				{
					log.log(Level.INFO, "Exception",e);
				}
			}
			// This runs on a hit, a miss and a failure alike, so the statement is always closed
			// after executeQuery.
			close();
		}

		return cachedResultSet;
	} 
}
