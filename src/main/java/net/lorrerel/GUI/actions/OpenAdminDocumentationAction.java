package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import net.lorrerel.GUI.WindowManager;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.event.AdministrationEvent;
import net.lorrerel.GUI.admin.event.AdministrationModelAdapter;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.platf.basic.IconResourceLazyValue;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.JXDK.ServerNode;

/**
 * Enabled state follows the administration model's server: it is switched on only when a server
 * node is connected.
 */
public class OpenAdminDocumentationAction extends AbstractGUIAction {
    private static final String ICON_RESOURCE = "images/icon_help.png";
    private static final String LARGE_ICON_RESOURCE = "images/icon_help_large.png";

    private final String documentSource;
    private final String fallbackHelpSet;

    public OpenAdminDocumentationAction() {
        this("Documentation/index.html", null, null);
    }

    /**
     * Creates action.
     * 
     * @param documentSource The address at which this document can be found on the server. e.g. <code>Docs/index.html</code>.
     * @param name The name of the action.
     * @param fallbackHelpSet In case the document cannot be found remotely, fallback to the locally defined helpset with this id. If <code>null</code>
     *            an error dialog will be shown.
     */
    public OpenAdminDocumentationAction(String documentSource, String name, String fallbackHelpSet) {
        this.documentSource = documentSource;
        this.fallbackHelpSet = fallbackHelpSet;
        putValue(SMALL_ICON, new IconResourceLazyValue(ICON_RESOURCE));
        putValue("LargeIcon", new IconResourceLazyValue(LARGE_ICON_RESOURCE));
        setShowsDialog(true);
        if (name != null) {
            setName(name);
        } else { // default
            setName(AdminLocalization.getInstance().getString("net.lorrerel.GUI.actions.OpenAdminDocumentationAction.Name"));
        }
        // remember server changes
        AdministrationModel.getInstance().addListener(new AdministrationModelAdapter() {
            public void connectionChanged(AdministrationEvent event) {
                if (event.isServerChanged()) {
                    setEnabled(AdministrationModel.getInstance().getServerNode() != null);
                }
            }
        });
    }

    public void actionPerformed(ActionEvent e) {
        ServerNode serverNode = AdministrationModel.getInstance().getServerNode();
        // Without a connected server there is no host to build the documentation address from, so
        // the action does nothing.
        if (serverNode == null) {
            return;
        }

        Frame parent = null;
        if (e.getSource() instanceof Component) {
            parent = DialogUtilities.getFrame((Component) e.getSource());
        }
        // If the event source gives no frame, the first window of the WindowManager becomes the
        // dialog parent; that cast assumes it is a Frame.
        if (parent == null) {
            parent = (Frame) WindowManager.getInstance().getWindowAt(0);
        }
        setParentFrame(parent);

        // The server's display name is used as the host of the documentation address.
        OpenDocumentationAction.openWebsite(serverNode.getDisplayName(), documentSource, getParentFrame(), fallbackHelpSet);
    }

}
