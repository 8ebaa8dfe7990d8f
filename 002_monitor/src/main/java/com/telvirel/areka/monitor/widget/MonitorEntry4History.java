package com.telvirel.areka.monitor.widget;

import java.sql.Connection;

import org.eclipse.swt.widgets.Composite;

public abstract class MonitorEntry4History extends MonitorEntry4TwoDim {
    
    public static int WIDGET_COUNTER_LENGTH = 7;

    /**
     * The data model exists before createWidget runs.
     */
    public MonitorEntry4History(Monitor aParent, String aName, String aQuery, int aType, int aColumnCount) {

        super(aParent, aName, aQuery, aType, aColumnCount);

        mWidget4Chart = new WidgetSize(ME_TYPE_HISTORY_CHART);
        mWidget4Table = new WidgetSize(ME_TYPE_HISTORY_TABLE);
        
        mDataModel = new DataModel4History(this);
        // MonitorEntry4TwoDim can't keep the column count before the data model exists.
        setColumnCount(aColumnCount);
    }
    public abstract void createWidget(Composite aParentComposite, Connection aConnection);
}
