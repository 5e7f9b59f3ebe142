package net.lorrerel.JXDK.commands;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.CapabilityType;

/**
 * Retrieves a collection of assets referenced by the parent node.
 */
public class GetReferencedAssetsCommand extends AbstractCommand<NodeCollection> {
      
    /**
     * creates a GetReferencedAssetsCommand that operates on the specified nodes.
     *
     * @param theNodes either FolderNodes or a List of AssetNodes and FolderNodes
     */      
    public static GetReferencedAssetsCommand create( final List<? extends DbNode> theNodes ) {      
       return new GetReferencedAssetsCommand(null, theNodes);
    }

    /**
     * creates a GetReferencedAssetsCommand that operates on the specified nodes
     * inside the parent FolderNode.
     *
     * @param theParent the parent FolderNode
     * @param theNodes either FolderNodes or a List of AssetNodes and FolderNodes
     */      
    public static GetReferencedAssetsCommand create( final FolderNode theParent,
                                                     final List<? extends DbNode> theNodes ) {      

       return new GetReferencedAssetsCommand(theParent, theNodes);
    }
    
    private final FolderNode parent;
    private final List<DbNode> nodes;
    private Set<InterplayMimeType> mobTypes;
    /**
     * Both flags default to true, so existing links are returned and duplicates are skipped unless
     * the caller changes them.
     */
    private boolean returnExistingLinks = true;
    private boolean skipDuplicates = true;

    protected GetReferencedAssetsCommand( final FolderNode theParent,
                                          final List<? extends DbNode> theNodes ) {
        this.parent = theParent;
        // Copied so later changes to the caller's list do not alter the request; a null list
        // throws NullPointerException here rather than at execution.
        this.nodes = new ArrayList<DbNode>(theNodes);  // defensive
    }
    
    /**
     * If you wish to limit which MOB types are returned you must call this method.
     * @param theMobTypes types of referenced assets you wish returned
     */
    public void setMobTypes( final Set<InterplayMimeType> theMobTypes ) {
        // Null means no type limit; a non-null set is copied so the caller cannot change it after
        // this call.
        mobTypes = theMobTypes == null ? null : new HashSet<InterplayMimeType>(theMobTypes);
    }
    
    /**
     * Whether to return referenced assets that are already linked to the children
     * of the parent nodes specified in the create operation.
     * @see {@link #create(FolderNode,List)}
     * @see {@link #create(List)}
     * @param theReturnExistingLinks
     */
    public void setReturnExistingLinks( final boolean theReturnExistingLinks ) {
        returnExistingLinks = theReturnExistingLinks;
    }
    
    /**
     * Whether to return referenced assets that have already been returned as children
     * of one of the parent nodes specified in the create operation.
     * @see {@link #create(FolderNode,List)}
     * @see {@link #create(List)}
     * @param theSkipDuplicates
     */
    public void setSkipDuplicates( final boolean theSkipDuplicates ) {
        skipDuplicates = theSkipDuplicates;
    }

    public static boolean isSupported( final DbNode theNode )
        throws CommandFailedException {
        return theNode.hasCapability(CapabilityType.EMULATE_REFERENCED_ASSETS_CAPABLE);
    }

    protected AbstractVisitorCommand<NodeCollection> internalCommand() {
        return new AbstractVisitorCommand<NodeCollection>() {
            public void visitDbItem(final DbNode node)
                throws CommandFailedException, OperationVetoException {

                // The request is sent through the project containing the visited node, so parent
                // and nodes are expected to belong to that same project.
                ProjectNode project = JXDKUtilities.getProjectNode(node);
                
                setResult(getNodeAccessor().requests(project).referencedAssets()
                                           .parent(parent)
                                           .nodes(nodes)
                                           .mobTypes(mobTypes)
                                           .returnExistingLinks(returnExistingLinks)
                                           .skipDuplicates(skipDuplicates)
                                           .execute()
                                           .collection());
            }
        };
    }
}
