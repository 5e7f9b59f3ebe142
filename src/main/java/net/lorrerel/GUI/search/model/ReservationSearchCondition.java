package net.lorrerel.GUI.search.model;

import java.io.Serializable;

import org.jetbrains.annotations.NonNls;

/**
 * Value object class which holds the condition which limits a search model.
 * <p/>
 * This class is deliberately immutable as it is only supposed to be created,
 * not modified by client code.
 */
public class ReservationSearchCondition implements SearchModelElement {

  private final ConditionOperator operator;
  private final String id;
  private final String user;
  private final Serializable argument;

  /**
   * Creates a new instance of this condition with the specified values.
   *
   * @param id       A unique, non-user-visible string that identifies this
   *                 condition in the model.
   * @param operator The operator for this condition.
   * @param argument The right-hand side of the operator.
   * @param user the user this condition refers to; may be <code>null</code>.
   */
  public ReservationSearchCondition(@NonNls String id
      , @NonNls ConditionOperator operator
      , @NonNls Serializable argument
      , @NonNls String user) {
    if (id == null)
      throw new NullPointerException("id");
    if (operator == null)
      throw new NullPointerException("operator");
    if (argument == null)
      throw new NullPointerException("argument");
    // Only BEFORE and AFTER are accepted; any other operator throws even though the type allows
    // it.
    if (operator != ConditionOperator.BEFORE && operator != ConditionOperator.AFTER) {
      throw new IllegalArgumentException("operator must be ConditionOperator.BEFORE or ConditionOperator.AFTER");
    }
    this.id = id;
    this.operator = operator;
    // Only user may be null; the other three fields are checked above.
    this.user = user;
    this.argument = argument;
  }

  public boolean isDisplayOnlyCondition() {
    return false;
  }

  public Serializable getArgument() {
    return argument;
  }

  public String getUser() {
    return user;
  }

  public String getIdentifier() {
    return id;
  }

  public ConditionOperator getOperator() {
    return operator;
  }

  public <T> T accept(SearchModelElementVisitor<T> visitor) {
    return visitor.visitReservationSearchCondition(this);
  }

}
