/*
 * Holds the common state of a monitored data source: a type code, an id, a name, property values
 * and a connection state. It also offers static lookups between the three type codes (AI 3, AMOND
 * 4, MR 5) and their names. Subclasses supply toString and the list of unfilled properties, and
 * the state changes only through setState or a subclass.
 */
package com.telvirel.areka.monitor.comm;

import com.telvirel.areka.monitor.model.AmsSet;
import com.telvirel.areka.util.model.Interface4BaseModel;

public abstract class DataSource implements Interface4BaseModel
{
    public static final String DATASOURCE_NAME_AI     = "AI";
    public static final String DATASOURCE_NAME_AGENT  = "AMOND";
    public static final String DATASOURCE_NAME_MR     = "MR";
    
    public static final int DATASOURCE_ID_AI          = 3;
    public static final int DATASOURCE_ID_AGENT       = 4;
    public static final int DATASOURCE_ID_MR          = 5;
    /**
     * Zero is the fallback code that getDataSourceTypeByName returns when a name matches none of
     * the three names.
     */
    public static final int DATASOURCE_ID_UNKNOWN     = 0;

    protected AmsSet   mParent;
    protected int      mDataSourceType;

    protected String[] mProperties;
    protected boolean  mSetupStatus;
    protected int      mId;
    protected String   mName;
    /**
     * Every source starts disconnected until a subclass or setState moves it.
     */
    protected int      mState = STATE_DISCONNECTED;

    public int getDataSourceType()
    {
        return mDataSourceType;
    }

    public int getId()
    {
        return mId;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String aName)
    {
        mName = aName;
    }

    public abstract String toString();
    
    public abstract String[] getEmptyProperties();

    public void setState(int aState)
    {
        mState = aState;
    }

    public int getState()
    {
        return mState;
    }

    public static String getDataSourceNameById(int aId) 
    {
        // Ids other than 3, 4 and 5 fall to the default branch, so id 0 or 7 maps to the literal
        // UNKNOWN.
        String sName = "";
        switch(aId) {
        case DATASOURCE_ID_AI: sName = DATASOURCE_NAME_AI;    break;
        case DATASOURCE_ID_AGENT: sName = DATASOURCE_NAME_AGENT; break;
        case DATASOURCE_ID_MR: sName = DATASOURCE_NAME_MR;    break;
        default: sName = "UNKNOWN"; break;
        }
        return sName;
    }

    /**
     * Matching ignores case. An unmatched name gives DATASOURCE_ID_UNKNOWN, and a
     * null name throws.
     */
    public static int getDataSourceTypeByName(String aName)
    {
        int id = DATASOURCE_ID_UNKNOWN;
        if (aName.equalsIgnoreCase(DATASOURCE_NAME_AI)) {
            id = DATASOURCE_ID_AI;
        } else if (aName.equalsIgnoreCase(DATASOURCE_NAME_AGENT)) {
            id = DATASOURCE_ID_AGENT;
        } else	if (aName.equalsIgnoreCase(DATASOURCE_NAME_MR)) {
            id = DATASOURCE_ID_MR;
        }
        return id;
    }
}
