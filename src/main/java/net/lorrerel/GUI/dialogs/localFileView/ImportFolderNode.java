/*
 * Represents a local folder in an import tree, with a three-way selection (NONE, SOME, ALL) and an
 * optional link to an existing version-control folder. Selection changes go down to loaded
 * children and up to parent ImportNodes. The parent is called with setChildren false, so it
 * recomputes its state from its children through getChildImportState. The custom structure cache
 * builds import child nodes: it leaves out files already in the linked database folder and links
 * subfolders that exist there. importFile creates the folder in the database if needed, then
 * imports each child into that folder unless the whole folder goes in as one recursive import.
 */
package net.lorrerel.GUI.dialogs.localFileView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.cache.StructureCache;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.ImportCommand;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

public class ImportFolderNode extends LocalFolderNode implements ImportNode {
    private ImportStatus importStatus;
    /**
     * Matching version-control folder. When it is non-null the folder counts as already imported;
     * importFile stores the created folder here so children can import into it.
     */
    private VersionControlFolderNode dbNode = null;

    public ImportFolderNode(VersionControlFolderNode node) throws CommandFailedException {
        this(null, node);
    }

    public ImportFolderNode(Node parent, VersionControlFolderNode node) throws CommandFailedException {
        // The File constructor runs first, so status and filter are taken from the parent before
        // dbNode is linked.
        this(parent, node.getLocalFile().toFile());
        dbNode = node;
    }

    public ImportFolderNode(Node parent, LocalFolderNode file) {
        this(parent, file.getFile());
    }

    public ImportFolderNode(Node parent, File file) {
        super(parent, file);
        if (parent instanceof ImportNode) {
            // A root, or a folder whose parent is not an ImportNode, starts as NONE.
            importStatus = ((ImportNode) parent).getImportStatus();
        } else
            importStatus = ImportStatus.NONE;

        if (getParent() instanceof LocalFolderNode) {
            // The parent's filter object is shared, so one filter governs the whole subtree.
            setFilter(((LocalFolderNode) getParent()).getFilter());
        }

    }

    protected StructureCache createStructureCache() {
        return new ImportStructureCache();
    }

    public ImportStatus getImportStatus() {
        return importStatus;
    }

    public ImportStatus getFolderImportStatus() {
        return importStatus;
    }

    public void setImportStatus(ImportStatus importStatus) {
        // Plain assignment: no event, no propagation, and children are left as they are.
        this.importStatus = importStatus;
    }

    public void setImportStatus(boolean b) throws CommandFailedException {
        // The default cascades both up to the parent and down to the children.
        setImportStatus(b, true, true);
    }

    public void setImportStatus(final boolean newState, boolean setParent, boolean setChildren) throws CommandFailedException {
        // Only ALL-to-true and NONE-to-false return early; a folder in SOME always goes on.
        if (newState && importStatus == ImportStatus.ALL)
            return;
        if (!newState && importStatus == ImportStatus.NONE)
            return;
        // Computed from the children's current states. Example: one of three selected files is
        // deselected and calls up with setChildren false. That file is already NONE, so two of
        // three children count and the folder becomes SOME.
        ImportStatus childrenState = getChildImportState();
        if (newState) {
            if (setChildren)
                importStatus = ImportStatus.ALL;
            else
                importStatus = childrenState;
        } else {
            if (setChildren)
                importStatus = ImportStatus.NONE;
            else
                importStatus = childrenState;
        }
        // Listeners are notified before the parent and the children are updated.
        NodeEventModel.getInstance().fireNodeUpdatedEvent(this, 15);

        if (setParent && (getParent() instanceof ImportNode))
            ((ImportNode) getParent()).setImportStatus(newState, true, false);

        // Only children already loaded are changed here. Children loaded later copy this folder's
        // status in their constructors.
        if (setChildren && getStructureCache().isFilled()) {
            try {
                getStructureCache().foreach(Collections.EMPTY_LIST, null, new AbstractVisitorCommand() {
                    public void visitNode(Node node) throws CommandFailedException {
                        if (node instanceof ImportNode) {
                            ((ImportNode) node).setImportStatus(newState, false, true);
                        }
                    }
                });
            } catch (OperationVetoException e) {
                //NOSONAR This exception will never be thrown.
                throw new AssertionError(e);
            }

        }
    }


    /**
     * Collects every child whose status is not NONE as a visitor result and compares that count
     * with the number of children. A child in SOME counts like a selected one: with three children
     * in SOME, ALL and ALL the result is ALL. If the children are not loaded the count stays 0 and
     * the result is NONE.
     */
    private ImportStatus getChildImportState() throws CommandFailedException {
        int count = 0;
        if (getStructureCache().isFilled()) {
            try {
                count =
                        getStructureCache().foreach(Collections.EMPTY_LIST, null, new AbstractVisitorCommand() {
                            public void visitNode(Node node) throws CommandFailedException {
                                if (node instanceof ImportNode && ((ImportNode) node).getImportStatus() != ImportStatus.NONE) {
                                    setResult(node);
                                }
                            }
                        }).results().size();
            } catch (OperationVetoException e) {
                //NOSONAR This exception will never be thrown.
                throw new AssertionError(e);
            }
        }

        return count == 0 ?
                ImportStatus.NONE :
                (count == getStructureCache().size(Collections.EMPTY_LIST)) ?
                        ImportStatus.ALL :
                        ImportStatus.SOME;
    }

    public boolean isAlreadyInDatabase() {
        return (dbNode != null);
    }

    public String getDisplayName() throws CommandFailedException {
        String name = "";
        if (isAlreadyInDatabase()) {
            // A linked folder shows the database node's display name instead of the local file
            // name.
            name = DisplayNameAttribute.getInstance().get(dbNode);
        } else {
            name = super.getDisplayName();
        }
        return name;
    }

    public Node importFile(VersionControlFolderNode importTarget, ResponseHandler responseHandler, String comment) throws CommandFailedException, ServerCommandFailedException, OperationVetoException {
        return importFile(importTarget, responseHandler, comment, true, true);

    }

    public Node importFile(VersionControlFolderNode importTarget, ResponseHandler responseHandler, String comment, boolean getLocalCopy, boolean followSymLink) throws CommandFailedException, OperationVetoException {
        Boolean b = isRealFile();
        // Only an unselected folder or a non-file-system entry returns null, with no events. A
        // missing folder, where isRealFile is null, still goes on.
        if ((getImportStatus() == ImportStatus.NONE) || (b == Boolean.FALSE))
            return null;
        // A non-traversable folder is handed to one ImportCommand with recursion on. A traversable
        // folder is created non-recursively and its children are then imported one by one.
        boolean recursiveImport = !isTraversable();

        int subOperations;
        // Example: a new traversable folder with 4 children reports 5 sub-operations (its own
        // creation plus one per child), an already linked one reports 4, and a recursive import
        // reports 0.
        if (!isAlreadyInDatabase()) {
            if (recursiveImport)
                subOperations = 0;
            else
                subOperations = children().size() + 1;
        } else
            subOperations = children().size();

        responseHandler.fireOperationEvent(this,
                "Import", subOperations);

        if (!isAlreadyInDatabase()) {

            // The target is checked only when something has to be created. A linked folder imports
            // its children into dbNode and ignores importTarget.
            if (importTarget == null) {
                throw new CommandFailedException("Import Fails. File: " + getName() + " ." +
                        "Import Target is null.");
            }

            PlatformFile pf = PlatformManager.fileFromLocalPath(getFile().getPath());

            ImportCommand param = ImportCommand.create(pf);
            param.setComment(comment);

            param.setCreateLocalCopy(getLocalCopy);
            param.setFollowSymLink(followSymLink);
            param.setRecursionEnabled(recursiveImport);
            // Storing the result makes isAlreadyInDatabase true, so a repeated call only visits
            // the children.
            dbNode = (VersionControlFolderNode) param.executeImport(responseHandler, importTarget);
            NodeEventModel.getInstance().fireNodeUpdatedEvent(this, 15);

        }

        if (!recursiveImport) {
            Command importCommand = new Command() {
                public Object execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
                    if (node instanceof ImportNode) {
                        ((ImportNode) node).importFile(dbNode, responseHandler, comment, getLocalCopy, followSymLink);
                    }
                    return null;
                }
            };
            children().foreach(responseHandler, importCommand);
        }

        // Closes the operation opened by the start event above.
        responseHandler.fireOperationEvent(this, "Import",
                false);

        return dbNode;
    }

    /**
     * Child cache for import folders. Each add or remove notifies listeners, and an added child's
     * selection is reconciled with this folder's.
     */
    public class ImportStructureCache extends LocalFolderStructureCache {
        public ImportStructureCache() {
            super();
        }

        public void remove(Node node) throws CommandFailedException {
            // With no children list built yet there is nothing to remove, and no event is fired.
            if (getChildren() == null) {
                return;
            }
            //check if list contains the file object and remove it if necessary
            if (getChildren().remove(node)) {
                NodeEventModel.getInstance().fireNodesRemovedEvent(ImportFolderNode.this, Collections.singletonList(node));
            }
        }

        /**
         * add node to children list
         */
        public void add(Node node) throws CommandFailedException {
            if (getChildren() == null) {
                size(Collections.EMPTY_LIST);
            }
            getChildren().add(node);
            if (node instanceof ImportNode) {
                ImportNode addedNode = (ImportNode) node;
                // A selected child marks this folder, and its ancestors, as selected without
                // pushing down to siblings. An unselected child instead takes this folder's
                // selection, and that selection is passed on to the child's own children.
                if (addedNode.getImportStatus() != ImportStatus.NONE) {
                    setImportStatus((addedNode.getImportStatus() != ImportStatus.NONE), true, false);
                } else {
                    addedNode.setImportStatus((getImportStatus() != ImportStatus.NONE), false, true);
                }
            }
            NodeEventModel.getInstance().fireNodesAddedEvent(ImportFolderNode.this, Collections.singletonList(node));
        }

        protected List initChildren() throws CommandFailedException {
            ArrayList children = new ArrayList();
            if (isTraversable()) {
                List localChildren = super.initChildren();

                /*
                * Propagate the call to update to the database node as well.
                */
                if (dbNode != null) {
                    // The database side is refreshed first, so the name lookups below see its
                    // current entries.
                    dbNode.children().updateIfNeeded(false);
                }
                Iterator iter = localChildren.iterator();
                while (iter.hasNext()) {
                    ImportNode child = null;
                    Node dbChild = null;
                    LocalFolderNode localChild = (LocalFolderNode) iter.next();
                    if (isAlreadyInDatabase() && (dbNode) != null) {
                        String dbPath = localChild.getName();
                        // Matched by the entry's name under dbNode.
                        dbChild = JXDKUtilities.findNode(dbNode, dbPath, false);
                    }

                    if (localChild instanceof LocalFileNode) {
                        // A file that already exists in the database folder gets no node, so it is
                        // not offered for import.
                        if (dbChild == null) {
                            child = new ImportFileNode(ImportFolderNode.this, localChild.getFile());
                        }
                    } else { //child is a folder
                        if (dbChild != null) {
                            // A subfolder that matches a VersionControlFolderNode is linked to it.
                            // A match of any other type is left out.
                            if (dbChild instanceof VersionControlFolderNode) {
                                child = new ImportFolderNode(ImportFolderNode.this, (VersionControlFolderNode) dbChild);
                            }
                        } else {
                            child = new ImportFolderNode(ImportFolderNode.this, localChild);
                        }
                    }
                    if (child != null) {
                        children.add(child);
                    }
                }
            }
            return children;
        }
    }
}
