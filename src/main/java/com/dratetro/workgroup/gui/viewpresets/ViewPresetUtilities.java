/*
 * Reads the view presets stored as preset nodes of a project, turns them into ViewPresetParam
 * objects or model entries, and writes edits back to those nodes. A listing runs
 * GetPresetsCommand, then for each node decodes its XML content attribute into a ViewPreset, reads
 * the prefetched attributes, and derives the editable, deletable, toggle and visible flags from
 * the current user. A Cache made per call holds the current user, its names and its admin state,
 * so one listing reuses them across nodes. Single presets are found by name and public state
 * through FindPresetsCommand, which both lookup and update use.
 */
package com.dratetro.workgroup.gui.viewpresets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.persist.IncompatibleFormatException;
import net.lorrerel.GUI.persist.PersistUtilities;
import net.lorrerel.GUI.switchpane.ViewPreset;
import net.lorrerel.GUI.util.command.appdata.presets.FindPresetsCommand;
import net.lorrerel.GUI.util.command.appdata.presets.GetPresetsCommand;
import net.lorrerel.GUI.util.command.appdata.presets.TogglePresetCommand;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.appdata.AppDataAttribute;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.common.Instant;

public class ViewPresetUtilities {
    public static final String DELETE_ICON_KEY = "Button.deleteIcon";
    public static final String APPLY_ICON_KEY = "Button.applySelectionIcon";

    /**
     * Every command run here gets this handler; it starts as the library's null handler and
     * nothing in this class assigns it again.
     */
    private static ResponseHandler responseHandler = ResponseHandler.NULL_RESPONSE_HANDLER;
    private static final Logger LOG = Logger.getLogger(ViewPresetUtilities.class.getName());



    /**
     * Private constructor, since the class only offers static methods.
     */
    private ViewPresetUtilities() {}

    /**
     * Returns the view presets of the project that are visible to the current user, as model entries.
     */
    public static List<ViewPresetModelEntry> getLightViewPreset(final ProjectNode project) throws CommandFailedException {
        // A fresh cache per call: user data read for the first preset is reused for the rest of
        // this listing and dropped when it returns.
        final Cache cache = new Cache();
        final List<ViewPresetModelEntry> modelEntries = new ArrayList<ViewPresetModelEntry>();
        try {
            final NodeCollection presets = GetPresetsCommand.create().execute(responseHandler, project);
            // The callback adds to modelEntries and returns null; nodes that yield a null param or
            // are not visible to the current user are skipped.
            presets.foreach(responseHandler, new Command<Node>() {                
                @Override
                public Node execute(ResponseHandler handler, Node node)
                        throws CommandFailedException, OperationVetoException {
                    ViewPresetParam param = getViewPresetParam(project, node, cache);
                    if (param != null && param.isVisible()) {
                        modelEntries.add(new ViewPresetModelEntry(param));
                    }

                    return null;
                }
            });
            
            return modelEntries;
        } catch (OperationVetoException e) {
            // A veto is not expected here, so it is rethrown as an unchecked error instead of
            // widening the method's throws clause.
            throw new AssertionError(e);
        }
    }

    /**
     * Same walk as getLightViewPreset, but it returns the visible params themselves instead of
     * wrapping each in a model entry.
     */
    public static List<ViewPresetParam> getViewPresetParams(final ProjectNode project) throws CommandFailedException {
        final Cache cache = new Cache();
        final List<ViewPresetParam> presetParams = new ArrayList<ViewPresetParam>();
        try {
            final NodeCollection presets = GetPresetsCommand.create().execute(responseHandler, project);
            presets.foreach(responseHandler, new Command<Node>() {                
                @Override
                public Node execute(ResponseHandler handler, Node node)
                        throws CommandFailedException, OperationVetoException {
                    ViewPresetParam param = getViewPresetParam(project, node, cache);
                    if (param != null && param.isVisible()) {
                        presetParams.add(param);
                    }

                    return null;
                }
            });
            
            return presetParams;
        } catch (OperationVetoException e) {
            throw new AssertionError(e);
        }
    }

    public static Node getViewPresetNode(ProjectNode project, ViewPresetParam viewPreset) throws CommandFailedException {
        // The lookup uses the preset's current public flag, so it finds the node only while that
        // flag matches the stored state.
        return findViewPresetNode(project, viewPreset, viewPreset.isPublic());
    }

    /**
     * Persists the updated properties of the view preset on its preset node.
     * @throws CommandFailedException
     */
    public static void updateViewPreset(ProjectNode project, ViewPresetModelEntry viewPreset) throws CommandFailedException {
        ViewPresetParam param = ViewPresetParam.create(viewPreset);
        // When the view mode was changed, the entry's public flag already holds the new value
        // while the node still has the old one until TogglePresetCommand runs below, so the search
        // uses the opposite flag; for example, a preset being made public (isPublic true) is
        // looked for among private presets.
        Node presetNode = findViewPresetNode(project, param, viewPreset.isViewModeModified() ? !viewPreset.isPublic() : viewPreset.isPublic());

        if (viewPreset.isViewModeModified()) {
            TogglePresetCommand cmd = TogglePresetCommand.create();
            // The command gets the target state from param, the new value, not the flag used in
            // the lookup above.
            cmd.setPublic(param.isPublic());
            try {
                cmd.execute(responseHandler, presetNode);                
            } catch (OperationVetoException e) {
                throw new AssertionError();
            }
        }

        if (viewPreset.isDisplayNameModified()) {
            // Only the display name is rewritten; the internal name that lookups match on stays as
            // it was.
            AppDataAttribute.DISPLAY_NAME_ATTRIBUTE.set(presetNode, param.getDisplayName());
        }

        // Either change rewrites the content, so both attributes stay in step even if the view
        // mode was not modified. A preset whose content could not be read has none to write.
        if ((viewPreset.isViewModeModified() || viewPreset.isDisplayNameModified()) && param.getViewPreset() != null) {
            // The preset is written as a map serialized to XML, the same form that
            // getViewPresetParam decodes with fromXml.
            String xmlBlob = PersistUtilities.toXml(ViewPreset.asMap(param.getViewPreset()));
            AppDataAttribute.PRESENT_CONTENT_ATTRIBUTE.set(presetNode, xmlBlob);
        }
    }

    private static Node findViewPresetNode(ProjectNode project, ViewPresetParam viewPreset, boolean isPublic) throws CommandFailedException {
        // Matches on the internal name and the given public state and returns the first node of
        // the result list.
        FindPresetsCommand findCmd = FindPresetsCommand.create();
        findCmd.setName(viewPreset.getName());
        findCmd.setPublic(isPublic);
        try {
            List<Node> presets = findCmd.execute(responseHandler, project);
            return presets.get(0);
        } catch (OperationVetoException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the {@code ViewPresetParam} read from the preset node matching the given view preset.
     * @throws CommandFailedException
     */
    public static ViewPresetParam getViewPresetParam(ProjectNode project, ViewPresetParam viewPreset) throws CommandFailedException {
        Node presetNode = getViewPresetNode(project, viewPreset);
        // A new cache is enough here, since only one node is read.
        return getViewPresetParam(project, presetNode, new Cache());
    }

    /**
     * Returns the associated {@code ViewPresetParam} related to this node.
     * @throws CommandFailedException 
     */
    private static ViewPresetParam getViewPresetParam(ProjectNode project, Node presetNode, Cache cache) throws CommandFailedException {
        // Stays null when the content cannot be parsed or does not decode to a map; the param is
        // still built from the other attributes.
        ViewPreset preset = null;
        String xmlBlob = AppDataAttribute.PRESENT_CONTENT_ATTRIBUTE.get(presetNode);
        try {
            Object obj = PersistUtilities.fromXml(xmlBlob);
            if (obj instanceof Map<?,?>) {
                preset = ViewPreset.createFrom((Map<?,?>) obj);
            }
        } catch (IncompatibleFormatException e) {
            // An unreadable blob is logged and skipped, so one bad preset does not fail the whole
            // listing.
            LOG.log(Level.WARNING, "Fail to read view preset: ", e);
        }

        Collection<PropertyKey> keys = getPrefetchKeys();
        // All attributes below are fetched in this single getAll call and then read from the map
        // through getInternal, instead of one request per attribute.
        PropertyMap properties = presetNode.properties().getAll(keys);

        boolean isAdmin = cache.isCurrentUserAdmin(project);
        String currentUser = cache.getCurrentUserDisplayName(project);

        // Retrieve the properties of the view preset node
        boolean isPublic = AppDataAttribute.PUBLIC_STATE_ATTRIBUTE.getInternal(presetNode, properties);
        String userCreator = AppDataAttribute.CREATORNAME_ATTRIBUTE.getInternal(presetNode, properties);
        // The creation date is stored in the param as epoch milliseconds.
        long creationDate = AppDataAttribute.CREATIONDATE_ATTRIBUTE.getInternal(presetNode, properties).toDate().getTime();
        String displayName = AppDataAttribute.DISPLAY_NAME_ATTRIBUTE.getInternal(presetNode, properties);
        String name = AppDataAttribute.NAME_ATTRIBUTE.getInternal(presetNode, properties);
        
        // Create the associated ViewPresetParam
        ViewPresetParam param = new ViewPresetParam(isPublic, displayName, name, preset);
        param.setUserCreator(userCreator);
        param.setCreationDate(creationDate);
        // isEditable returns false when the node has no creator name, so such a node is listed but
        // not editable.
        param.setEditable(isEditable(project, userCreator, param, cache));
        // Admins may delete any preset; others only what isEditable allows, for example any
        // private preset that has a creator, or a public one they created.
        param.setDeletable(isAdmin || isEditable(project, userCreator, param, cache));
        // Authorship for toggling is checked against the current user's display name with
        // case-sensitive equals, while isEditable compares the user name ignoring case.
        param.setCanTogglePublicState(isAdmin && currentUser.equals(userCreator));
        // Visibility uses the node's CREATEDBY_DIRECT property, not the creator attribute that the
        // editing checks use.
        param.setVisible(isVisible(project, presetNode, param, cache));        
        return param;
    }

    private static Collection<PropertyKey> getPrefetchKeys() {
        // Keys for the attributes read in getViewPresetParam, so they arrive together in one
        // prefetch.
        return JXDKUtilities.toPropertyList(new NodeAttribute[]{
            AppDataAttribute.PUBLIC_STATE_ATTRIBUTE, 
            AppDataAttribute.CREATORNAME_ATTRIBUTE, 
            AppDataAttribute.CREATIONDATE_ATTRIBUTE,
            AppDataAttribute.DISPLAY_NAME_ATTRIBUTE,
            AppDataAttribute.DISPLAY_NAME_ATTRIBUTE,
            AppDataAttribute.NAME_ATTRIBUTE
        });
    }

    private static boolean isEditable(ProjectNode project, String userCreator, ViewPresetParam param, Cache cache) throws CommandFailedException {
        if (userCreator == null) {
            return false;
        }

        // A private view preset is always editable.
        if (!param.isPublic()) {
            return true;
        }

        // A public view preset is only editable by its creator.
        return userCreator.equalsIgnoreCase(cache.getCurrentUserName(project));
    }

    /**
     * For private presets the creator must equal the current user name exactly, while isEditable
     * ignores case.
     */
    private static boolean isVisible(ProjectNode project, Node presetNode, ViewPresetParam param, Cache cache) throws CommandFailedException {
        String user = presetNode.properties().getString(PropertyKey.CREATEDBY_DIRECT);
        if (user == null) {
            // a preset without a creator is invalid, so it is not shown
            return false;
        }

        // if it is public, it is always visible!
        if (param.isPublic()) {
            return true;
        }

        // if it is private, we need to ensure that the current user is the one who created it.
        return user.equals(cache.getCurrentUserName(project));
    }

    
    /**
     * Memo of current-user data keyed by fixed strings; each getter wraps its lookup in a Value,
     * so the project is asked only when the key is absent.
     */
    private static class Cache {
        private final Map map = new HashMap();

        public <T> T get(String k, Value<T> v) throws CommandFailedException {
            assert k != null && v != null;

            // A missing key is detected by null, which is why the assert below requires non-null
            // values; a Boolean false is stored and reused like any other value.
            T t = (T) map.get(k);
            if (t == null) {
                T t0 = v.get();
                assert t0 != null;
                map.put(k, t0);
                t = t0;
            }
            return t;
        }

        public UserNode getCurrentUser(final ProjectNode project) throws CommandFailedException {
            return get("CurrentUser", new Value<UserNode>(){
                @Override
                public UserNode get() throws CommandFailedException {
                    return project.getCurrentUser();
                }
            });
        }

        public String getCurrentUserDisplayName(final ProjectNode project) throws CommandFailedException {
            return get("CurrentUser.DisplayName", new Value<String>(){
                @Override
                public String get() throws CommandFailedException {
                    // Goes through getCurrentUser, so one fetched UserNode serves both the
                    // display-name and name keys.
                    return getCurrentUser(project).getDisplayName();
                }
            });
        }

        public String getCurrentUserName(final ProjectNode project) throws CommandFailedException {
            return get("CurrentUser.Name", new Value<String>(){
                @Override
                public String get() throws CommandFailedException {
                    return getCurrentUser(project).getName();
                }
            });
        }

        public boolean isCurrentUserAdmin(final ProjectNode project) throws CommandFailedException {
            return get("CurrentUser.IsAdmin", new Value<Boolean>(){
                @Override
                public Boolean get() throws CommandFailedException {
                    return JXDKUtilities.isCurrentUserAdmin(project);
                }
            }).booleanValue();
        }

        /**
         * Deferred lookup that Cache.get runs only on a miss; any CommandFailedException it throws
         * passes through get to the caller.
         */
        private interface Value<T> {
            T get() throws CommandFailedException;
        }
    }
}
