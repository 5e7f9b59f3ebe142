/*
 * Keeps a Swing document's text in a file instead of in memory. Every read and edit seeks in the
 * backing file and moves characters one at a time, and the length comes from the file size rather
 * than being stored. Positions are one-element offset arrays that are updated after each insert
 * and remove. Edits return no undo record, and I/O errors are rethrown as the unchecked
 * BackingStoreException.
 */
package net.lorrerel.GUI.admin.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.undo.UndoableEdit;

/**
 * Document content stored in a file as two-byte chars, so length in chars is the file length
 * divided by 2. Positions follow edits as in StringContent: an insert moves the positions at or
 * after it (except those at 0), a remove moves those inside the range to its start.
 */
public class TextFileContent implements AbstractDocument.Content
{
    // Each character occupies two bytes in the backing file.
    private final RandomAccessFile backingStore;
    // The current offsets of the positions handed out, held weakly so dropped positions go away.
    private final Set<int[]> marks = Collections.newSetFromMap(new WeakHashMap<int[], Boolean>());

    public TextFileContent(File file) throws IOException
    {
        backingStore = new RandomAccessFile(file, "rw");
        // Gives a new empty file the single newline that a document's content starts with, so its
        // length is 1; an existing file is not truncated, and only its first character is
        // overwritten.
        backingStore.writeChar('\n');
    }

    public void close() throws IOException
    {
        backingStore.close();
    }

    public Position createPosition(final int offset) throws BadLocationException
    {
        // The anonymous position keeps this array reachable, so the weak set entry stays until the
        // position itself is no longer referenced; the offset is not range checked here.
        final int[] mark = {offset};
        marks.add(mark);
        return new Position()
        {
            public int getOffset()
            {
                return mark[0];
            }
        };
    }

    public int length()
    {
        try
        {
            int i = (int)backingStore.length();
            return i / 2;
        }
        catch (IOException e)
        {
            // The Content methods don't declare IOException, so failures are wrapped in this
            // unchecked exception.
            throw new BackingStoreException(e);
        }
    }

    public UndoableEdit insertString(int where, String str) throws BadLocationException
    {
        // Inserting at or after the last character is refused, so the trailing newline stays last.
        if (where >= length() || where < 0)
        {
            throw new BadLocationException("Invalid location", length());
        }
        try
        {
            int len = str.length();
            // Copies from the end backwards so no character is overwritten before it is moved;
            // inserting "X" at 1 in "ab\n" moves the newline to 3 and b to 2, then writes X,
            // giving "aXb\n".
            for (int i = length() - 1; i >= where; i--)
            {
                backingStore.seek(i * 2);
                int c = backingStore.readChar();
                backingStore.seek((i+len) * 2);
                backingStore.writeChar(c);
            }
            backingStore.seek(where*2);
            backingStore.writeChars(str);
            for (int[] mark : marks)
            {
                if (mark[0] >= Math.max(where, 1))
                    mark[0] += len;
            }
        }
        catch (IOException e)
        {
            throw new BackingStoreException(e);
        }
        // Returns null, so no undoable edit is recorded for the insert.
        return null;
    }

    public UndoableEdit remove(int where, int nitems) throws BadLocationException
    {
        int len = length();
        // The range must end before the last character, so the trailing newline can't be removed.
        if (where + nitems >= len)
        {
            throw new BadLocationException("Invalid range", len);
        }
        try
        {
            // Copies forwards, the reverse order of insertString, and then truncates the file by
            // nitems characters.
            for (int i = where + nitems; i < len; i++)
            {
                backingStore.seek(i * 2);
                int c = backingStore.readChar();
                backingStore.seek((i-nitems) * 2);
                backingStore.writeChar(c);
            }
            backingStore.setLength((len - nitems) * 2);
            for (int[] mark : marks)
            {
                // Marks after the range move back by nitems and marks inside it collapse to where;
                // removing 1 character at 1 from "aXb\n" moves a mark at 3 to 2 and a mark at 2 to
                // 1.
                mark[0] = mark[0] >= where + nitems ? mark[0] - nitems : Math.min(mark[0], where);
            }
        }
        catch (IOException e)
        {
            throw new BackingStoreException(e);
        }
        return null;
    }

    public String getString(int where, int len) throws BadLocationException
    {
        if (where + len > length())
        {
            throw new BadLocationException("Invalid range", length());
        }
        try
        {
            // Reads len characters one after another, starting at where.
            backingStore.seek(where * 2);
            StringBuffer result = new StringBuffer(len);
            for (int i = 0; i < len; i++)
            {
                result.append(backingStore.readChar());
            }
            return result.toString();
        }
        catch (IOException e)
        {
            throw new BackingStoreException(e);
        }
    }

    public void getChars(int where, int len, Segment txt) throws BadLocationException
    {
        String s = getString(where, len);
        // Each call gives the segment a new array that holds only the requested range, starting at
        // index 0.
        txt.array = s.toCharArray();
        txt.offset = 0;
        txt.count = len;
    }

    public static class BackingStoreException extends RuntimeException
    {
        public BackingStoreException(Throwable cause)
        {
            super(cause);
        }
    }
}
