package net.lorrerel.GUI.search.component;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * This layout creates <code>GridBagLayout</code> constraints for the supported component types "Label", "Operator"
 * and "Argument". Any other constraints are passed on unchanged.
 * 
 */
public class SearchComponentLayout extends GridBagLayout
{
  /** Indicates that the component is a label. */
  public static final String LABEL = "Label";
  
  /** Indicates that the component is an operator. */
  public static final String OPERATOR = "Operator";
  
  /** Indicates that the component is an argument. */
  public static final String ARGUMENT = "Argument";
  
  private static final Insets DEFAULT_INSETS = new Insets(4, 4, 4, 4);

  @Override
  public void addLayoutComponent(Component comp, Object constraints)
  {
    // Calling equals on constraints means a null constraint object throws here instead of being
    // passed on to GridBagLayout.
    if (constraints.equals(LABEL))
    {
      super.addLayoutComponent(comp, createLabelConstraints());
    }
    else if (constraints.equals(OPERATOR))
    {
      super.addLayoutComponent(comp, createOperatorConstraints());
    }
    else if (constraints.equals(ARGUMENT))
    {
      super.addLayoutComponent(comp, createArgumentConstraints());
    }
    else
    {
      // Any other object, such as a GridBagConstraints, is passed on as it is.
      super.addLayoutComponent(comp, constraints);
    }
  }
  
  private GridBagConstraints createLabelConstraints()
  {
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = DEFAULT_INSETS;
    
    return constraints;
  }

  private GridBagConstraints createOperatorConstraints()
  {
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = DEFAULT_INSETS;
    
    return constraints;
  }

  private GridBagConstraints createArgumentConstraints()
  {
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = DEFAULT_INSETS;
    constraints.weightx = 1.0;
    
    return constraints;
  }
}
