/*
 * Holds a single root platform group and fills it from the database through DbManager4Base. It
 * also keeps static lookup maps of platform, AI, agent and MR nodes keyed by "type:id". start()
 * must run first, because mDbManager stays null until then and addPlatform uses it.
 * Node4Base.addEntry and removeEntry call putNode and removeNode, so the maps follow the tree as
 * entries are added or removed. Object ids come from a static counter that setObjId moves forward.
 */
package com.telvirel.areka.util.model;

import com.telvirel.areka.util.storage.DbManager4Base;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class ModelManager {
    protected Logger mLogger = Logger.getLogger(getClass());
    
    /**
     * Created on the first getDefault call, which also builds the root group.
     */
    private static ModelManager INSTANCE = null;
    private DbPlatformGroup4Base mRoot = null;

    public static final int INVALID_OBJ_ID = -1;
    /**
     * setObjId(n) makes the next id n+1. After setObjId(41), getNewObjId returns 42 and then 43.
     */
    private static int OBJ_ID = INVALID_OBJ_ID;
    
    public static final String TEMP_AI_NAME = "";
    public static final String TEMP_MR_NAME = "";
    public static final String TEMP_AGENT_NAME = "";
    public static final String TEMP_PLATFORM_NAME = "";
    public static final String separator = ":";

    /**
     * The maps are static, so they are shared by every caller and outlive any one ModelManager
     * reference.
     */
    private static HashMap<String, DbPlatform4Base>  mHashMap4Platform = 
	new HashMap<String, DbPlatform4Base>(0);
    private static HashMap<String, DbAi4Base> mHashMap4Ai = 
	new HashMap<String, DbAi4Base>(0);
    private static HashMap<String, DbAgent4Base> mHashMap4Agent = 
	new HashMap<String, DbAgent4Base>(0);
    private static HashMap<String, DbMr4Base>        mHashMap4Mr = 
	new HashMap<String, DbMr4Base>(0);

    private DbManager4Base mDbManager = null;
    
    public static ModelManager getDefault() {
	if( INSTANCE == null )
	    INSTANCE = new ModelManager();
	
	return INSTANCE;
    }
    
    private ModelManager() {
	// AdminCenter Root
	mRoot = new DbPlatformGroup4Base();
    }
    
    /**
     * Takes the DbManager4Base singleton and then loads the platforms into the root through
     * selectPlatforms. It returns that call's message.
     */
    public String start() {
	mDbManager = DbManager4Base.getDefault();
	
	sampleDb();
	    
	return rebuildServers();
    }
    
    public synchronized int getNewObjId() {
	return OBJ_ID++;
    }
    
    public void setObjId(int aObjId) {
	OBJ_ID = aObjId+1;
    }
    
    public Node4Base getRoot() {

	return mRoot;
    }
    
    /**
     * Any exception from building the platform is returned as its message instead of being thrown.
     */
    public String addPlatform(String aName, String aAddress) {
        
	String result = "";
	
	try {
	    DbPlatform4Base pf = new DbPlatform4Base(aName, aAddress) ;
	    result = addPlatform( pf );
	} catch (Exception e) {
	    result = e.getMessage();
	    mLogger.error(result);
	}
	
        return result;
    }
    
    public String addPlatform(DbPlatform4Base aEntry) {
	String result = "";
	try {
	    // A platform gets a new id only if it has none yet. The database insert happens first, and
	    // the root gets the entry only when the insert returned an empty string.
	    if (aEntry.getId() == INVALID_OBJ_ID)
	        aEntry.setId(getNewObjId());
	    
	    result = mDbManager.insertPlatform( aEntry );

	    if (result.length() < 1)
	        mRoot.addEntry( aEntry );

	} catch (Exception e) {
	    result = e.getMessage();
	    mLogger.error(result);
	}

	return result;
    }

    public DbPlatform4Base[] getPlatforms() { 
        return mRoot.getPlatforms();
    }

    /**
     * Uses the first platform whose address matches ignoring case, and returns null when none
     * does.
     */
    public DbMr4Base getMr(String aAddress, String aPort) {
        DbPlatform4Base temp = getPlatformByAddress(aAddress);
        
        if (temp != null)
        {
            return temp.getMrByPort(aPort) ;
        }
        return null;
    }

    /**
     * Reads the static map, so it includes every MR registered through putNode wherever it sits in
     * the tree; HashMap order is unspecified.
     */
    public DbMr4Base[] getMrs() {
	
	return mHashMap4Mr.values().toArray( new DbMr4Base[mHashMap4Mr.values().size()] );
    }

    public DbAgent4Base[] getAgents() {
	
	return mHashMap4Agent.values().toArray( new DbAgent4Base[mHashMap4Agent.values().size()]);
    }

    public DbAgent4Base[] getAgentsByMrId(int aMrId) {
	
	ArrayList<DbAgent4Base> list = new ArrayList<DbAgent4Base>();

	for (DbAgent4Base node:getAgents()){
	    if (node.getMrId() == aMrId)
		list.add(node);
	}
	
	return list.toArray( new DbAgent4Base[list.size()] );
    }

    private String rebuildServers() {
        return mDbManager.selectPlatforms(mRoot);
    }
    
    /**
     * Compares case-insensitively against platform names and the names of their direct entries
     * only; deeper levels are not checked.
     */
    public boolean isUniqueName(String aName) {
	DbPlatform4Base[] list = mRoot.getPlatforms();
	for (DbPlatform4Base platform:list) {
	    if (platform.getName().equalsIgnoreCase(aName))
	        return false;
	    
	    for (Node4Base n:platform.getEntries()) {
	        if (n.getName().equalsIgnoreCase(aName))
		    return false;
	    }
	}
	
	return true;
    }

    public DbPlatform4Base getPlatformByAddress(String aAddress) {
	
	DbPlatform4Base[] list = mRoot.getPlatforms();
	
	for (DbPlatform4Base n:list) {
	    if( n.getAddress().equalsIgnoreCase(aAddress) )
	        return n;
	}
	
	return null;
    }

    @Override
    public String toString()
    {
	return mRoot.toString(0);
    }

    /* -------------------
     * static operations
     * ---------------- */
    
    public static void putNode( Node4Base aNode ) {
	// A type 4 node with id 17 gets the key "4:17", and a second node with the same key replaces
	// the first. Types other than the four listed, such as root, are ignored, and a node whose
	// class does not match its type throws ClassCastException.
	String key = getKey(aNode.getType(), aNode.getId());
	
	switch ( aNode.getType() ) {
	case Interface4BaseModel.TYPE_PLATFORM :
		mHashMap4Platform.put(key, (DbPlatform4Base) aNode); break;
	case Interface4BaseModel.TYPE_AI :
	        mHashMap4Ai.put(key, (DbAi4Base) aNode); break;
	case Interface4BaseModel.TYPE_AGENT :
	        mHashMap4Agent.put(key, (DbAgent4Base) aNode); break;
	case Interface4BaseModel.TYPE_MR :
	        mHashMap4Mr.put(key, (DbMr4Base) aNode); break;
	}
    }

    public static void removeNode( Node4Base aNode ) {
	String key = getKey(aNode.getType(), aNode.getId());
	
	switch ( aNode.getType() ) {
	case Interface4BaseModel.TYPE_PLATFORM :
		mHashMap4Platform.remove(key); break;
	case Interface4BaseModel.TYPE_AI :
	        mHashMap4Ai.remove(key); break;
	case Interface4BaseModel.TYPE_AGENT :
	        mHashMap4Agent.remove(key); break;
	case Interface4BaseModel.TYPE_MR :
	        mHashMap4Mr.remove(key); break;
	}
    }

    /**
     * Returns null for an unknown type or for an id that was never put.
     */
    public static Node4Base getNode( int aType, int aId ) {
	Node4Base node = null;
	String key = getKey(aType, aId);
	switch ( aType ) {
	case Interface4BaseModel.TYPE_PLATFORM :
		node = mHashMap4Platform.get(key); break;
	case Interface4BaseModel.TYPE_AI :
	        node = mHashMap4Ai.get(key); break;
	case Interface4BaseModel.TYPE_AGENT :
	        node = mHashMap4Agent.get(key); break;
	case Interface4BaseModel.TYPE_MR :
	        node = mHashMap4Mr.get(key); break;
	}
	return node;
    }

    private static String getKey(int aType, int aId) {
	return new StringBuilder().append(aType).append(separator).append(aId).toString() ;
    }

    private void sampleDb() {
	
	if (OBJ_ID > 0)
	    return;
    }
    
}
