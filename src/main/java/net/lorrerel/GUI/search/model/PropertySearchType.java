/*
 * Fixed set of property data types written as a serializable type-safe enumeration with a private
 * constructor. Each constant gets an ordinal in declaration order and uses its name as toString.
 * readResolve maps a deserialized copy back onto the shared constant, so identity comparisons keep
 * working after serialization.
 */
package net.lorrerel.GUI.search.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PropertySearchType implements Serializable {
  public static final PropertySearchType UNKNOWN = new PropertySearchType("unknown");
  public static final PropertySearchType STRING = new PropertySearchType("string");
  public static final PropertySearchType NUMERIC = new PropertySearchType("numeric");
  public static final PropertySearchType DATE = new PropertySearchType("date");
  public static final PropertySearchType FLAG = new PropertySearchType("flag");

  public static final PropertySearchType FLOAT = new PropertySearchType("float");
  public static final PropertySearchType LONG = new PropertySearchType("long");

  private static final long serialVersionUID = 7141863681681724421L;

  private static int nextOrdinal = 0;

  /**
   * Must list the constants in the same order they are declared, because readResolve indexes this
   * array by ordinal.
   */
  private static final PropertySearchType[] PRIVATE_VALUES = {UNKNOWN,
                                                              STRING,
                                                              NUMERIC,
                                                              DATE,
                                                              FLAG,
                                                              FLOAT,
                                                              LONG};

  /**
   * An immutable List of all the values of this enumerated type.
   */
  public static final List<PropertySearchType> VALUES = Collections.unmodifiableList(Arrays.asList(PRIVATE_VALUES));

  private final String name;
  /**
   * Numbered in creation order: UNKNOWN is 0, STRING 1, through LONG 6.
   */
  private final int ordinal = nextOrdinal++;

  private PropertySearchType(String name) {
    this.name = name;
  }


  public String toString() {
    return name;
  }

  /**
   * A deserialized DATE carries ordinal 3, so PRIVATE_VALUES[3] returns the shared DATE constant
   * in place of the new copy.
   */
  private Object readResolve() {
    return PRIVATE_VALUES[ordinal]; // Canonicalize
  }
}
