/*
 * Listens to an icon cache. When an icon is resolved, it looks among the preview's visible rows
 * for the row holding that exact value object and repaints only that cell's bounds. Values outside
 * the visible range cause no repaint.
 */
package net.lorrerel.GUI.preview;

import java.awt.Rectangle;

import net.lorrerel.GUI.events.IconCacheEvent;
import net.lorrerel.GUI.events.IconCacheListener;

/**
 * <p>
 * Repaints the visible preview cell whose icon has been resolved by the icon cache.
 * </p>
 */
public class DefaultPreviewIconCacheListener implements IconCacheListener {
    
	private JPreview preview;
    
	public DefaultPreviewIconCacheListener(JPreview preview) {
		if (preview == null) throw new NullPointerException("preview");
        
		this.preview = preview;
	}
    
	public void iconResolved(IconCacheEvent event) {
		int index = getIndex(event.getValue());
		if (index > -1) {
			Rectangle rect = this.preview.getCellBounds(index);
			if (rect != null) {
				preview.repaint(rect);
			}
		}
	}
    
	private int getIndex(Object value) {
		// Only the visible rows are searched
		int first = this.preview.getFirstVisibleIndex();
		int last = this.preview.getLastVisibleIndex();
        
		// Throws when the reported range is inverted, for example first 5 and last 2.
		if (first > last) throw new IllegalStateException("Last index is bigger then first");
        
		// A -1 at either end means no visible rows, so nothing is searched.
		if ((first > -1) && (last > -1)) {
			for (int i = first; i <= last; i++) {
				// Identity comparison: an equal but distinct object does not match.
				if (this.preview.getRowValue(i) == value) {
					return i;
				}
			}
		}
		return -1;
	}
}
