/*
 * Lazily turns plugin image descriptors into SWT images and keeps one Image per key for reuse. A
 * key with no registered descriptor is answered with the not-found image instead.
 */
package com.telvirel.areka.monitor.plugin;

import java.util.HashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class ImageCacher
{
	
	static private ImageCacher instance;
	
	public static synchronized ImageCacher getDefault() {
		
        if (instance == null) {
            instance = new ImageCacher();
        }
        return instance;
    }
	
	private MonitorPlugin mPlugin;
	private HashMap<String,Image> map;
	
	private ImageCacher() {
		map = new HashMap<String, Image>();
		// Read only when the first getDefault call constructs the cacher, so the plugin's shared
		// instance must already be set by then.
		mPlugin = MonitorPlugin.getDefault();
	}
	
	public Image getImage(String key) {
		if (map.containsKey(key)) {
			return map.get(key);
		}
		else {
			// Retries under the not-found file name; the recursive call returns the cached or
			// freshly created image for that key.
			if (!createImage(key)) {
				key = MonitorPlugin.IMAGE.IMG_NOTFOUND.getFileName();
			}
			return getImage(key);
		}
		
	}
	
	private boolean createImage(String key) {
		boolean result;
		result = false;
		
		ImageDescriptor imageDescriptor = mPlugin.getImageDescriptor(key);
		if (imageDescriptor!=null) {
			map.put(key, imageDescriptor.createImage());
			result = true;
		}
		
		return result;
	}

	public void clear() {
		for (Image image : map.values()) {
			image.dispose();
		}
		map = null;
	}

	
}
