/*
 * Abstract node of a monitor tree. Each node keeps a name and a link to its parent, and subclasses
 * implement accept() to hand themselves to an XML-building visitor. Static helpers convert between
 * the SNAPSHOT/HISTORY type names and their integer codes.
 */
package com.telvirel.areka.monitor.widget;

import com.telvirel.areka.monitor.xml.IAmsVisitor4XmlBuild;

import org.apache.log4j.Logger;
import org.jdom.Element;

public abstract class Monitor {

    public static final int MONITOR_SNAPSHOT_INT = 1;
    public static final int MONITOR_HISTORY_INT = 2;

    public static final String MONITOR_UNKNOWN_STRING = "UNKOWN";
    public static final String MONITOR_SNAPSHOT_STRING = "SNAPSHOT";
    public static final String MONITOR_HISTORY_STRING = "HISTORY";

    protected String   mName;
    protected int      mMonitorCompositeType;
    protected Monitor  mParent;

    protected Logger mLogger   = Logger.getLogger(getClass().getName());

    /**
     * A null parent makes this monitor a root of the tree.
     */
    public Monitor(Monitor aParent, String aName)
    {
        mParent = aParent; 
        mName = aName;
    }

    /**
     * Returns the topmost ancestor, or this monitor when it has no parent.
     */
    public Monitor getMonitorRoot()
    {
        return (mParent == null) ? this : mParent.getMonitorRoot();
    }
    public Monitor getParent()
    {
        return mParent;
    }
    public String getName()
    {
        return mName;
    }

    public abstract Element accept(IAmsVisitor4XmlBuild aVisitor);

    /**
     * The match ignores case, so "history" gives 2. Any other name gives 0, which
     * getMonitorNemeById maps to MONITOR_UNKNOWN_STRING. A null name throws NullPointerException.
     */
    public static int getMonitorTypeByName(String aTypeName)
    {
        int sId = 0;

        if      (aTypeName.equalsIgnoreCase(MONITOR_SNAPSHOT_STRING)){ sId = MONITOR_SNAPSHOT_INT; }
        else if (aTypeName.equalsIgnoreCase(MONITOR_HISTORY_STRING)) { sId = MONITOR_HISTORY_INT; }

        return sId;
    }
    /**
     * Any code other than 1 or 2 gives MONITOR_UNKNOWN_STRING.
     */
    public static String getMonitorNemeById(int aId)
    {
        String sName = MONITOR_UNKNOWN_STRING;

        switch (aId) {
        case MONITOR_SNAPSHOT_INT: { sName = MONITOR_SNAPSHOT_STRING; break; }
        case MONITOR_HISTORY_INT:  { sName = MONITOR_HISTORY_STRING;  break; }
        default: break;
        }

        return sName;
    }
}
