/*
 * Prints through FOWriter without blocking the caller. Each action starts a named thread that
 * waits 50 ms, then hands the print of a PrintComponentWrapper, created with null, to
 * SwingTask.invokeLater.
 */
package net.lorrerel.GUI.actions;

import java.awt.event.ActionEvent;

import net.lorrerel.GUI.print.FOWriter;
import net.lorrerel.GUI.print.PrintComponentWrapper;
import net.lorrerel.GUI.util.SwingTask;

public class ScreenshotAction
extends AbstractGUIAction
{
    private static final String ICON_RESOURCE = "images/icon_screenshot.png";
    private static final String LARGE_ICON_RESOURCE = "images/icon_screenshot_large.png";

    
    public ScreenshotAction()
    {
        super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
        
        setShowsDialog(false);
        // Always enabled; no enable checker restricts it.
        setEnabled(true);
    }
    
    
    public void actionPerformed(ActionEvent e)
    {
        Thread delay = new Delay();
        delay.start();
    }
    
    
    class Delay
    extends Thread
    {
        public Delay()
        {
            super(ScreenshotAction.this.getName() + ".delayThread");
        }
        
        public void run()
        {
            try
            {
                // The wait runs off the Swing thread, and the print is queued back through
                // SwingTask; an interrupt during the wait skips the print silently.
                sleep(50);
                SwingTask.invokeLater(new Runnable() {
                    public void run()
                    {
                        FOWriter.printComponent(new PrintComponentWrapper(null), true);
                    }
                });
            }
            catch (InterruptedException ignore) {}
        }
    }
}
