package com.dratetro.workgroup.gui.userproperties;

import com.dratetro.workgroup.abplugins.commands.customattributes.ValueNode;
import com.dratetro.workgroup.abplugins.util.IUserProperty;

import javax.swing.JFormattedTextField;

import net.lorrerel.GUI.model.DefaultPropertyItem;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.GUI.model.cumulator.Cumulator;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNode;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.attributes.StringAttribute;

/**
 * This class is an implementation of {@link DefaultPropertyItem}
 *
 */
public final class UserPropertyItem extends DefaultPropertyItem<String>
{


   /** user property with name, display name and property node */
   private final IUserProperty userProperty;

   /** default value of user property */
   private String defaultValue;


   /** value node of the user property */
   private ValueNode valueNode;

   /** the import file name of this user property */
   private String importFileName;



   /**
    * Constructor for this class.
    * @param userProperty see {@link #userProperty}
    */
   public UserPropertyItem(final IUserProperty userProperty)
   {
      // The attribute key is built from the property name with the flag value 16, and the same
      // name is passed as the column identifier, so enabled-state lookups match on the property
      // name.
      super(AttributeInfo.create((NodeAttribute) new StringAttribute(
         PropertyKey.get(userProperty.getPropertyName(), 16)),
         userProperty.getDisplayName(), Comparators.stringComparator(),
         userProperty.getPropertyName()));
      // Kept so that display name, property name and property node are always read live from the
      // user property instead of being copied.
      this.userProperty = userProperty;
   }


   /**
    * {@inheritDoc}
    */
   @Override
   public String getDisplayName()
   {
      return userProperty.getDisplayName();
   }



   /**
    * @return always true
    */
   @Override
   public boolean isEditable()
   {
      // User property items are always editable, whatever the state of the underlying property.
      return true;
   }


   /**
    * @return the user property name (id)
    */
   public String getPropertyName()
   {
      return userProperty.getPropertyName();
   }


   /**
    * @return always null
    */
   @Override
   public JFormattedTextField.AbstractFormatter getPropertyFormatter()
   {
      // Null here means no special formatter, so the value is edited as plain text.
      return null;
   }



   /**
    * {@inheritDoc}
    */
   @Override
   public Cumulator<String> getCumulator()
   {
      // No cumulator is supplied, so values of several selected nodes are not merged by this item.
      return null;
   }



   /**
    * @return the defaultValue
    */
   public String getDefaultValue()
   {
      return defaultValue;
   }


   /**
    * @param defaultValue the defaultValue to set
    */
   public void setDefaultValue(String defaultValue)
   {
      this.defaultValue = defaultValue;
   }


   /**
    * @return {@link #valueNode}
    */
   public ValueNode getValueNode()
   {
      return valueNode;
   }


   /**
    * @param valueNode {@link #valueNode}
    */
   public void setValueNode(ValueNode valueNode)
   {
      this.valueNode = valueNode;
   }

   /**
    * @return {@link #importFileName}
    */
   public String getImportFileName()
   {
      return importFileName;
   }


   /**
    * @param importFileName {@link #importFileName}
    */
   public void setImportFileName(String importFileName)
   {
      this.importFileName = importFileName;
   }


   /**
    * @return the property node of the user property
    */
   public PropertyNode getPropertyNode()
   {
      return this.userProperty.getPropertyNode();
   }
}
