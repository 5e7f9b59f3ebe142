package net.lorrerel.JXDK.commands;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.requests.RegisterPropertiesRequest;
import net.lorrerel.common.Instant;
import net.lorrerel.common.ListBuilder;
import net.lorrerel.common.ToStringHelper;

/**
 * Registers additional properties to a project.
 */
public class RegisterPropertiesCommand
    extends AbstractCommand<Void> {
    /**
     * A property type.
     * @param <T> the Java type of the property.
     */
    public static class Type<T> {
        private final T defaultValue;
        private final Class<T> type;

        /**
         * The default value must not be null because it is handed out as the value a property is
         * registered with.
         */
        private Type(final Class<T> type, final T defaultValue) {
            if (type == null) {
                throw new NullPointerException("type");
            }
            if (defaultValue == null) {
                throw new NullPointerException("defaultValue");
            }
            this.defaultValue = defaultValue;
            this.type = type;
        }

        /**
         * Returns the default value of the property type, which can be used to register the property with a project.
         * @return the default value of the property type.
         */
        public T getDefaultValue() {
            return defaultValue;
        }

        /**
         * Returns the Java type of this property type.
         * @return the type.
         */
        public Class<T> getType() {
            return type;
        }

        /**
         * Finds the matching property type for a Java type.
         * @param clazz the Java type.
         * @param <T> the Java type.
         * @return the property type.
         * @throws IllegalArgumentException if no matching property type could be found.
         */
        public static <T> Type<T> forClass(final Class<T> clazz) {
            if (clazz == null) {
                throw new NullPointerException("clazz");
            }
            // This is a linear search over four entries that requires an exact class match, so a
            // subclass or a primitive class such as int.class is rejected.
            for (final Type<?> type : TYPES) {
                if (type.getType().equals(clazz)) {
                    //noinspection unchecked
                    return (Type<T>)type;
                }
            }
            throw new IllegalArgumentException("No property type available for " + clazz.getName());
        }

        @Override
        public String toString() {
            return new ToStringHelper(this)
                .append("type", type)
                .toString();
        }
    }

    /**
     * A {@link Boolean} property type.
     */
    public static final Type<Boolean> PROPERTYTYPE_BOOLEAN = new Type<Boolean>(Boolean.class, Boolean.TRUE);

    /**
     * An {@link Integer} property type.
     */
    public static final Type<Integer> PROPERTYTYPE_INT = new Type<Integer>(Integer.class, Integer.MAX_VALUE);

    /**
     * An {@link net.lorrerel.common.Instant Instant} property type.
     */
    public static final Type<Instant> PROPERTYTYPE_DATETIME = new Type<Instant>(Instant.class, Instant.EPOCH);

    /**
     * An {@link String} property type.
     */
    public static final Type<String> PROPERTYTYPE_STRING = new Type<String>(String.class, "s");

    /**
     * TYPES must be declared after the four constants; static initialisers run in source order,
     * and an earlier declaration would fill the list with nulls.
     */
    private static final List<Type<?>> TYPES =
        new ListBuilder().add(PROPERTYTYPE_BOOLEAN).add(PROPERTYTYPE_INT).add(PROPERTYTYPE_DATETIME)
            .add(PROPERTYTYPE_STRING).create();

    private Map<PropertyKey, Type<?>> propertyMap;
    private RegisterPropertiesRequest.PropertyUsageType propertyUsageType;

    protected RegisterPropertiesCommand() {
        // An empty map is set here so an instance made by the factory has a non-null map before
        // setPropertyMap is called.
        this.propertyMap = new HashMap<PropertyKey, Type<?>>();
    }

    /**
     * Creates a new instance of this command.
     * @param propertyMap a map containing the key-value mappings of all properties to register.
     * @param propertyUsageType implying which nodes will the properties be added to.
     * @return a new {@code RegisterPropertiesCommand}.
     */
    public static RegisterPropertiesCommand create(final Map<PropertyKey, ? extends Type<?>> propertyMap,
            final RegisterPropertiesRequest.PropertyUsageType propertyUsageType) {
        final CommandFactory factory = CommandFactory.getInstance();
        final RegisterPropertiesCommand cmd = factory.createParam(RegisterPropertiesCommand.class);
        cmd.setPropertyMap(propertyMap);
        cmd.setPropertyUsageType(propertyUsageType);
        return cmd;
    }

    /**
     * Sets the property types to register.
     * @param propertyMap a map containing the key-value mappings of all properties to register.
     */
    public void setPropertyMap(final Map<PropertyKey, ? extends Type<?>> propertyMap) {
        // The map is copied defensively and wrapped as unmodifiable. A null map fails when it is
        // copied, but null keys or values are not checked.
        this.propertyMap = Collections.<PropertyKey, Type<?>>unmodifiableMap(new HashMap<PropertyKey, Type<?>>(
                propertyMap));
    }

    /**
     * Returns the property types to register.
     * @return the property types to register.
     */
    public Map<PropertyKey, Type<?>> getPropertyMap() {
        return propertyMap;
    }

    /**
     * Sets which nodes the property are added to.
     * @param propertyUsageType implying which nodes the properties are added to.
     */
    public void setPropertyUsageType(
            final RegisterPropertiesRequest.PropertyUsageType propertyUsageType) {
        this.propertyUsageType = propertyUsageType;
    }

    /**
     * Returns implying to which nodes the properties are added.
     * @return implying to which nodes the properties are added.
     */
    public RegisterPropertiesRequest.PropertyUsageType getPropertyUsageType() {
        return propertyUsageType;
    }

    /**
     * Executes a "Register Properties" operation on a {@link ProjectNode}.
     * @param handler the response handler determining the operations outcome.
     * @param node the {@code ProjectNode}.
     * @throws CommandFailedException if the command could not be executed.
     * @throws OperationVetoException if the operation has been vetoed.
     */
    public void executeRegisterProperties(final ResponseHandler handler, final ProjectNode node)
        throws CommandFailedException, OperationVetoException {
        execute(handler, node);
    }

    @Override
    public RegisterPropertiesCommand clone() {
        // super.clone() shares the map reference; re-setting a copy keeps the two commands' maps
        // independent.
        final RegisterPropertiesCommand param = (RegisterPropertiesCommand)super.clone();
        final Map<PropertyKey, Type<?>> newMap = new HashMap<PropertyKey, Type<?>>(propertyMap);
        param.setPropertyMap(newMap);
        return param;
    }

    @Override
    protected AbstractVisitorCommand<Void> internalCommand() {
        return new AbstractVisitorCommand<Void>() {
            @Override
            public void visitProject(final ProjectNode node)
                throws CommandFailedException, OperationVetoException {
                final ResponseHandler responseHandler = getHandler();
                // The start event is fired before the request, and the finally block always fires
                // the matching end event, even when the request throws.
                responseHandler.fireOperationEvent(node, RegisterPropertiesCommand.this.getOperationId(), true,
                        null, 2);
                try {
                    final Map<PropertyKey, Type<?>> propertyMap = RegisterPropertiesCommand.this.getPropertyMap();

                    final RegisterPropertiesRequest.PropertyUsageType propertyUsageType =
                        RegisterPropertiesCommand.this.getPropertyUsageType();
                    getNodeAccessor().requests(node).registerProperties()
                        .propertyMap(propertyMap)
                        .propertyUsageType(propertyUsageType)
                        .execute();
                } finally {
                    responseHandler.fireOperationEvent(node, RegisterPropertiesCommand.this.getOperationId(), false,
                            null, 0);
                }
            }
        };
    }
}
