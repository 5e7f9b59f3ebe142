/*
 * Each test runs on the event thread. setUp builds an in-memory shotlist, three test clips of 100,
 * 50 and 25 frames, and a started model over the shotlist, then adds the clips, so the model has
 * to follow that write. The tests check segment order and lengths, check that the move and remove
 * services rewrite the shotlist order, and check that a disposed model ignores the shotlist until
 * it is started again. onEdt is shared with the locator test and rethrows on the test thread what
 * a task throws, so assertion errors inside a Runnable fail the test.
 */
package com.dratetro.application.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.MediaFactory;
import com.dratetro.editor.model.Shotlist;
import com.dratetro.editor.model.TestMedia;
import com.dratetro.editor.model.executor.ClipExecutors;
import com.dratetro.editor.ui.model.service.Capability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shot list model: the timeline shows one segment per clip of the shotlist, in shotlist order,
 * and editing the segments edits the shotlist.
 */
public class ShotlistAnnotationModelTest {

    /**
     * All fields are reassigned in setUp before every test.
     */
    private Shotlist shotlist;
    private MediaAnnotationModel model;
    private Clip a;
    private Clip b;
    private Clip c;

    @BeforeClass
    public static void noNativeLibrary() {
        // no java.awt.headless here: the models check that they run in the GUI thread, and a
        // headless JVM has none. No native platform library on the test machines.
        System.setProperty("net.lorrerel.platform.PlatformManager.allowNative", "false");
    }

    @Before
    public void setUp() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                shotlist = MediaFactory.createMemoryShotlist();
                a = TestMedia.clip("a", 100);
                b = TestMedia.clip("b", 50);
                c = TestMedia.clip("c", 25);
                // The model is started before the clips are added, so its segments must come from
                // following the write, not from an initial read of a full shotlist.
                model = MediaUtils.createModel(shotlist);
                model.start();
                shotlist.clips().write(ClipExecutors.addClips(Arrays.asList(a, b, c)));
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                model.dispose();
            }
        });
    }

    @Test
    public void addedClipsBecomeSegmentsInShotlistOrder() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                assertEquals(Arrays.asList(a, b, c), segmentClips());
                // 100 + 50 + 25 gives 175 frames in total, and the second segment starts where the
                // first ends, at 100.
                assertEquals(175, model.getTotalLength());
                assertEquals(100, model.getSegmentPosition(model.getSegment(1)));
            }
        });
    }

    @Test
    public void movingSegmentsReordersTheShotlist() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // to is an insertion point: moving the first segment behind the last one
                model.getService(Capability.MOVE_SEGMENT).moveSegmentTo(0, 3);
                // From a, b, c, segment 0 (clip a) inserted at point 3 ends up last, giving b, c,
                // a in both the shotlist and the model.
                assertEquals(Arrays.asList(b, c, a), new ArrayList<Clip>(shotlist.clips().getAll()));
                assertEquals(Arrays.asList(b, c, a), segmentClips());
                // From b, c, a, segment 2 (clip a) inserted at point 1 goes before c, giving b, a,
                // c.
                model.getService(Capability.MOVE_SEGMENT).moveSegmentTo(2, 1);
                assertEquals(Arrays.asList(b, a, c), new ArrayList<Clip>(shotlist.clips().getAll()));
                assertEquals(Arrays.asList(b, a, c), segmentClips());
            }
        });
    }

    @Test
    public void removingSegmentsRemovesTheirClips() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // Segment 1 is clip b, so the total drops by its 50 frames, from 175 to 125.
                model.getService(Capability.REMOVE_SEGMENT).removeSegments(Collections.singleton(model.getSegment(1)));
                assertEquals(Arrays.asList(a, c), new ArrayList<Clip>(shotlist.clips().getAll()));
                assertEquals(Arrays.asList(a, c), segmentClips());
                assertEquals(125, model.getTotalLength());
            }
        });
    }

    @Test
    public void disposedModelNoLongerFollowsTheShotlist() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                model.dispose();
                // After dispose the model shows no segments and no longer offers the move service.
                assertEquals(0, model.getSegmentCount());
                assertFalse(model.isServiceSupported(Capability.MOVE_SEGMENT));
                // This removal happens while the model is disposed and must not reach it.
                shotlist.clips().write(ClipExecutors.removeClip(a));
                assertEquals(0, model.getSegmentCount());
                // a restarted model is built from the shotlist as it is now
                model.start();
                assertEquals(Arrays.asList(b, c), segmentClips());
            }
        });
    }

    /**
     * Maps each segment to its clip, in segment order.
     */
    private List<Clip> segmentClips() {
        List<Clip> clips = new ArrayList<Clip>();
        for (int i = 0; i < model.getSegmentCount(); i++) {
            clips.add(model.getClip(model.getSegment(i)));
        }
        return clips;
    }

    /**
     * invokeAndWait wraps whatever the Runnable throws in InvocationTargetException; this unwraps
     * it so the test sees the original failure.
     */
    static void onEdt(Runnable r) throws Exception {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (java.lang.reflect.InvocationTargetException e) {
            // Errors such as AssertionError are rethrown as they are, and any other cause is
            // rethrown as an Exception.
            if (e.getCause() instanceof Error) throw (Error) e.getCause();
            throw (Exception) e.getCause();
        }
    }
}
