/*
 * Logs each of the five view state events with the view's name at FINEST level. Nothing appears
 * unless the logger for this class is configured to FINEST.
 */
package net.lorrerel.GUI.vcf.debug;

import java.util.logging.Logger;

import net.lorrerel.GUI.vcf.event.ViewStateAdapter;
import net.lorrerel.GUI.vcf.event.ViewStateEvent;

public class DebugViewListener extends ViewStateAdapter {

    private static Logger LOG = Logger.getLogger(DebugViewListener.class.getName());

    @Override
    public void viewDestroyed(ViewStateEvent event) {
        LOG.finest("viewDestroyed: " + event.getView().getViewName());
    }

    @Override
    public void viewHidden(ViewStateEvent event) {
        LOG.finest("viewHidden: " + event.getView().getViewName());
    }

    @Override
    public void viewVisible(ViewStateEvent event) {
        LOG.finest("viewVisible: " + event.getView().getViewName());
    }

    @Override
    public void viewSelected(ViewStateEvent event) {
        LOG.finest("viewSelected: " + event.getView().getViewName());
    }

    @Override
    public void viewDeselected(ViewStateEvent event) {
        LOG.finest("viewDeselected: " + event.getView().getViewName());
    }

}
