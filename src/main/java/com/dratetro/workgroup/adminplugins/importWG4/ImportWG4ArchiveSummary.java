/*
 * Sends a summary of the archive to the listener as four localized messages: a title, then the
 * counts of master clips, sequences and subclips. Each count comes from the inherited queryItem,
 * which runs the count query given to it. The messages are always sent in that order, and the
 * method returns 0 whatever the counts are.
 */
package com.dratetro.workgroup.adminplugins.importWG4;

import java.sql.Connection;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.JXDK.CommandFailedException;

public class ImportWG4ArchiveSummary extends ImportWG4Summary  {
	
    /**
     * Constructor 
     */
	public ImportWG4ArchiveSummary() {    	
    }
	
	/**
     * Reports the counts of master clips, sequences and subclips found in the archive
     * @param conn a jdbc connection to WG4 db
     * @param response a handler to receive event back
     * @return always 0
     * @throws CommandFailedException
     */
    public int QueryImportItem(Connection conn, ImportWG4ItemListerner response) throws CommandFailedException {

    	response.fireMessage(AdminLocalization.getInstance().getString(
		"com.dratetro.workgroup.adminplugins.importWG4.ImportWG4ArchiveSummary.queryImportItem.title"));
	

    	// Each count covers only rows whose C_DELETED_DATE is null, and counting distinct C_UID
    	// values makes an item spread over several rows count once; the three queries differ only
    	// in the C_A_Type value (MM, CM, SM).
    	response.fireMessage(AdminLocalization.getInstance().formatMessage(
		"com.dratetro.workgroup.adminplugins.importWG4.ImportWG4ArchiveSummary.queryImportItem.masterClipsFound", 
		new Object[] {
            queryItem(conn, "Select count(distinct C_UID) from avid where C_DELETED_DATE is null and C_A_Type='MM'")
            }));
    	
    	response.fireMessage(AdminLocalization.getInstance().formatMessage(
           	"com.dratetro.workgroup.adminplugins.importWG4.ImportWG4ArchiveSummary.queryImportItem.sequencesFound",
    		new Object[] {
    		queryItem(conn, "Select count(distinct C_UID) from avid where C_DELETED_DATE is null and C_A_Type='CM'")
		    }));
    	
    	response.fireMessage(AdminLocalization.getInstance().formatMessage(
    		"com.dratetro.workgroup.adminplugins.importWG4.ImportWG4ArchiveSummary.queryImportItem.subclipsFound",
    		new Object[] {
    		queryItem(conn, "Select count(distinct C_UID) from avid where C_DELETED_DATE is null and C_A_Type='SM'")
		    }));

    	return 0;
    }

}
