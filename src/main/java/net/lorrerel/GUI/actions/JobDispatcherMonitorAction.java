/*
 * Opens a monitor window for the default job dispatcher, reached as an MBean proxy on the platform
 * MBean server, and is available only when the configuration is in debug mode.
 */
package net.lorrerel.GUI.actions;

import java.awt.event.ActionEvent;
import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.MBeanServerInvocationHandler;

import net.lorrerel.GUI.dialogs.JobDispatcherMonitorFrame;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.job.DispatcherMBean;
import net.lorrerel.common.job.Dispatchers;

public class JobDispatcherMonitorAction extends AbstractGUIAction {

    public JobDispatcherMonitorAction() {
        setShowsDialog(true);
        // The enabled state is taken once, at construction, from the debug flag.
        setEnabled(Configuration.getInstance().isDebug());
    }

    public void actionPerformed(ActionEvent e) {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        // Calls go through the platform MBean server by bean name instead of to a direct object
        // reference. The false argument skips notification-broadcaster support on the proxy.
        DispatcherMBean defaultDispatcher = MBeanServerInvocationHandler.newProxyInstance(
                server, Dispatchers.DEFAULT_DISPATCHER_BEAN_NAME, DispatcherMBean.class, false);
        
        JobDispatcherMonitorFrame frame = new JobDispatcherMonitorFrame(defaultDispatcher);
        frame.pack();
        frame.setVisible(true);
    }
}
