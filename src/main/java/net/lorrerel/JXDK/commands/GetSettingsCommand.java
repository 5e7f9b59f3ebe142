package net.lorrerel.JXDK.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.connection.requests.GetSettingsResponse;

/**
 * Retrieves settings for the specified nodes.
 *
 * @see #create(Collection)
 */
public class GetSettingsCommand extends AbstractCommand<PropertyMap>{

    private Set<PropertyKey> keys;
    private Map<PropertyKey,Boolean> inheritanceMap;
    /**
     * Defaults: direct values are requested and unregistered settings fall back to inherited
     * values.
     */
    private boolean direct = true;
    private boolean acceptUnregisteredSettings = false;

    public Set<PropertyKey> getKeys() {
        return keys;
    }

    public void setKeys( final Collection<PropertyKey> theKeys ) {
        // Validated before copying so an invalid key collection never replaces existing keys; the
        // stored set is unmodifiable and drops duplicates.
        SettingsUtilities.validateKeys( theKeys );
        keys = Collections.unmodifiableSet( new HashSet<PropertyKey>(theKeys) ); // defensive
    }

    /**
     * Use this method to create a Get Settings command for a collection of
     * setting keys.  This allows the user to pass a heterogeneous collection
     * of setting keys to retrieve.
     * @param theKeys a collection of keys identifying the settings to retrieve;
     * this corresponds to the settings identifier fields in SetValueCommand.
     * The set of keys in this collection determines the identifiers of the
     * values in the property map returned by the execute method.
     */
    public static GetSettingsCommand create( final Collection<PropertyKey> theKeys ) {
        GetSettingsCommand result = CommandFactory.getInstance()
                                                  .createParam(GetSettingsCommand.class);

        result.setKeys( theKeys );
        return result;
    }

    /**
     * Use this method to create a Get Settings command for a single setting.
     * @param theKey
     */
    public static GetSettingsCommand createFromSingle(final PropertyKey theKey) {
        // Wraps the single key so it goes through the same validation as the collection form.
        ArrayList<PropertyKey> keys = new ArrayList<PropertyKey>();
        keys.add(theKey);
        return create( keys );
    }


    /**
     * Set whether or not the command retrieves the direct settings or inherited settings
     * from parent folders for folder and/or user level settings.  The default is to attempt
     * to retrieve direct settings.  If one or more settings does not have a direct value
     * then the inherited setting is retrieved unless {@link #acceptUnregisteredSettings(boolean)}
     * is set to true.
     * @param d
     */
    public GetSettingsCommand setDirect(boolean d) {
        this.direct= d;
        return this;
    }

    public boolean isDirect() {
        return direct;
    }

    /**
     * Set whether the get settings command accepts unregistered settings.  This means that for an unregistered setting
     * no value will be returned instead of returning the fall-back inherited value.  This option is only applicable
     * when {@link #setDirect(boolean) direct} is set to true.
     * @param b
     */
    public void acceptUnregisteredSettings(final boolean b) {
        acceptUnregisteredSettings = b;
    }

    public boolean isAcceptUnregisteredSettings() {
        return acceptUnregisteredSettings;
    }

    /**
     * A map telling for each setting retreived and of an inherited scope ( e.g. folder or user ) if the value returned is
     * inheritted or not.
     */
    public Map<PropertyKey,Boolean> getInheritanceMap() {
        // Null until execute has visited a user or folder node; after that it reflects only the
        // most recent execution.
        return inheritanceMap;
    }

    protected AbstractVisitorCommand<PropertyMap> internalCommand() {
        return new AbstractVisitorCommand<PropertyMap>() {
            // User settings are read with everyone false and folder settings with everyone true;
            // any other node type yields an empty map without a server request.
            public void visitUser(final UserNode node) throws CommandFailedException,OperationVetoException{
                setResult(getSettings(node,false));
            }
            public void visitFolder(final FolderNode node) throws CommandFailedException,OperationVetoException{
                setResult(getSettings(node,true));
            }
            public void visitNode(final Node node) throws CommandFailedException,OperationVetoException{
                setResult( PropertyMap.EMPTY_MAP);
            }
            private PropertyMap getSettings(final DbNode node,boolean everyone)
                throws CommandFailedException,OperationVetoException {
                GetSettingsResponse response = getNodeAccessor().requests( node )
                                                                .getSetting()
                                                                .everyone(everyone)
                                                                .settings(getKeys())
                                                                .setDirect(direct)
                                                                .acceptUnregisteredSettings(acceptUnregisteredSettings)
                                                                .execute();
                // Stored as a side effect so callers can read per-key inheritance from the command
                // after execute returns.
                inheritanceMap = Collections.unmodifiableMap(response.inheritanceMap());
                return response.results();
            }
        };
    }
}
