/*
 * A head frame exposes only an icon to display.
 */
package com.dratetro.editor.ui.model.service;

import javax.swing.Icon;

public interface HeadFrame {
    Icon getIcon();
}
