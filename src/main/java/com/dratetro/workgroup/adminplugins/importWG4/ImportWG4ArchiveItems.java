/*
 * Copies archived clip records from a WG4 database table into the project tree as abstract asset
 * nodes. doImport runs one generated query and walks the result rows. It reuses one
 * ArchiveClipData holder, which both builds the select list and reads each row into MappedItem
 * values. For each row, importAllowed looks up an existing asset by a derived ID and decides
 * whether to skip it, create a new asset or overwrite the existing one. createFolderNode builds a
 * tape group and date folder path, and createArchiveClip creates or updates the node from the
 * mapped properties. The success and failure counters are fields shared by these methods during
 * one run.
 */
package com.dratetro.workgroup.adminplugins.importWG4;

import com.dratetro.workgroup.abplugins.hm.AvFolder;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CreateAbstractAssetCommand;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Instant;
import net.lorrerel.common.Log;

import org.jetbrains.annotations.NonNls;

public class ImportWG4ArchiveItems extends ImportWG4Items
{

	/**
	 * Quoted text is copied literally by SimpleDateFormat. %TAPEGROUP% is replaced with the clip's
	 * tape group before formatting, and yyyy and MMMM become the year and the full month name of
	 * the archived date.
	 */
	private static final String folderStructureFormat =
    Configuration.getInstance()
        .getString (
                    "com.dratetro.workgroup.adminplugins.importWG4.ImportWG4ArchiveItems.folderStructureFormat" ,
                    "'WG4Clips/%TAPEGROUP%/'yyyy/MMMM");
    
    
	/**
	 * Appended after the generated select list. It supplies the table alias a, which the tape
	 * group subquery refers to, and it keeps only rows without a deleted date.
	 */
	private static final String useSQL =
		Configuration.getInstance ().
			 getString ("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4ArchiveItems.useSGLsql" ,
					 " from AVID a where C_DELETED_DATE is null");
    
    
    
    /**
     * Used as a column expression in the select list, so this correlated subquery yields the tape
     * group name as one more result column.
     */
    private static final String useTapeGroupSQL =
    	Configuration.getInstance ().
    		 getString ("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4ArchiveItems.useTapeGroupSQL" ,
    					" (select h.group_name from ARCHIVE_HEADER h, VOLUME v where v.volume_key = h.volume_key and a.C_ARCHIVE = h.archive and a.C_VOLUME = v.vol_name) as TapeGroupName");
        
	public static final String AB_PROPERTY_SECONDARYUID = "secondaryUID";
	
	public static final PropertyKey ARCHIVED_DATE = PropertyKey.get("ArchivedDate", 16); 
	/**
	 * Stores the row's C_UID_UNIQUENESS value on the asset. importAllowed compares it to decide
	 * whether a newer row may overwrite an existing asset.
	 */
	public static final PropertyKey SECONDARYUID = PropertyKey.get(AB_PROPERTY_SECONDARYUID, 16); 
	public static final PropertyKey WG4UID = PropertyKey.get("WG4UID", 16); 
	/**
	 * toLookUpID uses this to replace the last four characters of a WG4 UID.
	 */
	public static final String NEWPREFIX = "2080";
	
	/**
	 * Set by addSearchableClipType to the plain clip type that matches a WG4 archived MIME type.
	 */
	public static final PropertyKey SearchableType =
		PropertyKey.get("com.dratetro.workgroup.Property.User.MigratedWG4ClipType", 16); 

    public ImportWG4ArchiveItems()
    {
    	// The count query counts distinct non-deleted UIDs. doImport, by contrast, walks every
    	// non-deleted row.
    	super ("select count(distinct C_UID) from avid where C_DELETED_DATE is null");
    	name = AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4ArchivedClips.Name");
    }
    
	@Override
	public int QueryImportItem(Connection conn,
			ImportWG4ItemListerner response ) throws CommandFailedException
	{
    	super.QueryImportItem(conn, response);

		response.fireQueryResultUpdated(this);

		// total is the inherited count field; this method returns it after listeners have been
		// told the query finished.
		return total;
	}
	
	@Override
	public int doImport(Connection connection, Node parent, ImportWG4ItemListerner response)
    	throws OperationVetoException, CommandFailedException
    {
        resultStr = AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.Loading");
        response.fireImportStart("");

        // The counters are reset for each run because importAllowed and the loop below change them
        // while the run goes on.
        totalClipsImported = 0;
        totalClipsFailedToImported = 0;

        // One holder is reused for every row. Its constructor also builds the SQL text, so the
        // SELECT column order and the read order in getData always match.
        ArchiveClipData clip = new ArchiveClipData();
        try
        {
        	writeToTextBox(response,
        			AdminLocalization.getInstance()
        			.formatMessage("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4ArchiveItems.doImport.message.importingWorkgroup4ArchivedClips",
        					new Object[] {new Integer(total)})
        	);
            Log.writeDebug("Query SGL Avid Table = " + clip.sql);
            ResultSet rst = executeSQL(connection, clip.sql);

            ProjectNode project = JXDKUtilities.getProjectNode (parent);
            
            while (rst.next()) 
        	{
            	// Clearing node is required. Otherwise a clip created or found for the previous
            	// row would be updated in place of a new one.
            	clip.reset();
            	clip.getData(connection, rst);
            	
            	SendMGS(response, 
            			(AdminLocalization.getInstance()
	                           .formatMessage("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4ArchiveItems.doImport.message.importingClip",
	                         		   new Object[] {clip.toString(), 
	                        		   new Integer(totalClipsImported)})));
            	            	
            	// A false result means an asset with the same lookup ID already has an equal or
            	// higher secondary UID.
            	if (!importAllowed(project, clip) )
            	{
            		SendMGS(response, " Clip already exists");
            	}
            	else
            	{
            		FolderNode thisCatalog = createFolderNode (project, response, clip);
                	
                	// A null node counts as a failure but does not stop the loop.
                	if (createArchiveClip(thisCatalog, response, clip)!= null )
                		totalClipsImported++;
                	else
                		totalClipsFailedToImported++;
            	}

        	}
            // Closed only on the normal path, after all rows have been read.
            rst.getStatement().close();
        } 
        catch (OperationVetoException ve)
        {

            Log.writeDebug("Processing mobid");
            throw ve;
        }
        catch (SQLException e) 
        {
            Log.write(e);
            throw new CommandFailedException( e );
        }
        catch (CommandFailedException e)
        {
        	totalClipsFailedToImported++;
        	Log.write(e);
        	Log.writeDebug("Exception during processing mobid=" + clip.UID);
        	throw new CommandFailedException(e);
        }
        
        SendMGS(response, (AdminLocalization.getInstance()
                .formatMessage("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4ArchiveItems.doImport.message.clipsSuccessfullyImported", 
                		new Object[] { new Integer(this.totalClipsImported), new Integer(this.totalClipsFailedToImported)}))
        	);
        writeToTextBox(response,
                AdminLocalization.getInstance()
                .formatMessage("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4ArchiveItems.doImport.message.clipsSuccessfullyImported", 
                new Object[] { new Integer(this.totalClipsImported), new Integer(this.totalClipsFailedToImported)})
		);

        // The result is always 0. The counts are reported only through the messages above.
        return 0;	
    }
	
	/**
	 * Drops the last four characters and appends NEWPREFIX, so "ABCDEFGH" becomes "ABCD2080". An
	 * ID shorter than four characters makes substring throw, and it is then returned unchanged.
	 */
	private String toLookUpID (String uid)
	{
		try
			{
				String newID = uid.substring(0, uid.length() - 4);				
				return newID +NEWPREFIX;
			}
		catch (Exception e)
			{
				return uid;
			}
	}
	
	/**
	 * Creates a new "Avid Container" asset named by the lookup ID when importAllowed found no
	 * match. Otherwise it overwrites every mapped property on the node that importAllowed stored
	 * in clip.node.
	 */
	protected Node createArchiveClip(FolderNode thisCatalog, ImportWG4ItemListerner response, ArchiveClipData clip) throws CommandFailedException, OperationVetoException
	{
		if ( clip.node == null )
		{
	    	CreateAbstractAssetCommand createCommand = 
	                CreateAbstractAssetCommand.create( toLookUpID(clip.UID), "Avid Container", false);
		
	        createCommand.setProperties( clip.toPropretyList() );
	        
	        clip.node = (Node)createCommand.executeCreateAbstractAsset(new ResponseHandler(), thisCatalog);
		}
		else
			clip.node.properties().setAll(clip.toPropretyList());
        
        return clip.node;
	}
	
	/**
	 * 
	 * @param project
	 * @param clip
	 * @return false to not import this clip.
	 * @throws CommandFailedException 
	 */
	protected boolean importAllowed(ProjectNode project, ArchiveClipData clip) throws CommandFailedException, OperationVetoException
	{
		// Only the first match is considered. Within one run, a later row with the same lookup ID
		// finds the asset created for an earlier row, so the row with the highest secondary UID
		// wins.
		List<AbstractAssetFileNode> resultList = AvUtil.fastMobIDLookup(project, toLookUpID(clip.UID));
		
		if ( resultList.size() <= 0 )
		{
			return true;
		}
		else
		{
			Log.writeDebug("WG4 archive clip already exists : " + clip.UID);
			// check if we can overwrite
			try
			{
				AbstractAssetFileNode node = resultList.get(0);
				clip.node = node;
				
				int existingSecondaryid = node.properties().getInt(SECONDARYUID);
				Log.writeDebug("WG4 archive clip already exists in " + node.getDbPath());
				Log.writeDebug("WG4 archive clip existing secondaryUID=" + existingSecondaryid + " new secondaryUID="+ clip.secondaryUID);
				// For example, an existing value of 5 and a new value of 5 skips the row, while an
				// existing 3 and a new 5 overwrites the asset.
				if ( existingSecondaryid >= clip.secondaryUID )
				{
					Log.writeDebug("Existing version is the lastest and skip import : "+ clip.secondaryUID + " : " + clip.UID);
					return false;					
				}
				else
				{
					totalClipsImported--; // an overwrite is counted again after the update
					Log.writeDebug("Overwrite with the latest version");
					return true;
				}
			} catch (PropertyNotSetException ns)
			{
				// no secondaryUID, overwrite
				Log.writeDebug("WG4 archive clip already exist : secodnUID not found");
				// clip.node was already set above, so createArchiveClip updates that node.
				return true;
			} catch (CommandFailedException e) 
			{ 
				Log.write(e);
				// A failed property read is logged and still allows the overwrite of clip.node.
				return true;
			}
		}
		
	}
	
	/**
	 * Returns the deepest folder of the path built from the tape group and archived date. Each
	 * level is obtained from AvFolder under the previous one, starting at the project.
	 */
	protected FolderNode createFolderNode (ProjectNode project,
			ImportWG4ItemListerner response,
			ArchiveClipData clip)
		throws CommandFailedException, OperationVetoException
	{
		// With the default format and tape group TG1, the path is WG4Clips/TG1/ followed by the
		// four-digit year and month name. That gives four folder levels.
		String dateFormatString = folderStructureFormat.replace("%TAPEGROUP%", clip.getTapeGroup());
		
		Date archivedDate = clip.getArchivedDate();
		if (archivedDate == null)
		{
			// A null date, from a null database column, falls back to the current time, so the
			// clip is filed under the current year and month.
			archivedDate = Calendar.getInstance().getTime();
			SendMGS(response, AdminLocalization.getInstance()
            .getString(
                    "com.dratetro.workgroup.adminplugins.importWG4.ImportWG4ArchiveItems.doImport.errorMessage.archivedDateIsNull"));
			Log.writeDebug("ArchivedDate is null");
		}
		
		SimpleDateFormat df = new SimpleDateFormat(dateFormatString);
		String path = df.format(archivedDate);

		// Splitting on "/" turns the formatted path into the folder names, from outermost to
		// innermost.
		String[] paths = path.split("/");
		
		FolderNode target = project;
		try {

		for (int i=0; i< paths.length; i++)
		{
	        FolderNode thisCatalog = AvFolder.createFolderNode(target, paths[i],
                AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER);
	        target = thisCatalog;
		}
		
		return target;
		}
		catch (CommandFailedException e){
			Log.write(e);
			String errorString = AdminLocalization.getInstance()
            .formatMessage(
                    "com.dratetro.workgroup.adminplugins.importWG4.ImportWG4ArchiveItems.doImport.Message.failedToCreateFolder",
                    new Object[] {path});
		    SendMGS(response, errorString);
		    throw new CommandFailedException(errorString);
		}
	}
	
	/**
	 * Holds the current row's values and the mapping from database columns to asset properties.
	 * The order of pList defines both the select list and the order in which getData reads
	 * columns.
	 */
	private class ArchiveClipData
	{
		public String UID; 
		public int secondaryUID = 0;
		
		public String C_VOLUME;
		public String C_ARCHIVE;

		@NonNls
        public ArrayList<MappedItem> pList = new ArrayList<MappedItem>();
		
		public String sql;
		
		private MappedItem archivedDateItem;
		
		private MappedItem archiveTapeGroupItem;
		
		public Node node;
		
		public void reset()
		{
			node = null;
			// The date defaults to now and the tape group to null. getData then overwrites both
			// from the row.
			archiveTapeGroupItem.value = null;
			archivedDateItem.value = Calendar.getInstance().getTime();
		}
		
		public String getTapeGroup()
		{
			String value = (String) archiveTapeGroupItem.value;
			// A null or empty tape group becomes "UnknownTapeGroup", so the folder path always has
			// that level.
			if ( value == null || value.length()==0 )
				return "UnknownTapeGroup";
			
			return value;
		}
		
		public Date getArchivedDate()
		{
			return (Date) archivedDateItem.value;
		}
		
		public ArchiveClipData ()
		{
			// The first entry is the display name; toString relies on it being at index 0.
			pList.add( new MappedItem("C_A_DISPLAY_NAME", PropertyKey.DISPLAY_NAME_FORWARD, ""));

			archivedDateItem = new MappedItem("C_ARCHIVE_DATE", AvPropertyKeys.WG4ARCHIVEDDATEFORWARD,
				new Date());	
			
			pList.add(archivedDateItem);

			pList.add( new MappedItem("C_A_TYPE", PropertyKey.MIMETYPE_FORWARD, ""));
			pList.add( new MappedItem("C_A_START", AvPropertyKeys.START, ""));

			pList.add( new MappedItem("C_A_DURATION", AvPropertyKeys.DURATION, ""));

			pList.add( new MappedItem("C_A_END", AvPropertyKeys.END, ""));

			pList.add( new MappedItem("C_A_MARK_IN", AvPropertyKeys.MARK_IN, ""));
			pList.add( new MappedItem("C_A_MARK_OUT", AvPropertyKeys.MARK_OUT, ""));
			pList.add( new MappedItem("C_A_IN_OUT", AvPropertyKeys.IN_OUT, ""));
			pList.add( new MappedItem("C_A_FPS", AvPropertyKeys.FPS, ""));
			pList.add( new MappedItem("C_A_KN_DURATION", AvPropertyKeys.KN_DUR, ""));
			pList.add( new MappedItem("C_A_VIDEO", AvPropertyKeys.VIDEO, ""));
			pList.add( new MappedItem("C_A_TRACKS", AvPropertyKeys.TRACKS, ""));
			pList.add( new MappedItem("C_A_AUDIO_FORMAT", AvPropertyKeys.AUDIO_FORMAT, ""));
			pList.add( new MappedItem("C_A_AUDIO", AvPropertyKeys.AUDIO_SR, ""));
			pList.add( new MappedItem("C_A_CFPS", AvPropertyKeys.CFPS, ""));
			pList.add( new MappedItem("C_A_CREATED_BY", AvPropertyKeys.FOLDER_OWNER, ""));
			pList.add( new MappedItem("C_A_TAPE_ID", AvPropertyKeys.TAPE_ID, ""));
			pList.add( new MappedItem("C_A_CREATION_DATE", AvPropertyKeys.CREATION_DATE, new Date()));
			pList.add( new MappedItem("C_A_MODIFIED_DATE", AvPropertyKeys.MODIFIED_DATE, new Date()));
			pList.add( new MappedItem("C_A_TOTAL_SIZE", AvPropertyKeys.MEDIA_SIZE_FORWARD, ""));
			
			pList.add( new MappedItem("C_A_COMMENTS", AvPropertyKeys.COMMENT_FORWARD_TO_TARGET, ""));
			
			// special: the tape group comes from a subquery
			archiveTapeGroupItem = new MappedItem( useTapeGroupSQL, AvPropertyKeys.WG4ARCHIVETAPEGROUPFORWARD, "");
			// The tape group entry is last, so the subquery is the last column of the select list.
			pList.add(archiveTapeGroupItem);
			
			// sql statments
			StringBuffer buf = new StringBuffer("select " + "C_UID, C_UID_UNIQUENESS, C_VOLUME,C_ARCHIVE");
			  
			Iterator iter = pList.iterator();
			while (iter.hasNext()) {
				MappedItem element = (MappedItem) iter.next();
				
				buf.append( "," );
				buf.append(element.DBColName);
			}
			buf.append (useSQL);
			sql = buf.toString();
		}

		/**
		 * Reads columns by position: UID at 1, uniqueness at 2, volume at 3, archive at 4, and the
		 * pList values from 5 onward.
		 */
		public void getData(Connection c, ResultSet rst) throws SQLException, CommandFailedException {
			int i = 1;
			try {
			    // Java evaluates the arguments left to right, so i is 1 for getString and 2 for
			    // getInt, and it is 3 afterwards.
			    populateUID(rst.getString(i++), rst.getInt(i++));				
			} catch(SQLException sqle){
				throw new CommandFailedException("Invalid UID error:" + sqle.getMessage());
			}

			C_VOLUME = rst.getString(i++);
			C_ARCHIVE = rst.getString(i++);

			Iterator iter = pList.iterator();
			while (iter.hasNext()) {
				MappedItem element = (MappedItem) iter.next();

					
				// isDate was fixed when the item was built, so date columns are read with getDate
				// even if the current value is null.
				if (element.isDate)
				{
					element.value = (Date)rst.getDate(i++);
				}
				else
					element.value = rst.getString(i++);
			}
			
		}

		/**
		 * A null UID is rejected here; doImport counts that row as a failure and stops.
		 */
		protected void populateUID(String uid, int secondaryuid) throws CommandFailedException
		{
			if (uid == null)
				throw new CommandFailedException("Invalid null UID string");
			
			this.UID = uid;
			secondaryUID = secondaryuid;
		}

		/**
		 * Adds SearchableType only for the three WG4 archived MIME types, mapping each to the
		 * plain master clip, sequence or subclip type. Any other or missing type leaves the list
		 * unchanged.
		 */
		private void addSearchableClipType(PropertyList propertyList)
		{
			
			Object type = propertyList.get(PropertyKey.MIMETYPE_FORWARD);
			if (type != null )
			{
				String migratedClipType = null;
				if (type.equals(AvConstants.AB_PROPERTY_MIME_TYPE_WG4ARCHIVEDMASTERCLIP))
				{
					migratedClipType = AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP;
				}
				else if (type.equals(AvConstants.AB_PROPERTY_MIME_TYPE_WG4ARCHIVEDSEQUENCE))
				{
					migratedClipType = AvConstants.AB_PROPERTY_MIME_TYPE_SEQUENCE;
				}
				else if (type.equals(AvConstants.AB_PROPERTY_MIME_TYPE_WG4ARCHIVEDSUBCLIP))
				{
					migratedClipType = AvConstants.AB_PROPERTY_MIME_TYPE_SUBCLIP;
				}
				else return;

				propertyList.put(SearchableType, migratedClipType);
			}
		}
		

		/**
		 * Builds the property set used both for creating an asset and for overwriting an existing
		 * one.
		 */
		public PropertyList toPropretyList()
		{
			PropertyList propertyList = new PropertyList();
			
			Iterator iter = pList.iterator();
			
			while (iter.hasNext()) {
				MappedItem element = (MappedItem) iter.next();
				// Null column values are left out, so on an overwrite they do not replace the
				// existing properties.
				if (element.value == null)
					continue;
				
				if (element.isDate)
				{
					// format conversion
					propertyList.put( element.property, Instant.valueOf( (Date)element.value ) );
				}
				else
					propertyList.put( element.property, element.value );
			}

			// The archive, volume, secondary UID and original WG4 UID are always written.
			propertyList.put(AvPropertyKeys.WG4ARCHIVEIDFORWARD, C_ARCHIVE);
			propertyList.put(AvPropertyKeys.WG4ARCHIVETAPEIDFORWARD, C_VOLUME);
			propertyList.put(SECONDARYUID, secondaryUID);
			propertyList.put(WG4UID, UID);
			
			addSearchableClipType( propertyList );
			
			return propertyList;
		}
		
		@Override
		public String toString()
		{
			// Returns the display name read from the first mapped column; this is the text shown
			// in the per-clip progress message.
			String name = (String) (pList.size() >0 ? pList.get(0).value : "");
			return name;
		}
	}
	
	/**
	 * Pairs a select-list expression with the property key it fills and the value read for the
	 * current row.
	 */
	private class MappedItem
	{
		public String DBColName;
		public PropertyKey property;
		public Object value;
		public final boolean isDate;
		public MappedItem (@NonNls String DBColName, PropertyKey property, Object value)
		{
			this.DBColName = DBColName;
			this.property = property;
			this.value = value;
			// The type of the initial value decides once whether the column is treated as a date.
			// That is why the three date items are built with a Date default.
			this.isDate = (value instanceof Date);
		}
	}

	
	
}
