/*
 * Fills one table of current values from either a SQL query on the database instance or an OS-info
 * request to an agent, chosen by the entry's first data source. Each stored row holds the values
 * followed by one threshold status per value. Column names and thresholds are taken from the
 * monitor entry at construction. A failed read clears the list through initData; the SQL path
 * rethrows as ArekaException, while the agent path only logs.
 */
package com.telvirel.areka.monitor.widget;

import com.telvirel.areka.monitor.comm.DataSource;
import com.telvirel.areka.monitor.comm.DataSource4Agent;
import com.telvirel.areka.monitor.util.DbManager4Monitor;
import com.telvirel.areka.util.common.ArekaException;
import com.telvirel.areka.util.storage.LoggableStatement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class DataModel4Snapshot2Dim extends DataModel4TwoDim
{
    private MonitorEntry4Snapshot2Dim mMonitorEntry4Snapshot = null;



    public DataModel4Snapshot2Dim(MonitorEntry4Snapshot2Dim monitorEntry4Snapshot)
    {
        mIsMetaBinded = false;
        mMonitorEntry4Snapshot = monitorEntry4Snapshot;
        // Thresholds and series names come from the entry, and column names are never replaced
        // from query metadata.
        mThresholds = mMonitorEntry4Snapshot.getThresholds();
        mColNames = mMonitorEntry4Snapshot.getSeriesNames();
        initData();
    }



    @Override
    protected void initData()
    {
        mIsMetaBinded = false;
        // Clearing the bound flag makes the next SQL refresh read the metadata again.
        mDBRowListAll = new DBRowList4Snapshot2Dim(0);
    }



    public void updateData(Connection connection, DataSource4Agent agent) throws ArekaException
    {
        // 3: database instance, 4: agent
        switch (mMonitorEntry4Snapshot.getDataSource(0))
        {
            case DataSource.DATASOURCE_ID_AI:
                updateData4Ai(connection);
                break;
            case DataSource.DATASOURCE_ID_AGENT:
                updateData4Agent(agent);
                break;
            default:
                // Any other source id leaves the current rows untouched.
                break;
        }
    }



    private void updateData4Agent(DataSource4Agent agent)
    {
        // A null agent keeps the previous rows.
        if(agent == null)
        {
            return;
        }

        initData();

        mDBRowListAll = new DBRowList4Snapshot2Dim(0);

        // initData has just cleared the flag, so on this path the column count is always the
        // number of series names.
        if(!mIsMetaBinded)
        {
            mMetaColumnCount = mColNames.length;
        }

        try
        {
            String[][] rowLists = agent.getOsInfoArray(mMonitorEntry4Snapshot.getQury(0));

            int rows = rowLists.length;

            if (rows < 1)
            {
                return;
            }

            // The column count comes from the first row. Every row needs at least that many cells,
            // and mThresholds at least that many entries.
            int cols = rowLists[0].length;

            for(int i = 0; i < rows; i++)
            {
                // With cols values, cells 0..cols-1 hold the raw strings and cells cols..2*cols-1
                // the statuses. With cols=3, the status of cell 1 sits at cell 4.
                Object[] row = new Object[cols * 2];

                for (int j = 0; j < cols; j++)
                {
                    row[j] = rowLists[i][j];
                    int status = (mThresholds[j]).getStatus(rowLists[i][j]);
                    mColPosition4EachStatus = j + cols;
                    row[mColPosition4EachStatus] = status;
                }

                mDBRowListAll.addDBRow(row);
            }
        }
        catch (NullPointerException e)
        {
            // Agent failures are logged only at debug level and leave an empty list, with no
            // exception reaching the caller.
            if (mLogger.isDebugEnabled())
            {
            	mLogger.debug(e.getLocalizedMessage());
            }

            initData();

            return;
        }
    }



    private void updateData4Ai(Connection connection) throws ArekaException
    {
    	PreparedStatement sql = null;
        ResultSet resultSet = null;
        ResultSetMetaData metaData = null;
        Object[] row = null;
        int maxLen;

        try
        {
            // The query is read from the entry on each call and used without table-name
            // translation.
            mQuery = mMonitorEntry4Snapshot.getQury(0);

            if (mLogger.isDebugEnabled())
            {
                sql = new LoggableStatement(connection, mQuery);
                mLogger.debug("\nQUERY: " + ((LoggableStatement)sql).getQueryString());
            }
            else
            {
                sql = connection.prepareStatement(mQuery);
            }

            resultSet = sql.executeQuery();
            metaData = resultSet.getMetaData();

            // Metadata is bound once, and later refreshes reuse its types and alignments.
            if( !mIsMetaBinded )
            {
                mMetaColumnCount = metaData.getColumnCount();
                mColSqlTypes = new int[mMetaColumnCount];
                mColMaxSizes = new int[mMetaColumnCount];
                mColAlignments = new int[mMetaColumnCount];

                for (int i = 0; i < mMetaColumnCount; i++)
                {
                   mColMaxSizes[i] = metaData.getColumnName(i + 1).length();
                   mColSqlTypes[i] = metaData.getColumnType(i + 1);
                   mColAlignments[i] = getColumnAlign(mColSqlTypes[i]);
                }

                // Unlike the history model there is no time column, so the blank thresholds cover
                // every column.
                if (mThresholds.length < 1) {
                    mThresholds = Threshold.getBlankThresholds(mMetaColumnCount);
                }

                mIsMetaBinded = true;
            }

            mDBRowListAll = new DBRowList4Snapshot2Dim(0);

            while(resultSet.next())
            {
                // Row layout is values in cells 0..N-1 and statuses in N..2N-1; with N=2 the
                // statuses land at 2 and 3.
                row = new Object[mMetaColumnCount * 2];

                for (int i = 1; i <= mMetaColumnCount; i++)
                {
                    Object object = getSqlSpecificObject(resultSet, i);

                    maxLen = mColMaxSizes[(i - 1) % mMetaColumnCount];
                    if (maxLen < object.toString().length())
                    {
                        mColMaxSizes[(i - 1) % mMetaColumnCount] = object.toString().length();
                    }

                    row[i - 1] = object;

                    // The threshold index equals the column index, so mThresholds needs at least N
                    // entries.
                    int status = (mThresholds[i - 1])
                        .getStatus(object.toString());

                    mColPosition4EachStatus = mMetaColumnCount + i - 1;
                    row[mColPosition4EachStatus] = status;
                }

                mDBRowListAll.addDBRow(row);
            }
        }
        catch(SQLException e)
        {
            // Clearing before rethrowing keeps a partly read result from being shown.
            initData();

            StringBuffer sb = new StringBuffer();
            sb.append("[WARN] SQLException occurrs");
            sb.append("\n");
            sb.append("[CAUSE] ").append(e.getMessage());
            sb.append("\n");
            sb.append("[ACTION] Please check out the SQL syntax");
            mLogger.error(sb);

            throw(new ArekaException(sb.toString()));
        }
        catch (NullPointerException e)
        {
            initData();

            StringBuffer sb = new StringBuffer();
            sb.append("[WARN] Unable to fetch datea");
            sb.append("\n");
            sb.append("[CAUSE] Connection is lost or Telvirel Instance is shut down ");
            sb.append("\n");
            sb.append("[ACTION] Please check out the status of AI, then close this view and open it again");
            mLogger.error(sb);

            throw(new ArekaException(sb.toString()));
        }
        finally
        {
            DbManager4Monitor.getDefault().closeResource(resultSet);
            DbManager4Monitor.getDefault().closeResource((Statement)sql);
        }
    }



    public DBRowList4Snapshot2Dim getDBRowList()
    {
        // Never returns null. The cast holds because every assignment to the list in this class
        // uses DBRowList4Snapshot2Dim.
        if(mDBRowListAll == null)
        {
            return new DBRowList4Snapshot2Dim(0);
        }

        return (DBRowList4Snapshot2Dim)mDBRowListAll;
    }



    @Override
	public void updateData(Connection conn) throws ArekaException
	{

	}
}
