/*
 * Wraps a single combo box over an ArgumentListModel, turning list entries into selected values
 * and enabling the box only when there is something real to choose. The box's model is created by
 * the list model, so a plain model and an asynchronous one can each supply their own combo box
 * model. While the panel is displayed, listeners on the list model, and for an asynchronous model
 * on its "initialized" property, recompute the enabled state; they are attached in addNotify and
 * detached in removeNotify. Selecting a value on an asynchronous model that has not loaded yet is
 * deferred until it reports initialized.
 */
package net.lorrerel.GUI.search.component;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import net.lorrerel.GUI.search.model.argument.IgnoreArgument;

public class ArgumentChooser extends JPanel {

    /**
     * Property fired with null old and new values each time the popup is about to open, letting
     * listeners react before the list is shown.
     */
    public static final String PROPERTY_COMBOBOX_OPENED = "combobox.opened";

    /**
     * The combo box used for enumerations.
     */
    private JComboBox valueComboBox;
    /**
     * Never null: a null passed to the constructor is replaced by an empty ArgumentListModel.
     */
    private final ArgumentListModel model;

    /**
     * Held only while the panel is displayed, so removeNotify can detach exactly the listeners
     * addNotify attached.
     */
    private ListDataListener listDataListener;
    private PropertyChangeListener propertyChangeListener;

    public ArgumentChooser() {
        this(null);
    }

    public ArgumentChooser(ArgumentListModel model) {
        if (model == null) {
            model = new ArgumentListModel();
        }
        this.model = model;
        initContent();
    }

    /**
     * Names the inner combo box instead of the panel, so lookups by component name find the box
     * itself.
     */
    @Override
    public void setName(String name) {
        valueComboBox.setName(name);
    }

    public void setEditable(boolean editableChooser) {
        valueComboBox.setEditable(editableChooser);
    }

    public boolean isEditable() {
        return valueComboBox.isEditable();
    }

    /**
     * Reload and update are forwarded only to an asynchronous model; for any other model both do
     * nothing.
     */
    public void reloadModel() {
        if (model instanceof AsynchronousArgumentListModel) {
            ((AsynchronousArgumentListModel) model).reload();
        }
    }

    public void updateModelIfNeeded() {
        if (model instanceof AsynchronousArgumentListModel) {
            ((AsynchronousArgumentListModel) model).updateIfNeeded();
        }
    }

    public void addItemListener(ItemListener l) {
        valueComboBox.addItemListener(l);
    }

    public void removeItemListener(ItemListener l) {
        valueComboBox.removeItemListener(l);
    }

    private void initContent() {
        valueComboBox = new JComboBox();
        valueComboBox.setRenderer(new AgrCellRenderer());
        valueComboBox.setMaximumRowCount(30);
        // The box reads through a model built by the list model, which for an asynchronous list is
        // the selection-keeping variant.
        valueComboBox.setModel(model.createWrapperComboBoxModel());
        valueComboBox.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                firePropertyChange(PROPERTY_COMBOBOX_OPENED, null, null);
            }
        });

        setLayout(
                new BorderLayout());
        add(valueComboBox);
    }

    @Override
    public void addNotify() {
        // Listeners are registered only once the panel joins a displayable hierarchy, and the
        // enabled state is computed then for the current contents.
        super.addNotify();
        initEnableState();
    }

    private void initEnableState() {
        if (model instanceof AsynchronousArgumentListModel) {
            final AsynchronousArgumentListModel asynModel = (AsynchronousArgumentListModel) model;
            propertyChangeListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Fires on both transitions; reload sets the flag back to false, which
                    // disables the box until new contents arrive.
                    if (evt.getPropertyName().equals("initialized")) {
                        updateEnableState();
                    }
                }
            };

            asynModel.addPropertyChangeListener(propertyChangeListener);
        }

        listDataListener = new ListDataListener() {
            @Override
            public void contentsChanged(ListDataEvent arg0) {
                updateEnableState();
            }

            @Override
            public void intervalAdded(ListDataEvent arg0) {
                updateEnableState();
            }

            @Override
            public void intervalRemoved(ListDataEvent arg0) {
                updateEnableState();
            }
        };

        model.addListDataListener(listDataListener);

        // Sets the state right away, since contents may already be loaded before any event is
        // fired.
        updateEnableState();
    }

    @Override
    public void removeNotify() {
        if (propertyChangeListener != null && model instanceof AsynchronousArgumentListModel) {
            ((AsynchronousArgumentListModel) model).removePropertyChangeListener(propertyChangeListener);
            propertyChangeListener = null;
        }

        if (listDataListener != null) {
            model.removeListDataListener(listDataListener);
            listDataListener = null;
        }
        super.removeNotify();
    }

    private void updateEnableState() {
        boolean modelInitialized;

        if (model instanceof AsynchronousArgumentListModel) {
            modelInitialized = ((AsynchronousArgumentListModel) model).isInitialized();
        } else {
            modelInitialized = true;
        }

        updateEnableState(modelInitialized);
    }

    private void updateEnableState(boolean modelInitialized) {
        // Enabled only when loaded and non-empty; a list whose single entry holds the
        // IgnoreArgument instance also counts as nothing to choose, so the box stays disabled.
        boolean enablebox = modelInitialized && model.getSize() > 0;
        if (enablebox && model.getSize() == 1) {
            enablebox = getValueAt(0) != IgnoreArgument.getInstance();
        }
        valueComboBox.setEnabled(enablebox);
    }

    protected Serializable getValueAt(int index) {
        // Reads through the combo box model, whose entries must be ArgumentListElement; any other
        // type fails the cast.
        ArgumentListElement value = (ArgumentListElement) valueComboBox.getModel().getElementAt(index);
        return value.getValue();
    }

    protected int getValueCount() {
        return valueComboBox.getModel().getSize();
    }

    public Serializable getSelectedValue() {
        Object selectedValue = valueComboBox.getSelectedItem();
        if (selectedValue == null) {
            return null;
        }
        if (selectedValue instanceof ArgumentListElement) {
            return ((ArgumentListElement) selectedValue).getValue();
        } else if (isEditable()) {
            return getRawString();
        }
        throw new IllegalArgumentException("Value must be Serializable");
    }

    public String getRawString() {
        Object selected = valueComboBox.getSelectedItem();
        if (selected instanceof String) {
            return (String) selected;
        }
        return null;
    }

    /**
     * Selects the entry holding the given value. An asynchronous model is
     * waited for until it is initialized.
     *
     * @param value value which must be selected.
     */
    public void setSelectedValue(final Serializable value) {
        boolean init = false;
        if (model instanceof AsynchronousArgumentListModel) {
            final AsynchronousArgumentListModel aModel = (AsynchronousArgumentListModel) model;
            init = aModel.isInitialized();
            if (!init) {
                // One-shot listener: it removes itself on the first initialized change and
                // retries; if that change was to false, the retry just registers a new listener.
                // Registration must run on the GUI thread, as the model asserts.
                aModel.addPropertyChangeListener(new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        if (evt.getPropertyName().equals("initialized")) {
                            aModel.removePropertyChangeListener(this);
                            setSelectedValue(value);
                        }
                    }
                });
                return;
            }
        }

        // Identity check only; an equal but distinct value still goes through the search below.
        if (getSelectedValue() == value) {
            return;
        }

        int count = getValueCount();
        for (int i = 0; i < count; i++) {
            Object tmpValue = getValueAt(i);
            // Matches by identity or equals, so a null value selects the first entry whose value
            // is null.
            if (tmpValue == value || tmpValue != null && tmpValue.equals(value)) {
                valueComboBox.setSelectedIndex(i);
                return;
            }
        }

        if (getValueCount() > 0) {
            // If not found - select first entry
            valueComboBox.setSelectedIndex(0);
        } else {
            // With no entries, the IgnoreArgument instance is set as the selected item directly.
            valueComboBox.setSelectedItem(IgnoreArgument.getInstance());
        }
    }

    public ArgumentListElement getSelectedElement() {
        return getElement(valueComboBox.getSelectedIndex());
    }

    public ArgumentListElement getElement(int index) {
        return (ArgumentListElement) valueComboBox.getModel().getElementAt(index);
    }

    /**
     * Shows the element's toString, which is its display name, plus its icon; a null value, as for
     * an empty selection, gets no icon.
     */
    private class AgrCellRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            ArgumentListElement el = (ArgumentListElement) value;

            Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            setIcon(el != null ? el.getIcon() : null);
            return comp;
        }

    }

}
