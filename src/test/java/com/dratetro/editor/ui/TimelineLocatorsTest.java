package com.dratetro.editor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.dratetro.editor.ui.model.Annotation;
import com.dratetro.editor.ui.model.AnnotationValueMap;
import com.dratetro.editor.ui.model.DefaultAnnotationModel;
import com.dratetro.editor.ui.model.SegmentBuilder;
import com.dratetro.editor.ui.model.SegmentValueMap;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The timeline of the editor: a press on a shown locator selects it, a press elsewhere (or on a
 * hidden locator) moves the position there.
 */
public class TimelineLocatorsTest {

    @BeforeClass
    public static void installEditorLook() {
        // no java.awt.headless: the timeline checks that it runs in the GUI thread, and a headless
        // JVM has none. No native platform library on the test machines.
        System.setProperty("net.lorrerel.platform.PlatformManager.allowNative", "false");
        EditorUtils.installLookAndFeel();
    }

    @Test
    public void pressSelectsShownLocatorsOnly() throws Exception {
        // invokeAndWait runs the body on the event thread and blocks until it ends. An assertion
        // failing inside comes back wrapped in an InvocationTargetException, so the test still
        // fails.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                DefaultAnnotationModel model = new DefaultAnnotationModel();
                // Over the 200-pixel track, this 100-frame length gives the zoom of 2 checked
                // below.
                model.createSegment(new SegmentBuilder(new SegmentValueMap("clip"), 100).toContent());
                // At 2 pixels per frame this is drawn at x = 12 + 50 × 2 = 112.
                Annotation locator = model.createAnnotationAt("locator", 50, new AnnotationValueMap());

                JTimeline timeline = new JTimeline(model);
                timeline.setOrientation(Orientation.HORIZONTAL);
                // the track runs from x=12 to x=212: 2 pixels per frame
                timeline.setSize(224, 40);
                // Every press coordinate below relies on this zoom and on the 12-pixel start.
                assertEquals(2f, timeline.getZoomFactor(), 0.001f);

                // (52 − 12) / 2 = frame 20, where no locator lies.
                press(timeline, 52);
                assertEquals(20, model.getPosition());
                assertNull(model.getAnnotation());

                // frame 51 is within the locator's mark at frame 50
                press(timeline, 114);
                assertSame(locator, model.getAnnotation());
                // A hit moves the position to the locator's frame, not to the pressed frame 51.
                assertEquals(50, model.getPosition());

                // Hidden locators take no hits, so the same press only moves the position.
                timeline.setPaintAnnotations(false);
                press(timeline, 114);
                assertEquals(51, model.getPosition());
            }
        });
    }

    /**
     * Press and release share one time and sit at y=20, the middle of the 40-pixel height. The
     * release carries no button mask because no button is held after it.
     */
    private static void press(JTimeline timeline, int x) {
        long when = System.currentTimeMillis();
        timeline.dispatchEvent(new MouseEvent(timeline, MouseEvent.MOUSE_PRESSED, when, MouseEvent.BUTTON1_DOWN_MASK, x, 20, 1, false, MouseEvent.BUTTON1));
        timeline.dispatchEvent(new MouseEvent(timeline, MouseEvent.MOUSE_RELEASED, when, 0, x, 20, 1, false, MouseEvent.BUTTON1));
    }
}
