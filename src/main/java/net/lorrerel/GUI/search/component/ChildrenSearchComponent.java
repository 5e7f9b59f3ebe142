/*
 * Lets a user build a search condition on a folder's children: IS and IS_NOT match a folder picked
 * through the node button, a modal tree dialog or a drop, while CONTAINS and CONTAINS_NOT match
 * text typed into a field. Every change of the button's node resolves that node's DBPATH_DIRECT
 * property into selectedPath through a worker. Restoring a saved condition runs a SelectNodeJob
 * that looks the path up and sets the button, and pathSelectionPending keeps the two from
 * overwriting each other. Operator and text changes fire search state events, whose listener here
 * swaps the visible argument widget and revalidates.
 */
package net.lorrerel.GUI.search.component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.NodeButton;
import net.lorrerel.GUI.components.OkCancelPanel;
import net.lorrerel.GUI.datatransfer.NodeSelection;
import net.lorrerel.GUI.dnd.AbstractTransferHandler;
import net.lorrerel.GUI.events.OkCancelPanelEvent;
import net.lorrerel.GUI.events.OkCancelPanelListener;
import net.lorrerel.GUI.model.filters.DefaultViewNodeFilter;
import net.lorrerel.GUI.search.events.SearchStateChangeEvent;
import net.lorrerel.GUI.search.events.SearchStateChangeSupport;
import net.lorrerel.GUI.search.events.SearchStateChangedListener;
import net.lorrerel.GUI.search.model.ChildrenSearchCondition;
import net.lorrerel.GUI.search.model.ConditionOperator;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelException;
import net.lorrerel.GUI.tree.NodeTree;
import net.lorrerel.GUI.tree.NodeTreeModel;
import net.lorrerel.GUI.tree.TreeExpansionSelectionHelper;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DeletedItemsFolderNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.job.Job;

public class ChildrenSearchComponent extends JPanel implements SearchComponent {

    /**
     * Used only by the transfer handler, to log a failed drop.
     */
    private static final Logger LOG = Logger.getLogger(ChildrenSearchComponent.class.getName());  

    private final String id;
    private final ProjectNode project;
    private final NodeButton pathButton;
    private final OperationComboBox operationBox;
    private final JTextField containsSearchField = new JTextField();
    private final JPanel pathPanel = new JPanel(new GridBagLayout());
    
    static final String COMPARATOR_BOX            = "children.search.component.comparator.box";
    static final String PATH_BUTTON               = "children.search.component.path.button";
    static final String CONTAINS_TEXT_FIELD       = "children.search.component.contains.text.field";
    static final String FOLDER_SELECT_DIALOG      = "children.search.component.select.folder.dialog";
    static final String FOLDER_SELECT_DIALOG_TREE = "children.search.component.select.folder.dialog.tree";    
    
    /**
     * Database path of the chosen folder, returned as the argument in IS/IS_NOT mode. It is null
     * until first resolved and the empty string when the button holds no node, and
     * validateComponents treats both as a missing argument.
     */
    private String selectedPath;
    /**
     * Lookup started by setArgument. cancelSelectionJob clears it, and SelectNodeJob compares it
     * by identity so that a replaced job's result is dropped.
     */
    private Job selectNodeJob;
    private String displayName;
    private boolean valid = false;
    /**
     * Background for an empty contains field; defBgColor is read from the field in the constructor
     * before any error color is applied, so it can be restored.
     */
    private Color invalidBgColor = UIManager.getColor("SearchComponent.errorColor");
    private Color defBgColor;
    /**
     * Node last put on the button, later handed to the condition as its folder; written by the
     * button listener and by SelectNodeJob's event-thread callback.
     */
    private Node selectedNode;
    /**
     * True from SelectNodeJob construction until its result is handled or the job is cancelled;
     * while set, the button listener's worker leaves selectedPath alone, so the path requested by
     * setArgument stays the argument during the lookup.
     */
    private boolean pathSelectionPending; 
    
    public ChildrenSearchComponent(final ProjectNode project, final String id) {
        if (project == null) {
            throw new NullPointerException("project");
        }
        this.project = project;
        this.id = id;
        
        pathButton = new NodeButton();
        pathButton.setName(PATH_BUTTON);
        pathButton.setNullText(GuiLocalization.getInstance()
                .getString("net.lorrerel.GUI.search.component.ChildrenSearchComponent.SelectFolderDialog.Title"));
        
        pathButton.setTransferHandler(new NodeButtonTransferHandler(pathButton, project));        
        // Runs whenever the button's node changes (dialog OK, drop, SelectNodeJob, or the initial
        // project below). A null result from construct means a lookup is pending and finished
        // skips the update; no node yields the empty string, which then fails validation.
        pathButton.addPropertyChangeListener("node", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                selectedNode = pathButton.getNode();
                AvidSwingWorker<String> resolvePath = new AvidSwingWorker<String>() {
                    @Override
                    public String construct() throws Exception {
                        if (pathSelectionPending) {
                            return null;
                        }
                        if (selectedNode == null) {
                            return "";
                        }
                        return selectedNode.properties().getString(PropertyKey.DBPATH_DIRECT);
                    }
                    
                    @Override
                    public void finished() {
                        // Pending is checked again because a SelectNodeJob may have started while
                        // construct was running, and its requested path must not be replaced.
                        if (!pathSelectionPending && get() != null) {
                            selectedPath = get();
                        }
                    }
                };                
                resolvePath.start();
            }
        });
        // Starts with the project itself on the button, which runs the listener above and resolves
        // the project's path as the default argument.
        pathButton.setNode(project);
        
        // Only these four operators are offered; the two CONTAINS variants switch the argument to
        // the text field (see isContainsSearch).
        ConditionOperator[] opList = new ConditionOperator[] { 
                ConditionOperator.IS,
                ConditionOperator.IS_NOT,
                ConditionOperator.CONTAINS,
                ConditionOperator.CONTAINS_NOT
            };
        
        operationBox = new OperationComboBox(Arrays.asList(opList));
        operationBox.setName(COMPARATOR_BOX);
        operationBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // A combo box switch reports both a DESELECTED and a SELECTED event; reacting only
                // to SELECTED fires one state change per switch.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    fireChangeEvent();
                }
            } 
        });
        
        pathButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A new dialog and tree are built on every click, and the tree pre-selects the
                // node currently on the button.
                final JDialog dialog = new JDialog(DialogUtilities.getFrame(ChildrenSearchComponent.this));
                
                final OkCancelPanel okCancelPanel = new OkCancelPanel("select");
                
                final NodeTree tree = createTree(pathButton.getNode());
                tree.setDoubleClickExecutionEnabled(false);
                // OK stays enabled only while the tree has a selection.
                tree.addTreeSelectionListener(new TreeSelectionListener() {
                    public void valueChanged(TreeSelectionEvent e) {
                        List nodes = tree.getSelectedNodes();
                        okCancelPanel.setOkButtonEnabled(!nodes.isEmpty());
                    }                    
                });
                okCancelPanel.addOkCancelPanelListener(new OkCancelPanelListener() {
                    public void okButtonPressed(OkCancelPanelEvent evt) {
                        // Only the first selected node is used, and setting it on the button
                        // triggers the path resolution above. OK is disabled first so further
                        // presses do nothing.
                        List nodes = tree.getSelectedNodes();
                        if (!nodes.isEmpty()) {
                            okCancelPanel.setOkButtonEnabled(false);
                            Node node = (Node)nodes.get(0);
                            pathButton.setNode(node);
                            dialog.setVisible(false);
                        }
                    }
                    public void cancelButtonPressed(OkCancelPanelEvent evt) {
                        dialog.setVisible(false);
                    }
                }
                );

                JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                buttonPanel.add(okCancelPanel);
                
                dialog.setTitle(GuiLocalization.getInstance()
                        .getString("net.lorrerel.GUI.search.component.ChildrenSearchComponent.SelectFolderDialog.Title"));
                dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
                dialog.getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
                // Modal, so setVisible(true) below blocks this action until OK or Cancel hides the
                // dialog.
                dialog.setModal(true);
                dialog.setSize(300, 500);
                dialog.setName(FOLDER_SELECT_DIALOG);
                tree.setName(FOLDER_SELECT_DIALOG_TREE);
                DialogUtilities.centerOnScreen(dialog);
                dialog.setVisible(true);
            }        
            
        });
        
        // The button takes the whole row of pathPanel and stretches in both directions.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(4, 4, 4, 4);
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        
        GridBagConstraints buttonConstr = new GridBagConstraints();
        buttonConstr.fill = GridBagConstraints.HORIZONTAL;
        buttonConstr.insets = new Insets(4, 4, 4, 4);
        buttonConstr.anchor = GridBagConstraints.NORTH;
        pathPanel.add(pathButton, constraints);
                
        setLayout(new SearchComponentLayout());
        // The path panel and the contains field share the Argument slot; updateComponents keeps
        // exactly one of them visible.
        add(operationBox, "Operator");
        add(pathPanel, "Argument");
        
        containsSearchField.setName(CONTAINS_TEXT_FIELD);
        defBgColor = containsSearchField.getBackground();
        add(containsSearchField, "Argument");
        // Every edit of the contains text fires a search state change, which revalidates the
        // field.
        containsSearchField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                fireChangeEvent();
            }
            public void removeUpdate(DocumentEvent e) {
                fireChangeEvent();
            }            
            public void changedUpdate(DocumentEvent e) {
                fireChangeEvent();
            }                        
        });
        
        // The component listens to its own events: each operator or text change first picks the
        // visible argument widget, then recolors the text field.
        addSearchStateChangedListener(new SearchStateChangedListener() {
            public void searchStateChanged(SearchStateChangeEvent event) {
                updateComponents();
                validateComponents();
            }            
        });
        // Sets the initial visibility for the default operator without firing an event.
        updateComponents();
    }   
    
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    
    /**
     * Revalidates first because selectedPath can change through the worker or SelectNodeJob
     * without any state event being fired.
     */
    public void validateSearch() throws SearchValidateException {
        validateComponents();
        if (!valid) {
            throw new SearchValidateException(this, GuiLocalization.getInstance()
                    .formatMessage("net.lorrerel.GUI.search.component.ChildrenSearchComponent.noPathError",
                            new Object[0]));    
        }
    }
    
    /**
     * The argument counts as missing when null or empty. For example, contains text of three
     * spaces trims to "" and is invalid, and in path mode a selectedPath still null before the
     * first resolution is invalid.
     */
    private void validateComponents() {
        Serializable value = getArgument();
        if (value == null || value.equals("")) {
            // ARGUMENT MISSING
            containsSearchField.setBackground(invalidBgColor);            
            valid = false;
        } else {
            containsSearchField.setBackground(defBgColor);
            valid = true;
        }
    }
    
    private void updateComponents() {  
        if (isContainsSearch()) {
            containsSearchField.setVisible(true);
            pathPanel.setVisible(false);
        } else {
            containsSearchField.setVisible(false);
            pathPanel.setVisible(true);
        }
    }
    
    public boolean isSearchComponentEnabled() {
        return true;
    }

    public String getIdentifier() {
        return id;
    }

    
    private boolean isContainsSearch() {
        return getSelectedOperator() == ConditionOperator.CONTAINS ||
               getSelectedOperator() == ConditionOperator.CONTAINS_NOT; 
    }
    
    /**
     * In contains mode this returns the trimmed text, otherwise the resolved or requested folder
     * path.
     */
    protected  Serializable getArgument() {
        if (isContainsSearch()) {
            return containsSearchField.getText().trim();
        }
        return selectedPath;
    }
    
    /**
     * The branch depends on the current operator, so set the operator first, as
     * fromSearchModelElement does. A null argument is ignored. A path cancels any earlier lookup
     * and starts a SelectNodeJob, which records the path at once and updates the button later.
     */
    protected void setArgument(Serializable argument) {
        if (argument != null) {
            if (isContainsSearch()) {
                containsSearchField.setText(argument.toString());
            } else {
                cancelSelectionJob();
                String path = argument.toString();
                selectNodeJob = new SelectNodeJob(path);
                selectNodeJob.start();
            }
        }
    }

    /**
     * Stops a running lookup when the component leaves its hierarchy, so no button update or
     * message dialog follows for a removed panel.
     */
    @Override
    public void removeNotify() {
        cancelSelectionJob();
        super.removeNotify();
    }

    /**
     * After the reference is dropped, the job's later event-thread callback sees a different
     * selectNodeJob and returns early. The pending flag is reset here because that callback will
     * no longer reset it.
     */
    private void cancelSelectionJob() {
        if (selectNodeJob != null) {
            selectNodeJob.interrupt();
            selectNodeJob = null;
            pathSelectionPending = false;
        }
    }
    
    public void addSearchStateChangedListener(SearchStateChangedListener l) {
        listenerList.add(SearchStateChangedListener.class, l);
    }

    public void removeSearchStateChangedListener(SearchStateChangedListener l) {
        listenerList.remove(SearchStateChangedListener.class, l);
    }
    
    /**
     * Notifies every registered SearchStateChangedListener, including the one added in the
     * constructor.
     */
    protected void fireChangeEvent() {
        SearchStateChangeSupport.fireSearchStateChanged(listenerList,this);
    }    
    
    /**
     * Builds the picker tree over the project with the default tree filter, minus deleted-items
     * folders, with no popup menu and no editing. A non-null node is pre-selected through
     * TreeExpansionSelectionHelper.
     */
    private NodeTree createTree(Node node) {
        ClassNodeFilter deletedItemsFilter = new ClassNodeFilter();
        deletedItemsFilter.accept(DeletedItemsFolderNode.class);
        
        NodeFilter filter = Filters.and(DefaultViewNodeFilter.getDefaultTreeInstance(),
                                        Filters.not(deletedItemsFilter));
        
        
        NodeTree tree = new NodeTree(new NodeTreeModel(project, filter));
        tree.setPopupBuilder(null);
        tree.setEditable(false);
        tree.setAutoDispose(true);
        
        if (node != null) {
            TreeExpansionSelectionHelper helper = new TreeExpansionSelectionHelper(tree, (NodeTreeModel)tree.getModel());
            helper.setSelectedNodes(Collections.emptyList(), Collections.singletonList(node));
        }

        return tree;
    }
    /**
     * Restores a saved folder path. The constructor runs on the caller's thread and records the
     * path; run then looks up the node and hands the result to the event thread.
     */
    class SelectNodeJob extends Job {

        private final String path;
        
        /**
         * Setting selectedPath and the pending flag here makes getArgument return the requested
         * path even before the lookup finishes.
         */
        public SelectNodeJob(String path) {
            this.path = path;
            pathSelectionPending = true;
            selectedPath = path;
        }
        
        @Override
        public void run() {
            try {
                // The node lookup runs on the worker thread, but selectedNode, the button update
                // and the pending flag reset are done on the event thread.
                final Node node = JXDKUtilities.findNode(project, path, true);
                SwingTask.invokeLater(new Runnable() {
                    public void run() {
                        // A job that was replaced or cancelled since it started drops its result.
                        if (selectNodeJob != SelectNodeJob.this) {
                            return;
                        }
                        // Cleared before setNode so the button listener resolves the found node's
                        // path normally.
                        pathSelectionPending = false;
                        if (node != null) {
                            selectedNode = node;
                            pathButton.setNode(node);
                            selectedPath = path;
                        } else {
                            // When the folder no longer exists, the argument falls back to the
                            // root path "/" and the user is told.
                            selectedPath = "/";
                            JOptionPane.showMessageDialog(ChildrenSearchComponent.this,
                                "The Folder '" + path + "' that was used in the search criteria does not longer exist.");
                        }
                    }
                });
            } catch (CommandFailedException e) {
                // Same identity check as in the callback, done here on the job's thread, so a
                // stale job reports no error.
                if (selectNodeJob == SelectNodeJob.this) {
                    pathSelectionPending = false;
                    ShowMessageDialogInvoker.handleException(e);
                }
            }
        }
        
    }

    /**
     * Rejects a null element and one whose identifier differs; an element with the right
     * identifier that is not a ChildrenSearchCondition is ignored. The operator is applied before
     * the argument because setArgument branches on it.
     */
    public void fromSearchModelElement(SearchModelElement element) throws SearchModelException {
        if (element == null) {
            throw new NullPointerException("element");
        }
        
        if (!element.getIdentifier().equals(this.getIdentifier())) {
            throw new SearchModelException("Invalid identifier" +
                    " Element Id: " + element.getIdentifier() + 
                    " Component Id: " + this.getIdentifier());
                    
        }
        
        if (element instanceof ChildrenSearchCondition) {
            ChildrenSearchCondition condition = (ChildrenSearchCondition)element;
            setSelectedOperator(condition.getOperator());
            setArgument(condition.getArgument());
        }
    }
    
    public void setSelectedOperator(ConditionOperator op) {
        operationBox.setSelectedOperator(op);
    }

    public ConditionOperator getSelectedOperator() {
        return operationBox.getSelectedOperator();
    }
    
    /**
     * Waits for the current lookup job, if any, to finish; the job's event-thread update is queued
     * separately.
     */
    public void prepareSearch() throws InterruptedException {
        if (selectNodeJob != null) {
            selectNodeJob.join();
        }
    }
    
    /**
     * selectedNode must be null or a FolderNode, otherwise the cast throws ClassCastException.
     */
    public SearchModelElement toSearchModelElement() {
        return new ChildrenSearchCondition(getIdentifier(), getArgument(),
                getSelectedOperator(), (FolderNode)selectedNode);
    }

    /**
     * Drop-only handler for the path button. createTransferable returns null, so nothing is
     * exported from the button; a drop of a single folder from the same project replaces the
     * button's node.
     */
    static class NodeButtonTransferHandler extends AbstractTransferHandler {
        private final NodeButton button;
        private final Node project;
        
        public NodeButtonTransferHandler(NodeButton button, ProjectNode project) {
            if (button == null) {
                throw new NullPointerException("button");
            }
            if (project == null) {
                throw new NullPointerException("project");
            }
            this.button = button;
            this.project = project;
        }
        
        protected Transferable createTransferable(JComponent comp, int action) {
            return null;
        }

        public int getSourceActions(JComponent c) {
            return DnDConstants.ACTION_COPY_OR_MOVE;
        }

        public boolean importData(JComponent comp, Transferable t) {
            try {
                // Both the announced count and the decoded list must be exactly one, and that node
                // must be a FolderNode.
                if (NodeSelection.getNodeCount(t) != 1) {
                    return false;
                }
                List nodes = NodeSelection.getNodes(t);
                if (nodes.size() != 1 || !(nodes.get(0) instanceof FolderNode)) {
                    return false;
                }
                FolderNode node = (FolderNode)nodes.get(0);
                ProjectNode pNode = JXDKUtilities.getProjectNode(node);
                // Identity comparison: a folder belonging to any other project instance is
                // refused.
                if (project != pNode) {
                    return false;
                }
                button.setNode(node);
                return true;
            } catch (Exception ex) {
                LOG.log(Level.SEVERE, "", ex);
                return false;
            }
        }
        
        /**
         * Accepts only when the button is enabled and the node list flavor is offered; the
         * detailed checks happen in importData.
         */
        public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
            return comp.isEnabled() &&
                   Arrays.asList(transferFlavors).contains(NodeSelection.nodeListFlavor);
        }
    }


}
