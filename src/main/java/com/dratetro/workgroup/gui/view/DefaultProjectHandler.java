package com.dratetro.workgroup.gui.view;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.event.EventContext;
import javax.naming.event.NamespaceChangeListener;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.Log;

/**
 * A DefaultProjectHandler provides control logic for default project
 * presence. Extend and override {@link #projectChanged(net.lorrerel.JXDK.ProjectNode)}
 * to take action when the default project becomes available.  {@link #projectChanged(net.lorrerel.JXDK.ProjectNode)} is also called when default
 * project is present at instantiation time. <BR>
 *     Never blocking: implementations of this class are called once to deliver the first default project found,
 *     either at instantiation time or when it is added.
 */
public abstract class DefaultProjectHandler implements NamespaceChangeListener {

    /**
     * If the default project already exists, projectChanged is called at once on the constructing
     * thread; otherwise a listener waits for it to be added.
     */
    public DefaultProjectHandler() {
        if (AvUtil.getDefaultProject() != null) {
            projectChanged(AvUtil.getDefaultProject());
        } else {
            try {
                Properties props = new Properties();
                props.put(InitialContext.INITIAL_CONTEXT_FACTORY, "net.lorrerel.common.jndi.spi.conf.ConfInitialContextFactory");
                // An empty lookup returns the root context of the configuration namespace, and the
                // listener is registered on it.
                EventContext context = (EventContext) new InitialContext(props).lookup("");
                context.addNamingListener("com.dratetro.workgroup.default.project", EventContext.OBJECT_SCOPE, this);
            } catch (NamingException ex) {
                Log.write(ex);
            }
        }
    }

    /**
     * After the first add event the listener is removed, so projectChanged is called at most once
     * through this path.
     */
    public final void objectAdded(NamingEvent namingEvent) {
        try {
            if (AvUtil.getDefaultProject() != null) {
                // projectChanged always runs on the event dispatch thread here: directly when
                // already on it, queued otherwise.
                if (SwingUtilities.isEventDispatchThread()) {
                    projectChanged(AvUtil.getDefaultProject());
                } else {
                    SwingTask.invokeLater(new  Runnable(){
                        public void run() {
                            projectChanged(AvUtil.getDefaultProject());
                        }
                    });
                }
            }
            namingEvent.getEventContext().removeNamingListener(this);
        } catch (NamingException e) {
            Log.write(e);
        }
    }

    public final void objectRemoved(NamingEvent namingEvent) {
    }

    public final void objectRenamed(NamingEvent namingEvent) {
    }

    public final void namingExceptionThrown(NamingExceptionEvent namingExceptionEvent) {
        Log.write(namingExceptionEvent.getException());
    }

    protected abstract void projectChanged(ProjectNode newProject);

}
