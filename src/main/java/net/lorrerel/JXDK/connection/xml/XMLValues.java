/*
 * String constants used as attribute values in the command list XML, such as list types and
 * protocol version numbers.
 */
package net.lorrerel.JXDK.connection.xml;

import org.jetbrains.annotations.NonNls;

/**
 * XML values used to describe T-Objects
 */
@NonNls
interface XMLValues {
	/**
	 * general values
	 */
	String XML_VAL_TRUE = "true";

	String XML_VAL_FALSE = "false";

	String XML_VAL_PARTIAL = "partial";

	/**
	 * The writer sets this as the type attribute of a param element that holds object children.
	 */
	String XML_VAL_OBJECT_LIST = "objectlist";

	String XML_VAL_PARAM_LIST = "paramlist";

	String XML_VAL_PROPERTY_LIST = "propertylist";

	/**
	 * Login.ini values
	 */
	String XML_VAL_PROJECT_LIST = "projectlist";

	String XML_VAL_SPLIT_ACTION_LIST = "splitactionlist";

	String XML_VAL_BRANCH_VISIBILITY_LIST = "branchvisibilitylist";

	String XML_VAL_DISK_PATH = "diskpath";

	String XML_VAL_URL = "url";

	String XML_VAL_VERSION_1_0 = "1.0";

	String XML_VAL_VERSION_2_0 = "2.0";
}
