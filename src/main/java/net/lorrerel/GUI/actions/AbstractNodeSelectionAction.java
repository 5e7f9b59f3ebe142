package net.lorrerel.GUI.actions;

import java.awt.Frame;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.util.NXNDialogUtilities;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.DebugUtilities;

import org.jetbrains.annotations.NonNls;

public abstract class AbstractNodeSelectionAction extends AbstractGUIAction {
    /**
     * One multiplexer is shared by every action on the same selection model. Weak keys let an
     * entry go once its model is no longer referenced elsewhere.
     */
    private static final Map<NodeSelectionModel, ActionCheckerMultiplexer> muxMap = new WeakHashMap<NodeSelectionModel, ActionCheckerMultiplexer>();

    private NodeSelectionModel nodeSelectionModel;
    private NodeFilter additionalNodeFilter;

    /**
     * Constructor; sets the enabler but no icons.
     * This constructor uses the singleton node selection model.
     *
     * @param automaticNameCreation if this is set to {@code true} then the name of the action
     *                              is created automatically.
     */
    protected AbstractNodeSelectionAction(boolean automaticNameCreation) {
        // Delegates with the singleton model, so the checker is registered against the global
        // selection.
        this(SelectionManager.getInstance(), automaticNameCreation);
    }

    /**
     * Constructor; sets the enabler but no icons.
     * This constructor uses the singleton node selection model.
     */
    protected AbstractNodeSelectionAction() {
        this(SelectionManager.getInstance());
    }

    /**
     * Constructor; sets the enabler but no icons.
     * This constructor uses the given node selection model, or the singleton
     * node selection model if it is {@code null}.
     */
    protected AbstractNodeSelectionAction(NodeSelectionModel nodeSelectionModel) {
        // Automatic name creation is on by default for this constructor chain.
        this(nodeSelectionModel, true); // Use automatic name creation.
    }

    protected AbstractNodeSelectionAction(NodeSelectionModel nodeSelectionModel, boolean automaticNameCreation) {
        super(automaticNameCreation);
        // Runs after the superclass constructor, so createEnableChecker() in a subclass runs
        // before that subclass's own field initializers. Checkers must not depend on subclass
        // fields.
        init(nodeSelectionModel);
    }

    protected AbstractNodeSelectionAction(NodeSelectionModel nodeSelectionModel, String iconResource, int acceleratorKey) {
        super(iconResource, acceleratorKey);
        init(nodeSelectionModel);
    }

    /**
     * Constructor; sets the enabler and the small icon and accelerator key.
     *
     * @param iconResource   the icon image file to use for buttons.
     * @param acceleratorKey the accelerator key.
     */
    public AbstractNodeSelectionAction(@NonNls String iconResource, int acceleratorKey) {
        this(SelectionManager.getInstance(), iconResource, acceleratorKey);
    }

    /**
     * Constructor; sets the enabler and the large and small icons and the accelerator key.
     *
     * @param iconResource      the icon image file to use for buttons.
     * @param iconLargeResource the large icon image file to use for buttons.
     * @param acceleratorKey    the accelerator key.
     */
    public AbstractNodeSelectionAction(@NonNls String iconResource, @NonNls String iconLargeResource, int acceleratorKey) {
        super(iconResource, iconLargeResource, acceleratorKey);
        init(SelectionManager.getInstance());
    }

    private void init(NodeSelectionModel nodeSelectionModel) {
        // A null model falls back to the singleton, so nodeSelectionModel is never null after
        // init.
        if (nodeSelectionModel == null)
            nodeSelectionModel = SelectionManager.getInstance();
        this.nodeSelectionModel = nodeSelectionModel;
        // Selection actions default to not showing a dialog; subclasses such as AddLabelAction
        // turn it back on after super().
        setShowsDialog(false);
        initChecker();
    }

    protected ResponseHandler createResponseHandler() {
        // The response handler reports under this action's name and large icon, parented to the
        // action's frame.
        return createResponseHandler(getParentFrame());
    }

    protected ResponseHandler createResponseHandler(Frame parentFrame) {
        return NXNDialogUtilities.createDefaultResponseHandler(parentFrame, getName(), getLargeIcon());
    }

    public void dispose() {
        // The shared muxMap is a plain WeakHashMap without synchronization, so it may only be
        // touched from the GUI thread.
        DebugUtilities.assertIsGuiThread();
        ActionCheckerMultiplexer mux = muxMap.get(nodeSelectionModel);
        if (mux != null) {
            // Removing the action restarts the multiplexer's pending worker without it, using the
            // current selection.
            mux.removeAction(nodeSelectionModel.getSelectedNodes(), this);
        }
        super.dispose();
    }

    private void initChecker() {
        ActionEnableChecker checker = createEnableChecker();
        // A null checker means the enabled state is never recomputed, and the action is not
        // registered at all.
        if (checker != null) {
            ActionCheckerMultiplexer mux = getActionCheckerMultiplexer();
            // Registering immediately disables the action (a selection change is assumed) and
            // starts an asynchronous check.
            mux.addAction(nodeSelectionModel.getSelectedNodes(), this, checker);
        }
    }

    /**
     * Lazily creates one multiplexer per model and attaches its selection listener exactly once,
     * when the entry is created.
     */
    private ActionCheckerMultiplexer getActionCheckerMultiplexer() {
        DebugUtilities.assertIsGuiThread();
        ActionCheckerMultiplexer mux = muxMap.get(nodeSelectionModel);
        if (mux == null) {
            mux = new ActionCheckerMultiplexer();
            mux.addToSelectionModel(nodeSelectionModel);
            muxMap.put(nodeSelectionModel, mux);
        }
        return mux;
    }

    /**
     * Adds an additional filter for the enabled state of the action.
     * <p>
     * Note that the prefetch keys of additionalNodeFilter are merged with the
     * prefetch keys of the ActionEnableChecker returned by createEnableChecker().
     *
     * @see #getAdditionalNodeFilter()
     */
    public void setAdditionalNodeFilter(NodeFilter additionalNodeFilter) {
        // Takes effect only on the next worker run, because the worker reads the filter while
        // checking.
        this.additionalNodeFilter = additionalNodeFilter;
    }

    /**
     * Gets the additional enable filter
     *
     * @return NodeFilter the additional enable filter; null if none
     * @see #setAdditionalNodeFilter(NodeFilter)
     */
    public NodeFilter getAdditionalNodeFilter() {
        return additionalNodeFilter;
    }

    /**
     * Returns true if node tests positively to additionalNodeFilter (or if additionalNodeFilter is {@code null}.
     *
     * @param node The node that will be filtered through the additionalNodeFilter.
     * @return true if the node is accepted.
     * @throws CommandFailedException if accept() throws CommandFailedException
     */
    public final boolean acceptedByAdditionalNodeFilter(Node node) throws CommandFailedException {
        // The getter is read twice, so a concurrent change of the filter between the two calls
        // could mix two filters.
        return getAdditionalNodeFilter() == null || getAdditionalNodeFilter().accept(node);
    }


    /**
     * Create an ActionEnableChecker for this action, which will be asynchronously
     * checked to determine the enabled state of the action.
     *
     * @return a valid ActionEnableChecker for this action, or
     *         {@code null} if the enabled state is not checked (the default implementation).
     * @see net.lorrerel.GUI.actions.ActionEnableChecker
     */
    protected ActionEnableChecker createEnableChecker() {
        return null;
    }

    public List<Node> getSelectedNodes() {
        return nodeSelectionModel.getSelectedNodes();
    }


    /**
     * Retrieves the NodeSelectionModel that is used on this action.
     *
     * @return the NodeSelectionModel that is used on this action.
     */
    protected NodeSelectionModel getNodeSelectionModel() {
        return nodeSelectionModel;
    }
}
