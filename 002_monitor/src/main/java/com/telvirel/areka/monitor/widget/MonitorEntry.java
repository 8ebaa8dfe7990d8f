/*
 * Abstract leaf of the monitor tree. It holds a query, an entry type code from the ME_TYPE
 * constants, a sequence id and the sizes of its chart and table widgets, and it passes itself to
 * the XML visitor in accept(). The static constants give the default widget sizes and the markers
 * shown for errors.
 */
package com.telvirel.areka.monitor.widget;

import com.telvirel.areka.monitor.model.IUserObject4Ams;
import com.telvirel.areka.monitor.xml.IAmsVisitor4XmlBuild;

import org.jdom.Element;

public abstract class MonitorEntry extends Monitor implements IUserObject4Ams {

    /**
     * Snapshot types use codes 1 to 4 and history types use 6 to 8; no constant uses 5.
     */
    public static final int ME_TYPE_SNAPSHOT_STRING = 1; 
    public static final int ME_TYPE_SNAPSHOT_CHART = 2;
    public static final int ME_TYPE_SNAPSHOT_TABLE = 3;
    public static final int ME_TYPE_SNAPSHOT_SET = 4;
    public static final int ME_TYPE_HISTORY_CHART = 6;
    public static final int ME_TYPE_HISTORY_TABLE = 7;
    public static final int ME_TYPE_HISTORY_SET = 8;
    
    /**
     * Every default below is 400 wide and 250 high; only the snapshot chart adds a max age.
     */
    public static final int SNAPSHOT_CHART_DEFAULT_HEIGHT = 250;
    public static final int SNAPSHOT_CHART_DEFAULT_WIDTH = 400;
    public static final int SNAPSHOT_CHART_DEFAULT_MAXAGE = 60;
    
    public static final int SNAPSHOT_TABLE_DEFAULT_HEIGHT = 250;
    public static final int SNAPSHOT_TABLE_DEFAULT_WIDTH = 400;
    
    public static final int HISTORY_CHART_DEFAULT_HEIGHT = 250;
    public static final int HISTORY_CHART_DEFAULT_WIDTH = 400;
    
    public static final int HISTORY_TABLE_DEFAULT_HEIGHT = 250;
    public static final int HISTORY_TABLE_DEFAULT_WIDTH = 400;

    /**
     * Marker values for a number or text that could not be produced.
     */
    public static final int ERROR_NUMBER = -1;
    public static final String ERROR_String = "------";

    /**
     * This stays -1 until setSeqId is called.
     */
    protected int  mSeqId = -1;
    protected String mQuery;
    protected int      mMonitorEntryType;

    protected int     mVerticalAlignment;
    protected int     mHorizontalAlignment;
    protected WidgetSize mWidget4Chart;
    protected WidgetSize mWidget4Table;

    /**
     * This constructor stores only the type. mQuery and both widget sizes stay null until a
     * subclass or a setter assigns them.
     */
    public MonitorEntry(Monitor aParent, String aName, int aMEType) {

        super(aParent,aName);

        mMonitorEntryType = aMEType;
    }
    @Override
    public Element accept(IAmsVisitor4XmlBuild aVisitor) {

        return aVisitor.getXmlElement(this);
    }
    /**
     * Returns a fixed 2 whatever the entry holds.
     */
    public int getStatus() {
        
        return 2;
    }
    public String getQuery() {
        return mQuery;
    }
    @Override
    public void setSeqId(int aSeqId) {
        
        mSeqId = aSeqId;
    }
    @Override
    public int getSeqId() {

        return mSeqId;
    }
    public int getMonitorEntryType() {

        return mMonitorEntryType;
    }
    /**
     * A null argument is ignored, so once a size is set it can't be cleared.
     */
    public void setWidget4Chart(WidgetSize aWidget){
        
        if (aWidget != null) {
            mWidget4Chart = aWidget;
        }
    }
    public void setWidget4Table(WidgetSize aWidget){
        
        if (aWidget != null) {
            mWidget4Table = aWidget;
        }
    }
    public WidgetSize getWidget4Chart() {
        
        return mWidget4Chart;
    }
    public WidgetSize getWidget4Table() {
        
        return mWidget4Table;
    }
}
