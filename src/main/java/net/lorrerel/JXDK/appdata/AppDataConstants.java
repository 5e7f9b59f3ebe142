/*
 * Collects the property keys used by the app-data attributes, some aliased from PropertyKey
 * constants and the rest looked up by name with a numeric argument.
 */
package net.lorrerel.JXDK.appdata;

import java.util.Arrays;
import java.util.Collection;

import net.lorrerel.JXDK.PropertyKey;

public interface AppDataConstants
{

  PropertyKey CREATIONDATE_DIRECT = PropertyKey.SCRT_DIRECT;
  PropertyKey NAME_DIRECT = PropertyKey.NAME_DIRECT;
  PropertyKey DISPLAY_NAME_FORWARD = PropertyKey.DISPLAY_NAME_FORWARD;
  PropertyKey CREATORNAME_DIRECT = PropertyKey.CREATEDBY_DIRECT;
  PropertyKey DESCRIPTION_DIRECT = PropertyKey.DESCRIPTION_DIRECT;
  PropertyKey ISPUBLIC_INHERIT = PropertyKey.get("NXN_Java_Client_Public_Resource_Flag", 1);
  PropertyKey SEARCHCONTENT_DIRECT_VER1 = PropertyKey.get("NXN_Java_Client_SavedSearch_Search", 0);
  PropertyKey SEARCHCONTENT_DIRECT_VER2 = PropertyKey.get("NXN_Java_Client_SavedSearch_Search2", 0);
  /**
   * The legacy key and the current key point at different names, and SEARCH_CONTENT_ATTRIBUTE
   * reads the current one.
   */
  PropertyKey SEARCHCONTENT_LEGACY_DIRECT = SEARCHCONTENT_DIRECT_VER1;
  PropertyKey SEARCHCONTENT_DIRECT = SEARCHCONTENT_DIRECT_VER2;
  PropertyKey PRESETCONTENT_DIRECT = PropertyKey.get("ViewPresetParam.ViewPreset", 0);
  /**
   * Arrays.asList gives a fixed-size list, and the search and preset content keys are not part of
   * it.
   */
  Collection<PropertyKey> PREFETCH_KEYS = Arrays.asList( DISPLAY_NAME_FORWARD, NAME_DIRECT, CREATIONDATE_DIRECT, CREATORNAME_DIRECT, DESCRIPTION_DIRECT, ISPUBLIC_INHERIT);

}
