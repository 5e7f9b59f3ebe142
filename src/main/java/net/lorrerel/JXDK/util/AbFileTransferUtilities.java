package net.lorrerel.JXDK.util;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.commands.CreateVersionPolicy;
import net.lorrerel.JXDK.connection.FileDownloadParam;
import net.lorrerel.JXDK.connection.FileTransferParam;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.ImageUtilities;
import net.lorrerel.common.Instant;
import net.lorrerel.platform.PlatformFile;

//==========================================
// CLASS:   AbFileTransferUtilities       
//
// COMMENT: Contains utility methods used with file transfers.									    
//=========================================
public class AbFileTransferUtilities {

	private static final Logger LOG = Logger.getLogger(AbFileTransferUtilities.class.getName());
	
	/**
	 * The size of the preview image
	 */
	private final static int BUNDLE_PREVIEW_SIZE = Configuration.getInstance().getInt("net.lorrerel.JXDK.util.FileTransferUtilities.previewSize", 256);
	
	/**
	 * Attempts to set a bundle preview in the bundle's properties
	 * 
	 * @param bundle The bundle node to add a preview to
	 * @param folderToImport The bundle to add a preview from
	 * @param files The list of files in the bundle
	 * @throws IOException If an I/O error occurs
	 * @throws CommandFailedException If the execution of a command failed
	 */
	public static void setBundlePreview(DbNode bundle, PlatformFile folderToImport, List<PlatformFile> files) throws CommandFailedException, IOException {
		// Stays null when no regular file exists or the first one fails to decode, which is what
		// triggers the icon fallback below.
		RenderedImage image = null;
		// Try the first regular file as image
		for(PlatformFile f : files) {
			if(f.isFile()) {
				ImageInputStream in = new FileImageInputStream(f.toFile());
				try {
					// Scaled to fit a square of BUNDLE_PREVIEW_SIZE on each side, 256 unless
					// configured otherwise.
					image = ImageUtilities.readImageScaled(in, BUNDLE_PREVIEW_SIZE, BUNDLE_PREVIEW_SIZE);
				}
				catch(Exception e) {
					LOG.log(Level.FINE, "Failed to read "+f+" as image. Don't use as preview for "+bundle, e);
				}
				finally {
					// Closing failures are only logged so they cannot hide a read result or
					// exception.
					try {
						in.close();
					}
					catch(IOException e) {
						LOG.log(Level.WARNING, "Failed to close stream", e);
					}
				}
				// Only the first regular file is tried; if it is not a readable image, later files
				// are not tried, so the preview may fall back to the bundle icon.
				break;
			}
		}
		
		// The folder icon is used only for Mac OS X bundles and only when no file image was
		// obtained.
		if(image==null && FileTransferUtilities.isMacOSXBundle(folderToImport)) {
			image = folderToImport.getIcon(BUNDLE_PREVIEW_SIZE);
		}
		// got an image, store it with the bundle
		if(image!=null) {
			// The preview is always stored as PNG under the SCREENSHOT property, replacing any
			// earlier preview.
			OutputStream out = bundle.properties().getOutputStream(PropertyKey.SCREENSHOT);
			try {
				ImageIO.write(image, "png", out);				
			}
			finally {
				out.close();
			}
		}
	}
	
	/**
	 * Sets non-file download parameters from a param list
	 * 
	 * @param paramList The list to get the parameters from
	 * @param param The download parameter to set the values in
	 * @throws CommandFailedException If the execution of a command failed
	 */
	public static void getNonFileDownloadParams(ParamList paramList, FileDownloadParam param) throws CommandFailedException {
		PlatformFile  localFile = paramList.getFile("LocalPath");
    	// Null means the parameter was absent, which differs from an explicit false; getBoolean is
    	// only called when the key exists.
    	Boolean cloaked = (paramList.get("IsCloaked")==null) ? null : Boolean.valueOf(paramList.getBoolean("IsCloaked"));  
    	
	   param.localFile(localFile);
	   param.cloacked(cloaked);
	}
	
	/**
	 * Sets file download parameters from a param list
	 * 
	 * @param paramList The list to get the parameters from
	 * @param properties The node's properties
	 * @param param The download parameter to set the values in
	 * @throws CommandFailedException If the execution of a command failed
	 */
	public static void getFileDownloadParams(ParamList paramList, NodeProperties properties, FileDownloadParam param) throws CommandFailedException {
		// read parameters
		URL    url      = paramList.getURL("ServerURL");
		// SFSZ and SCRC are read as boxed values and passed on unchanged.
		Long   fileSize = paramList.getLong("SFSZ");
		Integer checksum = paramList.getInt("SCRC");

		Instant modTime = paramList.getTime("SMOT");
		// Check-in and creation times fall back to the node's stored properties when the param
		// list omits them.
		Instant checkInTime = (paramList.get("SCIT")==null) ? properties.getInstant(PropertyKey.SCIT_DIRECT) : paramList.getTime("SCIT");
		Instant creationTime = (paramList.get("SCRT")==null) ? properties.getInstant(PropertyKey.SCRT_DIRECT) : paramList.getTime("SCRT");
		
		CRLFStyle crlfStyle = CRLFStyle.getFromParamList(paramList);
		// Same tri-state rule as the cloaked flag: absent stays null.
		Boolean doCrlfConversion = paramList.get("DoCRLFConversion")==null ? null : Boolean.valueOf(paramList.getBoolean("DoCRLFConversion"));
		
    	param.doCrlfConversion(doCrlfConversion).url(url).checkSum(checksum).fileSize(fileSize);
    	param.checkInTime(checkInTime).crlfStyle(crlfStyle).modTime(modTime).creationTime(creationTime);
	}	

	/**
	 * Convert the create version policy to a String so it can be used as a parameter of a CreateVersion command.
	 * 
	 * @param policy The policy constant to convert.
	 * @return The converted String. 
	 */
	public static String getCreateVersionPolicy(CreateVersionPolicy policy) {
		if(policy == CreateVersionPolicy.ALWAYS) {
			return "yes";
		}
		else if(policy == CreateVersionPolicy.NEVER) {
			return "no";
		}
		else if(policy == CreateVersionPolicy.AUTO) {
			return "auto";
		}
		else {
			// Thrown only if CreateVersionPolicy gains a constant not mapped here; every new
			// constant needs its own string.
			throw new AssertionError("Invalid enumeration value");
		}
	}	
    
    
	/**
	 * Set the compression attributes after a compression. 
	 * 
	 * @param param The transfer param from a compressed transfer.
	 * @param node The node to set the attributes on.
	 * @throws CommandFailedException If the execution of a command failed
	 */
	public static void setCompressionAttributes(FileTransferParam param, DbNode node) throws CommandFailedException {
		PropertyList propsToSet = new PropertyList();
		// Both properties go in one setAll call, so the MIME type and uncompressed size are
		// written together.
		propsToSet.put(PropertyKey.MIMETYPE_DIRECT, "bundle");
		propsToSet.put(PropertyKey.UNCOMPRESSEDSIZE_DIRECT, param.uncompressedSize());		
		node.properties().setAll(propsToSet);	
	}
}
