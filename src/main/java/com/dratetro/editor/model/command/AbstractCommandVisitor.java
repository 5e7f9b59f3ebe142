package com.dratetro.editor.model.command;

import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.MasterClip;
import com.dratetro.editor.model.Media;
import com.dratetro.editor.model.PreviewNodeMedia;
import com.dratetro.editor.model.Shotlist;
import com.dratetro.editor.model.SubClip;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;

/**
 * Abstract base implementation for ien executing JXDK commands on Media
 * delegating to the ResponseHandler supplied, with chaning exceptions.
 *
 *
 * @param <V> The return type of the command.
 */
public abstract class AbstractCommandVisitor<V> {
    private final ResponseHandler handler;
    private final V defaultValue;

    /**
     * Creates a new instance. The default value will be null.
     *
     * @param handler The handler that should be used by the backend during the execution of a visitor.
     *
     * @throws NullPointerException If {@code handler == null}.
     */
    protected AbstractCommandVisitor(ResponseHandler handler) {
        this(handler, null);
    }

    /**
     * Creates a new instance.
     *
     * @param handler The handler that should be used by the backend during the execution of a visitor.
     * @param defaultValue The default value that should be returned by {@link #visitMedia(Media)} for the
     *      supertype {@link Media}.
     *
     * @throws NullPointerException If {@code handler == null}.
     */
    protected AbstractCommandVisitor(ResponseHandler handler, V defaultValue) {
        // Fails at construction rather than later, when getHandler() is first used inside a visit.
        if (handler == null) {
            throw new NullPointerException("handler");
        }

        this.handler = handler;
        this.defaultValue = defaultValue;
    }

    /**
     * Executes the command with this visitor.
     *
     * @param media The media the command will be executed for.
     *
     * @throws CommandFailedException In case of a command failed exception.
     * @throws OperationVetoException In case of a operation veto exception.
     * @throws RuntimeException In any other case.
     */
    public V execute(Media media) throws CommandFailedException, OperationVetoException {
        // The wrapper turns the visit into MediaVisitor calls that cannot throw checked
        // exceptions; it records them instead.
        WrapperVisitor<V> wrapper = WrapperVisitor.create(this);
        V result = media.accept(wrapper);
        // Must run after accept: a null result may only mean a failure was recorded, so the stored
        // exception is thrown here instead of returning that null.
        wrapper.rethrowException();
        return result;
    }

    /**
     * Returns the default value as returend by {@link #visitMedia(Media)}.
     * @return The default value.
     */
    public final V getDefaultValue() {
        return defaultValue;
    }

    /**
     * The handler that is used to handle the responses in case of a modifying operation.
     * @return Returnes the response handler.
     */
    public final ResponseHandler getHandler() {
        return handler;
    }

    /**
     * Visits a media that is the (direct) super type of {@link Media}.
     * All other visitX method call the super visitor in case the
     * implementing class has not overwritten these method.
     *
     * @param media The media that was visited.
     *
     * @return The value of the command.
     *
     * @throws CommandFailedException In case of a command failed exception.
     * @throws OperationVetoException In case of a operation veto exception.
     * @throws RuntimeException In any other case.
     * @throws InterruptedException This exception will be wrapped into {@link InterruptedCommandException}.
     */
    public V visitMedia(Media media) throws CommandFailedException, OperationVetoException,
            InterruptedException {
        // End of the fallback chain: any visitX not overridden lands here, so a visitor that
        // overrides nothing returns the default value for every media type.
        return defaultValue;
    }

    /**
     * Visit a clip but is called and redirected to {@link #visitMedia(Media)} if this
     * method is not overridden within the concrete implementation of the visitor.
     *
     * @param media The media that was visited.
     *
     * @return The value of the visitor.
     *
     * @throws CommandFailedException In case of a command failed exception.
     * @throws OperationVetoException In case of a operation veto exception.
     * @throws InterruptedException This exception will be wrapped into {@link InterruptedCommandException}.
     */
    public V visitClip(Clip media) throws CommandFailedException, OperationVetoException,
            InterruptedException {
        return visitMedia(media);
    }

    /**
     * Visit a sub clip but is called and redirected to {@link #visitClip(Clip)} if this
     * method is not overridden within the concrete implementation of the visitor.
     *
     * @param media The media that was visited.
     *
     * @return The value of the visitor.
     *
     * @throws CommandFailedException In case of a command failed exception.
     * @throws OperationVetoException In case of a operation veto exception.
     * @throws InterruptedException This exception will be wrapped into {@link InterruptedCommandException}.
     */
    public V visitSubClip(SubClip media) throws CommandFailedException, OperationVetoException,
            InterruptedException {
        // A sub clip falls back to the clip handler first, then to visitMedia, so overriding
        // visitClip also covers sub clips and master clips.
        return visitClip(media);
    }

   /**
     * Visit a master clip but is called and redirected to {@link #visitClip(Clip)} if this
     * method is not overridden within the concrete implementation of the visitor.
     *
     * @param media The media that was visited.
     *
     * @return The value of the visitor.
     *
     * @throws CommandFailedException In case of a command failed exception.
     * @throws OperationVetoException In case of a operation veto exception.
     * @throws InterruptedException This exception will be wrapped into {@link InterruptedCommandException}.
     */
    public V visitMasterClip(MasterClip media) throws CommandFailedException,
            OperationVetoException, InterruptedException {
        return visitClip(media);
    }

    /**
     * Visit a shot list but is called and redirected to {@link #visitMedia(Media)} if this
     * method is not overridden within the concrete implementation of the visitor.
     *
     * @param media The media that was visited.
     *
     * @return The value of the visitor.
     *
     * @throws CommandFailedException In case of a command failed exception.
     * @throws OperationVetoException In case of a operation veto exception.
     * @throws InterruptedException This exception will be wrapped into {@link InterruptedCommandException}.
     */
    public V visitSholist(Shotlist media) throws CommandFailedException, OperationVetoException,
            InterruptedException {
        return visitMedia(media);
    }

    /**
     * Visit a preview node media but is called and redirected to {@link #visitMedia(Media)} if this
     * method is not overridden within the concrete implementation of the visitor.
     *
     * @param media The media that was visited.
     *
     * @return The value of the visitor.
     *
     * @throws CommandFailedException In case of a command failed exception.
     * @throws OperationVetoException In case of a operation veto exception.
     * @throws InterruptedException This exception will be wrapped into {@link InterruptedCommandException}.
     */
    public V visitPreviewNodeMedia(PreviewNodeMedia media) throws CommandFailedException,
            OperationVetoException, InterruptedException {
        return visitMedia(media);
    }
}
