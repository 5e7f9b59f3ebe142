/*
 * Imports one WG4 mob row, identified by the mobrowid field, into a target folder. doImport looks
 * up the mob's identity and searches for a node already named with its AAF id. If none exists, or
 * the existing one is a referenced asset, it writes the AAF blob (falling back to the OMF blob,
 * or, for rendered effects, a generated XML description) to a temp file, checks it in with an
 * optional head-frame image, can compare an Adler32 checksum of the source with the stored binary,
 * and copies comment, END, owner and status values onto the new node. Temp files are removed in
 * finally blocks. mobrowid is shared instance state set by the constructor or setMobrowid, so one
 * instance can be reused from clip to clip.
 */
package com.dratetro.workgroup.adminplugins.importWG4;

import com.dratetro.workgroup.abplugins.commands.IndexedFindCommand;
import com.dratetro.workgroup.abplugins.interfaces.AvCheckinFolderCmd;
import com.dratetro.workgroup.abplugins.interfaces.AvCheckinParam;
import com.dratetro.workgroup.abplugins.interfaces.AvCommand;
import com.dratetro.workgroup.abplugins.metadata.UID;
import com.dratetro.workgroup.abplugins.metadata.mobtoXML;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.search.Condition;
import net.lorrerel.JXDK.search.Conditions;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Log;

public class ImportWG4Clips extends ImportWG4Items {

		private static final PropertyKey MIMETYPEFORWARD = 
	PropertyKey.get("Mime Type", 16);
	
	//////////////////////////////////////////////////////////////////////////
	//The following defaults are for newly created filemob
	private static final String defultVTrackName = "Video File";
	/**
	 * Default names and format for the file mob locator built in importWG4XML: audio media use the
	 * audio name and AIFF format, while media whose type starts with V use the video name and the
	 * mob's own video format.
	 */
	private static final String defultATrackName = "Audio File";
	private static final String defultAFormat = "AIFF";
	private static final String defultUnknownFormat = "Unknown WG4 format";
	
	
	////////////////////////////////////////////////////////////////////////
	private static final boolean skipBinaryCheckSum = 
		Configuration.getInstance().getBoolean("com.dratetro.workgroup.adminplugins.importWG4.checksum", true);
	/**
	 * Row id of the mob being imported; every query this class builds, and each temp file name,
	 * derives from it.
	 */
	private int mobrowid=0;

    /**
     * When true (the default), adjustAttributes maps the WG4 status onto the node's media status,
     * but only after a non-empty END attribute was found.
     */
    private static final boolean useWG4Status = 
    	Configuration.getInstance().getBoolean("com.dratetro.workgroup.adminplugins.importWG4.useWG4Status", true);
    
    /**
     * Fixed leading part of every AAF id string that toAAFID builds.
     */
    private static final String AFFHEADERSMPT = "060a2b340101010101010f0013-000000-";

	/**
     * Constructor 
     * @param mobrowid the id for the root clip 
     * to be used to fetach the media data from the source db.
     */
	public ImportWG4Clips(int mobrowid) {
		super("select count(*) from mob where mobrowid =" + mobrowid);
		this.mobrowid=mobrowid;
		name = AdminLocalization.getInstance().getString(
		"com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Clips.Name");

		// The checksum setting is read once when the class loads; it defaults to true, so
		// checksums are skipped unless the configuration sets it to false.
		Log.writeDebug("skipBinaryCheckSum set to:" + skipBinaryCheckSum);
	}

	public void setMobrowid(int mobrowid){
		this.mobrowid=mobrowid;
		// The count query is rebuilt together with the id so that QueryImportItem counts the new
		// row and not the previous one.
		sql = "select count(*) from mob where mobrowid =" + mobrowid;
	}
	
	public int QueryImportItem(Connection conn,ImportWG4ItemListerner response)  throws CommandFailedException {
		// Returns the number of mob rows with this id, so it is 0 when the row is absent.
		total = queryItem(conn, sql);
		return total;
	}
	
	public int doImport(Connection c, Node target,ImportWG4ItemListerner response) 
			throws OperationVetoException, CommandFailedException {
		File binaryFile=null;
		File headframeFile=null;
		try {
			// nodeExists supplies both any node already in the target with this mob's AAF id and
			// the mob's creator, status and rendered-effect flag.
			NodeData nd= nodeExists(target, c);
			Node node=nd.node;
			// An existing node is skipped (result 0) unless it is a referenced asset, in which
			// case the clip is imported again.
			if (node != null && !isReferenced(node)){
			    return 0;
			}	
						
			//checksum 
			Checksum checkSum = (true==skipBinaryCheckSum)? null : new Adler32();
			long initCheckSumResult = 0;
			Log.writeDebug("Importing WG4 source mobrowid id=" + mobrowid);
			if (!nd.renderedEffect){
				binaryFile = fletchIntoFile(c,
						"select content from blobfiles where ftype='AAF' and mobrowid =" + mobrowid, 
						"aaf",
						checkSum);
				if (binaryFile == null) {
					// If no AAF blob exists but the existing node already holds AAF metadata,
					// nothing is imported and 0 is returned; otherwise the OMF blob is tried.
					if (node!=null && "AAF".equalsIgnoreCase(this.getMetaType(node))) 
						return 0;
					
					binaryFile = fletchIntoFile(c,
							"select content from blobfiles where ftype='OMF' and mobrowid =" + mobrowid, 
							"omf",
							checkSum);
				}
				if (binaryFile!=null && checkSum!=null){
					// The source value is read right after the blob is streamed through checkSum,
					// before the same object is reset and reused for the stored binary.
					initCheckSumResult = checkSum.getValue();
				}
			}else {
				// A rendered effect has no AAF or OMF blob here; it gets an XML description
				// instead, and its checksum is never compared.
				binaryFile =fletchIntoFile(c, mobrowid, "xml");
			}

			// Missing binary data is only logged; the 0 result is not counted as a failure by
			// callers that test for negative values.
			if (binaryFile == null) {
				Log.writeError("Import failed : source clip id : " +mobrowid
						+" AAF or OMF binary data not found");
				return 0;
			}
			
			//setting up the headframe for the root clip
			headframeFile = fletchIntoFile(c,
					"select img from imgfiles where mobrowid =" + mobrowid, 
					"jpg",
					null);

		    AvCheckinParam<LinkNode> abcheckin = (AvCheckinParam<LinkNode>)AvCheckinFolderCmd.create();
			abcheckin.setBinaryFile(binaryFile.getAbsolutePath());
			if (headframeFile!=null) {
				abcheckin.setHeadframeFile(headframeFile.getAbsolutePath());
			}
		    /////////////////////////
			Node result=(Node)abcheckin.execute(new ResponseHandler(), target);
			
			//do check sum to see if both are identical
			boolean noCheckSum = (null==checkSum)?true:nd.renderedEffect;
			// The comparison also needs a non-zero source value, so a source checksum of 0 skips
			// it.
			if (checkSum!=null && initCheckSumResult!=0 && !noCheckSum) {
				checkSum.reset(); //reset the calculation for the binary data generated
				doBinaryCheckSum( result, mobrowid, checkSum);
				if (initCheckSumResult!=checkSum.getValue()) {
		   			Log.writeError("Import failed : source clip id : " +mobrowid
		   					+" binary checksum error.");
	   				// On a mismatch the error is logged and 0 returned; the node already checked
	   				// in is not removed here.
	   				return 0;
				}
			}
			
			adjustAttributes(c, mobrowid, nd, result, response);
			
			// Returns 1 only when the checked-in node's name equals the AAF id computed by
			// nodeExists, otherwise 0.
			return result.getName().equals(nd.originalID)?1:0;
		}
		catch (OperationVetoException v){
			//don't print
			throw v;
		}catch (Exception fn){
			// Any other failure, including unchecked ones, is logged and wrapped in
			// CommandFailedException; a veto passes through unchanged.
			Log.write(fn);
			throw new CommandFailedException(fn);
		}finally{
			// Runs on every exit path, so the temp files never outlive the call.
			if (binaryFile!=null){
				binaryFile.delete();
			}	
			if (headframeFile!=null) {
				headframeFile.delete();
			}
		}
	}

	/**
	 * Parses the three parts as decimal and builds the prefix constant, then 8 hex digits of
	 * major, then 8 hex digits of minor with their two 4-digit halves swapped, then a fixed
	 * separator, then 2 hex digits of prefix's low 7 bits and the hex of (prefix >> 7 | 0x80).
	 * Example: prefix 300, major 255, minor 65538 give 000000ff, 00020001 (from 00010002), then 2c
	 * (300 & 0x7f = 44) and 82 (2 | 0x80).
	 */
	private static String toAAFID(String p, String m, String minor) {
		// builds the AAF id string from the WG4 uid prefix, major and minor parts

		int uidprefix = Integer.parseInt(p);
		int uidmajor = Integer.parseInt(m);
		int uidminor = Integer.parseInt(minor);
		StringBuffer aafidstring = new StringBuffer(AFFHEADERSMPT);
		String hex = Integer.toHexString(uidmajor);
		StringBuffer paddedHex = new StringBuffer("00000000");
		paddedHex.replace(8 - hex.length(), 8, hex);
		aafidstring.append(paddedHex);

		hex = Integer.toHexString(uidminor);
		paddedHex = new StringBuffer("00000000");
		paddedHex.replace(8 - hex.length(), 8, hex);

		String hexHalf = paddedHex.substring(4,8);
		aafidstring.append(hexHalf);

		hexHalf = paddedHex.substring(0,4);
		aafidstring.append(hexHalf);
		aafidstring.append("-060e2b347f7f-");

		hex = Integer.toHexString(uidprefix & 0x7f);
		paddedHex = new StringBuffer("0000");
		paddedHex.replace(2 - hex.length(), 2, hex);
		hex = Integer.toHexString((uidprefix >> 7 | 0x80));
		paddedHex.replace(2, 4, hex);
		aafidstring.append(paddedHex);

		return aafidstring.toString();
	}

	private NodeData nodeExists(Node folder, Connection c) throws CommandFailedException {
		String sql = "select  uidprefix, uidmajor, uidminor, createdby, status, type, appcode from mob where mobrowid = "
				+ mobrowid;

		try {
			// If no mob row is found these stay empty, so toAAFID's Integer.parseInt throws;
			// doImport then wraps that in CommandFailedException.
			String prefixStr = "";
			String majorStr = "";
			String minorStr = "";
			String createdby = null;
			String status = null;
			String type = null;
			String appcode = null;
			ResultSet rst = executeSQL(c, sql);
			if (rst != null && rst.next()) {
				prefixStr = rst.getString(1);
				majorStr = rst.getString(2);
				minorStr = rst.getString(3);
				createdby = rst.getString(4);
				status = rst.getString(5);
				type = rst.getString(6);
				appcode = rst.getString(7);
			}
			if (rst != null)
				rst.getStatement().close();

			UID uid = new UID(toAAFID(prefixStr, majorStr, minorStr));
			
			Condition condition = Conditions.eq(PropertyKey.NAME_DIRECT, uid.toAAFIDString());
			// The search runs within the target folder and matches the node name exactly against
			// the AAF id; only the first match is used.
			NodeCollection nc = IndexedFindCommand.create(condition).executeFind(folder);
			NodeData nd=new NodeData();
			nd.originalID=uid.toAAFIDString();
			nd.node= Algorithms.firstNode(nc);
			nd.status = status;
			nd.createdby=createdby;
			// A mob counts as a rendered effect only when type is "2" and appcode is "1"; null
			// values count as not rendered.
			if ("2".equals(type) && "1".equals(appcode) ){
				nd.renderedEffect=true;
			}else {
				nd.renderedEffect=false;
			}
			return nd;
		} catch (SQLException e) {
			Log.writeDebug("Exception during processing mob=" + mobrowid);
			Log.write(e);
			throw new CommandFailedException(e);
		}
	}

	private boolean isReferenced(Node node) throws CommandFailedException{
		// A missing property defaults to "0", so only an explicit "1" marks the node as
		// referenced.
		String referenced = node.properties().getString(
			AvPropertyKeys.REFERENCED_ASSET, "0");
		return "1".equals(referenced);
	}
	
	private String getMetaType(Node node) throws CommandFailedException{
		return node.properties().getString(
			AvPropertyKeys.META_DATA_TYPE, null);
	}
	
	/**
	 * Maps "1" to online, "0" to offline and "3" to nearonline; every other value, null included,
	 * becomes partial.
	 */
	private String WG4Status2WG5(String status){
		if ("1".equals(status)){
			return "online";
		}else if ("0".equals(status)) {
			return "offline";
		}else if ("3".equals(status)) {
			return "nearonline";
		}else {
			return "partial";
		}
	}
	
	private void adjustAttributes(Connection c, int mobrowid, NodeData nd, Node node, ImportWG4ItemListerner response) 
			throws CommandFailedException{

		// The query excludes empty values, so a non-null result means the mob has a user comment
		// to carry over.
		String sql="select attrvalue from mobattr where attrValue <> '' and type='U' and attrkey = 'Comments' and mobrowid="+mobrowid;
		String attribute = getItemInfo(c, sql, response);
		if (attribute!=null){
			node.properties().set(PropertyKey.COMMENT_FORWARD_TO_TARGET, attribute);
		}

		sql="select attrvalue from mobattr where attrValue <> '' and type='S' and attrkey = 'END' and mobrowid="+mobrowid;
	    attribute = getItemInfo(c, sql, response);
		if (attribute!=null && attribute.length()>0){
	    	node.properties().set(AvPropertyKeys.END, attribute);
		}
		
		// The WG4 creator becomes the folder owner only when it is non-empty.
		if (nd.createdby!=null && nd.createdby.length()>0) {
			node.properties().set(AvPropertyKeys.FOLDER_OWNER, nd.createdby);
		}

		if (useWG4Status && attribute!=null && attribute.length()>0){
			node.properties().set(
					AvPropertyKeys.MEDIA_STATUS,
					WG4Status2WG5(nd.status));
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// build xml building block
	
	private StringBuffer importWG4XML(Connection c, int mobrowid) 
			throws CommandFailedException{
	    // Builds one moblist document holding a single primary_mob element with an optional
	    // CreationDate attribute and a locators element; if the mob row is missing, only the empty
	    // moblist is returned.
	    StringBuffer sb = new StringBuffer();
	    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><moblist>");

		String sql = "select uidprefix, uidmajor, uidminor, mobname, creationDate, status, mediasize, videoformat from mob where mobrowid ="
				+ mobrowid;

		try {
			SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		
			ResultSet rst = this.executeSQL(c, sql);
			if (rst != null && rst.next()) {
				String uidprefix = rst.getString(1);
				String uidmajor = rst.getString(2);
				String uidminor = rst.getString(3);
			    String name = mobtoXML.xmlEncode(rst.getString(4));
			    String dstring=null;
			    Date creationDate = rst.getDate(5);
			    if (creationDate!=null) {
			    	dstring = df.format(creationDate);
			    }
			    String status = rst.getString(6);
			    String mediaSize = rst.getString(7);
			    String videoformat = rst.getString(8);
			    if (videoformat==null){
			    	videoformat = defultUnknownFormat;
			    }
			    UID uid = new UID(uidprefix + "." + uidmajor + "." + uidminor);
			
			    mobtoXML.makeMobTag(sb, "primary_mob", uid.toString(), name,
					"renderedeffect", "a1", "", null,
					status);

				if (dstring!=null){
				    sb.append("<attributes><attr name=\"CreationDate\"  type=\"S\">")
					.append(dstring)
					.append("</attr></attributes>");
				}
			    
			    sb.append("<locators>");
			    
			    if (rst != null) {
			    	// The mob query's statement is closed before rst is reused for the media
			    	// query; that second statement is closed after the document is finished.
			    	rst.getStatement().close();
			    }

				sql = "select uidprefix, uidmajor, uidminor, locator, mediatype from media where fmobrowid ="
						+ mobrowid;
				
				rst = this.executeSQL(c, sql);
				// Only the first media row is used, so the document holds at most one locator.
				if (rst != null && rst.next()) {
					uidprefix = rst.getString(1);
					uidmajor = rst.getString(2);
					uidminor = rst.getString(3);
					UID uid2 = new UID(uidprefix + "." + uidmajor + "." + uidminor);
					String locator = mobtoXML.xmlEncode(rst.getString(4));
					String mediatype = rst.getString(5);
					String format = defultAFormat;
					String size = "0";
					String filemobname = defultATrackName;
					if (mediatype.startsWith("V")){
						filemobname = defultVTrackName;
						format = videoformat;
						size = mediaSize;
					}
					mobtoXML.makeLocatorTag(sb, uid2.toString(), filemobname,
							locator, mediatype, format, size);
				} 

			    sb.append("</locators>");
			    sb.append("</").append("primary_mob").append(">");		
			} 

			
			sb.append("</moblist>");
			rst.getStatement().close();
			return sb;
		} catch (SQLException e) {
			Log.write(e);
			throw new CommandFailedException(e);
		}
	}
	

	private File fletchIntoFile(Connection c, int mobrowid, String ext) 
		throws CommandFailedException{
		// Writes the XML for a rendered effect as UTF-8; any failure, the SQL ones from
		// importWG4XML included, is logged and rethrown as CommandFailedException.
		File binaryFile = new File(getUniqueTempFileName(mobrowid, ext));
		FileOutputStream binaryStream = null;
		try {
			binaryStream = new FileOutputStream(binaryFile);
			StringBuffer sb = importWG4XML(c, mobrowid);

			if (sb!=null){
				binaryStream.write(sb.toString().getBytes(StandardCharsets.UTF_8));
				binaryStream.close();

				if (sb.length()>0) {
					return binaryFile;
				}
			}
		}
		catch (Exception nf){
			Log.writeDebug("Exception during procesing mob="+mobrowid);
			Log.write(nf);
			throw new CommandFailedException(nf);
		}

		if (binaryFile != null) {
			binaryFile.delete();
		}
		return null;
	}	
	
	private File fletchIntoFile(Connection c, String sql, String ext,
		Checksum checkSum) throws CommandFailedException {
		// readStream writes the query's blob into the file and feeds the bytes through checkSum
		// when given one; a result of zero bytes deletes the file and returns null, which doImport
		// treats as no data.
		File binaryFile = new File(getUniqueTempFileName(mobrowid, ext));
		int binarySize = 0;
		FileOutputStream binaryStream = null;
		try {
			binaryStream = new FileOutputStream(binaryFile);
			binarySize = this.readStream(c, sql, checkSum, binaryStream);
			binaryStream.close();

			if (binarySize > 0) {
				return binaryFile;
			}
		} catch (Exception nf) {
			Log.write(nf);
			throw new CommandFailedException(nf);
		}

		if (binaryFile != null) {
			binaryFile.delete();
		}
		return null;
	}

	/**
	 * Builds a path in java.io.tmpdir from the row id, the low 24 bits of the current time in
	 * milliseconds and the extension; for example, id 42 at a time whose low bits are 0x123456
	 * gives 42-1193046.aaf.
	 */
	private String getUniqueTempFileName(int mobrowid, String ext) {
		String tmpDir = System.getProperty("java.io.tmpdir");
		long currentMillsec = (System.currentTimeMillis() & 0x00ffffff);
		StringBuffer buf = new StringBuffer(Integer.toString(mobrowid)).append(
				"-").append(currentMillsec).append(".").append(ext);
		return new File(tmpDir, buf.toString()).getPath();
	}

	/**
	 * Extracts the AAF binary stored for the checked-in node into a temp file, using the
	 * decompression class named by a system property, reads it through checkSum, and deletes the
	 * file afterwards.
	 */
	private void doBinaryCheckSum(Node node, int mobrowid, Checksum checkSum)
			throws CommandFailedException {
		//use util to get the binary data 
		File tempFile = new File(getUniqueTempFileName(mobrowid, "chksum"));
		String decompressionClass = AvCommand.getSystemProperty((DbNode)node,
			"AAFBinary_Decompression_Class");
		AvCommand.getAAFBinary((FileNode)node, tempFile, decompressionClass);

        FileInputStream binaryStream = null;
        try{
			binaryStream = new FileInputStream(tempFile);
			doCheckSum(binaryStream, checkSum);
		} catch (FileNotFoundException e) {
			Log.write(e);
			throw new CommandFailedException(e);
		}finally{
			if (tempFile != null) {
				tempFile.delete();
			}
		}
	}

	private void doCheckSum(InputStream is, Checksum checkSum)
			throws CommandFailedException {
		try {
			byte[] buf = new byte[4000];
			int rcount = 0;
			// Reads in 4000-byte chunks until read returns 0 or less; the stream is closed only
			// when reading ends without error.
			for (; (rcount = is.read(buf)) > 0;) {
				checkSum.update(buf, 0, rcount);
			}
			is.close();
		} catch (IOException e) {
			Log.write(e);
			throw new CommandFailedException(e);
		}
	}

	/**
	 * Holds what nodeExists found for one mob: the matching node (or null), the rendered-effect
	 * flag, the WG4 creator and status, and the AAF id used as the expected node name.
	 */
	private static class NodeData {
		public Node node;
		public boolean renderedEffect;
		public String createdby;
		public String status;
		public String originalID;
	}


}
