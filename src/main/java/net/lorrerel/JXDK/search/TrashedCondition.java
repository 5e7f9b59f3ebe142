/*
 * Parameterless condition that matches trashed nodes, shared as a single instance created when the
 * class loads; accept routes it to the visitor's visitTrashed.
 */
package net.lorrerel.JXDK.search;

import net.lorrerel.JXDK.CommandFailedException;

/**
 * Matches trashed nodes.
 * 
 */
class TrashedCondition extends AbstractCondition {

  private static final TrashedCondition instance = new TrashedCondition();

  private TrashedCondition() {
  }

  public static TrashedCondition getInstance() {
    return instance;
  }


  @Override
  public <T> T accept(QueryNodeVisitor<T> visitor) throws CommandFailedException {
    return visitor.visitTrashed(this);
  }
}
