/*
 * Profile-job node for operating-system entries; it shows in ProfileJobView4Os and replaces only
 * the loading of the list.
 */
package com.telvirel.areka.monitor.profilejob;

import com.telvirel.areka.monitor.comm.DataSource;
import com.telvirel.areka.monitor.comm.DataSource4Agent;
import com.telvirel.areka.monitor.model.NodeCollection;
import com.telvirel.areka.monitor.views.ProfileJobView4Os;
import com.telvirel.areka.util.common.ArekaException;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.xmlrpc.ProfileJob;

import java.util.HashMap;
import java.util.HashSet;

public class AmsEntry4OsProfileJob extends AmsEntry4ProfileJob
{

	public static final String ID = AmsEntry4OsProfileJob.class.getName();
		
	public AmsEntry4OsProfileJob(NodeCollection parent, String name) {

		super(parent, name);

		agent = null;
		mProfileJobList = new HashMap<String, ProfileJob>(0);
		changeListeners = new HashSet<IProfileJobListViewer>(0);

	}

	/**
	 * Same flow as the base method, but fills the shared map through agent.getOsInfoList; an
	 * ArekaException shows a warning dialog and yields an empty array, so the table shows no rows
	 * rather than failing.
	 */
	public ProfileJob[] getProfileJobList() {

		ProfileJob[] jobs = (ProfileJob[])null;

		try {
			// Assigning the agent here is what makes isConnected true and lets the inherited
			// mutation methods reach the agent.
			agent = (DataSource4Agent)getAmsRoot().getDataSource(DataSource.DATASOURCE_ID_AGENT);
			agent.getOsInfoList(mProfileJobList);
			jobs = mProfileJobList.values().toArray(new ProfileJob[mProfileJobList.size()]);

		} catch (ArekaException e) {
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, e.getMessage());
			jobs = new ProfileJob[0];
		}

		return jobs;
	}

	public String getViewPrimaryId() {
		return ProfileJobView4Os.ID;
	}
}
