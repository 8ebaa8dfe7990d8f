/*
 * Composite node of the monitor tree. It groups child monitors, either leaf entries or nested
 * collections, and carries a sequence id, a layout column count and an AmsEntry4Monitor. Children
 * live in a list that is created on the first add and set back to null when the last child is
 * removed. getEntries and getMonitorEntries return empty results in that case, so callers never
 * see the null. getMonitorEntries flattens the whole subtree into its leaf MonitorEntry objects.
 */
package com.telvirel.areka.monitor.widget;

import com.telvirel.areka.monitor.model.AmsEntry4Monitor;
import com.telvirel.areka.monitor.model.IUserObject4Ams;
import com.telvirel.areka.monitor.xml.IAmsVisitor4XmlBuild;

import java.util.ArrayList;

import org.jdom.Element;

public class MonitorCollection extends Monitor  implements IUserObject4Ams {

    /**
     * getColumnCount returns this when the stored count is 0.
     */
    public static final int DEFAULT_COLUMN_SIZE = 2; 

    private int  mSeqId     = -1;
    private int  mColumnCount;
    private ArrayList<Monitor> mEntries;

    private AmsEntry4Monitor mAmsEntry4Monitor;
    
    /**
     * This constructor leaves mAmsEntry4Monitor null and the column count 0, so getColumnCount
     * gives 2.
     */
    public MonitorCollection(Monitor aParent, String aName) {
        
        super(aParent, aName);
        mColumnCount = 0;
    }
    public MonitorCollection(AmsEntry4Monitor aAmsEntry4Monitor, Monitor aParent, String aName, int aColumnCount) {

        super(aParent, aName);
        mAmsEntry4Monitor = aAmsEntry4Monitor;
        mColumnCount = aColumnCount;
    }
    public MonitorCollection(AmsEntry4Monitor aAmsEntry4Monitor, Monitor aParent, String aName, int aSeqId, int aColumnCount) {

        super(aParent, aName);
        mAmsEntry4Monitor = aAmsEntry4Monitor;
        mSeqId = aSeqId;
        mColumnCount = aColumnCount;
    }
    public AmsEntry4Monitor getAmsEntry4Monitor()
    {
        return mAmsEntry4Monitor;
    }
    @Override
    public Element accept(IAmsVisitor4XmlBuild aVisitor) {

        return aVisitor.getXmlElement(this);
    }
    @Override
    public void setSeqId(int aSeqId) {
        
        mSeqId = aSeqId;
    }
    @Override
    public int getSeqId() {

        return mSeqId;
    }
    public int getColumnCount() {

        // A stored 0 gives 2 and a stored 3 gives 3; any other value, negatives included, is
        // returned unchanged.
        return (mColumnCount == 0) ? DEFAULT_COLUMN_SIZE : mColumnCount;
    }
    /**
     * There is no duplicate check, so the same monitor can be added twice. The child's parent was
     * fixed by its own constructor, and adding it here does not change it.
     */
    public void addEntry(Monitor aEntry) {
        
        if ( mEntries == null ) {
            mEntries = new ArrayList<Monitor>(1);
        }

        mEntries.add(aEntry);
    }
    public void removeEntry(Monitor aEntry)
    {
        if ( mEntries != null ) {
            // ArrayList.remove(Object) removes only the first equal occurrence.
            mEntries.remove(aEntry); 
            if ( mEntries.isEmpty() == true ) {
                mEntries = null;
            }
        }
    }
    public Monitor[] getEntries()
    {
        // Each call returns a new array, so changing that array does not touch the children.
        return (mEntries != null) ? mEntries.toArray(new Monitor[mEntries.size()]) : new Monitor[0];
    }
    public ArrayList<MonitorEntry> getMonitorEntries()
    {
        ArrayList<MonitorEntry> sMonitorEntries = new ArrayList<MonitorEntry>();

        if( mEntries == null ) return sMonitorEntries;

        // Children keep insertion order, and nested collections expand in place (depth-first).
        // Children that are neither entries nor collections are skipped.
        for ( Monitor sEntry : mEntries ) {

            if ( sEntry instanceof MonitorEntry ) {

                sMonitorEntries.add((MonitorEntry)sEntry);
            }
            else if ( sEntry instanceof MonitorCollection) { // recursive call

                sMonitorEntries.addAll(((MonitorCollection)sEntry).getMonitorEntries());
            }
        }

        return sMonitorEntries;
    }
    @Override
    public String toString() {
        
        StringBuffer sBuff = new StringBuffer("AmsEntry4Monitor");
        sBuff.append("\n");
        sBuff.append("Name: ").append(getName());
        sBuff.append("\n");
        // The number printed after "Column Count" is the number of child entries, not
        // getColumnCount().
        sBuff.append("Column Count: ").append((mEntries == null) ? 0 : mEntries.size());

        return sBuff.toString();
    }
}
