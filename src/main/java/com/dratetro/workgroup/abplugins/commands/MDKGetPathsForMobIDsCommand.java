/*
 * Command that looks up path strings for a list of mob IDs through a media-indexer connection
 * chosen by workgroup name; workgroup and mob IDs must be set before execute.
 */
package com.dratetro.workgroup.abplugins.commands;

import com.dratetro.workgroup.abplugins.util.DefaultMediaIndexerConnection;
import com.dratetro.workgroup.abplugins.util.MediaIndexerConnection;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.params.Param;

public class MDKGetPathsForMobIDsCommand implements Command, Param
{
    private String workgroup;
    private List<String> mobIDs;

    /**
     * Workgroup and mob IDs start as null and must be set before execution.
     */
    public static MDKGetPathsForMobIDsCommand create()
    {
        return CommandFactory.getInstance().createParam(MDKGetPathsForMobIDsCommand.class);
    }

    public String getWorkgroup() {
        return workgroup;
    }

    public void setWorkgroup(String workgroup) {
        this.workgroup = workgroup;
    }

    public List<String> getMobIDs() {
        return mobIDs;
    }

    public void setMobIDs(List<String> mobIDs) {
        // Stored by reference, not copied.
        this.mobIDs = mobIDs;
    }

    @Override
    public Object execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        return executeMDKGetPathForMobIDsCommand(handler, node);
    }

    /**
     * The mob IDs are copied before the call, so the connection cannot alter this command's list,
     * and the result is copied so the caller gets its own ArrayList; null mobIDs throw
     * NullPointerException from the ArrayList constructor.
     */
    public List<String> executeMDKGetPathForMobIDsCommand(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {

        MediaIndexerConnection miConnection = DefaultMediaIndexerConnection.getConnection(getWorkgroup());
        List<String> pathes = miConnection.getPathById(new ArrayList<String>(getMobIDs()));
        return new ArrayList<String>(pathes);
    }


    /**
     * Shallow copy: the clone shares the same mobIDs list and workgroup string.
     */
    public Object clone()
    {
        try
        {
            MDKGetPathsForMobIDsCommand clone = (MDKGetPathsForMobIDsCommand) super.clone();

            /*
                Do not throw any exceptions during cloning!
             */

            return clone;
        }
        catch (CloneNotSupportedException ex)
        {
            throw new AssertionError(ex);
        }
    }
}
