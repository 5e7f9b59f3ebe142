/*
 * Edits the list of remote hosts held by a RemoteHostModel. A titled table shows the hosts with a
 * Remove button, and a lower section lets the user pick a host type, fill in that type's creator
 * panel and press Add. The five creator panels are built with this panel as their CreateHostParam
 * and share one grid cell, where only the chosen one is visible; selectedItemCreater points at it.
 * Add asks that creator to check its fields and create the host, while Remove deletes the selected
 * rows from the table model and then saves the host model in a worker job.
 */
package com.dratetro.workgroup.gui.search;

import com.dratetro.workgroup.gui.model.remotehost.RemoteHostModel;
import com.dratetro.workgroup.gui.search.config.CreateHostItemSupport;
import com.dratetro.workgroup.gui.search.config.CreateHostParam;
import com.dratetro.workgroup.gui.search.config.DefaultRemoteHostPanel;
import com.dratetro.workgroup.gui.search.config.FederatedSearchRemoteHostPanel;
import com.dratetro.workgroup.gui.search.config.HostTableModel;
import com.dratetro.workgroup.gui.search.config.IntegratedSearchRemoteHostPanel;
import com.dratetro.workgroup.gui.search.config.WorkgroupRemoteHostPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SpringLayout;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.layout.SpringUtilities;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SizedButtonFactory;

public class RemoteHostListPanel extends JPanel implements CreateHostParam {

    private static final Logger LOG =
            Logger.getLogger(RemoteHostListPanel.class.getName());
    private static final long serialVersionUID = 1L;
    /**
     * Read once when the class loads, so these labels keep the text looked up at that moment.
     */
    public static String ALIENBRAIN_TYPE_LABEL = GuiLocalization.getInstance().getString(
            "com.dratetro.workgroup.gui.search.ConfigureUnifiedSearchDialog.RemoteSearchLabel");
    public static String PLUGIN_TYPE_LABEL = GuiLocalization.getInstance().getString(
            "com.dratetro.workgroup.gui.search.RemoteHostListPanel.PLUGIN_TYPE_LABEL");
    private RemoteHostModel hostModel;
    private HostTableModel tableModel;
    private JButton removeButton;
    private JButton addButton;
    private JTable table;
    private SizedButtonFactory sizedButtonFactory;
    /**
     * The creator panel now shown; both the Add action and the Add button's enabled state go
     * through it.
     */
    private CreateHostItemSupport selectedItemCreater;

    public RemoteHostListPanel(RemoteHostModel hostModel) {
        super(new BorderLayout());
        this.sizedButtonFactory = new SizedButtonFactory();
        this.hostModel = hostModel;
        init();
    }

    public RemoteHostModel getHostModel() {
        return hostModel;
    }

    /**
     * Reloads the table model.
     */
    public void reloadModel() {
        tableModel.reload();
    }

    /**
     * Stops quietly when the current creator rejects its input; an exception from checking or
     * creating goes to the message dialog helper instead of reaching the caller.
     */
    public void addAndCreateHostItem() {
        try {
            if (!this.selectedItemCreater.checkInputFields()) {
                return;
            }
            this.selectedItemCreater.createHostItem();
        } catch (Exception e) {
            ShowMessageDialogInvoker.handleException(e);
        }
    }

    private void init() {
        //BUTTONS
        addButton = sizedButtonFactory.createButton(GuiLocalization.getInstance().getString(
                "net.lorrerel.GUI.UIManager.AddButtonText"));
        addButton.setToolTipText(GuiLocalization.getInstance().getString(
                "net.lorrerel.GUI.UIManager.AddButtonTooltip"));
        addButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                addAndCreateHostItem();
            }
        });
        // Both buttons start disabled; updateButtons enables them once a row is selected or the
        // creator's fields pass.
        addButton.setEnabled(false);
        removeButton = sizedButtonFactory.createButton(GuiLocalization.getInstance().getString(
                "net.lorrerel.GUI.UIManager.RemoveButtonText"));
        removeButton.setToolTipText(GuiLocalization.getInstance().getString(
                "net.lorrerel.GUI.UIManager.RemoveButtonTooltip"));
        removeButton.addActionListener(new RemoveActionListener());
        removeButton.setEnabled(false);
        // Both buttons get the wider of the two preferred widths so they line up: add at 60 and
        // remove at 80 pixels makes both 80 wide, with the add button's height.
        Dimension size = addButton.getPreferredSize();
        size.width = Math.max(size.width, removeButton.getPreferredSize().width);
        addButton.setPreferredSize(size);
        removeButton.setPreferredSize(size);
        //TABLE
        tableModel = new HostTableModel(hostModel);
        table = new JTable(tableModel);
        table.setShowGrid(false);
        // Any change of row selection re-evaluates both buttons.
        table.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {

                    @Override
                    public void valueChanged(
                            ListSelectionEvent e) {
                        updateButtons();
                    }
                });
        JScrollPane scrollPane = new NXNScrollPane(table);
        JPanel tableContent = new JPanel(new GridBagLayout());
        tableContent.setBorder(BorderFactory.createTitledBorder(
                GuiLocalization.getInstance().getString(
                "com.dratetro.workgroup.gui.search.ConfigureUnifiedSearchDialog.ServersBorderTitle")));
        tableContent.add(scrollPane, createTableConstrains());
        tableContent.add(removeButton, createButtonConstrains(
                GridBagConstraints.NORTH));
        //ADD
        JPanel addContent = new JPanel(new GridBagLayout());
        addContent.setBorder(BorderFactory.createTitledBorder(
                GuiLocalization.getInstance().getString(
                "com.dratetro.workgroup.gui.search.ConfigureUnifiedSearchDialog.NewServerBorderTitle")));
        DefaultRemoteHostPanel remoteSearchPanel = new DefaultRemoteHostPanel(
                this);
        // The combo selects its first item by default, so the default panel starts as the creator
        // and is the only one left visible.
        selectedItemCreater = remoteSearchPanel;
        WorkgroupRemoteHostPanel transferManagerPanel = new WorkgroupRemoteHostPanel(
                this,
                "TransferManager");
        WorkgroupRemoteHostPanel mediaManagerPanel = new WorkgroupRemoteHostPanel(
                this,
                "MediaManager");
        mediaManagerPanel.setVisible(false);
        transferManagerPanel.setVisible(false);
        FederatedSearchRemoteHostPanel pluginManagerPanel = new FederatedSearchRemoteHostPanel(
                this);
        pluginManagerPanel.setVisible(false);
        IntegratedSearchRemoteHostPanel plugin2ManagerPanel = new IntegratedSearchRemoteHostPanel(
                this);
        plugin2ManagerPanel.setVisible(false);

        JPanel chooserPanel = new JPanel(new SpringLayout());
        Object[] typeItems = new Object[]{remoteSearchPanel,
                    transferManagerPanel,
                    mediaManagerPanel,
                    pluginManagerPanel,
                    plugin2ManagerPanel};
        // The combo items are the creator panels themselves, so the selected item is the panel to
        // show.
        JComboBox typeChooser = new JComboBox(typeItems);
        typeChooser.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                updateServerCreator(e);
            }
        });
        JLabel typeLabel = new JLabel(
                GuiLocalization.getInstance().getString(
                "com.dratetro.workgroup.gui.search.RemoteHostListPanel.hostTypeLabel"));
        typeLabel.setLabelFor(typeChooser);
        AbstractAdminScreen.setFixedPreferredWidth(typeLabel);

        chooserPanel.add(typeLabel);
        chooserPanel.add(typeChooser);
        SpringUtilities.makeCompactGrid(chooserPanel, 1, 2,
                0, 0,
                AbstractAdminScreen.STANDARD_COMPONENT_INSET.left,
                AbstractAdminScreen.STANDARD_COMPONENT_INSET.top);

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();

        gc.gridy = 0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
        gc.weightx = 1;
        panel.add(chooserPanel, gc);
        gc.gridy = 1;
        panel.add(new JSeparator(JSeparator.HORIZONTAL), gc);
        gc.gridy = 2;
        // All five panels go into the same cell at row 2; visibility decides which one shows.
        panel.add(remoteSearchPanel, gc);
        panel.add(transferManagerPanel, gc);
        panel.add(mediaManagerPanel, gc);
        panel.add(pluginManagerPanel, gc);
        panel.add(plugin2ManagerPanel, gc);

        gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
        gc.weightx = 1;
        addContent.add(panel, gc);
        addContent.add(addButton, createButtonConstrains(
                GridBagConstraints.NORTH));
        // add what we did build
        add(tableContent, BorderLayout.CENTER);
        // The add section sits at the bottom at its preferred height, leaving the spare height to
        // the table section in the centre.
        add(addContent, BorderLayout.SOUTH);
    }

    /**
     * On a change the combo fires DESELECTED for the old panel and SELECTED for the new one, so
     * the first event hides the old panel and the second shows the new one, makes it the creator
     * and tells it it was chosen.
     */
    private void updateServerCreator(ItemEvent e) {
        JComponent comp = (JComponent) e.getItem();
        comp.setVisible(e.getStateChange() == ItemEvent.SELECTED);
        if (e.getStateChange() == ItemEvent.SELECTED) {
            selectedItemCreater = (CreateHostItemSupport) comp;
            selectedItemCreater.notifySelection();
        }
        // Visibility changes take effect on screen only after a new layout pass and repaint.
        revalidate();
        repaint();
    }

    /**
     * The table keeps its selection model and listener; the remove action reads the table's
     * current model, and reloadModel uses the new tableModel field.
     */
    public void setModel(RemoteHostModel hostModel) {
        this.hostModel = hostModel;
        this.tableModel = new HostTableModel(hostModel);
        this.table.setModel(tableModel);
    }

    /**
     * Buttons fill their cell across but get no weight, so extra space goes to the table or form
     * beside them.
     */
    private GridBagConstraints createButtonConstrains(int anchor) {
        GridBagConstraints constrains = new GridBagConstraints();
        constrains.anchor = anchor;
        constrains.fill = GridBagConstraints.HORIZONTAL;
        constrains.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
        return constrains;
    }

    private GridBagConstraints createTableConstrains() {
        GridBagConstraints constrains = new GridBagConstraints();
        constrains.fill = GridBagConstraints.BOTH;
        constrains.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
        constrains.weightx = 1;
        constrains.weighty = 1;
        return constrains;
    }

    /**
     * Remove needs a selected row (getSelectedRow is -1 when there is none); Add needs the current
     * creator's fields to pass its check.
     */
    public void updateButtons() {
        boolean enabled = (table.getSelectedRow()
                > -1);
        removeButton.setEnabled(enabled);
        enabled = selectedItemCreater.checkInputFields();
        addButton.setEnabled(enabled);
    }

    private class RemoveActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent event) {
            // Rows are removed from the table model first, then the whole host model is saved in a
            // worker job whose finished step does nothing.
            int[] rows = table.getSelectedRows();
            ((HostTableModel) table.getModel()).remove(rows);
            AvidSwingWorker saveModel = new AvidSwingWorker<Void>() {

                @Override
                public Void construct() throws Exception {
                    hostModel.saveModel();
                    return null;
                }

                @Override
                public void finished() {
                }
            };
            saveModel.start();
        }
    }
}
