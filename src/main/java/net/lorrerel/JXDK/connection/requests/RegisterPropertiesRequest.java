package net.lorrerel.JXDK.connection.requests;

import java.util.Map;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.commands.RegisterPropertiesCommand;
import net.lorrerel.JXDK.connection.Request;

/**
 * Request to register property keys with their types under one usage type.
 */
public abstract class RegisterPropertiesRequest implements Request<RegisterPropertiesResponse>{
	public enum PropertyUsageType {
		/** Properties registered as system properties will be treated as system properties in future sessions. */
		SYSTEM_PROPERTY,
		/** Properties registered as predefined user properties will be treated as predefined in future sessions. */
		PREDEFINED_USER_PROPERTY,
		/** Properties registered as custom properties will be available as multiple instances in future sessions. */
		CUSTOM_USER_PROPERTY
	}
	
	/**
	 * Maps each key to its registered type; the map is stored as given, not copied.
	 */
	private Map<PropertyKey, RegisterPropertiesCommand.Type<?>> map;
	/**
	 * Stays null until set; no default usage type is applied here.
	 */
	private PropertyUsageType propertyUsageType;
	
	public Map<PropertyKey, RegisterPropertiesCommand.Type<?>> propertyMap(){
		return this.map;
	}
	
	public RegisterPropertiesRequest propertyMap(Map<PropertyKey, RegisterPropertiesCommand.Type<?>> map){
		this.map = map;
		return this;
	}
	
	/** Return how properties will be handled in future session, e.g. as system properties or custom user properties.
	 * 
	 * @return Usage type which affects how properties are handled in future sessions.
	 */
	public PropertyUsageType propertyUsageType(){
		return this.propertyUsageType;
	}
	
	/** Sets how properties will be handled in future session, e.g. as system properties or custom user properties.
	 * 
	 * @param type Usage type which affects how properties are handled in future sessions.
	 */
	public RegisterPropertiesRequest propertyUsageType(PropertyUsageType type){
		this.propertyUsageType = type;
		return this;
	}
}
