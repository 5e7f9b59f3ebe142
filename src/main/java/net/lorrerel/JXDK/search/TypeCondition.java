/*
 * Condition holding a fixed set of node types; visitors receive it through visitType, and two
 * conditions are equal when their type sets hold the same elements, regardless of order.
 */
package net.lorrerel.JXDK.search;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterplayMimeType;

/**
 * Matches nodes of particular types.
 * 
 */
class TypeCondition extends AbstractCondition {

  private final Set<InterplayMimeType> types;

  /**
   * The input is copied into a HashSet, so duplicates collapse and later changes to the caller's
   * collection do not affect this condition; a null element is rejected, and a null collection
   * fails on the contains call.
   */
  public TypeCondition(Collection<InterplayMimeType> types) {
    if (types.contains(null)) {
      throw new NullPointerException("Type list contains null");
    }
    this.types = Collections.unmodifiableSet(new HashSet<InterplayMimeType>(types));
  }

  public Set<InterplayMimeType> getTypes() {
    return types;
  }

  @Override
  public <T> T accept(QueryNodeVisitor<T> visitor) throws CommandFailedException {
    return visitor.visitType(this);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    TypeCondition that = (TypeCondition) o;

    return types.equals(that.types);

  }

  @Override
  public int hashCode() {
    return types.hashCode();
  }
}
