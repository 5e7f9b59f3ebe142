package com.dratetro.application;

import static org.junit.Assert.assertEquals;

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
import net.lorrerel.JXDK.commands.GetProxyImageCommand;

import org.junit.Test;

/**
 * Send to workgroup to a folder of the clip's own server checks the clip in there again, with its
 * mob id and head frame: the clip that arrives and the one sent both show the head frame through
 * the preview service, as the content list fetches it.
 */
public class SentClipHeadFrameTest {

    @Test
    public void clipCheckedInAgainShowsItsHeadFrameInBothFolders() throws Exception {
        File dir = Files.createTempDirectory("sent").toFile();
        BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.BLUE);
        g.fillRect(0, 0, 64, 48);
        // A solid blue JPEG; compression may shift the colour slightly, hence the tolerance in
        // assertBlue.
        ImageIO.write(picture, "jpg", new File(dir, "blue.jpg"));
        // The same files are checked in twice, so both clips carry this one mob id; fn points at
        // the xml file itself.
        String xml = "<moblist><mob id=\"" + new UMID(System.nanoTime(), 1) + "\" name=\"blue\" type=\"clip\" tracks=\"V1\" duration=\"25\" fn=\""
                + new File(dir, "blue.xml") + "\"><attributes><attr name=\"FPS\" type=\"S\">25</attr></attributes></mob></moblist>";
        Files.write(new File(dir, "blue.xml").toPath(), xml.getBytes("UTF-8"));
        DbNode sent = checkIn(dir, "Sent from");
        assertBlue(sent);
        DbNode arrived = checkIn(dir, "Sent to");
        assertBlue(arrived);
        // The sent clip is checked again after the second check-in, which must not cost it its
        // head frame.
        assertBlue(sent);
    }

    /** The clip and its head frame checked in to a new folder, as Send to workgroup's destination does. */
    private static DbNode checkIn(File dir, String folder) throws Exception {
        ProjectNode project = StandIn.project();
        FolderNode target = CreateFolderCommand.create(folder).executeCreateFolder(new ResponseHandler(), project);
        AvCheckinFolderCmd checkin = AvCheckinFolderCmd.create();
        checkin.setBinaryFile(new File(dir, "blue.xml").getPath());
        checkin.setHeadframeFile(new File(dir, "blue.jpg").getPath());
        return (DbNode) checkin.execute(new ResponseHandler(), target);
    }

    private static void assertBlue(DbNode clip) throws Exception {
        RenderedImage image = GetProxyImageCommand.create().execute(new ResponseHandler(), clip);
        // The image is drawn onto an RGB image, so getRGB works whatever colour model the proxy
        // uses.
        BufferedImage frame = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        frame.createGraphics().drawRenderedImage(image, null);
        // Tests the centre pixel's blue channel for 255 within 16, allowing for JPEG loss.
        assertEquals("blue", 255, new Color(frame.getRGB(image.getWidth() / 2, image.getHeight() / 2)).getBlue(), 16);
    }
}
