/*
 * Drives the monitor tree end to end against the stores that MonitorTestSupport starts once. AMS
 * sets are connected and disconnected, and user folders and monitors are stored, renamed and
 * deleted. Imports are checked, snapshot and history monitors read data, and thresholds map values
 * to statuses and colours. Each set-using test builds its own set on its own platform and
 * disconnects it at the end, so tests share only the stores. Store and import calls return an
 * empty string on success, which the asserts rely on.
 */
package com.telvirel.areka.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvirel.areka.monitor.comm.DataSource4Agent;
import com.telvirel.areka.monitor.model.AmsCollection4User;
import com.telvirel.areka.monitor.model.AmsEntry4Monitor;
import com.telvirel.areka.monitor.model.AmsSet;
import com.telvirel.areka.monitor.model.DbPlatform;
import com.telvirel.areka.monitor.model.NodeCollection;
import com.telvirel.areka.monitor.profilejob.AmsEntry4OsProfileJob;
import com.telvirel.areka.monitor.util.DbManager4Monitor;
import com.telvirel.areka.monitor.widget.DataModel4History;
import com.telvirel.areka.monitor.widget.DataModel4Snapshot2Dim;
import com.telvirel.areka.monitor.widget.MonitorEntry4HistoryChart;
import com.telvirel.areka.monitor.widget.MonitorEntry4SnapshotChart;
import com.telvirel.areka.monitor.widget.MonitorEntry4SnapshotString;
import com.telvirel.areka.monitor.widget.MonitorEntry4SnapshotTable;
import com.telvirel.areka.monitor.widget.TableBuilder4Snapshot;
import com.telvirel.areka.monitor.widget.Threshold;
import com.telvirel.areka.monitor.xml.XmlManager4Ams;
import com.telvirel.areka.util.UtilTestSupport;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.model.DbPlatform4Base;
import com.telvirel.areka.util.model.IConnInfo.DbProperties;
import com.telvirel.areka.util.model.InputValidator;
import com.telvirel.areka.util.model.xmlrpc.ProfileJob;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The monitor's jobs (connect, folders, XML, snapshot and history monitors) on AMS sets of
 * instances registered on the stand-ins, as the tree builds them.
 */
public class MonitorJobsTest {

	/** DataModel4History's "any column" condition */
	private static final int ANY = 0;

	/**
	 * startStores is guarded by a flag, so calling it from each test class starts the stores only
	 * once per JVM.
	 */
	@BeforeClass
	public static void setUp() {
		MonitorTestSupport.startStores();
	}

	/**
	 * A connected set hangs its monitor nodes under the node named MONITOR_TOP_NAME. Disconnect
	 * removes that node, so after it this returns null.
	 */
	private static NodeCollection monitors(AmsSet aSet) {
		return (NodeCollection) aSet.getEntry(NodeCollection.MONITOR_TOP_NAME);
	}

	@Test
	public void connectStandAloneSetThenDisconnect() {
		AmsSet set = MonitorTestSupport.standAloneSet();
		// A stand-alone instance has no agent, so connect builds neither the Host monitor nor the
		// AMOND node. The base model stays locked until disconnect.
		set.connect();
		assertTrue(set.isConnectedState());
		assertNotNull(monitors(set).getEntry("User Monitors"));
		assertNotNull(monitors(set).getEntry("Database"));
		assertNull(monitors(set).getEntry("Host"));
		assertNull(set.getEntry("AMOND"));
		assertTrue(set.getBaseModel().isLocked());

		set.disconnect();
		assertFalse(set.isConnectedState());
		assertNull(set.getEntry(NodeCollection.MONITOR_TOP_NAME));
		assertFalse(set.getBaseModel().isLocked());
	}

	@Test
	public void connectAgentBasedSetsWithAndWithoutMr() throws Exception {
		// Without an MR, the Host snapshot monitor and both profile jobs under AMOND appear, but
		// no Host history. With an MR, the history monitor and an MR connection appear too.
		AmsSet withoutMr = MonitorTestSupport.agentBasedSet(false);
		withoutMr.connect();
		assertNotNull(monitors(withoutMr).getEntry("Host"));
		assertNull(monitors(withoutMr).getEntry("Host history"));
		NodeCollection amond = (NodeCollection) withoutMr.getEntry("AMOND");
		assertNotNull(amond.getEntry("DB Profile Job"));
		assertNotNull(amond.getEntry("OS Profile Job"));
		withoutMr.disconnect();

		AmsSet withMr = MonitorTestSupport.agentBasedSet(true);
		withMr.connect();
		assertNotNull(monitors(withMr).getEntry("Host history"));
		assertNotNull(withMr.getMrConnection());
		withMr.disconnect();
	}

	@Test
	public void foldersAndMonitorsAreKeptAfterReconnect() {
		AmsSet set = MonitorTestSupport.standAloneSet();
		set.connect();
		AmsCollection4User user = (AmsCollection4User) monitors(set).getEntry("User Monitors");
		AmsCollection4User folder = new AmsCollection4User(user, UtilTestSupport.uniqueName("folder"));
		// The folder and its sub-folder are stored before they are added to the tree, and each
		// store call must return an empty string.
		assertEquals("", DbManager4Monitor.getDefault().insertAmsUserObject(folder));
		user.addEntry(folder);
		AmsCollection4User sub = new AmsCollection4User(folder, UtilTestSupport.uniqueName("sub"));
		assertEquals("", DbManager4Monitor.getDefault().insertAmsUserObject(sub));
		folder.addEntry(sub);
		// a monitor copied into the folder through the import
		AmsEntry4Monitor database = (AmsEntry4Monitor) monitors(set).getEntry("Database");
		// The Database monitor is copied by exporting it to an XML element, renaming the MONITOR
		// element and importing it into sub with true. That writes the copy to the store, which
		// the reconnect below depends on.
		org.jdom.Element root = new org.jdom.Element("Xml4Monitor");
		root.addContent(new com.telvirel.areka.monitor.xml.AmsVisitor4XmlBuild().getXmlElement(database));
		root.getChild("MONITOR").setAttribute("NAME", "Copy");
		assertEquals("", XmlManager4Ams.buildUserObjects(sub, root, true));

		String renamed = UtilTestSupport.uniqueName("renamed");
		// The rename goes only through the store. Reconnect rebuilds the tree from it, so finding
		// the renamed folder shows that the rename was stored.
		assertEquals("", DbManager4Monitor.getDefault().updateAmsCollection4User(folder, renamed));
		set.disconnect();
		set.connect();
		// getEntry on the monitors node finds entries nested below User Monitors, here the renamed
		// folder and the copy two levels down.
		AmsCollection4User stored = (AmsCollection4User) monitors(set).getEntry(renamed);
		assertNotNull(stored);
		AmsEntry4Monitor copy = (AmsEntry4Monitor) monitors(set).getEntry("Copy");
		// The copy must hold as many entries in its first collection as the original Database
		// monitor.
		assertEquals(database.getEntries()[0].getEntries().length, copy.getEntries()[0].getEntries().length);

		// The copy is deleted first, then its folder; after a reconnect neither is found.
		assertTrue(DbManager4Monitor.getDefault().deleteAmsEntry4Monitor(copy));
		assertTrue(DbManager4Monitor.getDefault().deleteAmsCollection4User(stored));
		set.disconnect();
		set.connect();
		assertNull(monitors(set).getEntry(renamed));
		assertNull(monitors(set).getEntry("Copy"));
		set.disconnect();
	}

	/** The removed instance's set leaves the platform's node, whatever its sets hold */
	@Test
	public void removingAnInstanceRemovesItsSetEvenWhenAFolderIsNamedLikeIt() {
		DbPlatform4Base own = UtilTestSupport.addPlatform(UtilTestSupport.uniqueLoopbackAddress());
		DbAi4Base first = new DbAi4Base(UtilTestSupport.uniqueName("sa"), UtilTestSupport.aiProps());
		assertEquals("", own.addDataSouce(first));
		String[] otherProps = UtilTestSupport.aiProps();
		// Two instances on one platform need different ports, so the second uses 3307.
		otherProps[DbProperties.PORT.ordinal()] = "3307";
		DbAi4Base second = new DbAi4Base(UtilTestSupport.uniqueName("sa"), otherProps);
		assertEquals("", own.addDataSouce(second));
		// the platform's node as the tree builds it
		DbPlatform platform = new DbPlatform(null, own);
		// Both sets are children of the platform node, but only the first is connected.
		AmsSet firstSet = new AmsSet(platform, first);
		platform.addEntry(firstSet);
		platform.addEntry(new AmsSet(platform, second));
		firstSet.connect();
		NodeCollection user = (NodeCollection) monitors(firstSet).getEntry("User Monitors");
		// A user folder in the first set is named like the second instance. This shows that
		// removeAi removes the set among the platform's children and leaves this folder in place.
		user.addEntry(new AmsCollection4User(user, second.getName()));

		assertEquals("", own.removeAi(second));
		assertNull(platform.getChildEntry(second.getName()));
		assertNotNull(user.getEntry(second.getName()));
		firstSet.disconnect();
	}

	@Test
	public void folderNamesMustBeValidAndUnused() {
		AmsSet set = MonitorTestSupport.standAloneSet();
		set.connect();
		// isUniqueAms ignores case, since "database" clashes with the Database monitor. It also
		// counts folders such as User Monitors.
		assertFalse(monitors(set).isUniqueAms("User Monitors"));
		assertFalse(monitors(set).isUniqueAms("database"));
		assertTrue(monitors(set).isUniqueAms(UtilTestSupport.uniqueName("free")));
		// A colon makes an id invalid, so assertValidId returns a non-empty message.
		assertTrue(InputValidator.assertValidId("a:b").length() > 0);
		// the import refuses a folder whose name the set already uses
		org.jdom.Element root = new org.jdom.Element("Xml4Monitor");
		// System Monitors already exists after connect, so importing a folder of that name returns
		// the duplicate-name message instead of an empty string.
		root.addContent(new org.jdom.Element("FOLDER").setAttribute("NAME", "System Monitors"));
		String message = XmlManager4Ams.buildUserObjects((NodeCollection) monitors(set).getEntry("User Monitors"), root, true);
		assertTrue(message, message.startsWith("Duplicate name(s) of Folder or Monitor already exist"));
		set.disconnect();
	}

	@Test
	public void snapshotMonitorsOfTheInstanceAndTheAgent() throws Exception {
		AmsSet set = MonitorTestSupport.agentBasedSet(false);
		set.connect();
		Connection ai = set.getAiConnection();
		DataSource4Agent agent = (DataSource4Agent) set.getDataSource(4);
		AmsEntry4Monitor database = (AmsEntry4Monitor) monitors(set).getEntry("Database");
		MonitorEntry4SnapshotString name = database.getMonitorEntries4Strings()[0];
		assertEquals("mydb", name.getData(ai, agent));
		MonitorEntry4SnapshotChart sessions = database.getMonitorEntries4Charts()[0];
		// The session chart gives two counts, the first at least the second and the second at
		// least 1, for example 3 and 2.
		double[] counts = sessions.getData(ai, agent);
		assertEquals(2, counts.length);
		assertTrue(counts[0] >= counts[1] && counts[1] >= 1);
		MonitorEntry4SnapshotTable list = database.getMonitorEntries4Tables()[0];
		DataModel4Snapshot2Dim model = (DataModel4Snapshot2Dim) list.getDataModel();
		model.updateData(ai, agent);
		assertTrue(model.getDBRowList().getDBRowCount() >= 2);

		AmsEntry4Monitor host = (AmsEntry4Monitor) monitors(set).getEntry("Host");
		MonitorEntry4SnapshotString load = host.getMonitorEntries4Strings()[0];
		// parseDouble throws unless the load value is a number, and that is the assertion here.
		Double.parseDouble(load.getData(ai, agent));
		assertNotNull(load.getBackgroundColor4Threshold());
		double[] memory = host.getMonitorEntries4Charts()[0].getData(ai, agent);
		// The memory chart gives two positive values, and the second is never above the first.
		assertTrue(memory[0] > 0 && memory[1] > 0 && memory[1] <= memory[0]);
		DataModel4Snapshot2Dim disks = (DataModel4Snapshot2Dim) host.getMonitorEntries4Tables()[0].getDataModel();
		disks.updateData(ai, agent);
		assertEquals(1, disks.getDBRowList().getDBRowCount());
		set.disconnect();
	}

	@Test
	public void snapshotTableShowsDateCellsAsText() throws Exception {
		AmsSet set = MonitorTestSupport.standAloneSet();
		set.connect();
		// The XML defines a snapshot table whose query reads a database name and a CREATED column
		// from the instance.
		String xml = "<Xml4Monitor><MONITOR NAME=\"Created\" TYPE=\"SNAPSHOT\"><MONITOR_COLLECTION NAME=\"c\" COLUMN_COUNT=\"1\">"
				+ "<SNAPSHOT_TABLE NAME=\"t\"><QUERY DATA_SOURCE=\"AI\" COLUMN_COUNT=\"2\">"
				+ "SELECT DB_NAME, CREATED FROM SYSTEM_.SYS_DATABASE_</QUERY><TABLE_SIZE HEIGHT=\"100\" WIDTH=\"300\"/><SERIES_NAME>DB_NAME</SERIES_NAME><SERIES_NAME>CREATED</SERIES_NAME>"
				+ "</SNAPSHOT_TABLE></MONITOR_COLLECTION></MONITOR></Xml4Monitor>";
		org.jdom.Element root = new org.jdom.input.SAXBuilder().build(new java.io.StringReader(xml)).getRootElement();
		NodeCollection user = (NodeCollection) monitors(set).getEntry("User Monitors");
		assertEquals("", XmlManager4Ams.buildUserObjects(user, root, false));
		MonitorEntry4SnapshotTable table = ((AmsEntry4Monitor) user.getEntry("Created")).getMonitorEntries4Tables()[0];
		DataModel4Snapshot2Dim model = (DataModel4Snapshot2Dim) table.getDataModel();
		// A null agent is passed because the query's DATA_SOURCE is AI only.
		model.updateData(set.getAiConnection(), null);
		Shell shell = new Shell();
		try {
			// The drawn table's label provider renders column 1 of row 0. The date must come out
			// as text in year-month-day form, not as a raw object string.
			TableViewer viewer = new TableBuilder4Snapshot().drawTable(shell, model, 100, 300);
			Object row = model.getDBRowList().getDBRow(0);
			String created = ((ITableLabelProvider) viewer.getLabelProvider()).getColumnText(row, 1);
			assertTrue(created, created.matches("\\d{4}-\\d\\d-\\d\\d.*"));
		} finally {
			shell.dispose();
			set.disconnect();
		}
	}

	@Test
	public void historyMonitorsReadWhatAStartedProfileJobWroteIntoTheMr() throws Exception {
		AmsSet set = MonitorTestSupport.agentBasedSet(true);
		set.connect();
		AmsEntry4OsProfileJob os = (AmsEntry4OsProfileJob) ((NodeCollection) set.getEntry("AMOND")).getEntry("OS Profile Job");
		ProfileJob load = null;
		// The loop keeps the last job named OS_LOAD.
		for (ProfileJob job : os.getProfileJobList()) {
			load = job.getJobName().equals("OS_LOAD") ? job : load;
		}
		// A clone of the job's properties with interval "1" is stored, then the job is enabled so
		// it writes rows into the MR soon.
		ProfileJob changed = new ProfileJob(load.getProperties().clone());
		changed.setInterval("1");
		assertEquals("", os.updateProfileJobProperties(load, changed));
		assertEquals("", os.enableProfileJob(load));

		MonitorEntry4HistoryChart chart = (MonitorEntry4HistoryChart) ((AmsEntry4Monitor) monitors(set)
				.getEntry("Host history")).getMonitorEntries4HistoryCharts()[0];
		DataModel4History model = (DataModel4History) chart.getDataModel();
		// Polls at most 100 times, 200 ms apart, so about 20 seconds, until the history model
		// holds at least two times.
		for (int i = 0; i < 100 && model.getTimes().length < 2; i++) {
			Thread.sleep(200);
			try {
				model.updateData(set.getMrConnection());
			} catch (com.telvirel.areka.util.common.ArekaException e) {
				// no AMOND_META row before the job's first cycle
			}
		}
		// Disabling here stops the job before the filter checks.
		os.disableProfileJob(load);
		int rows = model.getTimes().length;
		assertTrue(rows >= 2);
		// setFilterData takes a first and a last row index, both inclusive, then a column and a
		// status. With 5 rows, 0..4 keeps 5 rows and 1..4 keeps 4.
		model.setFilterData(0, rows - 1, ANY, Threshold.STATUS_ALL_INIT);
		assertEquals(rows, model.getFilteredDBRowCount());
		model.setFilterData(1, rows - 1, ANY, Threshold.STATUS_ALL_INIT);
		assertEquals(rows - 1, model.getFilteredDBRowCount());
		// Filtering on STATUS_RED must keep as many rows as countRed finds in the MR table itself.
		model.setFilterData(0, rows - 1, ANY, Threshold.STATUS_RED);
		assertEquals(countRed(set, model), model.getFilteredDBRowCount());
		set.disconnect();
	}

	/** rows whose load average is at or above the RED threshold of the sample (8) */
	private static int countRed(AmsSet aSet, DataModel4History aModel) throws Exception {
		// The table name is the word after FROM in the model's query; the regex replaces the whole
		// query with it, so "SELECT A FROM T WHERE B" gives T.
		String table = aModel.getQuery().replaceAll(".*FROM (\\S+).*", "$1");
		try (Statement stmt = aSet.getMrConnection().createStatement();
				ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM " + table + " WHERE LOAD_AVERAGE + 0 > 8")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void thresholdStatusesAndColours() {
		// GT with 50 and 100: 50 is green, above 50 is yellow and above 100 is red.
		Threshold gt = new Threshold(Threshold.getComparisionTypeByName("GT"), 50, 100);
		assertEquals(Threshold.STATUS_GREEN, gt.getStatus("50"));
		assertEquals(Threshold.STATUS_YELLOW, gt.getStatus("51"));
		assertEquals(Threshold.STATUS_RED, gt.getStatus("101"));
		// For lte the bounds run downwards: at or below 512 is yellow, and at or below 128 is red.
		Threshold lte = new Threshold(Threshold.getComparisionTypeByName("lte"), 512, 128);
		assertEquals(Threshold.STATUS_YELLOW, lte.getStatus("512"));
		assertEquals(Threshold.STATUS_RED, lte.getStatus("128"));
		assertEquals(Threshold.STATUS_NONE, new Threshold(Threshold.getComparisionTypeByName("NONE"), 0, 0).getStatus("7"));
		// Display.getCurrent is null on a thread with no Display, so these colour checks need one
		// on the test thread.
		assertEquals(Display.getCurrent().getSystemColor(SWT.COLOR_RED), gt.getBackgroundColor("101"));
		assertEquals(Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW), gt.getBackgroundColor("60"));
	}
}
