/*
 * Builds a command that resolves its node to an asset file and sends a published-media-info
 * request for it, if the default refmedia filter accepts that file. The reply's info becomes the
 * command's result. Links are followed by handing the same visitor to their target.
 */
package net.lorrerel.JXDK.commands.refmedia;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;

/**
 * Asks for the media information of an asset file as published in its reference movie. Links are
 * followed to their target; files the refmedia filter rejects yield no result.
 */
public class GetPublishedMediaInfoCommand extends AbstractCommand<PublishedMediaInfo> {

    protected GetPublishedMediaInfoCommand() {
    }

    public static GetPublishedMediaInfoCommand create() {
        return CommandFactory.getInstance().createParam(GetPublishedMediaInfoCommand.class);
    }

    @Override
    protected AbstractVisitorCommand<PublishedMediaInfo> internalCommand() {
        return new AbstractVisitorCommand<PublishedMediaInfo>() {
            @Override
            public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException {
                // A broken link ends the visit without a result.
                if (!node.isBroken()) {
                    node.getTarget().accept(this);
                }
            }

            @Override
            public void visitAbstractAssetFile(AbstractAssetFileNode node) throws CommandFailedException, OperationVetoException {
                // A rejected file leaves the result unset, so the command finishes without info
                // rather than with an error.
                if (RefMediaUtils.defaultCommandFilter().accept(node)) {
                    setResult(getNodeAccessor().requests(node).getPublishedMediaInfo().execute().publishedMediaInfo());
                }
            }
        };
    }
}
