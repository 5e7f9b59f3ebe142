/*
 * Runs a server-side project validation and streams its log text to a caller-supplied Writer. The
 * internal visitor acts only on project nodes: it calls the NxNServer_ValidateProject method with
 * CheckServerPaths enabled and, through BlockIteratorUtilities, receives the output in blocks.
 * Each block is handled by writing its Log text and reporting one unit of progress. The writer
 * must be set before executing, because the block handler writes to it without further checks.
 */
package net.lorrerel.JXDK.commands;

import java.io.IOException;
import java.io.Writer;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.util.BlockHandler;
import net.lorrerel.JXDK.util.BlockIteratorUtilities;

public class CheckConsistencyCommand extends AbstractCommand<Void> {
    private Writer logWriter;

    protected CheckConsistencyCommand() {
        super(1);
    }

    public static CheckConsistencyCommand create(Writer logWriter) {
        CheckConsistencyCommand cmd = CommandFactory.getInstance().createParam(CheckConsistencyCommand.class);
        cmd.init(logWriter);
        return cmd;
    }

    /**
     * Package-level hook that create calls after the factory builds the instance.
     */
    void init(Writer logWriter) {
        setLogWriter(logWriter);
    }

    public void setLogWriter(Writer logWriter) {
        // Rejecting null here is what lets the block handler write without checking.
        if (logWriter == null) {
            throw new NullPointerException("logWriter");
        }
        this.logWriter = logWriter;
    }

    public Writer getLogWriter() {
        return logWriter;
    }


    public void executeCheckConsistency(ResponseHandler handler, Node node) throws
            CommandFailedException, OperationVetoException {
        execute(handler, node);
    }


    @Override
    protected AbstractVisitorCommand<Void> internalCommand() {
        return new AbstractVisitorCommand<Void>() {
            @Override
            public void visitProject(final ProjectNode node) throws CommandFailedException,
                    OperationVetoException {
                ParamList inParams = new ParamList();
                inParams.add("CheckServerPaths", true);

                BlockIteratorUtilities.foreachIterationBlock(
                        getHandler(),
                        node,
                        "NxNServer_ValidateProject",
                        inParams,
                        new BlockHandler() {
                            public void handleBlock(ParamList outParams) throws CommandFailedException,
                                    OperationVetoException {
                                String log = outParams.getString("Log");
                                // Empty log blocks are not written but still count toward
                                // progress.
                                if (log.length() > 0) {
                                    try {
                                        Writer writer = getLogWriter();
                                        writer.write(log);
                                        // Flushing after each block makes the log visible while
                                        // validation is still running.
                                        writer.flush();
                                    } catch (IOException e) {
                                        // An I/O failure aborts the block iteration as a command
                                        // failure.
                                        throw new CommandFailedException(e);
                                    }
                                }
                                // Progress is reported once per block with amount 1, whether or
                                // not the block carried log text.
                                getHandler().fireOperationProgressEvent(node, getOperationId(), 1);
                            }
                        }
                );

            }
        };
    }
}
