package net.lorrerel.GUI.search.model;

import java.io.Serializable;

import net.lorrerel.GUI.search.model.argument.IgnoreArgument;
import net.lorrerel.common.ToStringHelper;

import org.jetbrains.annotations.NonNls;

/**
 * Value object class which holds the condition which limits a search model.
 * <p/>
 * This class is deliberately immutable as it is only supposed to be created,
 * not modified by client code.
 */
public class SearchModelCondition implements SearchModelElement {

  private final String property;
  private final ConditionOperator operator;
  private final Serializable argument;
  private final String identifier;
  private final PropertySearchType propertyType;
  /**
   * Transient and outside the constructor, so the display name is lost on serialization and is
   * null until set.
   */
  private transient String displayName;

  /**
   * Creates a new instance of this condition with the specified values.
   *
   * @param identifier A unique, non-user-visible string that identifies this
   *                           condition in the model.
   * @param property The property kind that this condition depends on.
   * @param operator The operator for this condition.
   * @param argument The right-hand side of the operator.
   */
  public SearchModelCondition(@NonNls String identifier
        , @NonNls String property
        , ConditionOperator operator
        , @NonNls Serializable argument)
  {
    // Defaults the property type to STRING.
    this(identifier, property, operator, argument, PropertySearchType.STRING);
  }

  /**
   * Creates a new instance of this condition with the specified values.
   *
   *  @param identifier A unique, non-user-visible string that identifies this
   *                           condition in the model.
   * @param property The property kind that this condition depends on.
   * @param argument The right-hand side of the operator.
   * @param propertyType The property search type to use.
   */
  public SearchModelCondition(@NonNls String identifier
      , @NonNls String property
      , ConditionOperator operator
      , @NonNls Serializable argument
      , PropertySearchType propertyType)
  {
    AbstractSearchModelContainer.checkIsNotNull(identifier, "identifier");
    AbstractSearchModelContainer.checkIsNotNull(property, "property");
    AbstractSearchModelContainer.checkIsNotNull(operator, "operator");
    AbstractSearchModelContainer.checkIsNotNull(argument, "argument");
    AbstractSearchModelContainer.checkIsNotNull(propertyType, "propertyType");

    this.identifier = identifier;
    this.property   = property;
    this.operator   = operator;
    this.argument   = argument;
	// Every field but displayName is non-null after construction.
	this.propertyType = propertyType;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public boolean isDisplayOnlyCondition() {    
    // Identity test against the shared IgnoreArgument instance; an equal but different object does
    // not count.
    return getArgument() == IgnoreArgument.getInstance();
  }

  /**
   * Returns the property that this condition depends upon.
   *
   * @return the property that this condition depends upon; never
   *         <code>null</code>.
   */
  public String getPropertyName() {
    return property;
  }

  /**
   * Returns the operator that is used to compare the property to the argument
   * value.
   *
   * @return the operator that is used to compare the property to the argument
   *         value; never <code>null</code>.
   */
  public ConditionOperator getOperator() {
    return operator;
  }

  /**
   * Returns the type-specific value that this condition uses to compare the
   * property to.
   *
   * @return the type-specific value that this condition uses to compare the
   *         property to; never <code>null</code>.
   */
  public Serializable getArgument() {
    return argument;
  }

  public String getIdentifier() {
    return identifier;
  }

  public <T> T accept(SearchModelElementVisitor<T> visitor) {
    return visitor.visitSearchModelCondition(this);
  }

  /**
   * getSearchType and getPropertyType return the same value.
   */
  public PropertySearchType getSearchType() {
    return propertyType;
  }

  public PropertySearchType getPropertyType() {
    return propertyType;
  }

  public String toString() {
    ToStringHelper toStringHelper = new ToStringHelper(this);
    toStringHelper.appendProperties(this);
    return toStringHelper.toString();
  }

}
