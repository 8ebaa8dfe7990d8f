package com.telvirel.areka.monitor.util;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

public class DataTypeConversion
{
	
	/**
	 * aIndex is zero-based and the +1 converts it to JDBC's one-based column number. Numeric types
	 * come back boxed as Integer, Long or Double; any type not listed falls back to getString.
	 */
	static public Object getSqlSpecificObject(ResultSet aResultSet, int aColumnType, int aIndex) throws SQLException
	{
		Object l_ReturnObject = null; 
		
		switch(aColumnType) 
		{
			case Types.DATE: 
				Date l_DateValue = aResultSet.getDate(aIndex + 1);
				
				l_ReturnObject = l_DateValue; 
				break;	
			case Types.TIME:
				Time l_TimeValue = aResultSet.getTime(aIndex + 1);
				
				l_ReturnObject = l_TimeValue; 
				break;
			case Types.TIMESTAMP:
				Timestamp l_Timestamp = aResultSet.getTimestamp(aIndex + 1);
				
				l_ReturnObject = l_Timestamp; 
				break;
			case Types.BIGINT:
				l_ReturnObject = aResultSet.getLong(aIndex + 1);
				break;
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:	
				// getInt and getDouble return 0 for SQL NULL, so null numeric columns come back as
				// 0 or 0.0, not null.
				int l_IntegerValue = aResultSet.getInt(aIndex + 1);
				
				l_ReturnObject = l_IntegerValue; 
				break;
			case Types.NUMERIC:
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.DECIMAL:
			case Types.REAL:
				double l_DoubleValue = aResultSet.getDouble(aIndex + 1);
				
				l_ReturnObject = l_DoubleValue; 
				break;	
			default :
				String l_StringValue = aResultSet.getString(aIndex + 1);
				l_ReturnObject = l_StringValue; 
				break;
		}
		
		return l_ReturnObject;
	}
	
}
