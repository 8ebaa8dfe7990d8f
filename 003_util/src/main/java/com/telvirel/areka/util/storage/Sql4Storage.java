/*
 * Builds the SQL text that creates the storage tables (METAINFO, PLATFORM, MR, AGENT, AI) and
 * seeds them with version rows and a default row per object table. The static initializer first
 * turns the major/minor/patch constants into dotted version strings, which getSql4DbSchema then
 * embeds in the METAINFO inserts. Class initialization runs that block before any static method
 * can be called, so the strings are always set when the schema is built. getSql4Alter and
 * getSql4VersionUpdate each create a fresh value on every call and store it in a shared static
 * field.
 */
package com.telvirel.areka.util.storage;

public class Sql4Storage {

    /**
     * Dotted form of the three admin center numbers below; with the current constants it is
     * "1.1.1".
     */
    public static final String ADMINCNETER_VERSION4TOTAL;
    public static final int ADMINCNETER_VERSION4MAJOR = 1;
    public static final int ADMINCENTER_VERSION4MINOR = 1;
    public static final int ADMINCENTER_VERSION4PATCH = 1;
    
    /**
     * Dotted form of the protocol numbers below; with the current constants it is "1.0.0".
     */
    public static final String PROTOCOL_VERSION4TOTAL;
    public static final int PROTOCOL_VERSION4MAJOR = 1;
    public static final int PROTOCOL_VERSION4MINOR = 0;
    public static final int PROTOCOL_VERSION4PATCH = 0;
    
    /**
     * Both blank finals must be assigned exactly once in this block, or the class does not
     * compile.
     */
    static
    {
        /*
         * build version string
         */
        StringBuilder sb;
        
        /*
         * adminCenter string
         */
        sb = new StringBuilder();
        // Appends each number followed by a dot, except the patch number, so 1, 1, 1 becomes
        // "1.1.1".
        sb.append(String.valueOf(ADMINCNETER_VERSION4MAJOR)).append(".");
        sb.append(String.valueOf(ADMINCENTER_VERSION4MINOR)).append(".");
        sb.append(String.valueOf(ADMINCENTER_VERSION4PATCH));
        
        ADMINCNETER_VERSION4TOTAL = sb.toString();
        
        /*
         * protocol string
         */
        sb = new StringBuilder();
        // A new builder is used here so that the protocol string does not start with the admin
        // center digits.
        sb.append(String.valueOf(PROTOCOL_VERSION4MAJOR)).append(".");
        sb.append(String.valueOf(PROTOCOL_VERSION4MINOR)).append(".");
        sb.append(String.valueOf(PROTOCOL_VERSION4PATCH));
        
        PROTOCOL_VERSION4TOTAL = sb.toString();
    }
    
    /**
     * Shared by all callers and replaced on each call to getSql4Alter.
     */
    private static String[][] mSql4Alter;
    
    
    /**
     * Creates a new 2 by 2 array on each call with all four entries null, replacing the array held
     * in the field.
     */
    public static String[][] getSql4Alter(){
        mSql4Alter = new String[2][2];
        
        return mSql4Alter;
    }
    
    /**
     * Returns an empty string and stores it in the shared field on each call.
     */
    public static String getSql4VersionUpdate(){
        mSql4VersionUpdate = "";
        
        return mSql4VersionUpdate;
    }
    
    private static String mSql4VersionUpdate;
    
    /**
     * Statements are joined with ';' and no newline between them, so the caller must run a
     * multi-statement script or split it. PLATFORM is created before the tables that reference it,
     * and AGENT before AI.
     */
    public static String getSql4DbSchema() {
        StringBuffer sbSql4DbSchema = new StringBuffer();
        
        sbSql4DbSchema.append("CREATE TABLE METAINFO");
        sbSql4DbSchema.append(" (");
        sbSql4DbSchema.append("  NAME        VARCHAR(128) PRIMARY KEY");
        sbSql4DbSchema.append(", VALUE       VARCHAR(128)");
        sbSql4DbSchema.append(" );");
        sbSql4DbSchema.append("CREATE TABLE PLATFORM");
        sbSql4DbSchema.append(" (");
        sbSql4DbSchema.append("  OBJ_ID \t\tINT \tPRIMARY KEY");
        sbSql4DbSchema.append(" , ADDRESS \t\tVARCHAR(64) UNIQUE NOT NULL");
        sbSql4DbSchema.append(" , DISPLAY_NAME VARCHAR(128)");
        sbSql4DbSchema.append(" );");
        sbSql4DbSchema.append("CREATE TABLE MR");
        sbSql4DbSchema.append(" (");
        // OBJ_ID is only unique; the key is (PLATFORM_ID, PORT), so a platform holds one MR per
        // port value. PORT, at up to five characters, fits "65535".
        sbSql4DbSchema.append("   OBJ_ID \t\tINT \tUNIQUE NOT NULL");
        sbSql4DbSchema.append(" , DISPLAY_NAME VARCHAR (128)");
        sbSql4DbSchema.append(" , PLATFORM_ID  INT  REFERENCES PLATFORM(OBJ_ID) ON DELETE CASCADE");
        sbSql4DbSchema.append(" , PORT\t\t\tVARCHAR (5)");
        sbSql4DbSchema.append(" , DB_TYPE      VARCHAR (128)");
        sbSql4DbSchema.append(" , DB_NAME      VARCHAR (128)");
        sbSql4DbSchema.append(" , USER_ID \t\tVARCHAR (128)");
        sbSql4DbSchema.append(" , PASSWORD\t\tVARCHAR (128)");
        sbSql4DbSchema.append(" , NLS\t\t\tVARCHAR (128)");
        sbSql4DbSchema.append(" , DRIVER_LOCATION\tVARCHAR (1024)");
        sbSql4DbSchema.append(" , PRIMARY KEY (PLATFORM_ID, PORT)");
        sbSql4DbSchema.append(" );");
        sbSql4DbSchema.append("CREATE TABLE AGENT");
        sbSql4DbSchema.append(" (");
        sbSql4DbSchema.append("   OBJ_ID \t\tINT \tUNIQUE NOT NULL");
        sbSql4DbSchema.append(" , DISPLAY_NAME VARCHAR (128)");
        sbSql4DbSchema.append(" , PLATFORM_ID  INT  REFERENCES PLATFORM(OBJ_ID) ON DELETE CASCADE");
        sbSql4DbSchema.append(" , PORT\t\t\tVARCHAR (5)");
        sbSql4DbSchema.append(" , USER_ID \t\tVARCHAR (128)");
        sbSql4DbSchema.append(" , PASSWORD\t\tVARCHAR (128)");
        // Unlike PLATFORM_ID, MR_ID has no REFERENCES clause, so deleting an MR row neither
        // cascades to nor is blocked by agent rows.
        sbSql4DbSchema.append(" , MR_ID  \t\tINT ");
        sbSql4DbSchema.append(" , PRIMARY KEY (PLATFORM_ID, PORT)");
        sbSql4DbSchema.append(" );");
        sbSql4DbSchema.append("CREATE TABLE AI");
        sbSql4DbSchema.append(" (");
        sbSql4DbSchema.append("   OBJ_ID \t\t\tINT \tUNIQUE NOT NULL");
        sbSql4DbSchema.append(" , DISPLAY_NAME \tVARCHAR (128)");
        sbSql4DbSchema.append(" , PLATFORM_ID  \tINT  REFERENCES PLATFORM(OBJ_ID) ON DELETE CASCADE");
        sbSql4DbSchema.append(" , PORT\t\t\t\tVARCHAR (5)");
        sbSql4DbSchema.append(" , DB_NAME      \tVARCHAR (128)");
        sbSql4DbSchema.append(" , USER_ID \t\t\tVARCHAR (128)");
        sbSql4DbSchema.append(" , PASSWORD\t\t\tVARCHAR (128)");
        sbSql4DbSchema.append(" , NLS\t\t\t\tVARCHAR (128)");
        sbSql4DbSchema.append(" , DRIVER_LOCATION\tVARCHAR (1024)");
        // AI rows are deleted when either their platform or their agent is deleted.
        sbSql4DbSchema.append(" , AGENT_ID  \t\tINT  REFERENCES AGENT(OBJ_ID) ON DELETE CASCADE");
        sbSql4DbSchema.append(" , AID\t\t  \t\tVARCHAR (128)");
        sbSql4DbSchema.append(" , INSTALLED_PATH \tVARCHAR (1024)");
        sbSql4DbSchema.append(" , PRIMARY KEY (PLATFORM_ID, PORT)");
        sbSql4DbSchema.append(" );");

        // The stored values come from the static block: "1.1.1" and "1.0.0".
        sbSql4DbSchema.append("INSERT INTO METAINFO (NAME, VALUE)")
                                .append(" VALUES ('Version4AdminCenter', '")
                                .append(ADMINCNETER_VERSION4TOTAL)
                                .append("');");
        sbSql4DbSchema.append("INSERT INTO METAINFO (NAME, VALUE)")
                                .append(" VALUES ('Version4Protocol', '")
                                .append(PROTOCOL_VERSION4TOTAL)
                                .append("');");
        /*
         * create Default Object 
         */
        sbSql4DbSchema.append("INSERT INTO PLATFORM (OBJ_ID, ADDRESS, DISPLAY_NAME)")
                                .append(" VALUES (-1, '-1', '');");
        // Each default row uses -1 as its id, platform id and port. The PLATFORM -1 row is
        // inserted just before, so the PLATFORM_ID references here resolve.
        sbSql4DbSchema.append("INSERT INTO MR (  OBJ_ID, DISPLAY_NAME, PLATFORM_ID, PORT, DB_TYPE,")
                                .append("  DB_NAME, USER_ID, PASSWORD, NLS, DRIVER_LOCATION) ")
                                .append(" VALUES ( -1, '', -1, '-1', '', '', '', '', '', '');");
        // The AGENT -1 row must precede the AI insert, whose AGENT_ID -1 references it.
        sbSql4DbSchema.append("INSERT INTO AGENT (  OBJ_ID, DISPLAY_NAME, PLATFORM_ID, PORT, USER_ID, ")
                                .append(" PASSWORD, MR_ID )")
                                .append(" VALUES ( -1, '', -1, '-1', '', '', -1);");
        sbSql4DbSchema.append("INSERT INTO AI (OBJ_ID, DISPLAY_NAME, PLATFORM_ID, PORT, DB_NAME, ")
                                .append(" USER_ID, PASSWORD, NLS, DRIVER_LOCATION, AGENT_ID, AID, ")
                                .append(" INSTALLED_PATH) ")
                                .append(" VALUES ( -1, '', -1, '-1', '', '', '', '', '', -1, '', '');");
        
        return sbSql4DbSchema.toString();
    }

}
