/*
 * Drives the model's add, edit and remove calls on platforms, stand-alone instances, agents and
 * MRs, and checks each change by reading the store back into a new DbPlatformGroup4Base. All tests
 * share the one store and ModelManager that UtilTestSupport.startStore sets up, so they use unique
 * names and addresses to keep their rows apart and remove what they add. reloaded and
 * reloadedChild return null once a row is gone, which is how removals are asserted. The lock tests
 * work on the in-memory tree only.
 */
package com.telvirel.areka.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvirel.areka.util.model.DataSourceConnection;
import com.telvirel.areka.util.model.DbAgent4Base;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.model.DbMr4Base;
import com.telvirel.areka.util.model.DbPlatform4Base;
import com.telvirel.areka.util.model.DbPlatformGroup4Base;
import com.telvirel.areka.util.model.IConnInfo.DbProperties;
import com.telvirel.areka.util.model.ModelManager;
import com.telvirel.areka.util.model.Node4Base;
import com.telvirel.areka.util.model.xmlrpc.XmlRpcClient4Agent;
import com.telvirel.areka.util.storage.DbManager4Base;

import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tree's jobs on platforms, stand-alone instances and MRs, through the model and store calls
 * their dialogs make, against the stand-ins. "After a restart" reads the store into a new tree.
 */
public class TreeJobsTest {

	@BeforeClass
	public static void setUp() {
		// startStore does its work only when this thread has no Display yet, so every test class
		// can call it and the store is set up once.
		UtilTestSupport.startStore();
	}

	/** the store read into a new tree, as the next start does */
	static DbPlatform4Base reloaded(DbPlatform4Base aPlatform) {
		// A new group is filled from the store instead of using ModelManager's root, so the result
		// shows what was persisted and not the in-memory tree.
		DbPlatformGroup4Base group = new DbPlatformGroup4Base();
		// Model and store calls report failure as a message; an empty string means success, the
		// convention every assertion in these tests relies on.
		assertEquals("", DbManager4Base.getDefault().selectPlatforms(group));
		for (DbPlatform4Base platform : group.getPlatforms()) {
			// Platforms are matched by id because the rename test changes the name; falling out of
			// the loop means the row is no longer stored.
			if (platform.getId() == aPlatform.getId()) {
				return platform;
			}
		}
		return null;
	}

	static Node4Base reloadedChild(DbPlatform4Base aPlatform, String aName) {
		DbPlatform4Base platform = reloaded(aPlatform);
		// reloaded must find the platform here, since a null from it would throw on getEntries;
		// call this only while the platform is still stored.
		for (Node4Base child : platform.getEntries()) {
			// Matched by name because the edit tests look an entry up under the name it was just
			// given.
			if (child.getName().equals(aName)) {
				return child;
			}
		}
		return null;
	}

	@Test
	public void addEditRemovePlatform() {
		String address = UtilTestSupport.uniqueLoopbackAddress();
		DbPlatform4Base platform = UtilTestSupport.addPlatform(address);
		assertEquals(address, reloaded(platform).getAddress());

		String newName = UtilTestSupport.uniqueName("renamed");
		assertEquals("", platform.updateName(newName));
		assertEquals(newName, reloaded(platform).getName());
		// a rename in letter case alone is taken, in the tree as in the store
		assertEquals("", platform.updateName(newName.toUpperCase()));
		assertEquals(newName.toUpperCase(), platform.getName());
		assertEquals(newName.toUpperCase(), reloaded(platform).getName());

		// Removal goes through the root group ModelManager holds; the reload then finds no row
		// with this id.
		assertEquals("", ((DbPlatformGroup4Base) ModelManager.getDefault().getRoot()).removePlatform(platform));
		assertNull(reloaded(platform));
	}

	@Test
	public void addStandAloneTelvirelWithConnectionTestThenEditAndRemove() {
		DbPlatform4Base platform = UtilTestSupport.loopbackPlatform();
		String[] props = UtilTestSupport.aiProps();
		// The connection test runs before the add, as the add dialog's flow does; aiProps points
		// at the MariaDB server on port 3306.
		assertTrue("connection test", new DataSourceConnection(props).isValid());
		DbAi4Base ai = new DbAi4Base(UtilTestSupport.uniqueName("sa"), props);
		assertEquals("", platform.addDataSouce(ai));
		DbAi4Base stored = (DbAi4Base) reloadedChild(platform, ai.getName());
		// The password read back from the store equals the one given, so it survives the round
		// trip unchanged.
		assertEquals("MANAGER", stored.getProps()[DbProperties.PASSWORD.ordinal()]);

		// The edit is made on the copy from getClone4Edit and applied with updateByClone; the
		// reload then has to find the entry under its new name with the new DBNAME.
		DbAi4Base clone = ai.getClone4Edit();
		String newName = UtilTestSupport.uniqueName("sa");
		clone.setName(newName);
		clone.getProps()[DbProperties.DBNAME.ordinal()] = "SYSTEM_";
		assertEquals("", ai.updateByClone(clone));
		stored = (DbAi4Base) reloadedChild(platform, newName);
		assertEquals("SYSTEM_", stored.getProps()[DbProperties.DBNAME.ordinal()]);

		assertEquals("", platform.removeAi(ai));
		assertNull(reloadedChild(platform, newName));
	}

	@Test
	public void connectionTestFailsOnWrongPasswordAndLeavesNoSessionOpen() throws Exception {
		// The count is taken first so the check below measures only sessions this test leaves
		// open, not ones other tests hold on the shared server.
		int sessions = sessionsOnMydb();
		String[] props = UtilTestSupport.aiProps();
		DataSourceConnection connection = new DataSourceConnection(props);
		// Two tests on the same connection, then disconnect: afterwards the session count must be
		// back at or below the starting value.
		assertTrue(connection.isValid());
		assertTrue(connection.isValid());
		connection.disconnect();
		// The server may drop a closed session with a delay, so the count is polled up to 30 times
		// at 100 ms, about 3 seconds, before asserting.
		for (int i = 0; i < 30 && sessionsOnMydb() > sessions; i++) {
			Thread.sleep(100);
		}
		assertTrue(sessionsOnMydb() <= sessions);

		// The array is changed in place; aiProps builds a new array on every call, so no other
		// test sees this password.
		props[DbProperties.PASSWORD.ordinal()] = "wrong";
		assertFalse(new DataSourceConnection(props).isValid());
	}

	/** the sessions the stand-in MariaDB holds on the instance's database */
	private static int sessionsOnMydb() throws Exception {
		// The MySQL driver jar is loaded in its own class loader whose parent is the platform
		// loader, so the count does not depend on the test class path.
		URL jar = UtilTestSupport.stubJar("drivers/target/mysql-connector-j.jar").toURI().toURL();
		try (URLClassLoader loader = new URLClassLoader(new URL[] { jar }, ClassLoader.getPlatformClassLoader())) {
			Properties login = new Properties();
			login.setProperty("user", "SYS");
			login.setProperty("password", "MANAGER");
			// The driver is created and called directly because DriverManager would not hand out a
			// driver loaded by a foreign class loader.
			Driver driver = (Driver) loader.loadClass("com.mysql.jdbc.Driver").getDeclaredConstructor().newInstance();
			// This session connects to amondmr, so the DB = 'mydb' filter never counts the session
			// doing the counting.
			try (Connection conn = driver.connect("jdbc:mysql://127.0.0.1:3306/amondmr", login);
					ResultSet rs = conn.createStatement().executeQuery(
							"SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE DB = 'mydb'")) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	@Test
	public void mrOfTypeMySqlAndDerbyPassTheirConnectionTest() throws Exception {
		assertTrue("MySQL", new DataSourceConnection(UtilTestSupport.mySqlMrProps()).isValid());
		assertTrue("Derby", new DataSourceConnection(UtilTestSupport.derbyMrProps()).isValid());
	}

	@Test
	public void addMrToAgentEditItThenRemoveIt() throws Exception {
		DbPlatform4Base platform = UtilTestSupport.loopbackPlatform();
		// getId is read only after addDataSouce has stored the node; the test later expects
		// getMrId to be -1 when no MR is linked.
		DbAgent4Base agent = new DbAgent4Base(-1, UtilTestSupport.uniqueName("agent"), UtilTestSupport.agentProps());
		assertEquals("", platform.addDataSouce(agent));
		XmlRpcClient4Agent client = agent.getXmlRpcClient4Agent();
		// The MR calls below go through this client, so it is pointed at the agent's port and
		// login first.
		assertEquals("", client.setConnect(agent.getProps()));

		// AB_Mr2AddDiaglog, then AB_Mr2Select4AmondAction
		DbMr4Base mr = new DbMr4Base(-1, UtilTestSupport.uniqueName("mr"), UtilTestSupport.derbyMrProps());
		assertEquals("", platform.addDataSouce(mr));
		// The MR is stored on the platform, then registered with the agent, and only then linked
		// to the agent row by its id.
		assertEquals("", client.addMr(mr));
		assertEquals("", agent.updateMrId(mr.getId()));
		DbAgent4Base storedAgent = (DbAgent4Base) reloadedChild(platform, agent.getName());
		assertEquals(mr.getId(), storedAgent.getMrId());

		// AB_Mr2EditDialog keeps the MR's type
		DbMr4Base clone = mr.getClone4Edit();
		// Only DBNAME changes; the reload checks that DBTYPE stays Derby while the new name is
		// kept.
		clone.getProps()[DbProperties.DBNAME.ordinal()] = "amondmr2";
		assertEquals("", mr.updateByClone(clone));
		DbMr4Base storedMr = (DbMr4Base) reloadedChild(platform, mr.getName());
		assertEquals("Derby", storedMr.getProps()[DbProperties.DBTYPE.ordinal()]);
		assertEquals("amondmr2", storedMr.getProps()[DbProperties.DBNAME.ordinal()]);

		// AB_Mr2RemoveAction
		assertEquals("", client.removeMr());
		// After the agent drops its MR, removeMr deletes the MR row and the reload shows the
		// agent's link back at -1; the agent goes last because removeMr takes it as an argument.
		assertEquals("", platform.removeMr(mr, agent));
		assertNull(reloadedChild(platform, mr.getName()));
		assertEquals(-1, ((DbAgent4Base) reloadedChild(platform, agent.getName())).getMrId());
		assertEquals("", platform.removeAgent(agent));
	}

	@Test
	public void editAgentKeepsItsMrAndTestsTheAgent() throws Exception {
		DbPlatform4Base platform = UtilTestSupport.loopbackPlatform();
		DbMr4Base mr = new DbMr4Base(-1, UtilTestSupport.uniqueName("mr"), UtilTestSupport.mySqlMrProps());
		assertEquals("", platform.addDataSouce(mr));
		// The fourth argument links the new agent to the stored MR by id.
		DbAgent4Base agent = new DbAgent4Base(-1, UtilTestSupport.uniqueName("agent"), UtilTestSupport.agentProps(), mr.getId());
		assertEquals("", platform.addDataSouce(agent));

		DbAgent4Base clone = agent.getClone4Edit();
		String newName = UtilTestSupport.uniqueName("agent");
		clone.setName(newName);
		// Renaming through a clone must keep the agent's link to its MR, which the reload under
		// the new name checks.
		assertEquals("", agent.updateByClone(clone));
		DbAgent4Base stored = (DbAgent4Base) reloadedChild(platform, newName);
		assertEquals(mr.getId(), stored.getMrId());

		// the dialog's Test button
		XmlRpcClient4Agent client = new XmlRpcClient4Agent();
		assertEquals("", client.setConnect(clone.getProps()));
		assertEquals("", client.isAlive());
		String[] wrong = clone.getProps().clone();
		// Slot 3 is the password slot that agentProps fills through AgentProperties.PASSWORD, so
		// the two indexes have to agree.
		wrong[3] = "wrong";
		client.setConnect(wrong);
		// isAlive answers with a non-empty message when the login is refused.
		assertTrue(client.isAlive().length() > 0);
		assertEquals("", platform.removeAgent(agent));
		assertEquals("", platform.removeMrForce(mr));
	}

	@Test
	public void removingAPlatformRemovesItsInstancesAgentsAndMrs() throws Exception {
		// The platform gets an address of its own so removing it touches nothing other tests use.
		DbPlatform4Base platform = UtilTestSupport.addPlatform(UtilTestSupport.uniqueLoopbackAddress());
		DbMr4Base mr = new DbMr4Base(-1, UtilTestSupport.uniqueName("mr"), UtilTestSupport.mySqlMrProps());
		assertEquals("", platform.addDataSouce(mr));
		DbAgent4Base agent = new DbAgent4Base(-1, UtilTestSupport.uniqueName("agent"), UtilTestSupport.agentProps(), mr.getId());
		assertEquals("", platform.addDataSouce(agent));
		// Each entry points at the one before it: the agent at the MR by id, the instance at the
		// agent by id, three entries in all.
		DbAi4Base ai = new DbAi4Base(-1, UtilTestSupport.uniqueName("ab"), UtilTestSupport.aiProps(), agent.getId());
		assertEquals("", platform.addDataSouce(ai));
		assertEquals(3, reloaded(platform).getEntries().length);

		assertEquals("", ((DbPlatformGroup4Base) ModelManager.getDefault().getRoot()).removePlatform(platform));
		assertNull(reloaded(platform));
		// After the platform goes, the names of all three entries are free again in ModelManager,
		// so the removal reached the in-memory tree as well as the store.
		assertTrue(ModelManager.getDefault().isUniqueName(ai.getName()));
		assertTrue(ModelManager.getDefault().isUniqueName(agent.getName()));
		assertTrue(ModelManager.getDefault().isUniqueName(mr.getName()));
	}

	@Test
	public void lockedNodeTellsItsOwners() {
		DbAi4Base ai = new DbAi4Base(UtilTestSupport.uniqueName("lock"), UtilTestSupport.aiProps());
		assertFalse(ai.isLocked());
		// Locks are kept per owner: locking twice with one owner counts once, since a single
		// unlock below leaves the node unlocked.
		ai.lock("Monitor");
		ai.lock("Monitor");
		assertTrue(ai.isLocked());
		// isOtherLock is true only for an owner other than the one holding the lock.
		assertFalse(ai.isOtherLock("Monitor"));
		assertTrue(ai.isOtherLock("Developer"));
		assertEquals("Monitor", ai.getLockOwners());
		ai.unlock("Monitor");
		assertFalse(ai.isLocked());
	}

	@Test
	public void platformWithALockedInstanceIsLocked() {
		DbPlatform4Base platform = UtilTestSupport.loopbackPlatform();
		DbAi4Base ai = new DbAi4Base(UtilTestSupport.uniqueName("sa"), UtilTestSupport.aiProps());
		assertEquals("", platform.addDataSouce(ai));
		ai.lock("Monitor");
		// A platform reports itself locked while any child is locked, and getLockedChildren names
		// that child.
		assertTrue(platform.isLocked());
		assertTrue(platform.getLockedChildren().contains(ai.getName()));
		ai.unlock("Monitor");
		assertFalse(platform.isLocked());
		assertEquals("", platform.removeAi(ai));
	}
}
