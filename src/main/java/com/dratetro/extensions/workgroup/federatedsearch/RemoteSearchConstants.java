/*
 * Holds fixed strings, marked @NonNls as not for translation, naming the tags, attributes and
 * values of a search expression: version markers, condition and group tag names, attribute names,
 * expiry and DRM values, and operator names. They are plain constants with no behavior, so any
 * text written with them must match these values exactly.
 */
package com.dratetro.extensions.workgroup.federatedsearch;

import org.jetbrains.annotations.NonNls;

public interface RemoteSearchConstants {

    /**
     * CURRENT_VERSION and VERSION_1 hold the same text, "1.0".
     */
    @NonNls
    String CURRENT_VERSION = "1.0";
    
    @NonNls
    String VERSION_1 = "1.0";

    @NonNls
    String GROUP_TAG = "group";

    @NonNls
    String PROPERTY_CONDITION_TAG = "property_condition";
    
    @NonNls
    String LIST_PROPERTY_CONDITION_TAG = "list_property_condition";
    
    @NonNls
    String ANONYMOUS_PROPERTY_CONDITION_TAG = "anonymous_property_condition";

    @NonNls
    String DRM_CONDITION_TAG = "drm_condition";

    @NonNls
    String RESERVATION_CONDITION_TAG = "reserved_condition";

    /**
     * The text of this constant is "path_condition", not a form of its name.
     */
    @NonNls
    String CHILDREN_CONDITION_TAG = "path_condition";

    @NonNls
    String VALUE_TAG = "value";

    @NonNls
    String ROOT_TAG = "search_expression";

    @NonNls
    String PROPERTY_TAG = "property";

    @NonNls
    String OPERATOR_TAG = "operator";

    /**
     * This holds "operator", the same text as OPERATOR_TAG, so the string alone does not tell a
     * tag from an attribute.
     */
    @NonNls
    String OPERATOR_ATTR = "operator";

    @NonNls
    String TYPE_ATTR = "type";

    @NonNls
    String NAME_ATTR = "name";

    @NonNls
    String VERSION_ATTR = "version";

    @NonNls
    String FLAG_ATTR = "flag";

    @NonNls
    String USER_ATTR = "user";

    @NonNls
    String EXPIRE_ATTR = "expire";

    @NonNls
    String DELIMITER_ATTR = "delimiter";
    
    @NonNls
    String EXPIRE_BEFORE_VALUE = "before";

    @NonNls
    String EXPIRE_AFTER_VALUE = "after";

    @NonNls
    String HAS_DRM_ATTR = "has_drm";

    /**
     * The DRM values are the plain strings "true" and "false", not booleans.
     */
    @NonNls
    String HAS_DRM_VALUE = "true";

    @NonNls
    String HAS_NOT_DRM_VALUE = "false";
    
    @NonNls
    String OR_GROUP = "or";

    @NonNls
    String AND_GROUP = "and";
    
    @NonNls
    String EQUALS = "equals";

    @NonNls
    String LESS_THAN = "less_than";

    @NonNls
    String GREATER_THAN = "greather_than";

    @NonNls
    String NOT_EQUALS = "not_equals";

    @NonNls
    String CONTAINS = "contains";

    @NonNls
    String START_WITH = "start_with";

    @NonNls
    String ENDS_WITH = "ends_with";

    @NonNls
    String LESS_THAN_OR_EQUAL_TO = "less_than_or_equal_to";

    @NonNls
    String GREATER_THAN_OR_EQUAL_TO = "greather_than_or_equal_to";

    @NonNls
    String NOT_CONTAINS = "not_contains";

    @NonNls
    String NOT_START_WITH = "not_start_with";

    @NonNls
    String NOT_ENDS_WITH = "not_end_with";

    @NonNls
    String IN = "in";

    @NonNls
    String NOT_IN = "not_in";
}
