package com.dratetro.editor.ui.platf;

import java.util.Map;

/**
 * The look of the editor's own components (timeline, annotation pane): its defaults are copied
 * into the UIManager when the editor starts (see EditorUtils.installLookAndFeel).
 */
public abstract class EditorLookAndFeel {

	/**
	 * UI delegate classes (by UI class id), colours, borders and icons of the editor components.
	 */
	public abstract Map<Object, Object> getDefaults();

	/**
	 * Look-and-feels are told apart by their concrete class name.
	 */
	public String toString() {
		return getClass().getName();
	}
}
