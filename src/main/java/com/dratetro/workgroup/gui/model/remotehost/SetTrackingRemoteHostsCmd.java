/*
 * Writes a list of tracking hosts into the visited project's properties, split by HostType.
 * visitProject asks RemoteHostUtil.getHostType whether the project is an archive node, then stores
 * ONLINE hosts under Trackin_Online_db and ARCHIVE_TRACKING hosts under Trackin_Archive_db; only
 * an online project also gets its archive hostname set, from the first ARCHIVE host. A
 * node-updated event is fired last.
 */
package com.dratetro.workgroup.gui.model.remotehost;

import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.gui.model.tracking.HostType;

import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.events.NodeEventModel;

public class SetTrackingRemoteHostsCmd extends AbstractCommand<Void> {

    private List<RemoteHost> hostList;

    
    public SetTrackingRemoteHostsCmd(List<RemoteHost> hostList) {
        if (hostList == null) {
            throw new NullPointerException("hostList");
        }
        
        // A null entry is rejected here because filterByType calls getHostType on every element
        // and would otherwise fail later inside visitProject.
        if (hostList.contains(null)) {
            throw new IllegalArgumentException("hostlist contains null");
        }
        
        // This is a read-only view, not a copy; the inner command receives this same view.
        this.hostList = Collections.unmodifiableList(hostList);
    }
    
    
    @Override
    protected AbstractVisitorCommand<Void> internalCommand() {
        return new InternalCommand(hostList);
    }

    
    class InternalCommand extends AbstractVisitorCommand<Void> {

        
        private List<RemoteHost> hostList;
        
        public InternalCommand(List<RemoteHost> hostList) {
            this.hostList = hostList;
        }

        
        @Override
        public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException {
            

            HostType hostType = RemoteHostUtil.getHostType(node);
            
            // getHostType only returns ARCHIVE or ONLINE, so the default branch is not reached
            // with the current getHostType.
            switch(hostType) {
                
                // An archive project leaves its archive hostname unchanged, so ARCHIVE hosts in
                // the list are ignored here.
                case ARCHIVE:
                    setOnline(node);
                    setArchiveForTracking(node);
                    break;
                case ONLINE:
                    setOnline(node);
                    setArchive(node);
                    setArchiveForTracking(node);
                    break;
                default:
                    throw new AssertionError("Not supported type.");
            }
            
            NodeEventModel.getInstance().fireNodeUpdatedEvent(node, 3);
        }

        
        private void setOnline(ProjectNode node) throws CommandFailedException {
            RemoteHostParser parser = new RemoteHostParser();
            
            String value = parser.format(RemoteHostUtil.filterByType(hostList, HostType.ONLINE));
            node.properties().set(RemoteHostUtil.TRACKIN_ONLINE_DB_KEY, value);
            
        }
        
        
        private void setArchive(ProjectNode node) throws CommandFailedException {
            List<RemoteHost> list = RemoteHostUtil.filterByType(hostList, HostType.ARCHIVE);

            // With no ARCHIVE host the hostname is set to an empty string; with several, for
            // example A then B, only A is used.
            String hostName = "";
            if (!list.isEmpty()) {
                hostName = list.get(0).getHostName();
            }
            
            AvUtil.setArchiveHostname(node, hostName);
        }
        
        
        private void setArchiveForTracking(ProjectNode node) throws CommandFailedException {
            RemoteHostParser parser = new RemoteHostParser();
            
            // Hosts typed ARCHIVE are not included here; only ARCHIVE_TRACKING entries, possibly
            // none, are formatted.
            String value = parser.format(RemoteHostUtil.filterByType(hostList, HostType.ARCHIVE_TRACKING));
            node.properties().set(RemoteHostUtil.TRACKIN_ARCHIVE_DB_KEY, value);

        }
        
    } // InternalCommand    
}
