/*
 * Describes a conditional property update. Each PropertyCommand pairs a property key with the
 * value it is expected to hold and the value to write. The commands are stored in a map keyed by
 * property name, next to three flags that default to failIfUnchanged true and the other two false.
 * All setters return this for chaining.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.Request;
import net.lorrerel.common.ToStringHelper;

public abstract class ConditionalSetPropertiesRequest implements Request<ConditionalSetPropertiesResponse> {
	/**
	 * All three parts must be non-null, and there are no setters, so a command keeps its values
	 * once built.
	 */
	public static class PropertyCommand {
		private PropertyKey propertyKey;
		private String expectedValue;
		private String newValue;

		public PropertyCommand(PropertyKey propertyKey, String expectedValue, String newValue) {
			if (propertyKey == null) throw new IllegalArgumentException("propertyKey must not be null.");
			if (expectedValue == null) throw new IllegalArgumentException("expectedValue must not be null.");
			if (newValue == null) throw new IllegalArgumentException("newValue must not be null.");

			this.propertyKey = propertyKey;
			this.expectedValue = expectedValue;
			this.newValue = newValue;
		}

		public PropertyKey getPropertyKey() { return propertyKey; }
		public String getExpectedValue() { return expectedValue; }
		public String getNewValue() { return newValue; }
		
		@Override public String toString() {
			// The expected value is printed under the label oldValue.
			return new ToStringHelper(this)
					.append("propertyKey", propertyKey)
					.append("oldValue", expectedValue)
					.append("newValue", newValue)
				.toString();
		}
	}

	/**
	 * Starts as an empty immutable map, so propertyCommands() returns an empty map before any
	 * commands are set.
	 */
	private Map<String, PropertyCommand> propertyCommands = Collections.emptyMap();
	private boolean returnAllProperties = false;
	private boolean failIfUnchanged = true;
	private boolean skipPermissionCheck = false;
	
	/**
	 * @return a {@link Map} of property names to {@link PropertyCommand}s
	 */
	public Map<String, PropertyCommand> propertyCommands() {
		// Returns a read-only view of the current map. A later call to the setter puts a new map
		// in the field, so a view taken earlier still shows the old commands.
		return Collections.unmodifiableMap(propertyCommands);
	}

	public ConditionalSetPropertiesRequest propertyCommands(Collection<PropertyCommand> propertyCommands) {
		// An empty collection is allowed and leaves an empty map.
		if(null == propertyCommands) throw new NullPointerException("propertyCommands must not be null");
		// Replaces any earlier commands rather than adding to them; the map is sized to the number
		// of commands given.
		this.propertyCommands = new HashMap<String, PropertyCommand>(propertyCommands.size());
		
		for(PropertyCommand propertyCommand : propertyCommands) {
			// Commands are keyed by getPropertyName, so two commands clash whenever their property
			// names match.
			String key = propertyCommand.getPropertyKey().getPropertyName();
			// A duplicate name throws, but the commands before it are already in the new map. For
			// example, commands named a, b, a leave a map holding a and b.
			if(this.propertyCommands.containsKey(key)) throw new IllegalArgumentException("property '"+key+"' set 2 times");
			this.propertyCommands.put(key, propertyCommand);
		}
		return this;
	}

	public boolean returnAllProperties() { return returnAllProperties; }

	public ConditionalSetPropertiesRequest returnAllProperties(boolean returnAllProperties) { 
		this.returnAllProperties = returnAllProperties; 
		return this;
	}

	public boolean failIfUnchanged() { return failIfUnchanged; }

	public ConditionalSetPropertiesRequest failIfUnchanged(boolean failIfUnchanged) { 
		this.failIfUnchanged = failIfUnchanged; 
		return this;
	}

	public boolean skipPermissionCheck() { return skipPermissionCheck; }

	public ConditionalSetPropertiesRequest skipPermissionCheck(boolean skipPermissionCheck) { 
		this.skipPermissionCheck = skipPermissionCheck; 
		return this;
	}
}
