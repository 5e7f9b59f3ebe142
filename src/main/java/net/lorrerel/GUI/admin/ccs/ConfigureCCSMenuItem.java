/*
 * Adds an admin menu entry whose screen shows the connected server's current central server and
 * lets the user pick another one. Opening the screen starts a background worker that fetches the
 * current central server, selects it in the chooser and enables the chooser. Each change to the
 * chooser's selection re-runs updateButton to decide whether Apply is enabled. Apply logs into the
 * chosen server, runs the set-central-server command against the connected server, logs out again,
 * and then logs out all sessions held by the administration model. Cancel re-runs the fetch to
 * reset the chooser, and each worker's finished() acts only while isCurrentWorker still reports it
 * under its key.
 */
package net.lorrerel.GUI.admin.ccs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lorrerel.GUI.admin.AbstractAdminMenuItem;
import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.components.GroupHeaderLabel;
import net.lorrerel.GUI.admin.components.WarningPanel;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.components.ServerChooser;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.commands.SetCentralServerCommand;

public class ConfigureCCSMenuItem extends AbstractAdminMenuItem {

    public ConfigureCCSMenuItem()
    {
        // The localized menu text is prefixed with four spaces before it is passed to the
        // superclass.
        super( "    " + AdminLocalization.getInstance().getString(
                          "net.lorrerel.GUI.admin.ccs.ConfigureCCSScreen.MenuString") );
    }
    
    public Component createScreen()
    {
        return new ConfigureCCSScreen();
    }

    public Icon getLargeIcon()
    {
        return AdminResources.getIcon("admin.ICON_CONFIGURE_CCS");
    }

    private class ConfigureCCSScreen extends AbstractAdminScreen
    {
        /** Key used to identify the worker that retrieves the current CCS Server*/
        private final Object INIT_WORKER_KEY = "InitWorkerKey";

        private ServerChooser serverChooser;
        private ApplyAction applyAction = new ApplyAction();
        private CancelAction cancelAction = new CancelAction();

        /**
         * The central server as last fetched by open(), and null until that fetch finishes;
         * updateButton keeps Apply disabled while the selection equals it, so re-applying the
         * current server is never offered.
         */
        private volatile ServerNode lastCcsServer;
        private ServerChooser.ServerSelectionModel selectionModel;

        private ConfigureCCSScreen()
        {
            // Only the top and left insets are applied; bottom and right are zero.
            setBorder(BorderFactory.createEmptyBorder(STANDARD_COMPONENT_INSET.top, STANDARD_COMPONENT_INSET.left, 0, 0));
            setLayout(new GridBagLayout());

            initComponents();
        }

        private void initComponents()
        {
            JPanel panel = new JPanel(new GridBagLayout());
            JLabel headerLabel = new GroupHeaderLabel(AdminLocalization.getInstance() .getString(
                               "net.lorrerel.GUI.admin.ccs.ConfigureCCSScreen.configureGroupLabelText"));
            // The group header starts the first row of the inner panel.
            GridBagConstraints gc = AbstractAdminScreen.getGroupHeaderGridBagConstraints();
            panel.add(headerLabel, gc);
            
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 1.0;
            gc.gridwidth = GridBagConstraints.REMAINDER;
            // Glue with REMAINDER closes the header row and takes the spare width.
            panel.add(Box.createGlue(), gc);

            JLabel ccsLabel = new JLabel(AdminLocalization.getInstance().getString(
                          "net.lorrerel.GUI.admin.ccs.ConfigureCCSScreen.currentCCSServerLabelText"));
            gc = new GridBagConstraints();
            gc.anchor = GridBagConstraints.NORTHWEST;
            // RELATIVE makes the label the next-to-last cell of its row, so the chooser added next
            // lands beside it.
            gc.gridwidth = GridBagConstraints.RELATIVE;
            gc.insets = STANDARD_COMPONENT_INSET;
            panel.add(ccsLabel, gc);

            selectionModel = new ServerChooser.DefaultServerSelectionModel();
            this.serverChooser = new ServerChooser(selectionModel);
            this.serverChooser.setRecentServersKey("net.lorrerel.GUI.admin.ccs.ConfigureCCSMenuItem.recentServersList");
            // The chooser stays disabled until open()'s worker finishes; because updateButton also
            // requires isEnabled(), Apply stays disabled until then.
            this.serverChooser.setEnabled(false);

            gc = new GridBagConstraints();
            gc.gridwidth = GridBagConstraints.RELATIVE;
            gc.weightx = 1.0;
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.anchor = GridBagConstraints.NORTHWEST;
            gc.insets = STANDARD_COMPONENT_INSET;
            panel.add(this.serverChooser, gc);
            
            gc.fill = GridBagConstraints.HORIZONTAL;
            // Spare width is split by weight: with 1000 px extra, the chooser (weight 1.0) gets
            // about 1 px and this glue (weight 999) about 999 px, so the chooser stays near its
            // preferred width.
            gc.weightx = 999.0;
            gc.gridwidth = GridBagConstraints.REMAINDER;
            panel.add(Box.createGlue(), gc);

            WarningPanel warningPanel = new WarningPanel(AdminLocalization.getInstance() .getString(
                                        "net.lorrerel.GUI.admin.ccs.ConfigureCCSMenuItem.warningMessage"),
                                        applyAction,
                                        cancelAction);
            selectionModel.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    updateButton();
                }
            });

            gc = new GridBagConstraints();
            gc.gridwidth = GridBagConstraints.REMAINDER;
            gc.anchor = GridBagConstraints.NORTH;
            gc.insets = STANDARD_COMPONENT_INSET;
            panel.add(warningPanel, gc);
            
            // This replaces the GridBagLayout set in the constructor; placing the panel at NORTH
            // keeps it at its preferred height at the top of the screen.
            setLayout(new BorderLayout());
            add(panel, BorderLayout.NORTH);
            
            // The chooser is disabled at this point, so this call always leaves Apply disabled.
            updateButton();
        }


        public void open(AdministrationModel aModel)
        {
            // The server node is read once here and captured for the worker; the aModel argument
            // is not used.
            final ServerNode serverNode = getAdministrationModel().getServerNode();
            
            startWorker(INIT_WORKER_KEY, new AdminSwingWorker(ConfigureCCSMenuItem.this, this) {
                @Override
                public Object construct(ResponseHandler aHandler) throws Exception {
                    // This runs off the UI thread; its result reaches finished() through get().
                    return serverNode.getCentralServerNode();
                }

                @Override
                    public void finished() {
                    if (isCurrentWorker(INIT_WORKER_KEY, this))
                    {
                        lastCcsServer = (ServerNode) get();
                        // The server is added to the recent list before it is selected, so the
                        // chooser can show it.
                        serverChooser.addRecentServer(lastCcsServer);
                        selectionModel.setSelectedServer(lastCcsServer);
                        serverChooser.setEnabled(true);
                        // updateButton is called again after enabling the chooser, because its
                        // result depends on isEnabled() and any call made during setSelectedServer
                        // still saw a disabled chooser.
                        updateButton();
                    }
                }
            });
        }

        private void updateButton()
        {
            ServerNode selection = selectionModel.getSelectedServer();
            // For example, a null selection gives false, a selection equal to lastCcsServer gives
            // false, and a different server with the chooser enabled gives true.
            boolean enabled = selection != null &&
                              !selection.equals(lastCcsServer) &&
                              serverChooser.isEnabled();
            applyAction.setEnabled(enabled);
        }


        /** An action that swaps the Central Server */
        private class ApplyAction extends AbstractAction
        {
            /** Key used to identify the worker that sets the CCS Server*/
            private final Object APPLY_WORKER_KEY = "ApplyWorkerKey";

            private ApplyAction()
            {
                super(AdminLocalization.getInstance().getString(
                              "net.lorrerel.GUI.admin.ccs.ConfigureCCSMenuItem.applyButton.Text"));
            }

            public void actionPerformed(ActionEvent evt)
            {
                // The target server and the connected node are captured at click time, so later
                // changes to the chooser do not affect a worker that is already running.
                final ServerNode newCcsServer = serverChooser.getServer();
                final ServerNode serverNode = getAdministrationModel().getServerNode();

                startWorker(APPLY_WORKER_KEY, new AdminSwingWorker(ConfigureCCSMenuItem.this, ConfigureCCSScreen.this) {
                         protected Object construct(ResponseHandler aHandler) throws Exception
                         {
                             try {
                                 //to use operations on central server, you must login
                                 newCcsServer.login(aHandler);

                                 //initiate sequence
                                 SetCentralServerCommand command = SetCentralServerCommand.create(newCcsServer);
                                 command.executeSetCentralServer(aHandler, serverNode);
                             }
                             finally {
                                 // Logout runs in finally, so it is called even when login or the
                                 // command throws.
                                 newCcsServer.logout();
                             }
                             // The command's outcome is not passed on as a result; only whether it
                             // threw matters to the worker.
                             return null;
                         }

                         // If this worker is still the current one under its key, every login in
                         // the administration model is reset through the worker's response
                         // handler.
                         public void finished()
                         {
                             //check if we're still the most recent worker before doing anything
                             if(isCurrentWorker(APPLY_WORKER_KEY, this))
                             {
                                 // reset all of the logins
                                 getAdministrationModel().logoutAll(getResponseHandler());
                             }
                         }
                    } );
            }
        }

        /** An Action that cancels all changes to the Central Servers */
        private class CancelAction extends AbstractAction
        {
            private CancelAction()
            {
                super(AdminLocalization.getInstance().getString(
                                  "net.lorrerel.GUI.UIManager.CancelButtonText"));
            }

            /**
             * Cancel re-fetches the current central server and reselects it; since the selection
             * then equals lastCcsServer, updateButton disables Apply.
             */
            public void actionPerformed(ActionEvent evt)
            {
                // reset the chooser
                open(AdministrationModel.getInstance());
            }
        }
    }
}
