/*
 * Imports WG4 catalogs into a project. Each catalog name (cattype 0, catid above 10) becomes a
 * folder under a target root node, and each mob row that catalogcontent lists for that catalog is
 * imported into that folder by one reused ImportWG4Clips instance. getSelection lists the catalog
 * names and setSelection stores a chosen subset in selectedList; doImport uses that subset, or
 * every catalog when none was set. Running totals of imported and failed clips are kept in
 * inherited fields and reported once all catalogs are done. getTargetRootNode and
 * getWG4MobListFromCatalog are hooks that let a subclass change the destination and the source of
 * the clips.
 */
package com.dratetro.workgroup.adminplugins.importWG4;

import com.dratetro.workgroup.abplugins.hm.AvFolder;
import com.dratetro.workgroup.abplugins.util.AvConstants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.Log;

public class ImportWG4Catalogs extends ImportWG4Items {

    /**
     * Constructor 
     */
	public ImportWG4Catalogs() {
		// The count query uses the same filter as the name queries used by getSelection and
		// doImport, so the count and the listed catalogs match.
		super("select count(*) from catalog where cattype=0 and catid > 10");
		name = AdminLocalization.getInstance().getString(
		"com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Catalogs.Name");

	}
	public int QueryImportItem(Connection conn,ImportWG4ItemListerner response)  throws CommandFailedException {
		// Runs the inherited count query, then passes this item to the listener so it can read the
		// result, and returns the inherited total field.
		super.QueryImportItem( conn, response);
	    response.fireQueryResultUpdated(this);
	    return total;
	}
	
	 /**
     * Users are allowed to pick selected imports
     * @param c a jdbc connection to WG4 db
     * @param response a handler to receive event back
     * @return the catalog names available for selection
     * @throws OperationVetoException
     * @throws CommandFailedException
     */
    public List getSelection(Connection c, ImportWG4ItemListerner response) 
    		throws OperationVetoException, CommandFailedException 
    {
    	String sql="select catname from catalog where cattype=0 and catid > 10";
    	List cats = getItems(c, sql, response);  
    	return cats;
    }
    
    
    /**
     * Users are allowed to pick selected imports
     * @param selections the list of selected items
     * @param response a handler to receive event back
     * @throws OperationVetoException
     * @throws CommandFailedException
     */
    public void setSelection(List selections, ImportWG4ItemListerner response) 
    		throws OperationVetoException, CommandFailedException 
    {
    	// The list is stored by reference, not copied; while selectedList stays null, doImport
    	// falls back to importing every catalog.
    	selectedList = selections;
    }
    
	public int doImport(Connection c, Node p, ImportWG4ItemListerner response) 
		throws OperationVetoException, CommandFailedException {	 
	    resultStr=AdminLocalization.getInstance().getString(
			"com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.Loading");
		response.fireImportStart("");

		// The root is taken from the project that contains p, not from p itself; by default this
		// is the project's catalogs node.
		FolderNode target = getTargetRootNode(JXDKUtilities.getProjectNode(p));
		// A single clip importer is created once, and setMobrowid points it at each mob row in
		// turn, so its query and row id always refer to the current clip.
		ImportWG4Clips importClip= new ImportWG4Clips(0);
		
		// use the selected catalogs, or all catalogs when nothing was selected
		List catalogList = 
			selectedList!=null? selectedList : 
				getItems(c, "select catname from catalog where cattype=0 and catid > 10", response);  
		
		writeToTextBox(response, AdminLocalization.getInstance().formatMessage(
			"com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Catalogs.doImport.message.processingCatalogs",
			new Object[] {
			catalogList.size()
		}));

		// The totals are reset here, so a second doImport call on the same instance does not add
		// to the figures from an earlier run.
		totalClipsImported = 0;
		totalClipsFailedToImported=0;
		
		for (int i=0; i < catalogList.size(); ++i) {
			String catname = (String) catalogList.get(i);
			List mobList = getWG4MobListFromCatalog(c , response, catname);
			
			FolderNode thisCatalog = null;
			try {
				// If a catalog folder cannot be created, the failure is reported and rethrown,
				// which stops the import of every remaining catalog.
				thisCatalog = AvFolder.createFolderNode(target, catname, AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER);
			}catch ( CommandFailedException ex){
				writeToTextBox(response, AdminLocalization.getInstance().formatMessage(
					"com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Catalogs.doImport.message.failedToCreateCatalog",
					new Object[] {
						catname 
				}));
				throw ex; 
			}

			// i is zero-based here, so the first catalog is reported with index 0.
			writeToTextBox(response,  AdminLocalization.getInstance().formatMessage(
				"com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Catalogs.doImport.message.importingCatalogCompleted",
				new Object[] {
				catname, i ,catalogList.size() 
			}));

			for (int j=0; j < mobList.size(); ++j) {
				int mobrowid = ((Integer)mobList.get(j)).intValue();
				try {
					// Uses a message key from ImportWG4Workspaces; j+1 makes the clip position
					// one-based for the user.
					SendMGS(response, AdminLocalization.getInstance().formatMessage(
						"com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Workspaces.doImport.message.importingClips",
						new Object[] {
						(j+1) ,  mobList.size() , catname, totalClipsImported
					}));
					
					Log.writeDebug("Processing mobid=" + mobrowid +" from="+catname);
					importClip.setMobrowid(mobrowid);
					int count = importClip.doImport(c, thisCatalog, response);
					// A positive count adds that many clips, a negative count adds one failure,
					// and 0 (clip skipped or not imported) changes neither total; for example,
					// results 1, 0 and -1 give 1 imported and 1 failed.
					if (count>0) totalClipsImported+=count;
					else if (count<0) totalClipsFailedToImported++;
				} 
				catch (OperationVetoException ve){
					Log.writeDebug("Processing mobid=" + mobrowid +" from="+catname);
					// A veto is rethrown and ends the whole import, while a CommandFailedException
					// below is counted as one failure and the loop moves on to the next clip.
					throw ve;	
				}
				catch(CommandFailedException e) {
					Log.writeError("Error processing mobid=" + mobrowid +" from="+catname);
					totalClipsFailedToImported++;
				} 
			} 
		}
		
		writeToTextBox(response, AdminLocalization.getInstance().formatMessage(
				"com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Catalogs.doImport.message.clipsSuccessfullyImported",
				new Object[] {
				totalClipsImported, catalogList.size(), totalClipsFailedToImported }));
		// The totals are given only in the message above; the return value is always 0.
		return 0;

	}

	///Hooks that subclasses may override	
	////////////////////////////////////////////////////////////////////////////////
	protected FolderNode getTargetRootNode(ProjectNode p) throws CommandFailedException{
		return AvFolder.getCatalogsNode(p);
	}	
	
	protected List getWG4MobListFromCatalog(Connection c, ImportWG4ItemListerner response, String catname) 
				throws CommandFailedException {
		ArrayList al = new ArrayList();
		// The catalog name passes through toSQLString before it is placed inside the quoted
		// literal.
		String sql = "select a.fmobrowid from catalogcontent a, catalog b where a.fcatid=b.catid and b.catid > 10 "
				+ "and b.catname='" + toSQLString(catname)
				+ "'";
		try {
			ResultSet rst = this.executeSQL(c, sql);
			while (rst.next()) {
				// Each fmobrowid is boxed as an Integer, which doImport unboxes when it walks the
				// list.
				al.add(new Integer(rst.getInt(1)));
			}
			// The statement is closed only on the success path; an SQLException is logged and
			// rethrown wrapped in CommandFailedException.
			rst.getStatement().close();
			return al;
		} catch (SQLException e) {
			Log.write(e);
			throw new CommandFailedException(e);
		}
	}
}
