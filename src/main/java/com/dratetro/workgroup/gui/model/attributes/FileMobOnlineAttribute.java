/*
 * Singleton Boolean attribute for a file mob's online state, whose keys and evaluation come from
 * FileMobOnlineStatus. The static isOnline helpers let callers test a prefetched value map
 * directly, or a node through the instance's get.
 */
package com.dratetro.workgroup.gui.model.attributes;

import com.dratetro.workgroup.abplugins.util.FileMobOnlineStatus;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.attributes.DefaultNodeAttribute;

public class FileMobOnlineAttribute extends DefaultNodeAttribute<Boolean> {
	private static FileMobOnlineAttribute INSTANCE = new FileMobOnlineAttribute();
	
	private FileMobOnlineAttribute() {
		super(FileMobOnlineStatus.KEYS.toArray(new PropertyKey[0]), Boolean.class);
	}
	
	public static FileMobOnlineAttribute getInstance() {
		return INSTANCE;
	}

	@Override
	protected Boolean eval(PropertyMap valueMap) throws CommandFailedException {
		return isOnline(valueMap);
	}
	
	/**
	 * The default is ignored, so the result always comes from the value map.
	 */
	protected Boolean eval(PropertyMap valueMap, Boolean defaultValue) throws CommandFailedException {
		return eval(valueMap);
	}
	
	public static boolean isOnline(PropertyMap valueMap) {
		if (valueMap == null) {
			// Fails early with the parameter name instead of inside FileMobOnlineStatus.
			throw new NullPointerException("valueMap");
		}
		return FileMobOnlineStatus.isOnline(valueMap);
	}
	
	public static boolean isOnline(Node node) throws CommandFailedException {
		return getInstance().get(node);
	}
}
