/*
 * Imports WG4 catalogs as folders under the project's workspaces node, then imports each catalog's
 * clips into its new folder. The constructor's count query feeds the inherited QueryImportItem,
 * which reports the total to the listener. setSelection stores chosen catalog names. doImport uses
 * those names, or fetches every name from the same catalog function when none were set. For each
 * name it looks up the clip row ids, creates a folder and passes each id to one reused
 * ImportWG4Clips instance, then reports the imported and failed totals.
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

public class ImportWG4Workspaces extends ImportWG4Items {
	public ImportWG4Workspaces()
	{		
		// Counts the same rows whose catname column getSelection and doImport list, so the
		// reported total matches the default workspace list.
		super("select count(*) from fngetcatalog(N'administrator',1,1)");
		name = AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Workspaces.Name");
	}
	

	public  int  QueryImportItem(Connection c, ImportWG4ItemListerner response)
	throws CommandFailedException
	{
		super.QueryImportItem(c,response);

		response.fireQueryResultUpdated(this);
		return total;
	}
	
	 public List getSelection(Connection c, ImportWG4ItemListerner response)throws OperationVetoException,CommandFailedException
	 {
	    List cats ;
	    cats = getItems(c,"select catname from fngetcatalog(N'administrator',1,1)",response);
	    return cats;	
	 }
	 
	 
       public void setSelection(List selections, ImportWG4ItemListerner response)throws OperationVetoException,CommandFailedException
    {
    	// The stored list stays in place for later doImport calls; a null selection means every
    	// catalog is imported.
    	selectedList = selections;   	
    }	 
	 
   
	public int doImport(Connection c, Node p, ImportWG4ItemListerner response)
		throws OperationVetoException,CommandFailedException
	{
		resultStr = AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.Loading");
		response.fireImportStart("");
	    List wsList = null;
	    FolderNode target = getTargetRootNode(JXDKUtilities.getProjectNode(p));
	    // A single clip importer is reused; its row id is replaced before each doImport call
	    // inside the clip loop.
	    ImportWG4Clips importClip = new ImportWG4Clips(0);
	    if( selectedList == null)
	    {
	    	wsList = getItems(c,"select catname from fngetcatalog(N'administrator',1,1)",response);
	    }
	    else
	    	wsList = selectedList;

	    writeToTextBox(response, AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Workspaces.doImport.message.processingWorkspaces", new Object[] {wsList.size()}));
	    
		totalClipsImported =0;
		totalClipsFailedToImported =0;
	    for(int i=0;i<wsList.size();i++ )
	    {
	    	String wsname=  (String)wsList.get(i);
	    	// Row ids are looked up with the raw catalog name before any leading underscore is
	    	// stripped, so "_News" is queried as "_News" but its folder is named "News".
	    	List  mobList =getWG4MobListFromWS(c,response,wsname);
	    	if( wsname.startsWith("_"))
	    	{
	    		wsname = wsname.substring(1,wsname.length());
	    	}
	    	
	    	FolderNode thisCatalog = null;
	    	try {
		    	thisCatalog  = AvFolder.createFolderNode(target, wsname,AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER );
	    	} catch (CommandFailedException ex) {
	    		writeToTextBox(response, AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Workspaces.doImport.message.failedToCreateWorkspace", new Object[] {wsname}));
	    		
	    		// Rethrowing ends the whole import, so later workspaces in the list are not
	    		// processed.
	    		throw ex;
	    	}
	    	
	    	// The index i is zero-based, so the first workspace is reported as 0 of the list size.
	    	writeToTextBox(response, AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Workspaces.doImport.message.importingWorkspaceCompleted", new Object[] { wsname, i, wsList.size()}));
	        for(int j=0;j< mobList.size();j++)
	        {
	            	  int mobrowid = ((Integer )mobList.get(j)).intValue();
		    		  
		    		  try {
		    	    	  SendMGS(response, AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Workspaces.doImport.message.importingClips", new Object[] { ( j+1), mobList.size(), wsname, totalClipsImported}));
		    	    	  
		    	    	  Log.writeDebug("Processing mobid=" + mobrowid + " from=" + wsname);
		    	    	  importClip.setMobrowid(mobrowid);
		    	    	  int count = importClip.doImport(c,thisCatalog, response);
		    	    	  // A positive count adds to the imported total, a negative one counts as
		    	    	  // a single failure, and zero changes neither counter.
		    	    	  if( count > 0)
		    	    	  {
		    	    		  totalClipsImported += count;
		    	    	  }
		    	    	  else if( count < 0)
		    	    	  {
		    	    		  totalClipsFailedToImported++;
		    	    	  }
	                } catch (OperationVetoException ve) {
                     	Log.writeDebug("Processing mobid=" + mobrowid + " from=" + wsname);
                     	throw ve;
	    		  	}catch(CommandFailedException e) {
	    		  		Log.writeError("Error during processing mobid=" + mobrowid + " from=" + wsname);
	    		  		totalClipsFailedToImported++;
	    		  	}
	            }	        
         }
	    
		 writeToTextBox(response, AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Workspaces.doImport.message.clipsSuccessfullyImported", new Object[] {totalClipsImported,  wsList.size() , totalClipsFailedToImported}));	         
		 return 0;
	}
	/**
	 * Protected, so a subclass can place the created folders under another root.
	 */
	protected FolderNode getTargetRootNode(ProjectNode p)
	throws CommandFailedException	{
		return AvFolder.getWorkspacesNode(p);
	}
	
	
	protected List  getWG4MobListFromWS(Connection c,ImportWG4ItemListerner response,String catname)throws CommandFailedException
	{
		ArrayList al = new ArrayList();
		// The name passes through toSQLString before it is placed inside the N'' literal, and only
		// catalogs with catid above 10 are matched.
		String sql = "select a.fmobrowid from catalogcontent a, catalog b where a.fcatid=b.catid and b.catid > 10 and b.catname=N'" + toSQLString(catname) +"'";
		try {
			ResultSet rst=executeSQL(c,sql);
			while(rst.next())
			{
				al.add( new Integer(rst.getInt(1))) ;
			}

			rst.getStatement().close();
		}catch( SQLException e)
		{
			Log.write(e);
			throw new CommandFailedException(e);
		}
		return al;
	}

}
