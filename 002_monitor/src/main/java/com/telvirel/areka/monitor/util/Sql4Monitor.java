/*
 * Holds the monitor plugin and protocol version numbers and builds SQL scripts from them. Each
 * script is a single string of statements separated by semicolons: the initial schema, a version
 * update for METAINFO, and an alter array. Each getter rebuilds its value into a static field on
 * every call and returns it, so those fields only hold the last result.
 */
package com.telvirel.areka.monitor.util;

public class Sql4Monitor
{
	public static final int ADMINCNETER_VERSION4MAJOR = 2;
	public static final int ADMINCENTER_VERSION4MINOR = 1;
	public static final int ADMINCENTER_VERSION4PATCH = 0;	
	/**
	 * Concatenated when the class loads, giving "2.1.0". Both getSql4DbSchema and
	 * getSql4VersionUpdate write it into METAINFO under 'MonitorPlugin'.
	 */
	public static final String ADMINCNETER_VERSION4TOTAL = ADMINCNETER_VERSION4MAJOR + "." + ADMINCENTER_VERSION4MINOR + "." + ADMINCENTER_VERSION4PATCH;
	
	public static final int PROTOCOL_VERSION4MAJOR = 1;
	public static final int PROTOCOL_VERSION4MINOR = 0;
	public static final int PROTOCOL_VERSION4PATCH = 0;	
	/**
	 * Gives "1.0.0", which the same two scripts store under 'Version4Protocol'.
	 */
	public static final String PROTOCOL_VERSION4TOTAL = PROTOCOL_VERSION4MAJOR + "." + PROTOCOL_VERSION4MINOR + "." + PROTOCOL_VERSION4PATCH;
	
	private static String   mSql4InitialDbSchema = null;
	private static String[][] mSql4Alter = null;
	
	private static String   mSql4VersionUpdate  = null;

	public static String[][] getSql4Alter()
	{  	
		
		// A new 2 by 1 array on each call, with every element null.
		mSql4Alter = new String[2][1];
	
		return mSql4Alter;
	}
	
	public static String getSql4VersionUpdate()
	{  	
		// Two UPDATE statements in one string, e.g. "...VALUE = '2.1.0' WHERE NAME =
		// 'MonitorPlugin';UPDATE ...". Whatever runs it must accept several statements or split on
		// ';'. The METAINFO rows must already exist, as the schema script inserts them.
		mSql4VersionUpdate = "UPDATE METAINFO SET VALUE = '" + ADMINCNETER_VERSION4TOTAL + "' WHERE NAME = 'MonitorPlugin';"
								+ "UPDATE METAINFO SET VALUE = '" + PROTOCOL_VERSION4TOTAL + "' WHERE NAME = 'Version4Protocol';";
		
		return mSql4VersionUpdate;
	}

	/**
	 * Builds the script that creates the monitor metadata tables and inserts the version and base rows.
	 */
	public static String getSql4DbSchema()
	{    	
		// Tables are created first, then the inserts run. Identity columns start at 0, so in fresh
		// tables the base AMS_USER_OBJECT row gets SEQ_ID 0 with a null PARENT_ID. The base
		// MONITOR_COLLECTION row then points at MONITOR_ID 0 and PARENT_ID 0, which is its own
		// SEQ_ID, so the user object insert must come before it. ON DELETE CASCADE runs from
		// AMS_USER_OBJECT down through collections, entries, queries, series names, widget sizes
		// and thresholds. Deleting a user object therefore removes all of them.
		mSql4InitialDbSchema = "CREATE TABLE METAINFO ("
			+ "  NAME        VARCHAR(128) PRIMARY KEY, "
			+ "VALUE       VARCHAR(128)"
			+ "    );"
			
			+ "CREATE TABLE AMS_USER_OBJECT ("
			+ "  AI_ID          INT  , "
			+ "PARENT_ID       INT  REFERENCES AMS_USER_OBJECT(SEQ_ID) ON DELETE CASCADE, "
			+ "SEQ_ID          INT  GENERATED ALWAYS AS IDENTITY (START WITH 0, INCREMENT BY 1) UNIQUE, "
			+ "OBJECT_TYPE     INT  NOT NULL, "
			+ "OBJECT_NAME     VARCHAR (128) NOT NULL, "
			+ "MONITOR_TYPE    INT, "
			+ "PRIMARY KEY    (AI_ID, OBJECT_NAME)"
			+ ");"
			
			+ "CREATE TABLE MONITOR_COLLECTION ("
			+ "MONITOR_ID      INT  REFERENCES AMS_USER_OBJECT (SEQ_ID) ON DELETE CASCADE , "
			+ "PARENT_ID       INT  REFERENCES MONITOR_COLLECTION(SEQ_ID) ON DELETE CASCADE, "
			+ "SEQ_ID          INT  GENERATED ALWAYS AS IDENTITY (START WITH 0, INCREMENT BY 1) UNIQUE, "
			+ "COLLECTION_NAME VARCHAR (128) NOT NULL, "
			+ "COLUMN_COUNT    INT  NOT NULL, "
			+ "PRIMARY KEY     (MONITOR_ID, COLLECTION_NAME)"
			+ ");"
			
			+ "CREATE TABLE MONITOR_ENTRY ("
			+ "  MONITOR_ID      INT  REFERENCES AMS_USER_OBJECT (SEQ_ID) ON DELETE CASCADE, "
			+ "COLLECTION_ID   INT  REFERENCES MONITOR_COLLECTION (SEQ_ID) ON DELETE CASCADE, "
			+ "SEQ_ID          INT  GENERATED ALWAYS AS IDENTITY (START WITH 0, INCREMENT BY 1) UNIQUE, "
			+ "ENTRY_NAME      VARCHAR (128) NOT NULL, "
			+ "ENTRY_TYPE      INT    NOT NULL, "
			+ "VIEW_TYPE       INT DEFAULT 1 NOT NULL, "
			+ "PRIMARY KEY     (MONITOR_ID, COLLECTION_ID, ENTRY_NAME)"
			+ ");"
			
			+ "CREATE TABLE MONITOR_QUERY ("
			+ "  ENTRY_ID        INT  REFERENCES MONITOR_ENTRY (SEQ_ID) ON DELETE CASCADE, "
			+ "SEQ_ID          INT  GENERATED ALWAYS AS IDENTITY (START WITH 0, INCREMENT BY 1) UNIQUE, "
			+ "QUERY_STRING    VARCHAR(32672)  NOT NULL, "
			+ "DATA_SOURCE     INT  NOT NULL, "
			+ "COLUMN_COUNT    INT  DEFAULT 1 NOT NULL, "
			+ "PRIMARY KEY     (ENTRY_ID, SEQ_ID)"
			+ ");"
			
			+ "CREATE TABLE MONITOR_SERIES_NAME ("
			+ "  ENTRY_ID        INT  REFERENCES MONITOR_ENTRY (SEQ_ID) ON DELETE CASCADE, "
			+ "SEQ_ID          INT  GENERATED ALWAYS AS IDENTITY (START WITH 0, INCREMENT BY 1) UNIQUE, "
			+ "SERIES_NAME     VARCHAR(128), "
			+ "PRIMARY KEY     (ENTRY_ID, SEQ_ID)"
			+ ");"
			
			+ "CREATE TABLE MONITOR_WIDGET_SIZE ("
			+ "ENTRY_ID        INT  REFERENCES MONITOR_ENTRY (SEQ_ID) ON DELETE CASCADE, "
			+ "WIDGET_TYPE     INT  NOT NULL, "
			+ "HEIGHT          INT  NOT NULL, "
			+ "WIDTH           INT  NOT NULL, "
			+ "MAX_AGE         INT  NOT NULL, "
			+ "PRIMARY KEY     (ENTRY_ID, WIDGET_TYPE)"
			+ ");"
			
			+ "CREATE TABLE MONITOR_THRESHOLD ("
			+ "ENTRY_ID        INT  REFERENCES MONITOR_ENTRY (SEQ_ID) ON DELETE CASCADE, "
			+ "SEQ_ID          INT  GENERATED ALWAYS AS IDENTITY (START WITH 0, INCREMENT BY 1) UNIQUE, "
			+ "COMPARISON_TYPE INT  NOT NULL, "
			+ "YELLOW          VARCHAR(128)  NOT NULL, "
			+ "RED             VARCHAR(128)  NOT NULL, "
			+ "PRIMARY KEY     (ENTRY_ID, SEQ_ID)"
			+ ");"
			
			+ "INSERT INTO METAINFO (NAME, VALUE) VALUES ('MonitorPlugin', '" + ADMINCNETER_VERSION4TOTAL + "');"
			+ "INSERT INTO METAINFO (NAME, VALUE) VALUES ('Version4Protocol', '" + PROTOCOL_VERSION4TOTAL + "');"
			
            + "INSERT INTO AMS_USER_OBJECT (AI_ID, OBJECT_TYPE, OBJECT_NAME ) VALUES (0, 0, 'BASE_NAME:AMS_USER_OBJECT');"
			+ "INSERT INTO MONITOR_COLLECTION (MONITOR_ID, PARENT_ID, COLLECTION_NAME, COLUMN_COUNT) VALUES (0, 0, 'BASE_NAME:MONITOR_COLLECTION', 0);";
		
		// Returned as one string, so running it needs an executor that accepts several
		// ';'-separated statements.
		return mSql4InitialDbSchema;
	}
}
