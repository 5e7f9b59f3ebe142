package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.commands.GetMasterMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoBulkResultGet;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoBulkResultSet;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoGet;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoSet;
import com.dratetro.workgroup.abplugins.commands.SetMasterMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.util.InterplayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.requests.CreateMobLinksRequest;
import net.lorrerel.JXDK.connection.requests.CreateMobLinksResponse;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.ref.ObjectMoniker;
import net.lorrerel.common.Configuration;

/**
 * Creates master mob links in the container for the factory's handle, either from raw mob IDs or
 * from source nodes and their mob chains.
 */
public class AbCreateMobLinksRequest extends CreateMobLinksRequest
{
    private static final Logger LOG = Logger.getLogger(
                AbCreateMobLinksRequest.class.getName());
    
    /**
     * The chunk size comes from configuration and defaults to 200 entries for each bulk server
     * call.
     */
    private static final int MAX_REQUEST_SIZE = Configuration.getInstance().getInt(
        "com.dratetro.workgroup.abplugins.commands.AvCreateLinksCommand.MaxRequestSize", 200);
    
    private final AbRequestFactory requests;
    
    public AbCreateMobLinksRequest(AbRequestFactory requests)
    {
        this.requests = requests;
    }
    
    @Override
    public CreateMobLinksResponse execute() 
            throws CommandFailedException 
    {
        List<LinkNode> results;
        // Nodes take precedence: when nodes are set, any mob IDs are ignored.
        if (nodes() == null) {
            if (mobIDs() == null && referencedMobIDs() == null) {
                throw new IllegalArgumentException("Neither mobIDs nor nodes");
            }
            results = createLinksForMobIDs();            
        } else {
            results = createAssociations();
        }
        return new AbCreateMobLinksResponse(results);
    }
    
    /**
     * Create MOB info entries for the given MOB IDs. Entries for the IDs from
     * referencedMobIDs() get the "Referenced" flag set, the others get it cleared.
     * 
     * @throws CommandFailedException if a server command fails
     */
    private List<LinkNode> createLinksForMobIDs() throws CommandFailedException
    {
        // Plain IDs come first, then referenced IDs, so position in this list alone decides the
        // "Referenced" flag.
        List<String> mobIDs = new ArrayList<String>();
        int mobIdCount = 0;
        if (mobIDs() != null) {
            mobIDs.addAll(mobIDs());
            mobIdCount = mobIDs.size();
        }
        if (referencedMobIDs() != null) {
            mobIDs.addAll(referencedMobIDs());
        }
        // send the mob infos in chunks of at most MAX_REQUEST_SIZE entries
        int currentMob = 0;
        // With 450 IDs and the default of 200, this sends three calls of 200, 200 and 50 entries.
        // An empty list sends no call.
        for (int i = 0; i < mobIDs.size(); i += MAX_REQUEST_SIZE) {
            List<String> subList = mobIDs.subList(i, Math.min(i + MAX_REQUEST_SIZE, mobIDs.size()));
          
           ParamList inParams = new ParamList();
           inParams.set("Preflight", false);
           inParams.set("RequiredPropertyList", new PropertyList());
    
           ParamList mobParamList = new ParamList();
           for (String mobId : subList) {
               this.addMobInfoParamList(mobParamList, mobId, ++currentMob > mobIdCount);
           }
           inParams.set("MasterMobList", mobParamList);
    
           requests.connection().runCommand(requests.handle(),
                   "NxNServer_WgsSetMasterMobInfoBulk", inParams);
        }
        // This path never returns link nodes, only the server side effect.
        return Collections.emptyList();
    }
    
    /**
     * Add the Parameters for a MOB info to the given ParamList.
     * 
     * @param mobParamList the ParamList to add the info to.
     * @param mobId the ID of the MOB
     * @param referencedAsset the value of the "Referenced" flag
     */
    private void addMobInfoParamList(ParamList mobParamList, String mobId,
            boolean referencedAsset)
    {
        // A single empty list is shared by all the unused update and remove slots of the entry.
        ParamList emptyParam = new ParamList();

        PropertyList propertyList = new PropertyList();
        propertyList.put(PropertyKey.MIMETYPE_DIRECT, "Share");
        propertyList.put(AvPropertyKeys.REFERENCED_ASSET, referencedAsset);

        ParamList mobInfoParamList = new ParamList();
        mobInfoParamList.set("ParentHandle", requests.handle());
        mobInfoParamList.set("MobId", mobId);
        mobInfoParamList.set("PropertyListUpdate", propertyList);
        mobInfoParamList.set("FileMobListUpdate", emptyParam);
        mobInfoParamList.set("FileMobListRemove", emptyParam);
        mobInfoParamList.set("DependencyListUpdate", emptyParam);
        mobInfoParamList.set("DependencyListRemove", emptyParam);
        mobInfoParamList.set("AnonymousPropertyListAdd", emptyParam);
        mobInfoParamList.set("AnonymousPropertyListUpdate", emptyParam);
        mobInfoParamList.set("AnonymousPropertyListRemove", emptyParam);

        mobParamList.add("MasterMob", mobInfoParamList);
    }
    
    /**
     * Collects the source files and every mob reached from their association chains, reads which
     * links already exist, then creates or updates links. Returns the links for the source files
     * only.
     */
    private List<LinkNode> createAssociations() throws CommandFailedException
    {
        FolderNode containerFolder 
            = (FolderNode) AbRequestUtilities.getNodeFromNodeCache(requests);
        ProjectNode projectNode = JXDKUtilities.getProjectNode(containerFolder);
        List<LinkNode> returnNodes = new ArrayList<LinkNode>();
        
        
        // retrieve of a list of MasterMobsInfos (children of the source nodes plus the 
        // source nodes themselves) the names of the source nodes are added serperately 
        // to a seperate list, so that they can be used to find out which links 
        // must be references explicitely
        List<String> parentList = new ArrayList<String>(nodes().size());   
        List<FileNode> nodeList = new ArrayList<FileNode>(nodes().size());   
        List<MasterMobInfoGet> sources = new ArrayList<MasterMobInfoGet>();
        for (Node node : nodes())
        {
            // Nodes that are not files are skipped without any error.
            if (!(node instanceof FileNode))
                continue;
            FileNode origNode = (FileNode) node;
            nodeList.add(origNode);
            parentList.add(origNode.getName());
            MasterMobInfoGet mobInfo = new MasterMobInfoGet(containerFolder, origNode.getName());
            sources.add(mobInfo);
            
            // The collector appends to the shared sources list, so one bulk get covers sources and
            // children. Its own name set is new for each source, so a child reached from two
            // sources is listed twice, and a child with a source's name is listed again.
            CollectChildMobsCmd cc = new CollectChildMobsCmd(containerFolder, sources);
            FileNode aNode = InterplayUtil.resolveNode(origNode);
            NodeFilter nf = AvUtil.ASSOCIATION_FILTER;
            
            // The walk starts only when the resolved node passes the association filter itself.
            if (nf.accept(aNode)) 
            {
                InterplayUtil.walkMobChain(aNode, nf, cc, false);
            }
        }
        try
        {
            // now we have all the source nodes and all of their children
            // and we can retrieve the mimetypes of the targetnodes and 
            // get the LinkNodes of possibly existing Association Link Nodes
            GetMasterMobInfoBulkCommand getMMOBCmd 
                    = GetMasterMobInfoBulkCommand.create(sources);
            // get the Mimetype of all the target nodes, it is needed when
            // creating new Links (i.e. when no Links already exist)
            PropertyList pList = new PropertyList();
            pList.putKey(PropertyKey.MIMETYPE_FORWARD);
            getMMOBCmd.setTargetNodeProperties(pList);
            // get whether the existing links are references
            PropertyList pLinkList = new PropertyList();
            pLinkList.putKey(AvPropertyKeys.REFERENCED_ASSET);
            getMMOBCmd.setLinkNodeProperties(pLinkList);
            MasterMobInfoBulkResultGet getMMOBResult 
                    = getMMOBCmd.executeGetMasterMobInfoBulk(ResponseHandler.NULL_RESPONSE_HANDLER, projectNode);
            Map <String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> 
                    getMMOBNodeMap = getMMOBResult.getMasterMobInfos();

            // now we can create (or update, if already existing)
            // all LinkNodes we need
            PropertyList pListRefTrue = new PropertyList();
            pListRefTrue.put(AvPropertyKeys.REFERENCED_ASSET, true);
            PropertyList pListRefFalse = new PropertyList();
            pListRefFalse.put(AvPropertyKeys.REFERENCED_ASSET, false);
            List<MasterMobInfoSet> copies = new ArrayList<MasterMobInfoSet>();          
            for (Map.Entry<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> entry
                    : getMMOBNodeMap.entrySet()) {
                boolean bSetMobInfo = false;
                
                // calculate, if the Target is one of the Source Nodes
                boolean bCopyExplicit = parentList.contains(entry.getKey());
                // Missing links are always created. An existing link is rewritten only when a
                // source is still marked referenced, so existing child links are left unchanged.
                if ( entry.getValue().getLinkNode() == null) {
                    bSetMobInfo = true;
                } else {
                    // now get the the state of the referenced flag
                    // a source node that is still marked as referenced gets the flag cleared
                    boolean bIsReferencedNow 
                            = entry.getValue().getLinkNodePropertyList().getBoolean(AvPropertyKeys.REFERENCED_ASSET);
                    if (bCopyExplicit && bIsReferencedNow) {
                        bSetMobInfo = true;
                    }
                }
                if (bSetMobInfo) {
                    // add the MMOB link to be created to the copies list
                    MasterMobInfoSet mobInfo = new MasterMobInfoSet(containerFolder, 
                            entry.getKey(), 
                            entry.getValue().getTargetNodePropertyList()
                                    .getString(PropertyKey.MIMETYPE_FORWARD)); 
                    // The two property lists are shared by all entries in the batch.
                    mobInfo.setPropertyUpdateList(bCopyExplicit ? pListRefFalse : pListRefTrue);
                    copies.add(mobInfo);
                }
            }
            
            // now we finally can create the MMOB links
            SetMasterMobInfoBulkCommand setMMOBCmd = SetMasterMobInfoBulkCommand.create(copies);
            // set all the References Links
            MasterMobInfoBulkResultSet setMMOBResult 
                    = setMMOBCmd.executeSetMasterMobInfoBulk(ResponseHandler.NULL_RESPONSE_HANDLER, projectNode);
            Map <String, MasterMobInfoBulkResultSet.MasterMobInfoResultSet>
                    setMMOBNodeMap = setMMOBResult.getResults();
            
            // Results are looked up by source name. A node found in neither map adds no entry, so
            // the result may be shorter than the input.
            for (FileNode origNode : nodeList) {
                ObjectMoniker mon = null;
                if (setMMOBNodeMap.containsKey(origNode.getName())) {
                    // use the node returned by the set call, if it is a link
                    MasterMobInfoBulkResultSet.MasterMobInfoResultSet setResult 
                            = setMMOBNodeMap.get(origNode.getName());
                    // A set result whose return node is not a LinkNode is dropped, and the get
                    // result is not used as a fallback.
                    if (setResult.getReturnNode() instanceof LinkNode)
                        returnNodes.add((LinkNode)setResult.getReturnNode());
                } else if (getMMOBNodeMap.containsKey(origNode.getName())) {
                    // the link already existed, take it from the first bulk call
                    MasterMobInfoBulkResultGet.MasterMobInfoResultGet getResult 
                            = getMMOBNodeMap.get(origNode.getName());
                    returnNodes.add(getResult.getLinkNode());
                }
            }
        } catch (OperationVetoException ex) {
            // A veto from either bulk call is reported as a command failure.
            throw new CommandFailedException(ex);
        }
        return returnNodes;
    }
    
    /**
     * Walk callback that queues one mob info get for each distinct child name it visits. Names
     * seen before are skipped.
     */
    final class CollectChildMobsCmd implements Command<Void>
    {
        private FolderNode container = null;
        private List<MasterMobInfoGet> children = null;
        private Set<String> added = null;
        
        /**
         * Set here but never read by this class.
         */
        PropertyList pList = null;
        
        public CollectChildMobsCmd(FolderNode destContainer, List<MasterMobInfoGet> children)
        {            
            this.container = destContainer;
            this.children = children;
            this.added = new HashSet<String>();
            this.pList = new PropertyList();
            this.pList.put(AvPropertyKeys.REFERENCED_ASSET, true);
            
        }
        @Override
        public Void execute(ResponseHandler handler, Node child) 
                throws CommandFailedException, OperationVetoException 
        {
            String childName = child.getName();
            if (!added.contains(childName)) {
                // add mob info if not contained already
                MasterMobInfoGet mobInfo = new MasterMobInfoGet(container, childName);
                children.add(mobInfo);
                added.add(childName);
            }
            return null;
        }        
    }
}
