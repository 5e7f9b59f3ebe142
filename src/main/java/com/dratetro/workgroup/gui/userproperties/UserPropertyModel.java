/*
 * Keeps the list of user and system property columns for a named model, together with which of
 * them are enabled, and stores that enabled list per project. loadModel restores the stored
 * identifiers through the nested persist handler, then calls updateModel to rebuild the items from
 * the project node and flag each one whose identifier is in that list. setPropertyItems always
 * puts the name column first. saveModel writes the current enabled identifiers back with a
 * modification count. The handler's strategy holds the last persist error, which
 * handlePersistException turns into a CommandFailedException after each restore or save.
 */
package com.dratetro.workgroup.gui.userproperties;

import com.dratetro.workgroup.abplugins.util.AvPropertyModel;
import com.dratetro.workgroup.gui.properties.AbstractPropertyModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.model.DefaultPropertyItem;
import net.lorrerel.GUI.model.PropertyItem;
import net.lorrerel.GUI.model.attributes.AttributeInfoFactory;
import net.lorrerel.GUI.persist.AbstractPersistHandler;
import net.lorrerel.GUI.persist.IncompatibleFormatException;
import net.lorrerel.GUI.persist.UserNodePersistStrategy;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.ArrayUtilities;

/**
 * This class presents a model of user and system properties. It allows updating
 * the list of properties.
 *
 */
public class UserPropertyModel extends AbstractPropertyModel
{

   /**
    * Replaced on every load and save, so getLastException reports only the most recent operation.
    */
   private UserPropertyModelPersistHandler persistHandler;

   /**
    * Starts empty so getSystemProperties and getUserProperties return an empty list before
    * updateModel runs.
    */
   private List<PropertyItem<?>> systemItems = Collections.emptyList();

   private List<PropertyItem<?>> userItems = Collections.emptyList();

   /**
    * Both flags are copied from the persist handler in loadModel and decide how addAll sets the
    * enabled flag.
    */
   private boolean isModelChanged = false;
   private boolean isModelNew = false;


   /**
    * Constructor
    *
    * @param modelName the name of this model
    */
   public UserPropertyModel(String modelName)
   {
      super(modelName);
   }


   public void loadModel(ProjectNode projectNode) throws CommandFailedException
   {
      // A restore needs no enabled list, so the two-argument constructor passes null and restore
      // fills it from storage.
      persistHandler = new UserPropertyModelPersistHandler(projectNode, getModelName());
      try
      {
         persistHandler.restore();
      }
      catch (IncompatibleFormatException e)
      {
         throw new CommandFailedException(e);
      }
      // restore can finish without throwing and still leave an error in the strategy, so that
      // error is checked here before its results are used.
      handlePersistException();
      this.setEnabledProperties(persistHandler.getEnabledProperties());
      isModelChanged = persistHandler.isModelChanged();
      isModelNew = persistHandler.isModelNew();
      // Runs after setEnabledProperties because updateModel reads getEnabledProperties to set each
      // item's enabled flag.
      updateModel(projectNode);
   }


   public boolean isModelChanged()
   {
      return this.isModelChanged;
   }


   public void saveModel(ProjectNode projectNode) throws CommandFailedException
   {
      // Nothing is written for a null or disconnected project node, and then the previous handler
      // stays in place.
      if(projectNode != null && projectNode.isConnected())
      {
         persistHandler =
            new UserPropertyModelPersistHandler(super.updatedEnabledProperties(), projectNode, getModelName());
         persistHandler.save();
         handlePersistException();
      }
   }


   private void handlePersistException() throws CommandFailedException
   {
      Exception ex = persistHandler.getLastException();
      if (ex != null)
      {
         // An existing CommandFailedException is rethrown unchanged, and any other exception is
         // wrapped in one.
         if (ex instanceof CommandFailedException)
         {
            throw (CommandFailedException)ex;
         }
         throw new CommandFailedException(ex);
      }
   }


   /**
    * {@inheritDoc}
    */
   @Override
   public void updateModel(ProjectNode projectNode) throws CommandFailedException
   {
      systemItems = new ArrayList<PropertyItem<?>>();
      userItems = new ArrayList<PropertyItem<?>>();

      List<String> enabledProperties = this.getEnabledProperties();

      List<UserPropertyItem> userProperties = AvPropertyModel.getUserProperties(projectNode);
      List<PropertyItem<?>> items = null;
      if (!userProperties.isEmpty())
      {
         items = new ArrayList<PropertyItem<?>>(userProperties.size());
         for (UserPropertyItem item : userProperties)
         {
            // An item is enabled only if its attribute identifier appears in the restored list, so
            // an empty stored list leaves every item disabled.
            item.setEnabled(enabledProperties.contains(item.getAttributeInfo().getIdentifier()));
            items.add(item);
            userItems.add(item);
         }
      }
      List<DefaultPropertyItem<?>> systemProperties = AvPropertyModel.getSystemProperties(projectNode);
      if (!systemProperties.isEmpty())
      {
         if (items == null)
         {
            items = new ArrayList<PropertyItem<?>>(systemProperties.size());
         }
         for (DefaultPropertyItem<?> item : systemProperties)
         {
            item.setEnabled(enabledProperties.contains(item.getAttributeInfo().getIdentifier()));
            items.add(item);
            systemItems.add(item);
         }
      }

      setPropertyItems(items == null ? Collections.<PropertyItem<?>>emptyList() : items);
   }


   /**
    * {@inheritDoc}
    */
   @Override
   protected void setPropertyItems(List<? extends PropertyItem<?>> items)
   {
      super.setPropertyItems(items);
      // Sorting runs before the name item is added, so the name column stays at index 0 whatever
      // the sort order.
      this.sort();

      DefaultPropertyItem<?> nameItem;
      try
      {
         nameItem = DefaultPropertyItem.create(
            AttributeInfoFactory.getInstance().get(null, AttributeInfoFactory.COLUMN_IDENTIFIER_NAME));
      }
      catch (CommandFailedException e)
      {
         // A CommandFailedException while building the name column is treated as impossible and
         // raised as an error, not passed to callers.
         throw new AssertionError("Cannot happen.");
      }
      nameItem.setEnabled(true);
      // The check uses contains, so this only works if an item for the same attribute counts as
      // equal to nameItem.
      if (!this.getPropertyItems().contains(nameItem))
      {
         this.getPropertyItems().add(0, nameItem);
      }
   }


   /**
    * {@inheritDoc}
    */
   @Override
   public List<String> updatedEnabledProperties()
   {
      // Copies the parent's list so it can be changed, then adds the name identifier at the front
      // when it is missing, e.g. [a, b] becomes [COLUMN_IDENTIFIER_NAME, a, b].
      ArrayList<String> strings = new ArrayList<String>(super.updatedEnabledProperties());
      if (!strings.contains(AttributeInfoFactory.COLUMN_IDENTIFIER_NAME))
      {
         strings.add(0, AttributeInfoFactory.COLUMN_IDENTIFIER_NAME);
      }
      return strings;
   }


   public List<PropertyItem<?>> getSystemProperties()
   {
      return Collections.unmodifiableList(systemItems);
   }


   public List<PropertyItem<?>> getUserProperties()
   {
      return Collections.unmodifiableList(userItems);
   }


   public List<PropertyItem<?>> removeAll(List<? extends PropertyItem<?>> filteredItems)
   {
      // Removes the items from the list that getPropertyItems returns and hands back that same
      // list.
      List<PropertyItem<?>> items = this.getPropertyItems();
      items.removeAll(filteredItems);
      return items;
   }


   public void addAll(List<? extends PropertyItem<?>> newItems, boolean retainEnableState)
   {
      List<PropertyItem<?>> items = this.getPropertyItems();
      for (PropertyItem<?> item : newItems)
      {
         boolean isEnabled = item.isEnabled();
         if (!items.contains(item))
         {
            items.add((PropertyItem<?>)item);
         }
         else
         {
            int idx = items.indexOf(item);
            if (idx >= 0)
            {
               // keep correct enable flag
               item = items.get(idx);
            }
         }

         // Example: an incoming item that is disabled but is a default inspector view stays
         // disabled in a stored, unchanged model. In a new or changed model it becomes enabled.
         if(retainEnableState && item instanceof DefaultPropertyItem<?>)
         {
            ((DefaultPropertyItem<?>)item).setEnabled(
               !isModelNew && !isModelChanged ?  isEnabled : isEnabled || ((DefaultPropertyItem<?>)item).isDefaultInspectorView());
         }
      }
   }



   private static class UserPropertyModelPersistHandler extends AbstractPersistHandler
   {
      /**
       * Together with the model name this forms the storage key, so each model name has its own
       * stored list.
       */
      private static final String PERSIST_KEY_USER_PROPERTIES_PREFIX = "NXN_Java_Client_User_Properties_V003_";

      private static final String MODIFICATION_COUNT_POSTFIX = "_ModificationCount";

      private List<String> enabledProperties;

      /**
       * Remains -2 after restore when no count was stored, which isModelNew checks.
       */
      private long storedmodificationCount;

      private final long baseModelModificationCount;


      private final String modelName;


      /**
       * Helper class to restore/change the persist data of the {@link UserPropertyModel}
       *
       * @param projectNode used for restoring and saving
       * @param modelName used for restoring and saving
       */
      public UserPropertyModelPersistHandler(ProjectNode projectNode, String modelName)
         throws CommandFailedException
      {
         this(null, projectNode, modelName);
      }


      /**
       * Helper class to restore/change the persist data of the {@link UserPropertyModel}
       *
       * @param enabledProperties the properties to store for the model
       * @param projectNode used for restoring and saving
       * @param modelName used for restoring and saving
       */
      public UserPropertyModelPersistHandler(List<String> enabledProperties, ProjectNode projectNode, String modelName)
         throws CommandFailedException
      {
         this.modelName = PERSIST_KEY_USER_PROPERTIES_PREFIX + modelName;
         this.enabledProperties = enabledProperties;
         this.setStrategy(new UserNodePersistStrategy(projectNode));
         // Read once when the handler is built and written next to the list by save.
         this.baseModelModificationCount = AvPropertyModel.getInspectorViewModificationCount(projectNode);
      }


      public Exception getLastException()
      {
         return ((UserNodePersistStrategy)this.getStrategy()).getLastException();
      }


      public void save()
      {
         // Writes the enabled identifiers under the model key and the count under that key plus
         // the suffix.
         getStrategy().toXml(modelName, this.enabledProperties);
         getStrategy().put(modelName + MODIFICATION_COUNT_POSTFIX, baseModelModificationCount);
      }


      public void restore() throws IncompatibleFormatException {
         // A null result means nothing is stored yet, and then enabledProperties keeps its null
         // from the constructor.
         List<?> list = (List<?>)this.getStrategy().fromXml(modelName);
         if (list != null)
         {
            enabledProperties = ArrayUtilities.checkedListCast(list, String.class);
         }
         storedmodificationCount = getStrategy().getLong(modelName + MODIFICATION_COUNT_POSTFIX, -2l);
      }


      public List<String> getEnabledProperties()
      {
         return enabledProperties == null ? Collections.<String>emptyList() : enabledProperties;
      }


      public boolean isModelChanged()
      {
         return false;
      }


      public boolean isModelNew()
      {
         // A model is new only when neither the list nor the count was found in storage.
         return enabledProperties == null && storedmodificationCount == -2l;
      }
   }
}
