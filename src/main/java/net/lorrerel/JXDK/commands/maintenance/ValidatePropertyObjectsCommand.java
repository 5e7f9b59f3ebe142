package net.lorrerel.JXDK.commands.maintenance;

import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.ParamList;

/**
 * The <code>ValidatePropertyObjectsCommand</code> sends the
 * <code>ValidatePropertyObjects</code> command to the target iServer Project.
 */
public class ValidatePropertyObjectsCommand
        extends AbstractCommand<ValidatePropertyObjectsCommand.Result> {

    /**
     * The logger is used only when the server command fails.
     */
    private static final Logger LOG = Logger.getLogger(ValidatePropertyObjectsCommand.class.getName());
    
    /**
     * A boxed Boolean, so create(null) or setDoFix(null) sends null as the DoFix value.
     */
    private Boolean doFix = false;

    /**
     * @param doFix sets: {@link ValidatePropertyObjectsCommand#doFix}
     * @return a new instance of a <code>ValidatePropertyObjectsCommand</code>.
     * @see ValidatePropertyObjectsCommand#setDoFix(java.lang.Boolean)
     */
    public static ValidatePropertyObjectsCommand create(Boolean doFix) {

        return new ValidatePropertyObjectsCommand(doFix);
    }

    /**
     * Creates a new instance of a <code>ValidatePropertyObjectsCommand</code>
     * with default values set.
     *
     * @return a new instance of a <code>ValidatePropertyObjectsCommand</code>.
     */
    public static ValidatePropertyObjectsCommand create() {

        // The default is check only: nothing is fixed.
        return new ValidatePropertyObjectsCommand(false);
    }

    private ValidatePropertyObjectsCommand(Boolean doFix) {

        this.doFix = doFix;
    }

    /**
     * Specifies whether the DoFix flag should be set.
     *
     * @param doFix
     */
    public void setDoFix(Boolean doFix) {
        this.doFix = doFix;
    }

    @Override
    protected AbstractVisitorCommand<Result> internalCommand() {

        return new AbstractVisitorCommand<Result>() {

            @Override
            public void visitProject(ProjectNode projectNode) 
                throws CommandFailedException, OperationVetoException {

                // The exclusive access check comes first, so a server missing both capabilities
                // reports this one.
                if (!projectNode.hasCapability(CapabilityType.EXCLUSIVE_ACCESS_CAPABLE)) {

                    throw new CommandFailedException("Server does not support "
                            + "execution of "
                            + ValidatePropertyObjectsCommand.class.getSimpleName()
                            + " because it has no required capability \""
                            + "Exclusive Access\"!");
                }
                
                if (!projectNode.hasCapability(
                        CapabilityType.VALIDATE_PROPERTY_OBJECTS_CAPABLE)) {

                    throw new CommandFailedException("Server does not support "
                            + "execution of "
                            + ValidatePropertyObjectsCommand.class.getSimpleName()
                            + " because it has no required capability \""
                            + "Validate Property Objects\"!");
                }
                
                ParamList params = new ParamList();
                
                params.add("DoFix", doFix);
                
                try {
                    // A single request with no block iteration and no progress events; the whole
                    // validation completes in one call.
                    ParamList outParams = projectNode.runCommand(
                            getHandler(), 
                            "NxNServer_ValidatePropertyObjects", 
                            params);
                    
                    // Each value is parsed from its toString(); a missing key gives a
                    // NullPointerException and a non-numeric value gives a NumberFormatException,
                    // and neither is turned into a CommandFailedException. "Proccessed" is the
                    // server's own spelling.
                    setResult(new Result(
                            Integer.valueOf(outParams.get("Proccessed").toString()), 
                            Integer.valueOf(outParams.get("Deleted").toString()), 
                            Integer.valueOf(outParams.get("Created").toString()), 
                            Integer.valueOf(outParams.get("Updated").toString())));
                    
                } catch (ServerCommandFailedException e) {
                    // Only ServerCommandFailedException is logged and wrapped; other
                    // CommandFailedExceptions pass through unchanged.
                    LOG.severe("Could not validate property objects!");
                    
                    throw new CommandFailedException("Could not validate "
                            + "property objects!", e);
                }
            }
        };
    }

    /**
     * Encapsulation of the results returned by this command.
     *
     */
    public static class Result {

        private Integer processed;
        private Integer deleted;
        private Integer created;
        private Integer updated;

        /**
         * c'tor. Initializes all values to zero (default).
         *
         */
        public Result() {

            this.processed = 0;
            this.deleted = 0;
            this.created = 0;
            this.updated = 0;
        }

        /**
         * c'tor. Initializes entries with result data.
         *
         * @param processed
         * @param deleted
         * @param created
         * @param updated
         */
        public Result(Integer processed, Integer deleted, Integer created, Integer updated) {
            this.processed = processed;
            this.deleted = deleted;
            this.created = created;
            this.updated = updated;
        }

        /**
         * Number of objects processed by the command.
         *
         * @return processed
         */
        public Integer getProcessed() {
            return processed;
        }
        
        /**
         * Number of objects deleted by the command.
         *
         * @return deleted
         */
        public Integer getDeleted() {
            return deleted;
        }

        /**
         * Number of objects created by the command.
         *
         * @return created
         */
        public Integer getCreated() {
            return created;
        }

        /**
         * Number of objects updated by the command.
         *
         * @return updated
         */
        public Integer getUpdated() {
            return updated;
        }
        
    }
}
