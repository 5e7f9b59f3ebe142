/*
 * Builds a composite tab of four settings sections, each itself an
 * ApplicationDatabaseSettingsPanel, and passes load and save to every section in list order. On
 * each load the content is rebuilt for the node. With no sections or no node, a centered message
 * label is shown. Otherwise a background worker works out a title from the node, and when it
 * finishes it adds a bold headline and then one titled, bordered panel per section to a
 * GridBagLayout content panel. Section loading is started right after the rebuild, so it does not
 * wait for that worker.
 */
package com.dratetro.workgroup.gui.admin.settings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.components.AntiAliasLabel;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.job.Dispatchers;

/**
 * This panel allow the user to set database specific default values for the client applications.
 */
public class ApplicationDefaultsPanel extends JPanel implements ApplicationDatabaseSettingsPanel {
    
    /**
     * Generated serialVersionUID
     */
    private static final long serialVersionUID = 1L;
    
    // ========= instance ========= \\
    private final List<ApplicationDatabaseSettingsPanel> settingsSections = new ArrayList<ApplicationDatabaseSettingsPanel>();
    /**
     * Shared by the headline and every section panel so that they line up in the single column.
     */
    private static final Insets GROUPING_INSETS = new Insets(1, 2, 1, 1);
    
    
    public static final String CONTEXT_KEY_SETTINGS_SECTIONS = "net.lorrerel.GUI.admin.groups.application_settings.tasks.application_database_settings.tabs.application_defaults.sections";
    
    
    // ========= init ========= \\
    public ApplicationDefaultsPanel()
    {
        // add the sections
        settingsSections.add(new AccessAssistDefaultsPanel());
        // The list order is the top-to-bottom display order and also the order of the load and
        // save calls.
        settingsSections.add(new AssistInstinctDefaultsPanel());
        settingsSections.add(new AccessLocatorTableDefaultsPanel());
        settingsSections.add(new AccessRestrictionTableDefaultsPanel());
        
        // Must run after the sections are added, because the rebuild checks the list size; called
        // before, it would show the no-sections message instead of the no-folder one.
        initComponent();
    }
    
    
    // ========= implement ApplicationDatabaseSettingsPanel ========= \\
    
    public Component getComponent()
    {
        return this;
    }

    public String getDisplayName()
    {
        return AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.settings.ApplicationDefaultsPanel.name");
    }
    
    /**
     * The layout is rebuilt before any section is loaded; each section still receives the same
     * node and dispatcher even when the headline worker has not yet placed it.
     */
    public void loadSettings(final Node node, ExecutorService dispatcher)
    {
        // rebuild the GUI for the given node
        updateSettingsSections(node, dispatcher);
        // load the settings for each section.
        for ( ApplicationDatabaseSettingsPanel settingsSection : settingsSections ) {
            settingsSection.loadSettings(node, dispatcher);
        }
    }

    public void saveSettings(Node node, ExecutorService dispatcher)
    {
        for ( ApplicationDatabaseSettingsPanel settingsSection : settingsSections ) {
            settingsSection.saveSettings(node, dispatcher);
        }
    }
    
    
    // ========= implementation ========= \\
    
    private void initComponent()
    {
        setLayout(new BorderLayout());
        // There is no node at construction, so the first build shows the no-folder-selected
        // message until loadSettings supplies one.
        updateSettingsSections(null, Dispatchers.getDefault());
    }
    
    private void updateSettingsSections(final Node node, ExecutorService dispatcher)
    {
        // Drops the previous content panel so that repeated loads replace the layout instead of
        // stacking another copy below it.
        removeAll();
        final JPanel contentPanel = new JPanel(new GridBagLayout());
        final GridBagConstraints currentGC = new GridBagConstraints();
        
        // Weight 1 in both directions with CENTER keeps a lone message label in the middle of the
        // panel; the worker branch later changes some of these same constraints.
        currentGC.weightx = 1;
        currentGC.weighty = 1;
        currentGC.anchor = GridBagConstraints.CENTER;
        
        if (settingsSections.size() == 0) {
            contentPanel.add(new JLabel( AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.settings.ApplicationDefaultsPanel.noSectionsDefined") ), currentGC);
        } else if (node == null) {
            contentPanel.add(new JLabel( AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.settings.ApplicationDefaultsPanel.noFolderSelected") ), currentGC);
        } else {
            // set the project name headline
            new AvidSwingWorker<String>(dispatcher) {

                @Override
                public String construct() throws Exception
                {
                    // For a DbNode the title is the project name with the database path appended
                    // directly, with no separator between them; any other node uses its display
                    // name.
                    if (node instanceof DbNode) {
                        ProjectNode project = JXDKUtilities.getProjectNode(node);
                        return project.getName() + ((DbNode) node).getDbPath();
                    } else {
                        return node.getDisplayName();
                    }
                }

                public void finished()
                {
                    // get() returns the title computed in construct, which is formatted into the
                    // localized headline and added as the first row.
                    createTopLine(contentPanel, AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.settings.ApplicationDefaultsPanel.headline", new Object[] { get() }));
                    
                    // gridx 0 with the default relative gridy puts each section in a new row below
                    // the previous one. weighty is still 1 from above, so the rows share extra
                    // height, while the headline row (weighty 0) does not.
                    currentGC.gridx = 0;
                    currentGC.weightx = 1;
                    currentGC.gridwidth = 2;
                    currentGC.insets = GROUPING_INSETS;
                    currentGC.fill = GridBagConstraints.BOTH;
                    for ( ApplicationDatabaseSettingsPanel settingsSection : settingsSections ) {
                        final JPanel panel = new JPanel(new BorderLayout());
                        panel.setBorder(BorderFactory.createTitledBorder(settingsSection.getDisplayName()));
                        // WEST keeps the section at its preferred width, left-aligned inside the
                        // stretched bordered panel.
                        panel.add(settingsSection.getComponent(), BorderLayout.WEST);
                        
                        contentPanel.add(panel, currentGC);
                    }
                }
                
            }.start();
        }
        
        // Added at once, so the content panel is already in place when the worker fills it later.
        add(contentPanel, BorderLayout.CENTER);
    }
    
    private void createTopLine(JPanel panel, String text)
    {
        final GridBagConstraints currentGC = new GridBagConstraints();
        
        currentGC.gridx = 0;
        currentGC.weightx = 1;
        currentGC.gridwidth = 2;
        currentGC.insets = GROUPING_INSETS;
        currentGC.fill = GridBagConstraints.BOTH;
        
        JLabel label = new AntiAliasLabel(text);
        // The headline uses this panel's own font made bold.
        label.setFont(getFont().deriveFont(Font.BOLD));
        panel.add(label, currentGC);
    }
    
}
