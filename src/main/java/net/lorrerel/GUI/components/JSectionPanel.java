/*
 * Builds a collapsible section: a title row with a check box and an optional title component,
 * above a content panel that shows only while the section is expanded. The expanded flag, the
 * check box selection and the content visibility are kept in step by setExpanded, which both
 * callers and the check box's item listener go through. On a real change it fires an "expanded"
 * property change, then an action event to listeners added with addActionListener. The panel's
 * enabled state is copied onto the check box, and initComponents must run before anything touches
 * the child panels.
 */
package net.lorrerel.GUI.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

/**
 * A simple section panel. Understands the notion of expanded/collapsed state,
 * where, depending on the state, it's content is visible or not.
 */
public class JSectionPanel extends JPanel
{
    /**
     * Starts true, so a new section shows its content.
     */
    private boolean expanded = true;
    public static final String EXPAND_ACTION_COMMAND = "expand";
    public static final String COLLAPSE_ACTION_COMMAND = "collapse";
    private JCheckBox checkBox;
    private JPanel contentPanel;
    private JPanel titleContent;
    private JPanel titlePanel;

    /**
     * Creates new form JSectionPanel
     */
    public JSectionPanel()
    {
        initComponents();
        // The check box is created unselected, so selecting it here fires its item listener, but
        // setExpanded(true) then matches the flag and does nothing, so no events fire during
        // construction.
        contentPanel.setVisible(expanded);
        checkBox.setSelected(expanded);
        setOpaque(false);
        // Default indent: 15 px on the left and 4 px on the bottom and right, so content sits
        // under the title text rather than the check box.
        contentPanel.setBorder(new InsetsBorder(new Insets(0, 15, 4, 4)));
        addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                // JComponent.setEnabled reports the change as the "enabled" property, so disabling
                // the panel also disables the check box, and the user can no longer toggle it.
                if ("enabled".equals(evt.getPropertyName())) {
                    checkBox.setEnabled(isEnabled());
                }

            }
        });
    }

    public JComponent getTitleComponent()
    {
        return checkBox;
    }

    public void setTitleBackground(Color bg)
    {
        titlePanel.setBackground(bg);
    }

    public Color getTitleBackground()
    {
        return titlePanel.getBackground();
    }

    public void setTitleBorder(Border border)
    {
        titlePanel.setBorder(border);
    }

    public Border getTitleBorder()
    {
        return titlePanel.getBorder();
    }

    public void setExpandedIcon(Icon icon)
    {
        checkBox.setSelectedIcon(icon);
    }

    public void setIcon(Icon icon)
    {
        checkBox.setIcon(icon);
    }

    public void setTitle(String title)
    {
        checkBox.setText(title);
    }

    public String getTitle()
    {
        return checkBox.getText();
    }

    public boolean isExpanded()
    {
        return expanded;
    }

    public void setExpanded(boolean expand)
    {
        // The flag is updated before the check box is set because checkBox.setSelected fires the
        // item listener, which calls back into this method. The re-entrant call then sees an equal
        // value and returns, so events fire once rather than recursing.
        if (expand != expanded) {
            expanded = expand;
            checkBox.setSelected(expand);
            setContentVisible(expand);

            String command = EXPAND_ACTION_COMMAND;
            if (expanded == false) {
                command = COLLAPSE_ACTION_COMMAND;
            }

            // The old value is the negation of the new one, e.g. collapsing reports true to false.
            firePropertyChange("expanded", !expanded, expanded);
            // Fired after the property change, with the command "expand" or "collapse" chosen
            // above.
            fireActionPerformed(new ActionEvent(
                this, ActionEvent.ACTION_PERFORMED, command));

            contentPanel.revalidate();
            titleContent.revalidate();
            revalidate();
            repaint();
        }
    }

    /**
     * Sets content visibility.
     */
    protected void setContentVisible(boolean visible)
    {
        // This is an overridable hook used by setExpanded. The constructor sets the initial
        // visibility directly, so an override does not affect the first state.
        contentPanel.setVisible(visible);
    }

    /**
     * Gets title content component, if any.
     */
    public Component getTitleContent()
    {
        // Only the first child is reported, and setTitleContent keeps at most one.
        if (titleContent.getComponentCount() > 0) {
            return titleContent.getComponent(0);
        }
        return null;
    }

    /**
     * Sets the label component to use in the title bar. Replaces any current
     * component if present.
     */
    public void setTitleContent(Component comp)
    {
        // Clearing first keeps the title slot to a single component.
        titleContent.removeAll();
        titleContent.add(comp, BorderLayout.CENTER);

        revalidate();
        repaint();
    }

    /**
     * Gets content component, if any.
     */
    public Component getContent()
    {
        if (contentPanel.getComponentCount() > 0) {
            return contentPanel.getComponent(0);
        } else {
            return null;
        }
    }

    /**
     * Sets the content component. Replaces any current component if present.
     */
    public void setContent(Component c)
    {
        contentPanel.removeAll();
        contentPanel.add(c, BorderLayout.CENTER);

        // While the section is collapsed, the hidden content is not laid out here; setExpanded
        // revalidates it when it is expanded.
        if (isExpanded()) {
            revalidate();
            repaint();
        }
    }

    /**
     * Sets content insets within the content panel.
     */
    public void setContentInsets(Insets insets)
    {
        // Replaces the default 0/15/4/4 insets. The border keeps this Insets object and returns
        // copies of it.
        contentPanel.setBorder(new InsetsBorder(insets));
    }

    /**
     * Sets the content panel background. The content panel's opacity is not
     * changed.
     */
    public void setContentBackground(Color color)
    {
        contentPanel.setBackground(color);
    }

    public Color getContentBackground()
    {
        return contentPanel.getBackground();
    }

    /*
     * Action listener support
     */
    public void removeActionListener(ActionListener l)
    {
        listenerList.remove(ActionListener.class, l);
    }

    public void addActionListener(ActionListener l)
    {
        listenerList.add(ActionListener.class, l);
    }

    protected void fireActionPerformed(ActionEvent e)
    {
        // Entries come in (class, listener) pairs, so the loop steps by 2 from the end; the
        // listener added last is notified first.
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i + 1]).actionPerformed(e);
            }
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {
        java.awt.GridBagConstraints gridBagConstraints;

        titlePanel = new javax.swing.JPanel();
        checkBox = new javax.swing.JCheckBox();
        titleContent = new javax.swing.JPanel();
        contentPanel = new javax.swing.JPanel();

        setLayout(new java.awt.BorderLayout());

        setOpaque(false);
        titlePanel.setLayout(new java.awt.GridBagLayout());

        checkBox.setOpaque(false);
        checkBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                checkBoxItemStateChanged(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        // RELATIVE places the check box just before the last cell, and titleContent, with
        // REMAINDER and weightx 1, takes the spare width.
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.RELATIVE;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        titlePanel.add(checkBox, gridBagConstraints);

        titleContent.setLayout(new java.awt.BorderLayout());

        titleContent.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        titlePanel.add(titleContent, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        // In this panel's BorderLayout, the title row goes in NORTH, and the content panel added
        // below falls into CENTER by default.
        add(titlePanel, java.awt.BorderLayout.NORTH);

        contentPanel.setLayout(new java.awt.BorderLayout());

        contentPanel.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.gridheight = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.CENTER;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(contentPanel);
    }//GEN-END:initComponents

    private void checkBoxItemStateChanged(java.awt.event.ItemEvent evt)//GEN-FIRST:event_checkBoxItemStateChanged
    {//GEN-HEADEREND:event_checkBoxItemStateChanged
        // A user click reaches setExpanded through here, so a click and a programmatic call follow
        // the same path.
        setExpanded(checkBox.isSelected());
    }//GEN-LAST:event_checkBoxItemStateChanged

    /**
     * Border that only provides insets and paints nothing.
     */
    class InsetsBorder extends AbstractBorder
    {
        /**
         * This object is shared with the caller who supplied it.
         */
        private Insets insets;

        public InsetsBorder(Insets insets)
        {
            this.insets = insets;
        }

        /**
         * Empty on purpose: the border only reserves space.
         */
        @Override
        public void paintBorder(
            Component c,
            Graphics g,
            int x,
            int y,
            int width,
            int height)
        {
        }

        @Override
        public Insets getBorderInsets(Component c)
        {
            // A clone is returned so that a caller changing the result cannot change this border's
            // spacing.
            return (Insets) insets.clone();
        }

        @Override
        public Insets getBorderInsets(Component c, Insets insets)
        {
            // The passed Insets is not filled in; a new copy is returned instead.
            return getBorderInsets(c);
        }
    }
}
