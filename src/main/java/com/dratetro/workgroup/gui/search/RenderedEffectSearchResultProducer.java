/*
 * Produces search results limited to rendered-effect assets. getNodeCollection turns the
 * SearchModel into a condition, combines it with a rendered-effect type condition and runs it as
 * an indexed find over the whole project that holds the event node. A veto of the command yields
 * an empty collection, while other command failures propagate. getNodeFilter limits results to
 * AbstractAssetFileNode instances.
 */
package com.dratetro.workgroup.gui.search;

import com.dratetro.workgroup.abplugins.commands.IndexedFindCommand;

import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.search.model.SearchModel;
import net.lorrerel.GUI.search.model.ToConditionElementVisitor;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.FindCommand;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.search.Condition;
import net.lorrerel.JXDK.search.Conditions;

public class RenderedEffectSearchResultProducer extends SearchResultProducer {

    private static final Logger LOG =
            Logger.getLogger(RenderedEffectSearchResultProducer.class.getName());
    private final SearchModel model;
    private final FolderNode searchRootNode;

    /**
     * Construct a search producer.
     *
     * @param model search model used to build the search conditions
     * @param searchRootNode the node where the search should be performed
     * @param searchResultFilter a filter for the search
     * @throws CommandFailedException
     */
    public RenderedEffectSearchResultProducer(SearchModel model, FolderNode searchRootNode,
            NodeFilter searchResultFilter)
            throws CommandFailedException {
        // Passes an empty list as the third superclass argument; the result set here comes from
        // getNodeCollection.
        super(model, searchRootNode, Collections.emptyList(), searchResultFilter);
        this.model = model;
        this.searchRootNode = searchRootNode;
    }

    @Override
    public NodeFilter getNodeFilter() {
        // Builds a new filter on each call that accepts only AbstractAssetFileNode instances.
        return new ClassNodeFilter(AbstractAssetFileNode.class);
    }

    @Override
    protected NodeCollection getNodeCollection() throws CommandFailedException {
        // The search scope is the project of the event node, not searchRootNode; a node with no
        // project fails with an AssertionError.
        ProjectNode rootProject = JXDKUtilities.getProjectNode(getEventNode());
        if (rootProject == null) {
            throw new AssertionError("rootProject is null");
        }
        Condition searchModelCondition = model.accept(new ToConditionElementVisitor());
        // Both conditions must hold: a model condition on a name becomes that name condition AND
        // type RENDEREDEFFECT, so only rendered effects matching the user's terms are found.
        Condition condition = Conditions.and(searchModelCondition,
                Conditions.ofType(
                new InterplayMimeType[]{InterplayMimeType.RENDEREDEFFECT}));
        LOG.log(Level.FINE, "New search expression is {0}", condition.toString());
        FindCommand cmd = IndexedFindCommand.create(condition);
        cmd.setMatchForwarded(false);
        cmd.setSearchHidden(true);

        try {
            // The null response handler is passed; a veto is not treated as an error and gives no
            // results.
            return cmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, rootProject);
        } catch (OperationVetoException ex) {
            return NodeCollection.EMPTY_COLLECTION;
        }
    }
}
