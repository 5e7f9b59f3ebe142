/*
 * Builds the parameter list shared by streamed-property commands: a single PropertyList entry
 * holding only the given key, with no value.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.PropertyList;

public class PropertyStreamUtilities {
	private PropertyStreamUtilities() {
	}
	
	public static ParamList createStreamedPropertyParams(PropertyKey key) {
		ParamList inParams = new ParamList();

		PropertyList propList = new PropertyList();
		propList.putKey(key);

		inParams.add("PropertyList", propList);
		
		return inParams;
	}
}
