/*
 * Callbacks a profile-job node makes on each registered viewer after its local job list changes.
 */
package com.telvirel.areka.monitor.profilejob;

import com.telvirel.areka.util.model.xmlrpc.ProfileJob;

public interface IProfileJobListViewer {
	
	public void addProfileJob(ProfileJob element);
	public void removeProfileJob(ProfileJob element);
	public void updateProfileJob(ProfileJob element);
}
