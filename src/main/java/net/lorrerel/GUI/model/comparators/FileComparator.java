package net.lorrerel.GUI.model.comparators;

import java.io.File;
import java.util.Comparator;

import javax.swing.UIManager;
import javax.swing.filechooser.FileView;

/**
 * A Comparator for File objects.  Sorts Files according to the
 * natural ordering of the files, except that folders are
 * displayed above normal Files if the UI property
 * "NodeComparator.SortFoldersFirst" is set.
 * <p>
 * Note that this comparator imposes orderings that are
 * inconsistent with equals... "e1.compara(e2)==0" does not imply
 * that "e1.equals(e2)".
 */
public class FileComparator implements Comparator<File> {

    /**
     * This is the view what handles the representaion.
     */
    private FileView fileView;

    /**
     * Constructs a <code>FileComparator</code> based on the given
     * <code>FileView</code>. This <code>FileComparator</code> uses
     * the given view to get names.
     * 
     * @param fileView The view what determins names.
     * @throws java.lang.NullPointerException If the view is null.
     */
    public FileComparator(final FileView fileView) {
        super();
        if (fileView == null) {
            throw new NullPointerException("fileView");
        }
        this.fileView = fileView;
    }

    /**
     * This methods compares its 2 files.
     * 
     * @param f1 first file to be compared
     * @param f2 second file to be compared
     * @throws ClassCastException If the given objects are not <code>File</code>s.
     * @return The difference of both objects.
     */
    public int compare(final File f1, final File f2) throws ClassCastException {
        int result = 0;

        // The UI property is read on every compare call, so changing it takes effect on the next
        // sort.
        Boolean sortFoldersFirst = (Boolean) UIManager.get("NodeComparator.SortFoldersFirst");
        if (sortFoldersFirst != null && sortFoldersFirst.booleanValue()) {
            result = folderCompare(f1, f2);
        }
        if (result == 0) {
            // File.compareTo compares path names, and its case handling depends on the platform.
            result = f1.compareTo(f2);
        }
        // Only reached when the paths are equal, so the display-name comparison acts as a
        // tie-break.
        if (result == 0) {
            final String name1 = fileView.getName(f1);
            final String name2 = fileView.getName(f2);
            // A null name from the FileView throws a NullPointerException here.
            result = name1.compareToIgnoreCase(name2);
        }
        return result;
    }

    /**
     * This method is used to differ directories and normal files.
     * Using this result makes that the directories lays on the top
     * of a list.
     *
     * @param f1 A File (can be a folder)
     * @param f2 The other File (can be a folder)
     * @return <code>-1</code> if the first argument is a folder and the
     *      second one is not, <code>1</code> if first argument is a normal
     *      file and the second one is a folder, otherwise <code>0</code>.
     */
    protected int folderCompare(final File f1, final File f2) {
        // isDirectory hits the file system, so the result can change during a sort if the files
        // change.
        final boolean isFolder1 = f1.isDirectory();
        final boolean isFolder2 = f2.isDirectory();
        if (isFolder1 && (! isFolder2)) {
            return -1;
        } else if ((! isFolder1) && isFolder2) {
            return 1;
        }
        return 0;
    }
}
