/*
 * Builds the print preview's menu bar, which has a File menu and a Zoom menu. The Zoom menu holds
 * six fixed zoom actions plus a default one. The File menu holds page setup and print, the page
 * navigation actions, close, and an Export submenu with one action for each renderer that FOWriter
 * provides. Every action is bound to the given dialog. Each export action is enabled only if
 * PrintRunner reports that its type is supported for the source component. No popup menu is built,
 * and dispose does nothing.
 */
package net.lorrerel.GUI.print;

import java.awt.event.InputEvent;
import java.util.Collection;

import javax.swing.Action;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.actions.CloseWindowAction;
import net.lorrerel.GUI.actions.PageSetupAction;
import net.lorrerel.GUI.menu.MenuBuilder;
import net.lorrerel.GUI.menu.MenuCreator;
import net.lorrerel.GUI.menu.ResourceKey;
import net.lorrerel.GUI.menu.SectionId;

import org.jetbrains.annotations.NonNls;

public class PrintPreviewMenuBuilder implements MenuBuilder {

    @NonNls
    private static final String KEY_MENU_FILE_PRINT = "MENU_FILE_PRINT";

    @NonNls
    private static final String KEY_MENU_FILE_CLOSE = "MENU_FILE_CLOSE";

    @NonNls
    private static final String SECTION_VIEW_NAVIGATION = "Navigation";

    private final PrintPreviewDialog dialog;
    private final PrintableComponent sourceComponent;

    /**
     * Both arguments are required, because the actions are bound to the dialog and the export
     * check needs the source component.
     */
    public PrintPreviewMenuBuilder(PrintPreviewDialog dialog, PrintableComponent sourceComponent) {
        if (dialog == null) {
            throw new NullPointerException("dialog");
        }
        if (sourceComponent == null) {
            throw new NullPointerException("sourceComponent");
        }
        this.dialog = dialog;
        this.sourceComponent = sourceComponent;
    }

    public MenuCreator getMainMenu() {
        MenuCreator rootMenu = new MenuCreator();

        MenuCreator fileMenu = rootMenu.createSubMenu(SectionId.ROOT,
                new ResourceKey("net.lorrerel.GUI.FileMenu", GuiLocalization.getInstance().getString("net.lorrerel.GUI.FileMenu.Label")));
        MenuCreator zoomMenu = rootMenu.createSubMenu(SectionId.ROOT,
                new ResourceKey("net.lorrerel.GUI.print.PrintPreviewDialog.Menu.Zoom", GuiLocalization.getInstance().getString("net.lorrerel.GUI.print.PrintPreviewDialog.Menu.Zoom.Label")));

        // The zoom values match the percentages in the dialog's zoom combo box.
        zoomMenu.append(SectionId.valueOf("zoomMenu"), new ZoomAction(dialog, 25), new ZoomAction(dialog, 50), new ZoomAction(dialog, 75),
                new ZoomAction(dialog, 100), new ZoomAction(dialog, 150), new ZoomAction(dialog, 200), new DefaultZoomAction(dialog));

        fileMenu.append(SectionId.PRINT, ActionManager.getActionFactory().getAction(PageSetupAction.class), new PrintAction(dialog));
        fileMenu.append(SectionId.valueOf(SECTION_VIEW_NAVIGATION), new GoToFirstAction(dialog), new GoToPreviousAction(dialog),
                new GoToNextAction(dialog), new GoToLastAction(dialog), new GoToAction(dialog));
        fileMenu.append(SectionId.valueOf(KEY_MENU_FILE_CLOSE), ActionManager.getActionFactory().getAction(CloseWindowAction.class));

        // Created after the appends above, at the File menu's ROOT section.
        MenuCreator exportMenu = fileMenu.createSubMenu(SectionId.ROOT, new ResourceKey("net.lorrerel.GUI.print.PrintPreviewDialog.Export"));

        Collection<PrintRenderer> renderers = FOWriter.getRenderers();
        for (PrintRenderer renderer : renderers) {
            Action action = new ExportAction(renderer, dialog);
            exportMenu.append(SectionId.ROOT, action);
            // Enabled after it is added, using the renderer's ID and the source component; the
            // false flag is passed through unchanged.
            action.setEnabled(PrintRunner.isExportTypeSupported(renderer.getUniqueID(), sourceComponent, false));
        }

        return rootMenu;
    }

    public MenuCreator getPopupMenu(InputEvent event) {
        return new MenuCreator();
    }

    public void dispose() {

    }
}
