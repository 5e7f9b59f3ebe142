/*
 * Builds one shared popup MenuCreator from the main-menu section builders and returns it for every
 * input event. The menu is built on construction and rebuilt whenever the application fires its
 * menu change property event, so it follows the current full-menu mode.
 */
package com.dratetro.application;

import com.dratetro.workgroup.actions.AvImportAction;

import java.awt.event.InputEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import net.lorrerel.GUI.menu.DefaultMenuFactory;
import net.lorrerel.GUI.menu.MenuBuilderFactory;
import net.lorrerel.GUI.menu.MenuCreator;
import net.lorrerel.GUI.menu.PopupMenuBuilder;
import net.lorrerel.GUI.menu.SectionId;

/**
 * Creates a single PopupMenu instance for all application actions.
 */
public class EditorPopupBuilder implements PopupMenuBuilder {

  /**
   * Replaced as a whole on each rebuild; getPopupMenu returns whichever instance is current.
   */
  private MenuCreator menus;

  public EditorPopupBuilder() {
    EditorApplication.getInstance().addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("com.dratetro.application.menu.changeEvent")) {
          menus = buildMenu();
        }
      }
    });
    menus = buildMenu();
  }

  /**
   * The event is ignored, so every caller gets the same instance.
   */
  public MenuCreator getPopupMenu(InputEvent event) {
    return menus;
  }

  /**
   * Each section builder is called with the popup flag true. The operations menu is added only in
   * full-menu mode, and the debug import action only when the debug menu is enabled.
   */
  private MenuCreator buildMenu() {
    boolean fullMenu = EditorApplication.getInstance().isFullMenuModeEnabled();
    MenuCreator builder = new MenuCreator();
    EditorMainMenuBuilder.fileMenu(builder, fullMenu, true);

    EditorMainMenuBuilder.editMenu(builder, fullMenu, true);
    EditorMainMenuBuilder.viewMenu(builder, fullMenu, true);
    if (fullMenu) {
      EditorMainMenuBuilder.operationsMenu(builder, fullMenu, true);
    }
    EditorMainMenuBuilder.toolsMenu(builder, fullMenu, true);

    if (DefaultMenuFactory.isDebugMenuEnabled()) {
      builder.append(SectionId.DEBUG, AvImportAction.class);
    }

    // Registered popup actions are assigned last, after all sections exist.
    MenuBuilderFactory.assignRegisteredPopupActions(builder);
    return builder;
  }
}
