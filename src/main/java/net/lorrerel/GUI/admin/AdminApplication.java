package net.lorrerel.GUI.admin;

import java.awt.Image;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.WindowManager;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.util.ApplicationLifecycle;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.common.Configuration;

import org.jetbrains.annotations.NonNls;

/**
 * Admin client application class.
 */
public class AdminApplication extends Application<Object> {

    /**
     * Protected constructor.
     */
    protected AdminApplication() {
        // empty
    }

    /**
     * Factory method for creating a new <code>Application</code>.
     *
     * @return the new application.
     */
    public static synchronized Application createApplication() {
        // Settings are written into the shared Configuration before any window exists, so later
        // readers see the admin values.
        Application application = new AdminApplication();

        //General adjustments
        Configuration.getInstance().put("net.lorrerel.GUI.actions.HelpAction.isAdminClient", true); //HelpManager
        Configuration.getInstance().put("net.lorrerel.GUI.actions.HelpAction.helpSetFilterRegEx", ".*(A|a)dmin.*");
        // One value used for every platform key, so the admin client looks the same on every OS.
        String keyA = "97";
        Configuration.getInstance().put("net.lorrerel.JXDK.LicenseClass.macOS", keyA);
        Configuration.getInstance().put("net.lorrerel.JXDK.LicenseClass.linux", keyA);
        Configuration.getInstance().put("net.lorrerel.JXDK.LicenseClass.solaris", keyA);
        Configuration.getInstance().put("net.lorrerel.JXDK.LicenseClass.irix", keyA);
        Configuration.getInstance().put("net.lorrerel.JXDK.LicenseClass.default", keyA);

        // Copied only when set and not empty; otherwise the general main frame title is kept.
        String title = Configuration.getInstance().getString("net.lorrerel.GUI.admin.AdminMainFrame.title", "");
        if (!title.equals("")) {
            Configuration.getInstance().put("net.lorrerel.GUI.MainFrame.title", title);
        }

        String icon = Configuration.getInstance().getString("net.lorrerel.GUI.MainFrame.adminIconResource", "");
        if (!icon.equals("")) {
            Configuration.getInstance().put("net.lorrerel.GUI.MainFrame.iconResource", icon);
        }

        // Copied only when set, so the general splash is kept otherwise.
        Image splash = Configuration.getInstance().get(Image.class, "net.lorrerel.GUI.admin.AdminMain.splash");
        if (splash != null) {
            Configuration.getInstance().put("net.lorrerel.GUI.Application.splash", splash);
        }

        return application;
    }

    /**
     * Overriden from super to initialize an <code>AdminFrame</code>.
     *
     * @param parameter optional parameter; can be <code>null</code>.
     */
    public Window createMainWindow(Object parameter) throws InvocationTargetException, InterruptedException {
        //If we are called from outside the AWT thread, execute work in the AWT event dispatch thread.
        return SwingTask.invokeAndWait(new Callable<Window>() {
            public Window call() throws Exception {
                return new AdminFrame();
            }
        });
    }

    /**
     * At this time, the AdminApplication does not support intercepting new commands.
     * @return always <code>false</code>.
     */
    @NonNls
    public boolean allowInterceptingWindow() {
        return false;
    }

    /**
     * First, stores current login status. Then, implements a special "all
     * user logout" hook that logs out all users from server.
     */
    @NonNls
    protected void registerExitHook() {
        final AdministrationModel model = AdministrationModel.getInstance();
        WindowManager.getInstance().addExitHook(new ApplicationLifecycle.ExitHook() {

            /** Server node field. */
            private ServerNode server;
            /** Project node field. */
            private ProjectNode project;

            /**
             * Initializes server and project fields.
             */
            public void prepareExit() {
                server = model.getServerNode();
                project = model.getProjectNode();
            }

            /**
             * All users logout.
             *
             * @param handler response handler.
             * @throws CommandFailedException when command failed.
             * @throws OperationVetoException when operation is vetoed.
             */
            public void exit(ResponseHandler handler) throws CommandFailedException, OperationVetoException {
                AdministrationModel.logoutAll(handler, server, project);
            }
        });
    }
}
