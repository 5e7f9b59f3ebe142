/*
 * Adds a project maintenance task that finds lost file mobs and can delete them, their media, or
 * both. The menu item supplies a fixed name, an icon and localized texts, and creates a
 * TaskController for a maintenance screen. The controller builds three option checkboxes, asks for
 * confirmation in one risky combination, and then hands a snapshot of the checkbox states to a new
 * TaskWorker. The worker sets up and runs DeleteLostFileMobsCommand against the controller's
 * project node, logging progress from the command's listener callbacks and a final summary.
 * createTaskOptionsComponent must run before any other controller method, because only it assigns
 * the checkbox fields.
 */
package net.lorrerel.GUI.admin.project.maintenance;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.layout.VerticalFlowLayout;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.maintenance.DeleteLostFileMobsCommand;
import net.lorrerel.common.StringUtilities;

/**
 * Menu item for the Delete Lost File Mobs maintenance task.
 *
 */
public class DeleteLostFileMobsMenuItem extends MaintenanceTaskMenuItem{

    /**
     * @see #DeleteLostFileMobsMenuItem(String)
     */
    public DeleteLostFileMobsMenuItem() {
        // Delegates to the titled constructor with a null title, so both constructors share one
        // initialization path.
        this(null);
    }

    /**
     * Construct a new item with the given title.
     *
     * @param title the title of the item
     */
    public DeleteLostFileMobsMenuItem(String title) {
        super(title);
    }

    /**
     * The name of this maintenance task.
     * @return - A String with the name of this maintenance task.
     */
    public String getName(){
        // Fixed identifier of the task, kept separate from the localized text returned by
        // getDisplayName.
        return "DeleteLostFileMobs";
    }

    public Icon getLargeIcon() {
        // The icon is looked up by resource key through AdminResources, not loaded from a path
        // here.
        return AdminResources.getIcon("admin.ICON_PROJECT_DELETE_LOST_FILE_MOBS");
    }

    public String getDisplayName() {
        // Localized through the AdminLocalization singleton, so the menu text follows the active
        // locale.
        return AdminLocalization.getInstance().
            getString("net.lorrerel.GUI.admin.project.DeleteLostFileMobsMenuItem.MenuString");
    }

    public String getShortDescription() {
        return AdminLocalization.getInstance().
            getString("net.lorrerel.GUI.admin.project.DeleteLostFileMobsMenuItem.Description");
    }

    @Override
    public MaintenanceTaskController createController(MaintenanceScreen maintenanceScreen) {
        // Each call creates a new controller bound to this item and the given screen, and that
        // controller owns its own set of option checkboxes.
        return new TaskController(maintenanceScreen, this);
    }

    // *************************************************************************
    // TaskController
    // *************************************************************************

    /**
     * Implements a Controller for DeleteLostFileMobs.
     */
    private static class TaskController extends MaintenanceTaskController {

        /**
         * These three fields are assigned only in createTaskOptionsComponent. Until it runs they
         * are null, so createTaskWorker, taskStartRequested and the lock and unlock methods would
         * throw a NullPointerException.
         */
        private JCheckBox doDeleteMobsCheckBox;
        private JCheckBox doDeleteMediaCheckBox;
        private JCheckBox verboseOutputCheckBox;

        private TaskController(MaintenanceScreen maintenanceScreen, DeleteLostFileMobsMenuItem menuItem){
            super(maintenanceScreen, menuItem);
        }

        @Override
        protected MaintenanceTaskWorker<?> createTaskWorker() {
            // Checkbox states are read once, when the worker is created, and passed as plain
            // booleans. Toggling a box later has no effect on a worker that already exists, and
            // the worker never reads Swing components while it runs.
            boolean doDeleteMobs = doDeleteMobsCheckBox.isSelected();
            boolean doDeleteMedia = doDeleteMediaCheckBox.isSelected();
            boolean verboseOutput = verboseOutputCheckBox.isSelected();
            return new TaskWorker(this, doDeleteMobs, doDeleteMedia, verboseOutput);
        }

        protected JComponent createTaskOptionsComponent() {
            JPanel optionsPanel = new JPanel();
            optionsPanel.setLayout(new VerticalFlowLayout(4));

                doDeleteMobsCheckBox = new JCheckBox(AdminLocalization.getInstance()
                    .getString("net.lorrerel.GUI.admin.project.DeleteLostFileMobsMenuItem.doDeleteMobsCheckBox.Text"));
                // This tooltip is passed through StringUtilities.getNonEmptyOrNull, as is the
                // media checkbox tooltip. The verbose checkbox tooltip is set directly.
                doDeleteMobsCheckBox.setToolTipText(StringUtilities.getNonEmptyOrNull(AdminLocalization
                    .getInstance().getString("net.lorrerel.GUI.admin.project.DeleteLostFileMobsMenuItem.doDeleteMobsCheckBox.Description")));
                // Component names identify each checkbox independently of its localized label
                // text.
                doDeleteMobsCheckBox.setName("admin.project.maintenance.task.DeleteLostFileMobs.dialog.deleteMobsCheckBox");
                optionsPanel.add(doDeleteMobsCheckBox);

                doDeleteMediaCheckBox = new JCheckBox(AdminLocalization.getInstance()
                    .getString("net.lorrerel.GUI.admin.project.DeleteLostFileMobsMenuItem.doDeleteMediaCheckBox.Text"));
                doDeleteMediaCheckBox.setToolTipText(StringUtilities.getNonEmptyOrNull(AdminLocalization.getInstance()
                    .getString("net.lorrerel.GUI.admin.project.DeleteLostFileMobsMenuItem.doDeleteMediaCheckBox.Description")));
                doDeleteMediaCheckBox.setName("admin.project.maintenance.task.DeleteLostFileMobs.dialog.DeleteMediaCheckBox");
                optionsPanel.add(doDeleteMediaCheckBox);

                verboseOutputCheckBox = new JCheckBox(AdminLocalization.getInstance()
                    .getString("net.lorrerel.GUI.admin.project.MaintenanceScreen.verboseOutputCheckBox.Text"));
                verboseOutputCheckBox.setToolTipText(AdminLocalization.getInstance()
                    .getString("net.lorrerel.GUI.admin.project.MaintenanceScreen.verboseOutputCheckBox.Description"));
                verboseOutputCheckBox.setName("admin.project.maintenance.task.RecoverLostMasterMobs.dialog.verboseOutputCheckBox");
                optionsPanel.add(verboseOutputCheckBox);

                // Verbose output starts selected, while both delete boxes keep the JCheckBox
                // default of unselected. A first run therefore passes false for both delete
                // options.
                verboseOutputCheckBox.setSelected(true);

            return optionsPanel;
        }

        /**
         * Asks for confirmation before deleting file mobs while keeping their media.
         */
        @Override
        public void taskStartRequested() {
            boolean doDeleteMobs = doDeleteMobsCheckBox.isSelected();
            boolean doDeleteMedia = doDeleteMediaCheckBox.isSelected();

            // Confirmation is requested only when mobs are to be deleted but media are not. For
            // example, mobs=true and media=false shows the dialog, while mobs=true and media=true,
            // or mobs=false with any media setting, starts at once.
            if(doDeleteMobs && doDeleteMedia == false){
                String message = AdminLocalization.getInstance()
                    .formatMessage("net.lorrerel.GUI.admin.project.DeleteLostFileMobsMenuItem.Messages.AskDeleteOnlyFileMobMessage", new Object[]{});
                String title = AdminLocalization.getInstance()
                    .formatMessage("net.lorrerel.GUI.admin.project.DeleteLostFileMobsMenuItem.Messages.AskDeleteOnlyFileMobTitle", new Object[]{});

                int answer = JOptionPane.showConfirmDialog(getMaintenanceScreen(), message, title, JOptionPane.YES_NO_OPTION);
                // Any answer other than Yes, including closing the dialog, returns without calling
                // the superclass, so the task is not started.
                if(answer != JOptionPane.YES_OPTION){
                    return;
                }
            }

            // Reached when no confirmation was needed or the user answered Yes.
            super.taskStartRequested();
        }

        protected void lockTaskSpecificControls() {
            // Disables exactly the three checkboxes that unlockTaskSpecificControls re-enables, so
            // the two methods stay symmetric.
            doDeleteMobsCheckBox.setEnabled(false);
            doDeleteMediaCheckBox.setEnabled(false);
            verboseOutputCheckBox.setEnabled(false);
        }

        protected void unlockTaskSpecificControls() {
            doDeleteMobsCheckBox.setEnabled(true);
            doDeleteMediaCheckBox.setEnabled(true);
            verboseOutputCheckBox.setEnabled(true);
        }
    }

    // *************************************************************************
    // TaskWorker
    // *************************************************************************

    /**
     * Implements a Worker for DeleteLostFileMobs.
     */
    private static class TaskWorker extends MaintenanceTaskWorker<Void> {

        /**
         * Identifies this task in every operation and progress event that the worker fires to its
         * response handler.
         */
        private final static String OPERATION_ID = "DeleteLostFileMobs";

        /**
         * Taken from the controller once, in the constructor, and used as the target of the
         * command execution.
         */
        private ProjectNode projectNode;

        private boolean doDeleteMobs;
        private boolean doDeleteMedia;
        private DeleteLostFileMobsCommand.ResultEvent lastEvent;
        private int totalLostMobs;
        private int totalMobErrors;
        private int totalMediaErrors;

        private TaskWorker(TaskController controller, boolean doDeleteMobs,
                           boolean doDeleteMedia, boolean verboseOutput){
            super(controller, verboseOutput);

            // Only the two delete flags are kept here. The verbose flag goes to the superclass,
            // which decides whether VERBOSE-level log lines are shown.
            this.doDeleteMobs = doDeleteMobs;
            this.doDeleteMedia = doDeleteMedia;

            this.projectNode = controller.getProjectNode();
        }

        /**
         * Setup the resultListener used to generate the main output from the MaintenanceScreen
         *  Execute the DeleteLostFileMobsCommand.
         * @return - null
         */
        protected Void doConstruct() throws Exception {
            // Only OperationVetoException is caught and ignored. After a veto, execution continues
            // to the closing event below. Any other exception propagates out of doConstruct and
            // skips that closing event.
            try {
                final DeleteLostFileMobsCommand deleteLostFileMobsCommand =
                    DeleteLostFileMobsCommand.create();

                // The options must be set on the command before executeDeleteLostFileMobs is
                // called, because the command reads them during execution.
                deleteLostFileMobsCommand.setDoDeleteMobs(doDeleteMobs);
                deleteLostFileMobsCommand.setDoDeleteMedia(doDeleteMedia);
                // Writes each delete option's label and chosen value to the log through the
                // inherited printOptionStatus2Log, so the output shows which options the run used.
                printOptionStatus2Log(AdminLocalization.getInstance()
                    .formatMessage("net.lorrerel.GUI.admin.project.DeleteLostFileMobsMenuItem.doDeleteMobsCheckBox.Text",
                                   new Object[]{}),
                                      doDeleteMobs);
                printOptionStatus2Log(AdminLocalization.getInstance()
                    .formatMessage("net.lorrerel.GUI.admin.project.DeleteLostFileMobsMenuItem.doDeleteMediaCheckBox.Text",
                                   new Object[]{}),
                                      doDeleteMedia);

                // The listener logs nothing for events with a lost-mob count of zero. When mobs
                // are lost but none are processed yet, it logs the search count. Otherwise it logs
                // per-mob verbose lines followed by a running summary.
                deleteLostFileMobsCommand.setResultListener(
                    new DeleteLostFileMobsCommand.ResultListener()
                    {
                        public void handleIntermediateResult(DeleteLostFileMobsCommand.ResultEvent event)
                            throws OperationVetoException
                        {
                            // For example, lost=5 with processed=0 logs "found 5". Lost=5 with
                            // processed=3 logs the three entries, then the processing summary.
                            if(event.getLostMobCount() > 0){
                                if(event.getProcessedMobCount() == 0){
                                    logCountFoundedLostMasterMobs(event);
                                }else{
                                    logProcessedMobsVerbose(event.getProcessedMobs());
                                    logCurrentProcessingResult(event);
                                }
                            }
                            // A progress event with value 0 is fired for every intermediate event,
                            // including those that logged nothing.
                            getResponseHandler().fireOperationProgressEvent(null, OPERATION_ID, 0);
                        }

                        public void handleOperationCanceled(DeleteLostFileMobsCommand.Result lastResult)
                        {
                            // On cancellation, a cancelled notice is logged first, then the totals
                            // taken from the last result the command reports.
                            log("\n" + AdminLocalization.getInstance()
                                .formatMessage("net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.Cancelled",
                                               new Object[]{}));
                            log(formatFinalResult(lastResult));
                        }
                    }
                );

                // The command receives its own ResponseHandler. The worker's getResponseHandler()
                // handler receives only the operation and progress events fired here.
                final ResponseHandler commandResponseHandler = new ResponseHandler();

                // Opens the operation before processing starts. The matching closing event is
                // fired after the try block.
                getResponseHandler().fireOperationEvent(null, OPERATION_ID, 1, null, 1);

                log(AdminLocalization.getInstance()
                    .formatMessage("net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.Processing",
                                    new Object[]{}));

                // Runs the command with the handler and project node. The listener callbacks above
                // are invoked while this call is in progress, and it returns the totals used for
                // the summary.
                DeleteLostFileMobsCommand.Result result = deleteLostFileMobsCommand.executeDeleteLostFileMobs(commandResponseHandler, projectNode);

                // The processed-count line is logged at VERBOSE level, so it appears only when
                // verbose output was chosen.
                log(MaintenanceLogLevel.VERBOSE, "\n" +
                    AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.DeleteLostFileMobsMenuItem.Messages.ProcessingComplete",
                                                        new Object[]{new Integer(result.getTotalProcessedMobCount())}));

                // The final summary is logged at the default level, so it appears with or without
                // verbose output.
                log(formatFinalResult(result));
            } catch (OperationVetoException e) {
            }
            // Closes the operation after normal completion or after a veto.
            getResponseHandler().fireOperationEvent(null, OPERATION_ID, false, 0);

            // The worker's result type is Void, so null is the only possible value.
            return null;
        }

        /**
         * Create and print current informations about searching lost master mobs
         * @param values - counted lost master mobs
         */
        private void logCountFoundedLostMasterMobs(DeleteLostFileMobsCommand.ResultEvent values){

            // The count is passed as a message argument, so the localized pattern decides how it
            // is worded.
            log(AdminLocalization.getInstance()
                .formatMessage("net.lorrerel.GUI.admin.project.DeleteLostFileMobsMenuItem.Messages.CurrentSearchingResult",
                                new Object[]{values.getLostMobCount()}));
        }

        /**
         * Create and print current informations about processing lost master mobs
         * @param event - numbers of processed lost mobs and errors if is set up deleting
         */
        private void logCurrentProcessingResult(DeleteLostFileMobsCommand.ResultEvent event){

            String message = null;
            // Three cases. With no delete option, the report-only message is used. When deleting
            // with no mob errors, the success message is used. Otherwise the processed and
            // mob-error counts are both reported. Media errors do not affect which case is chosen.
            // For example, media=true, 10 processed and 2 mob errors gives the with-errors message
            // with 10 and 2.
            if(!doDeleteMedia && !doDeleteMobs){
                message = AdminLocalization.getInstance().formatMessage(
                    "net.lorrerel.GUI.admin.project.DeleteLostFileMobsMenuItem.Messages.CurrentProcessingResultDontDelele",
                        new Object[]{new Integer(event.getProcessedMobCount())});

            }else if(event.getMobErrorCount() == 0){
                message = AdminLocalization.getInstance().formatMessage(
                    "net.lorrerel.GUI.admin.project.DeleteLostFileMobsMenuItem.Messages.CurrentProcessingResultDelele",
                        new Object[]{new Integer(event.getProcessedMobCount())});

            }else{
                message = AdminLocalization.getInstance().formatMessage(
                    "net.lorrerel.GUI.admin.project.DeleteLostFileMobsMenuItem.Messages.CurrentProcessingResultDeleleWithErrors",
                        new Object[]{new Integer(event.getProcessedMobCount()),
                        new Integer(event.getMobErrorCount())});
            }
            log(message);
        }

        private void logProcessedMobsVerbose(List<DeleteLostFileMobsCommand.ResultEvent.MobEntry> processedMobs) {

            // With any delete option, per-mob deletions and errors are reported. With none, each
            // entry is only listed as found media.
            if (doDeleteMedia || doDeleteMobs)
                logProcessedMobsWithFixing(processedMobs);
            else
                logProcessedMobsWithoutFixing(processedMobs);
        }

        private void logProcessedMobsWithoutFixing(List<DeleteLostFileMobsCommand.ResultEvent.MobEntry> processedMobs)
        {
            for(DeleteLostFileMobsCommand.ResultEvent.MobEntry entry : processedMobs){
                // Only the part after the last slash of the mob path appears in the log lines.
                String mobLastPathElement =  getMobPathLastElement(entry.getMobPath());

                log(MaintenanceLogLevel.VERBOSE,
                    AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.DeleteLostFileMobsMenuItem.Messages.FoundMedia",
                        new Object[]{entry.getMediaPath(), mobLastPathElement}));
            }
        }

        private void logProcessedMobsWithFixing(List<DeleteLostFileMobsCommand.ResultEvent.MobEntry> processedMobs) {

            for(DeleteLostFileMobsCommand.ResultEvent.MobEntry entry : processedMobs){
                String mobLastPathElement =  getMobPathLastElement(entry.getMobPath());
                // A media error of 0 means no error. Success is logged only when media deletion
                // was requested, so a mobs-only run prints no media line for a clean entry.
                if(entry.getMediaError() == 0){
                    if(doDeleteMedia){
                        log(MaintenanceLogLevel.VERBOSE,
                            AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.DeleteLostFileMobsMenuItem.Messages.DeletedMedia",
                                new Object[]{entry.getMediaPath(), mobLastPathElement}));
                    }
                }else{
                    // Non-zero codes are looked up in mediaDeletionErrorCodes. Codes missing from
                    // the map fall back to the unknown-error message, and the code is always shown
                    // in hex, for example 255 becomes "ff".
                    String errorMediaDescription = DeleteLostFileMobsCommand.mediaDeletionErrorCodes.get(entry.getMediaError());
                    if(errorMediaDescription == null){
                        log(MaintenanceLogLevel.VERBOSE,
                            AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.DeleteLostFileMobsMenuItem.Messages.MediaErrorUnknown",
                                new Object[]{Integer.toHexString(entry.getMediaError()), entry.getMediaPath(), mobLastPathElement}));
                    }else{
                        log(MaintenanceLogLevel.VERBOSE,
                            AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.DeleteLostFileMobsMenuItem.Messages.MediaErrorKnown",
                                new Object[]{Integer.toHexString(entry.getMediaError()), errorMediaDescription, entry.getMediaPath(), mobLastPathElement}));
                    }
                }
                // Mob results follow the same pattern as media results. One difference: the
                // known-error message for mobs omits the hex code, while the known-error message
                // for media includes it.
                if(entry.getMobError() == 0){
                    if(doDeleteMobs){
                        log(MaintenanceLogLevel.VERBOSE,
                            AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.DeleteLostFileMobsMenuItem.Messages.DeletedFileMob",
                                new Object[]{mobLastPathElement}));
                    }
                }else{
                    String errorMobDescription = DeleteLostFileMobsCommand.mobDeletionErrorCodes.get(entry.getMobError());
                    if(errorMobDescription == null){
                        log(MaintenanceLogLevel.VERBOSE,
                            AdminLocalization.getInstance().formatMessage("net.lorrerel." +
                            "GUI.admin.project.DeleteLostFileMobsMenuItem.Messages.MobErrorUnknown",
                                new Object[]{Integer.toHexString(entry.getMobError()),
                                    mobLastPathElement}));
                    }else{
                        log(MaintenanceLogLevel.VERBOSE,
                            AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.DeleteLostFileMobsMenuItem.Messages.MobErrorKnown",
                                new Object[]{errorMobDescription, mobLastPathElement}));
                    }
                }
            }
        }

        /**
         * Create and print final result in formatted string building at static strings.
         * @param result - Result class with counted informations
         */
        private String formatFinalResult(DeleteLostFileMobsCommand.Result result){

            // The initial capacity only reduces reallocation. The builder grows if the summary is
            // longer.
            StringBuilder text = new StringBuilder(512);
            text.append(AdminLocalization.getInstance()
                .formatMessage("net.lorrerel.GUI.admin.project.DeleteLostFileMobsMenuItem.Messages.TotalFoundLostMob",
                    new Object[]{new Integer(result.getTotalLostMobCount())}));
            // When neither delete option is set, the summary contains just the total of lost mobs
            // found.
            if(doDeleteMedia || doDeleteMobs){
                if(doDeleteMedia){
                    text.append("\n");
                    text.append(AdminLocalization.getInstance()
                        .formatMessage("net.lorrerel.GUI.admin.project.DeleteLostFileMobsMenuItem.Messages.TotalSuccessfullyDeletedMedia",
                            new Object[]{new Integer(result.getTotalProcessedMobCount()-result.getTotalDeleteMediaError())}));
                }
                if(doDeleteMobs){
                    text.append("\n");
                    text.append(AdminLocalization.getInstance()
                        .formatMessage("net.lorrerel.GUI.admin.project.DeleteLostFileMobsMenuItem.Messages.TotalSuccessfullyDeletedFileMobs",
                            new Object[]{new Integer(result.getTotalProcessedMobCount()-result.getTotalDeleteMobError())}));
                }
                // The cancelled line is added only when at least one deletion was cancelled.
                if(result.getTotalDeleteLostMobCancelled() != 0){
                    text.append("\n");
                    text.append(AdminLocalization.getInstance()
                        .formatMessage("net.lorrerel.GUI.admin.project.DeleteLostFileMobsMenuItem.Messages.TotalCancelledDeletionMedia",
                            new Object[]{new Integer(result.getTotalDeleteLostMobCancelled())}));
                }
                // Both error totals are printed whenever a delete option is set, even when they
                // are zero.
                text.append("\n");
                text.append(AdminLocalization.getInstance()
                    .formatMessage("net.lorrerel.GUI.admin.project.DeleteLostFileMobsMenuItem.Messages.TotalFoundMediaError",
                        new Object[]{new Integer(result.getTotalDeleteMediaError())}));
                text.append("\n");
                text.append(AdminLocalization.getInstance()
                    .formatMessage("net.lorrerel.GUI.admin.project.DeleteLostFileMobsMenuItem.Messages.TotalFoundMobError",
                        new Object[]{new Integer(result.getTotalDeleteMobError())}));
            }

            return text.toString();
        }

        /**
         * Returns the text after the last '/'. "a/b/c" gives "c", a path with no slash is returned
         * whole, and "a/b/" gives an empty string. A null path throws a NullPointerException at
         * lastIndexOf.
         */
        private static String getMobPathLastElement(String mobPath) {
            String mobLastPathElement = mobPath;
            final int pathSeparatorIndex = mobPath.lastIndexOf('/');
            if(pathSeparatorIndex != -1){
                mobLastPathElement = mobPath.substring(pathSeparatorIndex + 1);
            }
            return mobLastPathElement;
        }

        /**
         * Nothing to do when the task has finished.
         */
        @Override
        protected void doFinished() {
        }
    }
}
