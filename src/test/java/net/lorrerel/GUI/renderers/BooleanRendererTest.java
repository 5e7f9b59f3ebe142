package net.lorrerel.GUI.renderers;

import static org.junit.Assert.assertTrue;

import java.awt.Font;

import javax.swing.SwingUtilities;

import net.lorrerel.GUI.platf.basic.BasicUIInit;

import org.junit.Test;

/**
 * The boolean renderer shows its values in bold.
 */
public class BooleanRendererTest {

    /** Made on a thread other than the event thread, where the base class installs its font later. */
    @Test
    public void aRendererMadeOffTheEventThreadShowsInBold() throws Exception {
        new BasicUIInit().initUI();
        final BooleanRenderer renderer = new BooleanRenderer("yes", "no");
        final Font[] font = new Font[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                font[0] = renderer.getFont();
            }
        });
        assertTrue("bold font, got " + font[0], font[0] != null && font[0].isBold());
    }
}
