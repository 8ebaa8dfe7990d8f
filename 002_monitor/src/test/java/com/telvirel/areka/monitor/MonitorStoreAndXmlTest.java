/*
 * Checks the monitor XML files and the monitor store without connecting a set. Each sample
 * validates against its DTD and builds a System Monitors folder. A stored folder reads back into a
 * fresh tree and is removed by a cascading delete. An export reads back into an identical export,
 * nested collections point to their monitor, and a file that breaks the DTD is refused. Sets come
 * from newAmsSet, so each test has its own instance id in the store.
 */
package com.telvirel.areka.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvirel.areka.monitor.model.AmsCollection4User;
import com.telvirel.areka.monitor.model.AmsEntry4Monitor;
import com.telvirel.areka.monitor.model.AmsSet;
import com.telvirel.areka.monitor.model.NodeCollection;
import com.telvirel.areka.monitor.util.DbManager4Monitor;
import com.telvirel.areka.monitor.widget.MonitorCollection;
import com.telvirel.areka.monitor.widget.MonitorEntry4HistoryTable;
import com.telvirel.areka.monitor.widget.MonitorEntry4SnapshotTable;
import com.telvirel.areka.monitor.xml.XmlManager4Ams;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

/** The monitor store and the monitor XML files (issue: 002_monitor joins the running program). */
public class MonitorStoreAndXmlTest {

	/**
	 * Suffixes of the sample file names under _samples, which is read relative to the working
	 * folder.
	 */
	private static final String[] SAMPLES = { "NONE", "AMOND", "AMOND_MR" };

	@BeforeClass
	public static void setUp() {
		MonitorTestSupport.startStores();
	}

	@Test
	public void eachSampleValidatesAndBuildsSystemMonitors() throws Exception {
		for (String kind : SAMPLES) {
			AmsSet set = MonitorTestSupport.newAmsSet();
			NodeCollection monitors = MonitorTestSupport.monitorsOf(set);
			Document doc = MonitorTestSupport.readValidating(new File("_samples/SystemMonitors_5.1.5_" + kind + ".xml"));
			// The kind is the assertion message, so a failure names the sample that broke.
			assertEquals(kind, "", XmlManager4Ams.buildUserObjects(monitors, doc.getRootElement(), false));
			AmsCollection4User system = (AmsCollection4User) monitors.getEntry("System Monitors");
			assertNotNull(kind, system);
			assertTrue(kind, system.getEntrySize() > 0);
		}
	}

	@Test
	public void storeRoundTripOfFolderAndMonitorThenCascadeDelete() throws Exception {
		AmsSet set = MonitorTestSupport.newAmsSet();
		NodeCollection monitors = MonitorTestSupport.monitorsOf(set);
		AmsCollection4User user = new AmsCollection4User(monitors, "User Monitors");
		monitors.addEntry(user);
		// User Monitors is stored first, because the imported folder is stored beneath it when
		// true is passed.
		assertEquals("", DbManager4Monitor.getDefault().insertAmsUserObject(user));
		// a folder holding a monitor with its collection, entries, queries, thresholds
		Document doc = MonitorTestSupport.readValidating(new File("_samples/SystemMonitors_5.1.5_AMOND_MR.xml"));
		assertEquals("", XmlManager4Ams.buildUserObjects(user, doc.getRootElement(), true));

		// A fresh set over the same base model starts with an empty tree. selectAmsUserObject
		// fills it from the store, the only place the imported monitors can come from.
		AmsSet fresh = new AmsSet(null, set.getBaseModel());
		NodeCollection freshMonitors = new NodeCollection(fresh, "Monitors");
		fresh.addEntry(freshMonitors);
		assertEquals("", DbManager4Monitor.getDefault().selectAmsUserObject(freshMonitors));
		AmsCollection4User folder = (AmsCollection4User) ((NodeCollection) freshMonitors.getEntry("User Monitors"))
				.getEntry("System Monitors");
		AmsEntry4Monitor host = (AmsEntry4Monitor) folder.getEntry("Host");
		MonitorCollection collection = host.getEntries()[0];
		// The expected values are those of the Host monitor in the AMOND_MR sample, so changing
		// that sample changes them.
		assertEquals(2, collection.getColumnCount());
		MonitorEntry4SnapshotTable table = (MonitorEntry4SnapshotTable) collection.getMonitorEntries().get(2);
		assertEquals("DISK_INFO_LOG_DIRS", table.getQury(0));
		assertEquals(8, table.getThresholds().length);
		assertEquals("GT", com.telvirel.areka.monitor.widget.Threshold.getComparisionNameById(table.getThreshold(6).getComparisonType()));
		// a history table keeps its own size, stored beside its chart's
		MonitorEntry4HistoryTable memory = ((AmsEntry4Monitor) folder.getEntry("Host history")).getMonitorEntries4HistoryTables()[0];
		assertEquals(150, memory.getWidget4Table().getHeight());

		AmsCollection4User storedUser = (AmsCollection4User) freshMonitors.getEntry("User Monitors");
		// Deleting User Monitors removes everything stored below it. A further select into a new
		// tree finds no User Monitors at all.
		assertTrue(DbManager4Monitor.getDefault().deleteAmsCollection4User(storedUser));
		NodeCollection again = new NodeCollection(new AmsSet(null, set.getBaseModel()), "Monitors");
		assertEquals("", DbManager4Monitor.getDefault().selectAmsUserObject(again));
		assertNull(again.getEntry("User Monitors"));
	}

	@Test
	public void exportedMonitorIsReadBackByTheImportAgainstTheDtd() throws Exception {
		AmsSet set = MonitorTestSupport.newAmsSet();
		NodeCollection monitors = MonitorTestSupport.monitorsOf(set);
		Document doc = MonitorTestSupport.readValidating(new File("_samples/SystemMonitors_5.1.5_AMOND_MR.xml"));
		XmlManager4Ams.buildUserObjects(monitors, doc.getRootElement(), false);
		AmsCollection4User system = (AmsCollection4User) monitors.getEntry("System Monitors");

		File file = File.createTempFile("export", ".xml");
		// The export string is written as UTF-16 bytes and read back through a validating builder,
		// the same path an import takes.
		Files.write(file.toPath(), XmlManager4Ams.createXmlDocument(system).getBytes(StandardCharsets.UTF_16));
		AmsSet other = MonitorTestSupport.newAmsSet();
		NodeCollection otherMonitors = MonitorTestSupport.monitorsOf(other);
		try (InputStream in = new FileInputStream(file)) {
			// as Ams_XmlImportAction: a stream, so the DTD resolves in the working folder
			Document read = new SAXBuilder(true).build(in);
			assertEquals("", XmlManager4Ams.buildUserObjects(otherMonitors, read.getRootElement(), false));
		}
		AmsCollection4User copy = (AmsCollection4User) otherMonitors.getEntry("System Monitors");
		assertEquals(system.getEntrySize(), copy.getEntrySize());
		String exported = XmlManager4Ams.createXmlDocument(copy);
		// Exporting the imported copy must give the same text as exporting the original, so export
		// and import lose nothing between them.
		assertEquals(XmlManager4Ams.createXmlDocument(system), exported);
		// a history monitor keeps its query's column count
		assertTrue(exported.contains("COLUMN_COUNT=\"2\">SELECT COLLECTED_TIME, LOAD_AVERAGE"));
	}

	@Test
	public void nestedCollectionsBelongToTheirMonitor() throws Exception {
		// The inner collection sits inside the outer one, and the second monitor has no
		// collection.
		String xml = "<Xml4Monitor><MONITOR NAME=\"m\" TYPE=\"HISTORY\"><MONITOR_COLLECTION NAME=\"outer\" COLUMN_COUNT=\"1\">"
				+ "<MONITOR_COLLECTION NAME=\"inner\" COLUMN_COUNT=\"1\"><HISTORY_TABLE NAME=\"t\">"
				+ "<QUERY DATA_SOURCE=\"MR\" COLUMN_COUNT=\"2\">SELECT * FROM #OS_LOAD#</QUERY><TABLE_SIZE HEIGHT=\"1\" WIDTH=\"1\"/>"
				+ "</HISTORY_TABLE></MONITOR_COLLECTION></MONITOR_COLLECTION></MONITOR>"
				+ "<MONITOR NAME=\"empty\" TYPE=\"SNAPSHOT\"/></Xml4Monitor>";
		AmsSet set = MonitorTestSupport.newAmsSet();
		NodeCollection monitors = MonitorTestSupport.monitorsOf(set);
		assertEquals("", XmlManager4Ams.buildUserObjects(monitors,
				new SAXBuilder().build(new java.io.StringReader(xml)).getRootElement(), false));
		AmsEntry4Monitor monitor = (AmsEntry4Monitor) monitors.getEntry("m");
		MonitorCollection outer = monitor.getEntries()[0];
		MonitorCollection inner = (MonitorCollection) outer.getEntries()[0];
		// Every nested collection points to its monitor. The history table's monitor root is the
		// outermost collection, not its direct parent.
		assertEquals(monitor, inner.getAmsEntry4Monitor());
		assertEquals(outer, inner.getParent());
		assertEquals(1, monitor.getMonitorEntries4HistoryTables().length);
		assertEquals(outer, monitor.getMonitorEntries4HistoryTables()[0].getMonitorRoot());
		// a monitor with no collection yet
		assertEquals(0, ((AmsEntry4Monitor) monitors.getEntry("empty")).getMonitorEntries4Strings().length);
	}

	@Test(expected = JDOMException.class)
	public void importRefusesAFileThatBreaksTheDtd() throws Exception {
		// The DTD does not allow a QUERY directly under MONITOR, so the validating builder throws
		// JDOMException, which the test expects.
		File file = File.createTempFile("broken", ".xml");
		Files.write(file.toPath(), ("<?xml version=\"1.0\"?>\n<!DOCTYPE Xml4Monitor SYSTEM \"./_schema4Xml/Xml4Monitor.dtd\">\n"
				+ "<Xml4Monitor><MONITOR NAME=\"m\" TYPE=\"SNAPSHOT\"><QUERY DATA_SOURCE=\"AI\" COLUMN_COUNT=\"1\">x</QUERY></MONITOR></Xml4Monitor>")
				.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = new FileInputStream(file)) {
			new SAXBuilder(true).build(in);
		}
	}
}
