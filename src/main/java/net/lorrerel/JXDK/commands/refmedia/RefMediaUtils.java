/*
 * Static helpers for reference media. They read and write the project's streamable resolution
 * setting as integers, and convert between a share-relative path, an absolute UNC path and an rtsp
 * URI built from a StreamingServerInfo. They also copy a local file onto the share under a random
 * name inside a two-level folder tree, and store or read published file mob ids in a masterclip
 * property. Relative paths returned by copyMediaFileToShare are the input that
 * toReferenceMovieAbsolutePath and toStreamingURI expect.
 */
package net.lorrerel.JXDK.commands.refmedia;

import com.dratetro.workgroup.media.util.UMID;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.commands.SettingsUtilities;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.StringUtilities;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

public class RefMediaUtils {
	
	/**
	 * The class has only static members; throwing here also blocks creation through reflection.
	 */
	private RefMediaUtils() {
		throw new AssertionError();
	}

	private static final PropertyKey PUBLISHED_FILE_MOBS = PropertyKey.get("PublishedFileMobs");
	
	/**
	 * A missing setting becomes an empty string before it is split. Each piece then goes to
	 * Integer.parseInt, so a non-numeric entry throws NumberFormatException.
	 */
	public static List<Integer> getStreamableResolutions(DbNode node) throws CommandFailedException {
		String resolutionList = SettingsUtilities.getSetting(JXDKUtilities.getProjectNode(node), 
				PropertyKey.STREAMABLE_RESOLUTION_LIST, String.class);
		
		resolutionList = resolutionList == null ? "" : resolutionList;
		String[] resString = StringUtilities.fromPipDelimitedString(resolutionList);
		List<Integer> resolutions = new ArrayList<Integer>();
		for(String aResString : resString) {
			resolutions.add(Integer.parseInt(aResString));
		}
		
		return resolutions;
	}
	
	/**
	 * An empty list is stored as an empty string without calling toPipeDelimitedString, and list
	 * order is kept in the stored value.
	 */
	public static void setStreamableResolutions(DbNode node, List<Integer> resolutions) throws CommandFailedException {
		ProjectNode project = JXDKUtilities.getProjectNode(node);
		String[] array = new String[resolutions.size()];
		for(int i=0; i<resolutions.size(); i++) {
			array[i] = String.valueOf(resolutions.get(i));
		}
		
		String resolutionList = array.length == 0 ? "" : StringUtilities.toPipeDelimitedString(array, false);
		
		SettingsUtilities.setSetting(project, PropertyKey.STREAMABLE_RESOLUTION_LIST, resolutionList);
	}
	
	/**
	 * Example: share "srv\sh" with relative "a/b.mov". The slash becomes a backslash, giving
	 * "a\b.mov". "\\" is prefixed because the share lacks it, and one separator is added because
	 * neither side has it, giving "\\srv\sh\a\b.mov". Only the relative path has its slashes
	 * converted.
	 */
	public static String toReferenceMovieAbsolutePath(StreamingServerInfo streamingServerInfo, String referenceMovieRelativePath) {
		if(streamingServerInfo.getSharePath() == null) {
			throw new NullPointerException("share path is null");
		}
		
		if(referenceMovieRelativePath == null) {
			throw new NullPointerException("referenceMovieRelativePath is null");
		}
			
		String share = streamingServerInfo.getSharePath();
		String relativePath = referenceMovieRelativePath;
		relativePath = relativePath.replace("/", "\\");	// replace / with \
		
		StringBuilder s = new StringBuilder();
		if(!share.startsWith("\\\\")) {
			s.append("\\\\");
		}
		
		s.append(share);
		
		if(!share.endsWith("\\") && !relativePath.startsWith("\\")) {
			s.append("\\");
		}
		
		s.append(relativePath);
		
		return s.toString();
	}
	
	/**
	 * Inverse of toReferenceMovieAbsolutePath. Example: share "srv\sh" is normalised to
	 * "\\srv\sh\", and "\\srv\sh\a\b.mov" then yields "a\b.mov". The match is case-sensitive and
	 * uses the first occurrence anywhere in the path. A path without the share throws
	 * IllegalArgumentException.
	 */
	public static String toReferenceMovieRelativePath(StreamingServerInfo streamingServerInfo, String referenceMovieAbsolutePath) {
		if(streamingServerInfo.getSharePath() == null) {
			throw new NullPointerException("share path is null");
		}
		
		if(referenceMovieAbsolutePath == null) {
			throw new NullPointerException("referenceMovieAbsolutePath is null");
		}
		
		String share = streamingServerInfo.getSharePath();
		if(!share.startsWith("\\\\")) {
			share = "\\\\" + share;
		}
		if(!share.endsWith("\\")) {
			share = share + "\\";
		}
		
		String absolutePath = referenceMovieAbsolutePath;
		absolutePath = absolutePath.replace("/", "\\");	// replace / with \
		
		int idx = absolutePath.indexOf(share);
		if(idx == -1) {
			throw new IllegalArgumentException("share path " + share + " not in absolute path " + absolutePath);
		}
		
		return absolutePath.substring(idx + share.length());
	}
	
	public static URI toStreamingURI(StreamingServerInfo streamingServerInfo, String referenceMoviePath) {
		String streamingServer = streamingServerInfo.getStreamingServer();
		
		String refMoviePath = referenceMoviePath;
		refMoviePath = refMoviePath.replace("\\", "/");
		
		if(!streamingServer.endsWith("/")) {
			streamingServer = streamingServer + "/";
		}
		
		if(refMoviePath.startsWith("/")) {
			refMoviePath = refMoviePath.substring(1);
		}
		
		StringBuilder builder = new StringBuilder();
		builder.append("rtsp://").append(streamingServer).append(refMoviePath); // rtsp://server/folder/name.mov
		
		return URI.create(builder.toString());
	}

	/**
	 * Copy media file to share. Returns relative path of media file in share.
	 */
	public static String copyMediaFileToShare(String shareURL, File tempRefMediaFile) throws IOException {
		// create random UMID
		UUID uuid = UUID.randomUUID();
		// The UMID reuses the UUID's 128 bits, so the folder names and the file name all derive
		// from one random value.
		UMID umid = new UMID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
		
		// create relative path in share
		String newRelativePath = createRelativePathToRefMedia(uuid, umid, shareURL); // shareURL is the parent
		// The folders along this path already exist at this point, because
		// createRelativePathToRefMedia creates them before returning.
		String newFilePath = shareURL + "\\" + newRelativePath;
		
		PlatformFile dstFile = PlatformManager.fileFromServerPath(newFilePath);
		
		//  copy file to relative path
		PlatformFile srcFile = PlatformManager.fileFromLocalPath(tempRefMediaFile.getAbsolutePath());
		srcFile.copyFile(dstFile);
		
		// Only the part below shareURL is returned.
		return newRelativePath;
	}
	
	/**
	 * The set's iteration order decides the stored order, and the previous property value is
	 * overwritten.
	 */
	public static void setPublishedFmobIds(AbstractAssetFileNode masterclip, Set<String> publishedFmobIds) throws CommandFailedException {
		String publishedFileMobs = StringUtilities.toPipeDelimitedString(publishedFmobIds.toArray(new String[publishedFmobIds.size()]), false);
		masterclip.properties().set(PUBLISHED_FILE_MOBS, publishedFileMobs);
	}
	
	public static List<String> getPublishedFmobIds(DbNode masterclip) throws CommandFailedException {
		PropertyMap properties = masterclip.properties().getAll(Arrays.asList(PropertyKey.REFERENCED_MEDIA, PUBLISHED_FILE_MOBS));
		// A masterclip without the property reads as an empty string.
		String publishedFileMobs = properties.getString(PUBLISHED_FILE_MOBS, "");
		String[] publishedFmobIds = StringUtilities.fromPipDelimitedString(publishedFileMobs);
		// Arrays.asList returns a fixed-size list, so add or remove on it throws
		// UnsupportedOperationException.
		return Arrays.asList(publishedFmobIds);
	}
	
	static NodeFilter defaultCommandFilter() {
		return Filters.acceptMimeTypes(InterplayMimeType.MASTERCLIP, InterplayMimeType.SUBCLIP);
	}
	
	/**
	 * UUID.toString gives lowercase hex, so each folder name is two hex characters, allowing 256
	 * first-level and 256 second-level folders. The outer folder is created before the inner one
	 * so the inner folder has a parent. The returned path omits the parent, and the file is named
	 * from the UMID's OMF string plus ".mov".
	 */
	static String createRelativePathToRefMedia(UUID uuid, UMID umid, String parent) throws IOException {
		String uuidString = uuid.toString();
		
		String level1FolderName = uuidString.substring(0, 2);		// ad6a4...
		String level2FolderName = uuidString.substring(2, 4);		// be890...
		
		String pathLevel1 = new StringBuilder(parent).append("\\").append(level1FolderName).toString();
		createDirectory(pathLevel1);
		
		String pathLevel2 = new StringBuilder(parent).append("\\").append(level1FolderName).append("\\").append(level2FolderName).toString();
		createDirectory(pathLevel2);
		
		StringBuilder builder = new StringBuilder("").append(level1FolderName).append("\\").append(level2FolderName).append("\\").append(umid.toOMFString()).append(".mov");
		return builder.toString();
	}
	
	/**
	 * Create a directory unless it already exists. Fails if the path exists as a file.
	 */
	private static PlatformFile createDirectory(String dir) throws IOException {
		PlatformFile file = PlatformManager.fileFromServerPath(dir);
		
		if(!file.exists()) {
			if(!file.mkdir()) {
				throw new IOException("Failure to create directory " + file.getAbsolutePath());
			}
		}
		else if(!file.isDirectory()) {
			throw new IOException("Directory " + file.getAbsolutePath() + " to create is a file");
		}
		
		return file;
	}
}
