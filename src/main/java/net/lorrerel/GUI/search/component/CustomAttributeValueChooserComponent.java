/*
 * Search condition component for string custom attribute values whose argument is entered either
 * in a tree combo box of values rooted at a ValueNode or in a free text field. updateComponents
 * picks the widget from whether a chooser exists and what the optional ModePolicy answers, and
 * chooserMode records that choice for getArgument and validation. Operator changes, text edits and
 * chooser selections fire search state events. The listener registered in the constructor then
 * revalidates and colors an empty text field as an error.
 */
package net.lorrerel.GUI.search.component;

import com.dratetro.workgroup.abplugins.commands.customattributes.ValueNode;
import com.dratetro.workgroup.gui.components.CustomAttributesTreeComboBox;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.Refreshable;
import net.lorrerel.GUI.search.events.SearchStateChangeEvent;
import net.lorrerel.GUI.search.events.SearchStateChangedAdapter;
import net.lorrerel.GUI.search.model.ConditionOperator;
import net.lorrerel.GUI.search.model.GroupOperator;
import net.lorrerel.GUI.search.model.PropertySearchType;

public class CustomAttributeValueChooserComponent extends AbstractSearchConditionComponent 
                      implements Refreshable {
    
    /**
     * Null when no root ValueNode was given; then only the text field is ever used.
     */
    private CustomAttributesTreeComboBox valueChooserBox;
    private JTextField valueField; 
    /**
     * Set by updateComponents; the initial true is overwritten in the constructor.
     */
    private boolean chooserMode = true;
    /**
     * With no policy, the chooser is shown whenever one exists.
     */
    private SearchConditionChooserComponent.ModePolicy policy = null;    
    private boolean valid = false;
    private Color invalidBgColor = UIManager.getColor("SearchComponent.errorColor");
    private Color defBgColor;
      
    public CustomAttributeValueChooserComponent(String propertyName, ValueNode valueNode, String identifier) {
        // Single-property form: one property searched with the AND group operator.
        this(GroupOperator.AND, Collections.singletonList(propertyName), valueNode, identifier);
    }
    
    public CustomAttributeValueChooserComponent(GroupOperator groupOperator, 
                                                List properties, 
                                                ValueNode rootValueNode, 
                                                String identifier) {
        super(groupOperator, properties, identifier, PropertySearchType.STRING);
        createArgumentsComponent(rootValueNode);
        
        setSearchType(PropertySearchType.STRING);
        // Every operator item event re-evaluates the mode and fires a state change. Unlike the
        // chooser's listener, this reacts to both DESELECTED and SELECTED events.
        getOperationBox().addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                updateComponents();
                fireChangeEvent();
            } 
        });
               
        // Revalidation on every state event keeps the text field's error color current while
        // typing.
        addSearchStateChangedListener(new SearchStateChangedAdapter() {
            public void searchStateChanged(SearchStateChangeEvent event) {
                validateComponent();
            }
        });    
        
        updateComponents();
        validateComponent();
    }
    
    public void refreshView() {
        // nothing to refresh
    }

    public void validateSearch() throws SearchValidateException {
        validateComponent();
        if (!valid) {
            String msg = GuiLocalization.getInstance()
                .formatMessage("net.lorrerel.GUI.search.component.SearchConditionComponent.EmptyErrorMsg", 
                        new Object[] { getDisplayName() });
            
            throw new SearchValidateException(this, msg);
        }
    }
    
    /**
     * In chooser mode the condition is always valid, even with nothing selected. In text mode IS
     * and IS_NOT pass; other operators need non-empty trimmed text, so "  " is invalid and colors
     * the field.
     */
    private void validateComponent() {
        if (!chooserMode) {
            // IS and IS_NOT are valid whatever the text field contains
            if(getSelectedOperator() == ConditionOperator.IS_NOT || 
                    getSelectedOperator() == ConditionOperator.IS) {
                valueField.setBackground(defBgColor);
                valid = true;
                return;
            }
            Object argument = getArgument();
            if (argument == null || argument.equals("")) {
                // ARGUMENT MISSING
                valueField.setBackground(invalidBgColor);            
                valid = false;
            } else {
                valueField.setBackground(defBgColor);
                valid = true;
            }
        } else {
            valid = true;
        }
    }
    
    public void setModePolicy(SearchConditionChooserComponent.ModePolicy policy) {
        // Passing the same policy reference changes nothing; a different one re-picks the widget
        // and revalidates.
        if (this.policy != policy) {
            this.policy = policy;
            updateComponents();
            validateComponent();
        }
    }
    
    public SearchConditionChooserComponent.ModePolicy getModePolicy() {
        return policy;
    }
    
    private void updateComponents() {  
        // Without valueChooserBox (rootValueNode was null) the text field is always used.
        boolean isChooserMode = valueChooserBox != null
                && (policy == null || policy.showChooserFor(this));
        if (isChooserMode) {
            setArguemntChooserMode();
        } else {
            setTextFieldMode();
        }
    }
    
    private void setArguemntChooserMode() {
        setArgumentComponent(valueChooserBox);
        repaint();
        chooserMode = true;
    }
    
    private void setTextFieldMode() {
        setArgumentComponent(valueField);
        repaint();
        chooserMode = false;
    }
    
    private void createArgumentsComponent(ValueNode rootValueNode) {
        valueField = new JTextField();
        valueField.getDocument().addDocumentListener(new DocumentListener () { 
            public void insertUpdate(DocumentEvent e) {
                fireChangeEvent();
            }                        
            public void removeUpdate(DocumentEvent e) {
                fireChangeEvent();
            }            
            public void changedUpdate(DocumentEvent e) {
                fireChangeEvent();
            }                        
        });
        
        // Captured before any error color is applied, so validateComponent can restore it.
        defBgColor = valueField.getBackground();
        // Without a root node no chooser is created and updateComponents falls back to the text
        // field.
        if (rootValueNode != null) {
            valueChooserBox = new CustomAttributesTreeComboBox(false, false);
            valueChooserBox.setRootNode(rootValueNode, null);
            valueChooserBox.setName(getIdentifier() + ".valueBox");
            valueChooserBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // Reacting only to SELECTED fires one state change per chooser switch.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        fireChangeEvent();
                    }
                } 
            });
        }
    }

    /**
     * Sets the argument in the value chooser box (if any) and in the text field,
     * falling back to the default argument when none is given.
     */
    protected void setArgument(Serializable argument) {
        // Both widgets receive the value so that a later mode switch keeps it. Setting the text
        // fires document events and thus a revalidation.
        if (argument == null) {
            argument = getDefaultArgument();
        }
        if (valueChooserBox != null) {
            valueChooserBox.setSelectedItem(argument);
        }
        if (argument != null) {            
            valueField.setText(argument.toString());
        } else {
            valueField.setText(""); 
        }
    }

    public CustomAttributesTreeComboBox getArgumentChooser() {
        return valueChooserBox;
    }
    
    protected Serializable getArgument() {
        // In chooser mode the selected string is parsed through ArgumentListElement and its value
        // is returned, and no selection gives null. Text mode returns the trimmed text.
        if (chooserMode && valueChooserBox != null) {
            String selectedObject = valueChooserBox.getSelectedValue();
            if (selectedObject != null) {
               ArgumentListElement element = new ArgumentListElement(selectedObject); 
               return element.getValue();
            } else {
                return null;
            }
        }
        return valueField.getText().trim();
    }
}
