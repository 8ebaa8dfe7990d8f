/*
 * Acts as the UI plugin activator for this bundle and holds shared services in static fields.
 * start records the instance, fetches the default ImageCacher, DbManager4Base, Encrypter and
 * ModelManager, then starts the database and the model. If either step fails, it closes the
 * display and exits the process. Icons listed in IMAGE are loaded from the bundle's icons folder
 * into the image registry, keyed by file name, while getImage serves images through ImageCacher
 * instead.
 */
package com.telvirel.areka.util.plugin;

import com.telvirel.areka.util.common.Encrypter;
import com.telvirel.areka.util.common.ImageCacher;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.ModelManager;
import com.telvirel.areka.util.storage.DbManager4Base;

import java.net.URL;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class UtilPlugin extends AbstractUIPlugin {
	/**
	 * This is the fully qualified class name.
	 */
	public static final String PLUGIN_ID = UtilPlugin.class.getName();
	
	/**
	 * Set in start and cleared in stop, so getDefault returns null outside that window.
	 */
	private static UtilPlugin plugin;
	
	/**
	 * These are filled only by start, so the getters return null before the plugin has started.
	 */
	private static ImageCacher mImageCacher;
	private static ModelManager mModelManager;
	private static DbManager4Base mDbManager;
	private static Encrypter mEncrypter;
	
	/**
	 * Only registerImage logs through this.
	 */
	private Logger mLogger = Logger.getLogger(getClass());
	
	/**
	 * Each constant names a file under icons/. Registry keys are these file names, not the
	 * constant names, so callers look up with getFileName().
	 */
	public enum IMAGE {
		IMG_NOTFOUND("ImageNotFound.gif"),
		
		IMG_HORIZONTAL("th_horizontal.gif"),
		IMG_VERTICAL("th_vertical.gif"),
		
		IMG_COMMON_BLANK("Common_Blank.gif"),
		IMG_COMMON_ADD("Common_Add.gif"),
		IMG_COMMON_EDIT("Common_Edit.gif"),
		IMG_COMMON_REMOVE("Common_Remove.gif"),
		IMG_COMMON_UPDATE("Common_Update.gif"),
		IMG_COMMON_ZOOM("Common_Zoom.gif"),
		IMG_COMMON_CONNECT("Common_Connect.gif"),
		IMG_COMMON_DISCONNECT("Common_Disconnect.gif"),
		
		IMG_COMMON_SUCCESS("Common_Success.gif"),
		IMG_COMMON_FAIL("Common_Fail.gif"),
		IMG_COMMON_CHECKED("Common_Checked.gif"),
		IMG_COMMON_UNCHECKED("Common_UnChecked.gif"),
		
		IMG_COMMON_LEFT_SINGLEARROW("Common_Left_SingleArrow.gif"),
		IMG_COMMON_LEFT_DOUBLEARROW("Common_Left_DoubleArrow.gif"),
		IMG_COMMON_RIGHT_SINGLEARROW("Common_Right_SingleArrow.gif"),
		IMG_COMMON_RIGHT_DOUBLEARROW("Common_Right_DoubleArrow.gif"),
		IMG_COMMON_UP_SINGLEARROW("Common_Up_SingleArrow.gif"),
		IMG_COMMON_DOWN_SINGLEARROW("Common_Down_SingleArrow.gif"),
		IMG_COMMON_TOP_SINGLEARROW("Common_Top_SingleArrow.gif"),
		IMG_COMMON_BOTTOM_SINGLEARROW("Common_Bottom_SingleArrow.gif"),

		IMG_AI("Ai.gif"),
		IMG_AI_ADD("Ai_Add.gif"),
		IMG_AI_REMOVE("Ai_Remove.gif"),
		IMG_AI_EDIT("Ai_Edit.gif"),
		IMG_AI_START("Ai_Start.gif"),
		IMG_AI_STOP("Ai_Stop.gif"),
		IMG_AI_AB("Ai_AB.gif"),
		IMG_AI_AB_ADD("Ai_AB_Add.gif"),
		IMG_AI_AB_REMOVE("Ai_AB_Remove.gif"),
		IMG_AI_AB_EDIT("Ai_AB_Edit.gif"),
		IMG_AI_AB_START("Ai_AB_Start.gif"),
		IMG_AI_AB_STOP("Ai_AB_Stop.gif"),
		
		IMG_AGENT("Agent.gif"),
		IMG_AGENT_EDIT("Agent_Edit.gif"),
		
		IMG_MR("Mr.gif"),
		IMG_MR_ADD("Mr_Add.gif"),
		IMG_MR_REMOVE("Mr_Remove.gif"),
		IMG_MR_EDIT("Mr_Edit.gif"),
		
		IMG_PLATFORMGROUP("PlatformGroup.png"),
		IMG_PLATFORM("Platform.png"),
		
		IMG_OVR_AGENT_ON("Ovr_Agent_On.gif"),
		IMG_OVR_AGENT_OFF("Ovr_Agent_off.gif"),
		IMG_OVR_AGENT_UNKNOWN("Ovr_Agent_Unkown.gif"), 
		
		IMG_OVR_MR_ON("Ovr_Mr_On.gif"),
		IMG_OVR_MR_OFF("Ovr_Mr_Off.gif"),
		IMG_OVR_MR_UNKNOWN("Ovr_Mr_Unknown.gif"),
		
		IMG_OVR_COMMON_START("Ovr_Common_Start.gif"),
		IMG_OVR_COMMON_STOP("Ovr_Common_Stop.gif"),
		IMG_OVR_COMMON_WARN("Ovr_Common_Warn.gif"),
		IMG_OVR_COMMON_ERROR("Ovr_Common_Error.gif"),
		IMG_OVR_COMMON_INTERNALERROR("Ovr_Common_InternalError.gif"),
		
		IMG_FORM_BG("form_banner.gif")
		;
		
		private String mFileName;
		
		IMAGE(String fileName) {
			mFileName = fileName;
		}
		
		public String getFileName() {
			return mFileName;
		}
	}

	@Override
	public void start(BundleContext context) throws Exception {
		// The superclass must start first. The services are fetched before the database starts
		// because each step below uses them.
		super.start(context);
		plugin = this;
		mImageCacher = ImageCacher.getDefault();
		mDbManager = DbManager4Base.getDefault();
		mEncrypter = Encrypter.getDefault();
		mModelManager = ModelManager.getDefault();
		
		// When the database fails to start, the process ends before ModelManager.start runs.
		if (!mDbManager.startDB()) {
			Display.getCurrent().close();
			System.exit(0);
			return;
		}
		
		String message = null;
		boolean isError = false;
		
		// An empty message means the model loaded. Any other text is shown in an error dialog, and
		// the process then exits.
		message = mModelManager.start();
		if (message.length() > 0) {
			isError = true;
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, UserMessage.getErrorMessage("Unable to load data from local storage", message, "Please contact Telvirel Support Team with this message and Telvirel Log file"));
		}
		
		if (isError) {
			Display.getCurrent().close();
			System.exit(0);
		}
	}
	
	@Override
	public void stop(BundleContext context) throws Exception {
		// Only the instance reference is cleared; the static service fields keep their values.
		plugin = null;
		super.stop(context);
	}

	public static UtilPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Returns the instance of ImageCacher<br>
	 * ImageCacher는 이미지 캐시 목적으로 사용된다.
	 * 
	 * @return ImageCacher
	 */
	public ImageCacher getImageCacher() {
		return mImageCacher;
	}

	
	/**
	 * Returns the instance of ModelManager
	 * 
	 * @return ModelManager
	 */
	public ModelManager getModelManager() {
		return mModelManager;
	}

	public Shell getShell() {
		// Returns null when no shell of the workbench display is active.
		return PlatformUI.getWorkbench().getDisplay().getActiveShell();
	}
	
	/**
	 * Returns the image descriptor registered in the image registry
	 * under the given key.
	 *
	 * @param path the registry key (the image file name)
	 * @return the image descriptor
	 */
	public ImageDescriptor getImageDescriptor(String path) {
		// Returns null for a key that was never registered, for example when its file was not
		// found in the bundle.
		return getImageRegistry().getDescriptor(path);
	}
	
	public Image getImage(String filename) {
		// Takes images from ImageCacher, not from the image registry, so the two are separate
		// caches.
		return mImageCacher.getImage(filename);
	}
	
	/**
	 * AbstractUIPlugin calls this the first time getImageRegistry is used, not in start.
	 */
	protected void initializeImageRegistry(ImageRegistry registry) {
		for (IMAGE image : IMAGE.values()) {
			registerImage(registry, image.getFileName());
		}
    }
	
	private void registerImage(ImageRegistry registry, String filename) {
		try {
			// IMG_AI resolves "icons/Ai.gif" inside the bundle. When the file is missing, find
			// returns null and the image is skipped without logging. Other exceptions are logged
			// and do not stop the loop in initializeImageRegistry.
			URL url = find(new Path((new StringBuilder("icons/").append(filename)).toString()));
			if (url != null) {
				registry.put(filename, ImageDescriptor.createFromURL(url));
			}
		} catch (Exception ex) {
			mLogger.error(ex);
		}
	}
}
