/*
 * Checks the rules behind the tree's jobs without driving a page: InputValidator messages, unique
 * names and ports on a platform, Encrypter round trips, and the MR state AB_UpdateMainWizard works
 * out when opened. The state cases share one stored instance and a stored Derby MR on the loopback
 * platform, and each case opens and closes a new dialog to read mNewMrState. A finally block
 * removes what the state test stored even when an assertion fails.
 */
package com.telvirel.areka.util.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvirel.areka.util.UtilTestSupport;
import com.telvirel.areka.util.common.Encrypter;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.model.DbMr4Base;
import com.telvirel.areka.util.model.DbPlatform4Base;
import com.telvirel.areka.util.model.IConnInfo.AgentProperties;
import com.telvirel.areka.util.model.IConnInfo.DbProperties;
import com.telvirel.areka.util.model.InputValidator;
import com.telvirel.areka.util.model.ModelManager;

import org.eclipse.jface.wizard.WizardDialog;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the tree's jobs rest on: input checks, unique names and ports, the update's MR states. */
public class TreeRulesTest {

	@BeforeClass
	public static void setUp() {
		UtilTestSupport.startStore();
	}

	@Test
	public void portAndAddressChecks() {
		assertEquals("", InputValidator.isValidDbProperty(DbProperties.PORT.ordinal(), "3306"));
		// Port errors differ by cause: a non-number and 70000, above the highest port 65535, give
		// different messages.
		assertTrue(InputValidator.isValidDbProperty(DbProperties.PORT.ordinal(), "abc").contains("Not a valid number: abc"));
		assertTrue(InputValidator.isValidDbProperty(DbProperties.PORT.ordinal(), "70000").contains("Out of range"));
		assertEquals("", InputValidator.isValidDbProperty(DbProperties.ADDRESS.ordinal(), "127.0.0.1"));
		// An empty octet makes the address malformed.
		assertTrue(InputValidator.isValidDbProperty(DbProperties.ADDRESS.ordinal(), "127..0.0.1").contains("Malformed of Address"));
		// the agent's fields are checked by their own types: its PORT is the second field
		assertTrue(InputValidator.isValidAgentProperty(AgentProperties.PORT.ordinal(), "abc").contains("Not a valid number"));
		assertEquals("", InputValidator.isValidAgentProperty(AgentProperties.USERID.ordinal(), "SYS"));
		// A colon is refused in an id.
		assertTrue(InputValidator.assertValidId("a:b").contains("UNACCEPTABLE"));
	}

	@Test
	public void namesAndPortsAreUniqueOnAPlatform() {
		DbPlatform4Base platform = UtilTestSupport.loopbackPlatform();
		DbAi4Base ai = new DbAi4Base(UtilTestSupport.uniqueName("sa"), UtilTestSupport.aiProps());
		assertEquals("", platform.addDataSouce(ai));
		assertFalse(ModelManager.getDefault().isUniqueName(ai.getName()));
		// Platform names count as well as instance names, so platforms and instances share one
		// name space.
		assertFalse(ModelManager.getDefault().isUniqueName(platform.getName()));
		assertTrue(ModelManager.getDefault().isUniqueName(UtilTestSupport.uniqueName("free")));
		assertEquals(ai.getName(), platform.getAiNamebyPortNumber(3306));
		// A port no instance uses gives an empty string.
		assertEquals("", platform.getAiNamebyPortNumber(3307));
		DbAi4Base other = new DbAi4Base(UtilTestSupport.uniqueName("sa"), UtilTestSupport.aiProps());
		// isUniquePort returns the name of the node already on that port, and empty when a node
		// asks about its own port.
		assertEquals(ai.getName(), platform.isUniquePort(other, "3306"));
		assertEquals("", platform.isUniquePort(ai, "3306"));
		// a value that differs in letter case alone is a new value
		assertEquals("", ai.setProperty(platform, DbProperties.PASSWORD, "manager"));
		assertEquals("manager", ai.getProps()[DbProperties.PASSWORD.ordinal()]);
		assertEquals("", platform.removeAi(ai));
	}

	@Test
	public void storedPasswordsAreEncryptedToFitTheirColumn() {
		String stored = Encrypter.getDefault().encrypt("MANAGER");
		assertFalse(stored.contains("MANAGER"));
		assertEquals("MANAGER", Encrypter.getDefault().decrypt(stored));
		// 95 characters must still encrypt to at most 128, and null maps back to null.
		assertTrue(Encrypter.getDefault().encrypt(new String(new char[95]).replace('\0', 'x')).length() <= 128);
		assertEquals(null, Encrypter.getDefault().decrypt(Encrypter.getDefault().encrypt(null)));
	}

	/** the MR state AB_UpdateShowInfoPage works out from the stored MR and the agent's */
	private static int mrState(DbAi4Base aAi, DbMr4Base aOldMr, String[] aNewMrProps) {
		// The new instance copies the old props, and the drivers are empty arrays, because only
		// the MR state is read.
		DbAi4Base newAi = new DbAi4Base(-1, "", aAi.getProps().clone());
		AB_UpdateMainWizard wizard = new AB_UpdateMainWizard(aAi, newAi, "d.jar", new byte[0], aOldMr,
				aNewMrProps == null ? null : new DbMr4Base(-1, "", aNewMrProps), "m.jar", new byte[0]);
		WizardDialog dialog = new WizardDialog(null, wizard);
		dialog.setBlockOnOpen(false);
		// Opening the dialog is enough for the state to be worked out, so it is closed at once and
		// the field read after.
		dialog.open();
		dialog.close();
		return wizard.mNewMrState;
	}

	@Test
	public void updateWizardMrStates() throws Exception {
		DbPlatform4Base platform = UtilTestSupport.loopbackPlatform();
		DbAi4Base ai = new DbAi4Base(UtilTestSupport.uniqueName("sa"), UtilTestSupport.aiProps());
		assertEquals("", platform.addDataSouce(ai));
		String[] oldProps = UtilTestSupport.derbyMrProps();
		DbMr4Base oldMr = new DbMr4Base(-1, UtilTestSupport.uniqueName("mr"), oldProps);
		assertEquals("", platform.addDataSouce(oldMr));
		String[] mySql = UtilTestSupport.mySqlMrProps();
		DbMr4Base anotherMr = new DbMr4Base(-1, UtilTestSupport.uniqueName("mr"), mySql);
		try {
			// No old and no reported MR gives STATE_NONE; an old MR the agent no longer reports is
			// marked to be removed.
			assertEquals(AB_UpdateMainWizard.STATE_NONE, mrState(ai, null, null));
			assertEquals(AB_UpdateMainWizard.STATE_TO_BEREMOVED, mrState(ai, oldMr, null));
			// Props equal to the old MR's mean the same MR.
			assertEquals(AB_UpdateMainWizard.STATE_SAME_AS_OLD, mrState(ai, oldMr, oldProps.clone()));
			String[] changed = oldProps.clone();
			changed[DbProperties.DBNAME.ordinal()] = "other";
			// Same address and port but another database name conflicts with the old MR.
			assertEquals(AB_UpdateMainWizard.STATE_CONFLICT_WITH_OLD, mrState(ai, oldMr, changed));
			// same address, another port: another MR
			assertEquals(AB_UpdateMainWizard.STATE_NEW, mrState(ai, oldMr, mySql.clone()));
			// Once the MySQL MR is stored, the same props match it rather than counting as new.
			assertEquals("", platform.addDataSouce(anotherMr));
			assertEquals(AB_UpdateMainWizard.STATE_SAME_AS_ANOTHER, mrState(ai, oldMr, mySql.clone()));
			String[] conflicting = mySql.clone();
			// Same props as the stored MySQL MR except the user conflicts with that MR.
			conflicting[DbProperties.USERID.ordinal()] = "OTHER";
			assertEquals(AB_UpdateMainWizard.STATE_CONFLICT_WITH_ANOTHER, mrState(ai, oldMr, conflicting));
		} finally {
			// Runs even when an assertion fails, so later tests do not find these entries.
			platform.removeMrForce(oldMr);
			platform.removeMrForce(anotherMr);
			platform.removeAi(ai);
		}
	}
}
