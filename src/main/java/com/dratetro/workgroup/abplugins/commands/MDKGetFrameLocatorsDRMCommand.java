/*
 * Builds a command that, when executed, checks its mob IDs and reference node and returns a
 * container wrapping a streaming object; the bulk lookup itself only runs when that object's write
 * method is called. write resolves the project from the reference node and fetches master mob info
 * for every mob ID in one bulk call. It asks for handle-0 and/or handle-1 anonymous properties
 * according to the handle filter and parses each returned value as a FrameLocator. For each
 * property it writes one variant pair (a key list and a list of name/value pairs), then writes a
 * delimiter pair at the end. On failure it writes a single variant carrying the exception instead
 * of the delimiter. The filter, mob ID list and node are handed to the streaming object when
 * execute runs.
 */
package com.dratetro.workgroup.abplugins.commands;

import com.dratetro.workgroup.abplugins.metadata.FrameLocator;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.JXDK.ref.ObjectMoniker;
import net.lorrerel.common.Pair;
import net.lorrerel.console.mdk.MDKDelimiter;
import net.lorrerel.console.mdk.MDKVariantStubContainer;
import net.lorrerel.console.mdk.hppObjects.MDKHPPBaseVariantArrayOfVariantPairsObject;
import net.lorrerel.console.mdk.hppObjects.MDKHPPVariantObject;
import net.lorrerel.console.mdk.hppObjects.MDKHPPVariantPairObject;

public class MDKGetFrameLocatorsDRMCommand implements Command<MDKVariantStubContainer>, Param
{
    /**
     * -1 asks for both handles; setHandleFilter keeps this at -1, 0 or 1.
     */
    private int handleFilter = -1;
    /**
     * Stays null until setMobIds is called; execute rejects a null or empty list.
     */
    private List<String> mobIds = null;
    private Node refNode = null;

    /**
     * Instances are made through CommandFactory.createParam in the static factory rather than with
     * new.
     */
    protected MDKGetFrameLocatorsDRMCommand()
    {
       //nothing to do here
    }

    /**
     * Same as createMDKGetFrameLocatorsDRMCommand.
     */
    public static MDKGetFrameLocatorsDRMCommand create(List<String> mobs,
            Node reference)
    {
        return createMDKGetFrameLocatorsDRMCommand(mobs, reference);
    }

    public static MDKGetFrameLocatorsDRMCommand createMDKGetFrameLocatorsDRMCommand(
            List<String> mobs,
            Node reference)
    {
        // The filter keeps its default of -1 (both handles) unless setHandleFilter is called
        // afterwards.
        MDKGetFrameLocatorsDRMCommand command = CommandFactory.getInstance()
                    .createParam(MDKGetFrameLocatorsDRMCommand.class);
        command.setMobIds(mobs);
        command.setReferenceNode(reference);
        return command;
    }

    /**
     * Any other value, such as 2 or -5, falls back to -1 rather than failing, so a bad filter
     * widens the query to both handles.
     */
    public void setHandleFilter(int filter) {
        //parameter -1= return all handels, 0= only handle 0, 1= only handle 1
        if (filter == 0 || filter == 1)
        {
            handleFilter = filter;
        }
        else
        {
            handleFilter = -1;
        }
    }

    public int getHandleFilter() {
        return handleFilter;
    }


    public void setMobIds(List<String> mobs)
    {
        // Copied, so later edits to the caller's list don't change what is queried; a null
        // argument throws NullPointerException from the ArrayList constructor.
        mobIds = new ArrayList<String>(mobs);
    }

    public List<String> getMobIds()
    {
        // Returns the internal list itself, so changes made through it affect what execute passes
        // on.
        return mobIds;
    }

    /**
     * The moniker is resolved straight away; a resolution failure surfaces here as
     * CommandFailedException and leaves refNode unchanged.
     */
    public void setReferenceMoniker(String mon) throws CommandFailedException
    {
        ObjectMoniker moniker = new ObjectMoniker(mon);
        refNode = moniker.resolve();
    }

    /**
     * Rebuilds the moniker from the current node on every call.
     */
    public String getReferenceMoniker() throws CommandFailedException
    {
        ObjectMoniker moniker = new ObjectMoniker(refNode);
        return moniker.toString();
    }

    public void setReferenceNode(Node node)
    {
        refNode = node;
    }

    public Node getReferenceNode()
    {
        return refNode;
    }



    /**
     * No querying happens here; it only validates and wraps. The project used later comes from the
     * reference node stored on this command.
     */
    public MDKVariantStubContainer execute(ResponseHandler handler, Node node)
            throws
            CommandFailedException, OperationVetoException
    {
        // A fresh default handler is used when none is given, so the streaming object always has
        // one to pass to the bulk command.
        if (handler == null)
            handler = new ResponseHandler();

        if (mobIds == null || mobIds.isEmpty())
            throw new CommandFailedException("no mobIds specified");

        if (refNode == null)
            throw new CommandFailedException("no reference node specified");

        // Hands over the current filter, the internal list reference and the node.
        MDKHPPGetFrameLocatorsDRMObject hppObject = new MDKHPPGetFrameLocatorsDRMObject(handler, mobIds, refNode, handleFilter);

        return new MDKVariantStubContainer(hppObject);
    }

    /**
     * super.clone is shallow, so mobIds gets its own copy to keep clones from sharing one list;
     * refNode stays shared.
     */
    public Object clone()
    {
        try
        {
            MDKGetFrameLocatorsDRMCommand clone = (MDKGetFrameLocatorsDRMCommand) super.clone();

            if (mobIds != null)
                clone.mobIds = new ArrayList<String>(mobIds);

            return clone;
        }
        catch (CloneNotSupportedException ex)
        {
            // Turned into an unchecked AssertionError so clone declares no checked exception.
            throw new AssertionError(ex);
        }
    }

    ////////////////////////////////////////////////////////////
    //
    // MDKHPPGetFrameLocatorsDRMObject
    //
    ////////////////////////////////////////////////////////////


    private class MDKHPPGetFrameLocatorsDRMObject extends MDKHPPBaseVariantArrayOfVariantPairsObject
    {
        /**
         * These shadow the outer fields of the same names and hold the values given at execute
         * time.
         */
        private int handleFilter;
        private List<String>  mobIds;
        private Node refNode;
        private ResponseHandler handler;


        public MDKHPPGetFrameLocatorsDRMObject(ResponseHandler h,
                List<String> mobs,
                Node node,
                int filter)
        {
            super();
            handler = h;
            mobIds = mobs;
            refNode = node;
            handleFilter = filter;
        }


        /**
         * Output is a run of variant pairs, one per returned anonymous property, ended by a
         * delimiter pair; on failure only one exception variant follows whatever was already
         * written.
         */
        public void write(DataOutputStream os) throws IOException
        {

            try
            {
                int mob;
                int numberOfMobs;

                // One MasterMobInfoGet is built per mob ID, in list order.
                ProjectNode project = JXDKUtilities.getProjectNode(refNode);
                List<MasterMobInfoGet> masterMobInfoGetObjects = new ArrayList<MasterMobInfoGet> ();
                numberOfMobs = mobIds.size();
                for (mob = 0; mob < numberOfMobs; mob++)
                {
                    masterMobInfoGetObjects.add(new MasterMobInfoGet(project, mobIds.get(mob)));
                }
                GetMasterMobInfoBulkCommand getCmd = GetMasterMobInfoBulkCommand.create(masterMobInfoGetObjects);
                AnonymousPropertyList apProps = new AnonymousPropertyList();
                // Filter -1 requests both HANDLE_0 and HANDLE_1, 0 only HANDLE_0, 1 only HANDLE_1.
                if(handleFilter == -1 || handleFilter == 0)
                    apProps.putKey(AnonymousPropertyKey.HANDLE_0);
                if(handleFilter == -1 || handleFilter == 1)
                    apProps.putKey(AnonymousPropertyKey.HANDLE_1);
                getCmd.setAnonymousProperties(apProps);

                MasterMobInfoBulkResultGet getResult = getCmd.executeGetMasterMobInfoBulk(handler, project);
                // Output follows the iteration order of this map's key set, not the order of
                // mobIds; values are cast, and a wrong type lands in the ClassCastException
                // handler.
                Map masterMobInfos = getResult.getMasterMobInfos();
                Set keys = masterMobInfos.keySet();
                Iterator it = keys.iterator();
                while (it.hasNext())
                {
                    String mobId = (String) it.next();
                    MasterMobInfoBulkResultGet.MasterMobInfoResultGet mobInfo = (MasterMobInfoBulkResultGet.MasterMobInfoResultGet)masterMobInfos.get(mobId);
                    AnonymousPropertyList aaProps = mobInfo.getAnonymousProps();
                    Set valKeys = aaProps.keySet();
                    Iterator itKey = valKeys.iterator();
                    while (itKey.hasNext())
                    {
                        AnonymousPropertyKey apKey = (AnonymousPropertyKey) itKey.next();
                        // Key list is [property id, mob ID, handle]; for example, a handle-1
                        // property on mob "m1" gives [id, "m1", 1].
                        ArrayList list = new ArrayList();
                        list.add(apKey.getId());
                        list.add(mobId);
                        list.add(new Integer(apKey.getHandle()));
                        String apValue = aaProps.getString(apKey);

                        // Each property of the parsed locator becomes a Pair of its name and
                        // string value.
                        FrameLocator frameLocator = new FrameLocator(apValue);
                        PropertyMap mapValues = frameLocator.getProperties();
                        Set flKeys = mapValues.keySet();
                        Iterator itFLKey= flKeys.iterator();
                        ArrayList propList = new ArrayList();
                        while (itFLKey.hasNext())
                        {
                            PropertyKey propKey = (PropertyKey)itFLKey.next();
                            String sKey = propKey.getPropertyName();
                            String sValue = mapValues.getString(propKey);
                            Pair keyValue = new Pair(sKey, sValue);
                            propList.add(keyValue);
                        }


                        MDKHPPVariantObject hppList = new MDKHPPVariantObject(
                                sessionId, 0L, list);
                        MDKHPPVariantObject hppPropList = new MDKHPPVariantObject(
                                sessionId, 0L, propList);
                        MDKHPPVariantPairObject hppPair = new MDKHPPVariantPairObject(
                                hppList, hppPropList);
                        // Pairs are written as they are built, so if a later property fails,
                        // earlier pairs are already on the stream before the exception variant.
                        hppPair.write(os);
                    }
                }
            }
            catch (CommandFailedException ex)
            {
                // A stream error wrapped as the cause is rethrown as IOException so transport
                // failures reach the caller instead of being encoded as a result.
                Throwable cause = ex.getCause();
                if (cause instanceof IOException)
                {
                    throw (IOException) cause;
                }
                // The failure is sent to the client as a variant; return skips the delimiter pair.
                MDKHPPVariantObject variant = new MDKHPPVariantObject(sessionId, 0L,ex);
                variant.write(os);
                return;
            }
            catch (OperationVetoException ex)
            {
                MDKHPPVariantObject variant = new MDKHPPVariantObject(sessionId, 0L,ex);
                variant.write(os);
                return;
            }
            catch (ClassCastException ex)
            {
                MDKHPPVariantObject variant = new MDKHPPVariantObject(sessionId, 0L,ex);
                variant.write(os);
                return;
            }
            catch (Exception ex)
            {
                // Catches any other checked or runtime failure and reports it the same way.
                MDKHPPVariantObject variant = new MDKHPPVariantObject(sessionId, 0L,ex);
                variant.write(os);
                return;
            }

            // The end marker puts the delimiter on both sides of a pair and is written only when
            // every property was written without error.
            MDKHPPVariantObject var =
                new MDKHPPVariantObject(sessionId,
                                        0L,
                                        MDKDelimiter.getInstance());
            MDKHPPVariantPairObject varPair = new MDKHPPVariantPairObject(var, var);
            varPair.write(os);
        }
    }

}
