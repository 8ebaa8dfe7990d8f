/*
 * Keeps one process-wide cache of SWT images keyed by string, built from the plugin's image
 * descriptors on first request. Status icons are made by drawing a state-specific overlay onto a
 * base image; the result is stored in the same map under a key made from the base name or ids plus
 * the state number. Every cached image belongs to the cache until clear disposes them, so callers
 * must not dispose what they get back.
 */
package com.telvirel.areka.util.common;

import com.telvirel.areka.util.model.Interface4BaseModel;
import com.telvirel.areka.util.plugin.UtilPlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;

public class ImageCacher {

	/**
	 * Read once when the singleton is built, so the plugin must already be active at the first
	 * getDefault call.
	 */
	private UtilPlugin		mPlugin = UtilPlugin.getDefault();;
	private static ImageCacher		instance;

	/**
	 * Holds both plain images keyed by file name and composed overlay images keyed by built
	 * strings; only getDefault is synchronized.
	 */
	private Map<String, Image>	map;
	
	private ImageCacher() {
		map = new HashMap<String, Image>();
	}
	
	public static synchronized ImageCacher getDefault () {
		if (instance == null) {
			instance = new ImageCacher();
		}
		
		return instance;
	}
	
	/**
	 * On a miss the image is created and the method recurses once to read it from the map; when
	 * the plugin has no descriptor for the key, the lookup switches to the not-found image.
	 */
	public Image getImage(String key) {
		if (map.containsKey(key)) {
			return map.get(key);
		}
		if (!createImage(key)) {
			key = UtilPlugin.IMAGE.IMG_NOTFOUND.getFileName();
		}
		return getImage(key);
	}
	
	/**
	 * Returns false and caches nothing when the plugin has no descriptor for the key.
	 */
	private boolean createImage(String key) {
		boolean result = false;
		ImageDescriptor imgDesc = mPlugin.getImageDescriptor(key);
		if (imgDesc  != null) {
			map.put(key, imgDesc.createImage());
			result = true;
		}
		return result; 
	}
	
	/**
	 * The cached images are disposed. After this call the map is null, so later lookups on this
	 * instance fail.
	 */
	public void clear() {
		for (Image image : this.map.values()) {
			image.dispose();
		}
		this.map = null;
	}
	
	/**
	 * The key is aKey with the state number appended, so each base and state pair is composed
	 * once; STATE_DISCONNECTED returns the plain base image, and a state not listed returns null.
	 */
	public Image getDeco4Ai (String aKey, int alive) {
		Image icon = null;
		Image baseImage = null;
		String ovr = null;
		
		String key = aKey;
		baseImage  = getImage(key);
		switch (alive) {
			case Interface4BaseModel.STATE_STOP:
				key = aKey + Interface4BaseModel.STATE_STOP;
				ovr = UtilPlugin.IMAGE.IMG_OVR_COMMON_STOP.getFileName();
				icon = getDecoImage(key, baseImage, ovr, IDecoration.BOTTOM_RIGHT);
				break;
			case Interface4BaseModel.STATE_DISCONNECTED_WITH_INTERNALPROBLEM:
				key = aKey + Interface4BaseModel.STATE_DISCONNECTED_WITH_INTERNALPROBLEM;
				ovr = UtilPlugin.IMAGE.IMG_OVR_COMMON_WARN.getFileName();
				icon = getDecoImage(key, baseImage, ovr, IDecoration.BOTTOM_RIGHT);
				break;
			case Interface4BaseModel.STATE_CONNECTED:
				key = aKey + Interface4BaseModel.STATE_CONNECTED;
				ovr = UtilPlugin.IMAGE.IMG_OVR_COMMON_START.getFileName();
				icon = getDecoImage(key, baseImage, ovr, IDecoration.BOTTOM_RIGHT);
				break;
			case Interface4BaseModel.STATE_DISCONNECTED_WITH_UNSUPPORTEDVERSION:
				key = aKey + Interface4BaseModel.STATE_DISCONNECTED_WITH_UNSUPPORTEDVERSION;
				ovr = UtilPlugin.IMAGE.IMG_OVR_COMMON_ERROR.getFileName();
				icon = getDecoImage(key, baseImage, ovr, IDecoration.BOTTOM_RIGHT);
				break;
			case Interface4BaseModel.STATE_CONNECTED_WITH_INTERNALPROLEM:
				key = aKey + Interface4BaseModel.STATE_CONNECTED_WITH_INTERNALPROLEM;
				ovr = UtilPlugin.IMAGE.IMG_OVR_COMMON_INTERNALERROR.getFileName();
				icon = getDecoImage(key, baseImage, ovr, IDecoration.BOTTOM_RIGHT);
				break;
			case Interface4BaseModel.STATE_DISCONNECTED:
				icon = baseImage;
				break;
			default:
				break;
		}
		return icon;
	}
	
	/**
	 * baseImage is not part of the key, so after the first call for an ai and alive pair, later
	 * calls get the cached icon whatever base they pass; the overlay goes bottom left.
	 */
	public Image getDeco4Agent (Image baseImage, int ai, int alive) {
		Image icon = null;
		String key = UtilPlugin.IMAGE.IMG_AI.getFileName() + ai + alive;
		String ovr = null;
		switch (alive) {
			case Interface4BaseModel.STATE_STOP:
				ovr = UtilPlugin.IMAGE.IMG_OVR_AGENT_OFF.getFileName();
				break;
			case Interface4BaseModel.STATE_DISCONNECTED:
				ovr = UtilPlugin.IMAGE.IMG_OVR_AGENT_UNKNOWN.getFileName();
				break;
			case Interface4BaseModel.STATE_CONNECTED:
				ovr = UtilPlugin.IMAGE.IMG_OVR_AGENT_ON.getFileName();
				break;
			default:
				break;
		}
		icon = getDecoImage (key, baseImage, ovr, IDecoration.BOTTOM_LEFT); 
		return icon;
	}
	
	/**
	 * Like getDeco4Agent, with ti added to the key and the overlay drawn at the top left.
	 */
	public Image getDeco4Mr(Image baseImage, int ai, int ti, int alive) {
		Image icon = null;
		String key = UtilPlugin.IMAGE.IMG_AI.getFileName() + ai + ti + alive;
		String ovr = null;
		switch (alive) {
			case Interface4BaseModel.STATE_STOP:
				ovr = UtilPlugin.IMAGE.IMG_OVR_MR_OFF.getFileName();
				break;
			case Interface4BaseModel.STATE_DISCONNECTED:
				ovr = UtilPlugin.IMAGE.IMG_OVR_MR_UNKNOWN.getFileName();
				break;
			case Interface4BaseModel.STATE_CONNECTED:
				ovr = UtilPlugin.IMAGE.IMG_OVR_MR_ON.getFileName();
				break;
			default:
				break;
		}
		
		icon = getDecoImage(key, baseImage, ovr, IDecoration.TOP_LEFT);
		return icon;
	}
	
	/**
	 * Unlike getImage, only reads the map and returns null on a miss.
	 */
	private Image getImage4Deco (String key) {
		Image icon = null;
		if (map.containsKey(key)) {
			icon = map.get(key);
		} 
		
		return icon;
	}
	
	/**
	 * On a miss, draws the ovr descriptor over img at the given corner, caches the new image under
	 * key and returns it; later calls with the same key get that image back.
	 */
	private Image getDecoImage(String key, Image img, String ovr, int where) {
		Image icon = getImage4Deco (key);
		if (icon == null) {
			icon = new DecorationOverlayIcon (
					img,
					UtilPlugin.getDefault().getImageDescriptor(ovr),
					where
			).createImage ();

		    map.put(key, icon);
		}
		
		return icon;
	}
}
