/*
 * Wraps one merge conflict as a tree node and answers per-branch questions about it. The conflict
 * is the node's user object, and MergeUtilities resolves the database or version-control node for
 * each DataType. Display names fall back to localized none or no-result-yet text. Database
 * failures while naming are logged, and the exception message is shown in place of the name.
 * Result checks compare the conflict's chosen structure or content result type with the ResultType
 * mapped from the requested branch.
 */
package net.lorrerel.GUI.dialogs.merge;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.merge.DataType;
import net.lorrerel.JXDK.merge.MergeConflict;
import net.lorrerel.JXDK.merge.ResultType;
import net.lorrerel.common.Log;

class MergeReportItem extends MergeItem {

    /**
     * Localized placeholder texts are resolved once, when the class is first loaded.
     */
    private final static String NONE = GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.MergeDialog.DisplayName.None");
    private final static String NO_RESULT_YET = GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.MergeDialog.DisplayName.NoresultYet");

    /**
     * Creates a new instance of MergeReportItem.
     */
    public MergeReportItem(MergeConflict reportObject) {
        super(reportObject);
    }

    /**
     * @inheritDoc
     */
    public String getDbPath() throws CommandFailedException {
        // The root's cache files this item under this path, and items sharing a path are treated
        // as matches.
        return MergeUtilities.getDbPath(getMergeReportObject());
    }

    /**
     * @inheritDoc
     */
    public boolean isLeaf() {

        // A folder on the target side makes the item a branch node and any other target object
        // makes it a leaf; without a target object the source object decides, and with neither the
        // inherited answer, false, applies.
        Node node = MergeUtilities.getVersionControlNode(getMergeReportObject(), DataType.TARGET_BRANCH_TYPE);
        if (node != null) {
            return !(node instanceof FolderNode);
        }

        node = MergeUtilities.getVersionControlNode(getMergeReportObject(), DataType.SOURCE_BRANCH_TYPE);

        if (node != null) {
            return !(node instanceof FolderNode);
        }

        return super.isLeaf();
    }

    public MergeConflict getMergeReportObject() {
        return (MergeConflict) getUserObject();
    }

    public MergeItem[] getMatchedItems() throws CommandFailedException {
        // The root's cache returns the other items sharing this item's path, or null when the path
        // holds only this item.
        return ((MergeRootItem) getRoot()).getMatchedItems(this);
    }

    public Object getProperty(DataType type, PropertyKey key) throws CommandFailedException {
        MergeConflict obj = getMergeReportObject();

        DbNode node = MergeUtilities.getDbNode(obj, type);
        // Looks up this branch's database node and reads the value stored under the given key.
        return node.properties().get(key, null);
    }

    public String getDisplayName(DataType type) {
        try {
            MergeConflict obj = getMergeReportObject();

            DbNode node = MergeUtilities.getDbNode(obj, type);
            // The common branch uses the node's display-name attribute, while target and result
            // use MergeUtilities.getName.
            if (type == DataType.COMMON_BRANCH_TYPE) {
                if (node != null) {
                    return DisplayNameAttribute.getInstance().get(node);
                } else {
                    return NONE;
                }
            } else if (type == DataType.TARGET_BRANCH_TYPE) {
                if (node != null) {
                    return MergeUtilities.getName(node);
                } else {
                    return NONE;
                }
            } else if (type == DataType.SOURCE_BRANCH_TYPE) {
                // The source name is built relative to the target by getOtherDisplayName.
                return getOtherDisplayName();
            } else if (type == DataType.RESULT_BRANCH_TYPE) {
                // The result column follows the chosen structure result: source shows the source
                // name, clear shows none, and any other choice shows the result node's name, or
                // no-result-yet when it has none.
                ResultType rType = obj.getStructureResultType();
                if (rType == ResultType.SOURCE_TYPE) {
                    return getOtherDisplayName();
                } else if (rType == ResultType.CLEAR_TYPE) {
                    return NONE;
                } else {
                    if (node != null) {
                        return MergeUtilities.getName(node);
                    } else {
                        return NO_RESULT_YET;
                    }
                }
            } else {
                // Any other type, including null, fails with an unchecked exception that the catch
                // below does not handle.
                throw new RuntimeException("DataType not supported: " + type);
            }
        } catch (CommandFailedException ex) {
            // Only CommandFailedException is absorbed here: it is logged, and its message stands
            // in as the name.
            Log.write(ex);
            return ex.getLocalizedMessage();
        }
    }

    private String getOtherDisplayName() throws CommandFailedException {

        MergeConflict obj = getMergeReportObject();
        DbNode node = MergeUtilities.getDbNode(obj, DataType.SOURCE_BRANCH_TYPE);
        if (node != null) {

            // With both a source and a target node, the name comes from mergePath of the two; with
            // only a source node it is the plain name.
            DbNode currentNode = MergeUtilities.getDbNode(obj, DataType.TARGET_BRANCH_TYPE);
            if (currentNode != null) {
                return MergeUtilities.mergePath(currentNode, node);
            } else {
                return MergeUtilities.getName(node);
            }
        } else {
            // This gives the same localized text as NONE but looks it up again on each call.
            return GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.MergeDialog.DisplayName.None");
        }
    }

    /**
     * @inheritDoc
     */
    boolean isStructureResult(DataType type) {
        MergeConflict obj = this.getMergeReportObject();
        ResultType resultType = obj.getStructureResultType();
        // Branch types that ResultType cannot map raise IllegalArgumentException and count as not
        // chosen, so the check returns false.
        try {
            return (resultType == ResultType.getResultType(type));
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    /**
     * @inheritDoc
     */
    boolean isContentResult(DataType type) {
        MergeConflict obj = this.getMergeReportObject();
        ResultType resultType = obj.getContentResultType();
        try {
            // Works like isStructureResult, but compares against the content result type.
            return (resultType == ResultType.getResultType(type));
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    /**
     * @inheritDoc
     */
    boolean isContentConflict() {
        return getMergeReportObject().isContentConflict();
    }

    /**
     * @inheritDoc
     */
    boolean isStructureConflict() {
        return getMergeReportObject().isStructureConflict();
    }

    boolean isTextBasedContent() throws CommandFailedException {
        return getMergeReportObject().isTextBasedContent();
    }
}
