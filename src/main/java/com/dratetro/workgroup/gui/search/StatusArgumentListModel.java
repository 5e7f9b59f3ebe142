/*
 * Fills a value list with four fixed status names, added in this order: online, offline, partial
 * and nearonline. The names are not localized, and the list has no ignore entry.
 */
package com.dratetro.workgroup.gui.search;

import net.lorrerel.GUI.search.component.ArgumentListElement;
import net.lorrerel.GUI.search.component.ArgumentListModel;

/**
 * Model for the status value selection.
 * 
 *
 */
class StatusArgumentListModel extends ArgumentListModel {

    public StatusArgumentListModel() {
        addValue(new ArgumentListElement("online"));
        addValue(new ArgumentListElement("offline"));
        addValue(new ArgumentListElement("partial"));
        addValue(new ArgumentListElement("nearonline"));
    }
}
