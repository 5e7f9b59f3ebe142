/*
 * Stores an in-memory shotlist as a new database node under a given folder. The visitor refuses
 * shotlists that are already stored, not mutable, or empty. It takes the head-frame image from the
 * setter or generates it from the first clip. It then creates the node with segments, annotations
 * and time-code offset prepared from the shotlist, and rebinds the shotlist's media handle to the
 * created node and its update token. The head-frame file is deleted afterwards whether or not the
 * creation succeeded.
 */
package com.dratetro.editor.model;

import com.dratetro.editor.model.command.AbstractCommandVisitor;
import com.dratetro.editor.model.command.AbstractMediaCommand;
import com.dratetro.editor.model.executor.ClipExecutors;
import com.dratetro.workgroup.abplugins.commands.shotlist.CreateShotListCommand;
import com.dratetro.workgroup.abplugins.commands.shotlist.UpdateToken;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.logging.Logger;

import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.Pair;

public final class DbStoreShotlistCommand extends AbstractMediaCommand<DbNode, Shotlist> {

    private final FolderNode parent;
    private final String shotlistName;

    /**
     * Optional head-frame image; when null, one is generated from the first clip. Either file is
     * deleted once the store attempt ends.
     */
    private URI headFrame;
    private static final Logger LOG = Logger.getLogger(DbStoreShotlistCommand.class.getName());


    public static DbStoreShotlistCommand create(FolderNode parent, String shotlistName) {
        return new DbStoreShotlistCommand(parent, shotlistName);
    }

    private DbStoreShotlistCommand(FolderNode parent, String shotlistName) {
        if (parent == null) {
            throw new NullPointerException("shotlist");
        }

        this.parent = parent;
        this.shotlistName = shotlistName;
    }

    public void setHeadFrame(URI headFrame) {
        this.headFrame = headFrame;
    }

    @Override
    protected AbstractCommandVisitor<DbNode> createCommandVisitor(ResponseHandler handler) {
        return new AbstractCommandVisitor<DbNode>(handler) {
            @Override
            public DbNode visitSholist(Shotlist shotlist) throws CommandFailedException, OperationVetoException {
                if (shotlist.getMediaHandle().isStored()) {
                    throw new CommandFailedException("shotlist is already stored.");
                }

                if (!MediaFunctions.isMutableMediaHandle(shotlist)) {
                    throw new CommandFailedException("Cannot store shotlist.");
                }

                Pair<VideoInfo, List<Clip>> pair = shotlist.clips().read(ClipExecutors.getVideoInfoAndAllClips());
                List<Clip> clips = pair.getSecond();
                if (clips.isEmpty()) {
                    throw new CommandFailedException("Empty shotlist");
                }

                URI headFrameURI = headFrame;

                if (headFrameURI == null) {
                    // A failure to generate the frame propagates before the try block, so nothing
                    // needs deleting in that case.
                    headFrameURI = grabFrame(clips.get(0), getHandler());
                }

                try {
                    // Preparing the save data, creating the node and swapping the media handle all
                    // happen under the shotlist's monitor, so other code that synchronizes on the
                    // same shotlist cannot interleave with them.
                    synchronized (shotlist) {
                        MediaFunctions.ShotlistData data = MediaFunctions.prepareSaveShotlist(shotlist);
                        CreateShotListCommand command = CreateShotListCommand.create(data.getSegments(), shotlistName);
                        command.setHeadFrame(headFrameURI);
                        command.setAnnotations(data.getAnnotations());
                        command.setTimeCodeOffset(shotlist.getVideoInfo().getTimeCodeOffset());
                        CreateShotListCommand.Result result = command.execute(getHandler(), parent);
                        DbNode target = AvUtil.resolveNode(result.getNode());
                        UpdateToken token = result.getUpdateToken();
                        // The handle points at the node resolved from the created node, while the
                        // caller receives the created node itself.
                        MediaFunctions.setMediaHandle(shotlist, MediaHandle.createShotlist(target, token));
                        return result.getNode();
                    }
                } finally {
                    // The finally block runs on success and failure alike; a file that cannot be
                    // deleted is only logged.
                    cleanUpHeadFrame(headFrameURI);
                }
            }

            private URI grabFrame(Clip clip, ResponseHandler handler) throws OperationVetoException, CommandFailedException {
                return GenerateHeadFrameCommand.create().execute(handler, clip);
            }

            private void cleanUpHeadFrame(URI headFrameURI) {
                if (headFrameURI != null) {
                    File f = new File(headFrameURI);
                    if (!f.delete()) {
                        LOG.finest("Cannot delete headframe: " + f.getAbsolutePath());
                    }
                }
            }
        };
    }
}
