/*
 * Base of the model tree, where each node holds a type, an id, a name, a property array, a parent,
 * child entries, registered Interface4BaseModel observers and lock owners. addEntry and
 * removeEntry keep the children list, the ModelManager lookup maps and the observers in step.
 * Renaming checks uniqueness through ModelManager, and getAddress walks up the parent chain.
 */
package com.telvirel.areka.util.model;

import com.telvirel.areka.util.storage.DbManager4Base;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

public abstract class Node4Base 
{
    protected Logger mLogger = Logger.getLogger(getClass());
    
    protected int mType;
    /**
     * -1 equals ModelManager.INVALID_OBJ_ID, so ModelManager.addPlatform gives such a node a new
     * id.
     */
    protected int mId = -1;
    protected int mRelObjId = -1;

    protected DbManager4Base mDbManager = DbManager4Base.getDefault();

    protected String mName;
    protected String[] mProps;
    
    protected Node4Base mParent;
    
    protected ArrayList<String> mLockOwner;
    
    protected ArrayList<Node4Base> mEntries;
    protected ArrayList<Interface4BaseModel> mReferenced;
    
    public Node4Base(int aType, String aName, String[] aProps) {
        mType = aType;
        mId = -1;

        mName = aName;
        mProps = aProps;
        mEntries = new ArrayList<Node4Base>(0);
        mReferenced = new ArrayList<Interface4BaseModel>(0);
        mLockOwner = new ArrayList<String>(0);
    }
    
    public Node4Base(int aType, int aId, String aName, String[] aProps) {
        mType = aType;
        mId = aId;
        mName = aName;
        mProps = aProps;
        mEntries = new ArrayList<Node4Base>(0);
        mReferenced = new ArrayList<Interface4BaseModel>(0);
        mLockOwner = new ArrayList<String>(0);
    }

    public int getId() {
        return mId;
    }

    public void setId(int aId) {
        mId = aId;
    }

    public int getType() {
        return mType;
    }

    public String getName() {
	return mName;
    }

    /**
     * Returns "" on success or an error message. On failure the current name is kept. An empty or
     * null current name always forces validation.
     */
    public String setName(String aUserInputName) {
        String result = "";

        // Validation is skipped when the new name equals the current one ignoring case. In that
        // case "db1" renamed to "DB1" returns "" and takes "DB1".
        if (mName == null || mName.length() < 1 || ! mName.equalsIgnoreCase(aUserInputName))
        {
            result = isValidName(aUserInputName);
            if (result.length() < 1)
                mName = aUserInputName;
        }
        else
            mName = aUserInputName;
        
	return result;
    }
    
    /**
     * Sets the name with no emptiness or uniqueness check and always returns "".
     */
    public String setName4Copy(String aUserInputName) {
        
        String result = "";
        mName = aUserInputName;
        
	return result;
    }

    /**
     * An empty name is rejected first. Uniqueness is then checked through
     * ModelManager.isUniqueName, so a node already among the platforms or their direct entries
     * matches its own name.
     */
    private String isValidName(String aUserInputName) {
        String result = "";

        if (aUserInputName.length() < 1)
            return "Please input valid name" ;
        
        if (! ModelManager.getDefault().isUniqueName(aUserInputName))
            return new StringBuilder(aUserInputName).append(" is already used name in AdminCenter").toString() ;
        
        return result;
    }
    
    public String hasValidName() {
	return isValidName(mName);
    }

    public Node4Base getParent() {
	return mParent;
    }
    
    public int getRelObjId() {
        return mRelObjId;
    }
    
    public String[] getProps() {
	return mProps;
    }

    public void setProps(String[] aProps) {
	mProps = aProps;
    }

    /**
     * A node is locked while a user (such as "Monitor" for a connected AMS set) holds it; each
     * user is kept once in mLockOwner.
     */
    public void lock(String aUser) {
        if (!mLockOwner.contains(aUser)) {
            mLockOwner.add(aUser);
        }
    }
    
    /**
     * lock adds each user once, so a single remove frees that user fully, and unlocking a user who
     * holds no lock changes nothing.
     */
    public void unlock(String aUser) {
        mLockOwner.remove(aUser);
    }
    
    public boolean isLocked() {
        return !mLockOwner.isEmpty();
    }
    
    /**
     * Returns true if any owner differs from aUser. For example, owners [A, B] with "A" give true,
     * [A] with "A" gives false, and no owners give false.
     */
    public boolean isOtherLock(String aUser) {
        for (String owner : mLockOwner) {
            if (!owner.equals(aUser)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Owners [A, B] give "A, B", and no owners give "".
     */
    public String getLockOwners() {
        return String.join(", ", mLockOwner);
    }
    
    /**
     * The map key is built from the entry's type and id at this moment, so the id must be set
     * before the entry is added. Adding the same entry twice lists it twice.
     */
    public void addEntry(Node4Base aEntry) {
	
	if (aEntry == null)
	    return;
	
	mEntries.add(aEntry);
	ModelManager.putNode(aEntry);
	aEntry.setParent(this);
	
	for (Interface4BaseModel base : mReferenced)
	    base.addChild(aEntry);
    }

    public void fireUpdateProps() {

        for (Interface4BaseModel base : mReferenced)
            base.updateProps(this);
    }

    /**
     * Observers are told before the entry leaves mEntries, so they can still see it in the tree.
     * The entry's parent link is left as it is.
     */
    public void removeEntry(Node4Base aEntry) {

        for (Interface4BaseModel base : mReferenced)
            base.removeChild(aEntry);

        ModelManager.removeNode(aEntry);
	mEntries.remove(aEntry);
    }
    
    /**
     * Returns a new array, so changing it does not change the children list.
     */
    public Node4Base[] getEntries() {
        return mEntries.toArray( new Node4Base[mEntries.size()] );
    }
    
    public void setParent(Node4Base aParent) {
	
	mParent = aParent;
    }

    public void register2BaseModel(Interface4BaseModel aBase) {
        
        mReferenced.add(aBase);
    }

    /**
     * Recurses up the parents until an ancestor class overrides getAddress. Reaching a node with a
     * null parent throws NullPointerException.
     */
    public String getAddress()
    {
        return mParent.getAddress();
    }

    /**
     * Each level indents two more spaces. A root with id 1 and one child with id 2 gives "\n-1\n
     * -2".
     */
    public String toString(int aLevel)
    {
	StringBuffer strVal = new StringBuffer();
	
	strVal.append('\n');
	
	for (int i = 0; i < aLevel; i++) strVal.append(' ');
	strVal.append('-');
	strVal.append(mId);
	
	aLevel += 2;
	
	Iterator<Node4Base> iterator = mEntries.iterator();
	Node4Base child = null;
	
	while (iterator.hasNext())
	{
	    child = iterator.next();
	    strVal.append(child.toString(aLevel));
	}

	return strVal.toString();
    }

}
