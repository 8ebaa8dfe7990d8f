/*
 * Fetches one snapshot value as a single string, either by running the entry's SQL over a JDBC
 * connection or by passing the same query text to an agent data source. getData picks the path
 * from the configured data-source id and clears the cached value first. If nothing was produced,
 * it substitutes "------" and returns the cached string. getBackgroundColor4Threshold then hands
 * that cached string to the threshold, so its colour reflects the last getData call. It relies on
 * a threshold having been set through setThreshold.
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

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

    /* String 형태로 표현된 스냅샷 정보
     * Ex) OS CPU Usage
     *      Free Memory 
     */
    public class MonitorEntry4SnapshotString extends MonitorEntry4Snapshot {

        /**
         * Cached result of the last getData call. It is read later by
         * getBackgroundColor4Threshold, so the colour and the returned text always describe the
         * same fetch.
         */
        private String     mMonitorData   = null;
        private Threshold  mThreshold     = null;
        /**
         * Chooses the fetch path in getData. Only DataSource.DATASOURCE_ID_AI uses the JDBC
         * connection; every other value goes to the agent.
         */
        private int        mDataSource    = 0;
        /**
         * Number of leading result-set columns joined by getDataFromAI. Any further columns in the
         * row are ignored.
         */
        private int        mColumnCount;
        
        public MonitorEntry4SnapshotString(Monitor aMonitor, String aName, String aQuery, 
                                           int aColumnCount, int aDataSource) {
            
            super(aMonitor, aName, ME_TYPE_SNAPSHOT_STRING);
            
            // The inherited query serves both paths. It is executed as SQL on the AI path and
            // passed unchanged to getOsInfo on the agent path.
            mQuery = aQuery;
            mColumnCount = aColumnCount;
            mDataSource = aDataSource;
        }
        
        public Threshold getThreshold() {
            
            return mThreshold;
        }

        public void setThreshold(Threshold aThreshold) {        
    
            mThreshold = aThreshold;
        }

        public int getDataSource() {
            
            return mDataSource;
        }

        public int getColumnCount() {
            
            return mColumnCount;
        }

        public void setDataSource(int aDataSource) {
        
            mDataSource = aDataSource;
        }

        public String getData(Connection aConnection, DataSource4Agent aDataSource) {

            // Cleared first so that a value from an earlier call cannot survive a fetch that
            // produces nothing.
            mMonitorData = null;            
            
            /* 3 이면 AI에서, 아니면 Agent에서 데이터를 가져온다. */
            if (mDataSource == DataSource.DATASOURCE_ID_AI) {
                getDataFromAI(aConnection);
            } else {                
                getDataFromAgent(aDataSource);
            }
            
            // Only a null is replaced, which can come from the agent. The AI path always yields a
            // non-null string, so an empty result set there returns "" rather than the
            // placeholder.
            if (mMonitorData == null){
                mMonitorData = "------";
            }
            
            return mMonitorData;
        }

        private void getDataFromAI(Connection aConnection) {
            
            PreparedStatement                    sStatement     = null;
            ResultSet                            sResultSet     = null;            
            StringBuffer                         sBuffer        = new StringBuffer();
            
            try {
                // LoggableStatement is chosen under debug so the query text can be logged. The
                // cast in the next debug block depends on both checks seeing the same debug state.
                if (mLogger.isDebugEnabled()) {
                    sStatement = new LoggableStatement(aConnection, mQuery);
                } else {
                    sStatement = aConnection.prepareStatement(mQuery);
                }
                
                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("\nQUERY: " + ((LoggableStatement)sStatement).getQueryString());
                }            
                
                sResultSet = sStatement.executeQuery();
                
                /* return single row */
                if (sResultSet.next()) {
                    for (int i = 0; i < mColumnCount; i++) {
                        
                        if (i > 0) {
                            sBuffer.append(", ");
                        }
                        
                        // JDBC columns are 1-based. For example, with mColumnCount 3 and a row
                        // (10, 20, 30) the buffer becomes "10, 20, 30". A SQL NULL is appended as
                        // the text "null".
                        sBuffer.append(sResultSet.getString(i + 1));
                    }
                }
                            
                sResultSet.close();
                sStatement.close();
                
            } catch (SQLException sqle) {
                
                mLogger.error(DbManager4Monitor.getDefault().
                              getSQLExceptionInformation(sqle));
                
                // SQLSTATE class 08 means a connection exception. For the two codes below, the
                // connection is closed so that a broken link is not reused, and any error from
                // that close is ignored.
                String sClientState = sqle.getSQLState();


                /* 연결이 끊어진 상태이면 connection을 닫는다. */
                if( ("08003".equalsIgnoreCase(sClientState) ) || 
                        ("08S01".equalsIgnoreCase(sClientState)) ) {
                    try {
                        aConnection.close();
                    } catch (SQLException se) {
                        // suppressed
                    }
                }
                
            } catch (NullPointerException sNPE) {
            } finally {
                // On the exception path, this is where the result set and statement are released.
                DbManager4Monitor.getDefault().closeResource(sResultSet);            
                DbManager4Monitor.getDefault().closeResource((Statement)sStatement);
            }
            
            // This also runs after an exception. A failure partway through a row keeps the columns
            // read so far, and a failure before any row leaves "", which getData does not replace.
            mMonitorData = sBuffer.toString();
        }

        private void getDataFromAgent(DataSource4Agent aAgent) {
        
            // The query string is the only argument the agent gets; whatever it returns, including
            // null, becomes the cached value.
            mMonitorData = aAgent.getOsInfo(mQuery);
            
            if (mLogger.isDebugEnabled()) {
                mLogger.debug(SystemProperty.getNewLines(1) + "Snapthost String- " + mQuery + 
                             ": " + mMonitorData);
            }    
        }

        public Color getBackgroundColor4Threshold() {
            
            // Uses the value cached by the most recent getData, which is never null once getData
            // has returned.
            return mThreshold.getBackgroundColor(mMonitorData);
        }

        public void createWidget(Composite aComposite,  Connection aConnection) {
            
        }        
    }
