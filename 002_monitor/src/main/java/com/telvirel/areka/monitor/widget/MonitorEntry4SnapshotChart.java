/*
 * Collects one snapshot of numeric values per call, query by query. Database-sourced queries run
 * as SQL and add mColumnCounts[i] values each, while every other query asks the agent for one OS
 * reading. The values go into a flat array sized by the series names, written in query order at a
 * running offset. A missing source or a failed read leaves -1 in a slot instead of stopping the
 * collection. mMaxAge holds a positive age limit and falls back to the default.
 */
package com.telvirel.areka.monitor.widget;

import com.telvirel.areka.monitor.comm.DataSource;
import com.telvirel.areka.monitor.comm.DataSource4Agent;
import com.telvirel.areka.monitor.util.DbManager4Monitor;
import com.telvirel.areka.util.common.SystemProperty;
import com.telvirel.areka.util.storage.LoggableStatement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MonitorEntry4SnapshotChart extends MonitorEntry4Snapshot2Dim {

    private int mMaxAge = SNAPSHOT_CHART_DEFAULT_MAXAGE;

    public MonitorEntry4SnapshotChart(Monitor aMonitor, String aName, String[] aQueries,
            int[] aColumnCounts, int[] aDataSources, String[] aSeriesNames) {
        super(aMonitor, aName, ME_TYPE_SNAPSHOT_CHART, aQueries,
                aColumnCounts, aDataSources, aSeriesNames);
    }

    public void setMaxAge(int aMaxAge) {
        // Zero or a negative value restores SNAPSHOT_CHART_DEFAULT_MAXAGE instead of being stored.
        if(aMaxAge > 0) {
            mMaxAge = aMaxAge;
        } else {
            mMaxAge = SNAPSHOT_CHART_DEFAULT_MAXAGE;
        }
    }

    public int getMaxAge() {
        return mMaxAge;
    }

    public double[] getData(Connection con, DataSource4Agent dataSource4Agent) {
        double[] tmpArr4AI = null, tmpArr4Agent = null;
        // The length comes from the series names, so it must equal the column counts of all
        // database queries plus one for each other query; a database query with 2 columns plus one
        // agent query needs 3 names.
        double[] result = new double[mSeriesNames.length]; 
        // sum is the next free slot: a database query with 2 columns fills slots sum and sum+1,
        // and an agent query fills one.
        for(int i = 0, sum = 0; i < mQueries.length; i++) {
            // data source 3 is read from the database, everything else from the agent
            if(mDataSources[i] == DataSource.DATASOURCE_ID_AI) {
                tmpArr4AI = getDataFromAI(con, i);
                for(int j = 0; j < mColumnCounts[i]; j++) {
                    result[sum++] = tmpArr4AI[j];
                }
            } else {
                result[sum++] = getDataFromAgent(dataSource4Agent, i);
            }
        }
        return result;
    }

    /**
     * Every slot starts at -1, so a null connection, an empty result or a failed query still
     * returns colCnt values.
     */
    private double[] getDataFromAI(Connection con, int aIndex) {
        int colCnt = mColumnCounts[aIndex];
        double[] result = new double[colCnt];
        for(int i = 0; i < colCnt; i++) {
            result[i] = -1;
        }
        if(con == null) return result;
        
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            if(mLogger.isDebugEnabled()) {
                // With debug on, a LoggableStatement is used so its query text can be logged; the
                // cast in the log call below depends on this choice.
                pStmt = new LoggableStatement(con, mQueries[aIndex]);
            } else {
                pStmt = con.prepareStatement(mQueries[aIndex]);
            }
            if(mLogger.isDebugEnabled()) mLogger.debug(new StringBuilder(
                    "\nQUERY: ")
                    .append(((LoggableStatement)pStmt).getQueryString())
                    .toString());
    
            rs = pStmt.executeQuery();
            // Only the first row is read; column i+1 as text becomes slot i, and text that does
            // not parse leaves -1.
            if(rs.next()) {
                for(int i = 0; i < colCnt; i++) {
                    try {
                        result[i] = new Double(rs.getString(i + 1));
                    } catch(NumberFormatException nfe) {
                        result[i] = -1;
                    }
                }
            }
        } catch(SQLException sqlEx) {
            mLogger.error(DbManager4Monitor.getDefault()
                .getSQLExceptionInformation(sqlEx));
            // SQL states 08003 and 08S01 mean the connection was lost, so it is closed; any error
            // from close is ignored.
            if("08003".equalsIgnoreCase(sqlEx.getSQLState())
                    || "08S01".equalsIgnoreCase(sqlEx.getSQLState())) { // closed
                                                                        // connection
                try {
                    con.close();
                } catch(SQLException e1) {
                    // ignored, the values stay at -1
                }
            }
        } catch(NullPointerException nullEx) {
            mLogger.error(nullEx.getMessage());
        } finally {
            // The result set and the statement are released in finally on both the success and the
            // failure path.
            DbManager4Monitor.getDefault().closeResource(rs);
            DbManager4Monitor.getDefault().closeResource((Statement)pStmt);
        }
        return result;
    }

    private double getDataFromAgent(DataSource4Agent dataSource4Agent, int aIndex) {
        double result = -1;
        // With no agent the reading stays -1.
        if(dataSource4Agent == null) return result;
        String measurement = dataSource4Agent.getOsInfo(mQueries[aIndex]);
        // A null or empty reply also leaves -1; otherwise the text is parsed as a double.
        if(measurement != null && measurement.length() > 0) {
            result = Double.valueOf(measurement);
        }
        if(mLogger.isDebugEnabled()) {
            mLogger.debug(new StringBuilder(
                    String.valueOf(SystemProperty.getNewLines(1)))
                .append("SnapshotChart- ")
                .append(mQueries[aIndex]).append(":").append(result).toString());
        }
        return result;
    }
}
