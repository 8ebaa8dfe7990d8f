/*
 * Holds one data-source record of this kind, keeping its properties as a string array indexed by
 * IConnInfo.DbProperties ordinals. Agents point at it by storing its id as their Mr id, and those
 * links are found by scanning every agent from ModelManager. Edits are made on a copy from
 * getClone4Edit and written back through updateByClone, which writes to storage before changing
 * this object. The display methods build masked, label-aligned arrays for the label lists in
 * IConnInfo.
 */
package com.telvirel.areka.util.model;

import java.text.NumberFormat;
import java.util.ArrayList;

public class DbMr4Base extends DataSource4Db {
	
	public DbMr4Base(int id, String name, String[] props) {
		super(5, id, name, props);
	}
	
	/**
	 * True as soon as any agent with a different id also carries this record's id as its Mr id;
	 * the agent passed in is skipped by id, so its own link never counts.
	 */
	public boolean hasConnectedOtherAgent(int agentId){
		
		DbAgent4Base[] agentList = ModelManager.getDefault().getAgents();
		for(DbAgent4Base agent : agentList){
			if(agentId != agent.getId() && agent.getMrId() == mId){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Scans every agent in ModelManager rather than this platform's entries, so it returns all
	 * agents whose Mr id equals this id, and an empty array when none do.
	 */
	public DbAgent4Base[] getConnectedAgentList() {
		ArrayList<DbAgent4Base> agentList = new ArrayList<DbAgent4Base>();
		DbAgent4Base[] agents = ModelManager.getDefault().getAgents();
		for(DbAgent4Base agent : agents){
			if(agent.getMrId() == mId){
				agentList.add(agent);
			}
		}
		return agentList.toArray(new DbAgent4Base[agentList.size()]);
	}
	
	public DbMr4Base getClone4Edit(){
		// The id of -1 marks an unsaved copy; DbPlatform4Base.addDataSouce replaces -1 with a
		// fresh id before inserting.
		return new DbMr4Base(-1, mName, mProps);
	}
	
	/**
	 * Returns an array as long as mProps with the password slot replaced by a fixed mask, so
	 * positions still line up with DbProperties ordinals and getLabels4Mr.
	 */
	public String[] getProps2Display(){
		int pwdIndex = IConnInfo.DbProperties.PASSWORD.ordinal();
		int size = mProps.length;
		String[] displayProps = new String[size];
		for(int ii=0; ii<size; ii++){
			if(ii == pwdIndex){
				displayProps[ii] = "*******";
			}else{
				displayProps[ii] = mProps[ii];
			}
		}
		return displayProps;
	}
	
	public String[] getProps2DisplayUpdateFromAmond(byte[] newBytes){
		int pwdIndex = IConnInfo.DbProperties.PASSWORD.ordinal();
		int drvIndex = IConnInfo.DbProperties.DRIVERLOCATION.ordinal();
		int nlsIndex = IConnInfo.DbProperties.NLS.ordinal();
		
		int size = mProps.length;
		// One shorter than mProps because NLS is skipped; the remaining order matches
		// IConnInfo.DbProperties.getLabels4MrUpdateFromAmond, with the driver slot shown as a byte
		// count.
		String[] displayProps = new String[size-1];
		int arrayIndex  = 0;
		for(int ii=0; ii<size; ii++){
			if(ii == pwdIndex){
				displayProps[arrayIndex++] = "*******";
			}else if(ii == nlsIndex){
				// skip
			}else if(ii == drvIndex){
				// Uses the supplied bytes when given, otherwise the driver read from disk; the
				// count is formatted for the default locale, so 1234567 bytes shows as "1,234,567
				// bytes" in a US locale.
				if(newBytes != null){
					displayProps[arrayIndex++] =  NumberFormat.getNumberInstance().format
							(newBytes.length) + " bytes";
				}else{
					displayProps[arrayIndex++] =  NumberFormat.getNumberInstance().format
							(readDriverFromDisk().length) + " bytes";
				}
				
			}else{
				displayProps[arrayIndex++] = mProps[ii];
			}
		}
		return displayProps;
	}
	
	/**
	 * Compares only properties not marked client-only, so NLS and the driver location are ignored;
	 * comparison is case-insensitive and every remaining property must match.
	 */
	public boolean hasEqualProps(String propStr[]){
		IConnInfo.DbProperties[] props = IConnInfo.DbProperties.values();
		
		boolean sameProps = true;
		for(IConnInfo.DbProperties prop : props){
			if(!prop.isProp4ClientOnly()){
				int index = prop.ordinal();
				sameProps &= mProps[index].equalsIgnoreCase(propStr[index]);
			}
		}
		
		return sameProps;
	}
	
	public String updateByClone(DbMr4Base temp){
		String retMsg = "";
		// Storage is updated first, and this object keeps its old name and properties if a
		// non-empty error comes back.
		String err = mDbManager.updateMr(this, temp);
		if(err.length() > 0){
			retMsg = err;
			return retMsg;
		}
		
		setName(temp.getName());
		setProps(temp.getProps());
		fireUpdateProps();
		
		return retMsg;
	}
	
	public String updateMrPropsFromAmond(DbMr4Base updatedMr) {
		String retMsg = "";
		
		// Here memory is changed and listeners are notified before storage is written, so a
		// non-empty returned message means this object already holds the new values.
		mName = updatedMr.getName();
		mProps = updatedMr.getProps();
		fireUpdateProps();
		retMsg = mDbManager.updateMrProps(this);
		if ( (retMsg.length() > 0) && mLogger.isDebugEnabled()){
			mLogger.error(retMsg);
		}
		return retMsg;
	}
}
