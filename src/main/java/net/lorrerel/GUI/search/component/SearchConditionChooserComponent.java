/*
 * A search condition whose argument comes either from an ArgumentChooser backed by an
 * ArgumentListModel or from a plain text field, chosen by an optional ModePolicy. updateComponents
 * asks the policy which widget to install, with no policy meaning the chooser, and then
 * validateComponent recomputes the valid flag and the text field background. A state listener
 * added in the constructor revalidates on each search state change, and validateSearch turns an
 * invalid state into a SearchValidateException. getArgument reads only the active widget, while
 * setArgument writes both, so a value survives a later mode switch.
 */
package net.lorrerel.GUI.search.component;

import com.dratetro.workgroup.gui.search.SearchNotApplicable;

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

public class SearchConditionChooserComponent extends AbstractSearchConditionComponent implements Refreshable {

    /**
     * Returning true selects the chooser and false selects the text field; it is consulted when
     * the policy is set and again after every operator change.
     */
    public static interface ModePolicy {

        public boolean showChooserFor(AbstractSearchConditionComponent component);
    }

    private ArgumentChooser valueChooserBox;
    private ArgumentListModel model;
    private JTextField valueField;
    /**
     * Must match the installed widget, because validateComponent and getArgument branch on it;
     * only setArguemntChooserMode and setTextFieldMode change it.
     */
    private boolean chooserMode = true;
    private ModePolicy policy = null;


    /**
     * Creates a new instance of SearchConditionChooserComponent
     */
    public SearchConditionChooserComponent(String propertyName, ArgumentListModel model, String identifier) {
        // Convenience form for a single property, joined with AND.
        this(GroupOperator.AND, Collections.singletonList(propertyName), model, identifier);
    }

    public SearchConditionChooserComponent(GroupOperator groupOperator, List properties, ArgumentListModel model, String identifier) {
        // The base starts as STRING, and the search type is replaced with the model's own type two
        // steps later.
        super(groupOperator, properties, identifier, PropertySearchType.STRING);
        checkIfNotNull(model, "model");
        this.model = model;
        // Both widgets must exist before updateComponents installs one and validateComponent reads
        // valueField.
        createArgumentsComponent(model);
        setSearchType(model.getSearchType());
        // An operator change can flip the policy's answer, so the widget is re-chosen before
        // listeners are notified.
        getOperationBox().addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                updateComponents();
                fireChangeEvent();
            }
        });
        addSearchStateChangedListener(new SearchStateChangedAdapter() {
            public void searchStateChanged(SearchStateChangeEvent event) {
                validateComponent();
            }
        });
        // Picks the first widget and computes validity; without these calls no argument widget is
        // installed and valid stays false until the operator changes.
        updateComponents();
        validateComponent();
    }

    public boolean isUserProvidedArgumentAllowed() {
        // An editable chooser lets the user type a value that the model does not list.
        return valueChooserBox.isEditable();
    }

    public void setUserProvidedArgumentAllowed(boolean userProvidedArgumentAllowed) {
        valueChooserBox.setEditable(userProvidedArgumentAllowed);
    }

    public void prepareSearch() throws InterruptedException {
        super.prepareSearch();
        // For asynchronous models, the search waits for the content; if the model is still not
        // initialized afterwards, the search is rejected with SearchNotApplicable instead of
        // running with no arguments.
        if (model instanceof AsynchronousArgumentListModel) {
            ((AsynchronousArgumentListModel) model).waitForContent();
            if (!((AsynchronousArgumentListModel) model).isInitialized()) {
                throw new SearchNotApplicable("No arguments");
            }
        }
    }

    public void refreshView() {
        valueChooserBox.reloadModel();
    }

    public void validateSearch() throws SearchValidateException {
        // Revalidates first so the result reflects the current operator and text rather than an
        // earlier flag.
        validateComponent();
        if (!valid) {
            String msg = GuiLocalization.getInstance().formatMessage("net.lorrerel.GUI.search.component.SearchConditionComponent.EmptyErrorMsg",
                    new Object[]{getDisplayName()});
            throw new SearchValidateException(this, msg);
        }
    }

    private boolean valid = false;
    private Color invalidBgColor = UIManager.getColor("SearchComponent.errorColor");
    private Color defBgColor;

    /**
     * Chooser mode is always valid. In text mode, IS and IS_NOT skip the emptiness check and are
     * valid with the default background; any other operator needs a non-empty
     * trimmed text.
     */
    private void validateComponent() {
        if (!chooserMode) {
            if (getSelectedOperator() != ConditionOperator.IS_NOT && getSelectedOperator() != ConditionOperator.IS) {
                Object argument = getArgument();
                // The text arrives already trimmed, so "   " becomes "" and is marked invalid with
                // the error background.
                if (argument != null && !argument.equals("")) {
                    valueField.setBackground(defBgColor);
                    valid = true;
                } else {
                    valueField.setBackground(invalidBgColor);
                    valid = false;
                }
            } else {
                valueField.setBackground(defBgColor);
                valid = true;
            }
        } else {
            valid = true;
        }
    }

    public void setModePolicy(ModePolicy policy) {
        if (this.policy != policy) {
            this.policy = policy;
            updateComponents();
            validateComponent();
        }
    }

    public ModePolicy getModePolicy() {
        return policy;
    }

    private void updateComponents() {
        // A null policy always means chooser mode.
        boolean isChooserMode = (policy == null) || policy.showChooserFor(this);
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

    static final String TEXT_VALUE_FIELD = "search.condition.text.field";

    private void createArgumentsComponent(ArgumentListModel model) {
        valueField = new JTextField();
        valueField.setName(TEXT_VALUE_FIELD);
        valueField.getDocument().addDocumentListener(new DocumentListener() {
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
        // Captured before any error colour is applied, so validateComponent can restore the
        // original background.
        defBgColor = valueField.getBackground();

        valueChooserBox = new ArgumentChooser(model);
        valueChooserBox.setName("search.condition.chooser.field");

        valueChooserBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // A selection change can report both a deselection and a selection; counting only
                // SELECTED gives one change event per change.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    fireChangeEvent();
                }
            }
        });
    }

    protected void setArgument(Serializable argument) {
        if (argument == null) {
            // A null argument falls back to the default; if that is also null, the chooser gets
            // null and the text field is cleared.
            argument = getDefaultArgument();
        }
        valueChooserBox.setSelectedValue(argument);
        if (argument != null) {
            valueField.setText(argument.toString());
        } else {
            valueField.setText("");
        }
    }

    public ArgumentChooser getArgumentChooser() {
        return valueChooserBox;
    }

    protected Serializable getArgument() {
        if (chooserMode) {
            return valueChooserBox.getSelectedValue();
        } else {
            // Text mode never returns null, because an empty field yields "", while chooser mode
            // can return null.
            return valueField.getText().trim();
        }
    }

}
