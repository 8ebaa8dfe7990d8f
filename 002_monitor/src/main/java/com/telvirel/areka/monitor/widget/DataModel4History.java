/*
 * Runs a user query, with its table names translated for the monitored instance, and stores each
 * result row together with per-column threshold statuses. It then offers a row-range and status
 * filter over that result. updateData must run before setFilterData, because filtering reads the
 * rows and status positions that updateData fills. Charts and tables read the filtered list, which
 * updateData first sets to the whole result. A failure clears every list through initData before
 * an ArekaException is raised.
 */
package com.telvirel.areka.monitor.widget;

import com.telvirel.areka.monitor.comm.DataSource;
import com.telvirel.areka.monitor.comm.DataSource4Db;
import com.telvirel.areka.monitor.util.DbManager4Monitor;
import com.telvirel.areka.util.common.ArekaException;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.storage.LoggableStatement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Vector;

public class DataModel4History extends DataModel4TwoDim
{
    /**
     * These are the values of the any/all argument of setFilterData. Any value other than
     * CONDITION_ANY selects the all-status cell.
     */
    private static final int CONDITION_ANY = 0;
    private static final int CONDITION_ALL = 1;

    private int mAxisColIndex = -1;
    /**
     * Timestamps from the first result column, kept in row order.
     */
    private Vector<Timestamp> mTimes = null;
    private DBRowList4History mDBRowListFiltered = null;
    /**
     * The last filter arguments. Both are reset to -1 on refresh, so the next setFilterData never
     * matches them and always rebuilds.
     */
    private int mFromIndex = -1;
    private int mToIndex = -1;

    String mQueryTranslated;
    private MonitorEntry4History mMonitorEntry4History = null;

    public DataModel4History(MonitorEntry4History monitorEntry4History)
    {
        mMonitorEntry4History = monitorEntry4History;
        mIsMetaBinded = false;
    }



    private boolean getTranslatedQuery() throws NullPointerException, ArekaException
    {
        boolean isSucess = false;

        // Both data sources are reached through the entry's collection: AI supplies the id used in
        // translation, and MR is handed to the translator. The casts throw if the root is not a
        // MonitorCollection or a source is not a DataSource4Db.
        DataSource4Db dataSrc = (DataSource4Db)((MonitorCollection)mMonitorEntry4History.getMonitorRoot()).
            getAmsEntry4Monitor().getAmsRoot().getDataSource(DataSource.DATASOURCE_ID_AI);
        DataSource4Db dataSrc2 =
            (DataSource4Db)((MonitorCollection)mMonitorEntry4History.getMonitorRoot()).
                getAmsEntry4Monitor().getAmsRoot().getDataSource(DataSource.DATASOURCE_ID_MR);
        String userQuery = mMonitorEntry4History.getUserQuery();

        String qry = TranslateTableName.translateTableName(userQuery, ((DbAi4Base)dataSrc.getBaseModel()).getAid(), dataSrc2);

        // An empty translation counts as failure and leaves the previous query text in place.
        if (qry.length() > 0)
        {
            mQueryTranslated = qry;
            isSucess = true;
        }

        return (isSucess);
    }



    @Override
    protected void initData()
    {
        mIsMetaBinded = false;
        // The lists are empty but not null, so readers after a failure see zero rows.
        mDBRowListAll = new DBRowList4History(0);
        mDBRowListFiltered = new DBRowList4History(0);
        mTimes = new Vector<Timestamp>(0);
    }



    @Override
    public void updateData(Connection connection) throws ArekaException
    {
        PreparedStatement sql = null;
        ResultSet resultSet = null;
        ResultSetMetaData metaData = null;
        Object[] row = null;
        int maxLen;

        try
        {
            // With no usable query the data is cleared and nothing runs, and no exception is
            // thrown.
            if (!getTranslatedQuery())
            {
                initData();
                return;
            }

            // LoggableStatement is used only when debug logging is on, so the query string can be
            // logged.
            if (mLogger.isDebugEnabled())
            {
                sql = new LoggableStatement(connection, mQueryTranslated);
                mLogger.debug("\nQUERY: " + ((LoggableStatement)sql).getQueryString());
            }
            else
            {
                sql = connection.prepareStatement(mQueryTranslated);
            }

            resultSet = sql.executeQuery();
            metaData = resultSet.getMetaData();

            // Metadata is read only while unbound. Later refreshes reuse the names and types and
            // only widen the max sizes, so a query whose columns change needs initData to run
            // first.
            if( !mIsMetaBinded )
            {
                mMetaColumnCount = metaData.getColumnCount();
                mColNames = new String[mMetaColumnCount];
                mColSqlTypes = new int[mMetaColumnCount];
                mColMaxSizes = new int[mMetaColumnCount];
                mColAlignments = new int[mMetaColumnCount];
                // Row layout for N query columns: cell 0 holds the row number, cell 1 the time,
                // cells 2..N the values, cells N+1..2N-1 the per-column statuses, cell 2N the
                // any-status and cell 2N+1 the all-status. With N=3 a row has 8 cells and the
                // statuses sit at 4 and 5.
                mColPosition4AllStatus = 2 * mMetaColumnCount + 1;
                mColPosition4AnyStatus = mColPosition4AllStatus - 1;

                for (int i = 0; i < mMetaColumnCount; i++)
                {
                   mColNames[i] = metaData.getColumnName(i + 1);
                   mColMaxSizes[i] = metaData.getColumnName(i + 1).length();
                   mColSqlTypes[i] = metaData.getColumnType(i + 1);
                   mColAlignments[i] = getColumnAlign(mColSqlTypes[i]);
                }

                if (mThresholds.length < 1) {
                    // Blank thresholds are created only when none exist, one per value column; the
                    // time column gets none.
                    mThresholds = Threshold.getBlankThresholds(mMetaColumnCount - 1);
                }

                mIsMetaBinded = true;
            }

            mDBRowListAll = new DBRowList4History();
            mTimes = new Vector<Timestamp>();
            mFromIndex = -1;
            mToIndex = -1;
            mConditionAnyAll = -1;
            mConditionStatus = -1;

            int rowIdx = 1;

            while(resultSet.next())
            {
                row = new Object[mColPosition4AllStatus + 1];

                int anyStatus = Threshold.STATUS_ANY_INIT;
                int allStatus = Threshold.STATUS_ALL_INIT;

                // Row numbers start at 1 and go in cell 0.
                row[1 - 1] = rowIdx++;

                for (int i = 1; i <= mMetaColumnCount; i++)
                {
                    Object object = getSqlSpecificObject(resultSet, i);

                    // Since i runs 1..N, the modulo index is simply i-1. Max sizes start at the
                    // header length and grow to the widest text seen.
                    maxLen = mColMaxSizes[(i - 1) % mMetaColumnCount];

                    if (maxLen < object.toString().length())
                    {
                        mColMaxSizes[(i - 1) % mMetaColumnCount] = object.toString().length();
                    }

                    // The first result column holds the time axis
                    if (i == 1)
                    {
                        // The first column must yield a Timestamp, or the cast throws
                        // ClassCastException.
                        mTimes.add((Timestamp)object);
                        row[i] = (Timestamp)object;
                    }
                    else
                    {
                        row[i] = object;

                        // Query column i uses threshold i-2 because the time column has none. For
                        // example, column 3 uses mThresholds[1] and writes its status to cell N+2.
                        int status = (mThresholds[i - 2])
                            .getStatus(object.toString());

                        mColPosition4EachStatus = mMetaColumnCount + i - 1;
                        row[mColPosition4EachStatus] = status;

                        // Statuses are combined as bit masks: OR collects every level seen in any
                        // column, and AND keeps only levels shared by all value columns.
                        anyStatus = anyStatus | status;
                        allStatus = allStatus & status;
                    }
                }

                row[mColPosition4AnyStatus] = anyStatus;
                row[mColPosition4AllStatus] = allStatus;

                mDBRowListAll.addDBRow(row);
            }

            // The filtered list starts as the very same object as the full list, until
            // setFilterData replaces it.
            mDBRowListFiltered = (DBRowList4History)mDBRowListAll;
        }
        catch(SQLException     e)
        {
            // Each handler clears the data first, so views show nothing rather than a partial
            // result.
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
            sb.append("[CAUSE] Connection is lost or Managed Repository is shut down ");
            sb.append("\n");
            sb.append("[ACTION] Please check out the status of MR, then close this view and open it again");
            mLogger.error(sb);
            throw(new ArekaException(sb.toString()));
        }
        catch (ArekaException e)
        {
            initData();

            // The exception is rewrapped with the same message only, so the original stack trace
            // is not carried.
            throw(new ArekaException(e.getMessage()));
        }
        finally
        {
            // Runs on every path, including the early return where both resources are still null.
            DbManager4Monitor.getDefault().closeResource(resultSet);
            DbManager4Monitor.getDefault().closeResource((Statement)sql);
        }
    }



    public void setFilterData(int filterStartDbRow, int filterEndDbRow, int anyAllCondition, int errorLevelCondition)
    {
        try
        {
            // Calling again with the same arguments leaves the existing filtered list untouched.
            if ( (mFromIndex == filterStartDbRow) &&
                 (mToIndex   == filterEndDbRow) &&
                 (mConditionAnyAll   == anyAllCondition) &&
                 (mConditionStatus   == errorLevelCondition) )
            {
                return;
            }

            mFromIndex = filterStartDbRow;
            mToIndex   = filterEndDbRow;

            mConditionAnyAll   = anyAllCondition;
            mConditionStatus   = errorLevelCondition;

            // The range is inclusive, so rows 5..9 give a capacity of 5. The indexes are 0-based
            // positions in the full list, not the row numbers stored in cell 0.
            mDBRowListFiltered = new DBRowList4History(mToIndex - mFromIndex + 1);
            int errorLevelColumnNumber = 0;

            if (mConditionAnyAll == CONDITION_ANY)
            {
                errorLevelColumnNumber = mColPosition4AnyStatus;
            }
            else
            {
                errorLevelColumnNumber = mColPosition4AllStatus;
            }

            for (int i = filterStartDbRow; i <= filterEndDbRow; i++)
            {
                int threshold = mDBRowListAll.getThreshold(i, errorLevelColumnNumber);

                // A row passes when the condition shares any bit with its status: condition 0b0100
                // and status 0b0110 give 0b0100 > 0, so the row is kept. Filtered rows share their
                // arrays with the full list.
                if ((mConditionStatus & threshold) > 0)
                {
                    mDBRowListFiltered.addDBRow(mDBRowListAll.getDBRow(i));
                }
            }
        }
        catch (Exception e)
        {
            // Exceptions, such as an index past the last row, are only printed. Rows added before
            // the exception stay in the filtered list.
            e.printStackTrace();
        }

        mLogger.debug("setFilterData: " + filterStartDbRow + "," + filterEndDbRow);
    }



    public DBRowList4History getFilteredDBRowList()
    {
        // Never returns null, so callers can count and iterate directly.
        if (mDBRowListFiltered == null)
        {
            return new DBRowList4History(0);
        }

        return mDBRowListFiltered;
    }



    @Override
    public String getQuery()
    {
        return mQueryTranslated;
    }

    public int getFilteredDBRowCount()
    {
        if (mDBRowListFiltered != null)
        {
            return mDBRowListFiltered.getDBRowCount();
        }
        else
        {
            return 0;
        }

    }

    public Timestamp[] getTimes()
    {
      // Returns a new array, so changing it does not affect the model.
      return (mTimes == null ? new Timestamp[0] : mTimes.toArray(new Timestamp[mTimes.size()]));
    }
}
