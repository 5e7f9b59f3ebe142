package com.dratetro.editor.ui.platf.basic;

import com.dratetro.editor.ui.platf.EditorLookAndFeel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

/**
 * The default editor look: the UI delegates of the editor components, the icons of the segment
 * and annotation renderers' buttons and the gradient colour sets of those renderers.
 */
public class BasicEditorLookAndFeel extends EditorLookAndFeel {

	public BasicEditorLookAndFeel() {
	}

	/**
	 * The colours stored under prefix + 0, prefix + 1, ... up to the first missing one, in that
	 * order or reversed.
	 */
	public static List<Color> getColorSet(String prefix, boolean reverse) {
		List<Color> colors = new ArrayList<Color>();
		for (int i = 0;; i++) {
			Color color = UIManager.getColor(prefix + i);
			if (color == null) {
				break;
			}
			colors.add(color);
		}
		if (reverse) {
			Collections.reverse(colors);
		}
		return colors;
	}

	@Override
	public Map<Object, Object> getDefaults() {
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("TimelineUI", BasicTimelineUI.class.getName());
		map.put("AnnotationPaneUI", BasicAnnotationPaneUI.class.getName());
		map.put("DefaultSegmentComponent.ExpandedCollapsedIcon", new ExpandCollapsedIcon());
		map.put("DefaultSegmentComponent.DeleteButtonIcon", new DeleteIcon());
		map.put("DefaultSegmentComponent.MoveUpButtonIcon", new MoveUpDownIcon(true));
		map.put("DefaultSegmentComponent.MoveDownButtonIcon", new MoveUpDownIcon(false));
		map.put("DefaultAnnotationComponent.DeleteButtonIcon", new DeleteIcon());
		putColorSet(map, "AnnotationPaneUI.annotationBorder.colorSet.", 0xf4f4f4, 0xe2e2e2, 0xd0d0d0);
		putColorSet(map, "AnnotationPaneUI.annotationBorder.colorSet2.", 0xdce8f7, 0xb9d1ee, 0x98bbe4);
		putColorSet(map, "AnnotationPaneUI.segmentBorder.colorSet.", 0xe6e6e6, 0xcfcfcf, 0xb8b8b8);
		putColorSet(map, "AnnotationPaneUI.segmentBorder.colorSet2.", 0xdadada, 0xc2c2c2, 0xaaaaaa);
		putColorSet(map, "AnnotationPaneUI.segmentBorder.colorSet.selected", 0xc5d9f1, 0x9fbfe6, 0x7aa5da);
		return map;
	}

	private static void putColorSet(Map<Object, Object> map, String prefix, int... rgbs) {
		for (int i = 0; i < rgbs.length; i++) {
			map.put(prefix + i, new ColorUIResource(rgbs[i]));
		}
	}
}
