/*
 * Creates three locators on a MasterClip, recolours one, removes another and commits them. Both
 * export formats are then read back through the export helper and checked. Each locator is given
 * as a position, comment and colour triple, and the model orders the locators by position, as the
 * index lookups rely on.
 */
package com.dratetro.application;

import static org.junit.Assert.assertEquals;

import com.dratetro.application.model.MediaAnnotationModel;
import com.dratetro.application.model.MediaUtils;
import com.dratetro.editor.model.DbCommitAnnotationsCommand;
import com.dratetro.editor.model.DbCreateMediaCommand;
import com.dratetro.editor.model.MasterClip;
import com.dratetro.editor.ui.model.Annotation;
import com.dratetro.editor.ui.model.AnnotationValueMap;
import com.dratetro.editor.ui.model.service.Capability;
import com.dratetro.editor.ui.util.ColorInfo;
import com.dratetro.jxdk.ExportAnnotationsCommand;
import com.dratetro.jxdk.ExportType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CreateFolderCommand;

import org.junit.Test;

/**
 * Locators set in the player's timeline of a server clip, saved as the clip selection saves them,
 * and exported by the command behind Export annotations (to a file) and Copy annotations (to the
 * clipboard).
 */
public class LocatorExportTest {

    /**
     * Runs ExportAnnotationsCommand against the node with its output sent to an in-memory buffer.
     * The buffer is decoded with the platform default charset, so the result can be compared as
     * text.
     */
    private static String export(ExportType type, DbNode node) throws Exception {
        ExportAnnotationsCommand cmd = ExportAnnotationsCommand.create();
        cmd.setType(type);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cmd.setOutStream(out);
        cmd.execute(new ResponseHandler(), node);
        return out.toString();
    }

    @Test
    public void savedLocatorsAreExported() throws Exception {
        ProjectNode project = StandIn.project();
        FolderNode folder = CreateFolderCommand.create("Locators").executeCreateFolder(new ResponseHandler(), project);
        DbNode link = StandIn.masterClip(folder, "clip", "00:00:04:00");
        final MasterClip clip = (MasterClip) DbCreateMediaCommand.create().execute(new ResponseHandler(), link);

        SwingTask.invokeAndWait(new Runnable() {
            public void run() {
                MediaAnnotationModel model = MediaUtils.createModel(clip);
                model.start();
                // Each row is a position, comment and colour, listed out of order (60, 40, 80).
                // The model keeps them sorted as 40, 60, 80.
                for (Object[] locator : new Object[][] {{60L, "end", ColorInfo.UNDEFINED}, {40L, "goal", ColorInfo.GREEN}, {80L, "gone", ColorInfo.BLUE}}) {
                    AnnotationValueMap values = new AnnotationValueMap();
                    values.setComment((String) locator[1]);
                    values.setColor((ColorInfo) locator[2]);
                    model.getService(Capability.CREATE_ANNOTATION).createAnnotationAt((Long) locator[0], values, null);
                }
                // the locator at 40, then the one at 80: recolour the first, remove the second
                model.getAnnotationAt(model.getSegment(0), 0).getValueMap().setColor(ColorInfo.RED);
                // In the sorted order 40, 60, 80, index 2 is the locator at 80.
                Annotation gone = model.getAnnotationAt(model.getSegment(0), 2);
                // The locator is removed before the commit, so only two locators are saved and
                // exported.
                model.getService(Capability.REMOVE_ANNOTATION).removeAnnotations(Collections.singleton(gone));
                model.dispose();
            }
        });
        // The commit runs after the model is disposed and saves both the recolour and the removal.
        DbCommitAnnotationsCommand.create().execute(new ResponseHandler(), clip);

        // the file export (CSV: user;timecode;frame;track;colour;comment after a header and an empty line)
        List<String> rows = new ArrayList<String>();
        // Splitting on \r?\n accepts both CRLF and LF line ends. Lines with fewer than six cells,
        // such as the empty line, become "". Other lines keep the timecode, colour and comment
        // cells, quotes included.
        for (String line : export(ExportType.CSV, link).split("\r?\n")) {
            String[] cells = line.split(";");
            rows.add(cells.length < 6 ? "" : cells[1] + cells[4] + cells[5]);
        }
        // subList drops the header. Then comes the empty line, followed by the rows sorted by
        // time. 40 frames at 25 per second is 1 s 15 f (00:00:01:15), and 60 frames is
        // 00:00:02:10. The colour on 40 is Red, not Green, and the removed locator at 80 is
        // absent.
        assertEquals(Arrays.asList("", "\"00:00:01:15\"\"Red\"\"goal\"", "\"00:00:02:10\"\"Undefined\"\"end\""), rows.subList(1, rows.size()));
        // the clipboard export (plain text)
        String nl = String.format("%n");
        // The lazy (?s) pattern drops everything before the first timecode, so any heading is
        // ignored. Plain text carries only the timecode, a tab and the comment, with no colour.
        assertEquals("00:00:01:15\tgoal" + nl + "00:00:02:10\tend" + nl, export(ExportType.PlainText, link).replaceAll("(?s)^.*?(00:00:01:15)", "$1"));
    }
}
