/*
 * Plugin activator for the monitor. On start it publishes itself as the shared instance, creates
 * the image cacher, reads its bundle version and starts the database, exiting the application if
 * that fails. Images flow from icon files into the workbench image registry as descriptors keyed
 * by file name, and from there into ImageCacher, to which getImage delegates.
 */
package com.telvirel.areka.monitor.plugin;

import com.telvirel.areka.monitor.util.DbManager4Monitor;

import java.net.URL;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

public class MonitorPlugin extends AbstractUIPlugin
{
	public static final String PLUGIN_NAME = "Monitor";
	public static final String PLUGIN_ID = MonitorPlugin.class.getName();

	private Logger mLogger = Logger.getLogger(this.getClass());
	private static MonitorPlugin plugin;

	private String mPluginVersion;
	private static DbManager4Monitor mDbManager4Monitor;

	private static ImageCacher mImageCacher;

	/**
	 * Each constant names a file under icons/; that file name is also its registry and cache key,
	 * so constants sharing a file share one entry.
	 */
	public enum IMAGE {
		IMG_NOTFOUND("ImageNotFound.gif"),
		IMG_START("db_start.gif"),
		IMG_STOP("db_stop.gif"),
		IMG_CONNECT("connect.png"),
		IMG_DISCONNECT("disconnect.png"),

		NODE_AMSCOLLECTION("closedFolder.gif"),
		NODE_AMSVIEWENTRY("table.gif"),
		NODE_AMSROOT("node_amsroot.jpg"),
		NODE_PLATFORM("DbPlatform.png"),
		NODE_DBINSTANCE("DbInstance.png"),
		NODE_PLATFORMGROUP("DbPlatformGroup.png"),

		AMS_ADD("ams_add.gif"),
		AMS_REMOVE("ams_remove.gif"),
		AMS_EDIT("amsCollection4User_edit.gif"),

		AMSCOLLECTION4USER_ADD("amsCollection4User_add.gif"),
		AMSCOLLECTION4USER_EDIT("amsCollection4User_edit.gif"),
		AMSCOLLECTION4USER_REMOVE("amsCollection4User_remove.gif"),

		XML_EXPORT("xml_export.gif"),
		XML_IMPORT("xml_import.gif"),
		
		PROFILEJOB_ADD("profileJob_add.gif"),
		PROFILEJOB_EDIT("amsCollection4User_edit.gif"),
		PROFILEJOB_REMOVE("amsCollection4User_remove.gif"),
		PROFILEJOB_START("profileJob_enable.gif"),
		PROFILEJOB_PAUSE("profileJob_disable.gif"),
		PROFILEJOB_CONNECT("profileJob_connect.gif"),
		
		INFOVIEW_TITLE("splash.bmp");


		private String mFileName;

		IMAGE(String fileName){
			mFileName = fileName;
		}

		public String getFileName(){
			return mFileName;
		}
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		// Must come before ImageCacher.getDefault, whose constructor reads this shared instance.
		plugin = this;

		mImageCacher = ImageCacher.getDefault();
		
		mPluginVersion = getBundle().getHeaders().get(Constants.BUNDLE_VERSION);
		mDbManager4Monitor = DbManager4Monitor.getDefault();
		
		// A failed database start closes the current display and ends the process with status 0.
		if (!mDbManager4Monitor.startDB()) {
			Display.getCurrent().close();
			System.exit(0);
		}
	}

	public void stop(BundleContext context) throws Exception {

		plugin = null;
		super.stop(context);

	}

	public static MonitorPlugin getDefault() {
		return plugin;
	}

	public ImageDescriptor getImageDescriptor(String key) {
		return getImageRegistry().getDescriptor(key);
	}

	public Image getImage(String key) {
		return mImageCacher.getImage(key);
	}

	/**
	 * Called by the base class the first time the image registry is requested, so the first
	 * getImageDescriptor call triggers registration of every IMAGE file.
	 */
	protected void initializeImageRegistry(ImageRegistry reg) {
		for (IMAGE image : IMAGE.values()) {
			registerImage(reg, image.getFileName());
		}
	}

	private void registerImage(ImageRegistry reg, String fileName) {
		try {
			URL url = find(new Path("icons/" + fileName));
			// An icon missing from the bundle gets no entry, so ImageCacher falls back to the
			// not-found image for it; any exception is logged and that icon skipped.
			if (url != null) {
				reg.put(fileName, ImageDescriptor.createFromURL(url));
			}
		} catch (Exception e) {
			mLogger.error(e);
		}
	}
	
}
