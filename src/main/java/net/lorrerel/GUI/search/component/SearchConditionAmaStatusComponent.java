package net.lorrerel.GUI.search.component;

import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.search.model.ConditionOperator;
import net.lorrerel.GUI.search.model.GroupOperator;
import net.lorrerel.GUI.search.model.MultiSearchModelCondition;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelException;
import net.lorrerel.GUI.search.model.SearchModelGroup;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.JXDKConstants;
import net.lorrerel.JXDK.PropertyKey;

/**
 * Searches on the AMA status property, always restricted to master clips through an extra mime
 * type condition.
 */
public class SearchConditionAmaStatusComponent extends SearchConditionChooserComponent
{
  private static final long serialVersionUID = 8322331889500182861L;

  /**
   * Creates an instance of <code>SearchConditionAmaStatusComponent</code>.
   * 
   * @param propertyName the property for which the search shall be performed. E.g.: {@code MOB_ID}
   * @param model the argument list model to manage the argument list of this component.
   * @param identifier the identifier for this search component.
   */
  public SearchConditionAmaStatusComponent(String propertyName, ArgumentListModel model, String identifier)
  {
    this(GroupOperator.AND, Collections.singletonList(propertyName), model, identifier);
  }
  
  /**
   * Creates an instance of <code>SearchConditionAmaStatusComponent</code>.
   * 
   * @param groupOperator the operator the two properties are connected with {@code OR/AND}.
   * @param properties the property list for which the search shall be performed. E.g.: {@code MOB_ID, MOB_ID:COLOR}
   * @param model the argument list model to manage the argument list of this component.
   * @param identifier the identifier for this search component.
   */
  public SearchConditionAmaStatusComponent(GroupOperator groupOperator, List<String> properties,
    ArgumentListModel model, String identifier)
  {
    super(groupOperator, properties, model, identifier);
  }

  /**
   * Builds an AND group holding the AMA status condition for the selected option and a condition restricting
   * the results to master clips.
   * 
   * @return the search model group.
   */
  @Override
  public SearchModelElement toSearchModelElement()
  {
    AmaStatusSearchOption arg = (AmaStatusSearchOption)getArgument();
    
    SearchModelGroup group = new SearchModelGroup(this.getIdentifier(), GroupOperator.AND);
    
    // HAS_AMA matches both the hasAMA and the onlyAMA status, so the two conditions are joined
    // with OR.
    if (arg == AmaStatusSearchOption.HAS_AMA)
    {
      SearchModelGroup groupAma = new SearchModelGroup(this.getIdentifier(), GroupOperator.OR);
      groupAma.add(new MultiSearchModelCondition(
        AmaStatusSearchOption.HAS_AMA.toString(),
        GroupOperator.AND,
        getPropertyList(),
        ConditionOperator.IS,
        JXDKConstants.AMAStatus.hasAMA));
      groupAma.add(new MultiSearchModelCondition(
        AmaStatusSearchOption.HAS_ONLY_AMA.toString(),
        GroupOperator.AND,
        getPropertyList(),
        ConditionOperator.IS,
        JXDKConstants.AMAStatus.onlyAMA));
      group.add(groupAma);
    }
    else if (arg == AmaStatusSearchOption.HAS_ONLY_AMA)
    {
      // This condition is named after HAS_AMA on purpose: fromSearchModelElement reads that name
      // together with the operator, IS or IS_NOT, to tell HAS_ONLY_AMA from HAS_NOT_ONLY_AMA.
      group.add(new MultiSearchModelCondition(
        AmaStatusSearchOption.HAS_AMA.toString(),
        GroupOperator.AND,
        getPropertyList(),
        ConditionOperator.IS,
        JXDKConstants.AMAStatus.onlyAMA));
    }
    else if (arg == AmaStatusSearchOption.HAS_NOT_ONLY_AMA)
    {
      group.add(new MultiSearchModelCondition(
      AmaStatusSearchOption.HAS_AMA.toString(),
      GroupOperator.AND,
      getPropertyList(),
      ConditionOperator.IS_NOT,
      JXDKConstants.AMAStatus.onlyAMA));
    }
    
    // This condition is added for every option, including when no option is selected.
    group.add(new MultiSearchModelCondition(
      PropertyKey.MIMETYPE_DIRECT.getPropertyName(),
      GroupOperator.AND,
      Collections.singletonList(PropertyKey.MIMETYPE_DIRECT.getPropertyName()),
      ConditionOperator.IS,
      InterplayMimeType.MASTERCLIP.toString()));
    return group;
  }
  
  @Override
  public void fromSearchModelElement(SearchModelElement element) throws SearchModelException
  {
    if (element == null)
    {
      throw new NullPointerException("element");
    }
    if (!element.getIdentifier().equals(getIdentifier()))
    {
      throw new SearchModelException("Invalid identifier " + "Element Id: " + element.getIdentifier()
        + " Component Id: " + this.getIdentifier());
    }
    
    if (element instanceof SearchModelGroup)
    {
      // A condition named HAS_ONLY_AMA only exists in the OR group built for HAS_AMA, so it must
      // be checked before the HAS_AMA name, which every option uses.
      if (((SearchModelGroup)element).findSearchModelElement(AmaStatusSearchOption.HAS_ONLY_AMA.toString(),true)
        != null)
      {
        setArgument(AmaStatusSearchOption.HAS_AMA);
      }
      else
      {
        MultiSearchModelCondition condition = (MultiSearchModelCondition)((SearchModelGroup)element)
          .findSearchModelElement(AmaStatusSearchOption.HAS_AMA.toString(),true);
        if (condition != null)
        {
          if (condition.getOperator().equals(ConditionOperator.IS))
          {
            setArgument(AmaStatusSearchOption.HAS_ONLY_AMA);
          }
          else
          {
            setArgument(AmaStatusSearchOption.HAS_NOT_ONLY_AMA);
          }
        }
      }
    }
    else
    {
      // Elements that are not groups are handed to the chooser base class.
      super.fromSearchModelElement(element);
    }
  }
  
  public enum AmaStatusSearchOption
  {
    HAS_AMA,
    HAS_ONLY_AMA,
    HAS_NOT_ONLY_AMA
  }
}
