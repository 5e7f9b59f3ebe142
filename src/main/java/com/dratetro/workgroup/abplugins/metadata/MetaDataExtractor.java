package com.dratetro.workgroup.abplugins.metadata;

import java.util.logging.Level;
import java.util.logging.Logger;

import metadatalibrary.MetaDataLibrary;

/**
 * The native metadata library that reads and writes the AAF and OMF files of the editors: it clones
 * mobs into files of their own, writes the metadata of a mob into its AAF binary, describes the mobs
 * of an AAF file as XML for {@link XMLMobParsingHelper} and the media file of a file mob for
 * {@link ResyncMedia}. Calls go one at a time through {@link #LOCK}. Without the library, the Java class
 * {@link MetaDataLibrary} answers {@link #editMobsMetadataEx} and every other call answers
 * {@link #ERROR_NO_LIBRARY}.
 */
public class MetaDataExtractor
{
	private static final Logger LOG = Logger.getLogger(MetaDataExtractor.class.getName());

	/**
	 * None of the methods here take this lock. Callers must hold it around each call.
	 */
	public static final Object LOCK = new Object();

	public static final int ERROR_NO_LIBRARY = -100;

	/**
	 * Loaded once, when the class is initialised. A failure is logged once, and every later call
	 * takes the fallback.
	 */
	private static final boolean AVAILABLE = load();

	private static boolean load()
	{
		try
		{
			// The name is mapped to the platform file, such as libMetaDataExtractor.so or
			// MetaDataExtractor.dll.
			System.loadLibrary("MetaDataExtractor");
			return true;
		}
		catch (UnsatisfiedLinkError e)
		{
			LOG.log(Level.WARNING, "The metadata library is not available: " + e.getMessage());
			return false;
		}
	}

	private native int nativeCloneMobs(String binaryFile, String[] mobIds, String outputDir);

	private native int nativeEditMobsMetadataEx(String binaryFile, String mobId, String[] ids, String[] names, String[] values,
		String[] frameLocators, String[] restrictions, String outputFile);

	private native int nativeExportMobsXML(String binaryFile, String xmlFile, String splitDir);

	private native String[] nativeDescribeMediaFile(String mediaFile, String metadataDir);

	private native String nativeGetErrorString(int status);

	/**
	 * Writes each mob of the AAF file with one of the given ids into a file of its own, named by the
	 * id, in the output folder.
	 *
	 * @return 0, or an error status
	 */
	public int cloneMobs(String binaryFile, String[] mobIds, String outputDir)
	{
		return AVAILABLE ? nativeCloneMobs(binaryFile, mobIds, outputDir) : ERROR_NO_LIBRARY;
	}

	/**
	 * Writes the attributes (ids, names, values), frame locators and restrictions of the mob into a
	 * copy of the AAF file.
	 *
	 * @return the clip type of the mob (10001 AAF, 10002 OMF), 0 if nothing was written, or a
	 *         negative error status
	 */
	public int editMobsMetadataEx(String binaryFile, String mobId, String[] ids, String[] names, String[] values,
		String[] frameLocators, String[] restrictions, String outputFile)
	{
		// The fallback receives only the names and restrictions. Nothing is written to any file.
		return AVAILABLE ? nativeEditMobsMetadataEx(binaryFile, mobId, ids, names, values, frameLocators, restrictions, outputFile)
			: MetaDataLibrary.editMobsMetadataEx(names, restrictions);
	}

	/**
	 * Describes the mobs of the AAF file as XML (see {@link mobtoXML}); with a split folder the
	 * media of an AMA clip are written into AAF files of their own there.
	 *
	 * @return 0, or an error status
	 */
	public int exportMobsXML(String binaryFile, String xmlFile, String splitDir)
	{
		return AVAILABLE ? nativeExportMobsXML(binaryFile, xmlFile, splitDir) : ERROR_NO_LIBRARY;
	}

	/**
	 * Reads the header of a media file and writes the metadata of its clip into the folder.
	 *
	 * @return master mob id, file mob id, OMF ("1" or "0"), track type, resolution id, format, size
	 *         in KB, metadata file (or empty), metadata status, then the ids of the clip's other file
	 *         mobs; null if the file can't be read
	 */
	String[] describeMediaFile(String mediaFile, String metadataDir)
	{
		// Without the library the answer is null, just as for a file that can't be read.
		return AVAILABLE ? nativeDescribeMediaFile(mediaFile, metadataDir) : null;
	}

	public String getErrorString(int status)
	{
		// This status belongs to this class. It is answered before either the native library or
		// the fallback is asked.
		if (status == ERROR_NO_LIBRARY)
			return "The metadata library is not available";
		return AVAILABLE ? nativeGetErrorString(status) : MetaDataLibrary.getErrorString(status);
	}
}
