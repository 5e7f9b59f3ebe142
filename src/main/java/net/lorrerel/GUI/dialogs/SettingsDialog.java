package net.lorrerel.GUI.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.OkCancelPanel;
import net.lorrerel.GUI.events.OkCancelPanelEvent;
import net.lorrerel.GUI.events.OkCancelPanelListener;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.common.DebugUtilities;

/**
 * Modal settings dialog that shows one SettingsTab directly, or two or more in a tabbed pane, and
 * closes only when every tab accepts OK or cancel.
 */
public class SettingsDialog
    extends JDialog
{

    public static final int OK_CANCEL_MODE = 0;
    public static final int OK_MODE = 1;

    // the list of added panels
    private List tabs = new ArrayList();
    private JTabbedPane settingsTabPane;
    private JButton okButton;
    private OkCancelPanel okCancelPanel;
    private JPanel panel;

    public SettingsDialog(Dialog owner)
    {
        // Both constructors make the dialog modal, so show() blocks until it is hidden or
        // disposed.
        super(owner, true);

        init();
    }

    public SettingsDialog(Frame owner)
    {
        super(owner, true);

        init();
    }

    /**
     * Set the button mode of the this dialog.
     * The button mode is set to one of the defined constants.
     */
    public void setButtonMode(int mode)
    {
        if (mode == OK_CANCEL_MODE)
        {
            okButton.setVisible(false);
            okCancelPanel.setVisible(true);
        }
        else if (mode == OK_MODE)
        {
            okButton.setVisible(true);
            okCancelPanel.setVisible(false);
        }
        else
        {
            throw new IllegalArgumentException("Invalid value: mode=" + mode);
        }
    }

    private void init()
    {
        // initComponents must run first, since the lines below use okButton and the root pane it
        // fills.
        initComponents();
        // set default to OK_CANCEL_MODE
        okButton.setVisible(false);

        // Enable the hitting of the ESC key to close the dialog
        getRootPane().registerKeyboardAction(new ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                onCancel();
            }
        },
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW);

        // The tabbed pane is created here but is only added to the layout when a second tab
        // arrives.
        settingsTabPane = new JTabbedPane();
        pack();
    }

    public void addNotify()
    {
        super.addNotify();
        // Pins the tab pane's minimum size to its size when the peer is created, so the layout
        // cannot shrink it below that.
        settingsTabPane.setMinimumSize(settingsTabPane.getSize());
    }


    public void addSettingsTab(SettingsTab tabPanel, Object identifier)
    {
        // associate the identifier with the tab
        tabPanel.setIdentifier(identifier);

        // The identifier is matched by reference in getSettingsTabFor, so show(Object) needs this
        // same object, not an equal one.
        addSettingsTab(tabPanel);
    }
    /**
     * Add a new tab panel to this settings dialog.
     */
    public void addSettingsTab(SettingsTab tabPanel)
    {

        // Swing components are changed here, so this must run on the event dispatch thread.
        DebugUtilities.assertIsGuiThread();

        tabPanel.setOwner(getOwner());

        // With a single tab, no tab strip is shown and the tab fills the panel directly.
        if (tabs.size() == 0)
        {
            // We only have one panel
            // Just attach it directly to the panel
            panel.add(tabPanel, BorderLayout.CENTER);
        }
        else if (tabs.size() == 1)
        {
            // We only have a second panel
            // Detach the one plane and add a tab panel
            panel.removeAll();
            // Going from one tab to two moves the first tab out of the panel and into the tabbed
            // pane, ahead of the new one, so the first tab stays at index 0.
            panel.add(settingsTabPane, BorderLayout.CENTER);
            // We need to add the first tab as well as the new one
            {
                SettingsTab firstTab = ((SettingsTab)tabs.get(0));
                settingsTabPane.addTab(firstTab.getTitle(), firstTab);
            }
            settingsTabPane.addTab(tabPanel.getTitle(), tabPanel);
        }
        else
        {
            // Simply add the tab as the pane is already set up
            settingsTabPane.addTab(tabPanel.getTitle(), tabPanel);
        }
        // save the tab for later processing
        tabs.add(tabPanel);
    }

    private void initComponents()
    {//GEN-BEGIN:initComponents
        panel = new JPanel();
        okCancelPanel = new OkCancelPanel();
        okButton = new JButton();

        getContentPane().setLayout(new GridBagLayout());

        setTitle(GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.Title"));
        addWindowListener(new WindowAdapter()
        {
        public void windowClosing(WindowEvent evt)
        {
            closeDialog(evt);
        }
        }
        );

        panel.setLayout(new BorderLayout());

        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(panel, gridBagConstraints);

        okCancelPanel.setLayout(new GridLayout(1, 0, 8, 0));

        okCancelPanel.addOkCancelPanelListener(new OkCancelPanelListener()
        {
        public void okButtonPressed(OkCancelPanelEvent evt)
        {
            okCancelPanelOkButtonPressed(evt);
        }
        public void cancelButtonPressed(OkCancelPanelEvent evt)
        {
            okCancelPanelCancelButtonPressed(evt);
        }
        }
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(okCancelPanel, gridBagConstraints);

        okButton.setText(UIManager.getString("OptionPane.okButtonText"));
        okButton.addActionListener(new ActionListener()
        {
        public void actionPerformed(ActionEvent evt)
        {
            okButtonActionPerformed(evt);
        }
        }
        );

        // The default button is set when the OK button is shown, so Enter triggers OK only in
        // OK_MODE.
        okButton.addComponentListener(new ComponentAdapter()
        {
        public void componentShown(ComponentEvent evt)
        {
            okButtonComponentShown(evt);
        }
        }
        );

        // Uses the same cell as okCancelPanel; setButtonMode keeps only one of the two visible at
        // a time.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(okButton, gridBagConstraints);

    }
//GEN-END:initComponents


    private void okButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_okButtonActionPerformed
    {
        onOk();
    }//GEN-LAST:event_okButtonActionPerformed

    /**
     * Set the default button on this dialog to be the okButton
     */
    private void okButtonComponentShown(ComponentEvent evt)//GEN-FIRST:event_okButtonComponentShown
    {
        JRootPane rootPane = SwingUtilities.getRootPane(okButton);
        if (rootPane != null)
        {
            rootPane.setDefaultButton(okButton);
        }
    }//GEN-LAST:event_okButtonComponentShown

    private void okCancelPanelCancelButtonPressed(OkCancelPanelEvent evt)//GEN-FIRST:event_okCancelPanelCancelButtonPressed
    {
        onCancel();
    }//GEN-LAST:event_okCancelPanelCancelButtonPressed

    private void okCancelPanelOkButtonPressed(OkCancelPanelEvent evt)//GEN-FIRST:event_okCancelPanelOkButtonPressed
    {
        onOk();
    }//GEN-LAST:event_okCancelPanelOkButtonPressed


    /** Closes the dialog */
    private void closeDialog(WindowEvent evt)//GEN-FIRST:event_closeDialog
    {
        setVisible(false);
        dispose();
    }//GEN-LAST:event_closeDialog

    /**
     * Tabs are asked in the order they were added. The first tab that returns false keeps the
     * dialog open, and later tabs are not asked. Tabs that already accepted are not told about
     * this.
     */
    protected void onOk()
    {
        // Send ok to all child tab panels
        Iterator i = tabs.iterator();
        while (i.hasNext())
        {
            Object o = i.next();
            if (o instanceof SettingsTab)
            {
                SettingsTab tab = (SettingsTab)o;
                if (tab.onOk(this) == false)
                {
                    // This tab failed validation
                    // Return until the data on the tab is valid
                    return;
                }
            }
        }
        setVisible(false);
        dispose();
    }

    /**
     * Same order and early stop as onOk; one tab refusing keeps the dialog open.
     */
    protected void onCancel()
    {
        // Send cancel to all child tab panels
        Iterator i = tabs.iterator();
        while (i.hasNext())
        {
            Object o = i.next();
            if (o instanceof SettingsTab)
            {
                SettingsTab tab = (SettingsTab)o;
                if (tab.onCancel(this) == false)
                {
                    // This tab refused to cancel
                    // Keep the dialog open
                    return;
                }
            }
        }
        setVisible(false);
        dispose();
    }

    /**
     * Centres on the owner before the blocking modal show.
     */
    public void show()
    {
        DialogUtilities.setLocationRelativeTo(this, getOwner());
        super.show();
    }

    /**
     * Enable or disable the OK button as appropriate for the current
     * button mode.
     */
    public void setOkButtonEnabled(boolean b)
    {
        // Both button sets are updated so the state carries over if the mode is switched later.
        okCancelPanel.setOkButtonEnabled(b);
        okButton.setEnabled(b);
    }

    /**
     * Enable or disable the cancel button in the OK_CANCEL_MODE
     */
    public void setCancelButtonEnabled(boolean b)
    {
        okCancelPanel.setCancelButtonEnabled(b);
    }

    /**
     * Return the container for the tab contents
     */
    public Container getTabContainer()
    {
        // With no tabs this returns the tab pane, which is not in the layout at that point.
        if (tabs.size() == 1)
        {
            return panel;
        }
        else
        {
            return settingsTabPane;
        }
    }

    /**
     * Return the number of tabs in the tabbed pane.
     */
    public int getTabCount()
    {
        // This is 0 for a dialog with a single tab, because the tab pane stays empty until a
        // second tab is added.
        return settingsTabPane.getTabCount();
    }

    /**
     * Set the specified tab to be the selected tab.
     */
    public void setSelectedIndex(int index)
    {
        // Has no effect while there is only one tab, because that tab is not inside the tab pane.
        settingsTabPane.setSelectedIndex(index);
    }

    /**
     * Get the index of the tab that is currently selected.
     */
    public int getSelectedIndex()
    {
        if (tabs.size() == 1)
        {
            // Single tab panels don't have a useful selected index
            // so we'll just return the first pane which is always at index 0
            return 0;
        }
        return settingsTabPane.getSelectedIndex();
    }

    private SettingsTab getSettingsTabFor(Object identifier)
    {
        if (identifier != null)
        {
            // Only the tab pane is searched, so with a single tab this always returns null.
            int count = settingsTabPane.getTabCount();
            for (int i = 0; i < count; i++)
            {
                Component comp = settingsTabPane.getComponentAt(i);
                if (comp instanceof SettingsTab)
                {
                    SettingsTab tab = (SettingsTab)comp;
                    // Tabs are matched by reference (==), not with equals().
                    if (tab.getIdentifier() == identifier)
                    {
                        return tab;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Show the dialog with the designated tab selected
     */
    public void show(Object tabIdentifier)
    {
        SettingsTab tab = getSettingsTabFor(tabIdentifier);

        // A null or unknown identifier leaves the current selection in place.
        if (tab != null)
        {
            settingsTabPane.setSelectedComponent(tab);
        }
        // Calls JDialog's show() directly and skips this class's show(), so the dialog is not
        // centred on its owner.
        super.show();
    }
}
