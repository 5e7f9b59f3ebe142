/*
 * Builds the lists of search pane items that the simple, file, extended, rendered-effect and
 * unreferenced-media search panes offer, where each item pairs an identifier and a localized label
 * with a factory that creates the condition component on demand. The public create...PaneItems
 * methods check the project node and then assemble items from private per-kind builders in a fixed
 * or sorted order. For the extended pane, each system property goes through
 * createSearchPaneItemFor, which first tries a chain of special cases keyed on identifier or
 * property name and otherwise falls back on the property's Java type. Nested classes supply the
 * parts those factories need: cached property lists, a chooser mode policy, an asynchronous user
 * loader, an in-use factory that adds a mime-type restriction, and a video chooser that carries
 * the chosen resolution inside the property name. createCategorySearch builds a standalone
 * category condition outside any pane.
 */
package com.dratetro.workgroup.gui.search;

import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvPropertyModel;
import com.dratetro.workgroup.abplugins.util.AvSystemProperty;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.gui.model.search.PhoneticSearchService;
import com.dratetro.workgroup.gui.search.component.CategorySearchConditionComponent;
import com.dratetro.workgroup.gui.search.component.DRMSearchComponent;
import com.dratetro.workgroup.gui.search.component.FlagSearchComponentFactory;
import com.dratetro.workgroup.gui.search.component.MediaSizeSearchComponent;
import com.dratetro.workgroup.gui.search.component.MediaUserSearchComponent;
import com.dratetro.workgroup.gui.search.component.MediaWorkspaceSearchComponent;
import com.dratetro.workgroup.gui.search.component.TrackSearchComponentFactory;
import com.dratetro.workgroup.gui.userproperties.UserPropertyItem;
import com.dratetro.workgroup.gui.util.ColorUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.model.DefaultPropertyItem;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.search.DefaultPropertyListProxy;
import net.lorrerel.GUI.search.ExtendedSearchPane;
import net.lorrerel.GUI.search.PropertyListProxy;
import net.lorrerel.GUI.search.SearchPaneItem;
import net.lorrerel.GUI.search.component.AbstractSearchConditionComponent;
import net.lorrerel.GUI.search.component.ArgumentListElement;
import net.lorrerel.GUI.search.component.ArgumentListModel;
import net.lorrerel.GUI.search.component.AsynchronousArgumentListModel;
import net.lorrerel.GUI.search.component.ChildrenSearchComponent;
import net.lorrerel.GUI.search.component.CustomAttributeValueChooserComponent;
import net.lorrerel.GUI.search.component.IsStreamableMediaConditionComponent;
import net.lorrerel.GUI.search.component.ListPropertyConditionComponent;
import net.lorrerel.GUI.search.component.PhoneticSearchComponent;
import net.lorrerel.GUI.search.component.ReservationSearchComponent;
import net.lorrerel.GUI.search.component.SearchComponent;
import net.lorrerel.GUI.search.component.SearchConditionAmaStatusComponent;
import net.lorrerel.GUI.search.component.SearchConditionChooserComponent;
import net.lorrerel.GUI.search.component.SearchConditionSyncedProjectTypeComponent;
import net.lorrerel.GUI.search.component.SearchConditionTypeChooserComponent;
import net.lorrerel.GUI.search.factory.AbstractSearchComponentFactory;
import net.lorrerel.GUI.search.factory.CheckOutTimeUserSearchCompFactory;
import net.lorrerel.GUI.search.factory.DefaultSearchComponentFactory;
import net.lorrerel.GUI.search.factory.MyCheckedOutItemsSearchCompFactory;
import net.lorrerel.GUI.search.factory.SearchAgeComponentFactory;
import net.lorrerel.GUI.search.factory.SearchChooserComponentFactory;
import net.lorrerel.GUI.search.factory.SearchComponentFactory;
import net.lorrerel.GUI.search.factory.SearchDateTimeComponentFactory;
import net.lorrerel.GUI.search.factory.SearchNumericComponentFactory;
import net.lorrerel.GUI.search.factory.SearchTimeCodeComponentFactory;
import net.lorrerel.GUI.search.factory.TimeUserSearchComponentFactory;
import net.lorrerel.GUI.search.model.ConditionOperator;
import net.lorrerel.GUI.search.model.GroupOperator;
import net.lorrerel.GUI.search.model.ListPropertySearchCondition;
import net.lorrerel.GUI.search.model.MimeTypeSearchCondition;
import net.lorrerel.GUI.search.model.PropertySearchType;
import net.lorrerel.GUI.search.model.SearchModelCondition;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelException;
import net.lorrerel.GUI.search.model.SearchModelGroup;
import net.lorrerel.GUI.search.model.argument.IgnoreArgument;
import net.lorrerel.GUI.util.ColorIcon;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.icons.DefaultIconFactory;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.GetUsersCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.ConnectionNotOpenException;
import net.lorrerel.common.Instant;
import net.lorrerel.common.ListBuilder;

import org.jetbrains.annotations.NonNls;

/**
 * Holds only static builders and constants; the private constructor below keeps it from being
 * instantiated.
 */
public class AvSearchUtilities
{
  private AvSearchUtilities()
  {
  }

  private static final Logger LOG = Logger.getLogger(AvSearchUtilities.class.getName());

  public static final int LOCATOR_FLAG = 0x0000;
  public static final int RESTRICTIONS_FLAG = 0x0001;

  public static final String AVID_SIMPLE_SEARCH_MODEL = "AvSimpleSearchModel";
  public static final String AVID_EXTENDED_SEARCH_MODEL = "AvExtendedSearchModel";
  public static final String AVID_FILE_SEARCH_MODEL = "AvFileSearchModel";
  public static final String AVID_MEDIA_SEARCH_MODEL = "AvMediaSearchModel";
  public static final String AVID_RENDERED_EFFECT_SEARCH_MODEL = "AvRenderedEffectModel";

  /**
   * Identifiers given to the fixed items built below. For example, TEXT_PROPERTIES_IDENTIFIER
   * labels the all-text item, CATEGORY_PROPERTY_IDENTIFIER the category item and
   * RESERVATION_IDENTIFIER the reservation item, so a pane can tell these items apart from the
   * property-driven ones.
   */
  public static final String TEXT_PROPERTIES_IDENTIFIER = "AllUserProperties";
  public static final String CATEGORY_PROPERTY_IDENTIFIER = "Category";
  public static final String PROJECT_PROPERTY_IDENTIFIER = "ProjectCreatedIn";
  public static final String TYPE_PROPERTY_IDENTIFIER = "Type";
  public static final String TIME_PROPERTY_IDENTIFIER = "Time";
  public static final String VIDEO_PROPERTY_IDENTIFIER = "Video";
  public static final String IN_USE_PROPERTY_IDENTIFIER = "InUSE";
  public static final String NAME_PROPERTY_IDENTIFIER = "NxNDisplayName";
  public static final String COMMENT_PROPERTY_IDENTIFIER = "Comment";
  public static final String CREATION_DATE_IDENTIFIER = "CreationData";
  public static final String MODIFICATION_DATE_IDENTIFIER = "ModificationData";
  public static final String RESERVATION_IDENTIFIER = "ReservationSearch";
  public static final String WORKSPACE_IDENTIFIER = "WorkspaceSearch";
  public static final String USER_IDENTIFIER = "UserSearch";
  
  public static final String PHONETIC_IDENTIFIER = "Phonetic";

  /**
   * Property names used by the fixed items. TYPE_PROPERTY is the mime-type property the type
   * chooser searches, TIME_PROPERTY is paired with the import-time property in the simple time
   * search, and IN_USE_PROPERTY is the literal property the in-use flag factory searches.
   */
  static final String TIME_PROPERTY = PropertyKey.SMOT_DIRECT.getPropertyName();
  static final String TYPE_PROPERTY = PropertyKey.MIMETYPE_DIRECT.getPropertyName();
  static final String VIDEO_PROPERTY = AvPropertyKeys.VIDEO.getPropertyName();
  static final String IN_USE_PROPERTY = "InUse";

  /**
   * Returns the property identifiers of all text properties usable for a simple text search. See
   * {@link AllTextSearchConditionFactory}.
   *
   * @param projectNode the projectNode to work on, must be not null
   * @return a list of text properties suitable for a simple text search
   * @throws NullPointerException   if any argument is null
   */
  public static List<String> getAvidSimpleSearchTextProperties(final ProjectNode projectNode)
  {
    // The check runs before any list is built, so a null node fails at once rather than inside the
    // user-property lookup.
    if(projectNode == null)
    {
      throw new NullPointerException("projectNode");
    }

    // Four fixed text properties come first: forward display name, comment, tape id and tape name.
    // The project's user-defined properties are appended after them in the order the model returns
    // them.
    String[] properties = new String[]{
        PropertyKey.DISPLAY_NAME_FORWARD.getPropertyName(),
        AvPropertyKeys.COMMENT_FORWARD_TO_TARGET.getPropertyName(),
        AvPropertyKeys.TAPE_ID.getPropertyName(),
        AvPropertyKeys.TAPE_NAME.getPropertyName()
    };

    // Arrays.asList gives a fixed-size list whose add throws UnsupportedOperationException, so it
    // is copied into an ArrayList before user properties are appended.
    List<String> list = new ArrayList<String>(Arrays.asList(properties));
    try
    {
      List<UserPropertyItem> userProps = AvPropertyModel.getUserProperties(projectNode);
      for(UserPropertyItem userProp : userProps)
      {
        list.add(userProp.getPropertyName());
      }
    }
    catch(CommandFailedException e)
    {
      // A failed user-property lookup is only logged, so the caller still receives the four fixed
      // properties instead of an exception.
      LOG.log(Level.SEVERE, "", e);
    }

    return list;
  }

  /**
   * Creates a list of {@link SearchPaneItem SearchPaneItems} suitable for a simple search.
   *
   * @param projectNode the project to work on, must not be null.
   * @return the list, guaranteed to be not null
   * @throws NullPointerException if projectNode is null
   */
  public static List<SearchPaneItem> createSimpleSearchPaneItems(final ProjectNode projectNode)
  {
    // Passing a null service means the phonetic item is left out of the list.
    return createSimpleSearchPaneItems(projectNode, null);
  }
  
  /**
   * Creates a list of {@link SearchPaneItem SearchPaneItems} suitable for a simple search.
   *
   * @param projectNode the project to work on, must not be null.
   * @param phoneticSearchService the service to use in the phonetic search. If null, the phonetic search will not be
   *        added to the list.
   * @return the list, guaranteed to be not null
   * @throws NullPointerException if projectNode is null
   */
  public static List<SearchPaneItem> createSimpleSearchPaneItems(ProjectNode projectNode, 
      PhoneticSearchService phoneticSearchService)
  {     
    if(projectNode == null)
    {
      throw new NullPointerException("projectNode");
    }

    // The add order is the order shown in the pane: all text, type, category, time, in use, video.
    // In simple mode most items hide the operator box. The all-text item ignores an empty value,
    // the type chooser offers all types, and the category, in-use and video items offer an ignore
    // choice.
    ListBuilder<SearchPaneItem> items = new ListBuilder<SearchPaneItem>();
    items.add(createAllTextSearchItem(projectNode, false, true))
        .add(createTypeSearchItem(false, true))
        .add(createCategorySimpleSearchItem(projectNode, true))
        .add(createTimeSimpleSearchItem(false))
        .add(createInUseSearchItem(true))
        .add(createVideoSearchItem(projectNode, false, true));
    
    // The phonetic item is appended last and only when a service is given, in non-extended,
    // non-strict mode.
    if(phoneticSearchService != null)
    {
      items.add(createPhoneticSearchItem(projectNode, phoneticSearchService, localize("com.dratetro.workgroup.gui.search.SimpleSearch.Phonetic.Phrase"), false, false));
    }

    return items.create();
  }

  /**
   * Returns a name item first, followed by the comment, check-in, check-out, import, modified and
   * my-checked-out items sorted by their localized labels; the result is unmodifiable.
   */
  public static List<SearchPaneItem> createFileSearchPaneItems(final ProjectNode projectNode)
  {
    if(projectNode == null)
    {
      throw new NullPointerException("projectNode");
    }

    // The changed-by property is the user property for the check-in, import and modified
    // factories, so each of those searches pairs a time with the user who made the change.
    String changedByProp = PropertyKey.CHANGEDBY_DIRECT.getPropertyName();

    // Each time-based factory gets its own SimpleTimeArgumentListModel instance rather than
    // sharing one.
    SearchComponentFactory checkoutSearchFactory =
        new CheckOutTimeUserSearchCompFactory(projectNode, new SimpleTimeArgumentListModel(false));

    // Check-in and modified search the same check-in time property and differ only in the integer
    // argument passed to TimeUserSearchComponentFactory; import searches the import time property.
    SearchComponentFactory checkInSearchFactory =
        new TimeUserSearchComponentFactory(projectNode, changedByProp, PropertyKey.SCIT_DIRECT.getPropertyName(), 2, new SimpleTimeArgumentListModel(false));

    SearchComponentFactory importSearchFactory =
        new TimeUserSearchComponentFactory(projectNode, changedByProp, PropertyKey.SIMT_DIRECT.getPropertyName(), -1, new SimpleTimeArgumentListModel(false));

    SearchComponentFactory modifiedSearchFactory =
        new TimeUserSearchComponentFactory(projectNode, changedByProp, PropertyKey.SCIT_DIRECT.getPropertyName(), -1, new SimpleTimeArgumentListModel(false));

    SearchComponentFactory myCheckedOutSearchFactory = new MyCheckedOutItemsSearchCompFactory(projectNode);

    // Every label key below is this prefix plus a suffix, for example prefix + "CheckedIn".
    String prefix = "com.dratetro.workgroup.gui.search.AvSearchUtilities.FileSearch.";
    String nameText = localize(prefix + "Name");
    localize(prefix + "Comment");
    String checkinCommentText = localize(prefix + "CIComment");
    String checkoutCommentText = localize(prefix + "COComment");
    String checkedInText = localize(prefix + "CheckedIn");
    String checkedOutText = localize(prefix + "CheckedOut");
    String importedText = localize(prefix + "Imported");
    String modifiedText = localize(prefix + "Modified");
    String myCheckedOutText = localize(prefix + "MyCheckedOut");
    
    // The text items search a single property each. The fixed identifier strings such as
    // "FileSearchCheckedOutSearch" are what tell these items apart, because their labels depend on
    // the locale.
    SearchPaneItem[] items = {
        createTextSearchItem(Collections.singletonList(PropertyKey.CHECKINCOMMENT_DIRECT.getPropertyName()), checkinCommentText, "FileSearchCheckInCommentSearch", true),
        createTextSearchItem(Collections.singletonList(PropertyKey.CHECKOUTCOMMENT_DIRECT.getPropertyName()), checkoutCommentText, "FileSearchCheckOutCommentSearch", true),
        new SearchPaneItem("FileSearchCheckedOutSearch", checkedOutText, checkoutSearchFactory),
        new SearchPaneItem("FileSearchCheckedInSearch", checkedInText, checkInSearchFactory),
        new SearchPaneItem("FileSearchImportSearch", importedText, importSearchFactory),
        new SearchPaneItem("FileSearchModifiedSearch", modifiedText, modifiedSearchFactory),
        new SearchPaneItem("FileSearchMyCheckedOutItems", myCheckedOutText, myCheckedOutSearchFactory)
    };

    // Copying into an ArrayList makes the list sortable and lets the name item be inserted
    // afterwards.
    List<SearchPaneItem> itemList =  new ArrayList<SearchPaneItem>(Arrays.asList(items));
    // Sorting compares the localized display names without regard to case, so the order can change
    // with the locale: "imported" sorts before "Modified" because case is ignored.
    Collections.sort(itemList, new Comparator<SearchPaneItem>()
    {
      public int compare(SearchPaneItem o1, SearchPaneItem o2)
      {
        return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
      }
    });
    List<String> nameProperties = new ArrayList<String>();
    nameProperties.add(PropertyKey.DISPLAY_NAME_FORWARD.getPropertyName());
    // The name item is inserted at index 0 only after sorting, so it stays first whatever its
    // localized label.
    itemList.add(0, createTextSearchItem(nameProperties, nameText, "FileSearchNameSearch", true));
    // The caller gets a read-only view; add or remove on it throws UnsupportedOperationException.
    return Collections.unmodifiableList(itemList);
  }

  public static List<SearchPaneItem> createExtendedSearchPaneItems(final ProjectNode projectNode) throws
      CommandFailedException
  {
    // Passing a null service leaves the phonetic item out of the extended list.
    return createExtendedSearchPaneItems(projectNode, null);
  }
  
  /**
   * The list is assembled as fixed items plus one item per supported system property, sorted by
   * label. A divider then precedes the sorted user-defined property items, and the all-text item
   * is placed first. Server lookups can throw CommandFailedException, and a date property with
   * several keys makes createSearchPaneItemFor throw AssertionError, which stops the whole build.
   */
  public static List<SearchPaneItem> createExtendedSearchPaneItems(final ProjectNode projectNode,
      final PhoneticSearchService phoneticSearchService) throws CommandFailedException
  {
    if(projectNode == null)
    {
      throw new NullPointerException("projectNode");
    }

    // The list is sized from the system property count, although fixed items are added as well;
    // ArrayList grows as needed.
    List<DefaultPropertyItem<?>> propertyItems = AvPropertyModel.getSystemProperties(projectNode, true);
    ArrayList<SearchPaneItem> searchPaneItems = new ArrayList<SearchPaneItem>(propertyItems.size());

    //add special MobOffMob search in case of streamable media
    if(projectNode.hasCapability(CapabilityType.MOBOFFMOB_SEARCH_CAPABLE))
    {
      // This item is added only when the server reports the capability, so the extended list can
      // differ between connections.
      searchPaneItems.add(new SearchPaneItem("IsStreamableMediaConditionID", localize("net.lorrerel.GUI.search.component.IsStreamableMediaConditionComponent"), IsStreamableMediaConditionComponent.createFactory()));
    }

    // One text item searches all user-defined properties at once. Its proxy fetches the property
    // names from the server and substitutes a placeholder name when there are none.
    CustomPropertyListProxy customProps = new CustomPropertyListProxy(projectNode);
    searchPaneItems.add(
        createTextSearchItem(customProps, localize("com.dratetro.workgroup.gui.search.AvSearchUtilities.AllCostumSearch.Name"), "CustomProperties", true)
    );

    searchPaneItems.add(createNameSearchItem(true));

    //search for category
    searchPaneItems.add(createCategorySimpleSearchItem(projectNode, false));

    //search for inUse
    searchPaneItems.add(createInUseSearchItem(false));

    //search for clips
    SearchPaneItem clipSearchItem = new SearchPaneItem("ClipSearch", localize("com.dratetro.workgroup.gui.search.AvSearchUtilities.ClipSearchItem"), new ClipsSearchConditionFactory());
    searchPaneItems.add(clipSearchItem);

    //search for reservation
    searchPaneItems.add(createReservationSearchItem(projectNode));

    //search for video
    searchPaneItems.add(createVideoSearchItem(projectNode, true, false));

    //add phonetic search, if available
    if(phoneticSearchService != null)
    {
      searchPaneItems.add(createPhoneticSearchItem(projectNode,
          phoneticSearchService, localize("com.dratetro.workgroup.gui.search.AvSearchUtilities.ExtendedSearch.Phonetic.Name"), true, true));
    }

    //System Property Search Items
    for(DefaultPropertyItem propItem : propertyItems)
    {
      // Excluded identifiers and unsupported property types come back as null and are skipped
      // rather than added.
      SearchPaneItem searchPaneItem = createSearchPaneItemFor(projectNode, propItem);

      if(searchPaneItem == null)
      {
        continue;
      }
      searchPaneItems.add(searchPaneItem);
    }

    // The fixed and system items are sorted together before the user-defined items are added, so
    // the user-defined items stay in their own block after the divider and are sorted separately.
    Collections.sort(searchPaneItems, new SearchPaneItemComparator());
    // This is a second server lookup of user properties, separate from the one made inside
    // CustomPropertyListProxy, and it can throw CommandFailedException out of this method.
    List<UserPropertyItem> customProperties = AvPropertyModel.getUserProperties(projectNode);
    List<SearchPaneItem> customPropSearchPaneItems = new ArrayList<SearchPaneItem>(customProperties.size());
    for(UserPropertyItem property : customProperties)
    {
      String displayName = property.getDisplayName();
      SearchPaneItem item;
      // A property with a value node gets a chooser over its predefined values, and any other
      // property gets a plain text search. In both cases the property name serves as the
      // identifier and the property's display name as the label.
      if(property.getValueNode() != null)
      {
        item = createCustomAttributeSearchItem(property, displayName, property.getPropertyName(), true);
      }
      else
      {
        item = createTextSearchItem(Collections.singletonList(property.getPropertyName()), displayName, property.getPropertyName(), true);
      }
      customPropSearchPaneItems.add(item);
    }
    
    //add a divider before the custom property entries, if any component was added
    if(!customPropSearchPaneItems.isEmpty())
    {
      // The divider and the user-defined items are added only when at least one such property
      // exists, so a project without them shows no empty section.
      Collections.sort(customPropSearchPaneItems, new SearchPaneItemComparator());
      SearchPaneItem dividerItem = ExtendedSearchPane.createDividerItem("custom_prop_divider", localize("com.dratetro.workgroup.gui.search.AvSearchUtilities.ExtendedSearch.CustomPropertySeparator"));
      searchPaneItems.add(dividerItem);    
      searchPaneItems.addAll(customPropSearchPaneItems);
    }    

    //add text search at position zero
    searchPaneItems.add(0, createAllTextSearchItem(projectNode, true, false));
    // The all-text item goes in at index 0 after all sorting, so it is first. In the extended pane
    // it shows the operator box and does not ignore an empty value.
    return Collections.unmodifiableList(searchPaneItems);
  }

  /**
   * Builds the rendered-effect items in a fixed, unsorted order: text, creation time, workspace,
   * in use, media status. There is no separate null check because createAllTextSearchItem, the
   * first call, throws NullPointerException for a null node.
   */
  public static List<SearchPaneItem> createRenderedEffectSearchPaneItems(final ProjectNode projectNode) throws
      CommandFailedException
  {
    List<SearchPaneItem> searchPaneItems = new ArrayList<SearchPaneItem>();

    //search for text
    searchPaneItems.add(createAllTextSearchItem(projectNode, false, true));

    // The item identifier is the system attribute's identifier, while the searched property is its
    // key; the label comes from the property's localization entry.
    searchPaneItems.add(createDateTimeSearchItem(AvSystemProperty.SYSTEM_ATTR_CREATION_TIME.getIdentifier(),
        GuiLocalization.getInstance().getString("com.dratetro.workgroup.Property.SCRT"), AvSystemProperty.SYSTEM_ATTR_CREATION_TIME.getKey(), true));

    //workspace search
    searchPaneItems.add(createWorkspaceSearchItem(projectNode));

    //search inUse
    searchPaneItems.add(createInUseSearchItem(true));

    //media Status
    searchPaneItems.add(createStatusSearchItem(localize("com.dratetro.workgroup.gui.search.RenderedEffectsSearch.MediaStatus"), true));

    return Collections.unmodifiableList(searchPaneItems);
  }

  /**
   * Creates a list of pre-defined SearchPaneItem instances, which implement a search on all media 
   * not referenced in any project.
   * @param projectNode the ProjectNode to work on, must not be null
   * @return the list, guaranteed to be not null
   * @throws CommandFailedException if a command error occurs
   * @throws NullPointerException is projectNode is null
   */
  public static List<SearchPaneItem> createMediaItems(ProjectNode projectNode) throws CommandFailedException
  {
    // The check runs before createMediaUserSearchItem, which would otherwise pass the null node to
    // the admin lookup.
    if(projectNode == null)
    {
      throw new NullPointerException("projectNode");
    }

    //components of age selection has no name, so we pass a name that will not be used
    String anyName = "-- any name, not used  --";
    // Localization key for the age item's label.
    String age = "com.dratetro.workgroup.gui.search.AvSearchUtilities.UnreferencedMediaSearch.Age";

    // The age factory is offered every ExtendedDuration value and uses the unused name string as
    // its property name.
    SearchAgeComponentFactory factory = new SearchAgeComponentFactory(anyName, 
        new ExtendedTimeArgumentListModel(Arrays.asList(ExtendedDuration.ALL), false));

    // The same placeholder string also serves as the item identifier, since the age item needs no
    // real property name.
    SearchPaneItem creationTimeItem = new SearchPaneItem(anyName, localize(age), factory);

    //workspace search
    SearchPaneItem workspaceItem = createMediaWorkspaceSearchItem(projectNode);

    //user search
    SearchPaneItem userItem = createMediaUserSearchItem(projectNode);

    SearchPaneItem[] items = new SearchPaneItem[] { creationTimeItem, workspaceItem, userItem };

    // The result is backed by the array: set works, but add and remove throw
    // UnsupportedOperationException. The order is age, workspace, user.
    return Arrays.asList(items);
  }


  /**
   * Maps one system property to a search item. It returns null for excluded identifiers and
   * unsupported types. Special cases come first; otherwise a String property becomes a text search
   * over all its keys, and a Date or Instant property becomes a date/time search over its single
   * key.
   */
  @SuppressWarnings({"unchecked"})
  private static SearchPaneItem createSearchPaneItemFor(final ProjectNode projectNode, DefaultPropertyItem<?> item)
  {
    // Every item built here shows the operator box; the flag is passed on to both the special-case
    // and the type-based builders.
    boolean showOperationBox = true;
    if(item == null)
    {
      throw new NullPointerException("item");
    }
    String id = item.getAttributeInfo().getIdentifier();
    //try to filter some item
    if(searchItemExcluded(item))
    {
      // Null tells createExtendedSearchPaneItems to skip this property.
      return null;
    }

    AttributeInfo<?> attrInfo = item.getAttributeInfo();

    // The keys are copied so later indexing does not depend on the collection type that getKeys
    // returns.
    List<PropertyKey> propertyList = new ArrayList<PropertyKey>(attrInfo.getNodeAttribute().getKeys());
    @NonNls String displayName = attrInfo.getDisplayName();

    // A special case takes precedence over the type-based fallback even when the type would be
    // supported.
    SearchPaneItem searchPaneItem = createSpecialSearchPaneItemFor(projectNode, item, showOperationBox);


    if(searchPaneItem == null)
    {
      Class<?> propertyType = attrInfo.getNodeAttribute().getType();
      // Every key of a String attribute becomes a searched property, combined with OR. An
      // attribute with two keys therefore matches when either property satisfies the text
      // condition.
      if(propertyType == String.class)
      {
        List<String> stringPropList = convertPropertyList(propertyList);
        searchPaneItem = createTextSearchItem(stringPropList, displayName, id, showOperationBox);
      }
      else if(propertyType == Date.class || propertyType == Instant.class)
      {
        // A date attribute with more than one key raises AssertionError, an Error that
        // createExtendedSearchPaneItems does not catch. An attribute with no keys fails at get(0)
        // with IndexOutOfBoundsException.
        if(propertyList.size() > 1)
        {
          throw new AssertionError("Multi property not supported for a time/date type.");
        }

        PropertyKey key = propertyList.get(0);
        searchPaneItem = createDateTimeSearchItem(id, displayName,
            key.getPropertyName(), showOperationBox);

      }
      else
      {
        // Unsupported types are logged only at FINE, and null is returned so the property has no
        // search item.
        LOG.log(Level.FINE, "Cannot create a SearchPane Item. Type not supported: " + propertyType + " Item name: " + item.getDisplayName() + " id: " + item.getAttributeInfo().getIdentifier());
      }
    }
    return searchPaneItem;
  }

  /**
   * Only the identifier "ProjectAttribute" is excluded; every other property goes on to the
   * builders.
   */
  private static boolean searchItemExcluded(DefaultPropertyItem<?> item)
  {
    if(item.getAttributeInfo().getIdentifier().equals("ProjectAttribute"))
    {
      return true;
    }
    return false;
  }

  /**
   * Turns keys into their property names, keeping the order and count, so an empty key list yields
   * an empty name list.
   */
  private static List<String> convertPropertyList(List<PropertyKey> properties)
  {
    Iterator<PropertyKey> itr = properties.iterator();
    List<String> stringList = new ArrayList<String>(properties.size());
    while(itr.hasNext())
    {
      PropertyKey key = itr.next();
      stringList.add(key.getPropertyName());
    }
    return stringList;
  }

  /**
   * Returns a special-purpose item or null. Identifier tests run first, as exact matches and then
   * suffix matches, and property-name tests on the first key only run after them. The first test
   * that matches decides, so the order of the branches matters when a property could meet more
   * than one.
   */
  private static SearchPaneItem createSpecialSearchPaneItemFor(final ProjectNode projectNode, DefaultPropertyItem
      item, boolean showOperationBox)
  {
    List<PropertyKey> properties = new ArrayList<PropertyKey>(item.getAttributeInfo().getNodeAttribute().getKeys());
    @NonNls String id = item.getAttributeInfo().getIdentifier();

    // Changed-by and created-by are matched by identifier and get a user chooser on the same
    // property.
    if(id.equals(PropertyKey.CHANGEDBY_DIRECT.getPropertyName()))
    {
      @NonNls String prop =  PropertyKey.CHANGEDBY_DIRECT.getPropertyName();
      return createUserSearchItem(projectNode, item.getDisplayName(), prop, id);
    }
    else if(id.equals(PropertyKey.CREATEDBY_DIRECT.getPropertyName()))
    {
      @NonNls String prop =  PropertyKey.CREATEDBY_DIRECT.getPropertyName();
      return createUserSearchItem(projectNode, item.getDisplayName(), prop, id);
    }
    else if(id.equals("LastUser"))
    {
      // LastUser searches its first key's property, so a LastUser attribute with no keys throws
      // IndexOutOfBoundsException here.
      @NonNls String prop = properties.get(0).getPropertyName();
      return createUserSearchItem(projectNode, item.getDisplayName(), prop, id);
    }
    else if(id.equals("DisplayDBPath"))
    {
      // The display path attribute is searched through the database path property with a children
      // search component.
      return
          createPathSearchItem(projectNode, item.getDisplayName(), PropertyKey.DBPATH_DIRECT.getPropertyName(), id);
    }
    else if(id.equals("NXN_Workgroup_Status"))
    {
      // The workgroup status attribute gets the status chooser with the operator box shown.
      return createStatusSearchItem(item.getDisplayName(), true);
    }
    else if(id.equals("MediaSize"))
    {
      return createMediaSizeSearchItem(id, item.getDisplayName());
    }
    else if(id.equals("NxNServer_WG_DRMStatus"))
    {
      // The DRM status item is built with both flags false.
      return createDRMSearchItem(item.getDisplayName(), false, false);
    }
    else if(id.equals(AvConstants.AB_PROPERTY_COMMENT))
    {
      return createCommentSearchItem(item.getDisplayName(), true);
    }
    else if(id.endsWith("S3DChannel"))
    {
      // endsWith matches any identifier with this suffix whatever its prefix, and the identifier
      // itself is used as the searched property.
      return createS3DChannelSearchItem(id, item.getDisplayName()); 
    }
    else if(id.endsWith("S3DLeadingEye"))
    {
      return createS3DLeadingEyeSearchItem(id, item.getDisplayName()); 
    }
    else if(id.endsWith("S3DAlignment"))
    {
      return createS3DAlignmentSearchItem(id, item.getDisplayName());
    }
    else if(id.endsWith("S3DInversion"))
    {
      return createS3DInversionSearchItem(id, item.getDisplayName());
    }
    else if(id.endsWith(PropertyKey.SYNCED_PROJECT_TYPE.getPropertyName()))
    {
      // The synced-project-type and AMA-status tests also compare by suffix against the key's
      // property name, so a prefixed identifier still matches.
      return createSyncedProjectTypeSearchItem(id, item.getDisplayName());
    }
    else if(id.endsWith(AvPropertyKeys.AMA_STATUS.getPropertyName()))
    {
      return createAmaStatusSearchItem(id, item.getDisplayName());
    }
    else if(!properties.isEmpty())
    {
      // From here on only the first key is examined, even if the attribute has several.
      PropertyKey property = properties.get(0);
      String propName = property.getPropertyName();

      List<PropertyKey> keys = AvConstants.getTimeCodePropertyKeys();
      if(keys.contains(property))
      {
        // Timecode properties are recognized by membership in the shared timecode key list rather
        // than by name, and they get a timecode search.
        return createTimeCodeSearchItem(property.getPropertyName(), item.getDisplayName(), showOperationBox);
      }
      if(propName.equals(AvPropertyKeys.CURRENT_VIDEO_RES.getPropertyName()))
      {
        // Current video resolution gets a list condition over the resolution model, without the
        // ignore value.
        return createListPropertyConditionSearchItem(id, item.getDisplayName(),
            property.getPropertyName(), new VideoResolutionModel(projectNode, false));
      }
      if(propName.equals(AvPropertyKeys.WORKSPACE.getPropertyName()))
      {
        // The workspace item ignores the attribute's own label and uses the localized
        // system-property label and fixed property.
        return createWorkspaceSearchItem(projectNode);
      }
      if(propName.equals(AvPropertyKeys.TRACKS.getPropertyName()))
      {
        return createTrackSearchgItem(item.getAttributeInfo().getIdentifier(), item.getDisplayName(), propName);
      }
      if(propName.equals(AvPropertyKeys.ORIGINAL_PROJECT.getPropertyName()))
      {
        // The original-project property maps to the created-in-project chooser, whose label also
        // comes from localization rather than from the attribute.
        return createCreatedInProjectSearchItem(projectNode, true);
      }
      if(propName.equals(PropertyKey.MIMETYPE_DIRECT.getPropertyName()))
      {
        // The mime-type property keeps the attribute's label and shows the operator box, but
        // unlike the simple search it passes false for all types.
        return createTypeSearchItem(item.getDisplayName(), true, false);
      }
      if(propName.equals(AvPropertyKeys.FPS.getPropertyName()))
      {
        // FPS and CFPS both get numeric searches whose identifier is the property name.
        return createNumericSearchItem(propName, item.getDisplayName(), showOperationBox);
      }
      if(propName.equals(AvPropertyKeys.AUDIO_BIT_DEPTH.getPropertyName()))
      {
        return createAudioBitDepthSearchItem(id, item.getDisplayName(), property.getPropertyName());
      }
      if(propName.equals(AvPropertyKeys.AUDIO_FORMAT.getPropertyName()))
      {
        return createAudioFormatSearchItem(projectNode, id, item.getDisplayName(), property.getPropertyName());
      }
      if(propName.equals(AvPropertyKeys.AUDIO_SR.getPropertyName()))
      {
        return createAudioSrSearchItem(id, item.getDisplayName(), property.getPropertyName());
      }
      if(propName.equals(AvPropertyKeys.CFPS.getPropertyName()))
      {
        return createNumericSearchItem(propName, item.getDisplayName(), showOperationBox);
      }
      if(propName.endsWith("Color"))
      {
        // Any property whose name ends in "Color" gets the color chooser. Because this test comes
        // after the exact-name tests, an exact match earlier in the chain wins.
        return createColorSearchItem(item.getDisplayName(), property); 
      }
      if(propName.equals(AvPropertyKeys.META_DATA_TYPE.getPropertyName()))
      {
        return createMetadataSearchgItem(id, item.getDisplayName(), property.getPropertyName());
      }
      if(propName.equals(AvPropertyKeys.MEDIA_FILE_FORMAT.getPropertyName()))
      {
        return createFileFormatSearchItem(id, item.getDisplayName(), property.getPropertyName());
      }
    }

    // Null tells createSearchPaneItemFor to fall back on the property's Java type.
    return null;
  }


  /*---------------------------------------------------------------------------------
    Create Special Search Items
    ---------------------------------------------------------------------------------*/

  private static SearchPaneItem createUserSearchItem(final ProjectNode project, String name, @NonNls String
      property, @NonNls String id)
  {
    // Users are loaded in the background by UserArgumentContentLoader, so the chooser can appear
    // before the list is filled.
    SearchChooserComponentFactory factory = new SearchChooserComponentFactory(property, new
        AsynchronousArgumentListModel(new UserArgumentContentLoader(project)));

    // DefChooserPolicy shows the value chooser only while IS or IS_NOT is selected.
    factory.setModePolicy(new DefChooserPolicy());
    return new SearchPaneItem(id, name, factory);
  }
  
  private static SearchPaneItem createPathSearchItem(final ProjectNode project, String name, @NonNls String property,
      @NonNls String id)
  {
    SearchComponentFactory factory = new AbstractSearchComponentFactory()
    {
      public SearchComponent createComponent(final String identifier, String displayName)
      {
        // Each call builds a new component bound to the captured project and the pane's
        // identifier.
        ChildrenSearchComponent comp = new ChildrenSearchComponent(project, identifier);
        comp.setDisplayName(displayName);
        return comp;
      }
    };
    return new SearchPaneItem(id, name, factory);
  }

  private static SearchPaneItem createColorSearchItem(String name, PropertyKey property)
  {
    // Each color name becomes one element, with the name as both label and value and a 12 by 12
    // swatch icon.
    Iterable<String> colors = ColorUtilities.getColorNames();
    List<ArgumentListElement> colorList = new ArrayList<ArgumentListElement>();
    for(String colName : colors)
    {
      Icon icon = new ColorIcon(ColorUtilities.getColorForName(colName), 12, 12);
      colorList.add(new ArgumentListElement(colName, colName, icon));
    }
    ArgumentListModel model = new ArgumentListModel(colorList);
    List<ConditionOperator> operators = new ArrayList<ConditionOperator>();
    operators.add(ConditionOperator.IS);
    operators.add(ConditionOperator.IS_NOT);
    // Only IS and IS_NOT are offered, and the property name serves as both searched property and
    // item identifier.
    SearchChooserComponentFactory factory = new SearchChooserComponentFactory(property.getPropertyName(), model);
    factory.setSupportedOperators(operators);
    return new SearchPaneItem(property.getPropertyName(), name, factory);
  }
  
  private static SearchPaneItem createCommentSearchItem(String name, boolean showOperatorBox)
  {
    List<String> properties = Collections.singletonList(AvConstants.AB_PROPERTY_COMMENT);
    // The identifier "Comment" is the same text as COMMENT_PROPERTY_IDENTIFIER.
    return createTextSearchItem(properties, name, "Comment", showOperatorBox);
  }

  private static SearchPaneItem createReservationSearchItem(final ProjectNode project)
  {
    SearchComponentFactory factory = new SearchComponentFactory()
    {
      public SearchComponent createComponent(String identifier, String displayName)
      {
        // A new reservation component is built on each call, and the project is captured when the
        // item is created.
        ReservationSearchComponent comp = new ReservationSearchComponent(identifier, project);
        comp.setDisplayName(displayName);
        return comp;
      }
    };

    return new SearchPaneItem(RESERVATION_IDENTIFIER, localize("com.dratetro.workgroup.gui.search.AvSearchUtilities.ReservationSearch.Name"), factory);
  }

  private static SearchPaneItem createMediaWorkspaceSearchItem(final ProjectNode project)
  {
    SearchComponentFactory factory = new SearchComponentFactory()
    {
      public SearchComponent createComponent(String identifier, String displayName)
      {
        // The workspace component receives the pane's identifier and the captured project.
        MediaWorkspaceSearchComponent comp = new MediaWorkspaceSearchComponent(identifier, project);
        comp.setDisplayName(displayName);
        return comp;
      }
    };

    String name = localize("com.dratetro.workgroup.gui.search.AvSearchUtilities.MediaWorkspaceSearch.Name");
    return new SearchPaneItem(WORKSPACE_IDENTIFIER, name, factory);
  }

  private static SearchPaneItem createMediaUserSearchItem(final ProjectNode project) throws CommandFailedException
  {
    // Admin status is read once, when the item is built, and captured. Components created later
    // use that value, and a failed lookup throws CommandFailedException out of createMediaItems.
    final boolean isAdmin = JXDKUtilities.isCurrentUserAdmin(project);
    SearchComponentFactory factory = new SearchComponentFactory()
    {
      public SearchComponent createComponent(String identifier, String displayName)
      {
        MediaUserSearchComponent comp = new MediaUserSearchComponent(identifier, project, isAdmin);
        comp.setDisplayName(displayName);
        return comp;
      }
    };

    String name = localize("com.dratetro.workgroup.gui.search.AvSearchUtilities.MediaUserSearch.Name");
    return new SearchPaneItem(USER_IDENTIFIER, name, factory);
  }


  private static SearchPaneItem createNameSearchItem(boolean showOperatorBox)
  {
    String name = localize("com.dratetro.workgroup.abplugins.util.AvConstants.SearchProperty.Name");
    String[] properties = new String[]{PropertyKey.DISPLAY_NAME_FORWARD.getPropertyName()};
    // The identifier "NxNDisplayName" is the same text as NAME_PROPERTY_IDENTIFIER, and only the
    // forward display name is searched.
    return createTextSearchItem(Arrays.asList(properties), name, "NxNDisplayName", showOperatorBox);
  }




  private static SearchPaneItem createAllTextSearchItem(ProjectNode projectNode, boolean showOperatorBox, boolean ignoreIfValueEmptyString)
  {
    if(projectNode == null)
    {
      throw new NullPointerException("projectNode");
    }
    String name = localize("com.dratetro.workgroup.gui.search.AvSimpleSearch.textLabel.Name");

    TextPropertyListProxy properties = new TextPropertyListProxy(projectNode);
    // Forcing the load here fetches the property list, including the user properties, while the
    // item is built. Later calls that do not force an update reuse the cached list.
    properties.getPropertyListy(true);
    // With OR grouping, a search matches when any one of the listed text properties satisfies the
    // condition.
    AllTextSearchConditionFactory factory = new AllTextSearchConditionFactory(properties, GroupOperator.OR);
    factory.setSupportedOperators(ConditionOperator.getTextOperators());
    factory.setShowOperatorBox(showOperatorBox);
    factory.setIgnoreIfValueEmptyString(ignoreIfValueEmptyString);
    return new SearchPaneItem(TEXT_PROPERTIES_IDENTIFIER, name, factory);
  }
  
  /**
   * Creates a SearchPaneItem for the phonetic search, which can be added to an extended or simple search pane.
   * @param projectNode the projectNode to work on, must not be null
   * @param phoneticSearchService the phonetic search service to use, must not be null
   * @param displayName the display name, should not be null
   * @param extendedMode starts in extended mode, if this parameter is true
   * @param strictMode strict phonetic "word"/"not word" searches if this param is true, no wildcard mode
   * @return the SearchPaneItem, guaranteed to be not null
   * @throws NullPointerException if arguments are null
   */
  private static SearchPaneItem createPhoneticSearchItem(ProjectNode projectNode, final PhoneticSearchService
      phoneticSearchService, String displayName, boolean extendedMode, boolean strictMode)
  {
    if(projectNode == null)
    {
      throw new NullPointerException("projectNode");
    }
    if(phoneticSearchService == null)
    {
      throw new NullPointerException("phoneticSearchService");
    }
    SearchComponentFactory factory = new SearchComponentFactory()
    {
      public SearchComponent createComponent(String identifier, String displayName)
      {
        // Each component shares the one service, and extendedMode and strictMode are captured when
        // the item is created. The display name passed in at creation is not handed to the
        // component.
        return new PhoneticSearchComponent(identifier, phoneticSearchService, extendedMode, strictMode);
      }
    };
    return new SearchPaneItem(PHONETIC_IDENTIFIER, displayName, factory);
  }


  private static SearchPaneItem createTextSearchItem(List<String> properties, @NonNls String name, @NonNls String
      identifier, boolean showOperatorBox)
  {
    // A fixed list is wrapped in DefaultPropertyListProxy so both overloads share the proxy-based
    // path.
    return createTextSearchItem(new DefaultPropertyListProxy(properties), name, identifier, showOperatorBox);
  }

  private static SearchPaneItem createTextSearchItem(PropertyListProxy properties, @NonNls String name, @NonNls
  String identifier, boolean showOperatorBox)
  {

    SearchComponentFactory factory = createStringSearchComponentFactory(properties, showOperatorBox);

    return new SearchPaneItem(identifier, name, factory);
  }

  private static SearchComponentFactory createStringSearchComponentFactory(PropertyListProxy properties, boolean showOperatorBox)
  {
    // Several properties are combined with OR and offered the standard text operators, so a
    // condition holds when any one property matches.
    DefaultSearchComponentFactory factory = new DefaultSearchComponentFactory(properties, GroupOperator.OR);
    factory.setSupportedOperators(ConditionOperator.getTextOperators());
    factory.setShowOperatorBox(showOperatorBox);
    return factory;
  }
  
  private static SearchPaneItem createCustomAttributeSearchItem(UserPropertyItem userPropertyItem, @NonNls String name, 
      @NonNls String identifier, boolean showOperatorBox)
  {    
    SearchComponentFactory factory = createCustomAttributeComponentFactory(userPropertyItem, showOperatorBox);
    return new SearchPaneItem(identifier, name, factory);
  }
  
  private static SearchComponentFactory createCustomAttributeComponentFactory(final UserPropertyItem userPropertyItem, boolean showOperatorBox)
  {
    // Builds a chooser over a custom attribute's predefined values for its single property. The
    // policy kept in this subclass is handed to each component it creates.
    DefaultSearchComponentFactory factory = new DefaultSearchComponentFactory(Collections.singletonList(userPropertyItem.getPropertyName()), GroupOperator.OR)
    {
      // Holds the policy that createComponent passes to each component; it is set from the
      // instance initializer below.
      private SearchConditionChooserComponent.ModePolicy policy;
      {
        // The instance initializer runs after the superclass constructor and goes through the
        // overriding setModePolicy, so the anonymous policy lands in this class's field. It shows
        // the value chooser for IS, IS_NOT, STARTS_WITH and STARTS_NOT_WITH and hides it for the
        // other operators.
        setModePolicy(new SearchConditionChooserComponent.ModePolicy()
        {
          public boolean showChooserFor(AbstractSearchConditionComponent comp)
          {
            return comp.getSelectedOperator() == ConditionOperator.IS || 
                comp.getSelectedOperator() == ConditionOperator.IS_NOT ||
                comp.getSelectedOperator() == ConditionOperator.STARTS_WITH ||
                comp.getSelectedOperator() == ConditionOperator.STARTS_NOT_WITH;
          }
        });
      }

      // Stores the policy in this subclass's field, which createComponent reads; assigning the
      // same instance again has no effect.
      public void setModePolicy(SearchConditionChooserComponent.ModePolicy policy)
      {
        if(this.policy != policy)
        {
          this.policy = policy;
        }
      }
   
      @Override
      public SearchComponent createComponent(String identifier, String displayName)
      {
        CustomAttributeValueChooserComponent component = new CustomAttributeValueChooserComponent(userPropertyItem.getPropertyName(), userPropertyItem.getValueNode(), identifier);
        component.setShowOperatorBox(getShowOperatorBox());
        component.setDisplayName(displayName);
        // A default argument is copied only when the factory has one, so a component without a
        // default keeps its own initial value.
        if(getDefaultArgument() != null)
        {
          component.setDefaultArgument(getDefaultArgument());
        }        
        component.setModePolicy(policy);
        // Eight text operators are offered, and the value chooser appears only for the four that
        // the policy lists.
        component.setSupportedOperators(Arrays.asList(ConditionOperator.IS, ConditionOperator.IS_NOT,
                                                      ConditionOperator.STARTS_WITH, ConditionOperator.STARTS_NOT_WITH,
                                                      ConditionOperator.CONTAINS, ConditionOperator.CONTAINS_NOT,
                                                      ConditionOperator.ENDS_WITH, ConditionOperator.ENDS_NOT_WITH));
        return component;
      }
    };
    factory.setShowOperatorBox(showOperatorBox);
    return factory;
  }

  private static SearchPaneItem createMediaSizeSearchItem(@NonNls String id, String name)
  {
    SearchComponentFactory factory = new AbstractSearchComponentFactory()
    {
      public SearchComponent createComponent(final String identifier, String displayName)
      {
        // The component gets the pane's identifier, and the item keeps the attribute's identifier.
        MediaSizeSearchComponent comp = new MediaSizeSearchComponent(identifier);
        comp.setDisplayName(displayName);
        return comp;
      }
    };
    return new SearchPaneItem(id, name, factory);
  }


  private static SearchPaneItem createNumericSearchItem(@NonNls String property, String name, boolean showOperatorBox)
  {
    //unique ID for search item as well as ID
    String identifier = property;

    // The property name doubles as the item identifier, and the numeric operator set is offered.
    SearchNumericComponentFactory factory = new SearchNumericComponentFactory(property);
    factory.setSupportedOperators(ConditionOperator.getNumericOperators());
    factory.setShowOperatorBox(showOperatorBox);
    return new SearchPaneItem(identifier, name, factory);
  }

  private static SearchPaneItem createTimeCodeSearchItem(@NonNls String property, String name, boolean showOperatorBox)
  {
    //unique ID for search item as well as ID
    String identifier = property;

    // No operator list is set here, so the timecode factory keeps whatever it starts with; only
    // the box visibility is configured.
    SearchTimeCodeComponentFactory factory = new SearchTimeCodeComponentFactory(property);
    factory.setShowOperatorBox(showOperatorBox);
    return new SearchPaneItem(identifier, name, factory);
  }

  private static SearchPaneItem createWorkspaceSearchItem(final ProjectNode project)
  {
    // The label comes from the system-property localization key "workspace", while the fixed
    // property string serves as both the searched property and the item identifier.
    String name = localizeSysProp("workspace");

    @NonNls final String property = "com.dratetro.workgroup.Property.System.workspace";
    SearchComponentFactory factory = new SearchComponentFactory()
    {
      public SearchComponent createComponent(String identifier, String displayName)
      {
        // Each component gets its own WorkspaceArgumentModel, so workspace values are loaded
        // separately for every component.
        ListPropertyConditionComponent comp =
            new ListPropertyConditionComponent(property, new WorkspaceArgumentModel(project), identifier);
        comp.setModePolicy(new DefChooserPolicy());
        comp.setDisplayName(displayName);
        return comp;
      }
    };
    return new SearchPaneItem(property, name, factory);
  }

  private static SearchPaneItem createListPropertyConditionSearchItem(@NonNls String id, String name, @NonNls String property,
                                                                      final ArgumentListModel model)
  {
    SearchComponentFactory factory = new SearchComponentFactory()
    {
      public SearchComponent createComponent(String identifier, String displayName)
      {
        // Unlike the workspace item, every component from this factory shares the one model passed
        // in. The item identifier is the property rather than the id argument.
        ListPropertyConditionComponent comp =
            new ListPropertyConditionComponent(property, model, identifier);
        comp.setModePolicy(new DefChooserPolicy());
        comp.setDisplayName(displayName);
        return comp;
      }
    };
    return new SearchPaneItem(property, name, factory);
  }

  private static SearchPaneItem createMetadataSearchgItem(@NonNls String identifier, String name, @NonNls String property)
  {
    // Offers exactly two fixed values and only the IS operator.
    ArgumentListModel model = new ArgumentListModel();
    model.addValue(new ArgumentListElement("AAF"));
    model.addValue(new ArgumentListElement("OMF"));
    SearchChooserComponentFactory factory = new SearchChooserComponentFactory(property, model);
    factory.setSupportedOperators(Collections.singletonList(ConditionOperator.IS));
    return new SearchPaneItem(identifier, name, factory);
  }
  
  private static SearchPaneItem createFileFormatSearchItem(@NonNls String identifier, String name, @NonNls String property)
  {
    ArgumentListModel model = new ArgumentListModel();
    model.addValue(new ArgumentListElement("MXF"));
    model.addValue(new ArgumentListElement("OMF"));
    SearchChooserComponentFactory factory = new SearchChooserComponentFactory(property, model);
    factory.setSupportedOperators(Collections.singletonList(ConditionOperator.IS));
    return new SearchPaneItem(identifier, name, factory);
  }
  
  private static SearchPaneItem createTrackSearchgItem(@NonNls String id, String name, @NonNls String property)
  {
    // The property name is passed twice to the track factory.
    TrackSearchComponentFactory factory = new TrackSearchComponentFactory(property, property);
    factory.setShowOperatorBox(true);
    return new SearchPaneItem(id, name, factory);
  }
  

  private static SearchPaneItem createTypeSearchItem(boolean showOperatorBox, final boolean supportAllTypes)
  {
    // A null name makes the overload below use the default localized type label.
    return createTypeSearchItem(null, showOperatorBox, supportAllTypes);
  }

  private static SearchPaneItem createTypeSearchItem(String name, boolean showOperatorBox, final boolean supportAllTypes)
  {
    if(name == null)
    {
      name = localize("com.dratetro.workgroup.gui.search.AvSimpleSearch.typeLabel.Name");
    }
    
    // The caller's supportAllTypes flag shapes the mime-type model: the simple search passes true
    // and the extended mapping passes false.
    ArgumentListModel model = MimeTypeSearchCondition.createArgumentModel(supportAllTypes);
    SearchChooserComponentFactory factory = new SearchChooserComponentFactory(TYPE_PROPERTY, model)
    {
      // The type chooser reads the operator-box flag from the factory when each component is
      // created, so setShowOperatorBox below still applies even though it runs after this factory
      // is built.
      public SearchComponent createComponent(String identifier, String displayName)
      {
        SearchConditionTypeChooserComponent comp =
            new SearchConditionTypeChooserComponent(getModel(), identifier);
        comp.setDisplayName(displayName);
        comp.setShowOperatorBox(getShowOperatorBox());
        return comp;
      }
    };
    factory.setShowOperatorBox(showOperatorBox);
    return new SearchPaneItem(TYPE_PROPERTY_IDENTIFIER, name, factory);
  }

  private static SearchPaneItem createTimeSimpleSearchItem(boolean showOperatorBox)
  {
    String name = localize("com.dratetro.workgroup.gui.search.AvSimpleSearch.timeLabel.Name");
    ArgumentListModel model = new SimpleTimeArgumentListModel(true);
    @NonNls String[] properties = {TIME_PROPERTY, PropertyKey.SIMT_DIRECT.getPropertyName()};
    // The time item searches the SMOT time and import time properties with OR and offers only
    // AFTER, so a pick matches items whose time or import time falls after it.
    SearchChooserComponentFactory factory = new SearchChooserComponentFactory(Arrays.asList(properties),
        GroupOperator.OR, model);
    factory.setSupportedOperators
        (Collections.singletonList(ConditionOperator.AFTER));
    factory.setShowOperatorBox(showOperatorBox);
    return new SearchPaneItem(TIME_PROPERTY_IDENTIFIER, name, factory);
  }

  private static SearchPaneItem createAudioFormatSearchItem(ProjectNode projectNode, String id, String name, String 
      property)
  {
    // The audio format values come from AudioResolutionModel, and only IS and IS_NOT are offered.
    ArgumentListModel model = new AudioResolutionModel(projectNode, false);
    ArrayList operators = new ArrayList(2);
    operators.add(ConditionOperator.IS);
    operators.add(ConditionOperator.IS_NOT);
    SearchChooserComponentFactory factory = new SearchChooserComponentFactory(property, model);
    factory.setSupportedOperators(operators);
    return new SearchPaneItem(id, name, factory);
  }

  private static SearchPaneItem createAudioSrSearchItem(String id, String name, String property)
  {
    ArgumentListModel model = new ArgumentListModel();
    // Each element pairs a readable label with the string value that is searched, for example
    // "48.0 kHz" with "48000.00".
    model.addValue(new ArgumentListElement("32.0 kHz", "32000.00"));
    model.addValue(new ArgumentListElement("44.1 kHz", "44100.00"));
    model.addValue(new ArgumentListElement("48.0 kHz", "48000.00"));
    model.addValue(new ArgumentListElement("96.0 kHz", "96000.00"));
    ArrayList operators = new ArrayList(2);
    operators.add(ConditionOperator.IS);
    operators.add(ConditionOperator.IS_NOT);
    SearchChooserComponentFactory factory = new SearchChooserComponentFactory(property, model);
    factory.setSupportedOperators(operators);
    return new SearchPaneItem(id, name, factory);
  }

  private static SearchPaneItem createS3DChannelSearchItem(String id, String name)
  {
    ArgumentListModel model = new ArgumentListModel();
    model.addValue(new ArgumentListElement("Left Eye", "Left Eye"));
    model.addValue(new ArgumentListElement("Right Eye", "Right Eye"));
    model.addValue(new ArgumentListElement("Over/Under", "Over/Under"));
    model.addValue(new ArgumentListElement("Side by side", "Side by side"));
    model.addValue(new ArgumentListElement("Monoscopic", "Monoscopic"));
    // Each S3D item uses the identifier as its searched property. It offers the text operators
    // with IS as the default and allows user-provided arguments in addition to the listed values.
    SearchChooserComponentFactory factory = new SearchChooserComponentFactory(id, model);
    factory.setSupportedOperators(ConditionOperator.getTextOperators());
    factory.setDefaultOperator(ConditionOperator.IS);
    factory.setShowOperatorBox(true);
    factory.setUserProvidedArgumentAllowed(true);
    return new SearchPaneItem(id, name, factory);
  }


  private static SearchPaneItem createS3DLeadingEyeSearchItem(String id, String name)
  {
    ArgumentListModel model = new ArgumentListModel();
    model.addValue(new ArgumentListElement("Left", "Left"));
    model.addValue(new ArgumentListElement("Right", "Right"));
    SearchChooserComponentFactory factory = new SearchChooserComponentFactory(id, model);
    factory.setSupportedOperators(ConditionOperator.getTextOperators());
    factory.setDefaultOperator(ConditionOperator.IS);
    factory.setShowOperatorBox(true);
    factory.setUserProvidedArgumentAllowed(true);
    return new SearchPaneItem(id, name, factory);
  }

  private static SearchPaneItem createS3DAlignmentSearchItem(String id, String name)
  {
    ArgumentListModel model = new ArgumentListModel();
    model.addValue(new ArgumentListElement("None", "None"));
    model.addValue(new ArgumentListElement("Full", "Full"));
    SearchChooserComponentFactory factory = new SearchChooserComponentFactory(id, model);
    factory.setSupportedOperators(ConditionOperator.getTextOperators());
    factory.setDefaultOperator(ConditionOperator.IS);
    factory.setShowOperatorBox(true);
    factory.setUserProvidedArgumentAllowed(true);
    return new SearchPaneItem(id, name, factory);
  }

  private static SearchPaneItem createS3DInversionSearchItem(String id, String name)
  {
    ArgumentListModel model = new ArgumentListModel();
    model.addValue(new ArgumentListElement("None", "None"));
    model.addValue(new ArgumentListElement("Horizontal", "Horizontal"));
    model.addValue(new ArgumentListElement("Vertical", "Vertical"));
    model.addValue(new ArgumentListElement("Horizontal/Vertical", "Horizontal/Vertical"));
    SearchChooserComponentFactory factory = new SearchChooserComponentFactory(id, model);
    factory.setSupportedOperators(ConditionOperator.getTextOperators());
    factory.setDefaultOperator(ConditionOperator.IS);
    factory.setShowOperatorBox(true);
    factory.setUserProvidedArgumentAllowed(true);
    return new SearchPaneItem(id, name, factory);
  }

  private static SearchPaneItem createSyncedProjectTypeSearchItem(final String id, String name)
  {
    List<ArgumentListElement> syncedProjectTypeList = new ArrayList<ArgumentListElement>();
    for(SearchConditionSyncedProjectTypeComponent.SyncedProjectTypeSearchOption type : SearchConditionSyncedProjectTypeComponent.SyncedProjectTypeSearchOption.values())
    {
      // Each enum constant becomes an element labeled with its name() and carrying the constant
      // itself as the value, with no icon.
      syncedProjectTypeList.add(new ArgumentListElement(type.name(), type, null));
    }

    ArgumentListModel model = new ArgumentListModel(syncedProjectTypeList);

    List<ConditionOperator> operators = new ArrayList<ConditionOperator>();
    operators.add(ConditionOperator.IS);

    // The overriding component is built with the captured id as its property, not the pane's
    // identifier. Only IS is offered and the operator box is hidden.
    SearchChooserComponentFactory factory = new SearchChooserComponentFactory(id, model)
    {
      public SearchComponent createComponent(String identifier, String displayName)
      {
        SearchConditionSyncedProjectTypeComponent comp =
            new SearchConditionSyncedProjectTypeComponent(id, getModel(), identifier);
        comp.setDisplayName(displayName);
        comp.setShowOperatorBox(getShowOperatorBox());
        return comp;
      }
    };

    factory.setSupportedOperators(operators);
    factory.setShowOperatorBox(false);
    return new SearchPaneItem(id, name, factory);
  }

  private static SearchPaneItem createAmaStatusSearchItem(final String id, String name)
  {
    List<ArgumentListElement> statusList = new ArrayList<ArgumentListElement>();
    for(SearchConditionAmaStatusComponent.AmaStatusSearchOption status : SearchConditionAmaStatusComponent.AmaStatusSearchOption.values())
    {
      // Each AMA option's label is looked up under a key ending in the option's name(), and the
      // value is the enum constant itself.
      statusList.add(new ArgumentListElement(GuiLocalization.getInstance().getString("net.lorrerel.GUI.search.component.SearchConditionAmaStatusComponent.AmaStatusOptions." + status.name()), status, null));
    }

    ArgumentListModel model = new ArgumentListModel(statusList);

    List<ConditionOperator> operators = new ArrayList<ConditionOperator>();
    operators.add(ConditionOperator.IS);

    SearchChooserComponentFactory factory = new SearchChooserComponentFactory(id, model)
    {
      public SearchComponent createComponent(String identifier, String displayName)
      {
        SearchConditionAmaStatusComponent comp =
            new SearchConditionAmaStatusComponent(id, getModel(), identifier);
        comp.setDisplayName(displayName);
        comp.setShowOperatorBox(getShowOperatorBox());
        return comp;
      }
    };

    factory.setSupportedOperators(operators);
    factory.setShowOperatorBox(false);
    return new SearchPaneItem(id, name, factory);
  }

  private static SearchPaneItem createAudioBitDepthSearchItem(String id, String name, String property)
  {
    ArgumentListModel model = new ArgumentListModel();
    // Values are Integer objects, so the condition compares 16 or 24 as numbers rather than as the
    // strings "16 Bit" or "24 Bit".
    model.addValue(new ArgumentListElement("16 Bit", Integer.valueOf(16)));
    model.addValue(new ArgumentListElement("24 Bit", Integer.valueOf(24)));
    ArrayList operators = new ArrayList(2);
    operators.add(ConditionOperator.IS);
    operators.add(ConditionOperator.IS_NOT);
    SearchChooserComponentFactory factory = new SearchChooserComponentFactory(property, model);
    factory.setSupportedOperators(operators);
    return new SearchPaneItem(id, name, factory);
  }

  private static SearchPaneItem createCreatedInProjectSearchItem(ProjectNode projectNode, boolean showOperatorBox)
  {
    // The created-in-project chooser offers the text operators, but DefChooserPolicy shows the
    // project list only for IS and IS_NOT.
    List<ConditionOperator> operator = ConditionOperator.getTextOperators();
    String name = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.AvSearchUtilities.CreateInProjectSearchName");
    ProjectsArgumentListModel model = new ProjectsArgumentListModel(projectNode);
    SearchChooserComponentFactory factory = new SearchChooserComponentFactory(AvPropertyKeys.ORIGINAL_PROJECT.getPropertyName(), model);
    factory.setSupportedOperators(operator);
    factory.setShowOperatorBox(showOperatorBox);
    factory.setModePolicy(new DefChooserPolicy());
    return new SearchPaneItem(PROJECT_PROPERTY_IDENTIFIER, name, factory);
  }

  private static SearchPaneItem createCategorySimpleSearchItem(final ProjectNode projectNode, final boolean
      supportIgnore)
  {
    SearchComponentFactory factory = new SearchComponentFactory()
    {
      public SearchComponent createComponent(String identifier, String displayName)
      {
        // Each component receives the identifier, the captured project and the supportIgnore flag;
        // the simple pane passes true and the extended pane passes false.
        CategorySearchConditionComponent comp =
            new CategorySearchConditionComponent(identifier, projectNode, supportIgnore);
        comp.setDisplayName(displayName);
        return comp;
      }
    };
    String name = localize("com.dratetro.workgroup.gui.search.AvSimpleSearch.categoryLabel.Name");
    return new SearchPaneItem(CATEGORY_PROPERTY_IDENTIFIER, name, factory);
  }

  private static SearchPaneItem createDRMSearchItem(String name, boolean showOperatorBox, boolean showIgnoreElement)
  {
    @NonNls String property = "NxNServer_WG_DRMStatus";
    SearchComponentFactory factory = new SearchComponentFactory()
    {
      public SearchComponent createComponent(String identifier, String displayName)
      {
        // Components receive only the identifier, and the item identifier is the fixed DRM status
        // property string.
        DRMSearchComponent comp = new DRMSearchComponent(identifier);
        comp.setDisplayName(displayName);
        return comp;
      }
    };
    return new SearchPaneItem(property, name, factory);
  }

  private static SearchPaneItem createInUseSearchItem(boolean showIgnoreElement)
  {
    @NonNls String propName = IN_USE_PROPERTY;
    String name = localize("com.dratetro.workgroup.gui.search.AvSimpleSearch.inUseLabel.Name");
    // The flag factory is given localized labels for set and not set; showIgnoreElement decides
    // whether an ignore choice is offered too.
    InUseComponentFactory factory = new InUseComponentFactory(propName,
        localize("com.dratetro.workgroup.gui.search.SimpleSearch.InUse.IsInUse"),
        localize("com.dratetro.workgroup.gui.search.SimpleSearch.InUse.IsNotInUse"), showIgnoreElement);
    return new SearchPaneItem(IN_USE_PROPERTY_IDENTIFIER, name, factory);
  }

  private static SearchPaneItem createStatusSearchItem(String name, boolean showOperatorBox)
  {
    //unique ID for search item as well as ID
    ArgumentListModel model = new StatusArgumentListModel();

    List operators = new ArrayList(2);
    operators.add(ConditionOperator.IS);
    operators.add(ConditionOperator.IS_NOT);
    // The status property string is both the searched property and the item identifier, and only
    // IS and IS_NOT are offered.
    SearchChooserComponentFactory factory = new SearchChooserComponentFactory("NXN_Workgroup_Status", model);
    factory.setSupportedOperators(operators);
    factory.setShowOperatorBox(showOperatorBox);

    return new SearchPaneItem("NXN_Workgroup_Status", name, factory);
  }

  private static SearchPaneItem createVideoSearchItem(ProjectNode projectNode, boolean showOperatorBox, boolean
      showIgnoreValue)
  {
    //leadingKey must be the base name for every resolution
    @NonNls final String prefix = "com.dratetro.workgroup.ResolutionList.";
    String name = localize("com.dratetro.workgroup.gui.search.AvSimpleSearch.videoLabel.Name");

    //model must be set up as pairs of Identifer/leadingKey + Resolution from model
    final ArgumentListModel model = new VideoResolutionModel(projectNode, showIgnoreValue);

    // The factory receives the prefix as its property name; its components append the chosen
    // resolution to that prefix, so each resolution is searched as its own property.
    VideoComponentFactory factory = new VideoComponentFactory(prefix, model);
    factory.setShowOperatorBox(showOperatorBox);
    return new SearchPaneItem(VIDEO_PROPERTY_IDENTIFIER, name, factory);
  }


  private static SearchPaneItem createDateTimeSearchItem(@NonNls String identifier, String name, @NonNls String
      property, boolean showOperatorBox)
  {

    // Each date/time item gets its own SimpleTimeArgumentListModel built with false.
    SearchDateTimeComponentFactory factory = new
        SearchDateTimeComponentFactory(property, new SimpleTimeArgumentListModel(false));

    return new SearchPaneItem(identifier, name, factory);
  }

  /**
   * The key is appended to "com.dratetro.workgroup.Property.System.". For example, "workspace" looks
   * up "com.dratetro.workgroup.Property.System.workspace".
   */
  private static String localizeSysProp(@NonNls String key)
  {
    return GuiLocalization.getInstance().getString("com.dratetro.workgroup.Property.System." +
        key);
  }

  private static String localize(@NonNls String key)
  {
    return GuiLocalization.getInstance().getString(key);
  }

  /**
   * Creates a Category search model element, which can be used to search the Category Property of project,
   * track and bin items.
   * If category is null or empty ("") the search will match any category including empty categories ("")
   *
   * @param id       the unique id of the component
   * @param category the category name to look for
   * @return the SearchModelElement that implements the search
   */
  public static SearchModelElement createCategorySearch(@NonNls String id, String category)
  {
    @NonNls char delimiter = ',';

    // Categories are stored in the user-defined categories property as one delimited list, and the
    // condition checks membership using ',' as the separator.
    @NonNls String prop = AvPropertyKeys.USER_DEFINED_CATEGORIES.getPropertyName();
    SearchModelGroup mainGroup = new SearchModelGroup(id, GroupOperator.OR);
    Serializable arg = category;
    // A null or empty category becomes IgnoreArgument, which the doc comment above describes as
    // matching any category, including an empty one.
    if(category == null || category.equals(""))
    {
      arg = IgnoreArgument.getInstance();
    }
    // The OR group holds one list condition with identifier "Is". For category "News" it tests
    // whether the comma-separated list contains "News".
    mainGroup.add(new ListPropertySearchCondition("Is", prop, ConditionOperator.CONTAINS, arg, ','));
    return mainGroup;
  }

  /*
    End of Search Item Factories
    ---------------------------------------------------------------------------------
        */

  /*---------------------------------------------------------------------------------
    Inner Classes
    ---------------------------------------------------------------------------------*/
  private static class SearchPaneItemComparator implements Comparator<SearchPaneItem>
  {
    public int compare(SearchPaneItem o1, SearchPaneItem o2)
    {
      // Compares labels without regard to case, so "audio" and "Audio" compare equal and keep
      // their relative order in Collections.sort.
      return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
    }
  }

  /**
   * Supplies the user-defined property names for the custom-properties text item and caches them
   * after the first load.
   */
  static class CustomPropertyListProxy implements PropertyListProxy
  {
    private ProjectNode projectNode;
    private List properties;

    public CustomPropertyListProxy(ProjectNode projectNode)
    {
      if(projectNode == null)
      {
        throw new NullPointerException("projectNode");
      }
      this.projectNode = projectNode;
    }

    public List<String> getPropertyListy(boolean forceUpdate)
    {
      try
      {
        // The list is fetched on the first call and again whenever forceUpdate is true; otherwise
        // the cached list is returned.
        if(properties == null || forceUpdate)
        {
          properties = AvUtil.getUserPropertyNames(projectNode);
          // An empty result is replaced by the single name "NoCustomProperties", so callers never
          // receive an empty property list.
          if(properties.size() == 0)
          {
            properties = Collections.singletonList("NoCustomProperties");
          }
        }
      }
      catch(CommandFailedException e)
      {
        // On failure the previous list is kept, so a failure on the very first call returns null.
        LOG.log(Level.SEVERE, "", e);
      }

      return properties;

    }
  }

  /**
   * Caches the simple-search text properties, meaning the four fixed ones plus the user-defined
   * ones, for the all-text item.
   */
  static class TextPropertyListProxy implements PropertyListProxy
  {
    private ProjectNode projectNode;
    private List properties;

    public TextPropertyListProxy(ProjectNode projectNode)
    {
      if(projectNode == null)
      {
        throw new NullPointerException("projectNode");
      }
      this.projectNode = projectNode;
    }

    public List<String> getPropertyListy(boolean forceUpdate)
    {
      if(properties == null || forceUpdate)
      {
        // getAvidSimpleSearchTextProperties catches its own CommandFailedException, so this reload
        // does not throw it and can return only the four fixed properties.
        properties = AvSearchUtilities.getAvidSimpleSearchTextProperties(projectNode);
      }

      return properties;
    }
  }

  static class DefChooserPolicy implements SearchConditionChooserComponent.ModePolicy
  {
    public boolean showChooserFor(AbstractSearchConditionComponent comp)
    {
      // The value chooser is shown only while IS or IS_NOT is selected; any other operator hides
      // it.
      return comp.getSelectedOperator() == ConditionOperator.IS || comp.getSelectedOperator() == ConditionOperator.IS_NOT;
    }
  }

  static class UserArgumentContentLoader extends AsynchronousArgumentListModel.AsynchronousContentLoader
  {

    /**
     * The project whose users are listed; it is required and checked in the constructor.
     */
    private final ProjectNode project;

    public UserArgumentContentLoader(ProjectNode project)
    {
      if(project == null)
      {
        throw new NullPointerException("project");
      }
      this.project = project;
    }

    /**
     * Lists the project's users, leaving out groups, as elements labeled with the display name and
     * carrying the login name as value. The list is sorted before returning.
     */
    public List<ArgumentListElement> loadConditionValues()
    {
      final List<ArgumentListElement> users = new ArrayList<ArgumentListElement>();
      try
      {
        GetUsersCommand cmd = GetUsersCommand.create();
        cmd.setReturnGroupsEnabled(false);
        NodeCollection collection = cmd.executeGetUsers(new ResponseHandler(), project);

        // The properties the icon factory reports are resolved on the collection first, and then
        // each node is visited to build its element with its icon.
        collection.resolve(DefaultIconFactory.getInstance().getKeys()).
            foreach(new ResponseHandler(), new Command<Void>()
            {
              public Void execute(ResponseHandler handler, Node node) throws
                  CommandFailedException, OperationVetoException
              {
                String displayName = node.getDisplayName();
                //key value for user is name not display name
                String name = node.getName();
                Icon icon = DefaultIconFactory.getInstance().getIcon(node);

                users.add(new ArgumentListElement(displayName, name, icon));
                return null;
              }
            });
      }
      catch(ConnectionNotOpenException e)
      {
        //ignore
      }
      catch(InterruptedCommandException e)
      {
        //ignore
      }
      catch(CommandFailedException e)
      {
        // A failed command is logged and shown to the user, and the partial list is still
        // returned.
        LOG.log(Level.SEVERE, "", e);
        ShowMessageDialogInvoker.handleException(e);
      }
      catch(OperationVetoException e)
      {
        //ignore
      }

      // Sorting relies on ArgumentListElement's natural ordering and also applies to partial
      // lists.
      Collections.sort(users);
      return users;
    }
  }



  /**
   * Builds the in-use flag search. When a flag value is chosen, the condition is narrowed to
   * master clips and rendered effects.
   */
  static class InUseComponentFactory extends FlagSearchComponentFactory
  {
    public InUseComponentFactory(@NonNls String property, String flagIsSetName, String flagIsNotSetName, boolean showIgnoreElement)
    {
      super(property, flagIsSetName, flagIsNotSetName, showIgnoreElement);
    }

    protected SearchConditionChooserComponent createSearchConditionChooserComponent(@NonNls String property, ArgumentListModel
                                                                                    model, @NonNls String identifier)
    {
      return new SearchConditionChooserComponent(property, model, identifier)
      {
        @Override
        public SearchModelElement toSearchModelElement()
        {
          // When the argument is anything other than ignore, the result becomes an AND group of
          // the original condition and an OR group of two mime-type tests, so setting in-use
          // matches only master clips or rendered effects. Ignore returns the original element
          // unchanged.
          SearchModelElement orginal = super.toSearchModelElement();
          if(getArgument() != IgnoreArgument.getInstance())
          {

            //if the inUse is set, ensure only BmMasterClip and RenderedEffects are selected
            SearchModelGroup mimeTypeCheckGroup = new SearchModelGroup("mimeType_group", GroupOperator.OR);
            mimeTypeCheckGroup.add(new SearchModelCondition("mimetype_check_1", PropertyKey.MIMETYPE_DIRECT.getPropertyName(),
                ConditionOperator.IS, AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP));

            mimeTypeCheckGroup.add(new SearchModelCondition("mimetype_check_2", PropertyKey.MIMETYPE_DIRECT.getPropertyName(),
                ConditionOperator.IS, AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT));

            // The wrapper group takes the component's own identifier, which fromSearchModelElement
            // searches for when restoring.
            SearchModelGroup group = new SearchModelGroup(getIdentifier(), GroupOperator.AND);
            group.add(orginal);
            group.add(mimeTypeCheckGroup);
            return group;
          }
          return orginal;
        }

        @Override
        public void fromSearchModelElement(SearchModelElement element) throws SearchModelException
        {
          if((element instanceof SearchModelGroup))
          {
            // A group written by toSearchModelElement is searched for the element carrying this
            // component's identifier, and that element is restored. A plain condition is restored
            // directly.
            SearchModelElement orginal = ((SearchModelGroup)element).findSearchModelElement(getIdentifier(), true);
            super.fromSearchModelElement(orginal);
          }
          else
          {
            super.fromSearchModelElement(element);
          }
        }
      };
    }
  }

  static class VideoComponentFactory extends AbstractSearchComponentFactory
  {
    /**
     * Prefix that each component combines with the chosen resolution to form its property name.
     */
    private final String propPrefix;
    private final ArgumentListModel model;

    public VideoComponentFactory(String propPrefix, ArgumentListModel model)
    {
      this.propPrefix = propPrefix;
      this.model = model;
    }

    public SearchComponent createComponent(String identifier, String displayName)
    {
      // Each component shares the factory's model, and its operator-box visibility is taken from
      // the factory when it is created.
      SearchConditionSpecialChooserComponent comp =
          new SearchConditionSpecialChooserComponent(propPrefix, model, identifier);
      comp.setShowOperatorBox(getShowOperatorBox());
      return comp;
    }
  }

  /**
   * Chooser in which the selected value becomes part of the property name and the stored argument
   * is empty. toSearchModelElement and fromSearchModelElement keep the two in step.
   */
  static class SearchConditionSpecialChooserComponent extends SearchConditionChooserComponent
  {

    public SearchConditionSpecialChooserComponent(String propertyName, ArgumentListModel model, String identifier)
    {
      super(propertyName, model, identifier);

      //local operations are "Is Not" and "Is"
      List supportedOperators = new ArrayList(2);
      supportedOperators.add(ConditionOperator.IS_NOT);
      supportedOperators.add(ConditionOperator.IS);

      // Custom display names are installed for the two operators before the operator list is set.
      Map<ConditionOperator, String> nameMap = new HashMap<ConditionOperator, String>(2);
      nameMap.put(ConditionOperator.IS_NOT, GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.Video.Operator.Is"));
      nameMap.put(ConditionOperator.IS, GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.Video.Operator.IsNot"));

      getOperationBox().setOperatorNameMap(nameMap);

      setSupportedOperators(supportedOperators);

    }

    @Override
    public List getPropertyList()
    {
      // The property list is the single computed name, prefix plus selection, not the bare prefix.
      return Collections.singletonList(getPropertyName());
    }

    /**
     * The property name carries the chosen value, so the stored condition needs no separate value.
     * It is the prefix given to the constructor followed by the current selection's toString().
     * For example, prefix "com.dratetro.workgroup.ResolutionList." with selection "R1" gives
     * "com.dratetro.workgroup.ResolutionList.R1". With no selection it is the bare prefix.
     */
    @Override
    public String getPropertyName()
    {
      // This reads super.getArgument(), the raw selection, because the overriding getArgument
      // returns "" for any real choice and would leave only the bare prefix.
      Object arg = super.getArgument();
      if(arg != null)
      {
        String postFix = arg.toString();
        return super.getPropertyName() + postFix;
      }
      return super.getPropertyName();
    }

    @Override
    protected Serializable getArgument()
    {
      // The ignore choice is passed through so the condition can be skipped. Any real selection
      // returns "" because the value already sits in the property name: choosing "R1" gives the
      // property prefix + "R1" and the argument "".
      if(super.getArgument() == IgnoreArgument.getInstance())
      {
        return super.getArgument();
      }

      return "";
    }

    public SearchModelElement toSearchModelElement()
    {
      // The stored condition is a string search on the computed property name with the
      // empty-string or ignore argument.
      return new SearchModelCondition(getIdentifier(), getPropertyName(), getSelectedOperator(), getArgument(), PropertySearchType.STRING);

    }

    public void fromSearchModelElement(SearchModelElement element) throws SearchModelException
    {
      if(element == null)
      {
        throw new NullPointerException("element");
      }
      // An element whose identifier differs from this component's identifier is rejected with
      // SearchModelException.
      if(!(element.getIdentifier().equals(getIdentifier())))
      {
        throw new SearchModelException("Invalid identifier Element Id: " + element.getIdentifier() + " Component Id: " +
            getIdentifier());
      }

      if(element instanceof SearchModelCondition)
      {
        Serializable arg = ((SearchModelCondition)element).getArgument();
        // On an ignore argument, only the argument is restored; the operator and selection stay as
        // they were.
        if(arg == IgnoreArgument.getInstance())
        {
          setArgument(IgnoreArgument.getInstance());
          return;
        }
        setSelectedOperator(((SearchModelCondition)element).getOperator());
        String prop = ((SearchModelCondition)element).getPropertyName();
        //remove the prefix, left over is argument
        String prefix = super.getPropertyName();
        // The prefix is cut off by length alone, and the remainder becomes the selection: prefix +
        // "R1" restores "R1". A property no longer than the prefix has no selection to recover and
        // goes to the superclass restore.
        if(prop.length() > prefix.length())
        {
          String argument = prop.substring(prefix.length(), prop.length());
          setArgument(argument);
        }
        else
        {
          //not enough length in the property. So restore condition, but argument will have null argument
          super.fromSearchModelElement(element);
        }
      }
      else
      {
        super.fromSearchModelElement(element);
      }
    }
  }
}
