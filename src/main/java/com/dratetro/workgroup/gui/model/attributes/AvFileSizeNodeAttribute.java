/*
 * Computes a node's size as a Long, preferring the size stored in media properties and falling
 * back to the generic file-size attribute. keys() merges the fallback attribute's keys with the
 * two size keys and the mime-type key, so one value map serves both paths. getFileSize picks the
 * size key by mime type and scales it by 1024. A negative result there means no media size, and
 * getInternal then defers to FileSizeAttribute with the caller's default.
 */
package com.dratetro.workgroup.gui.model.attributes;

import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.attributes.AbstractNodeAttribute;
import net.lorrerel.JXDK.attributes.FileSizeAttribute;
import net.lorrerel.JXDK.attributes.NodeAttribute;

public class AvFileSizeNodeAttribute extends AbstractNodeAttribute<Long> {
	
	private static final AvFileSizeNodeAttribute INSTANCE = new AvFileSizeNodeAttribute();
	
	/**
	 * Retrieves the {@link NodeAttribute} instance.
	 * @return the shared instance
	 */
	public static NodeAttribute<Long> getInstance() {
		return INSTANCE;
	}
	
	private AvFileSizeNodeAttribute() {
		super(keys(), Long.class);
	}
	
	public Long getInternal(Node node, PropertyMap valueMap, Long defaultValue) throws CommandFailedException {
		// first test the file mob size:
		long mediaSize = getFileSize(valueMap);		
		// Zero is a valid size; only the -1 sentinel from getFileSize triggers the fallback.
		if (mediaSize >= 0) {
			return mediaSize;
		}
		return FileSizeAttribute.getInstance().getInternal(node, valueMap, defaultValue);
	}
	
	@Override
	public Long getInternal(Node node, PropertyMap valueMap) throws CommandFailedException {
		// Passing -1 as the default keeps absence signalled by the same sentinel used inside
		// getFileSize.
		return getInternal(node, valueMap, -1L);
	}
	   
	private long getFileSize(PropertyMap map) throws CommandFailedException {
		String type = map.getString(PropertyKey.MIMETYPE_FORWARD, null);
		long mediaSize = -1;
		if (null != type) {
			// The file-mob mime type reads FILEMOBSIZEDIRECT, and any other non-null type reads
			// MEDIA_SIZE_FORWARD; a missing type leaves the size at -1.
			if (type.equals(AvConstants.AB_PROPERTY_MIME_TYPE_FILEMOB)) {				
				mediaSize = map.getLong(AvPropertyKeys.FILEMOBSIZEDIRECT, mediaSize);
			} else {
				mediaSize = map.getLong(AvPropertyKeys.MEDIA_SIZE_FORWARD, mediaSize);
			}
		}
		if (mediaSize >= 0) {
			// The stored value is multiplied by 1024, so 2048 becomes 2097152.
			return mediaSize*1024;
		} else {
			return -1L;
		}
	}
	
	private static Collection<PropertyKey> keys() {
		NodeAttribute<Long> internal = FileSizeAttribute.getInstance();
		List<PropertyKey> keys = new ArrayList<PropertyKey>();
		keys.addAll(internal.getKeys());
		keys.add(AvPropertyKeys.MEDIA_SIZE_FORWARD);
		keys.add(AvPropertyKeys.FILEMOBSIZEDIRECT);
        keys.add(PropertyKey.MIMETYPE_FORWARD);
		return keys;
	}
}
