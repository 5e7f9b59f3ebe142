package net.lorrerel.GUI.vcf;

import java.util.EventListener;

import net.lorrerel.GUI.vcf.event.ViewEvent;

/**
 * Callback through which ViewEventModel delivers each fired view event.
 */
interface ViewEventModelListener extends EventListener {
    void viewEventFired(ViewEvent event);
}
