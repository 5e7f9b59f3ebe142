/*
 * Manages the single pending shotlist that the view works on, and handles save, discard, refresh
 * and replace requests for it. Public entry points run on the GUI thread and start a ShotlistJob.
 * The job's background step calls PendingShotlistSync.requestNewShotlistAndCreateModel, and its
 * finishing step hands the resulting selection to the view. PendingShotlistSync owns the pending
 * ShotListInfo, and its synchronized methods, plus the blocks in logout and exit that lock on the
 * same object, serialize requests. Dialogs and ShotListInfo construction are pushed to the GUI
 * thread with SwingTask.invokeAndWait while the background caller waits. When a ShotListInfo
 * rebuilds its player, its observer starts a Refresh job, so the view receives a selection wired
 * to the new player.
 */
package com.dratetro.application;

import com.dratetro.application.event.ShotlistMediaSelection;
import com.dratetro.application.event.SimplePlayerFactory;
import com.dratetro.application.view.ShotListView;
import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.MediaVisitors;
import com.dratetro.editor.model.Shotlist;
import com.dratetro.editor.ui.model.service.Capability;
import com.dratetro.editor.ui.model.service.ImportParam;
import com.dratetro.editor.ui.model.service.TransferImportService;
import com.dratetro.player.ui.media.ExtendedPlayer;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.NoPlayerException;
import javax.media.Player;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.NXNDialogUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.vcf.AbstractViewContainer;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Pair;

public class ShotListController {

    /**
     * Requested handling of the current pending shotlist: Save and Discard act on it before a new
     * one is made, Cancel vetoes the request, Refresh keeps it, and Ask lets the user choose when
     * it has clips. Save, Discard and Cancel must stay the first three constants in this order,
     * because AskUser maps the dialog's button index back through Option.values().
     */
    private enum Option {

        Save, Discard, Cancel, Refresh, Ask
    };
    /**
     * Never null after construction, since the constructor rejects null.
     */
    private ShotListView shotlistView;
    private static Logger LOG = Logger.getLogger(ShotListController.class.getName());
    /**
     * The sole holder of the pending shotlist; logout and exit also lock on it, so their checks
     * and the replacement are atomic with the synchronized methods inside it.
     */
    private final PendingShotlistSync sync = new PendingShotlistSync();

    public ShotListController(final ShotListView shotlistView) {
        if (shotlistView == null) {
            throw new NullPointerException("shotListView");
        }
        this.shotlistView = shotlistView;
    }

    private ShotListView getShotlistView() {
        return shotlistView;
    }

    /**
     * Starts a background job that throws the pending shotlist away without asking and installs a
     * fresh empty one.
     */
    public void discardPendingShotList() {
        DebugUtilities.assertIsGuiThread();
        new ShotlistJob(Option.Discard).start();
    }

    /**
     * Saving an empty pending shotlist is vetoed inside the job, so nothing is replaced in that
     * case.
     */
    public void savePendingShotList() {
        DebugUtilities.assertIsGuiThread();
        new ShotlistJob(Option.Save).start();
    }

    /**
     * The user is asked only when the pending shotlist has clips; an empty one is replaced without
     * a dialog.
     */
    public void createNewShotList() {
        DebugUtilities.assertIsGuiThread();
        new ShotlistJob(Option.Ask).start();
    }

    /**
     * Keeps the pending shotlist but rebuilds the view's selection, so the shotlist's current
     * player reaches the view.
     */
    void refreshPendingShotlist() {
        DebugUtilities.assertIsGuiThread();
        new ShotlistJob(Option.Refresh).start();
    }

    /**
     * If the pending shotlist can be saved and references clips of the given
     * project, asks the user what to do with it and replaces it by a new one.
     *
     * @param project the project being logged out of
     * @return true if the pending shotlist was replaced
     * @throws OperationVetoException
     * @throws CommandFailedException
     */
    boolean logout(final ProjectNode project) throws OperationVetoException, CommandFailedException {
        // requestNewShotList itself rejects the GUI thread, so this must be called from a worker.
        DebugUtilities.assertIsNotGuiThread();


        // Holding the lock across the check and the replacement keeps any other request from
        // swapping the pending shotlist between isAffected and the request.
        synchronized (sync) {
            if (sync.canBeSaved() && sync.isAffected(project)) {
                // With clips present, Ask shows the save dialog; choosing Cancel or closing the
                // dialog throws OperationVetoException out of logout.
                final ShotlistMediaSelection selection = sync.requestNewShotlistAndCreateModel(ShotListController.Option.Ask);
                // The view is updated later on the GUI thread without waiting, so logout can
                // return true before the new selection appears.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (getShotlistView() != null) {
                            getShotlistView().setSelection(selection);
                        }
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * Offers to save a non-empty pending shotlist and leaves an empty one alone; a successful
     * answer also creates and initializes a new pending shotlist, which the view is not given
     * here.
     */
    void exit() throws OperationVetoException, CommandFailedException {
        DebugUtilities.assertIsNotGuiThread();
        synchronized (sync) {
            if (sync.canBeSaved()) {
                sync.requestNewShotList(ShotListController.Option.Ask);
            }
        }
    }

    /**
     * The pending shotlist is fetched in the background, and the data is imported when the job
     * finishes.
     */
    public void transferToShotlist(Transferable transferable) {
        if (transferable == null) {
            throw new NullPointerException("transferable");
        }
        AvidSwingWorker addClipJob = new AddClipJob(transferable);
        addClipJob.start();
    }

    private class AddClipJob extends AvidSwingWorker<ShotListInfo> {

        final private Transferable transferable;

        public AddClipJob(Transferable transferable) {

            if (transferable == null) {
                throw new NullPointerException("transferable");
            }
            this.transferable = transferable;
        }

        /**
         * Runs off the GUI thread, since getPendingShotList throws IllegalThreadStateException on
         * it; returns null if no shotlist has been created yet.
         */
        public ShotListInfo construct() throws Exception {
            return  sync.getPendingShotList();
        }

        public void finished() {
            
            try {
                ShotListInfo pendingShotList = get();

                // The data is dropped without notice when no shotlist exists, when the model lacks
                // transfer import, or when none of the flavors is accepted.
                if (pendingShotList != null && pendingShotList.getTimelineModel().isServiceSupported(Capability.TRANSFER_IMPORT)) {
                    TransferImportService service = pendingShotList.getTimelineModel().getService(Capability.TRANSFER_IMPORT);
                    if (service.canImport(Arrays.asList(transferable.getTransferDataFlavors()))) {
                        service.importData(ImportParam.valueOf(transferable));
                    }
                }
            } catch (UnsupportedFlavorException e) {
                // canImport has already accepted these flavors, so an unsupported flavor is
                // treated as impossible.
                throw new AssertionError();
            } catch (IOException e) {
                LOG.log(Level.SEVERE, "Cannot import data.", e);
                // I/O failures are logged and reported to the user rather than rethrown.
                ShowMessageDialogInvoker.handleException(e);
            }
        }
    }
    /**
     * ShotListInfo's constructor requires the GUI thread, so it is built there while this
     * background thread waits; exceptions from it arrive wrapped in InvocationTargetException.
     */
    private ShotListInfo createShotList() throws InterruptedException, InvocationTargetException {
        return SwingTask.invokeAndWait(new CreateShotListInfo());
    }

    /**
     * Gives each new ShotListInfo its own observer, which reacts to player rebuilds by refreshing
     * the controller's view.
     */
    class CreateShotListInfo implements Callable<ShotListInfo> {

        public ShotListInfo call() {

            return new ShotListInfo(new CreateShotListInfo.PlayerUpdateObserverImpl());
        }

        private class PlayerUpdateObserverImpl implements ShotListInfo.PlayerUpdateObserver {

            /**
             * Called by ShotListInfo after it swaps in a rebuilt player; the work is moved to a
             * worker because the pending shotlist can only be read off the GUI thread.
             */
            public void updatePlayer(ShotListInfo source, ExtendedPlayer player) {
                new CreateShotListInfo.PlayerUpdateObserverImpl.UpdatePlayerJob(source).start();
            }

            private class UpdatePlayerJob extends AvidSwingWorker<Boolean> {

                final private ShotListInfo source;

                public UpdatePlayerJob(ShotListInfo source) {
                    this.source = source;
                }

                /**
                 * Compares by identity whether the reporting shotlist is still the pending one.
                 */
                public Boolean construct() throws Exception {
                    ShotListInfo current = sync.getPendingShotList();
                    return current == source;
                }

                @Override
                public void finished() {
                    // Starts a Refresh job, which returns the existing pending shotlist and builds
                    // a selection around its current player.
                    refreshPendingShotlist();
                }
            }
        }
    }

    /**
     * Disabling shows the glass pane over the view so that it takes the input; enabling hides it
     * again. Does nothing while the view has no container.
     */
    private void enableShotlistView(boolean enabled) {
        DebugUtilities.assertIsGuiThread();
        if (shotlistView.hasViewContainer()) {
            JPanel glassPane = shotlistView.getViewContainer().getGlassPane();
            glassPane.setVisible(!enabled);
            glassPane.setEnabled(enabled);
            glassPane.repaint();
        }
    }

    /**
     * Blocks the calling background thread until the user answers on the GUI thread.
     */
    private Option askUser() throws InterruptedException, InvocationTargetException {
        return SwingTask.invokeAndWait(new AskUser());
    }

    class AskUser implements Callable<Option> {

        /**
         * The button order fixes the returned index: 0 is Save, 1 is Discard, 2 is Cancel,
         * matching these constants' positions in Option.
         */
        private final Option[] options = {
            Option.Save,
            Option.Discard,
            Option.Cancel
        };

        public AskUser() {
        }

        public Option call() {

            // The options array supplies the button labels, and Cancel is the preselected button.
            int result = JOptionPane.showOptionDialog(EditorApplication.getEditorFrame(),
                    GuiLocalization.getInstance().getString("com.dratetro.application.SaveShotlistDialog.AskUser"),
                    GuiLocalization.getInstance().getString("com.dratetro.application.SaveShotlistDialog.AskUser.Title"),
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    options, // the titles of buttons
                    Option.Cancel);

            // Closing the dialog without pressing a button counts as Cancel.
            if (result == JOptionPane.CLOSED_OPTION) {
                return Option.Cancel;
            }
            // Maps the button index through the enum order; for example, pressing the second
            // button gives 1, and Option.values()[1] is Discard.
            return Option.values()[result];
        }
    }

    /**
     * Carries out one Option request in the background, then hands the resulting selection to the
     * view.
     */
    class ShotlistJob extends AvidSwingWorker<ShotlistMediaSelection> {

        final private Option option;

        public ShotlistJob(Option option) {
            super();
            if (option == null) {
                throw new NullPointerException("option");
            }
            this.option = option;
        }

        /**
         * Waits on the sync lock while another request, such as one with an open save dialog, is
         * in progress.
         */
        public ShotlistMediaSelection construct() throws Exception {
            return sync.requestNewShotlistAndCreateModel(option);
        }

        public void finished() {
            if (getShotlistView() != null) {
                getShotlistView().setSelection(get());
            }
        }
    }

    /**
     * Owns the one pending ShotListInfo; the volatile field is written only inside the
     * synchronized requestNewShotList.
     */
    class PendingShotlistSync {

        private volatile ShotListInfo pendingShotList;

        /**
         * Throws IllegalThreadStateException on the GUI thread, so callers must read the pending
         * shotlist from a worker.
         */
        synchronized ShotListInfo getPendingShotList() {
            if (DebugUtilities.isGuiThread()) {
                throw new IllegalThreadStateException();
            }
            return pendingShotList;
        }

        /**
         * Handles the existing pending shotlist according to the option and, unless it is kept or
         * vetoed, creates and initializes a new one that becomes pending. With no pending
         * shotlist, every option, Cancel included, just creates one.
         */
        synchronized ShotListInfo requestNewShotList(Option option) throws OperationVetoException, CommandFailedException {
            DebugUtilities.assertIsNotGuiThread();
            if (option == null) {
                throw new NullPointerException("option");
            }

            try {
                if (isPendingShotList()) {

                    boolean canBeSaved = canBeSaved();

                    // The user is asked only when there is something to save; an empty pending
                    // shotlist with Ask falls through to the switch, where Ask discards it like
                    // Discard.
                    if (option == Option.Ask && canBeSaved) {
                        // askUser yields Save, Discard or Cancel but never Ask, which the
                        // assertion checks.
                        option = askUser();
                        assert option != null && option != Option.Ask : "askUser() : Illegal return value: " + option;
                    }

                    // Catches an explicit Save on an empty shotlist; Ask cannot arrive here as
                    // Save in that case, because the dialog is skipped.
                    if (option == Option.Save && !canBeSaved) {
                        throw new OperationVetoException();
                    }

                    switch (option) {
                        case Cancel:
                            // The pending shotlist stays untouched and no new one is made.
                            throw new OperationVetoException();
                        case Ask:
                        case Discard:
                            discardShotList(pendingShotList);
                            break;
                        case Save:
                            // If the user cancels the name dialog, the veto propagates before
                            // discard, leaving the pending shotlist in place.
                            saveAndDiscardShotList(pendingShotList);
                            break;
                        case Refresh:
                            // Returns early, so the existing shotlist and its player are reused.
                            return pendingShotList;
                        default:
                            throw new AssertionError();
                    }
                }
                // init must follow creation: it sets the offline player and subscribes to shotlist
                // events, and getPlayer fails until it has run.
                pendingShotList = createShotList();
                pendingShotList.init();

            } catch (NoPlayerException ex) {
                throw new CommandFailedException(ex);
            } catch (IOException ex) {
                throw new CommandFailedException(ex);
            } catch (InvocationTargetException ex) {
                // A veto raised on the GUI thread is unwrapped, so callers see it as a veto rather
                // than as a failure.
                if (ex.getTargetException() instanceof OperationVetoException) {
                    throw (OperationVetoException) ex.getTargetException();
                } else {
                    throw new CommandFailedException(ex.getTargetException());
                }
            } catch (InterruptedException ex) {
                // An interruption while waiting for the GUI thread becomes
                // InterruptedCommandException.
                throw new InterruptedCommandException(ex);
            }

            return pendingShotList;

        }

        /**
         * Wraps the shotlist, its timeline model and a player factory over its current player into
         * a shared selection; the factory's callback stops the player when the factory releases
         * it.
         */
        private ShotlistMediaSelection requestNewShotlistAndCreateModel(final Option option) throws OperationVetoException, CommandFailedException {
            SimplePlayerFactory.ReleasePlayerCallback callback = new StopPlayerCallback();
            ShotListInfo shotList = sync.requestNewShotList(option);
            SimplePlayerFactory simplePlayerFactory = new SimplePlayerFactory(shotList.getPlayer(), callback);
            return ShotlistMediaSelection.createShareModel(shotList.getShotlist(), shotList.getTimelineModel(), simplePlayerFactory);
        }

        private void discardShotList(ShotListInfo shotlistInfo) {
            shotlistInfo.discard();
        }

        /**
         * Input to the view is blocked while saving; the finally block ends the response handler's
         * operation and unblocks input whether the save succeeds, is vetoed or fails.
         */
        private void saveAndDiscardShotList(ShotListInfo shotlistInfo) throws CommandFailedException, OperationVetoException, InterruptedException, InvocationTargetException {
            DebugUtilities.assertIsNotGuiThread();
            final ResponseHandler responseHandler = createResponseHandler();
            try {
                SwingTask.invokeAndWait(new BlockInput(true));
                saveShotlist(shotlistInfo, responseHandler);
                // Reached only after a successful save.
                discardShotList(shotlistInfo);
            } finally {
                responseHandler.fireOperationEndEvent();
                SwingTask.invokeAndWait(new BlockInput(false));

            }
        }

        private void saveShotlist(ShotListInfo shotlistInfo, final ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException, InterruptedException, InvocationTargetException {
            DebugUtilities.assertIsNotGuiThread();

            // The parent supplies the project and starting location offered by the name dialog.
            final Node parent = shotlistInfo.determineParent();

            final SaveController control = new SaveController(GuiLocalization.getInstance().getString("com.dratetro.application.SaveShotlistDialog.Name"));

            final Pair<String, FolderNode> pair = control.requestNameAndLocation(JXDKUtilities.getProjectNode(parent), EditorApplication.getEditorFrame(), parent);

            // A null answer means the user cancelled the dialog.
            if (pair == null) {
                throw new OperationVetoException();
            }

            ShotListInfo.SaveData data = new ShotListInfo.SaveData(pair.getFirst(), pair.getSecond());

            shotlistInfo.save(data, responseHandler);
        }

        private ResponseHandler createResponseHandler() throws InvocationTargetException, InterruptedException {
            return NXNDialogUtilities.createDefaultResponseHandler(EditorApplication.getEditorFrame(),
                    GuiLocalization.getInstance().getString("com.dratetro.application.action.SaveShotListPlayerAction.Name"), null);
        }

        /**
         * True only for a pending shotlist with at least one clip.
         */
        boolean canBeSaved() {
            if (isPendingShotList()) {
                Shotlist shot = pendingShotList.getShotlist();
                return !shot.clips().getAll().isEmpty();
            }
            return false;
        }

        /**
         * Judges by the first clip alone: the project of that clip's referenced node is compared
         * by identity with the given one. An empty or missing shotlist is never affected.
         */
        public boolean isAffected(ProjectNode project) throws CommandFailedException {
            if (isPendingShotList()) {
                Shotlist shot = pendingShotList.getShotlist();
                List<Clip> clips = shot.clips().getAll();
                if (!clips.isEmpty()) {
                    final Node node = clips.get(0).accept(MediaVisitors.getReferencedNode());
                    return JXDKUtilities.getProjectNode(node) == project;
                }

            }
            return false;
        }

        boolean isPendingShotList() {
            return pendingShotList != null;
        }

        /**
         * Shows or hides the view's glass pane to block or unblock input.
         */
        private class BlockInput implements Runnable {

            final private boolean blockInput;

            public BlockInput(boolean blockInput) {
                this.blockInput = blockInput;
            }

            /**
             * Blocking shows the pane, then disables it; unblocking enables it, then hides it. The
             * parent is repainted so the change appears at once.
             */
            public void run() {
                if (glasspane() != null) {
                    if (blockInput) {
                        glasspane().setVisible(true);
                        glasspane().setEnabled(false);
                    } else {
                        glasspane().setEnabled(true);
                        glasspane().setVisible(false);
                    }
                    glasspane().getParent().repaint();
                }
            }

            /**
             * Looked up on each call; it is null when the view has no container, in which case run
             * does nothing.
             */
            private JPanel glasspane() {
                AbstractViewContainer container = shotlistView.getViewContainer();
                if (container != null) {
                    return container.getGlassPane();
                }
                return null;
            }
        }
    }

        private static class StopPlayerCallback implements SimplePlayerFactory.ReleasePlayerCallback {

            /**
             * Stops playback only; the player is closed by ShotListInfo.discard or when a rebuilt
             * player replaces it.
             */
            public void releasePlayer(Player player) {
                player.stop();
            }
        }
    
}
