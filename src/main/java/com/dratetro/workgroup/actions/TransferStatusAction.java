package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.util.AvProjectNodeFilter;
import com.dratetro.workgroup.tm.TmUtil;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.actions.AbstractNodeSelectionAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.search.model.SearchUtilities;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.HistoryNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.VirtualNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Log;
import net.lorrerel.common.PluginClassLoader;

/**
 * Opens the TM transfer status popup for the selected node through reflection, so the TM library
 * is needed only at runtime.
 */
public class TransferStatusAction extends AbstractNodeSelectionAction {
	

    /* The small and large icon image sources */
    private static final String ICON_RESOURCE =
        "images/icon_transfer_status.png"; //$NON-NLS-1$;
    private static final String LARGE_ICON_RESOURCE =
        "images/icon_transfer_status_large.png"; //$NON-NLS-1$;

	//load TM library if exists
	private static final Class tmClass;

    static {
		Class tempClass = null;

        try
        {
			// Loaded by the plug-in class loader; if it is absent or cannot be linked, tmClass
			// stays null and the action stays disabled.
			tempClass = Class.forName("com.dratetro.workgroup.tm.abutils",
				true,PluginClassLoader.getInstance());
        }
		catch( ClassNotFoundException | LinkageError ex )
		{
            Log.writeError("TransferStatusAction, ERROR: TM library could not be loaded!");
			Log.write( ex );
		}

		tmClass = tempClass;
    }

    /*
     * Creates this action with its small and large icons
     */
    public TransferStatusAction() {

		super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);

		setShowsDialog(true);

		//disabled when the TM library is not available
		this.setEnabled(tmClass != null);
	}

    protected String getNameLocalizationKey() {

        return "com.dratetro.workgroup.actions.TransferStatusAction.Name";
    }

    protected String getMnemonicLocalizationKey() {

        return "com.dratetro.workgroup.actions.TransferStatusAction.Mnemonic";
    }

    protected ActionEnableChecker createEnableChecker() {

		if (tmClass != null) {
			//only use this action when TM is turned on

			//only folders, files and links in a project, outside of
			//search results
			ClassNodeFilter classFilter = new ClassNodeFilter(FolderNode.class);
			classFilter.accept(FileNode.class);
			classFilter.accept(LinkNode.class);

			//reject history, virtual and deleted items folder base
			classFilter.reject(HistoryNode.class);
			classFilter.reject(VirtualNode.class);
			classFilter.reject(DeletedItemsFolderBaseNode.class);

			NodeFilter enableFilter = Filters.and(
                new AvProjectNodeFilter(classFilter),
                Filters.not(SearchUtilities.SEARCH_NODE_FILTER));

			return new NodeFilterEnableChecker(enableFilter,false);
		}

		// Without the TM library there is no enable checker at all.
		return null;
    }

	//launch the TM status popup (JTM)
	public static void launchTMStatus(Node node) {

		try {
            //if TM is not configured say so
			String serverlist = null;
			serverlist = TmUtil.getTmUIConfig(DbNode.class.
				cast(node));

			// An empty or missing TM server list means TM is not configured; the user sees an
			// error and nothing is launched.
			if (serverlist == null || serverlist.equals("")) {
			    Log.writeError("TM Action Plug-in, ERROR: TM settings not configured.");
                // The dialog is shown on the event thread, as this runs on a worker.
                SwingTask.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(
                            SelectionManager.getInstance().getFocusedFrame(), GuiLocalization.getInstance().getString
                            ("com.dratetro.workgroup.actions.TransferStatusAction.HostConfigError"),
                            GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.Error"),
                            JOptionPane.ERROR_MESSAGE);
                    }
                });

				return;
			}

            ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
            String servername = projectNode.getServerName();

			UserNode user = projectNode.getCurrentUser();
            // The user argument is formed as server name, a semicolon, then user name.
            String username = servername +";"+user.getName();
			//call with reflection so that the other jars arent needed
			Class[] argclasses = {String.class, String.class, Integer.class,Frame.class};

			// The signature has to match exactly: String, String, Integer, Frame, in that order.
			final Method m = tmClass.getDeclaredMethod("tmStatusPopup",argclasses);

			final Object[] argvals = {serverlist,username,
								TmUtil.getTmUIRefreshInterval(DbNode.class.
																cast(node)),
                                SelectionManager.getInstance().getFocusedFrame()};

			// A static method, so the target is null. The popup window is created on the event
			// thread; the wait lets its failures reach the handler below.
			SwingTask.invokeAndWait(new Callable<Object>() {
				public Object call() throws Exception {
					return m.invoke(null,argvals);
				}
			});
		}
		catch(Throwable err) {
			Log.writeError("TransferStatusAction, Caught error launching window...");
			Log.write(err);
			ShowMessageDialogInvoker.handleException(
                SelectionManager.getInstance().getFocusedFrame(), err);
		}
	}

    public static void showDialog(Node n) {
        // On the event thread the launch moves to a worker so server lookups do not freeze the UI;
        // off the event thread it runs directly.
        if(SwingUtilities.isEventDispatchThread()) {
            new LaunchWindowJob(n).start();
        } else {
            launchTMStatus(n);
        }
    }

	public void actionPerformed(ActionEvent e) {
        // Only the first selected node is used.
        showDialog(getSelectedNodes().get(0));
	}

    private static class LaunchWindowJob extends AvidSwingWorker {
        private final Node refNode;

        public LaunchWindowJob(final Node refNode) {
            this.refNode = refNode;
        }

        public Object construct() throws Exception {
            launchTMStatus(refNode);
            return null;
        }

        public void finished() {}
    }
}
