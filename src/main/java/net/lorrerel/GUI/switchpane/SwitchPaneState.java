/*
 * Holds a switch pane's view type and thumbnail dimension, and converts them to and from a plain
 * Map. createFrom and asMap share the three string keys, so a state written by asMap reads back
 * with the same width, ratio and view type.
 */
package net.lorrerel.GUI.switchpane;

import java.util.HashMap;
import java.util.Map;

public class SwitchPaneState {
	private static final String THUMBNAIL_DIMENSION_WIDTH = "THUMBNAIL_DIMENSION_WIDTH";
	private static final String THUMBNAIL_DIMENSION_ASCPECT_RATIO = "THUMBNAIL_DIMENSION_ASCPECT_RATIO";
	private static final String VIEW_TYPE = "VIEW_TYPE";

	private ThumbnailDimension thumbnailDimension;
	private ViewType viewType;

	public SwitchPaneState() {
		// A new state starts at thumbnail width 64 with the table view; createFrom relies on this
		// for the view type fallback.
		this.thumbnailDimension = new ThumbnailDimension(64);
		this.viewType = ViewType.TABLE_VIEW;
	}

	public static final SwitchPaneState createFrom(Map map) {
		if (map == null) {
			// A null map gives null rather than a default state.
			return null;
		}

		SwitchPaneState state = new SwitchPaneState();
		// Both thumbnail entries must be present as Integer and Double, because they are unboxed
		// directly.
		Integer width = (Integer) map.get(THUMBNAIL_DIMENSION_WIDTH);
		Double ratio = (Double) map.get(THUMBNAIL_DIMENSION_ASCPECT_RATIO);
		state.setThumbnailDimension(new ThumbnailDimension(width.intValue(), ratio.doubleValue()));

		String viewTypeName = (String) map.get(VIEW_TYPE);
		// The view type is matched by name; a missing or unknown name leaves the default table
		// view.
		ViewType[] types = ViewType.getAllViewTypes();
		for (int i = 0; i < types.length; i++) {
			if (types[i].getName().equals(viewTypeName)) {
				state.setViewType(types[i]);
				break;
			}
		}
		return state;
	}

	public static final Map asMap(SwitchPaneState state) {
		Map map = new HashMap();

		// The view type is stored by name, not as the object, and createFrom looks it up again by
		// that name.
		map.put(VIEW_TYPE, state.getViewType().getName());
		Integer width = new Integer(state.getThumbnailDimension().getWidth());
		Double aspect = new Double(state.getThumbnailDimension().getAspectRatio());
		map.put(THUMBNAIL_DIMENSION_WIDTH, width);
		map.put(THUMBNAIL_DIMENSION_ASCPECT_RATIO, aspect);
		return map;
	}

	public final ThumbnailDimension getThumbnailDimension() {
		return thumbnailDimension;
	}

	public final void setThumbnailDimension(ThumbnailDimension thumbnailDimension) {
		this.thumbnailDimension = thumbnailDimension;
	}

	public final ViewType getViewType() {
		return viewType;
	}

	public final void setViewType(ViewType viewType) {
		this.viewType = viewType;
	}

	@Override
	public boolean equals(Object value) {
		if (!(value instanceof SwitchPaneState)) {
			return false;
		}

		SwitchPaneState state = (SwitchPaneState) value;
		// Two states are equal only when both the thumbnail dimension and the view type match.
		return this.thumbnailDimension.equals(state.thumbnailDimension) && this.viewType.equals(state.viewType);
	}
}
