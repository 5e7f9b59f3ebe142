package net.lorrerel.JXDK;

import java.util.Collection;

/** internal class to add a GWNodeProperties context 
 * 
 */
public interface NodePropertiesContext {

	/** 
	 * 
	 * @param node the node for which the properties are needed 
	 * @return the GWNodeProperties object for this node 
	 */
	public NodeProperties getProperties(Node node);
	
	/** 
	 * @return a collection of property keys which should be requested together with 
	 * the real required keys 
	 */
	public Collection<PropertyKey> getRequiredPropertyKeys();
	
	/**
	 * @param undefined the object which gets prefetched 
	 * @param property the required property 
	 * @return the returned value 
	 */
	public Object getUndefined(Node undefined,PropertyKey property) throws CommandFailedException;
}
