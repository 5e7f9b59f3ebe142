/*
 * Six gradient directions: four run from edge to edge, two start at the centre along X or Y.
 */
package com.dratetro.editor.ui.geom;

public enum GradientDirection {

	LeftToRight,
	RightToLeft,
	BottomToUp,
	UpToBottom,
	FromCenterOnX,
	FromCenterOnY
	

}
