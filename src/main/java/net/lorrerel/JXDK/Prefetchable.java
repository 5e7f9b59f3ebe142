package net.lorrerel.JXDK;

import java.util.Collection;
import java.util.Collections;

/**
 * Dies ist ein generisches interface um Prefetch unterstuetzung bereitzustellen 
 *  
 */
public interface Prefetchable {
	
	/**
	 * Shared empty, immutable result for implementations that need no properties prefetched.
	 */
	public static final Collection<PropertyKey> NO_KEYS_NEEDED = Collections.emptyList();
	
	public Collection<PropertyKey> getKeys();

}
