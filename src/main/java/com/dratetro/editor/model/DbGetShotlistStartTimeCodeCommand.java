/*
 * Reads the project's start time-code setting for the visited database node and converts it into a
 * TimeUnit at the frame rate of the given video info. The setting is read from the node's project
 * node. A missing value falls back to "01;00;00;00". The separators are switched to match the
 * video's drop-frame mode. If the text still cannot be parsed, the same default is parsed in its
 * place.
 */
package com.dratetro.editor.model;

import java.text.ParseException;
import java.util.Collections;

import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.GetSettingsCommand;
import net.lorrerel.wghelpers.timecode.TimeCode;
import net.lorrerel.wghelpers.timecode.TimeUnit;

public class DbGetShotlistStartTimeCodeCommand extends AbstractCommand<TimeUnit> {

    /**
     * Supplies the frame rate and drop-frame mode used both to rewrite the separators and to parse
     * the time code.
     */
    private final VideoInfo videoInfo;

    public DbGetShotlistStartTimeCodeCommand(VideoInfo videoInfo) {
        if (videoInfo == null) {
            throw new NullPointerException("videoInfo");
        }

        this.videoInfo = videoInfo;
    }


    @Override
    protected AbstractVisitorCommand<TimeUnit> internalCommand() {
        return new AbstractVisitorCommand<TimeUnit>() {
            @Override
            public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
                setResult(toTimeCode(node));
            }

            private TimeUnit toTimeCode(DbNode node) throws CommandFailedException, OperationVetoException {
                JXDKUtilities.getProjectNode(node);

                GetSettingsCommand getStartTimeCode = GetSettingsCommand.create(Collections.singletonList(PropertyKey.START_TIMECODE_KEY)).setDirect(true);
                PropertyMap properties = getStartTimeCode.execute(ResponseHandler.NULL_RESPONSE_HANDLER, JXDKUtilities.getProjectNode(node));
                // The default is used only when the project has no start time-code value.
                String timeCode = properties.getString(PropertyKey.START_TIMECODE_KEY, "01;00;00;00");

                try {

                    timeCode = convertTimeCodeToNeededFormat(timeCode, videoInfo);
                    return TimeCode.valueOf(videoInfo.getFrameRate(), timeCode).toTimeUnit();
                } catch (ParseException e) {
                    try {
                        timeCode = convertTimeCodeToNeededFormat("01;00;00;00", videoInfo);
                        return TimeCode.valueOf(videoInfo.getFrameRate(), timeCode).toTimeUnit();
                    } catch (ParseException e1) {
                        //the default timecode is expected to always parse
                        throw new AssertionError();
                    }
                }
            }

            private String convertTimeCodeToNeededFormat(String timeCode, VideoInfo videoInfo) {
                // Separators are rewritten only when the text's drop-frame style differs from the
                // video's, e.g. "01:00:00:00" for a drop-frame video becomes "01;00;00;00", and
                // the reverse for a non-drop-frame video.
                if (videoInfo.isDropFrame() != TimeCode.isDropFrame(timeCode)) {
                    if (videoInfo.isDropFrame()) {
                        timeCode = timeCode.replace(":", ";");
                    } else {
                        timeCode = timeCode.replace(";", ":");
                    }
                }
                return timeCode;
            }
        };
    }
}
