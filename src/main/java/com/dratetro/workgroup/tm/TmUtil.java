package com.dratetro.workgroup.tm;

import com.dratetro.workgroup.util.InterplayUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;

import org.jetbrains.annotations.NonNls;

/**
 * TransferManager util contains useful methods to access or change important
 * TransferManager configurations such as the refresh interval or the Transfer
 * presets.
 */
public class TmUtil {

  private static final Logger LOG = Logger.getLogger(TmUtil.class.getName());

  /**
   * gets primary tm server configuration.
   */
  public static String getPrimaryTmServer(final DbNode n) throws CommandFailedException {
    // Delegates to the project-level setting lookup, which returns null the first time the key is
    // read and registers it on that call.
    return InterplayUtil.getAvidConfigurationPropertyValue(n, TmConstants.INTERPLAY_CONFIGURATION_TM_SERVER_PRIMARY);
  }

  /**
   * sets primary tm server configuration.
   */
  public static void setPrimaryTmServer(final DbNode n, final @NonNls String primaryTm) throws CommandFailedException {
    // Any DbNode below a project can be passed in, and the setting is written on the owning
    // project, not on the node itself.
    InterplayUtil.setAvidConfigurationPropertyValue(n, TmConstants.INTERPLAY_CONFIGURATION_TM_SERVER_PRIMARY,
        primaryTm);
  }

  /**
   * gets tm server list configuration.
   */
  public static String getTmServer(final DbNode n) throws CommandFailedException {
    return InterplayUtil.getAvidConfigurationPropertyValue(n, TmConstants.INTERPLAY_CONFIGURATION_TM_SERVER_LIST);
  }

  /**
   * sets tm server list configuration.
   */
  public static void setTmServer(final DbNode n, final @NonNls String tmServer) throws CommandFailedException {
    InterplayUtil.setAvidConfigurationPropertyValue(n, TmConstants.INTERPLAY_CONFIGURATION_TM_SERVER_LIST, tmServer);
  }

  /**
   * gets tm UI configuration.
   */
  public static String getTmUIConfig(final DbNode n) throws CommandFailedException {
    return InterplayUtil.getAvidConfigurationPropertyValue(n, TmConstants.INTERPLAY_CONFIGURATION_TM_UI_CONFIG);
  }

  /**
   * sets tm UI configuration.
   */
  public static void setTmUIConfig(final DbNode n, final @NonNls String uiConfig) throws CommandFailedException {
    InterplayUtil.setAvidConfigurationPropertyValue(n, TmConstants.INTERPLAY_CONFIGURATION_TM_UI_CONFIG, uiConfig);
  }

  /**
   * gets tm sender list for Workgroups.
   */
  public static String getTMWorkgroupSendersList(final DbNode n) throws CommandFailedException {
    return InterplayUtil.getAvidConfigurationPropertyValue(n, TmConstants.INTERPLAY_CONFIGURATION_TM_WG_SENDER_LIST);
  }

  /**
   * sets tm sender list for Workgroups.
   */
  public static void setTMWorkgroupSendersList(final DbNode n, final @NonNls String tmWgSenders)
      throws CommandFailedException {
    InterplayUtil.setAvidConfigurationPropertyValue(n, TmConstants.INTERPLAY_CONFIGURATION_TM_WG_SENDER_LIST,
        tmWgSenders);
  }

  /**
   * gets tm receiver list for Workgroups.
   */
  public static String getTMWorkgroupReceiversList(final DbNode n) throws CommandFailedException {
    return InterplayUtil
        .getAvidConfigurationPropertyValue(n, TmConstants.INTERPLAY_CONFIGURATION_TM_WG_RECEIVER_LIST);
  }

  /**
   * sets tm receiver list for Workgroups.
   */
  public static void setTMWorkgroupReceiversList(final DbNode n, final @NonNls String tmWgReceivers)
      throws CommandFailedException {
    InterplayUtil.setAvidConfigurationPropertyValue(n, TmConstants.INTERPLAY_CONFIGURATION_TM_WG_RECEIVER_LIST,
        tmWgReceivers);
  }

  /**
   * gets tm UI refresh interval, or the default if none is configured.
   */
  public static Integer getTmUIRefreshInterval(final DbNode n) {
    // Starts as null so that a failed lookup falls through to the default below instead of leaving
    // the value unset.
    String intervalString = null;
    try {
      intervalString = InterplayUtil.getAvidConfigurationPropertyValue(n,
          TmConstants.INTERPLAY_CONFIGURATION_TM_UI_REFRESHINTERVAL);
    } catch (CommandFailedException e) {
      // A failed read is logged and swallowed on purpose, so callers always get an interval and
      // never see CommandFailedException.
      LOG.log(Level.SEVERE, "Could not retrieve tM UI refresh interval, using default. ", e);
    }

    // Null means the setting was just registered and an empty string means it was never set, and
    // both give the default of 500.
    if (intervalString == null || intervalString.equals(""))
      return 500;
    else
      return new Integer(intervalString);
  }

  /**
   * The value is stored as its decimal text, so 250 is saved as "250" and read back by the getter
   * above.
   */
  public static void setTMUIRefreshInterval(final DbNode n, final int refreshInterval) throws CommandFailedException {
    InterplayUtil.setAvidConfigurationPropertyValue(n, TmConstants.INTERPLAY_CONFIGURATION_TM_UI_REFRESHINTERVAL,
        Integer.toString(refreshInterval));
  }
}
