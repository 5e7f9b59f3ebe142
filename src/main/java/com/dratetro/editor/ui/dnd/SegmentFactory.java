/*
 * Creates a segment from drop details and returns a boolean outcome.
 */
package com.dratetro.editor.ui.dnd;

public interface SegmentFactory {

	boolean createSegment(SegmentFactoryParam param);
}
