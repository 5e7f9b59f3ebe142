package net.lorrerel.JXDK;

import java.util.Map;

import net.lorrerel.common.MapBuilder;

/**
 * Node representing application data such as saved searches, favorites and view presets.
 *
 */
public interface AppDataNode extends Node {

	/**
	 * AppDataNode types
	 */
	enum Type {
		/**
		 * Kind of application data, derived from the node's mime type through TYPES.
		 */
		SEARCH, FAVORITE, PRESET
	}

	/** Map for AppDataNode mimetype -> AppDataNode.Type */
	Map<InterplayMimeType, AppDataNode.Type> TYPES = new MapBuilder<InterplayMimeType, AppDataNode.Type>()
			.put(InterplayMimeType.SAVED_SEARCH, AppDataNode.Type.SEARCH)
			.put(InterplayMimeType.SAVED_SEARCH_LEGACY, AppDataNode.Type.SEARCH)
			.put(InterplayMimeType.FAVORITE, AppDataNode.Type.FAVORITE)
			.put(InterplayMimeType.VIEW_PRESET, AppDataNode.Type.PRESET)
			.create();
}
