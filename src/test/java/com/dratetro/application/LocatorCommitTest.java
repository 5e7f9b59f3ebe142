/*
 * Checks that a locator which fails to save is still counted as unsaved. One locator is added to a
 * MasterClip through its annotation model on the Swing thread, and the node behind the clip is
 * then destroyed. DbCommitAnnotationsCommand is expected to throw CommandFailedException, and the
 * locator must remain in the clip's updated annotations.
 */
package com.dratetro.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dratetro.application.model.MediaAnnotationModel;
import com.dratetro.application.model.MediaUtils;
import com.dratetro.editor.model.DbCommitAnnotationsCommand;
import com.dratetro.editor.model.DbCreateMediaCommand;
import com.dratetro.editor.model.MasterClip;
import com.dratetro.editor.ui.model.AnnotationValueMap;
import com.dratetro.editor.ui.model.service.Capability;

import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.DestroyCommand;
import net.lorrerel.JXDK.commands.RemovePolicy;

import org.junit.Test;

/**
 * Locators set in the player of a server clip and saved as the clip selection saves them.
 */
public class LocatorCommitTest {

    @Test
    public void aFailedSaveKeepsTheLocatorPending() throws Exception {
        DbNode link = StandIn.masterClip(StandIn.folder("Pending"), "clip", "00:00:04:00");
        // The locator is stored on this MasterClip, which outlives the model created below, so the
        // clip can still be committed after the model is disposed.
        final MasterClip clip = (MasterClip) DbCreateMediaCommand.create().execute(new ResponseHandler(), link);
        // invokeAndWait blocks until the locator exists, so the destroy below always runs after
        // the annotation is made.
        SwingTask.invokeAndWait(new Runnable() {
            public void run() {
                MediaAnnotationModel model = MediaUtils.createModel(clip);
                model.start();
                AnnotationValueMap values = new AnnotationValueMap();
                values.setComment("goal");
                model.getService(Capability.CREATE_ANNOTATION).createAnnotationAt(40L, values, null);
                // Disposing the model before the commit shows that the unsaved change belongs to
                // the clip, not to the model.
                model.dispose();
            }
        });
        // the clip is gone from the server meanwhile, so the save fails
        DestroyCommand destroy = DestroyCommand.create();
        destroy.setRemovePolicy(RemovePolicy.ALWAYS);
        // The link's target is destroyed, not the link itself, so that the commit against the clip
        // fails.
        destroy.execute(new ResponseHandler(), ((LinkNode) link).getTarget());
        try {
            // fail is reached only if the commit returns normally.
            DbCommitAnnotationsCommand.create().execute(new ResponseHandler(), clip);
            fail("saved to a clip that is gone");
        } catch (CommandFailedException e) {
            // the locator is still to be saved
            assertEquals(1, clip.annotations().getAll().getUpdated().size());
        }
    }
}
