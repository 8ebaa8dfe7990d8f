/*
 * Shared fixtures for the monitor tests. startStores starts the base store and the monitor store
 * once. The factories build AMS sets for a fresh instance id, for a stand-alone instance, or for
 * an agent-based instance with or without an MR, each on a new platform. readValidating reads XML
 * validated against its DTD.
 */
package com.telvirel.areka.monitor;

import static org.junit.Assert.assertEquals;

import com.telvirel.areka.monitor.model.AmsSet;
import com.telvirel.areka.monitor.model.NodeCollection;
import com.telvirel.areka.monitor.util.DbManager4Monitor;
import com.telvirel.areka.util.UtilTestSupport;
import com.telvirel.areka.util.model.DbAgent4Base;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.model.DbMr4Base;
import com.telvirel.areka.util.model.DbPlatform4Base;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * Shared set-up of the monitor tests: a Display (the stores' first run opens a progress dialog),
 * the monitor store in target/_storage, and AMS sets of stand-alone instances on the stand-in.
 */
public class MonitorTestSupport {

	/**
	 * Seeded from the clock so ids differ between runs on the same store. A millisecond count
	 * ending in 12345 seeds 123450, so the first id is 123451.
	 */
	private static final AtomicInteger NEXT_AI_ID = new AtomicInteger((int) (System.currentTimeMillis() % 100000) * 10);
	private static boolean started;

	/**
	 * started is set before startDB is checked, so a failing monitor store throws only on the
	 * first call; later calls return at once.
	 */
	public static synchronized void startStores() {
		if (!started) {
			UtilTestSupport.startStore();
			started = true;
			if (!DbManager4Monitor.getDefault().startDB()) {
				throw new IllegalStateException("monitor store did not start");
			}
		}
	}

	/** a new AMS set of its own instance id, with its "Monitors" node */
	public static AmsSet newAmsSet() {
		DbAi4Base ai = new DbAi4Base(NEXT_AI_ID.incrementAndGet(), "ai" + NEXT_AI_ID.get(), UtilTestSupport.aiProps());
		AmsSet set = new AmsSet(null, ai);
		set.addEntry(new NodeCollection(set, "Monitors"));
		return set;
	}

	/** a stand-alone instance on its own platform (ports are unique on one) */
	public static AmsSet standAloneSet() {
		DbPlatform4Base own = UtilTestSupport.addPlatform(UtilTestSupport.uniqueLoopbackAddress());
		DbAi4Base ai = new DbAi4Base(UtilTestSupport.uniqueName("sa"), UtilTestSupport.aiProps());
		assertEquals("", own.addDataSouce(ai));
		return new AmsSet(null, ai);
	}

	/** an agent-based instance on its own platform (ports are unique on one), with or without an MR */
	public static AmsSet agentBasedSet(boolean aWithMr) throws Exception {
		DbPlatform4Base own = UtilTestSupport.addPlatform(UtilTestSupport.uniqueLoopbackAddress());
		// mrId stays -1 when no MR is added. Otherwise the MR is added first, so the id it gets
		// from addDataSouce can be given to the agent.
		int mrId = -1;
		if (aWithMr) {
			DbMr4Base mr = new DbMr4Base(-1, UtilTestSupport.uniqueName("mr"), UtilTestSupport.mySqlMrProps());
			assertEquals("", own.addDataSouce(mr));
			mrId = mr.getId();
		}
		String[] agentProps = UtilTestSupport.agentProps();
		DbAgent4Base agent = new DbAgent4Base(-1, UtilTestSupport.uniqueName("agent"), agentProps, mrId);
		assertEquals("", own.addDataSouce(agent));
		// The instance is added after its agent, whose id it takes.
		DbAi4Base ai = new DbAi4Base(-1, UtilTestSupport.uniqueName("ab"), UtilTestSupport.aiProps(), agent.getId());
		ai.setAid("TELVIREL_STANDIN_1");
		assertEquals("", own.addDataSouce(ai));
		// Only with an MR does the agent's client connect with the agent's properties and register
		// the MR.
		if (aWithMr) {
			agent.getXmlRpcClient4Agent().setConnect(agentProps);
			assertEquals("", agent.getXmlRpcClient4Agent().addMr(agent.getMr()));
		}
		return new AmsSet(null, ai);
	}

	public static NodeCollection monitorsOf(AmsSet aSet) {
		return (NodeCollection) aSet.getEntry("Monitors");
	}

	/** reads an XML file the way the import does: validating against its DTD */
	public static Document readValidating(File aFile) throws Exception {
		return new SAXBuilder(true).build(aFile);
	}
}
