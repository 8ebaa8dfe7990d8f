/*
 * Exercises the agent's profile jobs end to end against live stores. The class set-up starts the
 * stores, connects one agent-based set and caches its DB profile job entry, and every test shares
 * that set and entry. The tests cover the DB job life cycle from add to removal, a job whose query
 * fails, XML export and re-import through the overwrite dialog, field checks on a bare job, and
 * the OS jobs. Helpers build jobs the way the add dialog does, and re-read the job list from the
 * server before each lookup.
 */
package com.telvirel.areka.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvirel.areka.monitor.comm.DataSource4Db;
import com.telvirel.areka.monitor.model.AmsSet;
import com.telvirel.areka.monitor.model.NodeCollection;
import com.telvirel.areka.monitor.profilejob.AmsEntry4DbProfileJob;
import com.telvirel.areka.monitor.profilejob.AmsEntry4OsProfileJob;
import com.telvirel.areka.monitor.profilejob.actions.ProfileJob_XmlImportDialog;
import com.telvirel.areka.monitor.widget.TranslateTableName;
import com.telvirel.areka.monitor.xml.XmlManager4ProfileJob;
import com.telvirel.areka.util.UtilTestSupport;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.model.xmlrpc.ProfileJob;
import com.telvirel.areka.util.model.xmlrpc.ProfileJob.Properties;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The agent's DB and OS profile jobs, through the entries and files their views use. */
public class ProfileJobsTest {

	/**
	 * Shared by all tests and filled once in setUp; tests must not disconnect it.
	 */
	private static AmsSet set;
	private static AmsEntry4DbProfileJob db;

	@BeforeClass
	public static void setUp() throws Exception {
		// The stores must run before the set can connect, and the set must connect before its
		// entries can be looked up.
		MonitorTestSupport.startStores();
		set = MonitorTestSupport.agentBasedSet(true);
		set.connect();
		db = (AmsEntry4DbProfileJob) ((NodeCollection) set.getEntry("AMOND")).getEntry("DB Profile Job");
		// Loads the current job list so the first lookup starts from server state.
		db.synchProfileJobList();
	}

	@AfterClass
	public static void tearDown() {
		set.disconnect();
	}

	/** a job as ProfileJob_AddDialog builds it from its fields */
	private static ProfileJob newJob(String aName, String aCycle, String aQuery) {
		ProfileJob job = new ProfileJob();
		// setProperty returns an empty string when it accepts a value and a message otherwise, as
		// addDialogChecks shows, so each assert checks that the field was accepted.
		assertEquals("", job.setProperty(Properties.JOB_NAME.ordinal(), aName));
		assertEquals("", job.setProperty(Properties.ACTIVATED.ordinal(), "false"));
		assertEquals("", job.setProperty(Properties.CYCLE_TIME.ordinal(), aCycle));
		assertEquals("", job.setProperty(Properties.REMOVE_OLDER_THAN.ordinal(), "0"));
		assertEquals("", job.setProperty(Properties.QUERY_TEXT.ordinal(), aQuery));
		return job;
	}

	private static ProfileJob listed(String aName) {
		// Re-synchronizes first, so the result reflects the server and not a cached list. Returns
		// null when no job has that name, which the removal checks depend on.
		db.synchProfileJobList();
		for (ProfileJob job : db.getProfileJobList()) {
			if (job.getJobName().equals(aName)) {
				return job;
			}
		}
		return null;
	}

	private static int rowsCollected(String aJobName) throws Exception {
		// The job's table is named as #NAME#, and translateTableName resolves it for this AI's aid
		// and the set's data source 5.
		String query = TranslateTableName.translateTableName("SELECT COUNT(*) FROM #" + aJobName + "#",
				((DbAi4Base) set.getBaseModel()).getAid(), (DataSource4Db) set.getDataSource(5));
		try (Statement stmt = set.getMrConnection().createStatement(); ResultSet rs = stmt.executeQuery(query)) {
			// COUNT(*) always yields exactly one row, so no check on next() is needed.
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void addEditStartStopAndRemoveADbProfileJob() throws Exception {
		String name = UtilTestSupport.uniqueName("JOB").toUpperCase();
		assertEquals("", db.addProfileJob(newJob(name, "60", "SELECT SID, STATUS FROM SYSTEM_.SYS_SESSIONS_")));
		ProfileJob job = listed(name);
		assertFalse(job.getActivated());
		assertTrue(db.isExistProfileJobName(name));

		// The change goes into a copy built from cloned properties, because
		// updateProfileJobProperties takes both the old job and the new one.
		ProfileJob changed = new ProfileJob(job.getProperties().clone());
		changed.setInterval("1");
		assertEquals("", db.updateProfileJobProperties(job, changed));
		assertEquals("1", listed(name).getInterval());

		assertEquals("", db.enableProfileJob(job));
		// Polls at most 50 times with 100 ms pauses, giving the job about 5 s to report a running
		// status.
		for (int i = 0; i < 50 && !listed(name).getStatus(); i++) {
			Thread.sleep(100);
		}
		assertTrue(listed(name).getActivated() && listed(name).getStatus());
		int rows = 0;
		// With an interval of 1, waits up to about 5 s more for at least four collected rows.
		for (int i = 0; i < 50 && rows < 4; i++) {
			Thread.sleep(100);
			rows = rowsCollected(name);
		}
		assertTrue(rows >= 4);
		assertEquals("", db.disableProfileJob(job));
		assertFalse(listed(name).getActivated());

		assertEquals("", db.removeProfileJob(listed(name)));
		assertNull(listed(name));
	}

	@Test
	public void jobWhoseQueryFailsIsActivatedButNotRunning() throws Exception {
		String name = UtilTestSupport.uniqueName("BAD").toUpperCase();
		assertEquals("", db.addProfileJob(newJob(name, "1", "SELECT * FROM NO_SUCH_TABLE")));
		assertEquals("", db.enableProfileJob(listed(name)));
		// With a cycle time of 1, 1.5 s allows at least one attempt to run the failing query.
		Thread.sleep(1500);
		ProfileJob job = listed(name);
		// The XOR holds only when the job is activated but not running, because its query fails.
		assertTrue(job.getActivated() ^ job.getStatus());
		assertTrue(job.getStatusDescription(), job.getStatusDescription().length() > 0);
		db.removeProfileJob(job);
	}

	@Test
	public void exportedJobsAreImportedAsNewOrOfferedForOverwrite() throws Exception {
		String kept = UtilTestSupport.uniqueName("KEPT").toUpperCase();
		assertEquals("", db.addProfileJob(newJob(kept, "60", "SELECT 1")));
		ProfileJob other = newJob(UtilTestSupport.uniqueName("NEW").toUpperCase(), "30", "SELECT 2");
		ProfileJob changedKept = newJob(kept, "90", "SELECT 3");
		// changedKept shares its name with the stored job, so the import should offer it for
		// overwrite, while other has a new name and should come back as new.
		String xml = XmlManager4ProfileJob.exportXml(new ProfileJob[] { changedKept, other });

		// as ProfileJob_XmlImportAction: a validating read of a stream, the DTD in the working folder
		Element root = new SAXBuilder(true).build(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_16)))
				.getRootElement();
		ArrayList<ProfileJob> newJobs = new ArrayList<ProfileJob>();
		ArrayList<ProfileJob> existing = new ArrayList<ProfileJob>();
		assertEquals("", XmlManager4ProfileJob.importXml(db, root, newJobs, existing));
		assertEquals(1, newJobs.size());
		assertEquals(other.getJobName(), newJobs.get(0).getJobName());
		assertEquals(1, existing.size());
		// The comparison ignores surrounding whitespace, so only the query text read back from the
		// XML must match.
		assertEquals("SELECT 3", existing.get(0).getQuery().trim());

		// the overwrite dialog: the checked job replaces the stored one
		Shell shell = new Shell();
		ProfileJob_XmlImportDialog dialog = new ProfileJob_XmlImportDialog(shell, db, existing);
		// Without blocking, open() returns at once and the test can press the dialog's buttons
		// itself.
		dialog.setBlockOnOpen(false);
		dialog.open();
		assertTrue(press(dialog.getShell(), "Select All"));
		assertTrue(press(dialog.getShell(), "Import"));
		// Disposing the parent shell also disposes the dialog's shell.
		shell.dispose();
		// The checked job replaced the stored one, so its cycle time is now the exported 90.
		assertEquals("90", listed(kept).getInterval());
		db.removeProfileJob(listed(kept));
	}

	/**
	 * Searches the widget tree depth first for a Button with exactly aText and fires a Selection
	 * event on the first match. Returns false when no button matches.
	 */
	private static boolean press(Control aControl, String aText) {
		if (aControl instanceof Button && ((Button) aControl).getText().equals(aText)) {
			aControl.notifyListeners(SWT.Selection, new Event());
			return true;
		}
		if (aControl instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) aControl).getChildren()) {
				if (press(child, aText)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void addDialogChecks() {
		ProfileJob job = new ProfileJob();
		assertTrue(job.setProperty(Properties.JOB_NAME.ordinal(), "a:b").contains("UNACCEPTABLE"));
		assertTrue(job.setProperty(Properties.CYCLE_TIME.ordinal(), "x").contains("Not a valid number"));
		assertTrue(job.setProperty(Properties.REMOVE_OLDER_THAN.ordinal(), "-2").contains("Out of range"));
		// -1 is accepted where -2 is rejected as out of range.
		assertEquals("", job.setProperty(Properties.REMOVE_OLDER_THAN.ordinal(), "-1"));
		String[] empty = job.getEmptyProperties();
		// The name, cycle time and query were never accepted, so these three fields stay empty,
		// with the job name first.
		assertEquals(3, empty.length);
		assertEquals(Properties.JOB_NAME.getTitle(), empty[0]);
	}

	@Test
	public void osProfileJobsAreListedEditedStartedAndStopped() {
		AmsEntry4OsProfileJob os = (AmsEntry4OsProfileJob) ((NodeCollection) set.getEntry("AMOND")).getEntry("OS Profile Job");
		ProfileJob memory = null;
		for (ProfileJob job : os.getProfileJobList()) {
			// Keeps the last job named OS_MEMORY, or null when there is none.
			memory = job.getJobName().equals("OS_MEMORY") ? job : memory;
		}
		assertNotNull(memory);
		ProfileJob changed = new ProfileJob(memory.getProperties().clone());
		changed.setDuration("7");
		assertEquals("", os.updateProfileJobProperties(memory, changed));
		assertEquals("", os.enableProfileJob(memory));
		// After enable and then disable, the job should end up not activated while keeping the
		// edited duration.
		assertEquals("", os.disableProfileJob(memory));
		for (ProfileJob job : os.getProfileJobList()) {
			if (job.getJobName().equals("OS_MEMORY")) {
				assertEquals("7", job.getDuration());
				assertFalse(job.getActivated());
			}
		}
	}
}
