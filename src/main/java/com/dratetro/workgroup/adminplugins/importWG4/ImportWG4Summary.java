/*
 * Reports clip statistics for a WG4 database instead of importing anything. QueryImportItem runs
 * seven count queries on the mob table, each filtered by a type and appcode pair, and sends a
 * title followed by one localized line per count to the listener. doImport does nothing and
 * returns 0. The base count query is never run, because the override does not call the base
 * QueryImportItem.
 */
package com.dratetro.workgroup.adminplugins.importWG4;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.common.Log;

public class ImportWG4Summary extends ImportWG4Items
{

    public ImportWG4Summary()
    {
        super("");
        // Display name returned by toString.
        name = AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Summary.Name");
    }

    public int QueryImportItem(Connection conn, ImportWG4ItemListerner response) throws CommandFailedException
    {

        // Lines are sent in a fixed order: title, then master clips, subclips, sequences, effects,
        // motion effects, groups and rendered effects, with each count fetched by its own query.
        response.fireMessage(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Summary.queryImportItem.title.clipStatistics"));
        response.fireMessage(AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Summary.queryImportItem.masterClipsFound", new Object[]{queryClipCountByType(conn, "Select count(*) from mob where type=2 and appcode = '0'")}));
        response.fireMessage(AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Summary.queryImportItem.subclipsFound", new Object[]{queryClipCountByType(conn, "Select count(*) from mob where type=1 and appcode = '2'")}));
        response.fireMessage(AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Summary.queryImportItem.sequencesFound", new Object[]{queryClipCountByType(conn, "Select count(*) from mob where type=1 and appcode = '0'")}));
        response.fireMessage(AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Summary.queryImportItem.effectsFound", new Object[]{queryClipCountByType(conn, "Select count(*) from mob where type=1 and appcode = '3'")}));
        response.fireMessage(AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Summary.queryImportItem.motionEffectsFound", new Object[]{queryClipCountByType(conn, "Select count(*) from mob where type=1 and appcode = '6'")}));
        response.fireMessage(AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Summary.queryImportItem.groupsFound", new Object[]{queryClipCountByType(conn, "Select count(*) from mob where type=1 and appcode = '4'")}));
        response.fireMessage(AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Summary.queryImportItem.renderedEffectsFound", new Object[]{queryClipCountByType(conn, "Select count(*) from mob where type=2 and appcode = '1'")}));

        // total is not updated here, so getTotal keeps its initial 0.
        return 0; // Nothing to return
    }

    /**
     * Returns the first column of the first row, or 0 when there are no rows. The result set is
     * closed here with its statement.
     */
    protected int queryClipCountByType(Connection conn, String sql) throws CommandFailedException
    {
        ResultSet rst;

        int totalMobs = 0;

        try
        {

            rst = executeSQL(conn, sql);
            if (rst != null)
            {
                if (rst.next())
                {
                    totalMobs = rst.getInt(1);

                }
                rst.getStatement().close();
            }
        }
        catch (SQLException e)
        {
            // Unlike queryItem, the SQLException is logged before it is wrapped and rethrown.
            Log.write(e);
            throw new CommandFailedException(e);
        }
        return totalMobs;  //Returns 0 if not Found.
    }

    /**
     * Nothing is imported for a summary; the connection and node are not used.
     */
    public int doImport(Connection c, Node node, ImportWG4ItemListerner response) throws OperationVetoException
    {
        return 0;
    }

}
