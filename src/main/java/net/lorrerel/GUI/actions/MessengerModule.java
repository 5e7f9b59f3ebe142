/*
 * Tracks an inbox and an outbox messenger node for each project and keeps their mail current for
 * the GUI. The project combo box model doubles as a node listener. When messenger nodes are added,
 * each one goes into the inbox or outbox map and its project joins the list. Removed or flushed
 * nodes come out of both. Inboxes get update jobs from node events and from a repeating Swing
 * timer, and their unviewed counts are summed and broadcast as a property change. The module is
 * enabled while the inbox map is non-empty, and a shared listener plays a sound when an inbox's
 * receive timestamp moves.
 */
package net.lorrerel.GUI.actions;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Timer;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.dialogs.MailBrowserDialog;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.MessageNode;
import net.lorrerel.JXDK.MessengerNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.connection.ConcurrentTransactionException;
import net.lorrerel.JXDK.connection.ConnectionNotOpenException;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Instant;
import net.lorrerel.common.Log;
import net.lorrerel.common.ResourceUtilities;
import net.lorrerel.common.job.Job;

public class MessengerModule {

    /**
     * Property name fired with the summed unviewed count of all tracked inboxes; listeners receive
     * the old and new totals.
     */
    public static final String UNVIEWED_MESSAGES_COUNT = "unviewedMessagesCount";
    /**
     * Property name fired whenever the module's enabled flag flips, with the old value always the
     * negation of the new one.
     */
    public static final String ENABLED = "enabled";

    /**
     * Milliseconds between periodic mail checks, read from configuration with 60000 as the
     * default; a value of zero or less means no polling timer is started.
     */
    private static final int POLLING_INVERVAL = Configuration.getInstance().getInt("net.lorrerel.JXDK.MessengerNode.pollingInterval", 60000);

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    protected static MessengerModule instance = null;

    /**
     * True while at least one inbox is registered; only setModuleEnabled changes it, and that
     * method fires ENABLED on each real change.
     */
    private boolean enabled = false;

    /**
     * Lists the projects that own a messenger node, handed to the mail browser; the model itself
     * also receives the node events that drive registration here.
     */
    private final ComboBoxModel projectList;

    /**
     * Keyed by project, so each map holds at most one messenger per project and a later put for
     * the same project replaces the earlier node. Reads and writes synchronize on the map itself.
     */
    private final Map<ProjectNode, MessengerNode> inboxes = new HashMap<ProjectNode, MessengerNode>();
    private final Map<ProjectNode, MessengerNode> outboxes = new HashMap<ProjectNode, MessengerNode>();
    /**
     * Holds the running update job per messenger, so at most one update runs for a node at a time;
     * the weak keys don't keep nodes alive. All access synchronizes on this map.
     */
    private final Map<MessengerNode, Job> updateJobs = new WeakHashMap<MessengerNode, Job>();

    /**
     * Unviewed count per inbox; only counts above zero are stored. Example: inboxes at 3 and 2
     * give getUnviewedMessagesCount a total of 5.
     */
    private Map<MessengerNode, Integer> unviewedMessages = Collections.synchronizedMap(new WeakHashMap<MessengerNode, Integer>());
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Inbox whose receive timestamp changed most recently, written by the sound listener and read
     * through the synchronized getter.
     */
    private MessengerNode lastRecieveNode = null;

    private MessengerModule() {
        // Building the model registers it as a weak node listener, so registration starts as soon
        // as the module exists.
        this.projectList = new ProjectComboBoxModel();

        // The Swing timer fires on the event thread once per interval and asks every registered
        // inbox to update.
        if (POLLING_INVERVAL > 0) {
            new Timer(POLLING_INVERVAL, new CheckForMailActionListener()).start();
        }

    }

    /**
     * Returns the MessengerModule's singleton instance.
     */
    public static MessengerModule getInstance() {
        // The first call builds the module, which also creates the project model and may start the
        // polling timer.
        if (instance == null) {
            instance = new MessengerModule();
        }
        return instance;
    }

    public int getUnviewedMessagesCount() {
        // Must run on the event thread, which is also where the unviewed map is written by the
        // count listener.
        DebugUtilities.assertIsGuiThread();

        int newMessagesCount = 0;
        // Sums the per-inbox counts; an empty map, meaning no unviewed mail anywhere, gives 0.
        for (Integer i : unviewedMessages.values()) {
            newMessagesCount += i;
        }
        return newMessagesCount;
    }

    /**
     * @param selectedNode - the node to show when the browser is shown.
     * @throws IllegalStateException if the module isn't enabled.
     */
    public void startMailBrowser(Node selectedNode) {
        DebugUtilities.assertIsGuiThread();

        // Throws before any dialog is touched, so callers can check isModuleEnabled first.
        if (!isModuleEnabled()) {
            throw new IllegalStateException(GuiLocalization.getInstance().getString("net.lorrerel.GUI.actions.MessengerModule.startMailBrowser.errorMessage"));
        }

        MailBrowserDialog browser = MailBrowserDialog.getInstance();
        // A browser that was never created or is hidden is replaced by a new instance built over
        // the shared project list.
        if (browser == null || !browser.isVisible()) {
            browser = MailBrowserDialog.createInstance(getProjectList());
        }

        // A minimized browser is restored before the node is shown in it.
        if (browser.getState() == Frame.ICONIFIED) {
            browser.setState(Frame.NORMAL);
        }

        browser.show(selectedNode);
    }

    public ComboBoxModel getProjectList() {
        return projectList;
    }

    /**
     * At least one Messenger node is available.
     */
    public boolean isModuleEnabled() {
        return enabled;
    }

    private void setModuleEnabled(boolean enabled) {
        DebugUtilities.assertIsGuiThread();

        // Fires only on an actual change, so listeners see each transition once; disabling also
        // closes any open mail browser.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            fireModuleEnabledEvent(enabled);

            if (!enabled && MailBrowserDialog.getInstance() != null) {
                MailBrowserDialog.getInstance().closeDialog();
            }
        }
    }

    /**
     * Synchronized together with the setter so a reader on another thread sees the node most
     * recently stored.
     */
    public synchronized MessengerNode getLastMailReceivedMessenger() {
        return lastRecieveNode;
    }

    private synchronized void setLastMailReceivedMessenger(MessengerNode node) {
        this.lastRecieveNode = node;
    }

    private void fireModuleEnabledEvent(boolean isEnabled) {
        // The old value is passed as the negation of the new one so PropertyChangeSupport always
        // treats the event as a change and delivers it.
        propertyChangeSupport.firePropertyChange(ENABLED, !isEnabled, isEnabled);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }

    /**
     * Returns the Inbox for the given <code>ProjectNode</code> or <code>null</code>.
     */
    public MessengerNode getInbox(ProjectNode project) {
        return getMessengerNode(project, inboxes);
    }

    /**
     * Returns the Outbox for the given <code>ProjectNode</code> or <code>null</code>.
     */
    public MessengerNode getOutbox(ProjectNode project) {
        return getMessengerNode(project, outboxes);
    }

    /**
     * Takes the raw inbox or outbox map and does the lookup while holding the map's lock; it
     * returns null when the project has no entry.
     */
    private MessengerNode getMessengerNode(ProjectNode project, Map messengerMap) {
        synchronized (messengerMap) {
            return (MessengerNode) messengerMap.get(project);
        }
    }

    /**
     * Routes by isInbox. Only inboxes get listeners, module enabling and update jobs; outboxes are
     * just recorded.
     */
    private void addMessengerNode(ProjectNode project, MessengerNode messenger) {
        if (messenger.isInbox()) {
            addInbox(project, messenger);
        } else {
            addOutbox(project, messenger);
        }
    }

    private void addInbox(ProjectNode project, MessengerNode inbox) {
        assert inbox.isInbox();
        DebugUtilities.assertIsGuiThread();

        Map<ProjectNode, MessengerNode> messengerMap = inboxes;
        addMessengerNode(project, inbox, messengerMap);
        // Listeners are attached before startUpdate so property changes fired by the first update
        // already reach the sound and count handlers.
        inbox.addPropertyChangeListener(PlayMailArrivedSoundListener.getInstance());
        inbox.addPropertyChangeListener(unviewedMessagesListener);

        // The map has just received an entry, so this enables the module if it wasn't already.
        setModuleEnabled(messengerMap.size() > 0);

        startUpdate(inbox);
    }

    private void addOutbox(ProjectNode project, MessengerNode outbox) {
        assert !outbox.isInbox();
        addMessengerNode(project, outbox, outboxes);
    }

    private void addMessengerNode(ProjectNode project, MessengerNode messenger, Map<ProjectNode, MessengerNode> messengerMap) {
        synchronized (messengerMap) {
            messengerMap.put(project, messenger);
        }
    }

    private void removeAllMessengerNodes(ProjectNode project) {
        removeInbox(project);
        removeOutbox(project);
    }

    private void removeInbox(ProjectNode project) {
        DebugUtilities.assertIsGuiThread();

        // Nothing happens to listeners or jobs when the project had no inbox, but the enabled
        // state is still recomputed below.
        MessengerNode messenger = removeMessengerNode(project, inboxes);
        if (messenger != null) {
            messenger.removePropertyChangeListener(PlayMailArrivedSoundListener.getInstance());
            messenger.removePropertyChangeListener(unviewedMessagesListener);

            // A zero-count event removes this inbox from the unviewed map and refires the total.
            // Example: a total of 5 with this inbox at 2 drops to 3.
            unviewedMessagesListener.propertyChange(new PropertyChangeEvent(messenger, "unviewedMessageCount", 0, 0));
            // Any update still running for the removed inbox is interrupted and unregistered so it
            // can't be found again.
            synchronized (updateJobs) {
                Job updater = updateJobs.remove(messenger);
                if (updater != null) {
                    updater.interrupt();
                }
            }
        }

        // Removing the last inbox disables the module, which closes the mail browser.
        setModuleEnabled(inboxes.size() > 0);
    }

    private void removeOutbox(ProjectNode project) {
        removeMessengerNode(project, outboxes);
    }

    private MessengerNode removeMessengerNode(ProjectNode project, Map<ProjectNode, MessengerNode> messengerMap) {
        synchronized (messengerMap) {
            return messengerMap.remove(project);
        }
    }

    /**
     * Does nothing while a job for this messenger is registered. The job unregisters itself when
     * it finishes, so a later request starts a fresh one.
     */
    private void startUpdate(MessengerNode messenger) {
        synchronized (updateJobs) {
            Job updater = updateJobs.get(messenger);
            if (updater == null) {
                updater = new UpdateJob(messenger);
                updateJobs.put(messenger, updater);
                updater.start();
            }
        }
    }

    /**
     * Holds ProjectNode elements and, as a weak global node listener, turns node events into
     * module registration. List and map changes are posted to the event thread through SwingTask,
     * where the registration methods assert they run.
     */
    private class ProjectComboBoxModel extends DefaultComboBoxModel implements NodeListener {
        private ProjectComboBoxModel() {
            NodeEventModel.getInstance().addWeakNodeListener(this);
        }

        public void nodeUpdated(NodeEvent event) {
            Node node = (Node) event.getSource();
            // An update to any message refreshes its parent, which is cast to MessengerNode;
            // failing to read the parent is only logged.
            if (node instanceof MessageNode) {
                try {
                    MessengerNode messengerNode = (MessengerNode) node.getParent();
                    startUpdate(messengerNode);
                } catch (CommandFailedException e) {
                    Log.write(e);
                }
            }
        }

        public void nodeFlushed(NodeEvent event) {
            final Node node = (Node) event.getSource();
            // A flushed project leaves the list and loses both its inbox and outbox.
            if (node instanceof ProjectNode) {
                SwingTask.invokeLater(new Runnable() {
                    public void run() {
                        removeElement(node);
                        removeAllMessengerNodes((ProjectNode) node);
                    }
                });
            }
        }

        public void nodesAdded(NodeEvent event) {
            // The node list is captured now and walked later on the event thread.
            final List nodes = event.getNodeList();
            SwingTask.invokeLater(new Runnable() {
                public void run() {

                    try {
                        Iterator i = nodes.iterator();
                        while (i.hasNext()) {
                            Node node = (Node) i.next();
                            if (node instanceof MessengerNode) {
                                Node parent = node.getParent();
                                if (parent instanceof ProjectNode) {
                                    // The project joins the list only once, even when both its
                                    // inbox and outbox arrive.
                                    if (getIndexOf(parent) < 0) {
                                        addElement(parent);
                                    }
                                    MessengerModule.this.addMessengerNode((ProjectNode) parent, (MessengerNode) node);
                                }
                            }
                        }
                    } catch (CommandFailedException cfe) {
                        Log.write(cfe);
                        // A failure stops processing the remaining nodes of this event and is
                        // reported to the user.
                        ShowMessageDialogInvoker.handleException(null, cfe);
                    }

                }
            });
        }

        public void nodesRemoved(NodeEvent event) {
            final List nodes = event.getNodeList();
            SwingTask.invokeLater(new Runnable() {
                public void run() {
                    // The whole event is ignored while the module is disabled.
                    if (!isModuleEnabled()) {
                        return;
                    }

                    try {
                        Iterator i = nodes.iterator();
                        while (i.hasNext()) {
                            Node node = (Node) i.next();
                            if (node instanceof ProjectNode) {
                                removeElement(node);
                                removeAllMessengerNodes((ProjectNode) node);
                            } else if (node instanceof MessengerNode) {
                                // For a messenger node, its project is removed from the list and
                                // only the matching inbox or outbox entry is dropped.
                                ProjectNode project = JXDKUtilities.getProjectNode(node);
                                removeElement(project);
                                if (((MessengerNode) node).isInbox()) {
                                    MessengerModule.this.removeInbox(project);
                                } else {
                                    MessengerModule.this.removeOutbox(project);
                                }
                            }
                        }
                    } catch (CommandFailedException cfe) {
                        Log.write(cfe);
                        ShowMessageDialogInvoker.handleException(null, cfe);
                    }
                }
            });
        }


    }

    private class CheckForMailActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // With no projects listed nothing is checked; otherwise every registered inbox is
            // asked to update, and startUpdate skips those that already have a job running.
            if (projectList.getSize() == 0) {
                return;
            }

            Iterator i = inboxes.values().iterator();
            while (i.hasNext()) {
                MessengerNode messengerNode = (MessengerNode) i.next();
                startUpdate(messengerNode);
            }
        }
    }

    /**
     * Shared by every inbox. It copies each inbox's unviewedMessageCount into the module map on
     * the event thread and fires UNVIEWED_MESSAGES_COUNT only when the summed total changes.
     */
    private final PropertyChangeListener unviewedMessagesListener =
            new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent evt) {
                    if (evt.getPropertyName().equals("unviewedMessageCount")) {
                        final MessengerNode messengerNode = (MessengerNode) evt.getSource();
                        final int newMessagesCount = ((Integer) evt.getNewValue()).intValue();

                        SwingTask.invokeLater(new Runnable() {
                            public void run() {
                                // Totals before and after are compared. Example: inbox A going
                                // from 2 to 0 with B at 3 turns 5 into 3 and fires, while the same
                                // count again fires nothing.
                                int oldValue = getUnviewedMessagesCount();

                                if (newMessagesCount > 0) {
                                    unviewedMessages.put(messengerNode, newMessagesCount);
                                } else {
                                    unviewedMessages.remove(messengerNode);
                                }

                                int newValue = getUnviewedMessagesCount();

                                if (oldValue != newValue) {
                                    propertyChangeSupport.firePropertyChange(UNVIEWED_MESSAGES_COUNT, oldValue, newValue);
                                }
                            }
                        });
                    }
                }
            };

    /**
     * Background job that reloads one messenger's children when its project is connected, then
     * always unregisters itself from updateJobs.
     */
    private class UpdateJob extends Job {
        private final MessengerNode messengerNode;
        private String projectName;

        public UpdateJob(MessengerNode messengerNode) {
            try {
                // The project name is read once for toString; if that fails, the exception text is
                // used in its place.
                ProjectNode project = JXDKUtilities.getProjectNode(messengerNode);
                this.projectName = project.getProjectName();
            } catch (CommandFailedException ex) {
                Log.write(ex);
                projectName = ex.toString();
            }
            this.messengerNode = messengerNode;
        }

        @Override
        public void run() {
            try {
                ProjectNode project = JXDKUtilities.getProjectNode(messengerNode);
                // A disconnected project is skipped without error, and the job still unregisters
                // in finally.
                if (project.isConnected()) {
                    messengerNode.children().resolve(Collections.EMPTY_LIST).updateIfNeeded();
                }
            } catch (InterruptedCommandException e) {
                // update was interrupted; ignore
            } catch (ConnectionNotOpenException e) {
                // project isn't connected; ignore
            } catch (ConcurrentTransactionException e) {
                // another transaction in progress; ignore
                Log.writeWarning("MessengerModule: " + e.getMessage());
            } catch (ServerCommandFailedException e) {
                // Special case:
                if (e.getErrorCode() == -1986459391) {
                    // It seems the current user was removed from the CCS while
                    // logged in:
                    Log.write("It seems the current user was removed from the CCS:", Log.DEBUG);
                    // This one server error code is logged only at debug level and shows no
                    // dialog; every other server failure is logged and reported to the user.
                    Log.write(e, Log.DEBUG);
                } else {
                    Log.write(e);
                    ShowMessageDialogInvoker.handleException(MailBrowserDialog.getInstance(), e);
                }
            } catch (CommandFailedException e) {
                Log.write(e);
                ShowMessageDialogInvoker.handleException(MailBrowserDialog.getInstance(), e);
            } finally {
                // Removal in finally lets the next startUpdate for this node create a new job,
                // even after a failure or an interrupt.
                synchronized (updateJobs) {
                    updateJobs.remove(messengerNode);
                }
            }
        }


        @Override
        public String toString() {
            return "MessengerUpdateJob-" + projectName;
        }
    }

    /**
     * Plays a sound when the receive timestamp of an inbox changes.
     */
    private static class PlayMailArrivedSoundListener implements PropertyChangeListener {
        /**
         * Single listener added to every inbox, created on the first request.
         */
        private static PlayMailArrivedSoundListener instance;
        /**
         * Loaded on the first arrival and reused for later ones.
         */
        private Clip clip;

        public static PropertyChangeListener getInstance() {
            if (instance == null) {

                instance = new PlayMailArrivedSoundListener();
            }
            return instance;
        }


        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("receiveTimestamp")) {
                Instant oldValue = (Instant) evt.getOldValue();
                Instant newValue = (Instant) evt.getNewValue();

                // A null old timestamp plays nothing and records no inbox; only a change away from
                // a known timestamp counts as new mail.
                if (oldValue != null && !oldValue.equals(newValue)) {
                    MessengerModule.getInstance().setLastMailReceivedMessenger((MessengerNode) evt.getSource());
                    playClip();
                }
            }
        }

        private void playClip() {
            try {
                if (clip == null) {
                    clip = readClip(ResourceUtilities.getResourceURL("resources/sounds/mailArrived.wav"));
                }

                // A clip that is still playing is left to finish; otherwise it is rewound to frame
                // 0 and started again.
                if (!clip.isRunning()) {
                    clip.setFramePosition(0);
                    clip.start();
                }

            } catch (IOException ex) {
                throw new AssertionError(ex);
            } catch (UnsupportedAudioFileException ex) {
                // Looks like we've got an unsupported file.
                Log.write(ex, Log.DEBUG);
            } catch (LineUnavailableException ex) {
                // When no audio line is available, the arrival stays silent and the problem is
                // logged at debug level.
                Log.write(ex, Log.DEBUG);
            } catch (IllegalArgumentException ex) {
                Log.write(ex, Log.DEBUG);
            }
        }


        /**
         * Opens the bundled mail-arrived sound and returns a clip already opened on a line that
         * matches the stream's format.
         */
        private Clip readClip(URL url) throws LineUnavailableException, UnsupportedAudioFileException, IOException {

            AudioInputStream ais = AudioSystem.getAudioInputStream(
                    ResourceUtilities.getResourceURL("resources/sounds/mailArrived.wav"));
            Clip clip = (Clip) AudioSystem.getLine(new DataLine.Info(Clip.class
                    , ais.getFormat()));
            clip.open(ais);
            return clip;
        }

    }
}
