/*
 * Models one platform node whose children (mEntries, from Node4Base) are data sources of the
 * agent, Ai and Mr kinds, told apart with instanceof. Lookups filter the children by kind and
 * match ports held in each child's property array. Add and remove methods write through
 * DbManager4Base first and change mEntries only when the returned message is empty, so storage and
 * the in-memory tree stay in step. Every mutator reports failure as a non-empty string rather than
 * throwing.
 */
package com.telvirel.areka.util.model;

import com.telvirel.areka.util.common.SystemProperty;
import com.telvirel.areka.util.storage.DbManager4Base;

public class DbPlatform4Base extends Node4Base{ 
	
	/**
	 * Shared storage gateway; every insert, delete and update on this platform goes through it.
	 */
	private DbManager4Base mDbManager = DbManager4Base.getDefault();
	private String mAddress;
	
	public DbPlatform4Base(String name, String adress){
		super(2, name, convert2Props(adress));
		mAddress = adress;
	}
	
	public DbPlatform4Base(int id, String name, String adress){
		super(2, id, name, convert2Props(adress));
		mAddress = adress;
	}
	
	public DbPlatform4Base(int id, String name, String[] props){
		super(2, id, name, props);
		// The first property is the address, matching the one-element array built by
		// convert2Props.
		mAddress = props[0];
	}
	
	public static String[] convert2Props(String adress){
		return new String[]{adress};
	}
	
	@Override
	public String getAddress(){
		return mAddress;
	}
	
	public boolean hasAgent() {
		for(Node4Base entry : mEntries){
			if(entry instanceof DbAgent4Base){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the first Ai child whose PORT property equals the text case-insensitively, or null
	 * when none matches.
	 */
	public DbAi4Base getAiByPort(String port) {
		
		for(DbAi4Base ai : getAiList()){
			if(ai.getProps()[IConnInfo.DbProperties.PORT.ordinal()].equalsIgnoreCase(port)){
				return ai;
			}
		}
		return null;
	}
	
	/**
	 * Builds a new array on each call from the current children, so later changes to mEntries do
	 * not show in an array already returned.
	 */
	public DbAi4Base[] getAiList() {
		java.util.ArrayList<DbAi4Base> list = new java.util.ArrayList<DbAi4Base>(0);
		
		for(Node4Base entry : mEntries){
			if(entry instanceof DbAi4Base){
				 list.add((DbAi4Base)entry);
			}
		}
		return list.toArray(new DbAi4Base[list.size()]);
	}
	
	public DbAgent4Base[] getAgentList() {
		java.util.ArrayList<DbAgent4Base> list = new java.util.ArrayList<DbAgent4Base>(0);
		
		for(Node4Base entry : mEntries){
			if(entry instanceof DbAgent4Base){
				 list.add((DbAgent4Base)entry);
			}
		}
		return list.toArray(new DbAgent4Base[list.size()]);

	}
	
	public DbMr4Base getMrByPort(String port) {
		for(DbMr4Base mr : getMrList()){
			if(mr.getProps()[IConnInfo.DbProperties.PORT.ordinal()].equalsIgnoreCase(port)){
				return mr;
			}
		}
		return null;
	}
	
	public DbMr4Base[] getMrList() {
		java.util.ArrayList<DbMr4Base> list = new java.util.ArrayList<DbMr4Base>(0);
		
		for(Node4Base entry : mEntries){
			if(entry instanceof DbMr4Base){
				 list.add((DbMr4Base)entry);
			}
		}
		return list.toArray(new DbMr4Base[list.size()]);
	}

	/**
	 * The stored port string is parsed, so a non-numeric port throws NumberFormatException; the
	 * first match wins and an empty string means no child uses that port.
	 */
	public String getAiNamebyPortNumber(int tempPort) {
		String result = "";
		for(Node4Base entry : this.mEntries){
			if(entry instanceof DbAi4Base){
				DbAi4Base ai = (DbAi4Base) entry;
				if(Integer.valueOf(ai.getProps()[IConnInfo.DbProperties.PORT.ordinal()]).intValue() == tempPort){
					result = ai.getName();
					return result;
				}
			}
		}
		return result;
	}
	
	public String getMrNamebyPortNumber(int tempPort) {
		String result = "";
		for(Node4Base entry : this.mEntries){
			if(entry instanceof DbMr4Base){
				DbMr4Base mr = (DbMr4Base) entry;
				if(Integer.valueOf(mr.getProps()[IConnInfo.DbProperties.PORT.ordinal()]).intValue() == tempPort){
					result = mr.getName();
					return result;
				}
			}
		}
		return result;
	}
	
	public String getAgentNamebyPortNumber(int tempPort) {
		String result = "";
		for(Node4Base entry : this.mEntries){
			if(entry instanceof DbAgent4Base){
				DbAgent4Base agent = (DbAgent4Base)entry;
				if(agent.getPortAsInt() == tempPort){
					result = agent.getName();
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * The platform counts as locked when any child is locked; an empty platform is never locked
	 * here.
	 */
	@Override 
	public boolean isLocked(){
		for(Node4Base child : this.mEntries){
			if(child.isLocked()==true){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Builds a message-box text with a header, a rule, one " * name is locked by owners" line per
	 * locked child, and a closing rule.
	 */
	public String getLockedChildren(){
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("Platform, ");
		buffer.append(this.mName);
		buffer.append("'s children are locked as follows");
		buffer.append(SystemProperty.getNewLines(1));
		buffer.append(SystemProperty.getHorizontalLine4MsgBox());
		
		for(Node4Base child : this.mEntries){
			if(child.isLocked()==true){
				buffer.append(SystemProperty.getNewLines(1));
				buffer.append(" * ");
				buffer.append(child.getName());
				buffer.append(" is locked by ");
				buffer.append(child.getLockOwners());
			}
		}
		buffer.append(SystemProperty.getNewLines(1));
		buffer.append(SystemProperty.getHorizontalLine4MsgBox());
		
		return buffer.toString();
	}

	public String addDataSouce(DataSource ds){
		String retMsg = "";
		// An id of -1 (as from getClone4Edit) gets a fresh id here, before the insert and whether
		// or not it succeeds.
		if(ds.getId() == -1){
			ds.setId(ModelManager.getDefault().getNewObjId());
		}
		switch(ds.getType()){
		case Interface4BaseModel.TYPE_AI:
			retMsg = mDbManager.insertAi(this.mId, (DbAi4Base) ds);
			break;
		case Interface4BaseModel.TYPE_AGENT:
			retMsg = mDbManager.insertAgent(this.mId, (DbAgent4Base) ds);
			break;
		case Interface4BaseModel.TYPE_MR:
			retMsg = mDbManager.insertMr(this.mId, (DbMr4Base) ds);
			break;
		default: 
			retMsg = "Unknown type of data source"; // do not apear;
			break;
		}
		
		// The child joins mEntries only after storage accepted it.
		if(retMsg.length() < 1 ) {
			this.addEntry(ds);
		}
		if ( (retMsg.length() > 0) && mLogger.isDebugEnabled()){
			mLogger.error(retMsg);
		}
		return retMsg;
	}
	
	public String removeAi(DbAi4Base ai) {
		String retMsg = "";
		// The driver file is removed first, and only when the Aid is non-empty; a failure there
		// stops before the database row is touched.
		if(ai.getAid().length() > 0){
			retMsg =ai.removeDriverFromDisk();
		}
		if(retMsg.length() > 0){
			return retMsg;
		}
		retMsg = mDbManager.deleteAi(ai);
		if(retMsg.length() < 1 ) {
			this.removeEntry(ai);
		}
		if ( (retMsg.length() > 0) && mLogger.isDebugEnabled()){
			mLogger.debug(retMsg);
		}
		return retMsg;

	}
	
	public String  removeAgent(DbAgent4Base agent){
		String retMsg = "";
		
		// Clears the agent id on the linked Ai before the agent row is deleted.
		DbAi4Base ai =  agent.getAi();
		if(ai != null) {
			ai.removeAgentId();
		}
		
		if(retMsg.length() > 0){
			return retMsg;
		}
		
		retMsg = mDbManager.deleteAgent(agent);
		if(retMsg.length() < 1 ) {
			this.removeEntry(agent);
		}
		if ( (retMsg.length() > 0) && mLogger.isDebugEnabled()){
			mLogger.debug(retMsg);
		}
		
		return retMsg;
	}
	
	public String removeMr(DbMr4Base mr, DbAgent4Base agent) {
		
		String retMsg = "";
		
		// Checked before this agent's link is cleared; the check excludes this agent by id.
		boolean hasConnectedOtherAgent = mr.hasConnectedOtherAgent(agent.getId());
		
		retMsg = agent.updateMrId(-1);
		if(retMsg.length() > 0){
			return retMsg;
		}
		
		// When another agent still uses the record, only this agent's link is cleared and the
		// record stays in storage and in mEntries.
		if(!hasConnectedOtherAgent){
			retMsg = mDbManager.deleteMr(mr);
			if(retMsg.length() > 0){
				return retMsg;
			}else{
				removeEntry(mr);
			}
		}
		if ( (retMsg.length() > 0) && mLogger.isDebugEnabled()){
			mLogger.debug(retMsg);
		}
		
		return retMsg;
	}
	
	public String removeMrForce(DbMr4Base mr){
		String retMsg = "";
		// Unlike removeMr, this removes the record regardless of users: driver file, then every
		// agent's link, then the row, stopping at the first error and leaving earlier steps done.
		retMsg = mr.removeDriverFromDisk();
		if(retMsg.length() > 0){
			return retMsg;
		}
		
		DbAgent4Base[] agentList = ModelManager.getDefault().getAgentsByMrId(mr.getId());
		for(DbAgent4Base agent : agentList){
			
			retMsg = agent.updateMrId(-1);
			if(retMsg.length() > 0){
				return retMsg;
			}
		}
		
		retMsg = mDbManager.deleteMr(mr);
		if(retMsg.length() > 0){
			return retMsg;
		}else{
			removeEntry(mr);
		}
		
		return retMsg;
	}

	public String updateName(String newName) {
		String retMsg = "";
		
		retMsg = mDbManager.updatePlatform(this, newName);
		if(retMsg.length() > 0){
			return retMsg;
		}
		// Storage is renamed first; a non-empty message from setName returns before listeners are
		// notified.
		retMsg =this.setName(newName);
		if(retMsg.length() > 0){
			return retMsg;
		}
		fireUpdateProps();
		return retMsg;
	}
	
	/**
	 * Returns the name of the first child of the same kind as the source that has the same port
	 * (case-insensitive) under a different name, or an empty string when the port is free; a
	 * source of any other kind never finds a clash.
	 */
	public String isUniquePort(DataSource source, String portNum) {
		String result = "";
		String duplicateName = "";
		
		for(Node4Base child : this.mEntries){
			
			if(source instanceof DbAi4Base && child instanceof DbAi4Base){
				String portValue = ((DbAi4Base) child).getProps()[IConnInfo.DbProperties.PORT.ordinal()];
				// Comparing names keeps the source from clashing with itself when it is already a
				// child.
				if((portValue != null) && portValue.equalsIgnoreCase(portNum) && (!(source.getName().equalsIgnoreCase(child.getName())))){
					duplicateName = child.getName();
					return duplicateName;
				}
			}
			else if(source instanceof DbMr4Base && child instanceof DbMr4Base){
				String portValue = ((DbMr4Base) child).getProps()[IConnInfo.DbProperties.PORT.ordinal()];
				if((portValue != null) && portValue.equalsIgnoreCase(portNum) && (!(source.getName().equalsIgnoreCase(child.getName())))){
					duplicateName = child.getName();
					return duplicateName;
				}
			}
			else if(source instanceof DbAgent4Base && child instanceof DbAgent4Base){
				// Agent properties use the AgentProperties layout, so their port sits at a
				// different index than for the other two kinds.
				String portValue = ((DbAgent4Base) child).getProps()[IConnInfo.AgentProperties.PORT.ordinal()];
				if((portValue != null) && portValue.equalsIgnoreCase(portNum) && (!(source.getName().equalsIgnoreCase(child.getName())))){
					duplicateName = child.getName();
					return duplicateName;
				}
			}
			
		}
		return result;
	}
}
