package com.dratetro.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.DbCreateMediaCommand;
import com.dratetro.workgroup.abplugins.interfaces.AvCheckinFolderCmd;
import com.dratetro.workgroup.media.util.UMID;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CreateFolderCommand;

import org.junit.Test;

/**
 * A clip checked in with a head frame (a picture beside its XML mob description, as the editor's
 * import finds it) has that picture as its head frame, fetched from the server's preview.
 */
public class ClipHeadFrameTest {

    @Test
    public void headFrameIsTheStoredPreview() throws Exception {
        ProjectNode project = StandIn.project();
        FolderNode folder = (FolderNode) CreateFolderCommand.create("Head frames").executeCreateFolder(new ResponseHandler(), project);
        File dir = Files.createTempDirectory("headframe").toFile();
        BufferedImage picture = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 320, 240);
        ImageIO.write(picture, "jpg", new File(dir, "red.jpg"));
        long n = System.nanoTime();
        String xml = "<moblist><mob id=\"" + new UMID(n, 1) + "\" name=\"red\" type=\"clip\" tracks=\"V1\" duration=\"25\"><attributes>"
                + "<attr name=\"FPS\" type=\"S\">25</attr><attr name=\"Start\" type=\"S\">00:00:00:00</attr></attributes></mob></moblist>";
        Files.write(new File(dir, "red.xml").toPath(), xml.getBytes("UTF-8"));

        AvCheckinFolderCmd checkin = AvCheckinFolderCmd.create();
        checkin.setBinaryFile(new File(dir, "red.xml").getPath());
        checkin.setHeadframeFile(new File(dir, "red.jpg").getPath());
        DbNode link = (DbNode) checkin.execute(new ResponseHandler(), folder);

        // as the head frame service's segment job asks the clip first
        Clip clip = (Clip) DbCreateMediaCommand.create().execute(new ResponseHandler(), link);
        RenderedImage image = clip.headFrame().resolve(false);
        assertNotNull("head frame", image);
        BufferedImage frame = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        frame.createGraphics().drawRenderedImage(image, null);
        Color middle = new Color(frame.getRGB(image.getWidth() / 2, image.getHeight() / 2));
        assertEquals("red", 255, middle.getRed(), 16);
        assertEquals("green", 0, middle.getGreen(), 16);
    }
}
