/*
 * Runs a server-side search below a root node, either by expression or by stored procedure, and
 * exposes the results as a collection fetched lazily in blocks. Setters on the outer object choose
 * the options. Each getBlockIterator call creates a SearchHandler. On every getNextBlock it builds
 * a "Find" parameter list from those options, runs it on the root's handle through the parent's
 * connection, and keeps the returned start handle so the next block resumes there. Each block is
 * wrapped in an AbSearchResultObjectBlock, which separates context-bound properties from plain
 * ones before caching them on the node. A shared future receives the search result descriptor, or
 * the exception of a failed Find.
 */
package net.lorrerel.JXDK.collections;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.Future;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodePropertiesContext;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.cache.CacheStatistics;
import net.lorrerel.JXDK.connection.AbMapper;
import net.lorrerel.JXDK.connection.AbProjectConnection;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.util.BlockIteratorUtilities;
import net.lorrerel.JXDK.util.concurrent.SettableFuture;
import net.lorrerel.JXDK.util.concurrent.SettableFutureImpl;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.common.XMLHelper;

import org.xml.sax.SAXException;

public class AbSearchResultNodeCollection extends AbstractNodeCollection
    implements SearchResultNodeCollection {
    /**
     * The FIND_* values are distinct single bits that getSearchFlags ORs together into the "Flags"
     * parameter.
     */
    private static final int FIND_FORWARD_FLAG = 0x00008000;
    private static final int FIND_DONT_RETRIEVE_HIDDEN_FLAG = 0x00100000;
    private static final int FIND_CHILDREN_FIRST_FLAG = 0x00004000;
    private static final int FIND_NO_ORDER_FLAG = 0x00020000;
    private static final int FIND_RETRIEVE_ONE_LINK_ONLY_FLAG = 0x20000000;
    
    /**
     * Sent as "NumObjects" on every Find. It is read once when the class loads, under a key built
     * from the class's simple name, and defaults to 1500.
     */
    private static final int FIND_MAX_TEST = 
        Configuration.getInstance().getInt(
            "net.lorrerel.JXDK.collections."
            + AbSearchResultNodeCollection.class.getSimpleName() + ".maxTest", 
            1500);

    private final AbRequestFactory parent;
    private final DbNode searchRoot;
    private final String regExp;
    private final String storedProcedure;
    private final ParamList storedProcedureParams;

    /**
     * These options are read from the outer object on every getNextBlock call, so changing them
     * while a handler is iterating affects that handler's later blocks.
     */
    private boolean matchInherited;
    private boolean matchForwarded;
    private boolean searchVersions;
    private boolean searchHidden;
    private boolean retrieveOneLinkOnly;
    private SortOrder sortOrder;

    /**
     * Both values are copied into each SearchHandler when it is created, so setter calls made
     * afterwards only affect handlers created later.
     */
    private NodePropertiesContext nodePropertiesContext;
    private Collection<PropertyKey> contextProperties;
    /**
     * Shared by every handler of this collection. It is completed with the parsed descriptor, with
     * null when the server lacks the one-link capability, or with the exception of a failing Find.
     */
    private SettableFuture<SearchResultDescriptor> searchResultDescriptorFuture;

    public AbSearchResultNodeCollection(AbRequestFactory parent,
            DbNode searchRoot, String regExp) {
        // The chained constructor runs first, so a null parent is reported before a null regExp.
        this(parent, searchRoot, regExp, null, null);

        if (regExp == null)
            throw new NullPointerException("regExp");
    }

    public AbSearchResultNodeCollection(AbRequestFactory parent,
            DbNode searchRoot, String storedProcedure, ParamList params) {
        this(parent, searchRoot, null, storedProcedure, params);

        if (storedProcedure == null)
            throw new NullPointerException("storedProcedure");
    }

    /**
     * Through the public constructors exactly one of regExp and storedProcedure is non-null.
     * searchRoot must be non-null by the time a block is fetched, because getNextBlock calls its
     * getHandle.
     */
    private AbSearchResultNodeCollection(AbRequestFactory parent,
            DbNode searchRoot, String regExp, String storedProcedure, 
            ParamList storedProcedureParams) {
        if (parent == null)
            throw new NullPointerException("parent");

        this.parent = parent;
        this.searchRoot = searchRoot;
        
        this.matchInherited = false;
        this.searchVersions = false;
        // By default hidden nodes are included and parents come before children (PARENT_FIRST adds
        // no sort flag). matchForwarded and retrieveOneLinkOnly keep the Java default of false.
        this.searchHidden = true;
        this.sortOrder = SortOrder.PARENT_FIRST;
        
        this.regExp = regExp;
        this.storedProcedure = storedProcedure;
        this.storedProcedureParams = storedProcedureParams;

        this.searchResultDescriptorFuture = 
            new SettableFutureImpl<SearchResultDescriptor>();
    }

    public void setSortOrder(SortOrder sortOrder) {
        if (sortOrder == null)
            throw new NullPointerException("sortOrder");
            
        this.sortOrder = sortOrder;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }
    
    public void setMatchInherited(boolean matchInherited) {
        this.matchInherited = matchInherited;
    }

    public boolean getMatchInherited() {
        return matchInherited;
    }

    public void setMatchForwarded(boolean matchForwarded) {
        this.matchForwarded = matchForwarded;
    }

    public boolean getMatchForwarded() {
        return matchForwarded;
    }

    public void setSearchVersions(boolean searchVersions) {
        this.searchVersions = searchVersions;
    }

    public boolean getSearchVersions() {
        return searchVersions;
    }

    public void setSearchHidden(boolean searchHidden) {
        this.searchHidden = searchHidden;
    }

    public boolean getSearchHidden() {
        return searchHidden;
    }
    
    /* (non-Javadoc)
     * @see net.lorrerel.JXDK.collections.SearchResultNodeCollection#getRetrieveOneLinkOnly()
     */
    public boolean getRetrieveOneLinkOnly() {
        return retrieveOneLinkOnly;
    }
    
    /* (non-Javadoc)
     * @see net.lorrerel.JXDK.collections.SearchResultNodeCollection#setRetrieveOneLinkOnly(boolean)
     */
    public void setRetrieveOneLinkOnly(boolean retrieveOneLinkOnly) {
        this.retrieveOneLinkOnly = retrieveOneLinkOnly;
    }

    public NodePropertiesContext getNodePropertiesContext() {
        return nodePropertiesContext;
    }

    public void setNodePropertiesContext(
            NodePropertiesContext nodePropertiesContext) {
        this.nodePropertiesContext = nodePropertiesContext;
    }

    public Collection<PropertyKey> getContextProperties() {
        return contextProperties;
    }

    public void setContextProperties(Collection<PropertyKey> contextProperties) {
        this.contextProperties = contextProperties;
    }

    /**
     * Wraps a fresh block iterator in ResolveNodesIterator with the global prefetch property list,
     * so the caller cannot choose which keys are requested.
     */
    @Deprecated
    public NodeIterator getIterator() {
        // Uses the default prefetch property list
        List<PropertyKey> props = 
            CacheStatistics.DEFAULT_INSTANCE.getPrefetchProperties();
        return new ResolveNodesIterator(getBlockIterator(), props);
    }

    /**
     * Each call returns an independent handler with its own start handle, so several iterations
     * over the same search can run side by side. Closing one releases only its own server handle.
     */
    public BlockIterator getBlockIterator() {
        return new SearchHandler(nodePropertiesContext, contextProperties);
    }

    public Future<SearchResultDescriptor> getSearchResultDescriptorFuture() {
        return searchResultDescriptorFuture;
    }

    public String toString() {
        return new ToStringHelper(this)
            .append("parent", parent)
            .append("searchRoot", searchRoot)
            .append("regExp", regExp)
            .append("storedProcedure", storedProcedure)
            .append("storedProcedureParams", storedProcedureParams)
            .append("matchInherited", matchInherited)
            .append("matchForwarded", matchForwarded)
            .append("searchVersions", searchVersions)
            .append("searchHidden", searchHidden)
            .append("retrieveOneLinkOnly", retrieveOneLinkOnly)
            .append("sortOrder", sortOrder)
            .toString();
    }

    /**
     * Pages through Find results. startHandle is null before the first request and afterwards
     * holds the server's resume token. Capability support and the parsed descriptor are cached
     * after the first block.
     */
    private class SearchHandler implements BlockIterator {
        private String startHandle = null;
        private NodePropertiesContext nodePropertiesContext;
        private Collection<PropertyKey> contextProperties;
        private Boolean searchResultDescriptorSupported;
        private SearchResultDescriptor searchResultDescriptor;

        private SearchHandler(
                NodePropertiesContext nodePropertiesContext,
                Collection<PropertyKey> contextProperties) {
            this.nodePropertiesContext = nodePropertiesContext;
            this.contextProperties = contextProperties;
        }

        public boolean hasMoreBlocks() throws CommandFailedException {
            // Before any request there is always a first block to fetch. After that, the utility
            // decides from the returned handle whether the server has more.
            return startHandle == null 
                || !BlockIteratorUtilities.isIterationFinished(startHandle);
        }

        public ObjectBlock getNextBlock(Collection<PropertyKey> keys, int count)
                throws CommandFailedException {

            try {
                if (!hasMoreBlocks()) 
                    throw new NoSuchElementException("nextBlock");
                
                if (count < 0) 
                    throw new IllegalArgumentException("count < 0");

                AbProjectConnection connection = parent.connection();

                ParamList inParams = new ParamList();
                PropertyList props = new PropertyList();
                // The requested keys are the union of the caller's keys and the keys the free node
                // factory needs to build nodes. When a properties context is set, its required
                // keys and the extra context properties are added too; contextProperties alone are
                // ignored if there is no context. props.keySet() later tells the block which keys
                // were requested.
                props.putAllKeys(AbMapper.toAbPropertyKey(keys));
                props.putAllKeys(AbMapper.toAbPropertyKey(
                        connection.getFreeNodeFactory().getRequiredKeys()));
                
                if (nodePropertiesContext != null) {
                    props.putAllKeys(
                        nodePropertiesContext.getRequiredPropertyKeys());

                    if (contextProperties != null)
                        props.putAllKeys(contextProperties);
                }

                inParams.set("PropertyList", props);
                // NumObjects carries the configured FIND_MAX_TEST value, while NumResults is the
                // caller's block size; a count of 0 passes the check and is sent unchanged.
                inParams.set("NumObjects", FIND_MAX_TEST);
                inParams.set("NumResults", count);
                inParams.set("SearchInherited", matchInherited);
                inParams.set("SearchVersions", searchVersions);
                inParams.set("Flags", getSearchFlags());
                inParams.set("ExtendedSyntax", true);

                // The constructors make these criteria exclusive, so only one of these branches
                // sets the search criterion. Procedure parameters are added to the same list after
                // the fixed parameters.
                if (regExp != null)
                    inParams.set("SearchExpression", regExp);

                if (storedProcedure != null) {
                    inParams.set("SearchProcedure", storedProcedure);

                    if (storedProcedureParams != null)
                        inParams.addAll(storedProcedureParams);
                }

                // Both null and "0" leave StartHandle out, so the request starts from the
                // beginning instead of resuming.
                if (startHandle != null && !startHandle.equals("0"))
                    inParams.set("StartHandle", startHandle);

                ParamList outParams = 
                    connection.runCommand(searchRoot.getHandle(), "Find", 
                            inParams);

                // The server is always supposed to return an ObjectList;
                // if it doesn't, getRequired throws an exception.
                ParamObjectList searchResult = 
                    (ParamObjectList) outParams.getRequired("ObjectList");

                // Stored before the block is built, so hasMoreBlocks and close see the newest
                // handle.
                startHandle = outParams.getString("StartHandle");

                return new AbSearchResultObjectBlock(connection,
                    props.keySet(), searchResult, nodePropertiesContext, 
                    contextProperties, 
                    getSearchResultDescriptor(outParams));
            } catch (CommandFailedException ex) {
                // The failure is also pushed into the descriptor future, so anyone waiting on it
                // gets the error, and is then rethrown to the iterator's caller.
                // NoSuchElementException and IllegalArgumentException bypass this catch.
                searchResultDescriptorFuture.setException(ex);
                throw ex;
            }
        }

        private SearchResultDescriptor getSearchResultDescriptor(
                ParamList outParams)
                throws CommandFailedException {

            // The capability is checked once per handler. When it is missing, the future is
            // completed with null and every block gets a null descriptor.
            if (searchResultDescriptorSupported == null) {
                searchResultDescriptorSupported = 
                    hasCapability(CapabilityType.SEARCH_ONE_LINK_MODE_CAPABLE);

                if (!searchResultDescriptorSupported
                        && searchResultDescriptorFuture != null)
                    searchResultDescriptorFuture.set(null);
            }

            // Parsed from the first block that yields one, and later blocks reuse it. A null
            // result leaves the field null, so the next block's output is parsed again.
            if (searchResultDescriptorSupported && searchResultDescriptor == null) {
                searchResultDescriptor = parseSearchResultDescriptor(outParams);

                if (searchResultDescriptorFuture != null)
                    searchResultDescriptorFuture.set(searchResultDescriptor);
            }

            return searchResultDescriptor;
        }

        private SearchResultDescriptor parseSearchResultDescriptor(
                ParamList outParams) throws CommandFailedException {

            // A missing or empty Descriptor parameter yields null instead of an error.
            String xml = (String) outParams.get("Descriptor");
            if (xml == null || xml.length() == 0)
                return null;

            return parseSearchResultDescriptor(xml);
        }

        private SearchResultDescriptor parseSearchResultDescriptor(String xml)
                throws CommandFailedException {
            boolean indexed = false;
            boolean oneLink = false;

            try {
                XMLHelper root = XMLHelper.getDocumentRoot(xml);

                // Each mode tag named Indexed or OneLink sets the matching flag through
                // Boolean.valueOf, which is true only for "true" ignoring case. Other names are
                // ignored, and absent modes stay false. For example, a mode with name OneLink and
                // value TRUE gives oneLink true and indexed false.
                for (XMLHelper modeTag : root.getChildrenByTagName("mode")) {
                    String name = modeTag.getAttribute("name");

                    if (name.equals("Indexed"))
                        indexed = Boolean.valueOf(modeTag.getAttribute("value"));
                    else if (name.equals("OneLink"))
                        oneLink = Boolean.valueOf(modeTag.getAttribute("value"));
                }

                return new SearchResultDescriptor(indexed, oneLink);
            } catch (IOException ex) {
                // XML and I/O errors surface as CommandFailedException, which getNextBlock's catch
                // also pushes into the future.
                throw new CommandFailedException(ex);
            } catch (SAXException ex) {
                throw new CommandFailedException(ex);
            }
        }

        public void close() throws CommandFailedException {
            // Passes the last handle seen, which is still null if no block was ever fetched.
            BlockIteratorUtilities.disposeIteratorHandle(parent, startHandle);
        }
    }

    /**
     * Queries the server info on every call, so getSearchFlags asks again for each block when
     * one-link retrieval is requested.
     */
    protected boolean hasCapability(CapabilityType capabilityType) throws CommandFailedException {
        return parent.connection().getServerInfo().getCapabilities()
                .contains(capabilityType);
    }

    protected int getSearchFlags() throws CommandFailedException {
        // Example: CHILDREN_FIRST with matchForwarded true, searchHidden false and no one-link
        // gives 0x4000 | 0x8000 | 0x100000 = 0x10C000. The one-link flag is sent only if the
        // server reports the capability; otherwise the request is silently dropped.
        return getSortOrderFlags()
            | (matchForwarded ? FIND_FORWARD_FLAG : 0)
            | (searchHidden ? 0 : FIND_DONT_RETRIEVE_HIDDEN_FLAG)
            | ((retrieveOneLinkOnly 
                    && hasCapability(CapabilityType.SEARCH_ONE_LINK_MODE_CAPABLE)) 
                ? FIND_RETRIEVE_ONE_LINK_ONLY_FLAG : 0);
    }

    private int getSortOrderFlags() {
        switch (getSortOrder()) {
            case CHILDREN_FIRST:
                return FIND_CHILDREN_FIRST_FLAG;

            case NO_ORDER:
                return FIND_NO_ORDER_FLAG;

            case PARENT_FIRST:
                return 0;

            default:
                // Reached only for a SortOrder constant not handled above, since setSortOrder
                // already rejects null.
                throw new AssertionError("Invalid sort order " + getSortOrder());
        }
    }

    /**
     * A block of search results that, when a properties context is present, caches
     * context-dependent keys apart from ordinary ones.
     */
    private static class AbSearchResultObjectBlock extends AbObjectBlock {
        private NodePropertiesContext nodePropertiesContext;
        private Collection<PropertyKey> contextProperties;
        private SearchResultDescriptor searchResultDescriptor;

        private AbSearchResultObjectBlock(AbProjectConnection connection, 
                Set<PropertyKey> keys, ParamObjectList abResults, 
                NodePropertiesContext nodePropertiesContext, 
                Collection<PropertyKey> contextProperties, 
                SearchResultDescriptor searchResultDescriptor) {
            super(connection, keys, abResults);

            this.nodePropertiesContext = nodePropertiesContext;

            // Without a context this set stays null, and setProperties takes the superclass path,
            // so the set is never consulted.
            if (nodePropertiesContext != null) {
                this.contextProperties = 
                    new HashSet<PropertyKey>();
                this.contextProperties.addAll(
                    nodePropertiesContext.getRequiredPropertyKeys());

                if (contextProperties != null)
                    this.contextProperties.addAll(contextProperties);
            }
            
            this.searchResultDescriptor = searchResultDescriptor;
        }

        protected void setProperties(Node node, 
                Collection<PropertyKey> requestKeys, 
                PropertyList propertyMap) throws CommandFailedException {
            if (nodePropertiesContext == null) {
                super.setProperties(node, requestKeys, propertyMap);
                return;
            }
            
            // On the context path, nodes that are not DbNode get no properties cached.
            if (node instanceof DbNode) {
                PropertyList props = new PropertyList();
                PropertyList contextProps = new PropertyList();
                
                for (PropertyKey key : requestKeys) {
                    Object value = propertyMap.get(key);
                    
                    // Keys in the context set go to contextProps, with a missing value replaced by
                    // the context's undefined value for that node. Other keys, including those
                    // with null values, go to props unchanged. Example: request keys {A, B} with
                    // context set {B} and B absent gives props {A} and contextProps {B =
                    // getUndefined(node, B)}.
                    if (contextProperties.contains(key)) {
                        if (value == null)
                            value = 
                                nodePropertiesContext.getUndefined(node, key);
                        
                        contextProps.put(key, value);
                    } else {
                        props.put(key, value);
                    }
                }
                
                CollectionsNodeAccessor.instance().addPropertiesToCache(
                    (DbNode) node, props.keySet(), props);
                
                // Context properties are cached together with their context; this step is skipped
                // when none were requested.
                if (!contextProps.isEmpty())
                    CollectionsNodeAccessor.instance().addPropertiesToCache(
                        (DbNode) node, contextProps.keySet(), contextProps,
                        nodePropertiesContext);
            }
        }
    }
}
