/*
 * A fixed-size, non-resizable settings dialog with margins, paper and export tabs and a localized
 * title.
 */
package net.lorrerel.GUI.dialogs;

import java.awt.Frame;

import net.lorrerel.GUI.GuiLocalization;

public class PageSetupDialog extends SettingsDialog
{
  /**
   * These indices follow the order in which the constructor adds the tabs: margins 0, paper 1,
   * export 2.
   */
  public static final int MARGINS_PANEL_INDEX = 0;
  public static final int PAPER_PANEL_INDEX = 1;
  public static final int EXPORT_PANEL_INDEX = 2;
  
  public PageSetupDialog(Frame parent)
  {
    super(parent);
    addSettingsTab(new PageSetupMarginsPanel());
    addSettingsTab(new PageSetupPaperPanel());
    addSettingsTab(new PrintExportPanel());
    super.setTitle(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PageSetupDialog.Title.Name"));
    super.setResizable(false);
    super.setSize(384, 420);
  }
}
