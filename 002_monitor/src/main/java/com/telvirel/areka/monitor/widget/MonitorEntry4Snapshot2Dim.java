/*
 * Holds parallel per-series arrays for a snapshot entry: queries, column counts, data sources and
 * series names, all read by the same index. It also holds optional thresholds, which are pushed to
 * the DataModel4Snapshot2Dim created in the constructor. The getters index the arrays directly, so
 * an index out of range throws. Only the series names and thresholds lists return an empty array
 * instead of null.
 */
package com.telvirel.areka.monitor.widget;

public abstract class MonitorEntry4Snapshot2Dim extends MonitorEntry4Snapshot {
    /**
     * The arrays are stored as the references passed in, so the caller and this entry share them.
     */
    protected String[] mQueries = null;
    protected int[] mColumnCounts = null;
    protected String[] mSeriesNames = null;

    protected int[] mDataSources = null;

    protected Threshold[] mThresholds = null;

    public MonitorEntry4Snapshot2Dim(Monitor aMonitor, String aName, int aWidgetType,
            String[] aQueries, int[] aColumnCounts, int[] aDataSources,
            String[] aSeriesNames) {
        super(aMonitor, aName, aWidgetType);
        mQueries = aQueries;
        mColumnCounts = aColumnCounts;
        mSeriesNames = aSeriesNames;
        mDataSources = aDataSources;
        // The model is created last and receives this entry, so it is built only after every array
        // is assigned.
        mDataModel = new DataModel4Snapshot2Dim(this);
    }

    @Override
    public void setThresholds(Threshold[] aThresholds) {
        // A null argument keeps the current thresholds but still sends them to the model, which
        // passes null if none were ever set.
        if(aThresholds != null) {
            mThresholds = aThresholds;
        }
        mDataModel.setThresholds(mThresholds);
    }

    @Override
    public Threshold[] getThresholds() {
        Threshold[] result = null;
        if(mThresholds != null) {
            result = mThresholds;
        } else {
            // Callers get an empty array instead of null when no thresholds have been set.
            result = new Threshold[0];
        }
        return result;
    }

    @Override
    public Threshold getThreshold(int aIdx) {
        Threshold result = null;
        if(mThresholds != null) {
            // Returns null when no thresholds are set; with a set array, an index outside it
            // throws ArrayIndexOutOfBoundsException.
            result = mThresholds[aIdx];
        }
        return result;
    }

    public String getSeriesName(int aIdx) {
        return mSeriesNames[aIdx];
    }

    public String[] getSeriesNames() {
        return (mSeriesNames == null) ? new String[0] : mSeriesNames;
    }

    public String getQury(int aIdx) {
        return mQueries[aIdx];
    }

    public String[] getQueries() {
        return mQueries;
    }

    public int getColumnCount(int aIdx) {
        return mColumnCounts[aIdx];
    }

    public int[] getDataSources() {
        return mDataSources;
    }

    public int getDataSource(int aIdx) {
        return mDataSources[aIdx];
    }

    public void setDataSources(int[] aDataSources) {
        this.mDataSources = aDataSources;
    }

    @Override
    public int getHeightHint4Chart() {
        // Chart size hints come straight from mWidget4Chart.
        return mWidget4Chart.getHeight();
    }

    @Override
    public int getWidthHint4Chart() {
        return mWidget4Chart.getWidth();
    }
}
