package net.lorrerel.GUI.vcf.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The border layout panel: a component moved from one region into another is held by the new
 * region's getter only.
 */
public class JBorderLayoutPanelTest {

	@Test
	public void componentMovedFromNorthToEastIsHeldByEastOnly() throws Exception {
		final JLabel label = new JLabel("moved");
		final Object[] after = new Object[2];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JBorderLayoutPanel panel = new JBorderLayoutPanel();
				panel.setNorth(label);
				panel.setEast(label);
				after[0] = panel.getEast();
				after[1] = panel.getNorth();
			}
		});
		assertSame("east", label, after[0]);
		assertNull("north", after[1]);
	}
}
