package com.dratetro.workgroup.gui.search;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.lorrerel.GUI.components.JPopupContentPanel;
import net.lorrerel.GUI.components.SelectionControlPanel;
import net.lorrerel.GUI.components.SelectionControlUtil;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.common.StringUtilities;

/**
 * Base for components that let the user select a set of strings from a
 * popup list and show the selection in a text field.
 */
public abstract class SelectionPanel extends JPanel  {

    /** The user selection. */
    private final Collection<String> selection;

    /** Normal background color. */
    private final Color normalColor;

    /** Error background color. */
    private final Color errorColor;

    /** Text will be displayed in a non-editable JTextField. */
    private final JTextField descriptionField;

    /** Text to display when no item is selected. */
    private final String emptySelectionText;

    /** Popup control. */
    private final JPopupContentPanel popupContentPanel;

    /** Control displays selection choice. */
    private final SelectionControlPanel selectionControlPanel;


    ////////////////////////////////////////////////////////
    /**
     * Constructor. 
     * @param emptySelectionText cannot be null.
     * 
     */
    public SelectionPanel(String emptySelectionText) {
        // Checked before any field is set, so a null text fails at construction and not later when
        // the description is first shown.
        if (emptySelectionText == null) {
            throw new NullPointerException("emptySelectionText");
        }
        this.emptySelectionText = emptySelectionText;
        
        // A set, so duplicates passed to setSelection collapse and the order shown in the field is
        // not the order given.
        selection = new HashSet<String>();

        setLayout(new GridBagLayout());
        setOpaque(false);
        
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0, 4, 2, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.gridx = 0;
        c.gridy = 0;
        
        descriptionField = new JTextField();
        descriptionField.setName("DescriptionField");
        descriptionField.setEditable(false);
        descriptionField.setColumns(10);
        add(descriptionField, c);       

        // Taken from the field right after creation so the look-and-feel default background can be
        // restored when a selection reappears.
        normalColor = descriptionField.getBackground();
        // May be null when the look and feel defines no such key, in which case an empty selection
        // sets a null background.
        errorColor = UIManager.getColor("SearchComponent.errorColor");
        
        c.insets = new Insets(0, 1, 2, 0);
        c.weightx = 0;
        c.gridx = 1;
        c.gridy = 0;
        
        // Double-brace initializer: the anonymous subclass only fixes the popup's preferred size
        // at 320 by 320 pixels.
        selectionControlPanel = new SelectionControlPanel(false) {
           {
                setPreferredSize(new Dimension(320, 320));
           }
        };
        
        popupContentPanel = new JPopupContentPanel(selectionControlPanel) {
            
            /** {@inheritDoc} */
            @Override
            protected void onOpenContentPanel() {
                // Refreshes the field and reloads the choices each time the popup opens, so the
                // list reflects current data rather than what was loaded at construction.
                updateDescription();
                updateSelectionPanel();
            }
        };        
        add(popupContentPanel, c);
        
        // Deferred to the event thread so the first update runs after construction returns, when
        // subclasses have finished their own setup.
        SwingUtilities.invokeLater(new Runnable() {
            /** {@inheritDoc} */
            public void run() {
                updateDescription();
            }
        });       
    }

    
    ////////////////////////////////////////////////////////
    /** {@inheritDoc} */
    @Override
    public void setEnabled(boolean enabled) {
        // The popup button is a child component and does not follow the panel's enabled state on
        // its own, so it is set explicitly.
        popupContentPanel.setEnabled(enabled);
        super.setEnabled(enabled);
    }
    

    ////////////////////////////////////////////////////////
    /**
     * Returns all string available for selection.
     * @return a list of all available string, cannot return <code>null</code>.
     * @throws CommandFailedException in case of a problem.
     */
    protected abstract List<String> allStrings() 
            throws CommandFailedException;
    
    ////////////////////////////////////////////////////////
    /** 
     * Returns a copy of the selection. Modifying the selection must be done
     * through the {@link #setSelection(java.util.Collection)} method.
     * @return a copy of the current selection, cannot be <code>null</code>.
     * 
     */
    public Collection<String> getSelection() {
        // A copy, so callers cannot change the selection without going through setSelection and
        // its display refresh.
        return new HashSet<String>(selection);
    }
    
    ////////////////////////////////////////////////////////
    /** 
     * Modify the selection. The changes done to the given parameter collection
     * no longer have an effect.
     * @param selection cannot be <code>null</code>.
     * 
     */
    public void setSelection(Collection<String> selection) {
        if (selection == null) {
            throw new NullPointerException();
        }
        
        // The given collection is copied in, never kept, so later changes to it have no effect
        // here.
        this.selection.clear();
        this.selection.addAll(selection);
        updateDescription();
        updateSelectionPanel();
    }

    /** Updates the content of the description field and its background. */
    private void updateDescription() {
        List list = new ArrayList(selection);
        // An empty selection shows the placeholder text and the error background, marking it as
        // something the user must fill in.
        boolean emptySelection = (list.size() == 0);
        descriptionField.setText(emptySelection 
                ? emptySelectionText : StringUtilities.wrapStringList(list, Integer.MAX_VALUE, ", "));
        // The tooltip limits the wrap width to 5 while the field text uses no limit, so long
        // selections stay compact in the tooltip.
        descriptionField.setToolTipText(emptySelection 
                ? emptySelectionText : StringUtilities.wrapStringList(list, 5, ", "));
        descriptionField.setBackground(emptySelection 
                ? errorColor : normalColor);        
    }

    /** Updates the selection choices in the selection control. */
    private void updateSelectionPanel() {
        new AvidSwingWorker() {
            /** {@inheritDoc} */
            public Object construct() throws Exception {
                // Runs off the event thread since allStrings may call the server; exceptions it
                // throws end up in the worker, not here.
                return allStrings();
            }
            /** {@inheritDoc} */
            public void finished() {
                // Back on the event thread; the live selection set is passed so the control edits
                // it directly, and each change refreshes the description.
                List<String> allStrings = (List<String>)get();
                SelectionControlUtil.selectInPanel(selectionControlPanel, allStrings, selection, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        updateDescription();
                    }
                });
            }
        }.start();
    }
}
