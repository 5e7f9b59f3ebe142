package net.lorrerel.GUI.print;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

import net.lorrerel.common.StringUtilities;

/**
 * File filter for one print renderer, usable both by Swing file choosers and by java.io listing
 * methods. The extension and description are read from the renderer once, at construction, and
 * both accept methods match names by a case-insensitive suffix.
 */
public class PrintFileFilter extends FileFilter implements FilenameFilter {

    private String extension;
    
    private String description;
    
    private final FilePrintRenderer renderer;
    
    public PrintFileFilter(FilePrintRenderer renderer) {
        this.renderer = renderer;
        // The renderer is checked before its extension and name are read, so a null renderer fails
        // here with a NullPointerException.
        if (renderer == null) {
            throw new NullPointerException("render");
        }
        extension = renderer.getFileExtension();
        description = renderer.getDisplayName();
    }
    
    @Override
    public String getDescription() {
        return description;
    }

    /**
     * @return the renderer
     */
    public FilePrintRenderer getRenderer() {
        return renderer;
    }

    @Override
    public boolean accept(File pathname) {
        if (pathname == null) {
            return false;
        }
        // Directories are always accepted so a file chooser can still navigate into folders.
        if (pathname.isDirectory()) {
            return true;
        }
        // The suffix test is case-insensitive, so "Report.PDF" passes a ".pdf" filter.
        if (StringUtilities.endsWithIgnoreCase(pathname.getPath(),extension)) {
            return true;
        }
        return false;
    }

    /**
     * Only the name is tested here, with no directory check, so a folder whose name ends with the
     * extension is also accepted.
     */
    public boolean accept(File dir, String name) {
        if (name == null) {
            return false;
        }
        if (StringUtilities.endsWithIgnoreCase(name, extension)) {
            return true;
        }
        return false;
    }
    
    
    
}
