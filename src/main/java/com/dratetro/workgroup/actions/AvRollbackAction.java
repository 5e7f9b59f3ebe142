package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.util.InterplayUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.actions.RollbackAction;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.attributes.MimeTypeAttribute;

import org.jetbrains.annotations.NonNls;

/**
 * Rollback action that excludes projects and Avid-typed version control folders from the base
 * rollback filter.
 */
public class AvRollbackAction extends RollbackAction {
    /**
     * A list of the avid types.
     */
    private static List avidTypes;

    /**
     * Returns the resource key to use to find the localized name of this action.
     *
     * @return The resource key to use to find the localized name of this action.
     */
    @NonNls
    protected String getNameLocalizationKey() {
        return "net.lorrerel.GUI.actions.RollbackAction.Name"; // NON-NLS
    }


    /**
     * Returns an enable checker for this action. The implementation here
     * uses a node filter.
     *
     * @return An action enable checker.
     */
    protected ActionEnableChecker createEnableChecker() {
        return new NodeFilterEnableChecker(new AvRollbackActionFilter(), false);
    }

    /**
     * Get a list of AvidTypes plus the project type, except for AvidFolder.
     *
     * @return A list of known avid types except for AvidFolder.
     */
    private static final List getAvidTypesWithoutFolders() {
        // The list is built lazily once and cached in a static field. The check is unsynchronized,
        // so concurrent first calls may each build it.
        if (avidTypes == null) {
            avidTypes = new ArrayList(InterplayUtil.getAllAvidTypes());
            avidTypes.add(AvConstants.AB_PROPERTY_MIME_TYPE_PROJECT);
            // The project type is added and the folder type removed, so a plain Avid folder still
            // passes the filter while other Avid containers are rejected.
            avidTypes.remove(AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER);
        }
        // Callers get a read-only view, so the cached list cannot be changed through the returned
        // value.
        return Collections.unmodifiableList(avidTypes);
    }

    /**
     * This class overrides the functionality of RollbackActionFilter
     * to change rules for different node types.
     */
    protected class AvRollbackActionFilter extends RollbackActionFilter {
        /**
         * Constructor.
         */
        protected AvRollbackActionFilter() {
        }


        /**
         * Decides if the node is acceptable by this filter.
         *
         * @param node The node to test.
         * @return true if the node is acceptable by this filter, otherwise false.
         * @throws net.lorrerel.JXDK.CommandFailedException
         *          If any of the node information retrieval fails.
         */
        public boolean accept(Node node)
            throws CommandFailedException {
            boolean result;
            result = super.accept(node);
            if (result) {
                // Projects are never accepted, even when the base filter allows them.
                if (node instanceof ProjectNode) {
                    result = false;
                } else if (node instanceof VersionControlFolderNode) {
                    Object mimeType;
                    List avidTypes;
                    avidTypes = getAvidTypesWithoutFolders();
                    mimeType = MimeTypeAttribute.getInstance().get(node);
                    // A version control folder is accepted only when its MIME type is not one of
                    // the listed Avid types. A null MIME type is not in the list, so it is
                    // accepted.
                    result = avidTypes.contains(mimeType) ? false : true;
                }
            }

            return result;
        }

        /**
         * Implementation method used to return this filter's property keys
         * that are needed by this node filter implementation.
         *
         * @return The collection of required property keys.
         */
        public Collection getKeys() {
            Collection coll;
            coll = new ArrayList(super.getKeys());
            // The MIME type keys are added so that attribute is available when accept reads it.
            coll.addAll(MimeTypeAttribute.getInstance().getKeys());
            return coll;
        }
    }
}
