/*
 * A search condition with one typed argument, edited in a JSpinner with a number model for NUMERIC
 * searches and otherwise in a JFormattedTextField built from the shared formatter factory.
 * createArgumentComponent rebuilds the widget whenever the search type really changes, and each
 * rebuild clears both widget references first, so only the matching one is non-null. After each
 * search state change, updateInputFields recomputes inputValid and colours the text field;
 * validateSearch then reports an invalid state. The ignore flag turns empty trimmed text into
 * IgnoreArgument instead of an error, and setArgument maps IgnoreArgument back to empty text.
 */
package net.lorrerel.GUI.search.component;

import java.awt.Color;
import java.io.Serializable;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.ExecuteDefaultButtonActionListener;
import net.lorrerel.GUI.search.PropertyListProxy;
import net.lorrerel.GUI.search.events.SearchStateChangeEvent;
import net.lorrerel.GUI.search.events.SearchStateChangedListener;
import net.lorrerel.GUI.search.model.ConditionOperator;
import net.lorrerel.GUI.search.model.GroupOperator;
import net.lorrerel.GUI.search.model.PropertySearchType;
import net.lorrerel.GUI.search.model.argument.IgnoreArgument;
import net.lorrerel.GUI.util.formatter.DefaultFormatterFactory;

import org.jetbrains.annotations.NonNls;

public class SearchConditionComponent extends AbstractSearchConditionComponent {
    private JFormattedTextField argumentField;
    private JSpinner spinner;
    private Color defBgColor;
    private Color errorColor = UIManager.getColor("SearchComponent.errorColor");
    /**
     * Stays true for numeric searches; only the text path can clear it.
     */
    private boolean inputValid = false;
    private boolean ignore = false;


    public SearchConditionComponent(@NonNls String propertyName, @NonNls String identifier) {
        this(GroupOperator.AND, Collections.singletonList(propertyName), identifier);
    }

    public SearchConditionComponent(GroupOperator groupOperator, List properties, @NonNls String identifier) {
        super(groupOperator, properties, identifier, PropertySearchType.STRING);
        init();
    }

    public SearchConditionComponent(GroupOperator groupOperator, PropertyListProxy properties, @NonNls String identifier) {
        super(groupOperator, properties, identifier, PropertySearchType.STRING);
        init();
    }

    private void init() {
        setArgumentComponent(createArgumentComponent());
        addSearchStateChangedListener(new SearchStateChangedListener() {
            public void searchStateChanged(SearchStateChangeEvent event) {
                updateInputFields();
            }
        });
    }

    public void setSearchType(PropertySearchType type) {
        // Rebuilding only on a real change keeps the current widget and its value when the same
        // type is set again.
        if (type != getSearchType()) {
            super.setSearchType(type);
            setArgumentComponent(createArgumentComponent());
        }
    }

    private boolean isNumericSearch() {
        return getSearchType() == PropertySearchType.NUMERIC;
    }


    private JComponent createArgumentComponent() {
        // Both references are cleared so that getArgument and updateInputFields never reach a
        // widget from the previous search type.
        spinner = null;
        argumentField = null;
        if (isNumericSearch()) {
            // A default SpinnerNumberModel starts at 0 with no bounds and a step of 1.
            spinner = new JSpinner(new SpinnerNumberModel());
            return spinner;
        } else {

            JFormattedTextField.AbstractFormatterFactory factory  = DefaultFormatterFactory.getDefaultInstance();
            argumentField = new JFormattedTextField(factory);
            // The identifier is joined directly, so identifier "name" gives "nameinput.field".
            argumentField.setName(getIdentifier() + "input.field");
            // Each new field supplies its own default background, which updateInputFields restores
            // when the input is valid.
            defBgColor = argumentField.getBackground();
            argumentField.getDocument().addDocumentListener(new DocumentListener() {
                public void removeUpdate(DocumentEvent e) {
                    fireChangeEvent();
                }

                public void changedUpdate(DocumentEvent e) {
                    fireChangeEvent();
                }

                public void insertUpdate(DocumentEvent e) {
                    fireChangeEvent();
                }
            });
            argumentField.addActionListener(new ExecuteDefaultButtonActionListener());
            // argumentField is already assigned at this point, so the initial validity check can
            // read the new field before it is installed.
            updateInputFields();
            return argumentField;
        }
    }

    /**
     * Set if the argument should be ignored when it contains the empty string ("").
     *
     * @param ignore if true and value of the component is the empty string the component will ignore them
     *               If false it will change its validity to false if value is equal to the empty string.
     */
    public void setIgnoreIfValueEmptyString(boolean ignore) {
        this.ignore = ignore;
    }

    /**
     * Return true if the component ignore value equal the empty string. That is the empty string will be the same as IgnoreArgument.
     *
     * @return true if the component ignore string equal the empty string.
     */
    public boolean getIgnoreIfValueEmptyString() {
        return ignore;
    }


    public void setArgument(Date date) {
        setArgument((Serializable) date);
    }

    /**
     * This method sets the argument to the specified text.
     *
     * @param text the search criteria.
     */

    public void setArgument(String text) {
        setArgument((Serializable) text);
    }


    public void validateSearch() throws SearchValidateException {
        if (!inputValid) {
            String msg = GuiLocalization.getInstance().formatMessage("net.lorrerel.GUI.search.component.SearchConditionComponent.EmptyErrorMsg", new Object[]{getDisplayName()});
            // inputValid can only be false in text mode, so the field handed to the exception is
            // non-null here.
            throw new SearchValidateException(this, msg, SearchValidateException.FeedbackType.OPTIONAL, argumentField);
        }
    }

    private void updateInputFields() {
        // Valid by default; only a text search with the ignore flag off and an operator other than
        // IS or IS_NOT can fail. For example, "  " trims to "" and fails, and text that fails to
        // parse also fails because getArgument returns null.
        inputValid = true;
        if (!getIgnoreIfValueEmptyString()) {
            if (!isNumericSearch() && getSelectedOperator() != ConditionOperator.IS_NOT && getSelectedOperator() != ConditionOperator.IS) {
                Object argument = getArgument();
                if (argument == null || argument.equals("")) {
                    inputValid = false;
                }
            }
        }
        // The spinner gets no colouring; only the text field shows errors.
        if (argumentField != null) {
            Color bgColor = (inputValid ? defBgColor : errorColor);
            argumentField.setBackground(bgColor);
        }
    }

    /**
     * Returns if the search component currently can be enabled. This component always returns true.
     *
     * @return true if the search component currently can be enabled, false otherwise.
     */
    public boolean isSearchComponentEnabled() {
        return true;
    }

    protected void setArgument(@NonNls Serializable argument) {
        if (argument == null) {
            // A null argument is replaced by the default, and a numeric search with no default
            // falls back to 0.
            argument = getDefaultArgument();
        }
        if (isNumericSearch()) {
            if (argument == null) {
                argument = new Integer(0);
            }
            if (argument instanceof Integer) {
                spinner.setValue(argument);
            } else {
                try {
                    // Non-Integer values are parsed from their text: a Long 5 gives 5, while "abc"
                    // or 2.5 throws NumberFormatException and yields 0.
                    spinner.setValue(new Integer(argument.toString()));
                } catch (NumberFormatException ex) {
                    spinner.setValue(new Integer(0));
                }
            }

        } else {
            // IgnoreArgument is a singleton, so an identity check suffices; it is shown as empty
            // text, which getArgument turns back into IgnoreArgument when the ignore flag is on.
            if (argument == IgnoreArgument.getInstance()) {
                argument = "";
            }
            argumentField.setValue(argument);
        }
    }


    protected Serializable getArgument() {
        if (isNumericSearch()) {
            Object argument = spinner.getValue();
            if (argument instanceof Serializable) {
                return (Serializable) argument;
            } else {
                throw new ClassCastException("Argument must be a Serializable: Argument: " + argument);
            }
        } else {
            try {
                // commitEdit pushes the typed text through the formatter into the value; a parse
                // failure returns null, which updateInputFields treats as invalid.
                argumentField.commitEdit();
            } catch (ParseException pe) {
                return null;
            }
            Object argument = argumentField.getValue();
            // An empty or cleared value falls back to the default argument before trimming.
            if (argument == null) {
                argument = getDefaultArgument();
            }
            if (argument instanceof String) {
                argument = ((String) argument).trim();
                // With the ignore flag on, empty trimmed text becomes IgnoreArgument, so an empty
                // field never makes this condition invalid.
                if (getIgnoreIfValueEmptyString()) {
                    if ("".equals(argument)) {
                        return IgnoreArgument.getInstance();
                    }
                }
            }
            if (argument instanceof Serializable) {
                return (Serializable) argument;
            } else {
                throw new ClassCastException("Argument must be a Serializable: Argument: " + argument);
            }
        }
    }

}
