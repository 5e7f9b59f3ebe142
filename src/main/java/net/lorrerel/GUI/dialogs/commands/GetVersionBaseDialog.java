package net.lorrerel.GUI.dialogs.commands;

import javax.swing.JFrame;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.JXDK.commands.OverwritePolicy;

/**
 * Extends JFrame so a get-version dialog can carry its own frame icon; subclasses provide the
 * combo text via getSelectedPolicy.
 */
public abstract class GetVersionBaseDialog extends JFrame {

  /**
   * The policy constants are localized display text loaded once at class initialization, so they
   * must match the items placed in the combo.
   */
  protected static final String OVERWRITE_POLICY_ASK = 
      GuiLocalization.getInstance().getString(
                "net.lorrerel.GUI.GetVersionDialog.ReplaceFiles.ask");
  protected static final String OVERWRITE_POLICY_REPLACE = 
      GuiLocalization.getInstance().getString(
                "net.lorrerel.GUI.GetVersionDialog.ReplaceFiles.replace");
  protected static final String OVERWRITE_POLICY_SKIP = 
      GuiLocalization.getInstance().getString(
                "net.lorrerel.GUI.GetVersionDialog.ReplaceFiles.skip");

  /**
   * Get the selected overwrite policy. 
   * 
   * This method normalize the display string to a constant
   */
  public OverwritePolicy getOverwritePolicy() {
    // Skip is checked first; if two localized texts were equal ignoring case, the earlier match
    // would win.
    String overwritePolicy = getSelectedPolicy();
    
    if (overwritePolicy.equalsIgnoreCase(OVERWRITE_POLICY_SKIP)) {  
      return OverwritePolicy.SKIP;
    }
    if (overwritePolicy.equalsIgnoreCase(OVERWRITE_POLICY_REPLACE)) {  
      return OverwritePolicy.REPLACE;
    }
    if (overwritePolicy.equalsIgnoreCase(OVERWRITE_POLICY_ASK)) {  
      return OverwritePolicy.ASK;
    }
    // A null selection throws a NullPointerException above, before this point; with assertions
    // off, unmatched text returns null.
    assert false : "OverwritePolicy invalid - should not happen";
    return null;
  }

  /**
   * Get the text the user has chosen from the overwritePolicyBox
   * this could be ask replace or skip
   * @return the text the user has chosen
   */
  protected abstract String getSelectedPolicy();

}
