/*
 * Imports WG4 projects as folders: each project becomes a top-level folder with a subfolder per
 * bin. Each clip row listed for that project and bin is imported into the bin folder through one
 * reused ImportWG4Clips. The caller may first fetch the project names with getSelection and pass a
 * chosen subset to setSelection; otherwise doImport imports every distinct project.
 * QueryImportItem counts rows of the projects table and then notifies the listener that this
 * unit's result changed.
 */
package com.dratetro.workgroup.adminplugins.importWG4;

import com.dratetro.workgroup.abplugins.hm.AvProject;

import java.sql.Connection;
import java.util.List;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.Log;

public class ImportWG4Projects extends ImportWG4Items
{
    public ImportWG4Projects()
    {
        super("select count(*) from projects");
        // Display name, used by toString and in the count message.
        name = AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Projects.Name");
    }


    /**
     * Offers the distinct project names for the user to choose from.
     */
    public List getSelection(Connection c, ImportWG4ItemListerner response) throws OperationVetoException, CommandFailedException
    {
        List projects = getItems(c, "select distinct project from projects", response);
        return projects;
    }

    public void setSelection(List selections, ImportWG4ItemListerner response) throws OperationVetoException, CommandFailedException
    {
        // Kept as given and read by doImport, which casts each element to String.
        selectedList = selections;
    }


    public int QueryImportItem(Connection conn, ImportWG4ItemListerner response) throws CommandFailedException
    {
        super.QueryImportItem(conn, response);
        // After the base count is stored and reported, the listener is told this unit's result
        // changed.
        response.fireQueryResultUpdated(this);
        return total;
    }

    public int doImport(Connection c, Node node, ImportWG4ItemListerner response) throws CommandFailedException, OperationVetoException
    {

        // Loading status goes out through resultStr with an empty start event, the same way
        // SendMGS works.
        resultStr = AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.Loading");
        response.fireImportStart("");

        // Without a prior setSelection, every distinct project is imported.
        List projects = (selectedList == null ? getItems(c, "select distinct project from projects", response) : selectedList);

        writeToTextBox(response, AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Projects.doImport.message.processingProjects", new Object[]{projects.size()}));

        // Counters are reset on each call, so the final message covers only this run.
        totalClipsImported = 0;
        totalClipsFailedToImported = 0;
        // One clip importer is reused; setMobrowid retargets it before each clip.
        ImportWG4Clips importClip = new ImportWG4Clips(0);
        ProjectNode prj = JXDKUtilities.getProjectNode(node);
        AvProject projectRoot = new AvProject(prj);

        //for each project create folder - top level is project
        for (int i = 0; i < projects.size(); i++)
        {
            String projcetName = (String) projects.get(i);
            // Bins are found per project, skipping rows whose mobrowid is 0; the N prefix marks a
            // Unicode literal and toSQLString doubles any quotes in the name.
            String sql = "select distinct bin from projectlookup where mobrowid != 0 and project =N'" + toSQLString(projcetName) + "'";
            List bins = getItems(c, sql, response);
            // The index i is zero-based, so the first project is reported as 0 of the total.
            writeToTextBox(response, AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Projects.doImport.message.importingProject", new Object[]{projcetName, i, projects.size()}));

            //for each bin create folder
            for (int j = 0; j < bins.size(); j++)
            {
                //Now create the folder for the bin.
                String path = projects.get(i) + "/" + bins.get(j);
                Log.writeDebug("Creating path=" + path);


                FolderNode thisBin = null;
                try
                {
                    // Creates the project/bin path under the project root; if this fails, the path
                    // is reported and the whole import stops.
                    thisBin = projectRoot.create(projects.get(i) + "/" + bins.get(j));
                }
                catch (CommandFailedException ex)
                {
                    writeToTextBox(response, AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Projects.doImport.message.failedToCreateFolder", new Object[]{path}));

                    throw ex;
                }

                // Lists the clip row ids for this exact project and bin, again skipping mobrowid
                // 0.
                sql = "select mobrowid from projectlookup where mobrowid!=0 and project=N'" + toSQLString((String) projects.get(i)) + "'" + " and bin=N'" + toSQLString((String) bins.get(j)) + "'";
                List mobList = getItems(c, sql, response);

                //Now need to import all clips with that sql statement.
                for (int k = 0; k < mobList.size(); k++)
                {
                    // Ids arrive as strings from getItems; a non-numeric value throws
                    // NumberFormatException out of doImport.
                    int id = Integer.parseInt((String) mobList.get(k));
                    try {
                        // k + 1 makes the clip counter one-based, e.g. "1 of 20", alongside the
                        // running imported total.
                        SendMGS(response, AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Projects.doImport.message.importingClips", new Object[]{k + 1, mobList.size(), path, totalClipsImported}));
                        Log.writeDebug("Processing mobid=" + id + " from=" + path);
                        importClip.setMobrowid(id);
                        int count = importClip.doImport(c, thisBin, response);
                        // A positive count adds to the imported total, a negative count records
                        // one failure, and zero changes neither.
                        if (count > 0)
                        {
                            totalClipsImported += count;
                        }
                        else if (count < 0)
                        {
                            totalClipsFailedToImported++;
                        }

                    }
                    catch (OperationVetoException ve)
                    {
                        Log.writeDebug("Processing mobid=" + id + " from=" + path);
                        // A veto stops the whole import and is rethrown, whereas a
                        // CommandFailedException only counts one failure and moves on to the next
                        // clip.
                        throw ve;
                    }
                    catch (CommandFailedException e)
                    {
                        Log.writeError("Error during processing mobid=" + id + " from=" + path);
                        totalClipsFailedToImported++;
                    }

                }
            }

        }

        // Totals cover every processed project; the project count is the size of the list used,
        // selected or full.
        writeToTextBox(response, AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Projects.doImport.message.clipsSuccessfullyImported", new Object[]{totalClipsImported, projects.size(), totalClipsFailedToImported}));


        // Returns 0 whatever the counts; results reach the caller only through listener messages.
        return 0;
    }

}
