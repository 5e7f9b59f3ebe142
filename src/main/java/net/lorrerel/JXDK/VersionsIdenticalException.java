package net.lorrerel.JXDK;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Versions's Identical Exception, class extends {@link CommandFailedException}.
 *
 */
public class VersionsIdenticalException
  extends CommandFailedException {

  private final static Logger LOG = Logger.getLogger(
      VersionsIdenticalException.class.getName());

  /**
   * The v1.
   */
  private VersionNode v1;

  /**
   * The v2.
   */
  private VersionNode v2;

  /**
   * Creates a new VersionsIdenticalException exception.
   *
   *
   * @param v1 the v1, v1 != null
   * @param v2 the v2, null for the current version
   */
  public VersionsIdenticalException(VersionNode v1, VersionNode v2) {
    super(
        JXDKLocalization.getInstance(),
        "net.lorrerel.JXDK.VersionsIdenticalException.Message", (Object[]) null);
    this.v1 = v1;
    this.v2 = v2;
  }

  /**
   * Returns the list of parameters for localizing the message.
   *
   * @param locale the locale to use when accessing any values.
   * @return the params.
   */
  public Object[] getMessageParams(Locale locale) {
    String v1Name="";
    String v2Name="";

    // A failure in either display name is logged and leaves empty strings, so message formatting
    // still gets two parameters.
    try {
      v1Name = v1.getDisplayName();
      // A null v2 stands for the current version and is shown with a localized label.
      if (v2 == null) {
          v2Name = JXDKLocalization.getInstance().getString(locale,
              "net.lorrerel.JXDK.VersionsIdenticalException.CurrentVersion.DisplayString");
      } else {
        v2Name = v2.getDisplayName();
      }
    } catch (CommandFailedException ex) {
      LOG.log(Level.SEVERE, "", ex);
    }
    return new Object[] {v1Name, v2Name};
  }
}
