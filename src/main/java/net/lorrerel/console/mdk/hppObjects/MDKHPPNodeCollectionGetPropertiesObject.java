package net.lorrerel.console.mdk.hppObjects;

import java.io.DataOutputStream;
import java.io.IOException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.console.mdk.MDKDelimiter;
import net.lorrerel.console.mdk.commands.MDKForeachBaseCommand;

/**
 * Iterate over a node collection in the Jxdk in the HPP context.
 *
 * This is a kind of a state machine, where we keep the NodeGenerator and simply
 * produce the answer
 *
 *
 */
public class MDKHPPNodeCollectionGetPropertiesObject
        extends MDKHPPBaseVariantArrayOfVariantPairsObject {

    private NodeGenerator generator;
    private MDKForeachBaseCommand cmd;

    public MDKHPPNodeCollectionGetPropertiesObject() {
        generator = null;
        cmd = null;
    }

    public MDKHPPNodeCollectionGetPropertiesObject(NodeGenerator gen,
            MDKForeachBaseCommand command) {

        generator = gen;
        cmd = command;
    }

    @Override
    public void write(DataOutputStream os) throws IOException {
        //On success a delimiter pair is written at the end. On error either an
        //IOException is thrown or the exception is written instead of the
        //delimiter. In both error cases the socket should not be reused.
        try {
            //Delegate to the generator
            cmd.setOutputStream(os);
            // The command writes each node's output itself, through the stream set above.
            generator.foreach(null, cmd);
        }
        catch (ServerCommandFailedException ex) {
            //Trying to catch an IOException that might be hidden inside.
            Throwable cause = ex.getCause();

            if (cause instanceof IOException)
                throw (IOException) cause;
            // The exception carries the command's session id, while the delimiter below uses this
            // object's session id; setSessionId keeps the two in step.
            MDKHPPVariantObject variant =
                    new MDKHPPVariantObject(cmd.getSessionId(), 0, ex);
            variant.write(os);
            //don't know if the stream is usable anymore
            return;
        }
        catch (CommandFailedException ex) {
            //Trying to catch an IOException that might be hidden inside.
            Throwable cause = ex.getCause();

            if (cause instanceof IOException)
                throw (IOException) cause;
            MDKHPPVariantObject variant =
                    new MDKHPPVariantObject(cmd.getSessionId(), 0, ex);
            variant.write(os);
            //don't know if the stream is usable anymore
            return;
        }
        catch (OperationVetoException ex) {
            MDKHPPVariantObject variant =
                    new MDKHPPVariantObject(cmd.getSessionId(), 0, ex);
            variant.write(os);
            return;
        }
        catch (ClassCastException ex) {
            MDKHPPVariantObject variant =
                    new MDKHPPVariantObject(cmd.getSessionId(), 0, ex);
            variant.write(os);
            return;
        }
        catch (Exception ex) {
            MDKHPPVariantObject variant =
                    new MDKHPPVariantObject(cmd.getSessionId(), 0, ex);
            variant.write(os);
            return;
        }
        MDKHPPVariantObject var =
                new MDKHPPVariantObject(sessionId, 0, MDKDelimiter.getInstance());
        MDKHPPVariantPairObject varPair =
                new MDKHPPVariantPairObject(var, var);

        varPair.write(os);
    }

    /**
     * Forwards the session id to the command so its output uses the same session.
     */
    @Override
    public void setSessionId(int sesId) {
        super.setSessionId(sesId);
        if (cmd != null) cmd.setSessionId(sesId);
    }
}
