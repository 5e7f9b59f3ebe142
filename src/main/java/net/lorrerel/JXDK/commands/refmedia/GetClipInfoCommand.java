/*
 * Reads a clip's timing from its properties into a ClipInfo. The frame rate is parsed first, and
 * the start value decides drop-frame. Each of the six positions is then converted to frames at
 * that rate by frames. Visiting a link hands the same visitor to its target, so the asset file
 * behind the link supplies the result.
 */
package net.lorrerel.JXDK.commands.refmedia;

import java.text.ParseException;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.wghelpers.timecode.TimeCode;

/**
 * Reads the frame rate and the frame positions (start, duration, proxy start and duration, mark in
 * and out) of a clip from its properties. Links are followed to their target.
 */
public class GetClipInfoCommand extends AbstractCommand<ClipInfo>
{
    protected GetClipInfoCommand()
    {
    }

    public static GetClipInfoCommand create()
    {
        return CommandFactory.getInstance().createParam(GetClipInfoCommand.class);
    }

    /**
     * @return the frames of a position given as a time code or as a frame count; 0 when not set
     */
    static long frames(NodeProperties properties, PropertyKey key, float fps) throws CommandFailedException
    {
        String value = properties.getString(key, "");
        // A missing or empty property counts as position 0 instead of failing.
        if (value.length() == 0)
        {
            return 0;
        }
        try
        {
            // A plain frame count is tried first, with surrounding whitespace ignored: " 250 "
            // gives 250.
            return Long.parseLong(value.trim());
        }
        catch (NumberFormatException e)
        {
            try
            {
                // Any value that is not a whole number is read as a time code at the clip's rate.
                // A ParseException becomes a CommandFailedException that names the key and the
                // value.
                return TimeCode.valueOf(fps, value).toFrames();
            }
            catch (ParseException pe)
            {
                throw new CommandFailedException("invalid time code in " + key + ": " + value, pe);
            }
        }
    }

    protected AbstractVisitorCommand<ClipInfo> internalCommand()
    {
        return new AbstractVisitorCommand<ClipInfo>()
        {
            public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException
            {
                // A broken link is skipped, which leaves the command without a result.
                if (!node.isBroken())
                {
                    node.getTarget().accept(this);
                }
            }

            public void visitAbstractAssetFile(AbstractAssetFileNode node) throws CommandFailedException, OperationVetoException
            {
                NodeProperties properties = node.properties();
                float fps;
                try
                {
                    // A non-numeric frame rate fails the whole command, because every time-code
                    // conversion below depends on it.
                    fps = Float.parseFloat(properties.getString(PropertyKey.FPS));
                }
                catch (NumberFormatException e)
                {
                    throw new CommandFailedException("invalid frame rate of " + node, e);
                }
                // Drop-frame is judged from the start value alone; an unset start passes the empty
                // string to isDropFrame.
                boolean dropFrame = TimeCode.isDropFrame(properties.getString(PropertyKey.START, ""));
                // Every position goes through frames with the same fps, so frame counts and time
                // codes in different properties end up in one unit.
                setResult(ClipInfo.newBuilder(fps, dropFrame)
                        .offset(frames(properties, PropertyKey.START, fps))
                        .duration(frames(properties, PropertyKey.DURATION, fps))
                        .proxyOffset(frames(properties, PropertyKey.PROXY_START, fps))
                        .proxyDuration(frames(properties, PropertyKey.PROXY_DURATION, fps))
                        .markIn(frames(properties, PropertyKey.MARK_IN, fps))
                        .markOut(frames(properties, PropertyKey.MARK_OUT, fps))
                        .create());
            }
        };
    }
}
