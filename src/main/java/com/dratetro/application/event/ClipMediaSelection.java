/*
 * Binds one clip to a timeline selection. The constructor clamps the clip's stored mark in and
 * mark out into the shared position model, builds the player factory with the lazily created
 * annotation model, and creates the life cycle. Creating the model installs a sync between model
 * and position model. Disposing the life cycle runs the disposer, which uninstalls the sync,
 * disposes the models and releases the player, and then saves. Saving commits the annotations and,
 * if permissions allow, writes the marks to the node as display time codes, on a background worker
 * under a global change lock. The playback position is stored for each media id.
 */
package com.dratetro.application.event;

import com.dratetro.application.model.MediaAnnotationModel;
import com.dratetro.application.model.MediaUtils;
import com.dratetro.application.model.PositionModel;
import com.dratetro.application.model.PostionModelSync;
import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.ClipProperties;
import com.dratetro.editor.model.DbCommitAnnotationsCommand;
import com.dratetro.editor.model.MediaHandle;
import com.dratetro.editor.model.command.AbstractCommandVisitor;
import com.dratetro.editor.model.command.AbstractMediaCommand;
import com.dratetro.workgroup.abplugins.commands.shotlist.UpdateShotlistCommand;
import com.dratetro.workgroup.actions.ChangeLock;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import net.lorrerel.GUI.persist.PersistStrategy;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.authorization.Permission;
import net.lorrerel.JXDK.commands.GetHighestWritePermissionsCommand;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.MapBuilder;
import net.lorrerel.wghelpers.timecode.TimeCode;

/**
 * Implementation of the {@link MediaSelection} for a Clip, which is represented by a {@link Clip}.
 * 
 */
public class ClipMediaSelection extends AbstractMediaSelection
{

    private static final Logger LOG = Logger.getLogger(ClipMediaSelection.class.getName());

    private final Clip clip;

    private final MediaPlayerFactory factory;

    private final MediaSelectionLifeCircle lifeCircle;

    /**
     * Holds every model made by createModel so that SelectionDisposer can dispose them together;
     * with the caching in createModel it holds at most one.
     */
    private final List<MediaAnnotationModel> models = new ArrayList<MediaAnnotationModel>();

    /**
     * Installed in createModel; uninstalled and set to null by SelectionDisposer.
     */
    private PostionModelSync sync;

    /**
     * Set by SelectionDisposer; createModel asserts that it is still false.
     */
    private boolean stopped = false;

    /**
     * Cached, so repeated createModel calls return the same started instance.
     */
    private MediaAnnotationModel model;

    public ClipMediaSelection(Clip clip)
    {
        if (clip == null)
        {
            throw new NullPointerException("clip");
        }
        this.clip = clip;
        // Must come before createModel below, because the model copies mark in and mark out from
        // the position model when it is created.
        initPositionModel(clip);

        // Calls createModel, which asserts the GUI thread, so the constructor has to run on the
        // GUI thread.
        factory = new MediaPlayerFactory(clip, createModel());
        // The disposer is the stop runnable, so dispose on the life cycle triggers the cleanup of
        // models, sync and player.
        lifeCircle = new ClipLifeCircle(clip, getPositionModel(), new SelectionDisposer());
    }

    private void initPositionModel(Clip clip)
    {
        // A clip with zero or negative duration leaves the position model at its defaults.
        if (clip.getDuration() > 0)
        {
            ClipProperties properties = clip.properties();
            PositionModel positionModel = getPositionModel();

            long markIn = properties.getMarkIn();
            long markOut = properties.getMarkOut();
            // When both stored marks are negative and isEWC is set, the marks clamped below are
            // flagged as not to be written back.
            boolean shouldNotBeWritten = markIn < 0 && markOut < 0 && properties.isEWC();

            // Stored marks include the time code offset; subtracting it gives positions relative
            // to the clip start.
            long in = markIn - clip.getVideoInfo().getTimeCodeOffset();
            long out = markOut - clip.getVideoInfo().getTimeCodeOffset();

            // Example: offset 1000, duration 500. A mark in of 1200 gives 200, which is kept; a
            // mark in of -1 gives -1001, so 0 is used.
            if (in < 0 || in >= clip.getDuration())
            {
                positionModel.setMarkIn(0);
            }
            else
            {
                positionModel.setMarkIn(in);
            }

            // Example: duration 500, mark in 200, stored out 100. Since 100 is not after 200, mark
            // out becomes 499, the last position.
            if (out <= 0 || out <= positionModel.getMarkIn() || out >= clip.getDuration())
            {
                positionModel.setMarkOut(clip.getDuration() - 1);
            }
            else
            {
                positionModel.setMarkOut(out);
            }            
            
            positionModel.shouldBeWritten(!shouldNotBeWritten);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void saveUserSettings(PersistStrategy persistStrategy)
    {
        // With a null strategy nothing is stored.
        if (persistStrategy != null)
        {
            String id = getMedia().getMediaHandle().getId().toString();
            // The key joins the media id and a suffix, so each clip keeps its own position.
            persistStrategy.put(id + "_initalPosition", getPositionModel().getPosition());
        }
    }

    /** {@inheritDoc} */
    @Override
    public void loadUserSettings(PersistStrategy persistStrategy)
    {
        if (persistStrategy != null)
        {
            String id = getMedia().getMediaHandle().getId().toString();
            long pos = persistStrategy.getLong(id + "_initalPosition", 0);

            // A stored 0 or a missing key leaves the position as it is. A value past the end is
            // clamped, for example 700 with duration 500 becomes 499.
            if (pos > 0)
            {
                if (pos >= clip.getDuration())
                {
                    pos = clip.getDuration() - 1;
                }

                getPositionModel().setPosition(pos);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public MediaSelectionLifeCircle getLifeCircle()
    {
        return lifeCircle;
    }

    /** {@inheritDoc} */
    @Override
    public Clip getMedia()
    {
        return clip;
    }

    /** {@inheritDoc} */
    @Override
    public PlayerFactory getPlayerFactory()
    {
        return factory;
    }

    /** {@inheritDoc} */
    @Override
    public MediaAnnotationModel createModel()
    {

        DebugUtilities.assertIsGuiThread();
        assert !stopped : "createModel shouldn't be called after lifecyle has ended.";

        // Lazily creates the model, starts it and seeds its marks from the position model; only
        // then is the sync installed, so later changes flow between the two.
        if (model == null)
        {
            model = MediaUtils.createModel(clip);
            model.start();
            model.setMarkIn(getPositionModel().getMarkIn());
            model.setMarkOut(getPositionModel().getMarkOut());

            models.add(model);
            sync = new PostionModelSync(model, getPositionModel());
            sync.install();
        }

        return model;
    }

    /**
     * Returns the node that this selection is bound to.
     * 
     * @return the node of the clip.
     */
    public DbNode getNode()
    {
        return clip.getMediaHandle().getNode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> T accept(MediaSelectionVisitor<T> visitor)
    {
        return visitor.visitClipMediaSelection(this);
    }

    /**
     * Tracks a started flag. initialize and dispose must alternate on the GUI thread; calling
     * either twice in a row throws IllegalStateException.
     */
    class ClipLifeCircle implements MediaSelectionLifeCircle
    {

        private final Clip clip;

        private boolean started = false;

        private Runnable stopRunnable;

        private final PositionModel positionModel;

        ClipLifeCircle(Clip clip, PositionModel positionModel, Runnable stopRunnable)
        {
            if (clip == null)
            {
                throw new NullPointerException("clip");
            }
            if (stopRunnable == null)
            {
                throw new NullPointerException("");
            }
            if (positionModel == null)
            {
                throw new NullPointerException("positionModel");
            }

            this.clip = clip;
            this.stopRunnable = stopRunnable;
            this.positionModel = positionModel;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isInitialized()
        {
            return started;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void initialize()
        {
            DebugUtilities.assertIsGuiThread();

            if (isInitialized())
            {
                throw new IllegalStateException("ClipMediaSelection started was called twice.");
            }
            // Set before logging, so isInitialized reports true from here on.
            started = true;
            LOG.finer("ClipMediaSelection started: " + clip.toString());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void dispose()
        {
            DebugUtilities.assertIsGuiThread();
            
            if (!isInitialized())
            {
                throw new IllegalStateException("ClipMediaSelection was never started");
            }
            started = false;
            // The stop runnable releases models, sync and player first, and then the marks are
            // saved from the position model, which still holds them.
            stopRunnable.run();
            // A null callback means nobody is notified when the save finishes.
            saveChanges(null);
        }

        /**
         * That method calls {@link DbCommitAnnotationsCommand} and if mark in and out are changed it sets the changes
         * too.
         * 
         * @see com.dratetro.application.event.MediaSelection#saveChanges(MediaSelection.OperationCallback)
         */
        public void saveChanges(OperationCallback callback)
        {
            // Writes only when the flag allows it and the clip is stored; otherwise the callback
            // is invoked at once on the caller's thread.
            if (positionModel.shouldBeWritten() && clip.getMediaHandle().isStored())
            {
                long markIn = positionModel.getMarkIn();
                long markOut = positionModel.getMarkOut();

                // The marks are read now, so position changes after this call do not affect this
                // save.
                new SaveChangesJob(callback, clip, markIn, markOut).start();
            }
            else
            {
                if (callback != null)
                {
                    callback.finished();
                }
            }
        }

        /**
         * This command saves the mark in and out of a stored clip, if the write permissions on its node allow it.
         */
        private class SaveMarkInAndOutCommand extends AbstractMediaCommand<Void, Clip>
        {

            private final long markIn;

            private final long markOut;

            public SaveMarkInAndOutCommand(long markIn, long markOut)
            {
                super(true);
                this.markIn = markIn;
                this.markOut = markOut;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            protected AbstractCommandVisitor<Void> createCommandVisitor(ResponseHandler handler)
            {
                return new AbstractCommandVisitor<Void>(handler)
                {
                    @Override
                    public Void visitClip(Clip clip) throws CommandFailedException,
                            OperationVetoException
                    {
                        MediaHandle mediaHandle = clip.getMediaHandle();
                        // The stored state is checked again inside the command, because it may
                        // have changed since the job was queued.
                        if (!mediaHandle.isStored())
                        {
                            throw new CommandFailedException("Clip must be stored.");
                        }
                        // Positions are narrowed to int and turned into display time codes, whose
                        // string forms become the MARK_IN and MARK_OUT values.
                        TimeCode in = clip.getVideoInfo().toDisplayTimeCode((int)markIn);
                        TimeCode out = clip.getVideoInfo().toDisplayTimeCode((int)markOut);

                        DbNode node = mediaHandle.getNode();
                        Set<Permission> permissions = GetHighestWritePermissionsCommand.create()
                                .execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);

                        // Either permission is enough. With neither, the marks are not written and
                        // the command still returns normally.
                        if (permissions.contains(Permission.WRITE_ATTRIBUTES)
                                || permissions.contains(Permission.WRITE_USER_ATTRIBUTES))
                        {

                            MapBuilder<PropertyKey, String> values = new MapBuilder<PropertyKey, String>()
                                    .put(PropertyKey.MARK_IN, in.toString())
                                    .put(PropertyKey.MARK_OUT, out.toString());

                            node.properties().setAll(values.create());
                        }

                        return null;
                    }
                };
            }
        }

        private class SaveChangesJob extends AvidSwingWorker<Void>
        {

            private final long markIn;

            private final long markOut;

            private final Clip clip;

            private final OperationCallback callback;

            public SaveChangesJob(OperationCallback callback, Clip clip, long markIn, long markOut)
            {
                this.clip = clip;
                this.markIn = markIn;
                this.markOut = markOut;
                this.callback = callback;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public Void construct() throws Exception
            {
                // The finally block makes sure the callback fires even when the commit throws or
                // the clip is no longer stored.
                try
                {
                    if (clip.getMediaHandle().isStored())
                    {
                        // Holding the shared change lock keeps this commit from overlapping other
                        // work that synchronizes on the same lock.
                        synchronized (ChangeLock.getInstance())
                        {
                            commitChanges();
                        }
                    }
                }
                finally
                {
                    if (callback != null)
                    {
                        callback.finished();
                    }
                }
                return null;
            }

            private void commitChanges() throws CommandFailedException, OperationVetoException
            {
                try
                {
                    DbCommitAnnotationsCommand cmd = DbCommitAnnotationsCommand.create();
                    cmd.setShotlistPolicy(UpdateShotlistCommand.Policy.ASK_USER);
                    cmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, clip);
                    // If the node's handle is invalid after the commit, the marks are not saved.
                    if (clip.getMediaHandle().getNode().getHandle() == Handle.INVALID_HANDLE)
                    {
                        return;
                    }
                    saveMarkInOut(markIn, markOut);
                }
                catch (ServerCommandFailedException e)
                {
                    // A server failure with this particular error code is ignored.
                    if (e.getErrorCode() != -1986461678)
                    {
                        // Any other server error escapes construct.
                        throw e;
                    }
                }
            }

            private void saveMarkInOut(long markIn, long markOut) throws CommandFailedException,
                    OperationVetoException
            {
                SaveMarkInAndOutCommand cmd = new SaveMarkInAndOutCommand(markIn, markOut);
                cmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, clip);
            }

            /** {@inheritDoc} */
            @Override
            public void finished()
            {

            }
        }
    }

    private class SelectionDisposer implements Runnable
    {
        /** {@inheritDoc} */
        @Override
        public void run()
        {
            // Set first, so any later createModel call trips its assertion.
            stopped = true;
            DebugUtilities.assertIsGuiThread();

            // Dispose the position sync and all created annotation models.
            sync.uninstall();
            // Models are disposed only after the sync that links them to the position model has
            // been uninstalled.
            for (MediaAnnotationModel model : models)
            {
                model.dispose();
            }
            models.clear();
            // Release the player of this selection.
            getPlayerFactory().releasePlayer();
            sync = null;
        }
    }
}
