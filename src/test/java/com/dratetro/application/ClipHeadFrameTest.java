package com.dratetro.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.DbCreateMediaCommand;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ResponseHandler;

import org.junit.Test;

/**
 * A clip checked in with a head frame (a picture beside its XML mob description, as the editor's
 * import finds it) has that picture as its head frame, fetched from the server's preview.
 */
public class ClipHeadFrameTest {

    @Test
    public void headFrameIsTheStoredPreview() throws Exception {
        DbNode link = StandIn.headFrameClip(StandIn.folder("Head frames"), "red", Color.RED);

        // as the head frame service's segment job asks the clip first
        Clip clip = (Clip) DbCreateMediaCommand.create().execute(new ResponseHandler(), link);
        RenderedImage image = clip.headFrame().resolve(false);
        assertNotNull("head frame", image);
        // Redrawn into an RGB image so getRGB works whatever the preview's colour model.
        BufferedImage frame = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        frame.createGraphics().drawRenderedImage(image, null);
        Color middle = new Color(frame.getRGB(image.getWidth() / 2, image.getHeight() / 2));
        // Each channel may differ by up to 16; blue is not checked.
        assertEquals("red", 255, middle.getRed(), 16);
        assertEquals("green", 0, middle.getGreen(), 16);
    }
}
