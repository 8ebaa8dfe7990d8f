/*
 * Holds the jobs by name in insertion order under this object's lock; the constructor makes the
 * two OS jobs, which remove refuses. Scheduling runs collect on the shared scheduler at a fixed
 * delay, first at once, and a non-positive cycle falls back to 60 seconds. Each cycle opens the MR
 * and gathers rows from OsInfo or from a query on the instance. It creates the target table with
 * VARCHAR columns when missing, inserts the rows under one timestamp and deletes rows past the
 * bound. ACTIVATED follows schedule, stop and stopAll, while a cycle updates STATE and
 * STATE_DESCRIPTION only while its future is still set, so a cycle ending after cancel leaves them
 * alone.
 */
package com.telvirel.areka.stubs.amond;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Part of the AMOND stand-in: the profile jobs. A DB profile job runs its query on the instance
 * every CYCLE_TIME seconds; an OS profile job (OS_LOAD, OS_MEMORY, built in) collects the OS
 * figures its query names. Both write what they collect into the MR: AMOND_META(AMOND_ID, META_ID)
 * gives the META_ID of the instance's AID, and table T_&lt;META_ID&gt;_&lt;JOB_NAME&gt; gets one row per
 * collected row, its first column COLLECTED_TIME. REMOVE_OLDER_THAN days (when positive) bounds the
 * rows kept. ACTIVATED is what the user asked for, STATE whether the job collects; when they
 * differ, STATE_DESCRIPTION says why.
 */
class ProfileJobs {

	private static final int DEFAULT_CYCLE = 60;

	private static class Job {
		String mName;
		boolean mOs;
		boolean mActivated;
		boolean mRunning;
		String mCycle;
		String mRemoveOlderThan;
		String mQuery;
		String mDescription = "";
		ScheduledFuture<?> mFuture;
	}

	private final AmondServer mServer;
	private final ScheduledExecutorService mScheduler;
	private final Map<String, Job> mJobs = new LinkedHashMap<String, Job>();

	ProfileJobs(AmondServer aServer, ScheduledExecutorService aScheduler) {
		mServer = aServer;
		mScheduler = aScheduler;
		addOsJob("OS_LOAD", "LOAD_AVERAGE,CPU_COUNT,PROCESS_COUNT");
		addOsJob("OS_MEMORY", "MEM_TOTAL_MB,MEM_FREE_MB,MEM_USED_PERC");
	}

	private void addOsJob(String aName, String aKeys) {
		Job job = new Job();
		job.mName = aName;
		job.mOs = true;
		job.mCycle = String.valueOf(DEFAULT_CYCLE);
		job.mRemoveOlderThan = "-1";
		job.mQuery = aKeys;
		mJobs.put(aName, job);
	}

	/** rows of JOB_NAME, ACTIVATED, STATE, CYCLE_TIME, REMOVE_OLDER_THAN, QUERY_STRING, STATE_DESCRIPTION */
	synchronized Object[] list(boolean aOs) {
		List<Object> reply = new ArrayList<Object>();
		reply.add(AmondServer.SUCCESS);
		for (Job job : mJobs.values()) {
			if (job.mOs == aOs) {
				reply.add(new Object[] { job.mName, String.valueOf(job.mActivated), String.valueOf(job.mRunning),
						job.mCycle, job.mRemoveOlderThan, job.mQuery, job.mDescription });
			}
		}
		return reply.toArray();
	}

	/** @param aValues JOB_NAME, ACTIVATED, CYCLE_TIME, REMOVE_OLDER_THAN, QUERY_TEXT */
	synchronized String add(String[] aValues) {
		if (aValues[0].isEmpty() || mJobs.containsKey(aValues[0])) {
			return "The profile job name is empty or already used: " + aValues[0];
		}
		String error = check(aValues);
		if (error != null) {
			return error;
		}
		Job job = new Job();
		job.mName = aValues[0];
		mJobs.put(job.mName, job);
		return set(job, aValues);
	}

	synchronized String update(String[] aValues) {
		Job job = mJobs.get(aValues[0]);
		if (job == null) {
			return "No such profile job: " + aValues[0];
		}
		String error = check(aValues);
		return (error != null) ? error : set(job, aValues);
	}

	private static String check(String[] aValues) {
		try {
			Integer.parseInt(aValues[2]);
			Integer.parseInt(aValues[3]);
			return null;
		} catch (NumberFormatException e) {
			return "CYCLE_TIME and REMOVE_OLDER_THAN must be numbers: " + e.getMessage();
		}
	}

	private String set(Job aJob, String[] aValues) {
		aJob.mCycle = aValues[2];
		aJob.mRemoveOlderThan = aValues[3];
		if (!aJob.mOs) {
			aJob.mQuery = aValues[4];
		}
		cancel(aJob);
		if (Boolean.parseBoolean(aValues[1])) {
			schedule(aJob);
		} else {
			aJob.mActivated = false;
		}
		return AmondServer.SUCCESS;
	}

	synchronized String remove(String aName) {
		Job job = mJobs.get(aName);
		if (job == null || job.mOs) {
			return "No such DB profile job: " + aName;
		}
		cancel(job);
		mJobs.remove(aName);
		return AmondServer.SUCCESS;
	}

	synchronized String start(String aName) {
		Job job = mJobs.get(aName);
		if (job == null) {
			return "No such profile job: " + aName;
		}
		cancel(job);
		schedule(job);
		return AmondServer.SUCCESS;
	}

	synchronized String stop(String aName) {
		Job job = mJobs.get(aName);
		if (job == null) {
			return "No such profile job: " + aName;
		}
		cancel(job);
		job.mActivated = false;
		job.mDescription = "";
		return AmondServer.SUCCESS;
	}

	synchronized void stopAll() {
		for (Job job : mJobs.values()) {
			cancel(job);
			job.mActivated = false;
		}
	}

	private void schedule(Job aJob) {
		aJob.mActivated = true;
		int cycle = Integer.parseInt(aJob.mCycle);
		aJob.mFuture = mScheduler.scheduleWithFixedDelay(() -> collect(aJob), 0, cycle > 0 ? cycle : DEFAULT_CYCLE,
				TimeUnit.SECONDS);
	}

	private static void cancel(Job aJob) {
		if (aJob.mFuture != null) {
			aJob.mFuture.cancel(false);
			aJob.mFuture = null;
		}
		aJob.mRunning = false;
	}

	/** one cycle of a job: collect its rows and write them into the MR */
	private void collect(Job aJob) {
		String[] mr = mServer.getMr();
		String description = "";
		if (mr == null) {
			description = "No MR is configured at AMOND";
		} else if (!aJob.mOs && !mServer.isAiRunning()) {
			description = "The Telvirel instance is shut down";
		} else {
			try (Connection mrConn = JdbcDrivers.openMr(mr, mServer.getMrDriverFile())) {
				List<String> columns = new ArrayList<String>();
				List<String[]> rows = aJob.mOs ? collectOs(aJob, columns) : collectDb(aJob, columns);
				write(mrConn, aJob, columns, rows);
			} catch (Exception e) {
				description = e.getMessage();
			}
		}
		synchronized (this) {
			if (aJob.mFuture != null) {
				aJob.mRunning = description.isEmpty();
				aJob.mDescription = description;
			}
		}
	}

	private List<String[]> collectOs(Job aJob, List<String> aColumns) {
		OsInfo osInfo = new OsInfo(mServer);
		String[] row = aJob.mQuery.split(",");
		for (int i = 0; i < row.length; i++) {
			aColumns.add(row[i].trim());
			row[i] = osInfo.compute(row[i].trim());
		}
		List<String[]> rows = new ArrayList<String[]>();
		rows.add(row);
		return rows;
	}

	private List<String[]> collectDb(Job aJob, List<String> aColumns) throws Exception {
		String[] ai = mServer.getAiConnection();
		File driver = mServer.file(mServer.setting("ai.driver", ""));
		List<String[]> rows = new ArrayList<String[]>();
		try (Connection conn = JdbcDrivers.open(driver, JdbcDrivers.getDriverClass("Telvirel"), ai[0], ai[1], ai[2]);
				Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery(aJob.mQuery)) {
			ResultSetMetaData meta = rs.getMetaData();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				aColumns.add(meta.getColumnLabel(i).toUpperCase().replaceAll("[^A-Z0-9_]", "_"));
			}
			while (rs.next()) {
				String[] row = new String[aColumns.size()];
				for (int i = 0; i < row.length; i++) {
					row[i] = rs.getString(i + 1);
				}
				rows.add(row);
			}
		}
		return rows;
	}

	private void write(Connection aConn, Job aJob, List<String> aColumns, List<String[]> aRows) throws SQLException {
		String table = "T_" + getMetaId(aConn) + "_" + aJob.mName.toUpperCase();
		if (!exists(aConn, table)) {
			StringBuilder ddl = new StringBuilder("CREATE TABLE ").append(table).append(" (COLLECTED_TIME TIMESTAMP");
			for (String column : aColumns) {
				ddl.append(", ").append(column).append(" VARCHAR(255)");
			}
			execute(aConn, ddl.append(')').toString());
		}
		StringBuilder insert = new StringBuilder("INSERT INTO ").append(table).append(" VALUES (?");
		for (int i = 0; i < aColumns.size(); i++) {
			insert.append(", ?");
		}
		Timestamp now = new Timestamp(System.currentTimeMillis());
		try (PreparedStatement pstmt = aConn.prepareStatement(insert.append(')').toString())) {
			for (String[] row : aRows) {
				pstmt.setTimestamp(1, now);
				for (int i = 0; i < row.length; i++) {
					pstmt.setString(i + 2, row[i]);
				}
				pstmt.executeUpdate();
			}
		}
		int days = Integer.parseInt(aJob.mRemoveOlderThan);
		if (days > 0) {
			try (PreparedStatement pstmt = aConn.prepareStatement("DELETE FROM " + table + " WHERE COLLECTED_TIME < ?")) {
				pstmt.setTimestamp(1, new Timestamp(now.getTime() - TimeUnit.DAYS.toMillis(days)));
				pstmt.executeUpdate();
			}
		}
	}

	/**
	 * @return the META_ID of this agent's instance in AMOND_META, added when missing (one job at a
	 *         time: jobs started together would both add the table)
	 */
	private synchronized int getMetaId(Connection aConn) throws SQLException {
		if (!exists(aConn, "AMOND_META")) {
			execute(aConn, "CREATE TABLE AMOND_META (AMOND_ID VARCHAR(64), META_ID INT)");
		}
		String aid = mServer.setting("ai.aid", "");
		try (PreparedStatement pstmt = aConn.prepareStatement("SELECT META_ID FROM AMOND_META WHERE AMOND_ID = ?")) {
			pstmt.setString(1, aid);
			try (ResultSet rs = pstmt.executeQuery()) {
				if (rs.next()) {
					return rs.getInt(1);
				}
			}
		}
		int metaId;
		try (Statement stmt = aConn.createStatement();
				ResultSet rs = stmt.executeQuery("SELECT MAX(META_ID) FROM AMOND_META")) {
			rs.next();
			metaId = rs.getInt(1) + 1;
		}
		try (PreparedStatement pstmt = aConn.prepareStatement("INSERT INTO AMOND_META VALUES (?, ?)")) {
			pstmt.setString(1, aid);
			pstmt.setInt(2, metaId);
			pstmt.executeUpdate();
		}
		return metaId;
	}

	/** Looks in the MR's own database (its catalog, and its schema for Derby), not in every one. */
	private static boolean exists(Connection aConn, String aTable) throws SQLException {
		try (ResultSet rs = aConn.getMetaData().getTables(aConn.getCatalog(), aConn.getSchema(), aTable, null)) {
			return rs.next();
		}
	}

	private static void execute(Connection aConn, String aSql) throws SQLException {
		try (Statement stmt = aConn.createStatement()) {
			stmt.execute(aSql);
		}
	}
}
