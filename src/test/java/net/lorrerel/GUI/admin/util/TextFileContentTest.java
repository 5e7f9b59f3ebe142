/*
 * Checks that a PlainDocument built on a TextFileContent backed by a temporary file keeps its line
 * elements in step when text is inserted before them and earlier text is removed, closing the
 * content in finally.
 */
package net.lorrerel.GUI.admin.util;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.text.Element;
import javax.swing.text.PlainDocument;

import org.junit.Test;

/**
 * The file-backed content of the immediate consistency check's results area.
 */
public class TextFileContentTest {

    @Test
    public void linesFollowTextInsertedBeforeThem() throws Exception {
        File file = File.createTempFile("lradmin-content", ".log");
        file.deleteOnExit();
        TextFileContent content = new TextFileContent(file);
        try {
            PlainDocument document = new PlainDocument(content);
            document.insertString(0, "one\ntwo\n", null);
            document.insertString(0, "zero\n", null);
            Element second = document.getDefaultRootElement().getElement(1);
            assertEquals("one\n", document.getText(second.getStartOffset(), second.getEndOffset() - second.getStartOffset()));
            document.remove(0, 5);
            Element first = document.getDefaultRootElement().getElement(0);
            assertEquals("one\n", document.getText(first.getStartOffset(), first.getEndOffset() - first.getStartOffset()));
        } finally {
            content.close();
        }
    }
}
