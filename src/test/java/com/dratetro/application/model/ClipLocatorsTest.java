/*
 * Each test runs on the event thread through the shotlist test's onEdt, with a fresh 100-frame
 * test clip and a started annotation model over it, disposed after the test. The first test drives
 * the model's create and remove services and checks that the clip's stored annotation matches in
 * frame, comment, colour and uid. It also covers a colour change made through the annotation's
 * value map. The second test writes frame annotations to the clip directly and checks that adding,
 * recolouring and removing them show up in the model. The third writes a locator before any model
 * exists and checks that a new model picks it up on start.
 */
package com.dratetro.application.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.TestMedia;
import com.dratetro.editor.model.executor.AnnotationExecutors;
import com.dratetro.editor.ui.model.Annotation;
import com.dratetro.editor.ui.model.AnnotationValueMap;
import com.dratetro.editor.ui.model.service.Capability;
import com.dratetro.editor.ui.util.ColorInfo;

import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.commands.annotations.AnnotationColor;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.FrameAnnotation;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Locators of a clip shown in its annotation model: what the user does in the model is written to
 * the clip, and what happens to the clip shows up in the model.
 */
public class ClipLocatorsTest {

    /**
     * Both fields are replaced in setUp before every test; the third test swaps in a new model, so
     * tearDown disposes that one.
     */
    private Clip clip;
    private MediaAnnotationModel model;

    @BeforeClass
    public static void noNativeLibrary() {
        // no java.awt.headless here: the models check that they run in the GUI thread, and a
        // headless JVM has none. No native platform library on the test machines.
        System.setProperty("net.lorrerel.platform.PlatformManager.allowNative", "false");
    }

    @Before
    public void setUp() throws Exception {
        ShotlistAnnotationModelTest.onEdt(new Runnable() {
            public void run() {
                clip = TestMedia.clip("clip", 100);
                // The model is started right after it is created, and the tests read segments and
                // annotations from the started model.
                model = MediaUtils.createModel(clip);
                model.start();
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        ShotlistAnnotationModelTest.onEdt(new Runnable() {
            public void run() {
                model.dispose();
            }
        });
    }

    @Test
    public void addChangeColourAndRemoveLocator() throws Exception {
        ShotlistAnnotationModelTest.onEdt(new Runnable() {
            public void run() {
                // A single clip gives one segment covering all 100 of its frames.
                assertEquals(1, model.getSegmentCount());
                assertEquals(100, model.getTotalLength());

                AnnotationValueMap values = new AnnotationValueMap();
                values.setColor(ColorInfo.GREEN);
                values.setComment("goal");
                // Creates a green locator commented goal at frame 40 through the create service;
                // the stored copy below must carry the same frame, comment, colour and uid.
                model.getService(Capability.CREATE_ANNOTATION).createAnnotationAt(40, values, null);

                Annotation annotation = single(model);
                assertEquals(40, model.getAnnotationPosition(annotation));
                AnnotationInfo stored = singleStored();
                assertEquals(40, stored.getAnnotation().getFrameNumber());
                assertEquals("goal", stored.getAnnotation().getComment());
                assertEquals(AnnotationColor.GREEN, stored.getAnnotation().getColor());
                // The model annotation's id equals the stored annotation's uid, which is what ties
                // the two sides together.
                assertEquals(annotation.getId(), stored.getAnnotation().getUid());

                // Changing only the colour on the value map rewrites the stored annotation, and
                // its frame must stay at 40.
                annotation.getValueMap().setColor(ColorInfo.RED);
                assertEquals(AnnotationColor.RED, singleStored().getAnnotation().getColor());
                assertEquals(40, singleStored().getAnnotation().getFrameNumber());

                model.getService(Capability.REMOVE_ANNOTATION).removeAnnotations(Collections.singleton(annotation));
                // Removal is checked on both sides: the clip keeps no visible annotation and the
                // only segment counts none.
                assertTrue(clip.annotations().getAll().getAllVisible().isEmpty());
                assertEquals(0, model.getAnnotationCount(model.getSegment(0)));
            }
        });
    }

    @Test
    public void locatorsWrittenToTheClipAppearInTheModel() throws Exception {
        ShotlistAnnotationModelTest.onEdt(new Runnable() {
            public void run() {
                // A random uid makes updateOrCreate add a new locator; reusing that uid later lets
                // the recoloured copy replace it instead of adding a second one.
                FrameAnnotation locator = new FrameAnnotation.Builder(70L, "other").color(AnnotationColor.BLUE).comment("from server")
                        .uid(FrameAnnotation.randomUmid()).create();
                clip.annotations().write(AnnotationExecutors.updateOrCreate(new AnnotationInfo(locator, null)));

                Annotation annotation = single(model);
                assertEquals(70, model.getAnnotationPosition(annotation));
                assertEquals(ColorInfo.BLUE, annotation.getValueMap().getColor());
                assertEquals("from server", annotation.getValueMap().getComment());

                // Built from the first locator so that the write targets the same annotation;
                // single still has to find exactly one annotation afterwards.
                FrameAnnotation recoloured = new FrameAnnotation.Builder(locator).color(AnnotationColor.YELLOW).create();
                clip.annotations().write(AnnotationExecutors.updateOrCreate(new AnnotationInfo(recoloured, null)));
                assertEquals(ColorInfo.YELLOW, single(model).getValueMap().getColor());

                clip.annotations().write(AnnotationExecutors.removeAnnotation(locator.getUid()));
                assertEquals(0, model.getAnnotationCount(model.getSegment(0)));
            }
        });
    }

    @Test
    public void locatorsOfTheClipAreShownWhenTheModelStarts() throws Exception {
        ShotlistAnnotationModelTest.onEdt(new Runnable() {
            public void run() {
                // The model from setUp is disposed first so the locator is written while no model
                // follows the clip; the new model goes into the field so tearDown disposes it.
                model.dispose();
                FrameAnnotation locator = new FrameAnnotation.Builder(10L, "other").color(AnnotationColor.CYAN).comment("")
                        .uid(FrameAnnotation.randomUmid()).create();
                clip.annotations().write(AnnotationExecutors.updateOrCreate(new AnnotationInfo(locator, null)));
                model = MediaUtils.createModel(clip);
                model.start();
                assertEquals(10, model.getAnnotationPosition(single(model)));
            }
        });
    }

    /**
     * Package-visible helper that asserts the first segment holds exactly one annotation and
     * returns it.
     */
    static Annotation single(MediaAnnotationModel model) {
        assertEquals(1, model.getAnnotationCount(model.getSegment(0)));
        return model.getAnnotationAt(model.getSegment(0), 0);
    }

    /**
     * Reads the clip's visible annotations and requires exactly one.
     */
    private AnnotationInfo singleStored() {
        List<AnnotationInfo> infos = clip.annotations().getAll().getAllVisible();
        assertEquals(1, infos.size());
        return infos.get(0);
    }
}
