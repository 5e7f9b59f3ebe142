/*
 * Installs the workgroup client's customizations into the host application when the startup hook
 * runs. Before startPlugin returns, it sets up a layered icon factory, extra UIManager tree icons,
 * a native drag-and-drop flavor mapping, the tree renderer and comparator, and the view factories.
 * A task queued through SwingTask.invokeLater later adds the message popup listener, an optional
 * logon window, the overriding action registrations and action enablement. A static flag turns
 * later startPlugin calls into no-ops once a run has completed. The nested IconFactory asks the
 * application's plugin icon mutator first and falls back to the ordered mutator list handled by
 * DefaultIconFactory.
 */
package com.dratetro.workgroup;

import com.dratetro.workgroup.abplugins.filter.MimeTypeFilterController;
import com.dratetro.workgroup.actions.ActionEnableHandler;
import com.dratetro.workgroup.actions.AvNewFolderAction;
import com.dratetro.workgroup.actions.AvPasteAction;
import com.dratetro.workgroup.actions.AvRollbackAction;
import com.dratetro.workgroup.actions.LoggerViewAction;
import com.dratetro.workgroup.actions.MoveToAction;
import com.dratetro.workgroup.gui.datatransfer.ExternalNodeTransferable;
import com.dratetro.workgroup.gui.datatransfer.ExternalTransferableFactory;
import com.dratetro.workgroup.gui.logon.LogonWindow;
import com.dratetro.workgroup.gui.tree.AvNodeTreeCellRendererFactory;
import com.dratetro.workgroup.gui.tree.AvTreeNodeComparator;
import com.dratetro.workgroup.gui.util.associations.WorkgroupBaseIconMutator;
import com.dratetro.workgroup.gui.util.associations.WorkgroupIconMutator;
import com.dratetro.workgroup.gui.view.ViewKeyConstants;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorMap;
import java.awt.datatransfer.SystemFlavorMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.UIManager;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.StartupHookPlugin;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.actions.CreateLinkAction;
import net.lorrerel.GUI.actions.DeleteAction;
import net.lorrerel.GUI.actions.MessengerModule;
import net.lorrerel.GUI.actions.NewFolderAction;
import net.lorrerel.GUI.actions.PasteAction;
import net.lorrerel.GUI.actions.RenameAction;
import net.lorrerel.GUI.actions.RollbackAction;
import net.lorrerel.GUI.datatransfer.DefaultNodeTransferableFactory;
import net.lorrerel.GUI.eventhandler.MessageArrivePopupHandler;
import net.lorrerel.GUI.platf.basic.IconResourceLazyValue;
import net.lorrerel.GUI.tree.TreeUtilities;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.util.icons.CheckOutIconMutator;
import net.lorrerel.GUI.util.icons.ComparableIcon;
import net.lorrerel.GUI.util.icons.ConnectionStatusIconMutator;
import net.lorrerel.GUI.util.icons.DefaultIconFactory;
import net.lorrerel.GUI.util.icons.FavoriteIconMutator;
import net.lorrerel.GUI.util.icons.FileExistenceIconMutator;
import net.lorrerel.GUI.util.icons.FileStatusIconMutator;
import net.lorrerel.GUI.util.icons.IconMutator;
import net.lorrerel.GUI.util.icons.ImportIconMutator;
import net.lorrerel.GUI.util.icons.LinkIconMutator;
import net.lorrerel.GUI.util.icons.NativeFileIconMutator;
import net.lorrerel.GUI.util.icons.NodeStateColorIconMutator;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.connection.PropertyList;

import org.jetbrains.annotations.NonNls;

/**
 * StartupHook for the AW application.
 * <p/>
 * The following customization is done here
 * <ul>
 * <li>initial LoginWindow</li>
 * <li>overwrite icon mapping</li>
 * <li>menu actions for node</li>
 * </ul>
 *
 */
public class ClientStartupHook implements
        StartupHookPlugin
{
    /**
     * Used only by configFlavorMap, to report that the native drag-and-drop mapping could not be
     * installed.
     */
    private static Logger                             LOG              = Logger.getLogger(ClientStartupHook.class
                                                                               .getName());
    /**
     * Resource paths that configAdditionalResources wraps for UIManager. The connected and
     * not-connected archive icons name the same image file.
     */
    private final static String                       PROJECT_ARCHIVE_ICON_RESOURCE = "images/icon_archive.png"; //$NON-NLS-1$
    private final static String                       PROJECT_ARCHIVE_NOT_CONNECTED_ICON_RESOURCE = "images/icon_archive.png"; //$NON-NLS-1$
    private final static String                       PROJECT_ARCHIVE_FOLDER_ICON_RESOURCE        = "images/avid/icon_archive_folder.png"; //$NON-NLS-1$


    /**
     * Static, so the guard covers every instance of the hook. It is set only as the last step of
     * startPlugin, so if any earlier step throws, the next call runs the whole setup again.
     */
    private static boolean runThroughAlready = false;


    /* (non-Javadoc)
    * @see net.lorrerel.GUI.StartupHookPlugin#startPlugin(net.lorrerel.GUI.Application)
    */
    public void startPlugin(final Application application)
    {
        if (runThroughAlready) {
            return;
        }

        // These three steps run synchronously, so icons, UI resources and drag-and-drop flavors
        // exist before the deferred task below is queued.
        configIconFactory(application);
        configAdditionalResources();
        configFlavorMap();

        // The Runnable runs whenever SwingTask executes it, which can be after the tree and view
        // setup below and after startPlugin has returned. The actions are therefore registered
        // later than the rest of the configuration.
        SwingTask.invokeLater(new Runnable()
        {
            public void run()
            {
                MessengerModule.getInstance().addPropertyChangeListener(new MessageArrivePopupHandler());
                // The application keeps its own startup window unless it reports that the window
                // may be intercepted.
                if (application.allowInterceptingWindow()) {
                    application.setStartupWindow(new LogonWindow());
                }

                // Overrides are registered before ActionEnableHandler.apply runs within the same
                // task.
                configActions();
                ActionEnableHandler.apply();
            }
        });
        // The returned instance is discarded; the call is made only for the side effect of
        // obtaining the shared controller.
        MimeTypeFilterController.getInstance();
        TreeUtilities.setTreeCellRendererFactory(new AvNodeTreeCellRendererFactory());
        TreeUtilities.setTreeNodeComparator(new AvTreeNodeComparator());
        ViewKeyConstants.initViewFactories();

        // Marks the setup as done only after every synchronous step has succeeded.
        runThroughAlready = true;
    }

    /**
     * Register avid specific actions, which overwrite th AW business logic.
     */
    private void configActions()
    {
        // Each register call maps a library action class to the instance the factory should hand
        // out in its place.
        ActionManager.getActionFactory().register(PasteAction.class, new AvPasteAction());
        ActionManager.getActionFactory().register(RollbackAction.class, new AvRollbackAction());
        ActionManager.getActionFactory().register(NewFolderAction.class, new AvNewFolderAction());
        // The replacement RenameAction and CreateLinkAction are fully qualified because classes
        // with the same simple names are imported from the library package.
        ActionManager.getActionFactory().register(RenameAction.class, new
                com.dratetro.workgroup.actions.RenameAction());
        ActionManager.getActionFactory().register(CreateLinkAction.class, new
                com.dratetro.workgroup.actions.CreateLinkAction());
        // MoveToAction is registered under its own class, and DeleteAction is registered with a
        // fresh instance of the library class itself, not with a subclass.
        ActionManager.getActionFactory().register(MoveToAction.class, new MoveToAction());
        ActionManager.getActionFactory().register(DeleteAction.class, new DeleteAction());


        // example how to call another action in advance
        ActionManager.getActionFactory().getAction(LoggerViewAction.class);
    }

    /**
     * Register application specific additional properties.
     */
    private void configAdditionalResources()
    {
        // The icons are stored under custom Tree.* keys as IconResourceLazyValue wrappers instead
        // of being loaded here.
        UIManager.put("Tree.projectArchiveIcon",
                new IconResourceLazyValue(PROJECT_ARCHIVE_ICON_RESOURCE));
        UIManager.put("Tree.projectArchiveNotConnectedIcon",
                new IconResourceLazyValue(PROJECT_ARCHIVE_NOT_CONNECTED_ICON_RESOURCE));
        UIManager.put("Tree.projectArchiveFolderIcon",
                new IconResourceLazyValue(PROJECT_ARCHIVE_FOLDER_ICON_RESOURCE));
    }

    /**
     * define an IconFactory which is using the given plugin icon Mutator first,
     * followed by the list of workgroup Mutators.
     *
     * @param application the application providing the plugin icon mutator
     */
    private void configIconFactory(Application application)
    {
        // Replaces the global icon factory. The plugin mutator supplied by the application is
        // consulted first; the list order given here is the order handed to DefaultIconFactory.
        IconFactory.setInstance(
                new IconFactory(application.getPluginViewManager().getPluginIconMutator(),
                        Arrays.asList(
                                new WorkgroupBaseIconMutator(), new NativeFileIconMutator(),
                                new FileExistenceIconMutator(false),
                                new LinkIconMutator(), new FavoriteIconMutator(),
                                new WorkgroupIconMutator(), new FileStatusIconMutator(),
                                new ImportIconMutator(),
                                new NodeStateColorIconMutator(), new CheckOutIconMutator(),
                                new ConnectionStatusIconMutator()
                        )));
    }

    /**
     * init global dnd flavors, or show an error if this not possible
     */
    private void configFlavorMap()
    {
        // getDefaultFlavorMap is declared to return the FlavorMap interface, so the instanceof
        // check below is needed before the SystemFlavorMap setters can be used.
        FlavorMap map = SystemFlavorMap.getDefaultFlavorMap();
        // The external transferable factory is added whether or not the native mapping succeeds.
        DefaultNodeTransferableFactory.addFactory(new ExternalTransferableFactory());
        if (map instanceof SystemFlavorMap) {
            SystemFlavorMap systemMap = (SystemFlavorMap) map;
            // The mapping is set in both directions, flavor to native name and native name to
            // flavor, so the node-list flavor resolves both when data is exported and when it is
            // imported.
            systemMap.setNativesForFlavor(ExternalNodeTransferable.externalNodeListFlavor, new
                    String[]{"NODETRANSFER"}); //$NON-NLS-1$
            systemMap.setFlavorsForNative("NODETRANSFER", //$NON-NLS-1$
                    new DataFlavor[]{ExternalNodeTransferable.externalNodeListFlavor});
        } else {
            // Only logged. Startup continues without the native mapping.
            LOG.severe("Could not init native DnD flavors."); //$NON-NLS-1$
            LOG.severe("\"NodeSelection.externalNodeListFlavor\" is not supported"); //$NON-NLS-1$
            LOG.severe("\"PlatformFileSelection.uriListFlavor\" is not supported"); //$NON-NLS-1$
        }
    }

    /**
     * @return the display name of this plugin
     */
    @NonNls
    public String getDisplayName()
    {
        return "Avid Workgroup";
    }


    /**
     * A non-static inner class. It puts a single first-level mutator in front of the inherited
     * mutator chain.
     */
    class IconFactory extends DefaultIconFactory
    {
        private final IconMutator firstLevel;

        IconFactory(IconMutator firstLevel, List<? extends IconMutator> iconMutatorList)
        {
            super(iconMutatorList);
            this.firstLevel = firstLevel;
        }


        /**
         * Queries firstLevel with an empty PropertyList and a new flags map, ignoring the caller's
         * propertyMap, and passes null as the first argument of getIcon. A non-null icon wins
         * outright and is wrapped with an empty list. A null icon falls back to the inherited
         * lookup with the original arguments.
         */
        @Override
        public ComparableIcon getInternal(Node node, PropertyMap propertyMap,
                                          ComparableIcon defaultValue) throws CommandFailedException
        {
            PropertyMap map = new PropertyList();
            Map<String, Object> flags = new HashMap<String, Object>();
            flags = firstLevel.getMutatorFlags(node, map, flags);
            Icon icon = firstLevel.getIcon(null, flags);
            if (icon == null) {
                return super.getInternal(node, propertyMap, defaultValue);
            }
            return new ComparableIcon(Collections.emptyList(), icon);
        }
    }


}
