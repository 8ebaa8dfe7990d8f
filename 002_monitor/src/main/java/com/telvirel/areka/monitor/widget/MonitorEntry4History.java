package com.telvirel.areka.monitor.widget;

import java.sql.Connection;

import org.eclipse.swt.widgets.Composite;

public abstract class MonitorEntry4History extends MonitorEntry4TwoDim {
    
    public static int WIDGET_COUNTER_LENGTH = 7;

    /**
     * The data model exists before createWidget runs.
     */
    public MonitorEntry4History(Monitor aParent, String aName, String aQuery, int aType, int aSeqId) {

        super(aParent, aName, aQuery, aType, aSeqId);

        mWidget4Chart = new WidgetSize(ME_TYPE_HISTORY_CHART);
        mWidget4Table = new WidgetSize(ME_TYPE_HISTORY_TABLE);
        
        mDataModel = new DataModel4History(this);
        // The last argument is the query's column count, which MonitorEntry4TwoDim can't keep
        // before the data model exists.
        setColumnCount(aSeqId);
    }
    public abstract void createWidget(Composite aParentComposite, Connection aConnection);
}
