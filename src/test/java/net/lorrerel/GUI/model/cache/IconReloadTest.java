package net.lorrerel.GUI.model.cache;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.dratetro.application.StandIn;
import com.dratetro.workgroup.abplugins.interfaces.AvCheckinFolderCmd;
import com.dratetro.workgroup.media.util.UMID;

import net.lorrerel.GUI.events.IconCacheEvent;
import net.lorrerel.GUI.events.IconCacheListener;
import net.lorrerel.JXDK.ResponseHandler;

/**
 * A card's picture that each paint loads again (getIcon queues every loaded entry) and that comes
 * back the same from the preview cache is no change, so it fires no further iconResolved and so no
 * further repaint: the card view does not load its pictures over and over.
 */
public class IconReloadTest {

	@Test
	public void aPictureLoadedAgainUnchangedFiresNoFurtherEvent() throws Exception {
		File dir = Files.createTempDirectory("reload").toFile();
		ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "shot.jpg"));
		String xml = "<moblist><mob id=\"" + new UMID(System.nanoTime(), 1) + "\" name=\"shot\" type=\"clip\" tracks=\"V1\" duration=\"25\">"
				+ "<attributes><attr name=\"FPS\" type=\"S\">25</attr></attributes></mob></moblist>";
		Files.write(new File(dir, "shot.xml").toPath(), xml.getBytes("UTF-8"));
		AvCheckinFolderCmd checkin = AvCheckinFolderCmd.create();
		checkin.setBinaryFile(new File(dir, "shot.xml").getPath());
		checkin.setHeadframeFile(new File(dir, "shot.jpg").getPath());
		final Object clip = checkin.execute(new ResponseHandler(), StandIn.folder("Reload"));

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
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					cache.getIcon(clip, 128, 128);
				}
			});
			Thread.sleep(50);
		}
		cache.dispose();
		assertEquals(1, resolved.get());
	}
}
