package net.lorrerel.GUI.search.model;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.core.BaseException;

import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.model.EmptyNodeProducer;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.model.PrefetchFilterNodeProducer;
import net.lorrerel.GUI.persist.IncompatibleFormatException;
import net.lorrerel.GUI.persist.PersistUtilities;
import net.lorrerel.GUI.search.model.argument.IgnoreArgument;
import net.lorrerel.GUI.search.model.argument.RelativeDateArgument;
import net.lorrerel.GUI.search.model.argument.RelativeDayArgument;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.command.appdata.AppDataUtil;
import net.lorrerel.GUI.util.command.appdata.searches.GetSearchesCommand;
import net.lorrerel.GUI.util.command.appdata.searches.ToggleSearchCommand;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.appdata.AppDataAttribute;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.MimeTypeNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.params.ResolveParam;
import net.lorrerel.JXDK.ref.ObjectMoniker;

import org.jetbrains.annotations.NonNls;

/**
 * Utility functions for dealing with searches.
 */
public class SearchUtilities {

    private static final Logger LOG = Logger.getLogger(SearchUtilities.class.getName());

    /**
     * One shared XStream instance serves every read and write; its aliases and type permissions
     * must be registered before first use, which the static initializer guarantees.
     */
    private static final XStream XSTREAM = createXStream();

    @NonNls
    private static final String SAVED_SEARCH_NODE_KEY =
        "SearchModel.SavedSearch";

    /**
     * {@link NodeFilter} filter which only accepts nodes of mime type
     * {@link InterplayMimeType#SAVED_SEARCH} or
     * {@link InterplayMimeType#SAVED_SEARCH_LEGACY}.
     */
    public static final MimeTypeNodeFilter SEARCH_NODE_FILTER =
        new MimeTypeNodeFilter();

    static {
        // Both the current and the legacy saved-search mime types are accepted, so searches stored
        // under either type are recognised by isSearchNode and by the saved-searches producer.
        SEARCH_NODE_FILTER.accept(InterplayMimeType.SAVED_SEARCH);
        SEARCH_NODE_FILTER.accept(InterplayMimeType.SAVED_SEARCH_LEGACY);
    }

    private SearchUtilities() {
    }

    private static XStream createXStream() {
        final XStream xstream = PersistUtilities.create11CompatibleInstance();

        // restrict deserialization to the standard types and the application's own classes
        XStream.setupDefaultSecurity(xstream);
        // Without this wildcard, the default security setup would reject the application's own
        // search model classes and every saved search would fail to load.
        xstream.allowTypesByWildcard(new String[] {"net.lorrerel.**"});

        // aliases for the legacy argument class names
        xstream.alias("net.lorrerel.JXDK.search.argument.IgnoreArgument", IgnoreArgument.class);
        xstream.alias("net.lorrerel.JXDK.search.argument.RelativeDateArgument", RelativeDateArgument.class);
        xstream.alias("net.lorrerel.JXDK.search.argument.RelativeDayArgument", RelativeDayArgument.class);

        return xstream;
    }

    /**
     * Associates a search with a node.
     *
     * @param model  the search for which the node will be associated
     * @param savedSearch  the node to which the search will be associated
     * @throws NullPointerException if any of the arguments are null.
     */
    public static void setSearchNodeTo(
        final SearchModel model, final Node savedSearch) {
        if (model == null) {
            throw new NullPointerException("model");
        }
        
        if (savedSearch == null) {
            throw new NullPointerException("savedSearch");
        }
        
        // Locks on the model so the moniker write cannot interleave with a concurrent read in
        // getSearchNodeFor on the same model.
        synchronized (model) {
            try {
                final ObjectMoniker moniker = new ObjectMoniker(savedSearch);
                model.putMetadata(SAVED_SEARCH_NODE_KEY, moniker);
            }
            catch (CommandFailedException ex) {
                LOG.log(Level.SEVERE, "", ex);
            }
        }
    }

    /**
     * Returns the {@link Node} associated with the model.
     *
     * @param model a search
     * @return the associated {@link Node}, or null if none was found.
     * @throws NullPointerException if model is null
     */
    public static Node getSearchNodeFor(final SearchModel model) {
        if (model == null) {
            throw new NullPointerException("model");
        }
        
        try {
            synchronized (model) {
                final ObjectMoniker moniker = (ObjectMoniker)model.getMetadata(SAVED_SEARCH_NODE_KEY);
                if (moniker != null) {
                    // The node is resolved afresh from the stored moniker on every call, so a node
                    // that can no longer be resolved surfaces as a logged failure and a null
                    // return.
                    return moniker.resolve(new ResolveParam());
                }
            }
        }
        catch (CommandFailedException ex) {
            LOG.log(Level.SEVERE, "", ex);
        }
        return null;
    }

    /**
     * Read a search from an XML string.
     *
     * @param xmlBlob the XML
     * @return a {@link SearchModel} instance
     * @throws IncompatibleFormatException if the XML cannot be read
     */
    public static SearchModel fromXML(final String xmlBlob)
        throws IncompatibleFormatException {
        try {
            // Any XStream parse or conversion failure is rethrown as IncompatibleFormatException,
            // so callers handle one checked type; a blob of another class fails the cast with
            // ClassCastException instead.
            return (SearchModel)XSTREAM.fromXML(xmlBlob);
        }
        catch (BaseException e) {
            throw new IncompatibleFormatException(e);
        }
    }

    /**
     * Read a saved search group from an XML string.
     *
     * @param xmlBlob the XML
     * @return a {@link SearchModelGroup} instance
     * @throws IncompatibleFormatException if the XML cannot be read
     */
    public static SearchModelGroup groupFromXML(final String xmlBlob)
        throws IncompatibleFormatException {
        try {
            return (SearchModelGroup)XSTREAM.fromXML(xmlBlob);
        }
        catch (BaseException e) {
            throw new IncompatibleFormatException(e);
        }
    }

    /**
     * Convert a SearchModel to XML.
     *
     * @param model the search model
     * @return the XML
     */
    public static String toXML(final SearchModel model) {
        return XSTREAM.toXML(model);
    }

    /**
     * Save a search to a search node.
     *
     * @param searchNode   the node with which the search will be associated
     * @param searchModel the search to save
     * @throws NullPointerException if searchModel is null
     * @throws IllegalArgumentException if searchNode is not a search node
     */
    public static void setSearch(
        final Node searchNode, final SearchModel searchModel)
        throws CommandFailedException {
        if (searchModel == null) {
            throw new NullPointerException("searchModel");
        }
        
        // isSearchNode throws NullPointerException for a null node, so a null searchNode never
        // reaches the IllegalArgumentException.
        if (!isSearchNode(searchNode)) {
            throw new IllegalArgumentException(
                "Is not a search node");
        }

        if (!hasCurrentUserWritePrivileges(searchNode)) {
            throw CommandFailedException.format(
                GuiLocalization.getInstance(),
                "net.lorrerel.GUI.SearchUtilities.PermissionDenied",
                new Object[] {});
        }

        final String xmlBlob = SearchUtilities.toXML(searchModel);
        AppDataAttribute.SEARCH_CONTENT_ATTRIBUTE.set(searchNode, xmlBlob);
        // Listeners are notified only after the XML has been stored, so they read the new content.
        NodeEventModel.getInstance().fireNodeUpdatedEvent(
            searchNode, 3);
    }

    public static SearchModel getSearch(
        final Node searchNode)
        throws CommandFailedException, IncompatibleFormatException {
        if (! isSearchNode(searchNode)) {
            throw new CommandFailedException(
                "Is not a search node");
        }

        try {
            final String xmlBlob =
                AppDataAttribute.SEARCH_CONTENT_ATTRIBUTE.get(
                    searchNode);
            final SearchModel search =
                SearchUtilities.fromXML(xmlBlob);
            // Deserialized models carry no node link or display name; both are restored here from
            // the node so later saves and lookups find the same node.
            SearchUtilities.setSearchNodeTo(search, searchNode);
            search.setDisplayName(getDisplayName(searchNode));
            return search;
        }
        catch (IncompatibleFormatException e) {
            LOG.log(Level.WARNING, "Incompatible saved search", e);
            throw e;
        }
        catch (PropertyNotSetException e) {
            // A node whose search content was never set yields null, not an exception; callers
            // must check for it.
            return null;
        }
    }

    /**
     * Return the "display name forward" property of a search node.
     * @param searchNode  a search node
     * @return          the display name
     * @throws CommandFailedException if the property cannot be retrieved
     */
    public static String getDisplayName(final Node searchNode)
        throws CommandFailedException {
          return searchNode.properties().getString(
              PropertyKey.DISPLAY_NAME_FORWARD, null);
    }

    /**
     * Set the "display name forward" property of a search node.
     * @param searchNode  a search node
     * @param name      the display name
     * @throws CommandFailedException if the property cannot be set
     */
    public static void setDisplayName(
        final Node searchNode, final String name)
        throws CommandFailedException {
        searchNode.properties().set(PropertyKey.DISPLAY_NAME_FORWARD, name);
    }

    /**
     * Does searchNode point to a Saved Search?
     * @param searchNode a node
     * @return <code>true</code> if searchNode is a Saved Search Node.
     * @throws CommandFailedException If getting a saved search's properties failed.
     */
    public static boolean isSearchNode(final Node searchNode) throws CommandFailedException {
        if (searchNode == null) {
            throw new NullPointerException("searchNode");
        }

        // Only connected database nodes can qualify; the mime-type check runs last because the
        // earlier checks are cheaper and guard the cast.
        return searchNode instanceof DbNode && ((DbNode)searchNode).isConnected() &&
        SEARCH_NODE_FILTER.accept(searchNode);
    }

    public static boolean isSavedSearchMimeType(final String aMimeType) {
        return InterplayMimeType.SAVED_SEARCH.toString().equals(aMimeType) ||
            InterplayMimeType.SAVED_SEARCH_LEGACY.toString().equals(aMimeType);
    }

    /**
     * Does searchNode point to a public saved search?
     * @param searchNode a search node
     * @return <code>true</code> iff searchNode points to a public search.
     * @throws CommandFailedException if searchNode does not point to a search
     *     node
     */
    public static boolean isPublicSearchNode(final Node searchNode)
        throws CommandFailedException {
        if (!isSearchNode(searchNode)) {
            throw new CommandFailedException(
                "Is not a search node");
        }
        else {
            // Unboxing throws NullPointerException if the public-state attribute holds no value.
            return AppDataAttribute.PUBLIC_STATE_ATTRIBUTE.get(searchNode);
        }
    }


    public static void setPublicSearchNode(
        final Node searchNode, final boolean isPublic,
        final ResponseHandler handler) throws CommandFailedException {
        if (!isSearchNode(searchNode)) {
            throw new CommandFailedException(
                "Is not a search node");
        }

        // Only an administrator may make a search public; a non-admin may make a search private
        // only if the current user owns it.
        final boolean isAdmin = JXDKUtilities.isCurrentUserAdmin(searchNode);
        if (isPublic && !isAdmin) {
            throw CommandFailedException.format(
                GuiLocalization.getInstance(),
                "net.lorrerel.GUI.search.SearchUtilities.ErrorMessage.MakePublic",
                new Object[] {});
        }

        final ProjectNode jio = JXDKUtilities.getProjectNode(searchNode);
        final String owner = ((DbNode)searchNode).getOwnerName();
        if (!isAdmin && !isPublic && !owner.equals(jio.getCurrentUser().getName())) {
            throw CommandFailedException.format(
                GuiLocalization.getInstance(),
                "net.lorrerel.GUI.search.SearchUtilities.ErrorMessage.MakePrivate",
                new Object[] {});
        }

        final ToggleSearchCommand cmd = ToggleSearchCommand.create();
        cmd.setPublic(isPublic);
        try {
            cmd.execute(handler, searchNode);
        }
        catch (OperationVetoException e) {
            // Vetoes are treated as impossible for this command, so one surfaces as an
            // AssertionError rather than a checked failure.
            throw new AssertionError(e);
        }
    }

    private static boolean hasCurrentUserWritePrivileges(final Node searchNode)
        throws CommandFailedException {
            // Any user may write a public search; a private one only its creator or an
            // administrator.
            return isPublicSearchNode(searchNode) ||
            JXDKUtilities.isCurrentUserAdmin(searchNode, true) ||
            AppDataUtil.isCreatedByCurrentUser((DbNode)searchNode);
        }

    /**
     * Return a {@link NodeProducer} over the saved searches in <code>root</code>
     * which are visible to the current user. The returned {@link NodeProducer}
     * removes nodes which no longer pass the filter when they are updated.
     *
     * @param root    the project whose searches are listed
     * @param matchCreator  if true then only include Searches which the current
     *   user created. Otherwise, include all Searches.
     * @return a NodeProducer - never null.
     * @throws CommandFailedException if the search fails
     * @throws OperationVetoException if the search is vetoed
     */
    public static NodeProducer createSavedSearchesNodeProducer(
        final ProjectNode root, final boolean matchCreator)
        throws CommandFailedException, OperationVetoException {
        // A null or disconnected project yields an empty producer instead of running the query.
        if (root == null || !root.isConnected()) {
            return new EmptyNodeProducer();
        }
        else {
            final GetSearchesCommand cmd = GetSearchesCommand.create();
            cmd.setMatchCreator(matchCreator);

            // only include searches which are visible
            final NodeFilter filter = new VisibleSearchFilter(root);
            return new PrefetchFilterNodeProducer(
                Filters.and(SEARCH_NODE_FILTER, filter),
                cmd.execute(new ResponseHandler(), root), null) {

                @Override
                public void nodeUpdated(final NodeEvent event) {
                    final Node source = (Node)event.getSource();
                    assert source != null;

                    // Events for nodes this producer does not hold are ignored.
                    if (this.containsNode(source)) {
                        try {
                            if (getNodeFilter() != null &&
                                !getNodeFilter().accept(source)) {
                                removeFromGUIInBlocks(
                                    Collections.singletonList(source), null);
                            }
                            else {
                                super.nodeUpdated(event);
                            }
                        }
                        catch (CommandFailedException ex) {
                            LOG.log(Level.SEVERE, "", ex);
                            ShowMessageDialogInvoker.handleException(ex);
                        }
                    }
                }
            };
        }
    }

    private static final class VisibleSearchFilter implements NodeFilter {

        private final ProjectNode project;

        private VisibleSearchFilter(final ProjectNode root) {
            project = root;
        }

        public boolean accept(final Node node) throws CommandFailedException {
            if (node instanceof DbNode) {
                final ProjectNode jio = JXDKUtilities.getProjectNode(node);
                // Searches from another project are rejected even if otherwise visible.
                if (jio.equals(project)) {
                    final Boolean isPublic =
                        AppDataAttribute.PUBLIC_STATE_ATTRIBUTE.get(node);
                    // Visible means public or created by the current user; a missing public-state
                    // value unboxes to a NullPointerException.
                    return isPublic || AppDataUtil.isCreatedByCurrentUser((DbNode)node);
                }
                else {
                    return false;
                }
            }
            else {
                return false;
            }
        }

        /**
         * Names the attribute keys this filter reads, presumably so they are available when the
         * filter is applied.
         */
        public Collection<PropertyKey> getKeys() {
            return AppDataAttribute.PUBLIC_STATE_ATTRIBUTE.getKeys();
        }
    }
}
