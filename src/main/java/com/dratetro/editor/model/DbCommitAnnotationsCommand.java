/*
 * Writes a media object's pending annotation changes to its database node through a command
 * visitor. For a shotlist it prepares save data and, only if an update is needed, sends all
 * annotations with the handle's update token, then installs a new handle carrying the returned
 * token. For a clip it removes deleted annotations, sets updated ones and cleans the committed
 * data out of the model. With the update flag set, it then reloads the stored annotations and
 * reinitialises the model from them. Set the builder-style options before the visitor is created.
 */
package com.dratetro.editor.model;

import com.dratetro.editor.model.command.AbstractCommandVisitor;
import com.dratetro.editor.model.command.AbstractMediaCommand;
import com.dratetro.editor.model.executor.AnnotationExecutors;
import com.dratetro.workgroup.abplugins.commands.shotlist.UpdateShotlistCommand;
import com.dratetro.workgroup.abplugins.commands.shotlist.UpdateToken;
import com.dratetro.workgroup.media.util.UMID;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.GetAnnotationsCommand;
import net.lorrerel.JXDK.commands.annotations.RemoveAnnotationsCommand;
import net.lorrerel.JXDK.commands.annotations.SetAnnotationsCommand;

public final class DbCommitAnnotationsCommand extends AbstractMediaCommand<Void, Media> {

    private static final Logger LOG = Logger.getLogger(DbCommitAnnotationsCommand.class.getName());

    public static DbCommitAnnotationsCommand create() {
        return new DbCommitAnnotationsCommand();
    }

    /**
     * Defaults: no reload after the commit, and the FAIL shotlist policy.
     */
    private boolean update = false;
    private UpdateShotlistCommand.Policy policy = UpdateShotlistCommand.Policy.FAIL;

    private DbCommitAnnotationsCommand() {
    }

    public DbCommitAnnotationsCommand setShotlistPolicy(final UpdateShotlistCommand.Policy policy) {
        this.policy = policy;
        return this;
    }

    public UpdateShotlistCommand.Policy getShotlistPolicy() {
        return policy;
    }

    public DbCommitAnnotationsCommand setUpdate(final boolean update) {
        this.update = update;
        return this;
    }

    public boolean isUpdate() {
        return update;
    }

    @Override
    protected AbstractCommandVisitor<Void> createCommandVisitor(
            final ResponseHandler handler) {
        // The flag and policy are copied at creation, so setter calls after this point do not
        // affect a visitor that was already built.
        return new InternalVisitor(handler, isUpdate(), getShotlistPolicy());
    }

    private static class InternalVisitor extends AbstractCommandVisitor<Void> {

        private final boolean update;
        private UpdateShotlistCommand.Policy policy;

        public InternalVisitor(ResponseHandler handler, boolean update, UpdateShotlistCommand.Policy policy) {
            super(handler);
            this.update = update;
            this.policy = policy;
        }

        @Override
        public Void visitSholist(final Shotlist shotlist) throws CommandFailedException, OperationVetoException {

            assert shotlist != null;

            // we lock on the shotlist object as well as on the db node
            synchronized (shotlist) {

                // Unstored shotlists and local copies are rejected before the node lock is taken.
                final MediaHandle handle = shotlist.getMediaHandle();
                if (!handle.isStored()) {
                    throw new CommandFailedException("Cannot commit annotation changes on local shotlists.");
                } else if (handle.isLocalCopy()) {
                    throw new CommandFailedException("Shotlist is a local copy. Cannot commit annotation changes.");
                }

                // The node lock is taken inside the shotlist lock; taking these two locks in the
                // opposite order elsewhere could deadlock.
                synchronized (handle.getNode()) {

                    final MediaFunctions.ShotlistData data = MediaFunctions.prepareSaveShotlist(shotlist);
                    if (data.isUpdateNeeded()) {

                        final Collection<AnnotationInfo> annotations = data.getAnnotations();

                        // The current token travels with the update. The token the command returns
                        // goes into a new handle, so the next commit sends the newest token.
                        final UpdateShotlistCommand cmd = UpdateShotlistCommand.create(annotations,
                                shotlist.getMediaHandle().getUpdateToken());
                        cmd.setPolicy(policy);

                        final UpdateToken token = (UpdateToken) cmd.execute(getHandler(), handle.getNode());

                        // update the media handle with the new update token
                        final MediaHandle newHandle = MediaHandle.createShotlist(handle.getNode(), token);
                        MediaFunctions.setMediaHandle(shotlist, newHandle);

                    }

                }

            }

            return null;

        }

        @Override
        public Void visitClip(final Clip clip) throws CommandFailedException,
                OperationVetoException {

            assert clip != null;

            // check the media handle
            final MediaHandle mediaHandle = clip.getMediaHandle();
            // Same rejection rules as for shotlists, but here only the node is locked, not the
            // clip object.
            if (!mediaHandle.isStored()) {
                throw new CommandFailedException("Clip isn't stored. Cannot commit annotation changes.");
            } else if (mediaHandle.isLocalCopy()) {
                throw new CommandFailedException("Clip is a local copy. Cannot commit annotation changes.");
            }

            synchronized (mediaHandle.getNode()) {

                // Reads the pending changes; they are cleared only once they were written, so a
                // failed write keeps them pending for the next commit.
                final AnnotationData data = clip.annotations().getAll();

                final DbNode node = mediaHandle.getNode();
                // Deletions are sent before updates, each only when its list is non-empty, so an
                // empty list issues no remove or set command.
                if (!data.getDeleted().isEmpty()) {
                    final Collection<UMID> ids = MediaFunctions.toIdCollection(data.getDeleted());
                    RemoveAnnotationsCommand.create(ids).execute(getHandler(), node);
                }

                if (!data.getUpdated().isEmpty()) {
                    SetAnnotationsCommand.create(data.getUpdated()).execute(getHandler(), node);
                }

                // Cleanup receives exactly the snapshot that was sent and runs under the
                // accessor's write access. If either command above throws, this step is not
                // reached.
                clip.annotations().write(new AnnotationAccessor.Executor<Void>() {
                    public Void execute(AnnotationAccessor.Param param) {
                        param.getModel().cleanup(data);
                        return null;
                    }
                });

                // Runs only after setUpdate(true). It reads the stored annotations back with
                // thumbnails and passes them to the relaxed init executor; a non-empty returned
                // collection is logged as out-of-bounds locators.
                if (update) {

                    // after storing the annotation to db, we should have all informations
                    // to verify whether all annotations are within the referenced span or not
                    //
                    final GetAnnotationsCommand cmd = GetAnnotationsCommand.create();
                    cmd.setRetrieveThumbnails(true);

                    // The command's result is cast unchecked to a map keyed by UMID, and only its
                    // values are used.
                    @SuppressWarnings("unchecked")
                    final Map<UMID,AnnotationInfo> map = cmd.execute(getHandler(), mediaHandle.getNode());

                    final Collection<AnnotationInfo> failed =
                            clip.annotations().write(AnnotationExecutors.relaxeInit(map.values()));

                    if (!failed.isEmpty()) {
                        LOG.severe(clip.properties().getName() + ": some locators are out of bounds: " + Arrays.toString(failed.toArray()));
                    }

                }

            }

            // Returns null because the command's result type is Void.
            return null;

        }

    }

}
