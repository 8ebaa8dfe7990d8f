/*
 * Profile-job node for database jobs: it keeps the base class's job list handling, including
 * loading through agent.getProfileJobList, and only names ProfileJobView4Db as the view to open.
 * The constructor resets the agent, job map and listener set to empty.
 */
package com.telvirel.areka.monitor.profilejob;

import com.telvirel.areka.monitor.model.NodeCollection;
import com.telvirel.areka.monitor.views.ProfileJobView4Db;
import com.telvirel.areka.util.model.xmlrpc.ProfileJob;

import java.util.HashMap;
import java.util.HashSet;

import org.apache.log4j.Logger;

public class AmsEntry4DbProfileJob extends AmsEntry4ProfileJob
{
	
	private Logger mLogger = Logger.getLogger(this.getClass());
	public static final String ID = AmsEntry4DbProfileJob.class.getName();

	public AmsEntry4DbProfileJob(NodeCollection parent, String name) {

		super(parent, name);

		agent = null;
		mProfileJobList = new HashMap<String,ProfileJob>(0);
		changeListeners = new HashSet<IProfileJobListViewer>(0);

	}

	public String getViewPrimaryId() {
		return ProfileJobView4Db.ID;
	}

}
