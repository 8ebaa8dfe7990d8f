/*
 * Abstract base for a two-dimensional query data model. It holds the SQL text, per-column arrays
 * (names, SQL types, max sizes, alignments), optional thresholds and the full row list, plus
 * helpers that subclasses use while they load rows. Subclasses implement initData and
 * updateData(Connection) and fill these fields. The index-based getters read the arrays directly,
 * so calling them before a subclass fills the arrays throws NullPointerException.
 */
package com.telvirel.areka.monitor.widget;

import com.telvirel.areka.util.common.ArekaException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;

public abstract class DataModel4TwoDim {

    /**
     * The logger is named after the runtime subclass, not after this base class.
     */
    protected Logger mLogger   = Logger.getLogger(getClass().getName());

    protected String mQuery;

    protected boolean mIsMetaBinded = false;
    /**
     * mInputColumnCount holds only what setColumnCount received. mMetaColumnCount starts at 0 and
     * this class never changes it.
     */
    protected int     mInputColumnCount;
    protected int     mMetaColumnCount = 0;

    protected String[] mColNames      = null;
    protected int[]    mColSqlTypes      = null;
    protected int[]    mColMaxSizes     = null;
    protected int[]    mColAlignments = null;
    protected Threshold[] mThresholds = null;

    protected DBRowList mDBRowListAll = null;

    protected int mConditionAnyAll = -1;// ANY : 0, ALL : 1
    protected int mConditionStatus = -1;// 0000{red}{yellow}{green}{unknown}
    protected int mColPosition4EachStatus;
    protected int mColPosition4AnyStatus;
    protected int mColPosition4AllStatus;

    protected abstract void initData();
    /**
     * A null argument is ignored, so the thresholds set earlier stay in place.
     */
    public void setThresholds(Threshold[] aThresholds) {
        
        if (aThresholds != null) {
            mThresholds = aThresholds;
        }
    }
    public void setColumnCount(int aColumnCount) {

        mInputColumnCount = aColumnCount;
    }
    public int getColumnCount() {

        return mInputColumnCount;
    }
    public String getQuery() {

        return mQuery;
    }
    public boolean isMetaBinded() {

        return mIsMetaBinded;
    }
    public int getMetaColumnCount() {

        return mMetaColumnCount;
    }
    /**
     * Indexes are 0-based here, while getSqlSpecificObject takes a 1-based JDBC column index.
     */
    public int getColumnAlignemt(int aIndex) {

        return mColAlignments[aIndex];
    }
    public int getColumnMaxSize(int aIndex) {

        return mColMaxSizes[aIndex];
    }
    public String getColumnName(int aIndex) {

        return mColNames[aIndex];
    }
    public String[] getColumnNames() {

        return mColNames;
    }
    public abstract void updateData(Connection aConn) throws ArekaException;
    /**
     * Date and time columns go left, numeric columns go right, and every other type is centred;
     * for example, Types.VARCHAR gives SWT.CENTER.
     */
    protected int getColumnAlign(int aSqlType)
    {
        int sAlign = SWT.CENTER;

        switch (aSqlType)
        {
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            sAlign = SWT.LEFT;
            break;

        case Types.BIGINT:
        case Types.DECIMAL:
        case Types.DOUBLE:
        case Types.FLOAT:
        case Types.INTEGER:
        case Types.NUMERIC:
        case Types.REAL:
        case Types.SMALLINT:
        case Types.TINYINT:
            sAlign = SWT.RIGHT;
            break;

        default:
            break;
        }

        return sAlign;
    }
    public Threshold[] getThresholds() {
        
        return mThresholds;
    }
    public Threshold getThreshold(int aIndex) {
        
        return mThresholds[aIndex];
    }
    /**
     * aIdx is the 1-based JDBC column index, so the type lookup uses aIdx-1. Date/time columns
     * come back as Timestamp and others as String. An SQL NULL becomes the text "null", so this
     * method never returns null.
     */
    protected Object getSqlSpecificObject( ResultSet aRs, int aIdx )
            throws SQLException
    {
        Object sVal = null;

        switch ( mColSqlTypes[aIdx-1] )
        {
        case 9 :
        case Types.DATE :
        case Types.TIME :
        case Types.TIMESTAMP :
            sVal = aRs.getTimestamp(aIdx);
            break;
        default :
            sVal = aRs.getString(aIdx);
        }

        if ( sVal == null )
        {
            sVal = new String("null");
        }

        return sVal;
    }
    /**
     * This throws NullPointerException until a subclass has set mDBRowListAll.
     */
    public int getAllDBRowCount()
    {
        return mDBRowListAll.getDBRowCount();      
    }

}
