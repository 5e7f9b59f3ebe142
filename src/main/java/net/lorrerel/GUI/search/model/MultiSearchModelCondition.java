package net.lorrerel.GUI.search.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.search.model.argument.IgnoreArgument;
import net.lorrerel.common.ToStringHelper;

/**
 * Value object class which holds the condition which limits a search model.
 * <p/>
 * This class is deliberately immutable as it is only supposed to be created,
 * not modified by client code.
 */
public class MultiSearchModelCondition implements SearchModelElement {
  private final List<String> properties;
  private final ConditionOperator operator;
  private final GroupOperator groupOperator;
  private final Serializable argument;
  private final String identifier;
  private final PropertySearchType propertyType;


  /**
   * Creates a new instance of this condition with the specified values.
   *
   *  @param identifier A unique, non-user-visible string that identifies this
   *                           condition in the model.
   * @param properties The property names that this condition depends on.
   * @param operator The operator for this condition.
   * @param argument The right-hand side of the operator.
   */
  public MultiSearchModelCondition(String identifier, GroupOperator groupOperator, List<String> properties,
                                   ConditionOperator operator, Serializable argument) {
    // Defaults the property type to STRING.
    this(identifier, groupOperator, properties, operator, argument, PropertySearchType.STRING);
  }

  /**
   * Construction with an explicit PropertySearchType.
   */
  public MultiSearchModelCondition(String identifier, GroupOperator groupOperator, List<String> properties,
                                   ConditionOperator operator, Serializable argument, PropertySearchType propertyType) {
    AbstractSearchModelContainer.checkIsNotNull(identifier, "identifier");
    AbstractSearchModelContainer.checkIsNotNull(properties, "properties");
    AbstractSearchModelContainer.checkIsNotNull(operator, "operator");
    AbstractSearchModelContainer.checkIsNotNull(argument, "argument");
    AbstractSearchModelContainer.checkIsNotNull(groupOperator, "groupOperator");
    AbstractSearchModelContainer.checkIsNotNull(propertyType, "propertyType");
    // An empty list is rejected as well as a null one, so a condition always names at least one
    // property.
    if (properties.isEmpty())
      throw new IllegalArgumentException("Property list must contain at least one element.");

    this.identifier   = identifier;
    // The list is stored without copying, so later changes by the caller show through
    // getPropertyList.
    this.properties   = properties;
    this.operator     = operator;
    this.argument     = argument;
    this.groupOperator= groupOperator;
    this.propertyType = propertyType;
  }

  public boolean isDisplayOnlyCondition( ) {
    // Identity comparison: only the shared IgnoreArgument instance marks a display-only condition,
    // not an equal copy.
    return getArgument( ) == IgnoreArgument.getInstance( );
  }

  /**
   * Returns an immutable view of the property list for this condition.
   *
   * @return an immutable view of the property list for this condition.
   */
  public List<String> getPropertyList() {
    // Returns a read-only view, but it is not a snapshot of the list.
    return Collections.unmodifiableList(properties);
  }

  /**
   * Returns the data type that this condition operates on.
   *
   * @return the data type that this condition operates on.
   */
  public PropertySearchType getSearchType() {
    return propertyType;
  }

  /**
   * Returns the sub-group boolean operator.
   *
   * @return the sub-group boolean operator; never <code>null</code>.
   */
  public GroupOperator getGroupOperator() {
    return groupOperator;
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
    return visitor.visitMultiSearchModelCondition(this);
  }

  /**
   * Returns the same value as getSearchType.
   */
  public PropertySearchType getPropertyType() {
    return propertyType;
  }

  public String toString() {
    ToStringHelper toStringHelper = new ToStringHelper(this);
    toStringHelper.appendProperties(this);
    return toStringHelper.toString();
  }
}
