/*
 * Opens the add and update wizards on a Display without blocking, finds their widgets by walking
 * the shell, and drives them by firing the SWT events a user would cause. The add helper stores an
 * agent and an instance on the loopback platform, which each test removes again, and the update
 * test feeds the wizard what AmondServer reports through XmlRpcClient4Agent. The wizard tests
 * first call removeMr so the shared agent reports no MR left over from another test. The last test
 * reaches the client's private execute4Boolean by reflection to send the start and stop requests.
 */
package com.telvirel.areka.util.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvirel.areka.util.UtilTestSupport;
import com.telvirel.areka.util.model.DbAgent4Base;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.model.DbMr4Base;
import com.telvirel.areka.util.model.DbPlatform4Base;
import com.telvirel.areka.util.model.IConnInfo.AgentProperties;
import com.telvirel.areka.util.model.IConnInfo.DbProperties;
import com.telvirel.areka.util.model.ModelManager;
import com.telvirel.areka.util.model.xmlrpc.XmlRpcClient4Agent;
import com.telvirel.areka.util.model.xmlrpc.XmlRpcProtocol;
import com.telvirel.areka.util.model.xmlrpc.XmlRpcResult4Boolean;
import com.telvirel.areka.util.model.xmlrpc.XmlRpcResult4JdbcDriver;
import com.telvirel.areka.util.model.xmlrpc.XmlRpcResult4String1D;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The agent-based jobs: the add wizard, the update wizard and start-up and shut-down, on a
 * Display, against the stand-in agent.
 */
public class AgentWizardsTest {

	/**
	 * The loopback platform every test here adds to, set once in setUp.
	 */
	private static DbPlatform4Base platform;

	@BeforeClass
	public static void setUp() {
		UtilTestSupport.startStore();
		platform = UtilTestSupport.loopbackPlatform();
	}

	/**
	 * Depth-first walk collecting only visible controls, so widgets on wizard pages not shown are
	 * skipped and list indexes refer to the current page.
	 */
	private static List<Control> controls(Composite aParent, Class<?> aType, List<Control> aFound) {
		for (Control child : aParent.getChildren()) {
			if (aType.isInstance(child) && child.isVisible()) {
				aFound.add(child);
			}
			if (child instanceof Composite) {
				controls((Composite) child, aType, aFound);
			}
		}
		return aFound;
	}

	private static Button button(WizardDialog aDialog, String aText) {
		for (Control control : controls(aDialog.getShell(), Button.class, new ArrayList<Control>())) {
			// Mnemonic ampersands are stripped and the text matched by prefix, so Next also finds
			// a button labelled Next with an arrow.
			if (((Button) control).getText().replace("&", "").startsWith(aText)) {
				return (Button) control;
			}
		}
		throw new AssertionError("no button " + aText);
	}

	/** types into an editable text as a user does: its key listeners validate it */
	private static void type(Text aText, String aValue) {
		// setText alone does not reach the key listeners that validate the field, so a KeyUp is
		// sent after it.
		aText.setText(aValue);
		aText.notifyListeners(SWT.KeyUp, new Event());
	}

	private static void press(Button aButton) {
		// Both events are sent, MouseDown then Selection, in the order a click delivers them.
		aButton.notifyListeners(SWT.MouseDown, new Event());
		aButton.notifyListeners(SWT.Selection, new Event());
	}

	private static Text firstEditableText(WizardDialog aDialog) {
		for (Control control : controls(aDialog.getShell(), Text.class, new ArrayList<Control>())) {
			// Read-only texts are skipped; the first editable one on the shown page is returned.
			if (((Text) control).getEditable()) {
				return (Text) control;
			}
		}
		throw new AssertionError("no editable text");
	}

	private static XmlRpcClient4Agent client() throws Exception {
		XmlRpcClient4Agent client = new XmlRpcClient4Agent();
		// A new client on every call, connected to AmondServer with the shared agent props.
		assertEquals("", client.setConnect(UtilTestSupport.agentProps()));
		return client;
	}

	/** The agent page's Connection Test fills the wizard; Finish stores the agent and AI */
	private DbAi4Base addAgentBasedTelvirel() throws Exception {
		AB_Ai2AddMainWizard wizard = new AB_Ai2AddMainWizard(platform);
		WizardDialog dialog = new WizardDialog(null, wizard);
		// A non-blocking open returns at once, so the test drives the dialog on this thread
		// without running an event loop.
		dialog.setBlockOnOpen(false);
		dialog.open();
		// The indexes follow the page's layout as typed below: 0 the agent name, 2 the port, 3 the
		// user, 4 the password; index 1 is left as it is.
		List<Control> texts = controls(dialog.getShell(), Text.class, new ArrayList<Control>());
		String agentName = UtilTestSupport.uniqueName("agent");
		String[] agentProps = UtilTestSupport.agentProps();
		type((Text) texts.get(0), agentName);
		type((Text) texts.get(2), agentProps[AgentProperties.PORT.ordinal()]);
		type((Text) texts.get(3), "SYS");
		type((Text) texts.get(4), "MANAGER");
		// a port the field refuses: the test reports no success on the port the model kept
		type((Text) texts.get(2), "abc");
		press(button(dialog, "Connection Test"));
		// The refused port shows as a page error naming Port and keeps Next disabled.
		assertTrue(((WizardPage) dialog.getCurrentPage()).getErrorMessage().contains("Port"));
		assertFalse(button(dialog, "Next").isEnabled());
		type((Text) texts.get(2), agentProps[AgentProperties.PORT.ordinal()]);
		press(button(dialog, "Connection Test"));
		// With the right port the test succeeds and the wizard classes the instance as new.
		assertEquals(AB_Ai2AddMainWizard.STATE_NEW, wizard.mAiState);
		press(button(dialog, "Next"));

		String aiName = UtilTestSupport.uniqueName("ab");
		// After Next the list is built again, and the first visible text on the new page takes the
		// instance name.
		type((Text) controls(dialog.getShell(), Text.class, new ArrayList<Control>()).get(0), aiName);
		assertTrue(wizard.canFinish());
		press(button(dialog, "Finish"));

		DbAi4Base ai = (DbAi4Base) findChild(aiName);
		assertNotNull(ai);
		// The aid matches the ai.aid setting given to AmondServer, so Finish took the values the
		// agent reported.
		assertEquals("TELVIREL_STANDIN_1", ai.getAid());
		assertEquals(agentName, ai.getAgent().getName());
		// The stored driver path must name an existing file.
		assertTrue(new File(ai.getProps()[DbProperties.DRIVERLOCATION.ordinal()]).isFile());
		return ai;
	}

	private static Object findChild(String aName) {
		for (Object child : platform.getEntries()) {
			if (((com.telvirel.areka.util.model.Node4Base) child).getName().equals(aName)) {
				return child;
			}
		}
		return null;
	}

	@Test
	public void addAgentBasedTelvirelThroughTheWizardThenRemoveIt() throws Exception {
		// The shared agent may still report an MR from another test, so it is dropped first.
		client().removeMr();
		DbAi4Base ai = addAgentBasedTelvirel();
		DbAgent4Base agent = ai.getAgent();
		// AB_Ai2RemoveAction: the agent, then the AI (its driver file goes with it)
		File driver = new File(ai.getProps()[DbProperties.DRIVERLOCATION.ordinal()]);
		assertEquals("", platform.removeAgent(agent));
		assertEquals("", platform.removeAi(ai));
		assertNull(findChild(ai.getName()));
		// The driver file is gone once removeAi has run.
		assertTrue(!driver.exists());
	}

	/** The agent reports an MR the instance doesn't have yet; Finish stores and links it */
	@Test
	public void updateFromAgentAddsTheNewMrAndLinksItToTheAgent() throws Exception {
		XmlRpcClient4Agent client = client();
		client.removeMr();
		DbAi4Base ai = addAgentBasedTelvirel();
		// an MR on a host no platform has yet: the update also adds its platform
		String[] givenProps = UtilTestSupport.derbyMrProps();
		givenProps[DbProperties.ADDRESS.ordinal()] = "localhost";
		DbMr4Base given = new DbMr4Base(-1, "given", givenProps);
		assertEquals("", client.addMr(given));

		// The wizard gets what the agent reports: MR props converted from the XML-RPC answer, and
		// the MR and instance drivers as a file name plus bytes.
		XmlRpcResult4String1D mrProps = new XmlRpcResult4String1D(XmlRpcProtocol.Methods.getMr.getElements());
		client.getMr(mrProps);
		DbMr4Base newMr = new DbMr4Base(-1, "", client.convertXmlProps2MrProps(mrProps.getValues()));
		XmlRpcResult4JdbcDriver mrDriver = new XmlRpcResult4JdbcDriver();
		client.getMrDriver(mrDriver);
		XmlRpcResult4JdbcDriver aiDriver = new XmlRpcResult4JdbcDriver();
		client.getAiDriver(aiDriver);
		// newAi copies the stored instance's props, aid and path, so only the MR differs between
		// old and new.
		DbAi4Base newAi = new DbAi4Base(-1, "", ai.getProps().clone());
		newAi.setAid(ai.getAid());
		newAi.setPath4Ai(ai.getPath4Ai());

		// The fifth argument, the old MR, is null because the instance has none, which with an MR
		// from the agent gives STATE_NEW.
		AB_UpdateMainWizard wizard = new AB_UpdateMainWizard(ai, newAi, aiDriver.getFileName(), aiDriver.getValue(),
				null, newMr, mrDriver.getFileName(), mrDriver.getValue());
		WizardDialog dialog = new WizardDialog(null, wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		assertEquals(AB_UpdateMainWizard.STATE_NEW, wizard.mNewMrState);
		// through the pages: the MR and its platform get names, the other values come from the agent
		press(button(dialog, "Next"));
		// At most four more pages, each given a unique name in its first editable text, until
		// Finish is enabled; the bound ends the loop if it never is.
		for (int page = 0; page < 4 && !button(dialog, "Finish").isEnabled(); page++) {
			press(button(dialog, "Next"));
			type(firstEditableText(dialog), UtilTestSupport.uniqueName("name"));
		}
		// the NLS picked for the new MR is kept when its page is entered again
		press(button(dialog, "< Back"));
		// The first visible combo on this page is taken as the NLS; select fires no listeners, so
		// a Selection event is sent.
		Combo nls = (Combo) controls(dialog.getShell(), Combo.class, new ArrayList<Control>()).get(0);
		nls.select(nls.indexOf("UTF8"));
		nls.notifyListeners(SWT.Selection, new Event());
		// Back, then forward twice to Finish; the assertions below show the UTF8 choice survived
		// leaving and entering the page.
		press(button(dialog, "< Back"));
		press(button(dialog, "Next"));
		press(button(dialog, "Next"));
		press(button(dialog, "Finish"));

		assertEquals(newMr.getId(), ai.getAgent().getMrId());
		assertTrue(ai.hasMr());
		assertEquals("Derby", ai.getMr().getProps()[DbProperties.DBTYPE.ordinal()]);
		assertEquals("UTF8", ai.getMr().getProps()[DbProperties.NLS.ordinal()]);
		assertEquals(1, countPlatforms("localhost"));
		// Clean-up order: the agent drops its MR, the MR and the localhost platform go, then the
		// agent and the instance.
		client.removeMr();
		DbPlatform4Base mrPlatform = ModelManager.getDefault().getPlatformByAddress("localhost");
		assertEquals("", mrPlatform.removeMr(ai.getMr(), ai.getAgent()));
		assertEquals("", ((com.telvirel.areka.util.model.DbPlatformGroup4Base) ModelManager.getDefault().getRoot())
				.removePlatform(mrPlatform));
		assertEquals("", platform.removeAgent(ai.getAgent()));
		assertEquals("", platform.removeAi(ai));
	}

	private static int countPlatforms(String aAddress) {
		int count = 0;
		for (DbPlatform4Base each : ModelManager.getDefault().getPlatforms()) {
			count += each.getAddress().equals(aAddress) ? 1 : 0;
		}
		return count;
	}

	/** The start-up and shut-down requests of XmlRpcClient4Agent.startAi/stopAi */
	@Test
	public void startUpAndShutDownAreAnsweredByTheAgent() throws Exception {
		XmlRpcClient4Agent client = client();
		// execute4Boolean is private, so it is looked up by its exact parameter types and made
		// accessible.
		Method execute = XmlRpcClient4Agent.class.getDeclaredMethod("execute4Boolean", XmlRpcProtocol.Methods.class,
				Object[].class, XmlRpcResult4Boolean.class);
		execute.setAccessible(true);
		// Each request is sent with no arguments and must answer true.
		for (XmlRpcProtocol.Methods method : new XmlRpcProtocol.Methods[] { XmlRpcProtocol.Methods.stopAi,
				XmlRpcProtocol.Methods.startAi }) {
			XmlRpcResult4Boolean result = new XmlRpcResult4Boolean();
			execute.invoke(client, method, new Object[0], result);
			assertTrue(method.name(), result.getValue());
		}
	}
}
