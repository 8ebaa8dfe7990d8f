/*
 * Represents one monitor leaf in the tree, tied to a monitor type and a sequence id, and owning
 * the MonitorCollection widgets that display it. Collections are registered with addEntry and
 * dropped with removeEntry. setMonitorEntries then walks them and sorts every MonitorEntry into
 * six typed arrays, which the typed getters hand out. Those getters see only what the last
 * setMonitorEntries call collected, so it must run again after the collections or their entries
 * change. The view primary and secondary ids together name the view instance that shows this
 * monitor.
 */
package com.telvirel.areka.monitor.model;

import com.telvirel.areka.monitor.views.MonitorView;
import com.telvirel.areka.monitor.widget.MonitorCollection;
import com.telvirel.areka.monitor.widget.MonitorEntry;
import com.telvirel.areka.monitor.widget.MonitorEntry4HistoryChart;
import com.telvirel.areka.monitor.widget.MonitorEntry4HistorySet;
import com.telvirel.areka.monitor.widget.MonitorEntry4HistoryTable;
import com.telvirel.areka.monitor.widget.MonitorEntry4SnapshotChart;
import com.telvirel.areka.monitor.widget.MonitorEntry4SnapshotString;
import com.telvirel.areka.monitor.widget.MonitorEntry4SnapshotTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class AmsEntry4Monitor extends NodeEntry implements IUserObject4Ams {

    /** Logger */
    private Logger mLogger = Logger.getLogger(getClass());

    /**
     * Stays 0 unless the four-argument constructor or setSeqId sets it.
     */
    private int mSeqId;

    /**
     * Monitor type; it is 0 when the entry is built with the two-argument constructor.
     */
    private int mMonitorType;

    /** MonitorCollection Entry list */
    private ArrayList<MonitorCollection> mEntries;

    /**
     * Typed views of the collections' entries. They are null until setMonitorEntries first runs,
     * and after that they are empty arrays when nothing matched.
     */
    private MonitorEntry4SnapshotString[] mME4SnapshotString;
    private MonitorEntry4SnapshotChart[] mME4SnapshotChart;
    private MonitorEntry4SnapshotTable[] mME4SnapshotTable;
    private MonitorEntry4HistorySet[] mME4HistorySet;
    private MonitorEntry4HistoryChart[] mME4HistoryChart;
    private MonitorEntry4HistoryTable[] mME4HistoryTable;

    /**
     * Constructor
     * @param parent
     * @param name
     */
    public AmsEntry4Monitor(NodeCollection parent, String name) {
        super(parent, name);

        mLogger.debug(toString());
    }

    /**
     * Leaves the sequence id at 0; it can be set later with setSeqId.
     */
    public AmsEntry4Monitor(NodeCollection parent, int monitorType, String name) {
        super(parent, name);

        mMonitorType = monitorType;

        mLogger.debug(toString());
    }

    /**
     * Constructor
     * @param parent
     * @param name
     * @param inSeqId
     * @param monitorType
     */
    public AmsEntry4Monitor(NodeCollection parent, String name, int inSeqId, int monitorType) {
        super(parent, name);
        mSeqId = inSeqId;
        mMonitorType = monitorType;

        mLogger.debug(toString());
    }

    /**
     * @param seqId the seqId to set
     */
    public void setSeqId(int seqId) {
        mSeqId = seqId;
    }

    /**
     * @return the seqId
     */
    public int getSeqId() {
        return mSeqId;
    }


    /**
     * @return the viewPrimaryId
     */
    public String getViewPrimaryId() {
        return MonitorView.ID;
    }

    /**
     * @return the viewSecondaryId
     */
    public String getViewSecondaryId() {
        // Joins the root name and this entry's name with a dot. A root named db1 and an entry
        // named CPU give db1.CPU, so entries with the same name under different roots get distinct
        // ids.
        StringBuilder sb = new StringBuilder();
        sb.append(getAmsRootName());
        sb.append(".");
        sb.append(mName);
        return sb.toString();
    }

    /**
     * Add MonitorCollection entry
     *
     * @param monitorCollection
     */
    public void addEntry(MonitorCollection monitorCollection) {
        // The list is created on the first add and set back to null when emptied, so null means no
        // collections. Adding the same collection twice stores it twice.
        if (mEntries == null)
            mEntries = new ArrayList<MonitorCollection>(1);
        mEntries.add(monitorCollection);
    }

    /**
     * Remove MonitorCollection entry
     *
     * @param monitorCollection
     */
    public void removeEntry(MonitorCollection monitorCollection) {
        if (mEntries != null) {
            // ArrayList.remove drops only the first equal element.
            mEntries.remove(monitorCollection);
            if (mEntries.isEmpty())
                mEntries = null;
        }
    }

    /**
     * @return 'MontiorCollection' entries
     */
    public MonitorCollection[] getEntries() {
        // Returns a new array on each call, so callers cannot change the internal list through it;
        // with no collections the array is empty, never null.
        if (mEntries != null) {
            return mEntries.toArray(new MonitorCollection[mEntries.size()]);
        } else {
            return new MonitorCollection[0];
        }
    }

    /**
     * @return the monitorType
     */
    public int getMonitorType() {
        return mMonitorType;
    }

    /**
     * @return MonitorEntry4SnapshotString
     */
    public MonitorEntry4SnapshotString[] getMonitorEntries4Strings() {
        // Returns the stored array itself, which is null before setMonitorEntries has run; the
        // same holds for the other five typed getters.
        return mME4SnapshotString;
    }

    /**
     * @return MonitorEntry4SnapshotChart
     */
    public MonitorEntry4SnapshotChart[] getMonitorEntries4Charts() {
        return mME4SnapshotChart;
    }

    /**
     * @return MonitorEntry4SnapshotTable
     */
    public MonitorEntry4SnapshotTable[] getMonitorEntries4Tables() {
        return mME4SnapshotTable;
    }

    /**
     * @return MonitorEntry4HistorySet
     */
    public MonitorEntry4HistorySet[] getMonitorEntries4HistorySets() {
        return mME4HistorySet;
    }

    /**
     * @return MonitorEntry4HistoryChart
     */
    public MonitorEntry4HistoryChart[] getMonitorEntries4HistoryCharts() {
        return mME4HistoryChart;
    }

    /**
     * @return MonitorEntry4HistoryTable
     */
    public MonitorEntry4HistoryTable[] getMonitorEntries4HistoryTables() {
        return mME4HistoryTable;
    }

    /**
     * Sorts the monitor entries of all collections into the arrays by entry type.
     */
    public void setMonitorEntries() {
        // Each call rebuilds all six arrays from the current collections; with none they are
        // empty.
        ArrayList<MonitorEntry4SnapshotString> me4SSs = new ArrayList<MonitorEntry4SnapshotString>(0);
        ArrayList<MonitorEntry4SnapshotChart> me4SCs = new ArrayList<MonitorEntry4SnapshotChart>(0);
        ArrayList<MonitorEntry4SnapshotTable> me4STs = new ArrayList<MonitorEntry4SnapshotTable>(0);

        ArrayList<MonitorEntry4HistorySet> me4HSets = new ArrayList<MonitorEntry4HistorySet>(0);
        ArrayList<MonitorEntry4HistoryChart> me4HCs = new ArrayList<MonitorEntry4HistoryChart>(0);
        ArrayList<MonitorEntry4HistoryTable> me4HTs = new ArrayList<MonitorEntry4HistoryTable>(0);

        Iterator<MonitorCollection> it = (mEntries != null ? mEntries : new ArrayList<MonitorCollection>(0)).iterator();
        while (it.hasNext()) {

            MonitorCollection monitorCollection = it.next();
            List<MonitorEntry> me4Nodes = monitorCollection.getMonitorEntries();
            // Each entry lands in the first type it matches, and an entry of none of the six types
            // is not kept anywhere. A collection registered twice contributes its entries twice.
            for (MonitorEntry entry : me4Nodes) {
                if (entry instanceof MonitorEntry4SnapshotString) {
                    me4SSs.add((MonitorEntry4SnapshotString) entry);
                } else if (entry instanceof MonitorEntry4SnapshotChart) {
                    me4SCs.add((MonitorEntry4SnapshotChart) entry);
                } else if (entry instanceof MonitorEntry4SnapshotTable) {
                    me4STs.add((MonitorEntry4SnapshotTable) entry);
                } else if (entry instanceof MonitorEntry4HistorySet) {
                    me4HSets.add((MonitorEntry4HistorySet) entry);
                } else if (entry instanceof MonitorEntry4HistoryChart) {
                    me4HCs.add((MonitorEntry4HistoryChart) entry);
                } else if (entry instanceof MonitorEntry4HistoryTable) {
                    me4HTs.add((MonitorEntry4HistoryTable) entry);
                }
            }
        }

        // The arrays are replaced wholesale, so arrays handed out earlier keep their old contents.
        mME4SnapshotString = me4SSs.toArray(new MonitorEntry4SnapshotString[me4SSs.size()]);
        mME4SnapshotChart = me4SCs.toArray(new MonitorEntry4SnapshotChart[me4SCs.size()]);
        mME4SnapshotTable = me4STs.toArray(new MonitorEntry4SnapshotTable[me4STs.size()]);

        mME4HistorySet = me4HSets.toArray(new MonitorEntry4HistorySet[me4HSets.size()]);
        mME4HistoryChart = me4HCs.toArray(new MonitorEntry4HistoryChart[me4HCs.size()]);
        mME4HistoryTable = me4HTs.toArray(new MonitorEntry4HistoryTable[me4HTs.size()]);
    }
}
