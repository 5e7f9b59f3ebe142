package com.dratetro.application.debug;

import static org.junit.Assert.assertEquals;

import com.dratetro.application.StandIn;
import com.dratetro.application.event.ClipMediaSelection;
import com.dratetro.application.event.MediaSelectionMgr;
import com.dratetro.application.event.MediaSelection;
import com.dratetro.application.model.MediaAnnotationModel;
import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.DbCreateMediaCommand;
import com.dratetro.editor.model.MediaVisitors;

import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.Configuration;

import org.junit.Test;

/**
 * The debug menu's Generate Locators tool on the clip selected in the Content view: the locators
 * it makes are in the clip the player and the Logger view show (and save before an export).
 */
public class GenerateLocatorsActionTest {

    @Test
    public void generatedLocatorsAreShownWithTheSelectedClip() throws Exception {
        // The final assertion counts on this two-second duration giving 50 frames.
        DbNode link = StandIn.masterClip(StandIn.folder("Generated"), "clip", "00:00:02:00");
        // as the advanced debug tools are turned on in the configuration
        Configuration.getInstance().put("com.dratetro.application.debug.Actions", true);
        // the selection job opens the selected link and shows it in the logging slot
        final Clip clip = DbCreateMediaCommand.create().execute(new ResponseHandler(), link).accept(MediaVisitors.toClip());

        final GenerateLocatorsAction[] action = new GenerateLocatorsAction[1];
        final MediaAnnotationModel[] logger = new MediaAnnotationModel[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    StandIn.editor();
                    // The slots map and each slot's setSelection are private, so they are reached
                    // through reflection.
                    Field slots = MediaSelectionMgr.class.getDeclaredField("map");
                    slots.setAccessible(true);
                    ClipMediaSelection selection = new ClipMediaSelection(clip);
                    Object slot = ((Map<?, ?>) slots.get(MediaSelectionMgr.getInstance())).get(MediaSelectionMgr.Slot.LOGGING);
                    Method select = slot.getClass().getDeclaredMethod("setSelection", MediaSelection.class);
                    select.setAccessible(true);
                    select.invoke(slot, selection);
                    // The slot is activated only after it holds the selection.
                    MediaSelectionMgr.getInstance().setSlot(MediaSelectionMgr.Slot.LOGGING);
                    // The model comes from the same selection the slot shows, so it sees the
                    // generated locators.
                    logger[0] = selection.createModel();
                } catch (Exception e) {
                    // Runnable.run cannot throw the checked reflection exceptions, so they are
                    // wrapped.
                    throw new IllegalStateException(e);
                }
                action[0] = new GenerateLocatorsAction();
            }
        });
        // the dialog's defaults: every 10th frame, no images
        AsynchronousExecutor executor = action[0].createAsynchronousExecutor(new ActionEvent(action[0], ActionEvent.ACTION_PERFORMED, "Generate Locators"));
        StandIn.perform(executor, link);

        final List<Long> positions = new ArrayList<Long>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The model is read on the event thread, after the executor has finished.
                for (int i = 0; i < logger[0].getAnnotationCount(logger[0].getSegment(0)); i++) {
                    positions.add(logger[0].getAnnotationPosition(logger[0].getAnnotationAt(logger[0].getSegment(0), i)));
                }
            }
        });
        // 50 frames: a locator at every 10th frame before the last step
        assertEquals(Arrays.asList(0L, 10L, 20L, 30L), positions);
    }
}
