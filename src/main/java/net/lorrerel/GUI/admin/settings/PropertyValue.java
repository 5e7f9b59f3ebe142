package net.lorrerel.GUI.admin.settings;

import org.jetbrains.annotations.NonNls;

/**
 * entrypoint fuer Attributwerte
 * <p>
 * Treat null as unset
 * <p>
 * To create an enum of possible values, create a set of <code>PropertyValue</code> representing one enum instance each.
 * Simply instantiate this object with the same type and value but name it differently.
 *
 */
public class PropertyValue {

  /** Display name */
  private String displayName;

  /** The stored value */
  private Object value;

  /**
   * Konstruktor
   * 
   * @param value       Wert fuer das Attribut
   * @param displayName Name des attributs das angezeigt wird
   */
  public PropertyValue(@NonNls Object value, String displayName) {
    // The value may never be null. An unset value is a null PropertyValue reference, not a
    // PropertyValue holding null.
    if(value == null) {
      throw new NullPointerException("value");
    }
    this.displayName = displayName;
    this.value = value;

  }

  /**
   * Konstruktor
   *
   * @param value Wert fuer das Attribut
   */
  public PropertyValue(@NonNls Object value) {
    // Without a display name, the value's text is used. For a null value, the constructor above
    // throws.
    this(value, value != null ? value.toString() : null);
  }

  /**
   * gib den wert des attribut zurueck
   * 
   * @return der Wert des Attributs
   */
  public Object getValue() {
    return value;
  }

  /**
   * gibt den Angezeigten Namen des Attributs zurueck
   * 
   * @return Anzuzeigender Name des Attributs
   */
  public String getDisplayName() {
    return displayName;
  }

  /**
   * benutzt den Angezeigten Namen des Attributs (bitte nicht Ueberschreiben)
   * 
   * @return Anzuzeigender Name des Attributs
   */
  @Override
  public String toString() {
    // Combo boxes show values through this method, so it returns the display name.
    return getDisplayName();
  }

  /**
   * gibt true zurueck, falls der Wert der des Attributs gleich dem vergliechenen Objekt
   * 
   * @param o das zu vergleichende Objekt
   * @return true wenn der Wert gleich o ist
   */
  @Override
  public boolean equals(Object o) {
    // Only the values are compared, so enum entries with the same value but different display
    // names are equal.
    return o instanceof PropertyValue && 
           getValue().equals(((PropertyValue)o).getValue());
  }

  /**
   * gibt der hashcode des Werts zurueck
   * 
   * @return hashcode des wertes
   */
  @Override
  public int hashCode() {
    return getValue().hashCode();
  }

}
