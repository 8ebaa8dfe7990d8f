/*
 * Defines the catalogue of XML-RPC calls: each Methods constant is one remote call and carries an
 * ordered list of element names tied to it, which is empty when none are named. getMethodName
 * turns a constant into its remote name by adding the "AMOND." prefix, and getMethod maps a bare
 * name back to its constant. SUCCESS_CODE is the status text that the result classes compare
 * against.
 */
package com.telvirel.areka.util.model.xmlrpc;

@SuppressWarnings("nls")
public interface XmlRpcProtocol {
	/**
	 * XmlRpcResult.hasError and XmlRpcResult4Boolean.getValue match this ignoring case, so
	 * "SUCCESS" also counts as success.
	 */
	String SUCCESS_CODE = "Success";
	
	/**
	 * Constant names go unchanged into the remote name, so renaming a constant changes the call
	 * that is sent, and getMethod then no longer finds the old name.
	 */
	public enum Methods {
		// AMOND
			getAmondVersion(new String[] {
					"Version"
			}),
		
		// AI
			hasAi(new String[0]), 
			getAi(new String[] {
					"AID",
					"HOME_PATH",
					"PORT",
					"DB_NAME",
					"USER_ID",
					"PASSWORD"
			}),
			getAiDriver(new String[0]),
			
		// MR
			hasMr(new String[0]),
			getMr(new String[] {
					"ADDRESS",
					"PORT",
					"DB_TYPE",
					"DB_NAME",
					"USER_ID",
					"PASSWORD"
			}),
			removeMr(new String[0]),
			addMr(new String[] {
					"ADDRESS",
					"PORT",
					"DB_TYPE",
					"DB_NAME",
					"USER_ID",
					"PASSWORD",
					"NLS4AMOND",
					"DRIVER"
			}),
			
			startAi(new String[0]),
			stopAi(new String[0]),
			getMrDriver(new String[0]),
			
		// OS INFO
			getOsInfoList(new String[] {
					"JOB_NAME",
					"ACTIVATED",
					"STATE",
					"CYCLE_TIME",
					"REMOVE_OLDER_THAN",
					"QUERY_STRING",
					"STATE_DESCRIPTION"
			}),
			getOsInfo(new String[] {
					"VALUE"
			}),
			getOsInfoArray(new String[0]),
			
		// PROFILE JOB
			getProfileJobList(new String[] {
					"JOB_NAME",
					"ACTIVATED",
					"STATE",
					"CYCLE_TIME",
					"REMOVE_OLDER_THAN",
					"QUERY_STRING",
					"STATE_DESCRIPTION"
			}),
			/**
			 * These names come from ProfileJob.Properties through name(), so they equal those
			 * constants' identifiers (for example JOB_NAME) and change if those constants are
			 * renamed.
			 */
			addProfileJob(new String[] {
					ProfileJob.Properties.JOB_NAME.name(),
					ProfileJob.Properties.ACTIVATED.name(),
					ProfileJob.Properties.CYCLE_TIME.name(),
					ProfileJob.Properties.REMOVE_OLDER_THAN.name(),
					ProfileJob.Properties.QUERY_TEXT.name()
			}),
			removeProfileJob(new String[] {
					"JOB_NAME"
			}),
			/**
			 * Uses the same five names, in the same order, as addProfileJob.
			 */
			updateProfileJob(new String[] {
					ProfileJob.Properties.JOB_NAME.name(),
					ProfileJob.Properties.ACTIVATED.name(),
					ProfileJob.Properties.CYCLE_TIME.name(),
					ProfileJob.Properties.REMOVE_OLDER_THAN.name(),
					ProfileJob.Properties.QUERY_TEXT.name()
			}),
			startProfileJob(new String[] {
					"JOB_NAME"
			}),
			stopProfileJob(new String[] {
					"JOB_NAME"
			}),
			
		// DISK INFO
			DISK_INFO_DISK_DB_DIRS(new String[] {
					"DIR_PATH",
					"TOTAL_SIZE(MB)",
					"FREE_SIZE(MB)",
					"USED_SIZE(MB)",
					"USED_BY_OTHER_SIZE(MB)",
					"FREE_USAGE(%)",
					"USED_PERC(%)",
					"USED_BY_OTHER_PERC(%)"
			}),
			/**
			 * Uses the same eight names, in the same order, as DISK_INFO_DISK_DB_DIRS, and the
			 * later DISK_INFO_ constants repeat them.
			 */
			DISK_INFO_MEM_DB_DIR(new String[] {
					"DIR_PATH",
					"TOTAL_SIZE(MB)",						
					"FREE_SIZE(MB)",
					"USED_SIZE(MB)",
					"USED_BY_OTHER_SIZE(MB)",
					"FREE_USAGE(%)",
					"USED_PERC(%)",
					"USED_BY_OTHER_PERC(%)"
			}),
			DISK_INFO_LOG_DIRS(new String[] {
					"DIR_PATH",
					"TOTAL_SIZE(MB)",						
					"FREE_SIZE(MB)",
					"USED_SIZE(MB)",
					"USED_BY_OTHER_SIZE(MB)",
					"FREE_USAGE(%)",
					"USED_PERC(%)",
					"USED_BY_OTHER_PERC(%)"
			}),
			DISK_INFO_ARCHIVE_DIRS(new String[] {
					"DIR_PATH",
					"TOTAL_SIZE(MB)",						
					"FREE_SIZE(MB)",
					"USED_SIZE(MB)",
					"USED_BY_OTHER_SIZE(MB)",
					"FREE_USAGE(%)",
					"USED_PERC(%)",
					"USED_BY_OTHER_PERC(%)"
			}),
			DISK_INFO_SERVER_MSGLOG_DIR(new String[] {
					"DIR_PATH",
					"TOTAL_SIZE(MB)",						
					"FREE_SIZE(MB)",
					"USED_SIZE(MB)",
					"USED_BY_OTHER_SIZE(MB)",
					"FREE_USAGE(%)",
					"USED_PERC(%)",
					"USED_BY_OTHER_PERC(%)"
			}),
			DISK_INFO_QP_MSGLOG_DIR(new String[] {
					"DIR_PATH",
					"TOTAL_SIZE(MB)",						
					"FREE_SIZE(MB)",
					"USED_SIZE(MB)",
					"USED_BY_OTHER_SIZE(MB)",
					"FREE_USAGE(%)",
					"USED_PERC(%)",
					"USED_BY_OTHER_PERC(%)"
			}),
			DISK_INFO_SM_MSGLOG_DIR(new String[] {
					"DIR_PATH",
					"TOTAL_SIZE(MB)",						
					"FREE_SIZE(MB)",
					"USED_SIZE(MB)",
					"USED_BY_OTHER_SIZE(MB)",
					"FREE_USAGE(%)",
					"USED_PERC(%)",
					"USED_BY_OTHER_PERC(%)"
			}),
			DISK_INFO_RP_MSGLOG_DIR(new String[] {
					"DIR_PATH",
					"TOTAL_SIZE(MB)",						
					"FREE_SIZE(MB)",
					"USED_SIZE(MB)",
					"USED_BY_OTHER_SIZE(MB)",
					"FREE_USAGE(%)",
					"USED_PERC(%)",
					"USED_BY_OTHER_PERC(%)"
			}),
			;

		/**
		 * getElements returns this same array, so a caller that writes into it changes the names
		 * for every later caller.
		 */
		private String[] mElements;
		
		Methods(String[] elements) {
			mElements = elements;
		}
		
		/**
		 * Returns zero for constants built with new String[0], such as hasAi.
		 */
		public int getElementsCount() {
			return mElements.length;
		}
		
		public String[] getElements() {
			return mElements;
		}
		
		/**
		 * For example, getAi gives "AMOND.getAi".
		 */
		public String getMethodName() {
			return new StringBuilder("AMOND.").append(this.name()).toString();
		}
		
		/**
		 * Takes the bare constant name, not the prefixed one: "getAi" works, "AMOND.getAi" throws
		 * IllegalArgumentException, and null throws NullPointerException.
		 */
		public static Methods getMethod(String methodName) {
			return Enum.valueOf(Methods.class, methodName);
		}
	};
}
