/*
 * Wraps a MainPanel that displays a DispatcherMBean in a top-level window and ties the panel's
 * auto-refresh to the window: showing the window starts refreshing, and hiding or closing it stops
 * refreshing. The model and auto-refresh accessors pass straight through to the panel.
 */
package net.lorrerel.GUI.dialogs;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.dialogs.jobmonitor.MainPanel;
import net.lorrerel.common.job.DispatcherMBean;

public class JobDispatcherMonitorFrame
    extends JFrame
{
    private MainPanel mainPanel;

    public JobDispatcherMonitorFrame()
    {
        // Starts with no model; one can be supplied later through setModel.
        this(null);
    }

    public JobDispatcherMonitorFrame(DispatcherMBean dispatcher)
    {
        super(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.JobDispatcherMonitorFrame.title"));
        // Closing is handled by the listener below, so that one close action both disposes the
        // window and turns auto-refresh off.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
                          {
                              public void windowClosing(WindowEvent e)
                              {
                                  dispose();
                                  setAutoRefresh(false);
                              }
                          });
        Container cp = getContentPane();
        cp.setLayout(new BorderLayout());
        mainPanel = new MainPanel();
        cp.add(mainPanel, BorderLayout.CENTER);

        setModel(dispatcher);
    }

    public void setModel(DispatcherMBean model)
    {
        mainPanel.setModel(model);
        // Repacks only while the window is on screen, so a new model resizes a visible window.
        if(isVisible())
            pack();
    }

    public DispatcherMBean getModel()
    {
        return mainPanel.getModel();
    }

    public void setAutoRefresh(boolean autoRefresh)
    {
        mainPanel.setAutoRefresh(autoRefresh);
    }

    public boolean isAutoRefresh()
    {
        return mainPanel.isAutoRefresh();
    }

    public void setVisible(boolean b)
    {
        // Showing the window turns auto-refresh on and hiding it turns it off.
        super.setVisible(b);
        setAutoRefresh(b);
    }
}
