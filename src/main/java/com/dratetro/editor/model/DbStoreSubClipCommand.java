/*
 * Stores a locally copied sub clip as a new link node in a given folder. The static check requires
 * a local, mutable copy. When the parent master clip has an EWC in progress, it also checks the
 * clip's offset and duration against a duration worked out from the clip info and the
 * known-media-duration property. The visitor runs that check, creates the node from the master
 * clip node with the sorted visible annotations and a head frame, and then points the clip's media
 * handle at the new target. Creation and rebinding run under one monitor on the clip, and the
 * head-frame file is deleted afterwards.
 */
package com.dratetro.editor.model;

import com.dratetro.editor.model.command.AbstractCommandVisitor;
import com.dratetro.editor.model.command.AbstractMediaCommand;
import com.dratetro.workgroup.abplugins.commands.CreateSubClipCommand;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.abplugins.util.EWCInProgressStatus;

import java.io.File;
import java.net.URI;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyTypeException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.TimeCodeNodeAttribute;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.refmedia.ClipInfo;
import net.lorrerel.JXDK.commands.refmedia.GetClipInfoCommand;
import net.lorrerel.wghelpers.timecode.TimeCode;

public final class DbStoreSubClipCommand extends AbstractMediaCommand<DbNode, SubClip> {

    private static final Logger LOG = Logger.getLogger(DbStoreSubClipCommand.class.getName());

    private final FolderNode folder;
    private final String name;
    /**
     * Optional head-frame image; when null, one is generated from the clip, and either file is
     * deleted after creation.
     */
    private URI headFrame;

    public static DbStoreSubClipCommand create(FolderNode folder, String name) {
        return new DbStoreSubClipCommand(folder, name);
    }

    public URI getHeadFrame() {
        return headFrame;
    }

    public void setHeadFrame(URI headFrame) {
        this.headFrame = headFrame;
    }

    private DbStoreSubClipCommand(FolderNode folder, String name) {
        if (folder == null) {
            throw new NullPointerException("folder");
        }
        if (name == null) {
            throw new NullPointerException("name");
        }

        this.folder = folder;
        this.name = name;
    }

    public FolderNode getFolder() {
        return folder;
    }

    public String getName() {
        return name;
    }

    /**
     * Also usable before storing; the visitor calls it while already holding the clip's monitor,
     * which Java monitors allow because they are reentrant.
     */
    public static void checkCreateSubClip(ResponseHandler responseHandler, SubClip clip) throws CommandFailedException, OperationVetoException {
        synchronized (clip) {
            if (!clip.getMediaHandle().isLocalCopy()) {
                throw new CommandFailedException("sub clip must be a local copy to store.");
            }

            if (!MediaFunctions.isMutableMediaHandle(clip)) {
                throw new CommandFailedException("Internal error: clip cannot be saved.");
            }

            DbNode masterClipNode = clip.getParent().getMediaHandle().getNode();
            MasterClip masterClip = clip.getParent();
            boolean isEWC = EWCInProgressStatus.isEWCInProgress(masterClipNode);

            // The bounds check is done only while an EWC is in progress on the master clip;
            // otherwise only the two state checks apply.
            if (isEWC) {
                ClipInfo info = GetClipInfoCommand.create().execute(responseHandler, masterClipNode);
                long duration = resolveEwcDurationIfNeeded(masterClipNode, info, isEWC);

                OutOfBoundsException.checkSubClipBounds(masterClip, duration, clip.getOffset(), clip.getDuration(), isEWC);
            }
        }
    }

    /**
     * Reads the known EWC media duration in frames, using a zero time code at the clip's frame
     * rate as the default. The property is flushed on the node before it is read. A
     * PropertyTypeException leaves the value at 0. MediaFunctions.ewcDurationHandling then works
     * out the final duration from the clip info, the EWC flag and that value.
     */
    private static int resolveEwcDurationIfNeeded(DbNode targetNode, ClipInfo info, boolean isEWC) throws CommandFailedException {
        int knownEWCDuration = 0;
        try {
            TimeCode zero = TimeCode.valueOf(info.getFps(), info.isDropFrame(), 0);
            TimeCodeNodeAttribute knownMediaSize = new TimeCodeNodeAttribute(AvPropertyKeys.EWC_KNOWN_MEDIA_DUR, info.getFps());
            targetNode.properties().flush(AvPropertyKeys.EWC_KNOWN_MEDIA_DUR);
            knownEWCDuration = knownMediaSize.get(targetNode, zero).toFrames();
        } catch (PropertyTypeException e) {
            LOG.log(Level.SEVERE, "Cannot not parse EWC known duration.", e);
            //fallback to the default value
        }

        return MediaFunctions.ewcDurationHandling(info, isEWC, knownEWCDuration);
    }


    @Override
    protected AbstractCommandVisitor<DbNode> createCommandVisitor(ResponseHandler handler) {
        return new InternalVisitor(handler);
    }

    private class InternalVisitor extends AbstractCommandVisitor<DbNode> {

        public InternalVisitor(ResponseHandler handler) {
            super(handler);
        }

        @Override
        public LinkNode visitSubClip(SubClip clip) throws CommandFailedException, OperationVetoException {
            LinkNode node;

            // The check, node creation and handle swap share one monitor, so the handle is changed
            // only after this thread has checked and created the node.
            synchronized (clip) {
                checkCreateSubClip(getHandler(), clip);
                node = createNewSubClip(clip);

                DbNode target = AvUtil.resolveNode(node);
                // The new handle points at the node resolved from the link node and keeps the
                // clip's offset within the master clip.
                MediaFunctions.setMediaHandle(clip, MediaHandle.createSubClip(target, clip.getOffset()));
            }

            return node;
        }

        private LinkNode createNewSubClip(SubClip clip) throws CommandFailedException, OperationVetoException {
            DbNode masterClip = clip.getParent().getMediaHandle().getNode();
            assert clip instanceof MutableMediaHandle;
            assert masterClip != null;

            // Only visible annotations are stored, ordered by frame.
            Collection<AnnotationInfo> annotations = clip.annotations().getAll().getAllVisible();
            annotations = MediaFunctions.createSortAnnotationsByFrameList(annotations);


            CreateSubClipCommand cmd = CreateSubClipCommand.create(masterClip, name, clip.getOffset(), clip.getDuration());
            URI uriToHeadFrame = headFrame;

            if (uriToHeadFrame == null) {
                // Unlike shotlist storing, a failed frame grab is logged and yields null, so the
                // sub clip is created without a head frame.
                uriToHeadFrame = grabHeadFrame(clip, uriToHeadFrame);
            }

            try {
                cmd.setHeadFrame(uriToHeadFrame);
                cmd.setAnnotations(annotations);
                return (LinkNode) cmd.execute(getHandler(), folder);
            } finally {
                // Deletes the head-frame file, whether set by the caller or generated, even when
                // creation fails.
                cleanUpHeadFrame(uriToHeadFrame);
            }
        }

        private void cleanUpHeadFrame(URI uriToHeadFrame) {
            if (uriToHeadFrame != null) {
                File f = new File(uriToHeadFrame);
                if (!f.delete()) {
                    LOG.finest("Cannot delete headframe: " + f.getAbsolutePath());
                }
            }
        }

        /**
         * The uriToHeadFrame argument comes in null and is returned unchanged if generation throws
         * CommandFailedException.
         */
        private URI grabHeadFrame(SubClip clip, URI uriToHeadFrame) throws OperationVetoException {
            try {
                uriToHeadFrame = GenerateHeadFrameCommand.create().execute(getHandler(), clip);
            } catch (CommandFailedException ex) {
                LOG.log(Level.SEVERE, "Cannot create head frame because no streaming serve is available", ex);
            }
            return uriToHeadFrame;
        }
    }
}
