/*
 * Creates the selectable borders used by segment and annotation renderers, where annotation
 * borders carry no segment type, and hands out one lazily created shadow border shared by all
 * callers.
 */
package com.dratetro.editor.ui;

import javax.swing.border.Border;

public class EditorBorderFactory {

	public enum Type{
		TOP,
		MIDDLE,
		END;
	}

	public enum SegmentType{
		FIRST,
        SECOND;
	}

	private static Border shadowBorder;
	private EditorBorderFactory(){};

	public static AnnotationRendererBorder createSegmentBorder(Type type, SegmentType segmentType){
		return new AnnotationRendererBorder(type, segmentType);
	}

	public static AnnotationRendererBorder createAnnotationBorder(Type type){
		return new AnnotationRendererBorder(type, null);
	}

	public static Border createShadowBorder(){
		if(shadowBorder == null){
			shadowBorder = new SimpleShadowBorder(true);
		}
		return shadowBorder;
	}
}
