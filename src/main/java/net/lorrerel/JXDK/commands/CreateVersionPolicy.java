/*
 * A serializable type-safe enumeration of three versioning policies. Each constant gets an ordinal
 * in declaration order, and deserialization maps a copy back to the matching constant.
 */
package net.lorrerel.JXDK.commands;

import java.io.Serializable;

/**
 * Only one of several Asset Engine versioning schemes can be chosen.
 */
public class CreateVersionPolicy implements Serializable {

  private static final long serialVersionUID = 2143041951124626172L;

  public static final CreateVersionPolicy AUTO =
    new CreateVersionPolicy("auto");

  public static final CreateVersionPolicy ALWAYS =
    new CreateVersionPolicy("always");

  public static final CreateVersionPolicy NEVER =
    new CreateVersionPolicy("never");

  /**
   * The order must match the order of construction, because readResolve indexes this array by
   * ordinal.
   */
  private static final CreateVersionPolicy[] VALUES = {AUTO, ALWAYS, NEVER};

  /**
   * This initializer runs after the three constants are built, so their ordinals are already 0, 1
   * and 2; the reset to 0 does not change them.
   */
  private static int nextOrdinal = 0;

  private final String name;
  /**
   * Ordinals are AUTO 0, ALWAYS 1 and NEVER 2; the value is serialized with the object.
   */
  private final int ordinal = nextOrdinal++;

  private CreateVersionPolicy(String name) {
    this.name = name;
  }

  public String toString() {
    return this.name;
  }

  // keeps the constants unique across deserialization
  private Object readResolve() {
    // A deserialized NEVER has ordinal 2 and resolves to the NEVER constant, so identity
    // comparisons keep working after deserialization.
    return VALUES[ordinal];
  }
}
