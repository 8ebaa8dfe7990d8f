/*
 * Describes the connection property layouts and choice lists shared by the model classes. The
 * order of constants in DbProperties and AgentProperties fixes the index of each value in a node's
 * property array, since callers read props[X.ordinal()]. The label builders return arrays laid out
 * to match the display arrays built in DbMr4Base.
 */
package com.telvirel.areka.util.model;

public interface IConnInfo {
	
	/**
	 * Maps each database type constant to the JDBC driver class name to load for it.
	 */
	public static enum DbTypes {
		
		Telvirel("Telvirel.jdbc.driver.TelvirelDriver"),
		MySQL("com.mysql.jdbc.Driver"), 
		Oracle("oracle.jdbc.driver.OracleDriver"), 
		MS_SQL("com.microsoft.sqlserver.jdbc.SQLServerDriver"), 
		DB2("com.ibm.db2.jcc.DB2Driver"),
		Derby("org.apache.derby.jdbc.ClientDriver");
		
		private String mClassName;
		
		private DbTypes(String className){
			mClassName = className;
		}
		
		/**
		 * Matches the constant name case-insensitively and returns null when nothing matches.
		 */
		public static DbTypes getEnumConstant(String aName) {
			for (DbTypes dbType : DbTypes.values()) {
				if(aName.equalsIgnoreCase(dbType.name())) {
					return dbType;
				}
			}
			return null;
		}
		
		public String getClassName(){
			return mClassName;
		}
		
		/**
		 * Matches against the constant name (toString of an enum), returning its ordinal or -1.
		 */
		public static int getIndex(String aName) {
			int result = -1;
			for (DbTypes dbType : DbTypes.values()) {
				if(aName.equalsIgnoreCase(dbType.toString())) {
					return dbType.ordinal();
				}
			}
			return result;
		}
	}
	/**
	 * Reordering or inserting constants shifts every stored property index, since ordinals are
	 * used directly as array positions.
	 */
	public static enum DbProperties {
		
		ADDRESS("DB Address", "ex.) 192.168.1.10", 3, false), 
		PORT("DB Port", "ex.) 21135", 5, false), 
		DBTYPE("DB Type", "ex.) Telvirel", 1, false), 
		DBNAME("DB Name", "ex.) mydb", 1, false), 
		USERID("User Id", "ex.) SYS", 1, false), 
		PASSWORD("Password", "ex.) *******", 1, false),
		/**
		 * The two client-only properties (NLS and driver location) are left out of
		 * DbMr4Base.hasEqualProps.
		 */
		NLS("NLS for Client", "ex.) US7ASCII", 4, true), 
		DRIVERLOCATION("JDBC Drvier", "", 1, true);
		
		private String mLabel;
		private String mDefaultValue;
		private int mValidType;
		private boolean mProp4ClientOnly;
		
		private DbProperties(String label, String defaultValue, int validType, boolean prop4ClientOnly){
			mLabel = label;
			mDefaultValue = defaultValue;
			mValidType = validType;
			mProp4ClientOnly = prop4ClientOnly;
		}
		
		public boolean isProp4ClientOnly(){
			return mProp4ClientOnly;
		}
		
		public String getDefaultValue(){
			return mDefaultValue;
		}
		
		public String getLabel(){
			return mLabel;
		}
		
		public int getValidType(){
			return mValidType;
		}
		
		public static DbProperties getEnumConstant(int ordinal) {
			for (DbProperties sysRole : DbProperties.values()) {
				if(sysRole.ordinal() == ordinal) {
					return sysRole;
				}
			}
			return null;
		}	
		
		/**
		 * Drops DBTYPE, so the array holds 7 of the 8 labels.
		 */
		public static String[] getLabels4Ai(){
			String[] labels = new String[DbProperties.values().length-1];
			
			int ii = 0;
			for(DbProperties prop: DbProperties.values()){
				if(prop != DbProperties.DBTYPE) {
					labels[ii++] = prop.getLabel();
				}
			}
			return labels;
		}
		
		/**
		 * Length 8: two fixed leading labels, then the 6 properties left after dropping NLS and
		 * DBTYPE, with the driver shown as "JDBC file".
		 */
		public static String[] getLabels4AiUpdateFromAmond(){
			String[] labels = new String[DbProperties.values().length];
			
			int ii = 0;
			labels[ii++] = "DB Signature";
			labels[ii++] = "Installed Path";
			
			for(DbProperties prop: DbProperties.values()){
				if(prop == DbProperties.DRIVERLOCATION) {
					labels[ii++] = "JDBC file";
				}else if(prop != DbProperties.NLS && prop != DbProperties.DBTYPE){
					labels[ii++] = prop.getLabel();	
				}
			}
			return labels;
		}
		
		public static String[] getLabels4Mr(){
			String[] labels = new String[values().length];
			
			int ii =0;
			for(DbProperties prop: values()){
				labels[ii++] = prop.getLabel();
			}
			return labels;
		}
		
		/**
		 * Length 7, dropping NLS and renaming the driver slot, in the same order as
		 * DbMr4Base.getProps2DisplayUpdateFromAmond.
		 */
		public static String[] getLabels4MrUpdateFromAmond(){
			String[] labels = new String[values().length-1];
			
			int ii =0;
			for(DbProperties prop: values()){
				if(prop == DbProperties.DRIVERLOCATION) {
					labels[ii++] = "JDBC file";
				}else if(prop != DbProperties.NLS){
					labels[ii++] = prop.getLabel();
				}
			}
			return labels;
		}
	}

	/**
	 * Ordinals index agent property arrays; PORT is read this way by DbPlatform4Base.isUniquePort.
	 */
	public static enum AgentProperties {
		
		ADDRESS("Address", "192.168.3.180", 3), 
		PORT("Port", "ex.) 21136", 5), 
		USERID("User Id", "ex.) SYS", 1), 
		PASSWORD("Password", "ex.) MANAGER", 1);
		
		private String mLabel;
		private String mDefaultValue;
		private int mValidType;
		
		private AgentProperties(String label, String defaultValue, int validType){
			mLabel = label;
			mDefaultValue = defaultValue;
			mValidType = validType;
		}
		
		public String getDefaultValue(){
			return mDefaultValue;
		}
		
		public String getLabel(){
			return mLabel;
		}
		
		public int getValidType(){
			return mValidType;
		}
		
		/**
		 * Returns the constant with that ordinal, or null when the ordinal is out of range.
		 */
		public static AgentProperties getEnumConstant(int ordinal) {
			for (AgentProperties sysRole : AgentProperties.values()) {
				if(sysRole.ordinal() == ordinal) {
					return sysRole;
				}
			}
			return null;
		}
		
		public static String[] getLabels(){
			String[] labels = new String[values().length];
			
			int ii =0;
			for(AgentProperties prop: values()){
				labels[ii++] = prop.getLabel();
			}
			return labels;
		}
	}
	
	public static enum NlsType{
		US7ASCII("US7ASCII"),
		KSC5601("KSC5601"),
		MS949("MS949"),
		EUCJP("EUC-JP"),
		SHIFTJIS("SHIFTJIS"),
		GB231280("GB231280"),
		BIG5("BIG5"),
		UTF8("UTF8");
		
		private String mNlsName;
		
		private NlsType(String name){
			mNlsName = name;
		}
		
		public String getNlsName() {
			return mNlsName;
		}
		
		/**
		 * Compares with the constant name, not getNlsName, so "EUCJP" gives its index while
		 * "EUC-JP" gives -1.
		 */
		public static int getIndex(String aName) {
			int result = -1;
			for (NlsType dbType : NlsType.values()) {
				if(aName.equalsIgnoreCase(dbType.toString())) {
					return dbType.ordinal();
				}
			}
			return result;
		}
	}
}
