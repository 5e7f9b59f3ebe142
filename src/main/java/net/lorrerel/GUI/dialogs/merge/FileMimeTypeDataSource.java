/*
 * Reports a file's MIME type from its name using the default FileTypeMap. An empty name falls back
 * to the generic binary type.
 */
package net.lorrerel.GUI.dialogs.merge;

import java.io.File;
import java.util.Locale;

import javax.activation.FileDataSource;
import javax.activation.FileTypeMap;

import net.lorrerel.platform.PlatformManager;

class FileMimeTypeDataSource extends FileDataSource {
    
    public FileMimeTypeDataSource(File file) {
        super(file);
    }
    
    public String getContentType() {
        String name = getName();
        if(name.equals("")) {
            return "application/octet-stream";
        } else {
            // Lowercases names on case-insensitive systems.
            if (!PlatformManager.isSystemCaseSensitive()) {
                name = name.toLowerCase(Locale.ENGLISH);
            }
            return FileTypeMap.getDefaultFileTypeMap().getContentType(name);
        }
    }

}
