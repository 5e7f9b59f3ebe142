package net.lorrerel.GUI.admin.settings;

import com.dratetro.workgroup.gui.admin.settings.PostLoadProcessingPropertItem;
import com.dratetro.workgroup.gui.admin.settings.PreSaveProcessingPropertyItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.SettingsNotRegisteredException;
import net.lorrerel.JXDK.commands.GetSettingsCommand;
import net.lorrerel.JXDK.commands.RecursiveFlushPropertiesCommand;
import net.lorrerel.JXDK.commands.RegisterSettingCommand;
import net.lorrerel.JXDK.commands.SetSettingsCommand;
import net.lorrerel.common.Pair;

/**
 * The Model for a Settings Module. It holds the SettingsPropertyItems that are
 * displayed on the GUI. The class is also resposible for loading the items from
 * the database and writing them back.
 */
public abstract class AbstractSettingsPropertyModel {

    private static final Logger LOG = Logger.getLogger(AbstractSettingsPropertyModel.class.getName());

    /** The name of the project setting node that the model is for. */
    private String nodeName;
    /**
     * Replaced by every call to createRootGroup, including the one in the constructor.
     */
    private PropertyGroup rootGroup;

    /**
     * Calls the overridable createRootGroup from the constructor, so an override runs before
     * subclass fields are initialized.
     */
    protected AbstractSettingsPropertyModel() {
        this.rootGroup = createRootGroup();
    }

    protected PropertyGroup getRootGroup() {
        return rootGroup;
    }

    /**
     * Creates a new root property group and makes it the root group of the model.
     * 
     * @return The new root group
     */
    protected PropertyGroup createRootGroup() {
        rootGroup = new PropertyGroup(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.settings.AbstractSettingsPropertyModel.propertyGroup.title"), null);
        return rootGroup;
    }

    /**
     * Used by the view to get a a list of items to display. The items returned
     * are of the class SettingsPropertyItem or PropertyGroup.
     * 
     * @return A List of items to display
     */
    public List<Object> getPropertyGroupItems() {
        return getRootGroup().getCollection();
    }

    /**
     * Called for each item before its value is loaded. Subclasses can override
     * this method to prepare items; does nothing by default.
     *
     * @param item The item to be modified before it is loaded
     * @param serverNode The server node
     * @param node The node that is being loaded.
     * @throws CommandFailedException Is thrown if something goes wrong retrieving information.
     */
    public void prepareItem(SettingsPropertyItem<?> item, ServerNode serverNode, Node node) throws CommandFailedException {
    }
    
    /**
     * Loads the values of the items for the given node.
     * 
     * @param node The Project or Volume to load the Items for.
     * @throws CommandFailedException is Thrown when a serverproblem occurs
     */
    public void load(ServerNode serverNode, Node node) throws CommandFailedException {
        setNodeName(node);
        List<SettingsPropertyItem<?>> items = getRootGroup().getSettingsPropertyItems();
        // Each item is prepared, then loaded, then has its editability adjusted; prepareItem must
        // run before loadValue.
        for (int i = 0; i < items.size(); i++) {
            SettingsPropertyItem<?> item = items.get(i);
            prepareItem(item,serverNode,node);
            item.loadValue(node);
            // Root-only items stay editable on a project node and become read-only on any other
            // node.
            if (item.isEditableOnRootOnly()) {
                item.setEditable(node instanceof ProjectNode);
            }
        }
        // Runs after all items are loaded, so a post-load item can rely on the other items'
        // values.
        postLoadItemProcessing(items);
    }

    /**
     * Checks if on the node the checkup item that belongs to this model has
     * been written.
     * 
     * @param project The node to check
     * @return true if the checkup item is set or the model has no checkup key
     * @throws CommandFailedException 
     */
    private boolean isInitialized(ProjectNode project) throws CommandFailedException {
        try {
            PropertyKey checkupPropertyKey = getCheckupPropertyKey();
            if (checkupPropertyKey == null) return true;
            PropertyMap map;
            try {
                // The response handler used here never vetoes, so a veto is treated as impossible.
                map = GetSettingsCommand.create(Collections.singleton(checkupPropertyKey)).execute(ResponseHandler.NULL_RESPONSE_HANDLER, project);
            } catch(OperationVetoException e) {
                throw new AssertionError(e);
            }
            return map.getObject(checkupPropertyKey, null) != null;
        } catch (SettingsNotRegisteredException e) {
            // An unregistered checkup key means the node was never initialized.
            return false;
        }
    }

    /**
     * Writes the values of the items that are neither inherited nor unchanged
     * to the settings of the node and flushes the properties afterwards.
     * 
     * @param node
     *            The node to write the settings to
     * @throws CommandFailedException 
     * @throws OperationVetoException 
     */
    public void save(Node node) throws CommandFailedException, OperationVetoException {
        // Fails before anything is written, so a missing mandatory value leaves the node
        // unchanged.
        precheckMandatoryItems(node instanceof ProjectNode);
        
        Map<PropertyKey,Object> settings=new HashMap<>();
        List<SettingsPropertyItem<?>> items = rootGroup.getSettingsPropertyItems();
        // Runs before values are read, so changes it makes to item values are included in the
        // write.
        preSaveItemProcessing(items);        
        for (SettingsModelItem modelItem : items) {
        	SettingsPropertyItem<?> item;
            if (modelItem instanceof SettingsPropertyItem) {
            	item = (SettingsPropertyItem<?>)modelItem;
            }
            else throw new IllegalArgumentException("Wrong type in save method: "+modelItem.getClass().getName());
            // Inherited and not-available items are skipped, so they keep their values from the
            // parent or server.
            if (item.isInherited() || item.isNotAvailableItem())
                continue;
            PropertyValue value = item.getValue();
            if (value instanceof SettingsPropertyItem.InitialValue) //initial, never changed
                continue;
            Iterator<PropertyKey> iterator = item.getDirectAttribute().getKeys().iterator();
            PropertyKey directPropertyKey = iterator.next();
            assert !iterator.hasNext() : "invalid NodeAttribute attached. Only single attributes are supported here.";
            // The direct key is converted with deriveKey(1,0) before writing; the same conversion
            // must be applied wherever these settings are read back.
            PropertyKey propertyKey = directPropertyKey.deriveKey(1,0);
            // A null value is stored as null, which differs from skipping the key.
            settings.put(propertyKey, value != null ? value.getValue() : null);
        }
        // All changed values go in a single command, then the properties are flushed recursively.
        setSetting(node, settings);
        RecursiveFlushPropertiesCommand.create(true).execute(new ResponseHandler(), node);
    }

    /**
     * Tests if one of the items is of the class PreSaveProcessingPropertyItem and if so
     * executes the code that has to run before the items are saved to the server.
     *
     * @param items The items to filter and process
     */
    private static void preSaveItemProcessing(List<SettingsPropertyItem<?>> items) {
        // Only the first matching item is processed; later ones are ignored.
        for (int i = 0; i < items.size(); i++) {
            SettingsPropertyItem<?> item = items.get(i);
            if (item instanceof PreSaveProcessingPropertyItem) {
                ((PreSaveProcessingPropertyItem)item).prevSaveProcessing();
                return;
            }
        }
    }

    /**
     * Tests if one of the items is of the class PostLoadProcessingPropertItem and if so
     * executes the code that has to run after the items have been loaded from the server.
     *
     * @param items The items to filter and process
     */
    private void postLoadItemProcessing(List<SettingsPropertyItem<?>> items) {
        // Only the first matching item is processed; later ones are ignored.
        for (int i = 0; i < items.size(); i++) {
            SettingsPropertyItem<?> item = items.get(i);
            if (item instanceof PostLoadProcessingPropertItem) {
                ((PostLoadProcessingPropertItem)item).postLoadProcessing();
                return;
            }
        }
    }

    /**
     * find the correct class for the given property key by matching the type-names. If the type cannot be found, String
     * is returned
     * 
     * @param key the key to search
     * @return the class
     */
    private Class typeForKey(PropertyKey key) {
        // Matching is by property name only, comparing the first key of each item's attribute.
        List<SettingsPropertyItem<?>> items = rootGroup.getSettingsPropertyItems();
        for (SettingsModelItem modelItem : items) {
            if (modelItem instanceof SettingsPropertyItem) {
            	SettingsPropertyItem<?> item = (SettingsPropertyItem<?>)modelItem;
                if (item.getAttribute().getKeys().iterator().next().getPropertyName().equals(key.getPropertyName())) {
                    return item.getAttribute().getType();
                }
            }
        }
        // Keys with no matching item are registered as String.
        return String.class;
    }

    /**
     * This method sets the given settings. If one key is not registered, the method will register it. If it fails to
     * register all keys and is not able to write the settings, a {@link CommandFailedException} will be thrown.
     * 
     * @param node the node to set the setting on.
     * @param settings the settings
     * @throws CommandFailedException if something fails
     * @throws OperationVetoException 
     */
    private void setSetting(Node node, Map<PropertyKey, Object> settings) throws CommandFailedException, OperationVetoException {
        // Each failed attempt registers one missing key. With n settings, n registrations plus one
        // last write means n+1 attempts, which is what the loop condition allows.
        int attemptCount = 0;
        while (attemptCount <= settings.size()) {
            try {
                SetSettingsCommand.create(settings).execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);
                return;
            } catch (SettingsNotRegisteredException exp) {
                PropertyKey failedKey = exp.getKey();
                LOG.info("registering setting: " + failedKey);
                RegisterSettingCommand.create(failedKey, typeForKey(failedKey)).execute(ResponseHandler.NULL_RESPONSE_HANDLER,
                        node);
            }
            attemptCount++;
        }
        // Reached only when every attempt hit an unregistered key.
        throw new CommandFailedException("setSetting failed because it could not register all settings");
    }

    /**
     * Check to make sure that mandatory items whose value-dependencies are met contain values. If a mandatory item is
     * enabled but has no value set, throw an exception.
     * 
     * @param isProjectNode true if the items are from a project node
     * @throws CommandFailedException if a mandatory item is enabled but has no value set.
     */
    private void precheckMandatoryItems(boolean isProjectNode) throws CommandFailedException {
        for (SettingsPropertyItem<?> item : rootGroup.getSettingsPropertyItems()) {
            // The check applies only on a project node, and only when the required item is
            // root-only and its value is the same reference as the required value.
            if (item.isMandatory() && (item.getRequiredPropertyItem() != null) && (item.getRequiredPropertyItem().getValue() == item.getRequiredPropertyValue())
                    && isProjectNode && item.getRequiredPropertyItem().isEditableOnRootOnly()) {
                // Both null and the NOT_SET_ENTRY marker count as empty.
                if ((item.getValue() == null) || (item.getValue() == SettingsPropertyItem.NOT_SET_ENTRY))
                    throw new CommandFailedException(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.settings.AbstractSettingsPropertyModel.mandatoryItemNotSetError.message", new Object[] { item.getDisplayName() }));
            }
        }
    }

    public final String getNodeName() {
        return nodeName;
    }

    /**
     * Sets the node name: project name plus database path for database nodes,
     * otherwise the display name of the node.
     */
    protected final void setNodeName(Node node) throws CommandFailedException {
        if (node instanceof DbNode) {
            ProjectNode project = JXDKUtilities.getProjectNode(node);
            // The database path is appended directly to the project name with no separator.
            nodeName = project.getName() + ((DbNode) node).getDbPath();
        }
        else
            nodeName = node.getDisplayName();
    }

    /**
     * Returns the property key that can be used to check if a node is already
     * initialized with values. This method returns null by default.
     */
    public PropertyKey getCheckupPropertyKey() {
        return null;
    }

    /**
     * get the values of all property keys of the given model for the node. Values
     * that are not set are replaced by the default value of the item.
     * @throws CommandFailedException
     */
    protected static List<Pair<PropertyKey, Object>> getProperties(AbstractSettingsPropertyModel model, Node node)
            throws CommandFailedException {
        List<SettingsPropertyItem<?>> items = model.getRootGroup().getSettingsPropertyItems();
        List<PropertyKey> allKeys = new ArrayList<>();
        Map<PropertyKey, Object> defaultValues = new HashMap<PropertyKey, Object>();
        for (SettingsModelItem modelItem : items) {
        	SettingsPropertyItem<?> item = (SettingsPropertyItem<?>)modelItem;
            Collection<PropertyKey> keys = item.getAttributeInfo().getNodeAttribute().getKeys();
            // The default is stored under the first key only; other keys of the same item get no
            // default.
            defaultValues.put(keys.iterator().next(), item.getDefaultValue());
            allKeys.addAll(keys);
        }
        PropertyMap map = node.properties().getAll(allKeys);
        List<Pair<PropertyKey, Object>> returnVal = new ArrayList<>(map.size());
        // Result order follows the map's key order, not item order.
        for (PropertyKey key : map.keySet()) {
            Object value = map.get(key);
            // Only null values are replaced, and only when the item has a non-null default.
            if ((value == null) && (defaultValues.get(key) != null))
                value = ((PropertyValue)defaultValues.get(key)).getValue();
            returnVal.add(new Pair<>(key, value));
        }
        return returnVal;
    }
}
