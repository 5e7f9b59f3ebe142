/*
 * Adds an admin menu entry whose screen edits two server-node properties: the default database
 * path and the default project (asset) path. The screen starts with both fields disabled. A
 * background worker reads the current values from the server node, fills both fields and enables
 * them. Edits to either field re-evaluate the save button. Pressing save starts a second worker
 * that rejects empty paths, validates the asset path, writes both properties in one call, shows a
 * success message and then reloads the fields from the server.
 */
package net.lorrerel.GUI.admin.server;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.lorrerel.GUI.admin.AbstractAdminMenuItem;
import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.actions.SmbBrowseAction;
import net.lorrerel.GUI.admin.components.GroupHeaderLabel;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.NodeAccessor;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;

/**
 * 
 * This class will add a menu option allowing the user to set the root node.
 * This is the folder where all projects are created for this server.
 */
@SuppressWarnings("serial")
public class SetProjectsRootNodeMenuItem extends AbstractAdminMenuItem {

    public SetProjectsRootNodeMenuItem() {
        super("    " +
              AdminLocalization.getInstance().getString(
                      "net.lorrerel.GUI.admin.server.SetProjectsRootNodeScreen.MenuString"));
    }

    public Icon getLargeIcon() {
        return AdminResources.getIcon("admin.ICON_PROJECT_ROOT");
    }

    /**
     * Each call builds a fresh screen, and each new screen starts its own load of the current
     * paths from the server.
     */
    public Component createScreen() {
        return new SetProjectsRootNodeScreen();
    }

    /**
     * The layout is a single GridBagLayout: a group header, one row per folder (label, stretching
     * field, browse button), then the save button on its own row.
     */
    public class SetProjectsRootNodeScreen extends AbstractAdminScreen {

        private static final long serialVersionUID = 1L;

        /**
         * Holds the default database path; it stays disabled until the server values have arrived.
         */
        private JTextField databaseTextbox;

        private JTextField assetRootTextbox;

        /**
         * Reassigned by every addFolderPanel call, so after initComponents it refers only to the
         * asset row's browse button.
         */
        private JButton mBrowseButton;

        private JButton applyChangesButton;

        public SetProjectsRootNodeScreen() {
            initComponents();
        }

        private void initComponents() {
            setLayout(new GridBagLayout());

            GridBagConstraints gbConstraints;

            gbConstraints = new GridBagConstraints();
            gbConstraints = AbstractAdminScreen.getGroupHeaderGridBagConstraints();

            final JLabel itemLabel = new GroupHeaderLabel(AdminLocalization.getInstance().getString(
                    "net.lorrerel.GUI.admin.server.SetProjectsRootNodeScreen.groupLabel"));
            add(itemLabel, gbConstraints);

            databaseTextbox = new JTextField();
            assetRootTextbox = new JTextField();
            // Both fields start disabled so nothing can be typed before loadDefaultPaths fills
            // them; its finished step enables them again.
            databaseTextbox.setEnabled(false);
            assetRootTextbox.setEnabled(false);

            // These listeners dereference applyChangesButton, which is only assigned further down,
            // so neither field's text or enabled state may change before that assignment.
            assetRootTextbox.getDocument().addDocumentListener(new DocumentListener() {

                public void changedUpdate(DocumentEvent e) {
                    updateApplyChangesButton();
                }

                public void insertUpdate(DocumentEvent e) {
                    updateApplyChangesButton();
                }

                public void removeUpdate(DocumentEvent e) {
                    updateApplyChangesButton();
                }
            });

            // Mirrors the database field's enabled state onto the save button, so enabling the
            // field after loading also enables saving.
            databaseTextbox.addPropertyChangeListener("enabled", new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent evt) {
                    applyChangesButton.setEnabled(databaseTextbox.isEnabled());
                }
            });
            databaseTextbox.getDocument().addDocumentListener(new DocumentListener() {

                public void changedUpdate(DocumentEvent e) {
                    updateApplyChangesButton();
                }

                public void insertUpdate(DocumentEvent e) {
                    updateApplyChangesButton();
                }

                public void removeUpdate(DocumentEvent e) {
                    updateApplyChangesButton();
                }
            });

            String databaseLabel = AdminLocalization.getInstance().getString(
                    "net.lorrerel.GUI.admin.server.SetProjectsRootNodeScreen.databasePathText");
            String assetLabel = AdminLocalization.getInstance().getString(
                    "net.lorrerel.GUI.admin.server.SetProjectsRootNodeScreen.assetPathText");
            // Call order decides row order: the database row comes first, then the asset row; each
            // row ends with a REMAINDER cell.
            addFolderPanel(databaseTextbox, databaseLabel);
            addFolderPanel(assetRootTextbox, assetLabel);

            gbConstraints = new GridBagConstraints();

            // The button sits alone on the last row. Weighty 1.0 gives that row all spare height,
            // and anchor NORTH keeps the button at its top, which keeps the form packed at the top
            // of the screen.
            gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gbConstraints.fill = GridBagConstraints.NONE;
            gbConstraints.anchor = GridBagConstraints.NORTH;
            gbConstraints.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gbConstraints.weighty = 1.0;

            applyChangesButton = new JButton(AdminLocalization.getInstance().getString(
                    "net.lorrerel.GUI.admin.saveButtonText"));
            applyChangesButton.setToolTipText(AdminLocalization.getInstance().getString(
                    "net.lorrerel.GUI.admin.saveButtonToolTip"));

            applyChangesButton.setEnabled(false);
            add(applyChangesButton, gbConstraints);

            applyChangesButton.addActionListener(new AbstractAction() {

                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent evt) {
                    setRootNode();
                }
            });

            // Started last, after applyChangesButton exists, because the text and enabled changes
            // made when loading finishes trigger listeners that use that button.
            loadDefaultPaths();
        }

        /**
         * True only if both fields hold at least one character; for example, database "x" with an
         * empty asset field gives false.
         */
        private void updateApplyChangesButton() {
            applyChangesButton.setEnabled(databaseTextbox.getText().length() > 0 &&
                    assetRootTextbox.getText().length() > 0);
        }

        /**
         * The construct step runs off the event thread and only reads the two properties into
         * worker fields. The finished step then copies them into the Swing fields.
         */
        private void loadDefaultPaths() {
            final ServerNode serverNode = getAdministrationModel().getServerNode();
            AvidSwingWorker loadDefaultPathes = new AvidSwingWorker() {

                // These worker fields carry the values from construct to finished, so the server
                // read and the UI update stay on separate threads.
                private String defaultDatabasePath;

                private String defaultAssetPath;

                public Object construct() throws Exception {
                    defaultAssetPath = serverNode.properties().getString(
                            ServerNode.DEFAULT_PROJECT_PATH);
                    defaultDatabasePath = serverNode.properties().getString(
                            ServerNode.DEFAULT_DATABASE_PATH);
                    return null;
                }

                @Override
                public void finished() {
                    // Text is set before the fields are enabled. The document listeners evaluate
                    // the new text first, and then enabling the database field sets the save
                    // button through the enabled listener.
                    databaseTextbox.setText(defaultDatabasePath);
                    assetRootTextbox.setText(defaultAssetPath);
                    databaseTextbox.setEnabled(true);
                    assetRootTextbox.setEnabled(true);
                }
            };
            loadDefaultPathes.start();

        }

        /**
         * Appends one complete row: a standard label, a text field and a browse button bound to
         * that same text field.
         */
        private void addFolderPanel(final JTextField textField, String labelText) {
            GridBagConstraints gbConstraints = AbstractAdminScreen
                    .getStandardLabelGridBagConstraints();

            JLabel itemLabel = new JLabel(labelText);
            add(itemLabel, gbConstraints);

            gbConstraints = new GridBagConstraints();
            gbConstraints.fill = GridBagConstraints.HORIZONTAL;
            gbConstraints.anchor = GridBagConstraints.WEST;
            gbConstraints.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            // Weightx 1.0 makes the text field absorb extra width, while the browse button below
            // uses weightx 0.0 and keeps its natural size.
            gbConstraints.weightx = 1.0;

            add(textField, gbConstraints);

            gbConstraints = new GridBagConstraints();

            gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gbConstraints.anchor = GridBagConstraints.WEST;
            gbConstraints.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gbConstraints.fill = GridBagConstraints.NONE;
            gbConstraints.weightx = 0.0;

            mBrowseButton = new JButton(new SmbBrowseAction(textField));
            mBrowseButton.setEnabled(true);
            add(mBrowseButton, gbConstraints);
        }

        private void setRootNode() {
            // Both paths and the server node are captured on the event thread before the worker
            // starts, so the background step does not read Swing components.
            final String databasePath = databaseTextbox.getText();
            final String assetPath = assetRootTextbox.getText();
            final ServerNode serverNode = getAdministrationModel().getServerNode();
            new AdminSwingWorker(SetProjectsRootNodeMenuItem.this, this) {

                // A NodeAccessor anonymous subclass with no overrides, used here only to call
                // validateFileTransferPath.
                private final NodeAccessor accessor = new NodeAccessor() {};

                public Object construct(ResponseHandler responseHandler) throws Exception {
                    // Both empty-path checks throw an AssertionError carrying the same localized
                    // message, before any server call is made.
                    if (databasePath.length() == 0) {
                        throw new AssertionError(AdminLocalization.getInstance().getString(
                                "net.lorrerel.GUI.admin.server.SetProjectsRootNodeScreen.errorNoRootNode"));
                    }
                    if (assetPath.length() == 0) {
                        throw new AssertionError(AdminLocalization.getInstance().getString(
                                "net.lorrerel.GUI.admin.server.SetProjectsRootNodeScreen.errorNoRootNode"));
                    }
                    Map values = new HashMap();
                    // Only the asset path is passed to this validation. It runs before anything is
                    // written, so if it throws, neither property is changed.
                    accessor.validateFileTransferPath(serverNode, assetPath);

                    values.put(ServerNode.DEFAULT_PROJECT_PATH, assetPath);
                    values.put(ServerNode.DEFAULT_DATABASE_PATH, databasePath);

                    // Both keys go to the server in a single setAll call instead of two separate
                    // writes.
                    serverNode.properties().setAll(values);
                    return null;
                }

                public void finished() {
                    ShowMessageDialogInvoker
                            .handleSuccess(SetProjectsRootNodeScreen.this, AdminLocalization
                                    .getInstance()
                                    .getString(
                                            "net.lorrerel.GUI.admin.server.SetProjectsRootNodeScreen.successfullyChangedMessage"));
                    // Reloads from the server so the fields show the values it now stores.
                    loadDefaultPaths();

                }
            }.start();

        }
    }
}
