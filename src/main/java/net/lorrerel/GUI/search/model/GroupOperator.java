package net.lorrerel.GUI.search.model;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * An enumeration with the group operators {@code AND} and {@code OR}.
 */
public final class GroupOperator implements Serializable {
  private static final long serialVersionUID = 1826925049190287311L;

  private static int nextOrdinal = 0;

  /** The {@code AND} operator. */
  public static final GroupOperator AND = new GroupOperator();

  /** The {@code OR} operator. */
  public static final GroupOperator OR = new GroupOperator();

  /**
   * Indexed by ordinal in readResolve, so the order must match the declaration order of AND and
   * OR.
   */
  private static final GroupOperator[] PRIVATE_VALUES = { AND, OR };

  private final int ordinal;

  private GroupOperator() {
    ordinal = nextOrdinal++;
  }

  private Object readResolve() throws ObjectStreamException {
    // Swaps the deserialized copy for the canonical constant so == comparisons keep working.
    return PRIVATE_VALUES[ordinal];
  }

  @Override
  public String toString()
  {
    if (this == AND)
    {
      return ("AND");
    }
    else if (this == OR)
    {
      return ("OR");
    }
    else
    {
      return (super.toString());
    }
  }
}
