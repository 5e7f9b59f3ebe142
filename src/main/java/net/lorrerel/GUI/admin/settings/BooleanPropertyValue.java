/*
 * Holds a boolean setting whose stored value is always normalized to the text "true" or "false",
 * so different spellings compare equal.
 */
package net.lorrerel.GUI.admin.settings;

import org.jetbrains.annotations.NonNls;

public class BooleanPropertyValue extends PropertyValue {

  private static final String FALSE = "false";

  private static final String TRUE = "true";

  public BooleanPropertyValue(@NonNls Object value, String displayName) {
    super(toNormalizedValue(value), displayName);
  }

  public boolean equals(Object o) {
    if(!(o instanceof PropertyValue)) {
      return false;
    }

    Object value = ((PropertyValue)o).getValue();
    return getValue().equals(toNormalizedValue(value));
  }

  private static String toNormalizedValue(Object value) {
    if(value == null) {
      return FALSE;
    } else {
      // Only "1", "t" or any casing of "true" become "true"; null, "yes" or "0" become "false".
      if(value.equals("1") || value.equals("t") || value.toString().equalsIgnoreCase(TRUE)) {
        return TRUE;
      } else {
        return FALSE;
      }
    }
  }
}
