/*
 * Shows the admin area as a Swing panel with an info strip at the top and a content area in the
 * centre. The constructor registers the panel with AdminManager, sends message dialogs to it and
 * shows the main admin pane. setView shows a pane either as its own view or as striped rows of
 * task groups, whose buttons are added later by background workers. Clicking a button runs
 * setMenuItem, which builds the task's screen, swaps it in and fires closed and opened events
 * through AdminManager. currentTask and taskGroupAssignment are shared by these paths: the first
 * tracks which task counts as open, the second gives the info pane the group of the chosen task.
 */
package net.lorrerel.GUI.admin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import net.lorrerel.GUI.admin.components.AdminButton;
import net.lorrerel.GUI.admin.components.AntiAliasLabel;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.util.AdminMessageHandler;
import net.lorrerel.GUI.admin.util.MessageReceiver;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.layout.FlowScrollLayout;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.OperationVetoException;

/*******************************************************************************************************
 * <p>
 * this class is the main panel of all administration actions
 */
public class AdminRootPanel extends JPanel implements MessageReceiver
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Stripe colours for alternating group rows, read from UIManager once when the class loads, so
     * later look-and-feel changes do not reach them.
     */
    private static final Color bgColor = UIManager.getColor("Table.background");
    private static final Color bgColorDarker = UIManager.getColor("NodeTable.stripedModeColor");
    
    /**
     * Assigns all tasks to their group
     */
    private Map<AdminMenuItem, AdminTaskGroup> taskGroupAssignment = new HashMap<AdminMenuItem, AdminTaskGroup>();
    
    /**
     * The info pane
     */
    private JComponent topPanel = new JPanel(new GridBagLayout());
    
    /**
     * The content pane.
     */
    private JComponent contentPanel = new JPanel(new GridBagLayout());
    
    /**
     * The current admin task.
     */
    private AdminMenuItem currentTask;
    
    /**
     * The current admin screen
     */
    private AdminScreen currentScreen;
    
    // Names.
    
    static final String PANEL_NAME = "admin.root.panel";
    static final String INFO_PANEL_NAME = "admin.info.panel";
    static final String CONTENT_PANEL_NAME = "admin.content.panel";
    /**
     * Group and task prefixes get the trimmed display name appended; for example
     * TASK_BUTTON_PREFIX with a task named " Users " gives "admin.task.button.Users".
     */
    static final String GROUP_LABEL_PREFIX = "admin.task.group.label.";
    static final String GROUP_BUTTON_PANEL_PREFIX = "admin.task.group.button.panel.";
    static final String TASK_BUTTON_PREFIX = "admin.task.button.";
    
    /****************************************************************************************************
     * Creates a new instance of AdminRootPanel
     */
    public AdminRootPanel(){
        // Registration comes before setView so that AdminManager.updateView calls reach this
        // panel; the singleton holds one root panel, so a later AdminRootPanel replaces this one
        // there.
        AdminManager.getInstance().setRootPane(this);
        this.setName(PANEL_NAME);
        this.contentPanel.setName(CONTENT_PANEL_NAME);
        this.topPanel.setName(INFO_PANEL_NAME);
        this.setLayout(new BorderLayout());
        this.add(topPanel, BorderLayout.NORTH);
        this.add(contentPanel, BorderLayout.CENTER);
        // Message dialogs raised through ShowMessageDialogInvoker are handled against this panel,
        // whose getMessageParent supplies the content panel as parent.
        ShowMessageDialogInvoker.setMessageHandler(new AdminMessageHandler(this));
        // The first view is the main admin pane, which AdminManager creates lazily as an
        // AdminServerPane on first request.
        setView(AdminManager.getInstance().getMainAdminPane());
    }
    
    /****************************************************************************************************
     * This method sets the admin view component parameter as the content of this
     * panel. The old content will be removed.
     */
    private void setView(AdminPane adminPane){
        // Leaving for another pane closes the open task first; fireAdminTaskClosed notifies
        // listeners and also starts a background logout of all projects on the model's server
        // node.
        if (currentTask != null){
            AdminManager.getInstance().fireAdminTaskClosed(currentTask);
            this.currentTask = null;
        }
        Component view = null;
        try{
            // A group pane that shows its group view yields no component here; its content is
            // built from its groups further down.
            if (adminPane instanceof AdminGroupPane){
                AdminGroupPane localAdminPane = (AdminGroupPane)adminPane;
                if (localAdminPane.showGroupView() == false){
                    view = adminPane.getView();
                }else{
                    view = null;
                }
            }else{
                if (adminPane != null){
                    view = adminPane.getView();
                }else{
                    view = null;
                }
            }
        }catch (Throwable ex){
            // If building the view throws, the error is shown and the method returns before the
            // panels are cleared, so the previous content stays visible.
            String message = AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.AdminRootPanel.setView.errorMessage.couldNotInitialized", new Object[] { adminPane.getDisplayName() });
            ShowMessageDialogInvoker.handleException(AdminRootPanel.this, ex, message);
            return;
        }
        // Clearing happens only after the view was obtained; the content panel is made transparent
        // so the group stripes or the view's own background show.
        this.contentPanel.setBackground(null);
        this.contentPanel.setOpaque(false);
        this.contentPanel.removeAll();
        this.topPanel.removeAll();
        if (adminPane instanceof AdminInfoPane){
            AdminInfoPane adminInfoPane = (AdminInfoPane)adminPane;
            // No task is selected on a pane, so the info pane is asked for with neither group nor
            // task.
            Component infoPane = adminInfoPane.getInfoPane(null, null);
            if (infoPane != null){
                setInfoView(infoPane);
            }
        }
        if (adminPane instanceof AdminGroupPane){
            AdminGroupPane localAdminPane = (AdminGroupPane)adminPane;
            if (localAdminPane.showGroupView() == false){
                setInitialView(view);
            }else{
                setGroupView((AdminGroupPane)adminPane);
            }
        }else{
            // A null pane leaves the content area empty after the clearing above.
            if (adminPane != null){
                setInitialView(view);
            }
        }
        // Revalidation is needed after removeAll and add, otherwise the layout keeps the old
        // component sizes.
        this.refreshView();
    }
    
    /****************************************************************************************************
     * Refresh the view by revalidating and repainting.
     */
    private void refreshView(){
        this.revalidate();
        this.repaint();
    }
    
    /****************************************************************************************************
     * Update the view with the given admin pane.
     */
    public void updateView(AdminPane adminPane){
        this.setView(adminPane);
    }
    
    /****************************************************************************************************
     * Update the view with the given admin pane.
     */
    public void updateView(AdminPane adminPane, AdminMenuItem menuItem){
        
        this.setMenuItem(adminPane, menuItem);
    }
    
    /****************************************************************************************************
     * This method sets the view when the task pane has no groups
     */
    private void setInitialView(Component view){
        GridBagConstraints gc = new GridBagConstraints();
        // Fill BOTH with weight 1 in both directions makes the single view take the whole content
        // panel.
        gc.fill = GridBagConstraints.BOTH;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.weightx = 1;
        gc.weighty = 1;
        gc.gridx = 0;
        
        this.contentPanel.add(view, gc);
    }
    
    /****************************************************************************************************
     * This method sets the view when the task pane has groups.
     */
    private void setGroupView(AdminGroupPane adminPane){
        List<AbstractMenuScreen> groups = adminPane.getGroups();
        // With no groups the content area stays empty, as it was cleared by setView.
        if (groups == null){
            return;
        }
        
        GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.BOTH;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.weightx = 1;
        gc.weighty = 1;
        gc.gridx = 0;
        // A gridy of -1 is GridBagConstraints.RELATIVE, so each add goes below the previous one
        // and header and button rows alternate down a single column.
        gc.gridy = -1;
        gc.gridheight = groups.size();
        
        GridBagConstraints headerGc = new GridBagConstraints();
        headerGc.fill = GridBagConstraints.BOTH;
        headerGc.anchor = GridBagConstraints.NORTHWEST;
        headerGc.weighty = 1;
        headerGc.gridx = 0;
        headerGc.gridy = -1;
        
        JPanel groupViewPanel = new JPanel(new GridBagLayout());
        
        JScrollPane scrollPane = new NXNScrollPane(groupViewPanel);
        // Removes the top border.
        scrollPane.setViewportBorder(null);
        // Removes the border around the scroll pane.
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        // Make the scroll pane transparent
        scrollPane.setOpaque(false);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // Scrolls 20 pixels per arrow step instead of the default, which is small for rows of
        // large buttons.
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        
        for (int idx = 0; idx < groups.size(); idx++){
            if (idx == groups.size() - 1){
                gc.weighty = 1.0;
            }
            JPanel headerPanel = this.createGroupHeaderPanel(scrollPane, adminPane, groups.get(idx));
            JPanel buttonPanel = this.createGroupButtonPanel(scrollPane, adminPane, groups.get(idx));
            // Header and button panels of one group share the stripe colour chosen by the group's
            // index, so each group reads as one band.
            headerPanel.setBackground(this.getCurrentBackground(idx, adminPane));
            buttonPanel.setBackground(this.getCurrentBackground(idx, adminPane));
            groupViewPanel.add(headerPanel, headerGc);
            groupViewPanel.add(buttonPanel, gc);
        }
        
        // fill the space between the top task groups and the last entry
        groupViewPanel.setBackground(this.getCurrentBackground(groups.size(), adminPane));
        
        this.setInitialView(scrollPane);
    }
    
    /****************************************************************************************************
     * get the correct background color
     */
    private Color getCurrentBackground(int row, AdminPane adminPane){
        boolean infoPanePresent = adminPane instanceof AdminInfoPane;
        // Parity flips when an info pane exists, because the info strip is painted darker; without
        // it row 0 gets the darker colour (0 % 2 == 0), with it row 0 gets the lighter one (0 % 2
        // != 1).
        return row % 2 == (infoPanePresent ? 1 : 0) ? bgColorDarker : bgColor;
    }
    
    /****************************************************************************************************
     * This method sets the information pane, if an AdminPane is available and
     * offers it
     */
    private void setInfoView(Component infoPane){
        GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.WEST;
        gc.weightx = 1;
        gc.weighty = 0;
        gc.gridx = 0;
        gc.gridy = -1;
        
        // Always darker, which is why getCurrentBackground starts the group stripes on the lighter
        // colour when an info pane is present.
        infoPane.setBackground(bgColorDarker);
        this.topPanel.add(infoPane, gc);
    }
    
    /****************************************************************************************************
     * This method sets the view for admin task
     *
     * @param adminPane
     * the active pane
     * @param menuItem
     * the selected MenuItem
     */
    private void setMenuItem(AdminPane adminPane, AdminMenuItem menuItem){
        // Only a different task is closed here; choosing the open task again fires no closed
        // event, but the opened event below fires again.
        if (currentTask != null && currentTask.equals(menuItem) == false){
            AdminManager.getInstance().fireAdminTaskClosed(currentTask);
            this.currentTask = null;
        }
        Component view = null;
        try{
            // Creating the screen may throw anything, so Throwable is caught to keep a bad task
            // from breaking the admin panel.
            view = menuItem.createScreen();
        }catch (Throwable ex){
            // A veto is recognised only through the exception's cause; the current content stays
            // on screen and is simply refreshed.
            if (ex.getCause() instanceof OperationVetoException){
                // the operation was vetoed - just refresh the view
                this.refreshView();
                return;
            }else{
                // show the pane again
                String message = AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.AdminRootPanel.setView.errorMessage.couldNotInitialized", new Object[] { menuItem.getDisplayName() });
                ShowMessageDialogInvoker.handleException(AdminRootPanel.this, ex, message);
                // After reporting the error the pane itself is shown again through setView,
                // replacing whatever task screen was there.
                setView(adminPane);
                return;
            }
        }
        // A task that returns no screen changes nothing on screen and fires no opened event.
        if (view == null){
            return;
        }
        this.contentPanel.setBackground(null);
        this.contentPanel.removeAll();
        this.topPanel.removeAll();
        if (adminPane instanceof AdminInfoPane){
            AdminInfoPane infoPane = (AdminInfoPane)adminPane;
            // The group comes from the button that showed the task; a task never added through a
            // group button, such as one passed to AdminManager.showAdminMenuItem, gets null here.
            Component infoView = infoPane.getInfoPane(taskGroupAssignment.get(menuItem), menuItem);
            if (infoView != null){
                setInfoView(infoView);
            }
        }
        this.insertScreen(this.contentPanel, view);
        this.refreshView();
        
        // The opened event fires only after the screen is inserted and laid out, and currentTask
        // is set afterwards so later switches fire the matching closed event.
        AdminManager.getInstance().fireAdminTaskOpened(menuItem);
        this.currentTask = menuItem;
        
        // Screens that implement AdminScreen are told to load their data from the shared model
        // only after they are visible; other components get no such call and clear currentScreen.
        if (view instanceof AdminScreen){
            this.currentScreen = (AdminScreen)view;
            this.currentScreen.open(AdministrationModel.getInstance());
        }else{
            this.currentScreen = null;
        }
    }
    
    /****************************************************************************************************
     * This method inserts the screen into the given container.
     */
    private void insertScreen(Container container, Component view){
        GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.BOTH;
        gc.gridy = -1;
        gc.anchor = GridBagConstraints.NORTH;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        gc.gridx = 0;
        // This overrides the RELATIVE value set above, so the screen is always placed in row 1 of
        // the container.
        gc.gridy = 1;
        container.add(view, gc);
    }
    
    private JPanel createGroupHeaderPanel(JScrollPane scrollPane, AdminGroupPane adminPane, AdminTaskGroup group){
        // Left-aligned flow layout tied to the scroll pane, holding one bold label with the
        // group's display name.
        FlowScrollLayout headerLayout = new FlowScrollLayout(FlowLayout.LEFT);
        headerLayout.setScrollPane(scrollPane);
        JPanel headlinePanel = new JPanel();
        headlinePanel.setLayout(headerLayout);
        
        JLabel label = new AntiAliasLabel(group.getDisplayName());
        label.setName(GROUP_LABEL_PREFIX + group.getDisplayName().trim());
        Font f = label.getFont();
        label.setFont(f.deriveFont(Font.BOLD));
        headlinePanel.add(label);
        
        return headlinePanel;
    }
    
    private JPanel createGroupButtonPanel(final JScrollPane scrollPane, final AdminGroupPane adminPane, final AdminTaskGroup group){
        // The panel is returned empty straight away; buttons appear only when the worker below
        // finishes, so a group row can briefly show no buttons.
        final List<AdminMenuItem> tasks = group.getTasks();
        
        FlowScrollLayout layout = new FlowScrollLayout(FlowLayout.LEFT);
        layout.setScrollPane(scrollPane);
        final JPanel buttonPanel = new JPanel();
        buttonPanel.setName(GROUP_BUTTON_PANEL_PREFIX + group.getDisplayName().trim());
        buttonPanel.setLayout(layout);
        
        // check the tasks in the background, then add a button for each valid one
        new AvidSwingWorker<List<AdminMenuItem>>()
        {
            
            @Override
            public List<AdminMenuItem> construct() throws Exception{
                // Keeps every task that is not a VetoableAdminTask, plus each vetoable task whose
                // isValid returns true, in the group's original order.
                List<AdminMenuItem> items = new ArrayList<AdminMenuItem>();
                for (AdminMenuItem task : tasks){
                    boolean isValid = true;
                    if (task instanceof VetoableAdminTask){
                        isValid = ((VetoableAdminTask)task).isValid();
                    }
                    if (isValid){
                        items.add(task);
                    }
                }
                return items;
            }
            
            @Override
            public void finished(){
                // get returns the filtered list from construct; the panel is revalidated after
                // each button so the flow layout wraps the new buttons.
                List<AdminMenuItem> adminMenuItemList = get();
                for (AdminMenuItem task : adminMenuItemList){
                    addTaskButton(buttonPanel, adminPane, group, task);
                    buttonPanel.revalidate();
                    repaint();
                }
            }
        }.start();
        
        return buttonPanel;
    }
    
    private void addTaskButton(JPanel buttonPanel, AdminGroupPane adminPane, AdminTaskGroup group, AdminMenuItem task){
        // Records the task's group for the info pane lookup in setMenuItem; a task shown in
        // several groups maps to the group whose worker added it last.
        taskGroupAssignment.put(task, group);
        Component button = this.createButton(adminPane, task);
        buttonPanel.add(button);
    }
    
    /****************************************************************************************************
     * This method returnes the seperator for the admin task buttons
     *
     * @return separator
     */
    private Component createSeparator(){
        Box box = new Box(BoxLayout.X_AXIS);
        box.add(Box.createHorizontalStrut(30));
        return box;
    }
    
    /****************************************************************************************************
     * This method creates the button for an admin task, or a separator for a
     * SeparatorTask. Pressing the button shows the task's screen.
     *
     * @param adminPane
     * active AdminPane
     * @param task
     * task which will be represented
     *
     * @return component for the admin task in the quicklaunch bar
     */
    private Component createButton(final AdminGroupPane adminPane, final AdminMenuItem task){
        
        if (task instanceof SeparatorTask){
            // Separators become a fixed 30-pixel horizontal gap rather than a clickable button.
            return createSeparator();
        }
        final AdminButton button = new AdminButton(task.getDisplayName(), task.getLargeIcon());
        button.setName(TASK_BUTTON_PREFIX + task.getDisplayName().trim());
        button.setToolTipText(task.getShortDescription());
        button.setFocusable(true);
        button.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e){
                // The task is shown through SwingTask.invokeLater instead of inside the click
                // handler, so the button's own event handling finishes before the content is
                // replaced.
                SwingTask.invokeLater(new Runnable() {
                    public void run(){
                        setMenuItem(adminPane, task);
                    }
                });
            }
        });
        return button;
    }
    
    /****************************************************************************************************
     * Call this when cleaning up
     */
    public void dispose(){
        
        // Shuts down the AdministrationModel singleton, which every caller of
        // AdministrationModel.getInstance shares.
        AdministrationModel.getInstance().shutdown();
    }
    
    // From the MessageReceiver interface.
    public Component getMessageParent(){
        // Messages routed through the handler set in the constructor use the content panel, not
        // the whole root panel, as their parent.
        return (Component)this.contentPanel;
    }
}
