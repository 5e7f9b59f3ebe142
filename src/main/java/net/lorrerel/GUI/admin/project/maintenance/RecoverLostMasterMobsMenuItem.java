/*
 * Offers a maintenance menu entry that scans a project for lost master mobs and can recover them,
 * and builds the controller and worker that run the scan. The controller's options panel holds a
 * recover checkbox and a verbose-output checkbox, which createTaskWorker() reads when a worker is
 * made. The worker runs RecoverLostMasterMobsCommand on the controller's project node and tracks
 * the command's intermediate events in shared fields (current MIME type, phase, last event,
 * closed-type count) to log phase changes, per-mob lines and progress. After the command returns,
 * it closes the last type's section and logs per-type totals.
 */
package net.lorrerel.GUI.admin.project.maintenance;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.layout.VerticalFlowLayout;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.maintenance.RecoverLostMasterMobsCommand;
import net.lorrerel.common.StringUtilities;

/**
 * Menu item for the task that allows to recover orphaned (lost) master mobs.
 */
public class RecoverLostMasterMobsMenuItem extends MaintenanceTaskMenuItem
{
	public RecoverLostMasterMobsMenuItem()
	{
		// Passes a null name to the superclass; getName() below returns a fixed string regardless
		// of the name given.
		this(null);
	}
	
	public RecoverLostMasterMobsMenuItem(String name)
	{
		super(name);
	}
	
    /**
     * Returns a node name string.
     * @return A node name string.
     */
    public String getName()
    {
        return "RecoverLostMasterMobs";
    }

    public Icon getLargeIcon()
    {
        return AdminResources.getIcon("admin.ICON_PROJECT_RECOVER_LOST_MASTER_MOBS");
    }
    
    public String getDisplayName()
    {
        return AdminLocalization.getInstance().getString(
           "net.lorrerel.GUI.admin.project.RecoverLostMasterMobsMenuItem.MenuString"
        );
    }
       
    public String getShortDescription()
    {
        return AdminLocalization.getInstance().getString(
           "net.lorrerel.GUI.admin.project.RecoverLostMasterMobsMenuItem.Description"
        );
    }

    public MaintenanceTaskController createController(MaintenanceScreen maintenanceScreen)
    {
        // Each call builds a new controller tied to this menu item and the given screen.
        return new TaskController(maintenanceScreen, this);
    }
    
    private static class TaskController extends MaintenanceTaskController
    {
        /**
         * Both are set only in createTaskOptionsComponent(); createTaskWorker() and the lock and
         * unlock methods use them, so the options component must be built first.
         */
        private JCheckBox doRecoverCheckBox;
        private JCheckBox verboseOutputCheckBox;
        
        private TaskController(MaintenanceScreen maintenanceScreen, RecoverLostMasterMobsMenuItem menuItem)
        {
            super(maintenanceScreen, menuItem);
        }

        protected MaintenanceTaskWorker<?> createTaskWorker()
        {            
            // The checkbox states are copied once here, so toggling them later has no effect on a
            // worker already created.
            boolean doRecover = doRecoverCheckBox.isSelected();
            boolean verboseOutput =  verboseOutputCheckBox.isSelected();
            return new TaskWorker(this, doRecover, verboseOutput);
        }
        
        protected JComponent createTaskOptionsComponent()
        {
            // Create the panel component.
            JPanel panel = new JPanel();

            // Use a VerticalFlowLayout manager.
            panel.setLayout(new VerticalFlowLayout(4));
            
            // Create the components.
            doRecoverCheckBox = new JCheckBox(AdminLocalization.getInstance().getString(
                "net.lorrerel.GUI.admin.project.RecoverLostMasterMobsMenuItem.doRecoverCheckBox.Text"
            ));
            doRecoverCheckBox.setToolTipText(StringUtilities.getNonEmptyOrNull(AdminLocalization.getInstance().getString(
                "net.lorrerel.GUI.admin.project.RecoverLostMasterMobsMenuItem.doRecoverCheckBox.Description"
            )));

            // Component names give each checkbox a fixed identifier that does not change with the
            // localized label text.
            doRecoverCheckBox.setName("admin.project.maintenance.task.RecoverLostMasterMobs.dialog.recoverCheckBox");

            // Add components in the panel.
            panel.add(doRecoverCheckBox);
            
            verboseOutputCheckBox = new JCheckBox(AdminLocalization.getInstance().getString(
            	"net.lorrerel.GUI.admin.project.MaintenanceScreen.verboseOutputCheckBox.Text"
            ));
            verboseOutputCheckBox.setToolTipText(
            	AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.MaintenanceScreen.verboseOutputCheckBox.Description")
            );
            verboseOutputCheckBox.setName("admin.project.maintenance.task.RecoverLostMasterMobs.dialog.verboseOutputCheckBox");
            panel.add(verboseOutputCheckBox);

            // Verbose output starts switched on; its state becomes the worker's verbose logging
            // flag.
            verboseOutputCheckBox.setSelected(true);
            
            return panel;
        }
        
        protected void lockTaskSpecificControls()
        {        
            // Only blocks further edits; a running worker already holds copies of both values.
            doRecoverCheckBox.setEnabled(false);
            verboseOutputCheckBox.setEnabled(false);
        }
        
        protected void unlockTaskSpecificControls()
        {    
            doRecoverCheckBox.setEnabled(true);
            verboseOutputCheckBox.setEnabled(true);
        }        
    }
    
    private static class TaskWorker extends MaintenanceTaskWorker<Void>
    {
    	private static final String OPERATION_ID = "RecoverLostMasterMobs"; 
    	/**
    	 * Nine types: the count is the step total announced to progress reporting, the cap on
    	 * processMobsEnd() steps, and the order of the final totals.
    	 */
    	private static final InterplayMimeType MIME_TYPES[] = new InterplayMimeType[] {
    		InterplayMimeType.SUBCLIP,
    		InterplayMimeType.MASTERCLIP,
    		InterplayMimeType.STEREOSCOPIC_MASTERCLIP,
    		InterplayMimeType.STEREOSCOPIC_SUBCLIP,
    		InterplayMimeType.SEQUENCE,
    		InterplayMimeType.GROUP,
    		InterplayMimeType.EFFECT,
    		InterplayMimeType.MOTIONEFFECT,
    		InterplayMimeType.RENDEREDEFFECT
    	};
    	
    	private ProjectNode projectNode;
        private boolean doRecover;
        
        /**
         * Phase and type of the most recent event, used by logCurrentResult() to detect
         * transitions; both are null before the first event.
         */
        private RecoverLostMasterMobsCommand.ResultEvent.Operation operation;
        private String mimeType;
        /**
         * Read by processMobsEnd() for the closing type's count; null until the first intermediate
         * event arrives.
         */
        private RecoverLostMasterMobsCommand.ResultEvent lastEvent;
        /**
         * Number of MIME type sections closed so far, kept at or below MIME_TYPES.length.
         */
        private int subOperationCount = 0;
        
    	
        private TaskWorker(TaskController controller, boolean doRecover, boolean verboseOutput) 
        {
            super(controller, verboseOutput);
            this.doRecover = doRecover;

            this.projectNode = controller.getProjectNode();            
        }
        
        protected Void doConstruct() throws Exception
        {
        	try
        	{
        		RecoverLostMasterMobsCommand recoverLostMasterMobsCommand = RecoverLostMasterMobsCommand.create();
        		recoverLostMasterMobsCommand.setDoRecover(doRecover);
        		
        		printOptionStatus2Log(AdminLocalization.getInstance().formatMessage(
        			"net.lorrerel.GUI.admin.project.RecoverLostMasterMobsMenuItem.doRecoverCheckBox.Text"
            	), doRecover);  

        		// The listener is called back while executeRecoverLostMasterMobs() runs and
        		// updates the worker's tracking fields.
        		recoverLostMasterMobsCommand.setResultListener(
        			new RecoverLostMasterMobsCommand.ResultListener()
        			{
        				public void handleIntermediateResult(RecoverLostMasterMobsCommand.ResultEvent event) throws OperationVetoException
        				{
        					// Transition logging runs first, so operation and mimeType describe
        					// this event before the processing check below.
        					logCurrentResult(event);
        					
        					if (operation == RecoverLostMasterMobsCommand.ResultEvent.Operation.PROCESSING_LOST_MOBS 
        						&& event.getProcessedMobCount() != 0)
        					{
        						logProcessedMobs(event.getProcessedMobs(), mimeType);
        					}
        					
        					// Stored only after transition logging, so a processMobsEnd()
        					// triggered by a type change still reads the previous type's last
        					// event.
        					lastEvent = event;
                            // A zero-step progress event per intermediate result; the step count
                            // only advances in processMobsEnd().
                            getResponseHandler().fireOperationProgressEvent(null, OPERATION_ID, 0);
        				}
        				
        				public void handleOperationCanceled(RecoverLostMasterMobsCommand.Result lastResult)throws OperationVetoException
        				{
        	                // On cancellation the log gets a cancelled notice followed by the
        	                // totals from the last result the command reports.
        	                log("\n" + AdminLocalization.getInstance().formatMessage(
                            	"net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.Cancelled"
                            ));        	                
        	                
                            log(formatFinalResult(lastResult));
        				}
        			}
        		);

        		// A new handler is given to the command, separate from the worker's own handler
        		// that carries the progress events.
        		ResponseHandler commandResponseHandler = new ResponseHandler();
        		// Announces the operation with MIME_TYPES.length steps, one for each type section
        		// processMobsEnd() closes.
        		getResponseHandler().fireOperationEvent(null, OPERATION_ID, MIME_TYPES.length, null, 1);
        		log(AdminLocalization.getInstance().formatMessage(
                	"net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.Processing"
                	));  
                
                RecoverLostMasterMobsCommand.Result result = recoverLostMasterMobsCommand.executeRecoverLostMasterMobs(commandResponseHandler, projectNode);
                // The listener closes a type only when the next type starts, so the final type's
                // section is closed here.
                processMobsEnd();
        		
                log("\n" + AdminLocalization.getInstance().formatMessage(
                		"net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.ProcessingComplete", 
                		Integer.valueOf(result.getTotalProcessedMobCount())                		
                ));  
	
                log(formatFinalResult(result));
        	}
        	catch (OperationVetoException ex)
        	{
        		// Operation has been canceled.
        		return null;
        	}
            finally
            {
                // In finally so the end-of-operation event is sent after success, cancellation or
                // any other exception.
                getResponseHandler().fireOperationEvent(null, OPERATION_ID, false, 0);
            }            
            
            return null;
        }
        
        private void collectMobsStart()
        {
        	log(AdminLocalization.getInstance().formatMessage(
                "net.lorrerel.GUI.admin.project.RecoverLostMasterMobsMenuItem.Messages.Collecting",
                mimeType
            ));        		
        }
        
        private void collectMobsEnd(int lostMobCount)
        {
        	log(AdminLocalization.getInstance().formatMessage(
                "net.lorrerel.GUI.admin.project.RecoverLostMasterMobsMenuItem.Messages.Collected",
                mimeType, 
                Integer.valueOf(lostMobCount)
            ));                	
        }
        
        private void processMobsStart() throws OperationVetoException
        {
            log(AdminLocalization.getInstance().formatMessage(
                "net.lorrerel.GUI.admin.project.RecoverLostMasterMobsMenuItem.Messages.Processing",
                mimeType
            ));        	        	
        }
        
        private void processMobsEnd() throws OperationVetoException
        {
        	// The guard keeps progress within the announced total: after the ninth call
        	// subOperationCount is 9, and later calls log and fire nothing.
        	if (subOperationCount < MIME_TYPES.length)
        	{
                ++subOperationCount;
                getResponseHandler().fireOperationProgressEvent(null, OPERATION_ID, 1);
                
                // Wording follows doRecover; the count is from lastEvent, the final event seen for
                // the type being closed.
                if (doRecover)
                {
                	log(AdminLocalization.getInstance().formatMessage(
                		"net.lorrerel.GUI.admin.project.RecoverLostMasterMobsMenuItem.Messages.Recovered",
                		Integer.valueOf(lastEvent.getProcessedMobCount()),
                		mimeType                		
                	) + "\n ");                	
                }
                else
                {
                	log(AdminLocalization.getInstance().formatMessage(
                		"net.lorrerel.GUI.admin.project.RecoverLostMasterMobsMenuItem.Messages.Processed",
                		Integer.valueOf(lastEvent.getProcessedMobCount()),
                		mimeType                		
                	) + "\n ");
                }        		
        	}        	        	        	
        }
        
        private void logProcessedMobs(List<RecoverLostMasterMobsCommand.ResultEvent.MobEntry> processedMobs, String mimeType)
        {
        	// Each mob gets a VERBOSE line with its handle, display name and type; doRecover only
        	// chooses the message wording.
        	if (doRecover)
        	{
        		for (RecoverLostMasterMobsCommand.ResultEvent.MobEntry entry : processedMobs)
	            {
        			log(
        				MaintenanceLogLevel.VERBOSE, 
        				AdminLocalization.getInstance().formatMessage(
        					"net.lorrerel.GUI.admin.project.RecoverLostMasterMobsMenuItem.Messages.RecoveredMob",
        					entry.getHandle(), 
        					entry.getDisplayName(),
        					mimeType
        				));
 
	            }        		
        	}
        	else 
        	{
            	for (RecoverLostMasterMobsCommand.ResultEvent.MobEntry entry : processedMobs)
	            {
                	log(
                		MaintenanceLogLevel.VERBOSE, 
                		AdminLocalization.getInstance().formatMessage(
                    		"net.lorrerel.GUI.admin.project.RecoverLostMasterMobsMenuItem.Messages.ProcessedMob",
                    		entry.getHandle(), 
                    		entry.getDisplayName(),
                    		mimeType
                		)
                	);
	            }
        	}        	        	
        }
        
        /**
         * Nothing is left to do; the base finished() still calls taskCompleted() after this.
         */
        protected void doFinished()
        {
        }
      
        private String formatFinalResult(RecoverLostMasterMobsCommand.Result result)
        {
        	StringBuilder text = new StringBuilder(1024);
        	// Walking the fixed list gives every type a line in a fixed order; a type missing from
        	// the result map, keyed by its string form, is reported as 0.
        	for (InterplayMimeType mimeType : MIME_TYPES)
        	{
        		RecoverLostMasterMobsCommand.Result.MobTotalResult entry = result.getMobTotalResults().get(mimeType.toString());
        		int totalProcessed = 0;
        		if (entry != null)
        		{
        			totalProcessed = entry.getProcessedMobCount();
        		}
        		
        		if (doRecover)
        		{
        			text.append(AdminLocalization.getInstance().formatMessage(
        				"net.lorrerel.GUI.admin.project.RecoverLostMasterMobsMenuItem.Messages.TotalRecovered",
        				mimeType,
        				Integer.valueOf(totalProcessed)
        			));
        			text.append("\n");
        		}
        		else
        		{
        			text.append(AdminLocalization.getInstance().formatMessage(
        				"net.lorrerel.GUI.admin.project.RecoverLostMasterMobsMenuItem.Messages.TotalProcessed",
        				mimeType,
        				Integer.valueOf(totalProcessed)
        			));
        			text.append("\n");
        		}
        	}
        	
        	return text.toString();
        }
        
        /**
         * Logs the transitions between MIME types and between the collecting and processing phases.
         */
        private void logCurrentResult(RecoverLostMasterMobsCommand.ResultEvent current) throws OperationVetoException
        {
        	// On a new type the previous section is closed (skipped for the very first event, when
        	// mimeType is null) and operation is cleared so the phase check below treats the type
        	// as starting fresh.
        	if (!current.getMimeType().equals(mimeType))
        	{
        		if (mimeType != null)
        		{
        			processMobsEnd();
        			
        			operation = null;       			
        		}
        		
        		mimeType = current.getMimeType();
        	}
        	
        	// Example: if a type's first event is already PROCESSING_LOST_MOBS, prevOperation is
        	// null, so the collecting message is logged first, then the collected count and the
        	// processing start, giving the same log order as when a COLLECTING event came first.
        	if (current.getOperation() != operation)
        	{
        		RecoverLostMasterMobsCommand.ResultEvent.Operation prevOperation = operation;
        		operation = current.getOperation();
        		if (operation == RecoverLostMasterMobsCommand.ResultEvent.Operation.COLLECTING_LOST_MOBS)
        		{
        			collectMobsStart();
        		}
        		else if (operation == RecoverLostMasterMobsCommand.ResultEvent.Operation.PROCESSING_LOST_MOBS)
        		{
        			if (prevOperation == null)
        			{
        				collectMobsStart();
        			}
        			
        			collectMobsEnd(current.getLostMobCount());
        			
        			processMobsStart();
        		}
        	}
        }
    }
}
