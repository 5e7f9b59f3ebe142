/*
 * Wraps AvFileSizeNodeAttribute's Long result in a FileSize and uses that attribute's keys, so one
 * fetched map serves both. The get methods fetch those keys from the node. The default-taking
 * getInternal maps a null or negative size to the default, and the strict variant turns the
 * resulting null into PropertyNotSetException.
 */
package com.dratetro.workgroup.gui.model.attributes;

import net.lorrerel.GUI.model.attributes.FileSize;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.attributes.AbstractNodeAttribute;

public class MediaSizeAttribute extends AbstractNodeAttribute<FileSize> {
	
	public MediaSizeAttribute() {
		super(AvFileSizeNodeAttribute.getInstance().getKeys(), FileSize.class);
	}

	@Override
	public FileSize get(Node node) throws CommandFailedException, PropertyNotSetException {
		return getInternal(node, node.properties().getAll(getKeys()));
	}
	
	public FileSize get(Node node, FileSize defaultValue) throws CommandFailedException {
		return getInternal(node, node.properties().getAll(getKeys()), defaultValue);
	}
	
	@Override
	public FileSize getInternal(Node node, PropertyMap valueMap) throws CommandFailedException, PropertyNotSetException {
		// A null default lets a missing size surface as null here, so it can be reported as unset.
		FileSize size = getInternal(node, valueMap, null);
		if (size == null) {
			throw new PropertyNotSetException(null);
		}
		return size;
	}

	public FileSize getInternal(Node node, PropertyMap valueMap, FileSize defaultValue) throws CommandFailedException {
		// The null default passes through to the FileSizeAttribute fallback, so a miss on both
		// paths arrives here as null.
		Long value = AvFileSizeNodeAttribute.getInstance().getInternal(node, valueMap, null);
		if (value != null) {
			long bytes = value.longValue();
			// A negative size such as the -1 sentinel is treated as no size and gives the default.
			if (bytes < 0) {
				return defaultValue;
			} else {
				return new FileSize(bytes);
			}
		}
		return defaultValue;
	}
}
