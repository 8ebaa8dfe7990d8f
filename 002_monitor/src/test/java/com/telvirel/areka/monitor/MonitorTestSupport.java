package com.telvirel.areka.monitor;

import com.telvirel.areka.monitor.model.AmsSet;
import com.telvirel.areka.monitor.model.NodeCollection;
import com.telvirel.areka.monitor.util.DbManager4Monitor;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.model.IConnInfo;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.widgets.Display;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * Shared set-up of the monitor tests: a Display (the stores' first run opens a progress dialog),
 * the monitor store in target/_storage, and AMS sets of stand-alone instances on the stand-in.
 */
public class MonitorTestSupport {

	private static final AtomicInteger NEXT_AI_ID = new AtomicInteger((int) (System.currentTimeMillis() % 100000) * 10);
	private static Display display;

	public static synchronized void startStores() {
		if (display == null) {
			display = Display.getCurrent() != null ? Display.getCurrent() : new Display();
			if (!DbManager4Monitor.getDefault().startDB()) {
				throw new IllegalStateException("monitor store did not start");
			}
		}
	}

	/** the properties of the stand-alone instance the stand-in MariaDB plays */
	public static String[] aiProps() {
		String[] props = new String[IConnInfo.DbProperties.values().length];
		props[IConnInfo.DbProperties.ADDRESS.ordinal()] = "127.0.0.1";
		props[IConnInfo.DbProperties.PORT.ordinal()] = "3306";
		props[IConnInfo.DbProperties.DBTYPE.ordinal()] = IConnInfo.DbTypes.Telvirel.name();
		props[IConnInfo.DbProperties.DBNAME.ordinal()] = "mydb";
		props[IConnInfo.DbProperties.USERID.ordinal()] = "SYS";
		props[IConnInfo.DbProperties.PASSWORD.ordinal()] = "MANAGER";
		props[IConnInfo.DbProperties.NLS.ordinal()] = "US7ASCII";
		props[IConnInfo.DbProperties.DRIVERLOCATION.ordinal()] = telvirelDriver().getPath();
		return props;
	}

	public static File telvirelDriver() {
		return new File(System.getProperty("basedir"), "../stubs/telvirel-driver/target/telvirel-driver.jar");
	}

	/** a new AMS set of its own instance id, with its "Monitors" node */
	public static AmsSet newAmsSet() {
		DbAi4Base ai = new DbAi4Base(NEXT_AI_ID.incrementAndGet(), "ai" + NEXT_AI_ID.get(), aiProps());
		AmsSet set = new AmsSet(null, ai);
		set.addEntry(new NodeCollection(set, "Monitors"));
		return set;
	}

	public static NodeCollection monitorsOf(AmsSet aSet) {
		return (NodeCollection) aSet.getEntry("Monitors");
	}

	/** reads an XML file the way the import does: validating against its DTD */
	public static Document readValidating(File aFile) throws Exception {
		return new SAXBuilder(true).build(aFile);
	}
}
