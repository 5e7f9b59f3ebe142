package net.lorrerel.common.activation;

import java.util.Set;

import javax.activation.FileTypeMap;

/**
 * Superclass for self-containing MimetypesFileTypeMaps which know all their mime types and
 * file extensions.
 * 
 */
public abstract class ScannableMimetypesFileTypeMap extends FileTypeMap {

	/**
	 * 
	 * @return available MIME Types.
	 */
	public abstract Set<String> getMimetypes();

	/**
	 * Returns the file extensions mapped to the given MIME type.
	 */
	public abstract Set<String> getMimetypeFileTypeMappings(String mimetype);
}
