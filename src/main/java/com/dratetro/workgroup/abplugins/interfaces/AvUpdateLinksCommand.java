/*
 * Notifies listeners that the nodes linked to each visited database item have changed. The visitor
 * asks AvUtil for the item's link handles, passing the flush setting. It looks each handle up in
 * the connection's node cache and fires a node-updated event with the configured flags for each
 * link it finds. Both settings are read through the getters when a visit runs, so any value set
 * before that visit takes effect.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.events.NodeEventModel;

public class AvUpdateLinksCommand extends AbstractCommand {
    /**
     * Passed as-is to fireNodeUpdatedEvent for every cached link; starts at 15.
     */
    private int flags = 15;
    /**
     * Forwarded to AvUtil.getLinkHandleList when the link handles are collected.
     */
    private boolean flush = false;

    public boolean isFlush() {
        return flush;
    }

    public void setFlush(boolean flush) {
        this.flush = flush;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    protected AbstractVisitorCommand internalCommand() {
        return new AbstractVisitorCommand() {
            @Override
            public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
                final List<Handle> handleList = AvUtil.getLinkHandleList(node, AvUpdateLinksCommand.this.isFlush());
                for (Handle handle : handleList) {
                    DbNode link = node.getConnection().getNodeCache().get(handle);
                    // only linked nodes present in the cache get an update event
                    if (link != null) {
                        NodeEventModel.getInstance().fireNodeUpdatedEvent(link, AvUpdateLinksCommand.this.getFlags());
                    }
                }
            }
        };
    }
}
