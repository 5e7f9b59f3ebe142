/*
 * Yields a file mob's size as a FileSize from the single FILEMOBSIZEDIRECT key, scaling the stored
 * value by 1024. The strict getInternal leaves absence handling to the map's getLong without a
 * default. The other variant treats a missing or negative value as unset and returns the caller's
 * default.
 */
package com.dratetro.workgroup.gui.model.attributes;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import java.util.Collections;

import net.lorrerel.GUI.model.attributes.FileSize;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.attributes.AbstractNodeAttribute;
import net.lorrerel.JXDK.attributes.NodeAttribute;

/**
 * A {@link NodeAttribute} yielding the file size in bytes of a MOB.
 */
public final class FileMobSizeAttribute extends AbstractNodeAttribute<FileSize> {
	private static final FileMobSizeAttribute INSTANCE = new FileMobSizeAttribute();
	
	/**
	 * Retrieves the {@link NodeAttribute} instance.
	 * @return the shared instance
	 */
	public static NodeAttribute<FileSize> getInstance() {
		return INSTANCE;
	}
	
	
	/**
	 * The constructor is package-private; other callers use getInstance.
	 */
	FileMobSizeAttribute() {
		super(Collections.singletonList(AvPropertyKeys.FILEMOBSIZEDIRECT),
				FileSize.class);
	}

	@Override
	public FileSize getInternal(Node node, PropertyMap valueMap)
			throws CommandFailedException, PropertyNotSetException {
		// Without a default, absence handling is left to the map's getLong.
		long size = valueMap.getLong(AvPropertyKeys.FILEMOBSIZEDIRECT);
		return new FileSize( size*1024 );
	}

	public FileSize getInternal(Node node, PropertyMap valueMap,
			FileSize defaultValue) throws CommandFailedException {
		long size = valueMap.getLong(AvPropertyKeys.FILEMOBSIZEDIRECT, -1);
		// -1 marks a missing value and 0 is valid; a stored 5 becomes 5120 bytes.
		if (size > -1) {
			return new FileSize( size*1024 );
		} else {
			return defaultValue;
		}
	}
}
