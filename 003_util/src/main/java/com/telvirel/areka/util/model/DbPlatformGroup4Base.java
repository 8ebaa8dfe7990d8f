/*
 * Acts as the root node ("Root", id -1) whose children are the platforms. Removing a platform
 * first removes each of its data sources through the platform's own remove methods, then deletes
 * the platform record, and shows a warning dialog when any step returns an error.
 */
package com.telvirel.areka.util.model;

import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.storage.DbManager4Base;

public class DbPlatformGroup4Base extends Node4Base {
	
	public DbPlatformGroup4Base(){
		super(1, -1, "Root", new String[0]);
	}
	
	public DbPlatform4Base[] getPlatforms(){
		// Every entry must be a DbPlatform4Base, or the array store fails.
		return this.mEntries.toArray(new DbPlatform4Base[this.mEntries.size()]);
	}
	
	public String removePlatform(DbPlatform4Base platform){
		String retMsg = "";
		
		// Mr children use removeMrForce, so they are removed even if agents still point at them;
		// the loop stops at the first non-empty message.
		for(Node4Base ds : platform.getEntries()){
			switch(ds.getType()){
			case Interface4BaseModel.TYPE_AI:
				retMsg = platform.removeAi((DbAi4Base)ds);
				break;
			case Interface4BaseModel.TYPE_AGENT:
				retMsg = platform.removeAgent((DbAgent4Base) ds); 
				break;
			case Interface4BaseModel.TYPE_MR:
				retMsg = platform.removeMrForce((DbMr4Base)ds); 
				break;
			default: 
				retMsg = "Unknown type of data source"; // do not apear;
				break;
			}
			if(retMsg.length() > 0){
				break;
			}
		}
		
		// The platform row is deleted only after every child was removed without error.
		if(retMsg.length() < 1){
			retMsg = DbManager4Base.getDefault().deletePlatform(platform);
		}
		// On any failure the platform stays in the root's entries and the user sees the message as
		// its cause.
		if(retMsg.length() > 0){
			String msg = "[WARN-XXX] Fail to remove Platform, " + platform.getName();
			String cause = retMsg;
			String solution = "Please retry and if error occurs again, please report it to ACME support team";
			
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, 
					UserMessage.getWarnMessage(msg, cause, solution));
		}else{
			this.removeEntry(platform);
		}
		return retMsg;
	}
}
