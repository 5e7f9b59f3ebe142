/*
 * Makes the create-project screen match the kind of database on the server.
 * createNameDescriptionPanel adds a default-structure checkbox and starts a worker. The worker's
 * construct checks the server's archive property, and its finished stores the result in
 * databaseType, sets the default project name and, for an archive server, shows a locked archive
 * checkbox. getCommand later reads databaseType and that checkbox to pick the create command, so
 * the worker must have finished first.
 */
package com.dratetro.workgroup.gui.admin;

import com.dratetro.workgroup.abplugins.interfaces.AvCreateArchiveProjectCommand;
import com.dratetro.workgroup.abplugins.interfaces.AvCreateProjectCommand;

import java.awt.Component;
import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.project.CreateProjectMenuItem;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.commands.CreateProjectCommand;

public class AvCreateProjectMenuItem extends CreateProjectMenuItem
{
    public Component createScreen()
    {
        return new AvCreateProjectScreen();
    }

    protected class AvCreateProjectScreen extends CreateProjectMenuItem.CreateProjectScreen
    {
        private JCheckBox createProjectCheckbox;
        private JCheckBox createArchiveProjectCheckbox;
        private DatabaseType databaseType;

        protected AvCreateProjectScreen()
        {
            super();
        }

        public JPanel createNameDescriptionPanel()
        {
            JPanel panel = super.createNameDescriptionPanel();
            // One constraints object is used by the first add here and by the later add in
            // finished, so the archive checkbox keeps gridx 1 and WEST anchoring and changes only
            // gridy to follow the previous row.
            final GridBagConstraints gbConstraints = new GridBagConstraints();

            createProjectCheckbox = new JCheckBox(AdminLocalization.getInstance()
                    .getString("com.dratetro.workgroup.gui.admin.AvCreateProjectMenuItem.createStructureCheckbox.label"));
            createProjectCheckbox.setSelected(true);

            gbConstraints.gridx = 1;
            gbConstraints.anchor = GridBagConstraints.WEST;
            gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
            panel.add(createProjectCheckbox, gbConstraints);

            // Read now and captured by the worker; a null server makes isArchiveServer return
            // false, so the type falls back to ONLINE.
            final ServerNode serverNode = AdministrationModel.getInstance().getServerNode();
            final Object key = "IsArchive";
            startWorker(key, new AvidSwingWorker<DatabaseType>()
            {
                public DatabaseType construct() throws Exception
                {
                    if (AvAdminUtil.isArchiveServer(serverNode)) {
                        return DatabaseType.ARCHIVE;
                    }
                    return DatabaseType.ONLINE;
                }

                public void finished()
                {
                    // Returns early unless isCurrentWorker reports this worker as current for the
                    // key, so a stale result leaves the panel untouched.
                    if (!isCurrentWorker(key, this)) {
                        return;
                    }

                    databaseType = get();

                    createArchiveProjectCheckbox = new JCheckBox(AdminLocalization.getInstance()
                            .getString("com.dratetro.workgroup.gui.admin.AvCreateProjectMenuItem.createArchiveProjectCheckbox.label"));

                    switch (databaseType)
                    {
                        case ARCHIVE:
                            setProjectName("AvidAM");
                            // Checked and disabled because getCommand ignores this box and returns
                            // an archive command for ARCHIVE regardless.
                            createArchiveProjectCheckbox.setSelected(true);
                            createArchiveProjectCheckbox.setEnabled(false);
                            gbConstraints.gridy = GridBagConstraints.RELATIVE;
                            gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
                            panel.add(createArchiveProjectCheckbox, gbConstraints);
                            break;
                        case ONLINE:
                            setProjectName("AvidWG");
                            break;
                        default:
                            throw new IllegalAccessError("No valid database type determined.");
                    }

                    panel.validate();
                    AvCreateProjectScreen.this.revalidate();
                    AvCreateProjectScreen.this.repaint();
                }
            });
            return panel;
        }

        public CreateProjectCommand getCommand(String newProjectName)
        {
            // A submit before finished has stored a type leaves databaseType null and fails here.
            if(databaseType == null)
            {
                throw new NullPointerException("databaseType");
            }
            // The null check covers a call made before createNameDescriptionPanel built the
            // checkbox; in that case no default structure is requested.
            final boolean createDefaultStructure = (createProjectCheckbox != null) && createProjectCheckbox.isSelected();
            switch (databaseType)
            {
                case ARCHIVE: return AvCreateArchiveProjectCommand.create(newProjectName, createDefaultStructure);
                // For ONLINE the checkbox picks the command: checked gives AvCreateProjectCommand,
                // unchecked the plain CreateProjectCommand.
                case ONLINE : return createDefaultStructure
                                    ? AvCreateProjectCommand.create(newProjectName)
                                    : CreateProjectCommand.create(newProjectName);
                default:  throw new IllegalAccessError("No valid database type determined.");
            }
        }

    }

    private static enum DatabaseType
    {
        ONLINE,
        ARCHIVE
    }

}
