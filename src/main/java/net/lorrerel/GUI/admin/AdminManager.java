package net.lorrerel.GUI.admin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.admin.event.AdminTaskListener;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.jndi.JNDIUtilities;

/*******************************************************************************************************
 * <p>
 * This class manages the admin functionality The management consists of
 * handling AdminMenuItem objects like admin tasks and admin folder objects.
 * It also manages listeners to the admin tasks and establishes the main admin
 * pane.
 *
 * This class is a singleton.
 */
public final class AdminManager
{
    private List defaultGroups;
    private List adminTaskListeners = new ArrayList();
    private static final AdminManager instance = new AdminManager();
    private AdminRootPanel rootPanel;
    private AdminPane mainAdminPane;
    
    /**
     * Logger for this class.
     */
    private static final Logger LOG = Logger
            .getLogger(AdminManager.class.getName());
    
    /****************************************************************************************************
     * private Constructor 
     */
    private AdminManager(){
    }
    
    /****************************************************************************************************
     * Set the root pane 
     */
    void setRootPane(AdminRootPanel rootPanel){
        this.rootPanel = rootPanel;
    }
    
    /****************************************************************************************************
     * This method returns always the same instance of this class (
     * singleton )
     *
     * @return the only instance of this class
     */
    public static final AdminManager getInstance(){
        return instance;
    }
    
    /****************************************************************************************************
     * Get the groups, loading them from the configuration on first use.
     */
    List<AbstractMenuScreen> getDefaultGroups(){
        // Loading happens once and the list is cached for the life of the singleton; nothing here
        // reloads it, and the check is unsynchronized.
        if (defaultGroups == null){
            defaultGroups = getGroupsFromConfiguration();
        }
        
        return defaultGroups;
    }
    
    /****************************************************************************************************
     * Get the groups from the configuration store 
     */
    private List<ConfigurationMenuScreen> getGroupsFromConfiguration(){
        try{
            Configuration configuration = Configuration.getInstance();
            List<ConfigurationMenuScreen> result;
            // The configuration object doubles as the lock, so the root context and the group list
            // are read without another thread changing the configuration in between.
            synchronized (configuration){
                Context rootContext = configuration.getRootContext();
                List<Context> groups = JNDIUtilities.listContexts(rootContext, "net.lorrerel.GUI.admin.groups");
                result = new ArrayList<ConfigurationMenuScreen>(groups.size());
                String[] groupNamesInOrder = new String[] {
                        "net.lorrerel.GUI.admin.groups.project",
                        "net.lorrerel.GUI.admin.groups.server",
                        "net.lorrerel.GUI.admin.groups.ccs",
                        "net.lorrerel.GUI.admin.groups.site_settings",
                        "net.lorrerel.GUI.admin.groups.application_settings",
                        "net.lorrerel.GUI.admin.groups.wgservices"
                };
                
                // Groups listed here are shown first and in this order; a name missing from the
                // configuration is logged and skipped, not treated as an error.
                for (String groupName : groupNamesInOrder){
                    Context group = findContextByName(groups, groupName);
                    if (group == null){
                        // not found - skip
                        LOG.warning("Didn't find Admin group " + groupName + " - skipping it.");
                        continue;
                    }
                    LOG.info("Load Admin group " + groupName);
                    // Removing the matched group means the second loop only adds groups not named
                    // in the fixed order, so no group appears twice.
                    groups.remove(group);
                    try{
                        result.add(new ConfigurationMenuScreen(group));
                    }catch (NamingException ex){
                        LOG.severe("Failed " + ex.toString());
                    }
                }
                // add all remaining in arbitrary order
                for (Context group : groups){
                    String groupName = group.getNameInNamespace();
                    LOG.info("Load Admin group " + groupName);
                    try{
                        result.add(new ConfigurationMenuScreen(group));
                    }catch (NamingException ex){
                        LOG.severe("Failed " + ex.toString());
                    }
                }
            }
            return result;
        }catch (NamingException ex){
            // A naming failure outside a single group, such as listing the root context, is
            // treated as impossible and ends the call with an AssertionError instead of returning
            // a partial list.
            throw new AssertionError(ex);
        }
    }
    
    /****************************************************************************************************
     * Find the context with the given name in namespace
     */
    private Context findContextByName(List<Context> contexts, String nameInNamespace) throws NamingException{
        
        Iterator<Context> itr = contexts.iterator();
        while (itr.hasNext()){
            Context cur = itr.next();
            // Comparison is on the full name in the namespace, which is case-sensitive; the first
            // match wins.
            if (cur.getNameInNamespace().equals(nameInNamespace) == true){
                return cur;
            }
        }
        return null;
    }
    
    /****************************************************************************************************
     * Screen loaded from a configuration.
     */
    private static class ConfigurationMenuScreen extends AbstractMenuScreen{
        private String displayName;
        private String shortDescription;
        
        /****************************************************************************************************
         * Create
         */
        public ConfigurationMenuScreen(Context context) throws NamingException{
            // Both lookups are required: if either name is missing, the NamingException reaches
            // the caller and the whole group is dropped.
            this.displayName = (String)context.lookup("displayName");
            this.shortDescription = (String)context.lookup("shortDescription");
            try{
                List<AdminMenuItem> tasks = JNDIUtilities.listObjects(context, "tasks", AdminMenuItem.class);
                List<AdminMenuItem> nativeTasks = new ArrayList<AdminMenuItem>();
                List<AdminMenuItem> pluginTasks = new ArrayList<AdminMenuItem>();
                for (AdminMenuItem task : tasks){
                    if (task instanceof SeparatorTask == false){
                        LOG.info("Loaded task " + task.getDisplayName());
                    }
                    // Tasks whose class lives in one of these two package trees count as native
                    // and come before all other tasks, keeping their relative order within each
                    // list.
                    if (task.getClass().getPackage().getName().startsWith("com.dratetro.workgroup") == true || task.getClass().getPackage().getName().startsWith("net.lorrerel.GUI") == true){
                        nativeTasks.add(task);
                    }else{
                        pluginTasks.add(task);
                    }
                }
                addAllTasks(nativeTasks);
                addAllTasks(pluginTasks);
            }catch (NameNotFoundException ex){
                // tasks not found in context --
                // just do nothing
            }
        }
        
        /****************************************************************************************************
         * Get the display name 
         */
        public String getDisplayName(){
            return this.displayName;
        }
        
        /****************************************************************************************************
         * Get the short description
         */
        @Override
        public String getShortDescription(){
            return this.shortDescription;
        }
        
    }
    
    /****************************************************************************************************
     * Sets the passed pane as the active AdminPane.
     *
     * @param adminPane
     */
    void updateView(final AdminPane adminPane){
        
        // The root panel is a Swing component, so the update must run on the event dispatch
        // thread; off that thread it is queued instead of run directly.
        if (SwingUtilities.isEventDispatchThread() == true){
            updateView_intern(adminPane);
        }else{
            SwingTask.invokeLater(new Runnable() {
                
                @Override
                public void run(){
                    updateView_intern(adminPane);
                }
            });
        }
    }
    
    /****************************************************************************************************
     * Sets the passed pane as the active AdminPane.
     *
     * @param adminPane
     */
    private void updateView_intern(AdminPane adminPane){
        // Nothing happens until an AdminRootPanel has registered itself, so early calls are
        // dropped.
        if (rootPanel != null){
            this.rootPanel.updateView(adminPane);
        }
    }
    
    /****************************************************************************************************
     * Sets the passed pane as the active AdminPane and shows the passed task.
     *
     * @param adminPane
     * @param task
     */
    void updateView(AdminPane adminPane, AdminMenuItem task){
        
        // Unlike the one-argument form, this runs on the calling thread, and a null task is
        // ignored.
        if (rootPanel != null && task != null){
            this.rootPanel.updateView(adminPane, task);
        }
    }
    
    /****************************************************************************************************
     * This method returns the default pane, the server group
     */
    public AdminPane getMainAdminPane(){
        // Created lazily on first use and then reused, so every caller gets the same pane.
        if (this.mainAdminPane == null){
            this.mainAdminPane = new AdminServerPane();
        }
        return this.mainAdminPane;
    }
    
    /****************************************************************************************************
     * This method show the admin view for the passed task.
     */
    public void showAdminMenuItem(AdminMenuItem task){
        updateView(getMainAdminPane(), task);
    }
    
    /****************************************************************************************************
     * This method adds a AdminTaskListener to the list of listeners that will be
     * informed when a admin task is opend or closed
     *
     * @param anAdminTaskListener
     * listener to be added
     */
    public synchronized void addAdminTaskListener(AdminTaskListener anAdminTaskListener){
        adminTaskListeners.add(anAdminTaskListener);
    }
    
    /****************************************************************************************************
     * This method removes the passed AdminTaskListener from the list of listeners
     * that will be informed when a admin task is opend or closed
     *
     * @param anAdminTaskListener
     * listener to be removed
     */
    public synchronized void removeAdminTaskListener(AdminTaskListener anAdminTaskListener){
        adminTaskListeners.remove(anAdminTaskListener);
    }
    
    /****************************************************************************************************
     * calls the taskOpened method in all AdminTaskListeners
     */
    void fireAdminTaskOpened(AdminMenuItem task){
        if (task == null){
            return;
        }
        // Listeners are walked without the lock used by add and remove, so adding or removing one
        // during notification can throw ConcurrentModificationException.
        Iterator it = adminTaskListeners.iterator();
        while (it.hasNext()){
            AdminTaskListener tempAdminTaskListener = (AdminTaskListener)it.next();
            tempAdminTaskListener.taskOpened(task);
        }
    }
    
    /****************************************************************************************************
     * calls the taskClosed method in all AdminTaskListeners
     */
    void fireAdminTaskClosed(AdminMenuItem task){
        if (task == null){
            return;
        }
        Iterator it = adminTaskListeners.iterator();
        while (it.hasNext()){
            AdminTaskListener tempAdminTaskListener = (AdminTaskListener)it.next();
            tempAdminTaskListener.taskClosed(task);
        }
        // log out the projects in the current project list
        // -- do this in a background thread
        final AdministrationModel adminModel = AdministrationModel.getInstance();
        final ServerNode serverNode = adminModel.getServerNode();
        new AvidSwingWorker()
        {
            @Override
            public Object construct() throws Exception{
                adminModel.logoutAllProjects(serverNode);
                return null;
            }
            
            @Override
            public void finished(){
                // no action is needed
            }
        }.start();
    }
}
