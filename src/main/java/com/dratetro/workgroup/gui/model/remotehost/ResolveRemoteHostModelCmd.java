/*
 * Builds a RemoteHostModel for the visited project from its stored remote-host list, limited to
 * the requested host classes. visitProject fetches and parses the list once per class through
 * RemoteHostUtil.getRemoteHostList and concatenates the results.
 */
package com.dratetro.workgroup.gui.model.remotehost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;

public class ResolveRemoteHostModelCmd extends AbstractCommand<RemoteHostModel> {
    
    private final Collection<RemoteHostClass> remoteHostClasses;
    
    public ResolveRemoteHostModelCmd(RemoteHostClass... classes) {
        this(Arrays.asList(classes));
    }
    
    public ResolveRemoteHostModelCmd(Collection<RemoteHostClass> remoteHostClasses) {
        // This is a read-only view, not a copy, so later changes to the caller's collection show
        // up when the command runs.
        this.remoteHostClasses = Collections.unmodifiableCollection(remoteHostClasses);
    }

    @Override
    protected AbstractVisitorCommand<RemoteHostModel> internalCommand() {
        return new AbstractVisitorCommand<RemoteHostModel>() {
            @Override
            public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException {
                List<RemoteHost> hosts = new ArrayList<RemoteHost>();
                // Hosts come out grouped in class order; a class given twice adds its hosts twice,
                // and a null class yields the unfiltered list.
                for (RemoteHostClass clazz : remoteHostClasses) {
                    List<RemoteHost> tmp = RemoteHostUtil.getRemoteHostList(node, clazz);
                    if ((tmp != null) && (!tmp.isEmpty())) {
                        hosts.addAll(tmp);
                    }
                }
                setResult(new RemoteHostModel(node, hosts));
            }
        };
    }
    
    


}
