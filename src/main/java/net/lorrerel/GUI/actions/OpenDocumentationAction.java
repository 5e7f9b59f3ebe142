package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import net.lorrerel.GUI.ApplicationLauncher;
import net.lorrerel.GUI.platf.basic.IconResourceLazyValue;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.common.Configuration;
import net.lorrerel.platform.PlatformManager;

public class OpenDocumentationAction extends AbstractNodeAction {

    private static final String ICON_RESOURCE = "images/icon_help.png";
    private static final String LARGE_ICON_RESOURCE = "images/icon_help_large.png";

    private final String documentSource;
    private final String fallbackHelpSet;
    /**
     * Read once when the class loads; in the admin client the action is enabled for any node, or
     * with no node at all.
     */
    private static boolean isAdmin = Configuration.getInstance().getBoolean(
            "net.lorrerel.GUI.actions.HelpAction.isAdminClient", false);

    public OpenDocumentationAction() {
        this("Documentation/index.html", null, null);
    }

    /**
     * Creates action.
     * 
     * @param documentSource
     *            The address at which this document can be found on the server. e.g. <code>Docs/index.html</code>.
     * @param name
     *            The name of the action.
     * @param fallbackHelpSet
     *            In case the document cannot be found remotely, fallback to the locally defined helpset with this id. If <code>null</code>
     *            an error dialog will be shown.
     */
    public OpenDocumentationAction(String documentSource, String name, String fallbackHelpSet) {
        this.fallbackHelpSet = fallbackHelpSet;
        this.documentSource = documentSource;
        putValue(SMALL_ICON, new IconResourceLazyValue(ICON_RESOURCE));
        putValue("LargeIcon", new IconResourceLazyValue(LARGE_ICON_RESOURCE));
        setShowsDialog(true);
        if (name != null) {
            setName(name);
        }
        if (isAdmin) {
            setEnabled(true);
        }
    }

    /**
     * Creates an ActionEnableChecker for this action. In this case the ActionEnableChecker that is created is a NodeFilterEnableChecker. In the
     * admin client the contained filter lets pass all nodes, otherwise only <code>DbNode</code>s whose project is connected.
     */
    protected ActionEnableChecker createEnableChecker() {
        return new NodeFilterEnableChecker(new ClassNodeFilter(DbNode.class) {

            public boolean accept(Node node) throws CommandFailedException {
                if (isAdmin) {
                    return true;
                }
                if (super.accept(node)) {
                    // Only DbNodes get here, so their project node is expected to exist; a
                    // disconnected project disables the action.
                    return JXDKUtilities.getProjectNode(node).isConnected();
                }
                return false;
            }

        }, false);
    }

    /**
     * Creates the <code>AsynchronousExecutor</code> for this action.
     */
    protected AsynchronousExecutor<Void> createAsynchronousExecutor(ActionEvent event) {
        return new OpenDocumentationActionExecutor(event);
    }

    /**
     * Implements a <code>AsynchronousExecutor</code> for the execution of the <code>OpenDocumentationAction</code>.
     */
    private class OpenDocumentationActionExecutor extends AsynchronousExecutor<Void> {

        public OpenDocumentationActionExecutor(ActionEvent event) {
            super(event);
        }

        // don't show dialog
        protected boolean showDialog(Component parent, Void preparedValue) {
            return true;
        }

        protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
            // The documentation is looked up on the server of the selected node's project.
            ProjectNode project = JXDKUtilities.getProjectNode(node);
            if (project == null) {
                throw new CommandFailedException("No project found for the selected node");
            }
            String serverName = project.getServerName();
            openWebsite(serverName, documentSource, getParentFrame(), fallbackHelpSet);
        }

    }

    /**
     * Checks if a given url is accessible.
     * 
     * @param url
     *            The url to check.
     * @return <code>true</code> if the content of the url could be retrieved.
     */
    static boolean checkAccessibility(String url) {
        URLConnection urlConnection = null;
        try {
        	urlConnection = new URL(url).openConnection();
        	// The values are in milliseconds, so connecting and reading each wait at most 5 s.
        	urlConnection.setConnectTimeout(5000);
        	urlConnection.setReadTimeout(5000);
            // getContent downloads the body, so a check costs a full request; any IOException,
            // including a timeout, counts as not accessible.
            return urlConnection.getContent() != null;
        } catch (IOException e) {
            return false;
        }
    }

    static void openWebsite(String serverName, String documentSource, final Frame parentFrame, final String fallbackHelpSet) {
    	StringBuilder url = new StringBuilder("http://");
    	url.append(serverName);
    	url.append("/");
    	url.append(documentSource);
        String urlString = url.toString();

        // We try for both entries on the server.
        String shortenedUrlString = urlString.endsWith(".html") ? urlString.substring(0, url.length() - 1) : urlString;
        // The checks make network calls on the calling thread; only the help-set fallback is
        // handed to the Swing thread.
        if (checkAccessibility(urlString)) {
            finallyOpen(parentFrame, urlString);

        }
        else if (checkAccessibility(shortenedUrlString)) {
            finallyOpen(parentFrame,  shortenedUrlString);
        }
        else if (fallbackHelpSet != null) {
            SwingTask.invokeLater(new Runnable() {

				public void run() {
		            AbstractGUIAction helpAction = HelpAction.createHelpSetAction(fallbackHelpSet);
		            if (helpAction != null) {
		            	// generate some random event...
		                helpAction.actionPerformed(new ActionEvent(parentFrame, 1, "openDocu"));
		            }
		            else {
		                ShowMessageDialogInvoker.handleException(parentFrame, new CommandFailedException("Could not open '" + url.toString() + "'"));
		            }
				}
            	
            });
        }
        else {
            ShowMessageDialogInvoker.handleException(parentFrame, new CommandFailedException("Could not open '" + url.toString() + "'"));
        }
    }

    private static void finallyOpen(Frame parentFrame, String urlString) {
        String[] commandline;
        if (PlatformManager.isWindows()) {
            // cmd /q /c start "URL"
            commandline = new String[] { "cmd",
                    "/q",
                    "\"/c start " + shellEncode(urlString) + "\"" }; // "&" is encoded, else it would be interpreted as a command separator
        }
        else if (PlatformManager.isMacOSX()) {
            // open foo.pdf
            commandline = new String[] { "open", urlString };
        }
        else {
            // Platforms other than Windows and Mac OS X throw instead of showing an error dialog.
            throw new UnsupportedOperationException("Unsupported OS for opening: " + urlString);
        }

        if (!ApplicationLauncher.startExternalApplication(commandline)) {
            ShowMessageDialogInvoker.handleException(parentFrame, new CommandFailedException("Could not open '" + urlString + "'"));
        }
    }

    /**
     * Encodes a shell command that shall be used in an "unquoted" context.
     * 
     * @param urlString
     *            The url to encode.
     * @return The url with every "&amp;" escaped.
     */
    private static String shellEncode(String urlString) {
        // replaceAll uses a regex, and "&" and "^&" carry no special meaning there, so each "&"
        // becomes "^&", e.g. "a&b" gives "a^&b".
        String encoded = urlString.replaceAll("&", "^&");
        return encoded;
    }

}
