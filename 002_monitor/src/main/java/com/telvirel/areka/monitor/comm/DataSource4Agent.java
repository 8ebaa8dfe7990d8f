/*
 * Wraps an agent node model as a data source that talks to the agent through an XML-RPC client and
 * keeps the node's property array and connection state. The constructor calls setBaseModel, which
 * registers with the node and runs init to copy the type, properties and MR id and build a fresh
 * client; when the node has an MR, it also adds that MR to the parent set. connect, isConnAlive
 * and the profile-job calls all go through that client, so init must have run first. updateProps
 * re-runs init, reconciles the parent's MR data source with the node's current MR link, then
 * reconnects and refreshes the tree.
 */
package com.telvirel.areka.monitor.comm;

import com.telvirel.areka.monitor.model.AmsSet;
import com.telvirel.areka.monitor.views.TreeView;
import com.telvirel.areka.util.common.ArekaException;
import com.telvirel.areka.util.model.DbAgent4Base;
import com.telvirel.areka.util.model.IConnInfo;
import com.telvirel.areka.util.model.InputValidator;
import com.telvirel.areka.util.model.Node4Base;
import com.telvirel.areka.util.model.xmlrpc.ProfileJob;
import com.telvirel.areka.util.model.xmlrpc.XmlRpcClient4Agent;

import java.util.ArrayList;
import java.util.Map;

import org.apache.log4j.Logger;

public class DataSource4Agent extends DataSource
{
    private Node4Base mBaseModel;
    private XmlRpcClient4Agent mXmlAgent = null;
    /**
     * Holds the MR id read in init, or -1 when the node has no MR; updateProps compares it with
     * the new link to choose a case.
     */
    private int mMrId;

    private Logger      mLogger = Logger.getLogger(this.getClass());
    
    public DataSource4Agent(AmsSet aParent, Node4Base aAgent)
    {
        mParent = aParent;
        setBaseModel(aAgent);
    }

    public String getProperty(int aIndex)
    {
        return mProperties[aIndex];
    }

    public XmlRpcClient4Agent getXmlRpcClient4Agent()
    {
        return mXmlAgent;
    }

    public boolean isConnectedState()
    {
        return (mState == STATE_CONNECTED);
    }

    public String isConnAlive()
    {
        String sDbVersion = "";
        // With no client, the state is left unchanged and an empty string is returned.
        if (mXmlAgent == null) return sDbVersion;
        sDbVersion = mXmlAgent.isAlive();
        // An empty reply counts as alive and sets the connected state, while any text sets the
        // stop state.
        if (sDbVersion.length() < 1) {
            mState = STATE_CONNECTED;
        } else {
            mState = STATE_STOP;
        }
        return sDbVersion;
    }

    public boolean hasMr()
    {
        return ((DbAgent4Base)mBaseModel).hasMr();
    }
    
    public String setProperty(int aIndex, String aValue)
    {
        mLogger.debug(getDataSourceNameById(mDataSourceType) 
                     + ", Index[" + aIndex  + "] " + aValue);
        
        String            sValue    = "";
        IConnInfo.AgentProperties sTARGET = IConnInfo.AgentProperties.getEnumConstant(aIndex);
        // An empty value skips validation and is stored as is; a null value throws here.
        if (aValue.length() > 0) {
            switch(sTARGET.getValidType())
            {
            case InputValidator.VALID_TYPE_ID:
                sValue = InputValidator.assertValidId(aValue);
                break;
            case InputValidator.VALID_TYPE_DNS:
                sValue = InputValidator.assertValidDns(aValue);
                break;
            case InputValidator.VALID_TYPE_NLS:
                sValue = InputValidator.assertValidNLS(aValue);
                break;
            case InputValidator.VALID_TYPE_INTEGER:
                sValue = InputValidator.assertValidInteger(aValue, InputValidator.RANGE_PORT_MIN, InputValidator.RANGE_PORT_MAX);
                break;
            default:
                break;
            }
        }

        // An empty validator result means the value passed, so it is stored at its index.
        // Otherwise the array is left unchanged, and the result is returned with leading padding
        // and the property label in angle brackets, as "       <label>" followed by the validator
        // text.
        if (sValue.length() == 0)
        {
            mProperties[aIndex] = aValue;
        } else {
            sValue = "       <" + sTARGET.getLabel() + ">" + sValue;
        }
        return sValue;
    }

    public void setProperties(String[] aProps)
    {
        mProperties = aProps;
    }

    public String[] getEmptyProperties()
    {
        String[] sTemp = null;
        try {
            ArrayList<String> sKey = new ArrayList<String>(0);
            for(IConnInfo.AgentProperties sTARGET : IConnInfo.AgentProperties.values())
            {
                // Assumes mProperties has an entry at the ordinal of every AgentProperties
                // constant; a shorter array or a null entry ends in the catch.
                if (mProperties[sTARGET.ordinal()].length() <= 0) {
                    sKey.add(sTARGET.getLabel());
                }
            }
            sKey.trimToSize();

            if (sKey.size() > 0) {
                sTemp = new String[sKey.size()];
                return sKey.toArray(sTemp);
            }

            // When every property is filled, the result is an empty array, but a caught exception
            // yields null, because sTemp is only set just before the successful return.
            return new String[0];
        } catch (Exception ex) {
            mLogger.debug("Exception: " + ex.getMessage());
        }
        return sTemp;
    }

    public String connect()
    {
        // As in isConnAlive, an empty reply from setConnect means success.
        String sValue = mXmlAgent.setConnect(mProperties);
        if (sValue.length() < 1) {
            mState = STATE_CONNECTED;
        } else {
            mState = STATE_STOP;
        }
        return sValue;
    }

    public void disconnect()
    {
        // Only the state flag changes; the client is kept and no call is sent.
        mState = STATE_DISCONNECTED;
    }

    public String getOsInfo(String aKey)
    {
        return mXmlAgent.getOsProfileJobValue(aKey);
    }

    public String[][] getOsInfoArray(String aKey)
    {
        return mXmlAgent.getOsProfileJobValues(aKey);
    }

    public void getProfileJobList(Map<String,ProfileJob> aPropJobsMap)
            throws ArekaException
    {
        mXmlAgent.getDbProfileJobList(aPropJobsMap);
    }

    public void getOsInfoList(Map<String,ProfileJob> aPropJobsMap) 
            throws ArekaException
    {
        mXmlAgent.getOsProfileJobList(aPropJobsMap);
    }

    /**
     * Converts in both directions between a status's value and its enum name, ignoring case; a
     * string matching neither gives null.
     */
    private String converStatus4Amond(String aStatus)
    {
        String cStatus = null;
        if (aStatus.equalsIgnoreCase(ProfileJob.Status.enabled.getValue())) {
            cStatus = ProfileJob.Status.enabled.name();
        } else if (aStatus.equalsIgnoreCase(ProfileJob.Status.disabled.getValue())) {
            cStatus = ProfileJob.Status.disabled.name();
        } else if (aStatus.equalsIgnoreCase(ProfileJob.Status.enabled.name())) {
            cStatus = ProfileJob.Status.enabled.getValue();
        } else if (aStatus.equalsIgnoreCase(ProfileJob.Status.disabled.name())) {
            cStatus = ProfileJob.Status.disabled.getValue();
        }
        return cStatus;
    }

    public ProfileJob getProfileJob(String aKey)
    {
        return null;
    }

    public String getProfileJobProperty(String aKey, String aPropName)
    {
        return null;
    }

    public String addProfileJob(ProfileJob aJob)
    {
        return mXmlAgent.addProfileJob(aJob);
    }

    public String removeProfileJob(ProfileJob aJob)
    {
        return mXmlAgent.removeProfileJob(aJob.getJobName());
    }

    public String updateProfileJob(ProfileJob aJob)
    {
        return mXmlAgent.updateProfileJob(aJob);
    }

    public String startProfileJob(ProfileJob aJob)
    {
        return mXmlAgent.startProfileJob(aJob.getJobName());
    }

    public String stopProfileJob(ProfileJob aJob)
    {
        return mXmlAgent.stopProfileJob(aJob.getJobName());
    }

    public String toString()
    {
        return null;
    }

    public void addChild(Node4Base aBaseModel)
    {
    }

    public Node4Base getBaseModel()
    {
        return mBaseModel;
    }

    public void removeChild(Node4Base aBaseModel)
    {
    }

    public void setBaseModel(Node4Base aBaseModel)
    {
        // The node must be assigned before init, which reads the type, properties and MR id from
        // mBaseModel, and mParent must already be set for the MR step.
        aBaseModel.register2BaseModel(this);
        mBaseModel = aBaseModel;
        init();
        
        if ( ((DbAgent4Base)aBaseModel).hasMr() )
        {
            mParent.addDataSource(((DbAgent4Base)aBaseModel).getMr()); 
        }
    }

    private void init()
    {
        mDataSourceType = mBaseModel.getType();
        mProperties = mBaseModel.getProps();
        // Each call builds a new client, so updateProps replaces the previous one.
        mXmlAgent = new XmlRpcClient4Agent();
        if(((DbAgent4Base)mBaseModel).hasMr()) {
        	mMrId = ((DbAgent4Base)mBaseModel).getMrId();
        } else {
        	mMrId = -1;
        }
    }

	public void updateProps(Node4Base aBaseModel) 
	{
		// Saved before init, because init overwrites mMrId with the node's current MR id.
		int oldMrId = mMrId;
    	/*  지우고, 연결한다 */
    	this.disconnect();
    	this.init();
    	// The new link comes from the node's related object id; together with the saved id, it
    	// selects one of four cases by whether each is -1.
    	int newMrId = mBaseModel.getRelObjId();
    	
    	if(oldMrId == -1 && newMrId == -1) {
    		/* case 1 : Amond -> Amond */
    	}
    	/* case 2 : Amond -> Amond + Mr */
    	else if(oldMrId == -1 && newMrId != -1) {
    		mParent.addDataSource(((DbAgent4Base)mBaseModel).getMr());
        	if(mParent.isConnectedState()) {
        		DataSource4Db mrDataSource = (DataSource4Db)mParent.getDataSource(DataSource.DATASOURCE_ID_MR);
        		mrDataSource.connect();
        	}
    	}
    	/* case 3 : Amond + Mr -> Amond + Mr */
    	else if(oldMrId != -1 && newMrId != -1) {
    		// The old MR source is disconnected and removed before its replacement is added, and
    		// the replacement is connected only if the set is connected.
    		DataSource4Db mrDataSource = (DataSource4Db)mParent.getDataSource(DataSource.DATASOURCE_ID_MR);
        	mrDataSource.disconnect();
        	mParent.removeDataSource(DataSource.DATASOURCE_ID_MR);
        	
    		mParent.addDataSource(((DbAgent4Base)mBaseModel).getMr());
        	if(mParent.isConnectedState()) {
        		mrDataSource = (DataSource4Db)mParent.getDataSource(DataSource.DATASOURCE_ID_MR);
        		mrDataSource.connect();
        	}
    	}
    	/* case 4 : Amond + Mr -> Amond */
    	else if(oldMrId != -1 && newMrId == -1) {
    		DataSource4Db mrDataSource = (DataSource4Db)mParent.getDataSource(DataSource.DATASOURCE_ID_MR);
        	mrDataSource.disconnect();
        	mParent.removeDataSource(DataSource.DATASOURCE_ID_MR);
    	}
    	
    	// The agent reconnects only when the parent set is connected, since the disconnect above
    	// left it disconnected.
    	if(mParent.isConnectedState()) 
    	{
    		this.connect();
    	}
    	
        // Refreshes the parent's subtree so added or removed MR sources appear in the tree.
        TreeView.mTreeViewer.refresh(mParent, true);
	}
}
