/*
 * Indexes tracked asset nodes for a set of remote host projects in two ways: by mob ID, taken from
 * each node's direct name property, and by project. It can also count how often each resolution
 * attribute carries a value. The constructor fixes the project set and each project's host type,
 * loads a ResolutionModel per project when the param asks for resolutions, and seeds the mob index
 * with the selected IDs. Callers then feed nodes in through either addAll overload; each node
 * passes the filter, links are followed to their asset, and addToMaps updates every index. Query
 * methods read these maps, so their results reflect only the nodes added so far.
 */
package com.dratetro.workgroup.gui.model.tracking;

import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.gui.dialog.resolutions.ResolutionModel;
import com.dratetro.workgroup.gui.dialog.resolutions.ResolutionModelItem;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHostUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.collections.CompositeNodeCollection;
import net.lorrerel.JXDK.collections.HandleNodeCollection;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.filters.NodeFilter;

class DefaultTrackingToolkit implements TrackingToolkit
{
    /**
     * Keyed by mob ID. A selected ID maps to an empty list until a node with that name is added,
     * and the list can hold the same node more than once if it is added twice.
     */
    private final Map<String, List<AbstractAssetFileNode>> mobNodeLookup = new HashMap<String, List<AbstractAssetFileNode>>();
    /**
     * One list per project, kept free of duplicates; the keys come from the constructor unless
     * addProjectLookup meets a project it has not seen.
     */
    private final Map<ProjectNode, List<AbstractAssetFileNode>> projectNodeLookup;
    private final Map<ProjectNode, HostType> projectTypeLookup;
    private final Map<ProjectNode, ResolutionModel> projectResolutionLookup;
    final TrackingGraphParam param;
    /**
     * Counts, for each resolution item, the added nodes that had a non-null value for that item's
     * attribute; items with no hits are absent from the map.
     */
    private Map<ResolutionModelItem, Integer> resolutionMap;
    private final NodeFilter filter;
    
    public DefaultTrackingToolkit(TrackingGraphParam param, NodeFilter filter) throws CommandFailedException
    {
        if (param == null)
            throw new NullPointerException("param");
        if (filter == null)
            throw new NullPointerException("filter");
        
        this.param = param;
        this.filter = filter;
        final Collection<ProjectNode> projects = param.getRemoteHostProjects();
        final Set<String> selection = param.getSelection();
        
        // The three project maps are sized to the project count and must exist before
        // initProjectMaps fills them.
        projectNodeLookup = new HashMap<ProjectNode, List<AbstractAssetFileNode>>(projects.size());
        projectTypeLookup = new HashMap<ProjectNode, HostType>(projects.size());
        projectResolutionLookup = new HashMap<ProjectNode, ResolutionModel>(projects.size());
        resolutionMap = new HashMap<ResolutionModelItem, Integer>();
        
        // Resolution models are loaded here because getPrefetchKeys and addToMaps look them up per
        // project once nodes start arriving.
        initProjectMaps(projects);
        initMopList(selection);
    }
    
    private void initProjectMaps(Collection<ProjectNode> projects) throws CommandFailedException
    {
        if (projects == null)
            throw new NullPointerException("projects");
        
        for (final ProjectNode project : projects)
        {
            projectNodeLookup.put(project, new ArrayList<AbstractAssetFileNode>());
            projectTypeLookup.put(project, hostType(project));
            // isResolutionResolved reads param, so param must be assigned before this loop runs.
            if (isResolutionResolved())
            {
                ResolutionModel model = new ResolutionModel();
                model.loadModel(project);
                projectResolutionLookup.put(project, model);
            }
        }
    }
    
    private void initMopList(Set<String> selection) throws CommandFailedException
    {
        if (selection == null)
            throw new NullPointerException("selection");
        
        for (final String mobId : selection)
        {
            // Each ID gets an empty list, so getMobIds lists every selected ID even if no node
            // with that name is ever found.
            List<AbstractAssetFileNode> lookup = mobNodeLookup.get(mobId);
            if (lookup == null)
            {
                lookup = new ArrayList<AbstractAssetFileNode>();
                mobNodeLookup.put(mobId, lookup);
            }
        }
    }
    
    
    private HostType hostType(final ProjectNode project) throws CommandFailedException
    {
        if (project == null)
            throw new NullPointerException("project");
        
        return RemoteHostUtil.getHostType(project);
    }
    
    /**
     * Builds the property keys to load before the walk. The "NxNLinkTargetedBy" key is always
     * included; when resolutions are on, every key of every resolution item's attribute for this
     * project is added. With resolutions on, the project must be one the constructor saw, because
     * its model is read from projectResolutionLookup.
     */
    private Collection<PropertyKey> getPrefetchKeys(final ProjectNode project)
    {
        final Collection<PropertyKey> properties = new ArrayList<PropertyKey>();
        properties.add(PropertyKey.get("NxNLinkTargetedBy", 0));
        
        if (isResolutionResolved())
        {
            ResolutionModel resultionModel = projectResolutionLookup.get(project);
            for (final ResolutionModelItem item : resultionModel.getModelItems())
            {
                properties.addAll(item.getAttributeInfo().getNodeAttribute().getKeys());
            }
        }
        
        return properties;
    }
    
    void addAll(final ProjectNode project, NodeCollection collection) throws CommandFailedException
    {
        if (project == null)
            throw new NullPointerException("project");
        
        if (collection == null)
            throw new NullPointerException("collection");
        
        // Resolving with the prefetch keys before select and foreach gives the filter, the link
        // lookup and the attribute reads in addToMaps the properties they use; the reassigned
        // collection is the one that gets iterated.
        collection = collection.resolve(getPrefetchKeys(project));
        
        try
        {
            // Each node the filter accepts goes through the visitor. Asset files go straight into
            // the maps; links are first resolved to their asset and are skipped when
            // AvUtil.resolveNode yields null.
            collection.select(filter).foreach(new ResponseHandler(), new AbstractVisitorCommand() {
                public void visitAbstractAssetFile(AbstractAssetFileNode node) throws CommandFailedException, OperationVetoException
                {
                    addToMaps(project, node);
                }
                
                @Override
                public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException
                {
                    final AbstractAssetFileNode asset = AvUtil.resolveNode(node);
                    if (asset != null)
                    {
                        visitAbstractAssetFile(asset);
                    }
                }
            });
        }
        catch (OperationVetoException ex)
        {
            // The visitor never vetoes, so an OperationVetoException here is treated as impossible
            // and only trips an assertion when assertions are enabled.
            assert false : "Will never happens";
        }
    }

    void addAll(final ProjectNode project, Collection<? extends DbNode> nodes) throws CommandFailedException
    {
        if (project == null)
            throw new NullPointerException("project");
        
        if (nodes == null)
            throw new NullPointerException("nodes");
        
        // Wraps the plain nodes (with a raw cast) so they take the same resolve, filter and visit
        // path as a NodeCollection.
        final NodeCollection collection = new NodeListNodeCollection((Collection) nodes);
        addAll(project, collection);
    }

    private void addToMaps(final ProjectNode project, final AbstractAssetFileNode node) throws CommandFailedException
    {
        if (project == null)
            throw new NullPointerException("project");
        if (node == null)
            throw new NullPointerException("node");
        
        addMobLookup(node);
        addProjectLookup(project, node);

        // With resolutions on, each item in the project's model adds one hit when its attribute
        // has a non-null value on this node. For example, if two of three added nodes carry a
        // value for item X, X's count ends at 2.
        if (isResolutionResolved())
        {
            ResolutionModel resultionModel = projectResolutionLookup.get(project);
            assert resultionModel != null : "ResolutionModel must be available if 'resolutions' true";
            for (final ResolutionModelItem item : resultionModel.getModelItems())
            {   
                NodeAttribute attr = item.getAttributeInfo().getNodeAttribute();
                final Object value = attr.get(node, null);
                if (value != null)
                {
                    addToResolutionMap(item);
                }
            }
        }
    }

    /**
     * A missing item counts as 0, so both the comparator and addToResolutionMap work for items
     * that have never been seen.
     */
    private int getResolutionHitCount(ResolutionModelItem item)
    {
        Integer count = resolutionMap.get(item);
        if (count == null)
            count = 0;
        return count;
    }
    
    private void addToResolutionMap(ResolutionModelItem item)
    {
        int count = getResolutionHitCount(item);
        ++count;
        resolutionMap.put(item, count);
    }

    private void addMobLookup(AbstractAssetFileNode node)
            throws CommandFailedException
    {
        // The node's direct name is its mob ID key; a node whose name is not in the selection
        // still gets its own entry.
        final String mobId = node.properties().getString(PropertyKey.NAME_DIRECT);
        
        List<AbstractAssetFileNode> nodes = mobNodeLookup.get(mobId);
        if (nodes == null)
        {
            nodes = new ArrayList<AbstractAssetFileNode>();
            mobNodeLookup.put(mobId, nodes);
        }
        nodes.add(node);
    }
    
    private void addProjectLookup(final ProjectNode project, final AbstractAssetFileNode node)
    {
        if (project == null)
            throw new NullPointerException("project");     
        
        List<AbstractAssetFileNode> nodes = projectNodeLookup.get(project);
        if (nodes == null)
        {
            nodes = new ArrayList<AbstractAssetFileNode>();
            projectNodeLookup.put(project, nodes);
        }
        // contains uses the node's equals, so a node reached twice, for instance directly and
        // through a link, is listed once per project.
        if (!nodes.contains(node))
        {
            nodes.add(node);
        }
    }
    
    /**
     * Returns a read-only view; an unknown ID yields an empty collection rather than null.
     */
    public Collection<AbstractAssetFileNode> getNodesBy(final String mobId) throws CommandFailedException
    {
        return Collections.unmodifiableCollection(getNodeByMobId(mobId));
    }

    private Collection<AbstractAssetFileNode> getNodeByMobId(final String mobId)
    {
        List<AbstractAssetFileNode> nodes = mobNodeLookup.get(mobId);
        if (nodes == null)
        {
            nodes = Collections.emptyList();
        }
        return nodes;
    }
    
    public Collection<String> getMobIds()
    {
        return Collections.unmodifiableCollection(mobNodeLookup.keySet());
    }
    
    /**
     * Returns the internal list itself, not a read-only view; a project that is not in the map
     * yields null.
     */
    public List<AbstractAssetFileNode> getNodes(ProjectNode project) throws CommandFailedException
    {
        if (project == null)
            throw new NullPointerException("project");
        
        return projectNodeLookup.get(project);
    }

    /**
     * Scans the nodes for this mob ID and returns the first whose owning project is the same
     * ProjectNode instance (compared with ==), or null if there is none.
     */
    public Node getNodeBy(final ProjectNode project, final String mobId) throws CommandFailedException
    {
        if (mobId == null)
            throw new NullPointerException("mobId");
        
        if (project == null)
            throw new NullPointerException("project");
        
        final Collection<AbstractAssetFileNode> nodes = getNodeByMobId(mobId);
        for (final Node node : nodes)
        {
            if (JXDKUtilities.getProjectNode(node) == project)
                return node;
        }
        return null;
    }
    
    /**
     * Comparing with == is sufficient for enum constants; the result follows the map's iteration
     * order and is not sorted.
     */
    public List<ProjectNode> getProjectsBy(HostType type)
    {
        final List<ProjectNode> list = new ArrayList<ProjectNode>();
        for (final ProjectNode project : projectTypeLookup.keySet())
        {
            if (projectTypeLookup.get(project) == type)
            {
                list.add(project);
            }
        }
        return list;
    }

    /**
     * Sorts a copy of the project keys by host type: ONLINE first, then types that score 0 such as
     * ARCHIVE_TRACKING, then ARCHIVE. If reading a host type failed during the sort, the
     * comparator stored the exception and it is rethrown here instead of returning a partly sorted
     * list.
     */
    public List<ProjectNode> getProjects() throws CommandFailedException
    {
        final List<ProjectNode> projects = new ArrayList<ProjectNode>(projectNodeLookup.keySet());
        final ProjectComparator comparator = new ProjectComparator();
        Collections.sort(projects, comparator);
        if (comparator.isFaild())
            throw comparator.getExcpetion();
        return Collections.unmodifiableList(projects);
    }
    
    private Collection<AbstractAssetFileNode> getAllNodes()
    {
        final List<AbstractAssetFileNode> nodes = new ArrayList<AbstractAssetFileNode>();
        for (final ProjectNode project : projectNodeLookup.keySet())
        {
            // Concatenates every project's list, so a node listed under two projects appears
            // twice.
            nodes.addAll(projectNodeLookup.get(project));
        }
        return Collections.unmodifiableCollection(nodes);
    }

    public boolean isResolutionResolved()
    {
        return param.isResolveResolutions();
    }

    public List<ResolutionModelItem> getAvailableResolutions()
    {
        // Only items with at least one hit are keys, so this lists just the resolutions found on
        // added nodes, highest hit count first.
        final List<ResolutionModelItem> items = new ArrayList<ResolutionModelItem>(resolutionMap.keySet());
        Collections.sort(items, new ResolutionComparator());
        return Collections.unmodifiableList(items);
    }
    
    class ResolutionComparator implements Comparator<ResolutionModelItem>
    {
        private Integer value(ResolutionModelItem o1)
        {
            return getResolutionHitCount(o1);
        }

        public int compare(ResolutionModelItem o1, ResolutionModelItem o2)
        {
            // Negating the ascending comparison sorts by descending count: with A at 5 hits and B
            // at 2, compare(A, B) is negative, so A comes first.
            return -value(o1).compareTo(value(o2));
        }
        
    }
    
    class ProjectComparator implements Comparator<ProjectNode>
    {
        private CommandFailedException ex;
        
        /**
         * Comparator.compare cannot throw a checked exception, so a CommandFailedException is
         * saved in ex and 0 is returned; getProjects checks isFaild after sorting. Only the most
         * recent failure is kept.
         */
        public int compare(ProjectNode o1, ProjectNode o2)
        {
            try
            {
                HostType type1 = getHostType(o1);
                HostType type2 = getHostType(o2);
                return valueFor(type1).compareTo(valueFor(type2));
            }
            catch (CommandFailedException ex)
            {
                this.ex = ex;
            }
            return 0;
        }

        /**
         * Scores ONLINE as -1, ARCHIVE as 1 and any other type as 0, so ascending order puts
         * online hosts before archive ones.
         */
        private Integer valueFor(HostType type)
        {
            switch (type)
            {
                case ARCHIVE:
                    return 1;
                case ONLINE:
                    return -1;
                default:
                    return 0;
            }
        }
        
        public boolean isFaild()
        {
            return ex != null;
        }
        
        public CommandFailedException getExcpetion()
        {
            return ex;
        }
    }
    
    public NodeCollection toCollection() throws CommandFailedException
    {
        // Builds a new collection from getAllNodes on each call; nodes added later do not appear
        // in it.
        return new NodeListNodeCollection(getAllNodes());
    }
    
    private Collection<Handle> getLinkHandles(Collection<AbstractAssetFileNode> nodes) throws CommandFailedException
    {
        final Collection<Handle> handles = new ArrayList<Handle>();
        for (final AbstractAssetFileNode node : nodes)
        {
            handles.add(toHandle(node));
        }
        return handles;
    }
    
    /**
     * Maps an asset to the handle of the first link node AvUtil finds for it, or to
     * Handle.INVALID_HANDLE when there is none, so the handle list keeps one entry per asset.
     * Because of the cast, the node must be an AbstractAssetFileNode.
     */
    private static Handle toHandle(final DbNode node) throws CommandFailedException
    {
        final DbNode link = (DbNode)AvUtil.findFirstLinkNode((AbstractAssetFileNode)node);
        if (link == null)
        {
            return Handle.INVALID_HANDLE;
        }
        return link.getHandle();
    }
    
    /**
     * Builds one HandleNodeCollection per project from the link handles of that project's nodes
     * and joins them into a single composite collection.
     */
    public NodeCollection toLinkNodeCollection() throws CommandFailedException
    {
        final List<NodeCollection> collections = new ArrayList<NodeCollection>(projectNodeLookup.size());
        for (final Map.Entry<ProjectNode, List<AbstractAssetFileNode>> entry : projectNodeLookup.entrySet())
        {
            collections.add(new HandleNodeCollection(entry.getKey(), getLinkHandles(entry.getValue())));
        }
        return new CompositeNodeCollection(collections);
    }
    
    /**
     * Returns the type cached at construction; a project outside the constructor's set yields
     * null.
     */
    public HostType getHostType(final ProjectNode project) throws CommandFailedException
    {
        if (project == null)
            throw new NullPointerException("project");
        return projectTypeLookup.get(project);
    }
}
