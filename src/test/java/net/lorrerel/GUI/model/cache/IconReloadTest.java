package net.lorrerel.GUI.model.cache;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.dratetro.application.StandIn;

import net.lorrerel.GUI.events.IconCacheEvent;
import net.lorrerel.GUI.events.IconCacheListener;

/**
 * A card's picture that each paint loads again (getIcon queues every loaded entry) and that comes
 * back the same from the preview cache is no change, so it fires no further iconResolved and so no
 * further repaint: the card view does not load its pictures over and over.
 */
public class IconReloadTest {

	@Test
	public void aPictureLoadedAgainUnchangedFiresNoFurtherEvent() throws Exception {
		final Object clip = StandIn.headFrameClip(StandIn.folder("Reload"), "shot", Color.BLACK);

		// Every value is visible, so each call may load its picture.
		final NodeViewIconCache cache = new NodeViewIconCache(new ValueVisibility() {
			public boolean isValueVisible(Object value) {
				return true;
			}
		});
		final AtomicInteger resolved = new AtomicInteger();
		cache.addIconCacheListener(new IconCacheListener() {
			public void iconResolved(IconCacheEvent event) {
				resolved.incrementAndGet();
			}
		});
		// painted every 50 ms for three seconds, as a shown card is
		for (int i = 0; i < 60; i++) {
			// Called on the event thread, as a paint would be; 60 calls 50 ms apart cover three
			// seconds.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					cache.getIcon(clip, 128, 128);
				}
			});
			Thread.sleep(50);
		}
		cache.dispose();
		// Only the first load fires; 0 would mean the picture never resolved.
		assertEquals(1, resolved.get());
	}
}
