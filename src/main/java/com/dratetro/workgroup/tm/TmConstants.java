package com.dratetro.workgroup.tm;

/**
 * TransferManager constants.
 */
public class TmConstants {

  /**
   * Defines project configuration key.
   */
  public static final String INTERPLAY_CONFIGURATION_TM_SERVER_PRIMARY = "com.dratetro.workgroup.tm.PrimaryTM";

  /**
   * Defines project configuration key.
   */
  public static final String INTERPLAY_CONFIGURATION_TM_SERVER_LIST = "com.dratetro.workgroup.tm.TMServerList";

  /**
   * Defines project configuration key.
   */
  public static final String INTERPLAY_CONFIGURATION_TM_WG_SENDER_LIST = "com.dratetro.workgroup.tm.WGTransferSenders";

  /**
   * Defines project configuration key.
   */
  public static final String INTERPLAY_CONFIGURATION_TM_WG_RECEIVER_LIST = "com.dratetro.workgroup.tm.WGTransferReceivers";

  /**
   * Defines project configuration key.
   */
  public static final String INTERPLAY_CONFIGURATION_TM_UI_CONFIG = "com.dratetro.workgroup.tm.TMUIConfig";
  
  /**
   * Defines project configuration key.
   */
  public static final String INTERPLAY_CONFIGURATION_TM_UI_REFRESHINTERVAL = "com.dratetro.workgroup.tm.ui.refreshinterval";
  
}
