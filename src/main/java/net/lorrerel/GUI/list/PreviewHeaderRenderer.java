package net.lorrerel.GUI.list;

import java.awt.Component;

import net.lorrerel.GUI.preview.JPreview;

/**
 * Preview header renders are assumed to render a header that describes a preview element (e.g. title).
 * The <code>hasFocus<code> property can be used to give a visual feedback if a header element has window focus.
 *
 */
public interface PreviewHeaderRenderer {

	/**
	 * Configure the preview renderer to render as header for the preview element.
	 * When <code>index</code> is <code>-1<code> then the previewRendere should render as
	 * a header common to all the preview elements.
	 */
	void setRowData(JPreview preview, int index, boolean hasFocus);

	/**
	 * Get the wrapped <code>Component<code>.
	 */
	Component getComponent();
}
