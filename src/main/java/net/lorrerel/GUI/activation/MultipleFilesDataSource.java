/*
 * Wraps an array of File objects as an activation data source. The MIME type is looked up from the
 * first file's name, and getFiles casts the stored array back to File[].
 */
package net.lorrerel.GUI.activation;

import java.io.File;
import java.util.Locale;

import javax.activation.FileTypeMap;

import net.lorrerel.common.ToStringHelper;
import net.lorrerel.platform.PlatformManager;

/**
 * Datasource to hold java File objects.
 *
 */
public class MultipleFilesDataSource extends MultipleObjectsDataSource {
	
	
	public MultipleFilesDataSource(File[] files) {
		super(files);
	}

	public String getContentType() {
		// Only the first file decides the type for all files; an empty array makes this throw
		// ArrayIndexOutOfBoundsException.
		String name = ((File)objects[0]).getName();
		if (!PlatformManager.isSystemCaseSensitive()) {
			// A fixed locale means PHOTO.PNG is looked up as photo.png whatever the default locale
			// is.
			name = name.toLowerCase(Locale.ENGLISH);
		}

		return FileTypeMap.getDefaultFileTypeMap().getContentType(name);
	}
	
	public File[] getFiles() {
		return  (File[])objects;
		}
	
	public String toString() {
		return new ToStringHelper(this)
			.append("files", getFiles())
			.toString();
	}

}
