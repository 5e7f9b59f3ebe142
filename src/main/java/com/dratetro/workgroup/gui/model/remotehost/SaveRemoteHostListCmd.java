/*
 * Persists a RemoteHostModel's host list to the visited project's AVID_REMOTE_HOST_LIST property
 * via RemoteHostUtil.setRemoteHostList, which first resolves UNKNOWN host classes and then formats
 * the list; a null list clears the property.
 */
package com.dratetro.workgroup.gui.model.remotehost;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.events.NodeEventModel;

public class SaveRemoteHostListCmd extends AbstractCommand<Void> {

    private final RemoteHostModel model;

    public SaveRemoteHostListCmd(RemoteHostModel model) {
        this.model = model;
    }

    @Override
    protected AbstractVisitorCommand<Void> internalCommand() {
        return new AbstractVisitorCommand<Void>() {

            @Override
            public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException {
                RemoteHostUtil.setRemoteHostList(node, model.getHostList());
                // setRemoteHostList has already fired this same update (code 3) for the node, so
                // listeners receive it twice.
                NodeEventModel.getInstance().fireNodeUpdatedEvent(node, 3);
            }

        };
    }
    
}
