/*
 * Tree node holding one agent's profile jobs in a map keyed by job name, and mirroring every
 * change into registered IProfileJobListViewer listeners. The list is loaded through the agent
 * data source of the AMS root; mutations first go to the agent, and only an empty returned message
 * counts as success and updates the map and listeners. The agent field is set only by loading the
 * list and cleared by init, so a load must happen before any add, remove, update, enable or
 * disable call.
 */
package com.telvirel.areka.monitor.profilejob;

import com.telvirel.areka.monitor.comm.DataSource;
import com.telvirel.areka.monitor.comm.DataSource4Agent;
import com.telvirel.areka.monitor.model.NodeCollection;
import com.telvirel.areka.monitor.model.NodeEntry;
import com.telvirel.areka.util.common.ArekaException;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.xmlrpc.ProfileJob;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class AmsEntry4ProfileJob extends NodeEntry
{

	private Logger mLogger = Logger.getLogger(this.getClass());
	public static final String ID = AmsEntry4ProfileJob.class.getName();
	
	/**
	 * Keyed by getJobName(); adding a job whose name already exists replaces the earlier object.
	 */
	protected Map<String, ProfileJob> mProfileJobList;
	protected DataSource4Agent agent = null;
	protected Set<IProfileJobListViewer> changeListeners;

	public AmsEntry4ProfileJob(NodeCollection parent, String name) {
		super(parent, name);
		mProfileJobList = new HashMap<String, ProfileJob>(0);
		changeListeners = new HashSet<IProfileJobListViewer>(0);
	}
	
	public void init() {

		String[] temp;
		String key;

		// Keys are copied to an array first because removeProfileJob4Table removes from the very
		// map being walked.
		temp = mProfileJobList.keySet().toArray(new String[mProfileJobList.size()]);
		for(String element: temp){
			key = element;
			removeProfileJob4Table(key, mProfileJobList.get(key));
			if (mLogger.isDebugEnabled()) mLogger.debug("Removed: "+key);
		}

		
		agent = null;

	}
	
	public boolean isConnected() {
		return agent!=null;
	}
	
	/**
	 * Clears the map and every viewer's rows, then reloads from the agent and re-adds each job, so
	 * viewers receive one remove per old job and one add per loaded job.
	 */
	public void synchProfileJobList(){

		this.init();

		ProfileJob[] profileJobs = getProfileJobList();
		for(ProfileJob element: profileJobs){
			addProfileJob4Table(element);
			if (mLogger.isDebugEnabled()) mLogger.debug("Added: "+element.getJobName());
		}

	}
	
	public ProfileJob[] getProfileJobList() {

		ProfileJob[] jobs = (ProfileJob[])null;

		try {
			// Passes the map itself to the agent to be filled, then returns its values; an
			// ArekaException shows a warning and returns an empty array.
			agent = (DataSource4Agent)getAmsRoot().getDataSource(DataSource.DATASOURCE_ID_AGENT);
			agent.getProfileJobList(mProfileJobList);
			jobs = mProfileJobList.values().toArray(new ProfileJob[mProfileJobList.size()]);
		} catch (ArekaException e) {
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, e.getMessage());
			jobs = new ProfileJob[0];
		}

		return jobs;
	}
	
	public String addProfileJob(ProfileJob create) {
		String msgReport = "";
		String msgTable = agent.addProfileJob(create);
		if (msgTable.length()<1) addProfileJob4Table(create);  
		return msgTable;
	}
	
	protected void addProfileJob4Table(ProfileJob create) {
		mProfileJobList.put(create.getJobName(), create);
		for (IProfileJobListViewer viewer : changeListeners) {
			viewer.addProfileJob(create);
		}

	}

	public String removeProfileJob(ProfileJob remove) {
		String msgReport = "";
		// The agent is sent the instance held in the map under the same job name, not the argument
		// itself.
		ProfileJob target = mProfileJobList.get(remove.getJobName());
		String msgTable = agent.removeProfileJob(target);
		if (msgTable.length()<1) removeProfileJob4Table(remove.getJobName(), target);  
		return msgTable;
	}
	
	protected void removeProfileJob4Table(String key, ProfileJob remove) {
		mProfileJobList.remove(key);
		for (IProfileJobListViewer viewer : changeListeners) {
			viewer.removeProfileJob(remove);
		}
	}
	
	public String updateProfileJobProperties(ProfileJob existProfileJob, ProfileJob changedProfileJob) {
		String msgReport = "";
		String msgTable = agent.updateProfileJob( changedProfileJob );
		
		if (msgTable.length()<1) {
			// Properties are copied into the existing object so viewers that display that object
			// refresh with the new values.
			existProfileJob.setProperties(changedProfileJob.getProperties());
			for (IProfileJobListViewer viewer : changeListeners) {
				viewer.updateProfileJob(existProfileJob);
			}
			return msgTable;
		}
		else return msgTable;
		
	}
	
	public String enableProfileJob(ProfileJob update) {
		String msgReport = "";
		String msgTable = agent.startProfileJob(update);
		if (msgTable.length()<1) {
			update.setStatus(ProfileJob.Status.enabled.getValue());
			for (IProfileJobListViewer viewer : changeListeners) {
				viewer.updateProfileJob(update);
			}
			return msgTable;
		}
		return msgTable;
	}
	
	public String disableProfileJob(ProfileJob update) {
		String msgReport = "";
		String msgTable = agent.stopProfileJob(update);
		if (msgTable.length()<1) {
			update.setStatus(ProfileJob.Status.disabled.getValue());
			for (IProfileJobListViewer viewer : changeListeners) {
				viewer.updateProfileJob(update);
			}
			return msgTable;
		}
		return msgTable;
	}
	
	public void addChangeListener(IProfileJobListViewer viewer) {
		changeListeners.add(viewer);
	}

	public void removeChangeListener(IProfileJobListViewer viewer) {
		changeListeners.remove(viewer);
	}
	
	public abstract String getViewPrimaryId();

	/**
	 * Root name and node name joined by a dot, e.g. root "ams1" and name "jobs" give "ams1.jobs".
	 */
	public String getViewSecondaryId() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(getAmsRootName());
		strBuilder.append(".");
		strBuilder.append(mName);
		return strBuilder.toString();
	}

	public boolean isExistProfileJobName(String checkJobName) {
		return mProfileJobList.containsKey(checkJobName);
	}

	public static String getKey(String ip, String jobName) {
		StringBuffer key = new StringBuffer();
		key.append(ip);
		key.append(':');
		key.append(jobName);
		return key.toString();
	}

}
