/*
 * Adapts an AbstractCommandVisitor, whose visit methods throw checked exceptions, to MediaVisitor,
 * whose methods here throw none. Each visit method forwards to the same-named method of the
 * wrapped visitor. On InterruptedException, CommandFailedException or OperationVetoException it
 * stores the exception in a field and returns null instead. The caller must call rethrowException
 * after the visit so the stored failure surfaces; AbstractCommandVisitor.execute does this with a
 * new wrapper per call, so a null result from a failed visit is never returned. Runtime exceptions
 * are not caught and leave the visit directly.
 */
package com.dratetro.editor.model.command;

import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.MasterClip;
import com.dratetro.editor.model.Media;
import com.dratetro.editor.model.MediaVisitor;
import com.dratetro.editor.model.PreviewNodeMedia;
import com.dratetro.editor.model.Shotlist;
import com.dratetro.editor.model.SubClip;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.OperationVetoException;

/**
 * Wrappes a {@link AbstractCommandVisitor} and keeps its checked exceptions, so they can be
 * re-thrown after the visit.
 *  
 * @param <V> The return type of the command visitor.
 */
final class WrapperVisitor<V> implements MediaVisitor<V> {
    private final AbstractCommandVisitor<V> internal;
    /**
     * Holds a CommandFailedException from the wrapped visitor, or the InterruptedCommandException
     * built from an InterruptedException; null while no failure has been seen.
     */
    private CommandFailedException commandExecption;
    /**
     * Holds a veto from the wrapped visitor; null while none has been seen.
     */
    private OperationVetoException operation;

    /**
     * The only way to build an instance; the wrapped visitor is not checked for null here.
     */
    static <V> WrapperVisitor<V> create(AbstractCommandVisitor<V> internal) {
        return new WrapperVisitor<V>(internal);
    }

    private WrapperVisitor(AbstractCommandVisitor<V> internal) {
        this.internal = internal;
    }

    /**
     * Re-throws any exception caught by this visitor.
     * @throws CommandFailedException In case {@link AbstractCommandVisitor} did throw a
     *      {@link CommandFailedException} or was interrupted.
     * @throws OperationVetoException In case {@link AbstractCommandVisitor} did throw a
     *      {@link OperationVetoException}.
     */
    void rethrowException() throws CommandFailedException, OperationVetoException {
        // Command failures are checked first, so if one wrapper has captured both kinds of
        // exception across visits, the veto is not thrown.
        if (commandExecption != null)  {
            throw commandExecption;
        }

        if (operation != null)  {
            throw operation;
        }
    }

    @Override
    public V visitMedia(Media media) {
        try {
            return internal.visitMedia(media);
        } catch (InterruptedException ex) {
            // The interruption is reported as a command failure, wrapped in
            // InterruptedCommandException, so rethrowException only needs the two checked types
            // that execute declares.
            commandExecption = new InterruptedCommandException(ex);
        } catch (CommandFailedException ex) {
            commandExecption = ex;
        } catch (OperationVetoException ex) {
            operation = ex;
        }
        // Reached only after an exception was captured; this null is dropped once rethrowException
        // throws.
        return null;
    }

    @Override
    public V visitClip(Clip media) {
        try {
            return internal.visitClip(media);
        } catch (InterruptedException ex) {
            commandExecption = new InterruptedCommandException(ex);
        } catch (CommandFailedException ex) {
            commandExecption = ex;
        } catch (OperationVetoException ex) {
            operation = ex;
        }
        return null;
    }

    @Override
    public V visitSubClip(SubClip media) {
        try {
            return internal.visitSubClip(media);
        } catch (InterruptedException ex) {
            commandExecption = new InterruptedCommandException(ex);
        } catch (CommandFailedException ex) {
            commandExecption = ex;
        } catch (OperationVetoException ex) {
            operation = ex;
        }
        return null;
    }


    @Override
    public V visitMasterClip(MasterClip media) {
        try {
            return internal.visitMasterClip(media);
        } catch (InterruptedException ex) {
            commandExecption = new InterruptedCommandException(ex);
        } catch (CommandFailedException ex) {
            commandExecption = ex;
        } catch (OperationVetoException ex) {
            operation = ex;
        }
        return null;
    }

    @Override
    public V visitSholist(Shotlist media) {
        try {
            return internal.visitSholist(media);
        } catch (InterruptedException ex) {
            commandExecption = new InterruptedCommandException(ex);
        } catch (CommandFailedException ex) {
            commandExecption = ex;
        } catch (OperationVetoException ex) {
            operation = ex;
        }
        return null;
    }

    @Override
    public V visitPreviewNodeMedia(PreviewNodeMedia media) {
        try {
            return internal.visitPreviewNodeMedia(media);
        } catch (InterruptedException ex) {
            commandExecption = new InterruptedCommandException(ex);
        } catch (CommandFailedException ex) {
            commandExecption = ex;
        } catch (OperationVetoException ex) {
            operation = ex;
        }

        return null;
    }
}
