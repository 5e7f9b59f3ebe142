package com.dratetro.workgroup.tm;

import net.lorrerel.JXDK.JXDKLocalization;

/**
 * Interplay Transfer Preset data structure.
 */
public class WorkgroupTransferPreset {

  /**
   * The name of the preset.
   */
  public String name = null;

  /**
   * The localTE (ISIS).
   */
  public String localTE = null;

  /**
   * The remoteTE (Interplay).
   */
  public String remoteTE = null;

  /**
   * The server Name (Interplay).
   */
  public String serverName = null;

  /**
   * The folder on the ServerName.
   */
  public String folderMoniker = null;

  /**
   * The workspace to remain unlocked.
   */
  public String workspace = null;

  /*
   * Auto discovered properties.
   */
  /**
   * true, if the preset is enabled (no server error).
   */
  public boolean isEnabled = true;

  /**
   * construct WorkgroupPreset.
   */
  public WorkgroupTransferPreset() {
  }

  /**
   * construct WorkgroupPreset (parsed out of a string).
   */
  public WorkgroupTransferPreset(final String serializedString) {
    // Fields are separated by '%', so a field that itself contains '%' changes the count and the
    // string is rejected below.
    final String[] members = serializedString.split("%");
    // Seven fields form the direct TE layout written by serializedDirectTEString, for example
    // "p%te1%te2%srv%fld%ws%true".
    if (members.length == 7) {
      name = members[0];
      localTE = "null".equals(members[1]) ? null : members[1];
      remoteTE = "null".equals(members[2]) ? null : members[2];
      serverName = members[3];
      folderMoniker = members[4];
      workspace = members[5];
      // Boolean.valueOf accepts only "true" regardless of case; any other text, including "null",
      // gives false.
      isEnabled = Boolean.valueOf(members[6]);
    } else if (members.length == 5) {
      // backward compatibility to handle old Workgroup presets (no direct TE transfer)
      name = members[0];
      // Legacy five-field strings carry no TE fields, so both stay null and isDirectTransferPreset
      // reports false for them.
      localTE = null;
      remoteTE = null;
      serverName = members[1];
      folderMoniker = members[2];
      workspace = members[3];
      isEnabled = Boolean.valueOf(members[4]);
    } else
      throw new IllegalArgumentException(JXDKLocalization.getInstance().formatMessage(
          "com.dratetro.workgroup.tm.WorkgroupTransferPreset.errorMessage", new Object[] { serializedString }));
  }

  /**
   * returns name.
   */
  public String getName() {
    return name;
  }

  /**
   * returns enabled status.
   */
  public boolean getEnabled() {
    return isEnabled;
  }

  /**
   * returns local TE.
   */
  public String getLocalTE() {
    return localTE;
  }

  /**
   * returns remote TE.
   */
  public String getRemoteTE() {
    return remoteTE;
  }

  /**
   * returns server name.
   */
  public String getServerName() {
    return serverName;
  }

  /**
   * returns folder moniker.
   */
  public String getFolderMoniker() {
    return folderMoniker;
  }

  /**
   * returns workspace.
   */
  public String getWorkspace() {
    return workspace;
  }

  /**
   * The list display shows the preset name, which is null for a preset built with the no-argument
   * constructor.
   */
  @Override
  public String toString() {
    return name;
  }

  /**
   * returns the string representation of the Preset instance.
   */
  public String serializedString() {
    // The layout is chosen from the TE fields, so a preset with both TEs empty or null is written
    // in the five-field legacy form.
    if (isDirectTransferPreset()) {
      return serializedDirectTEString();
    } else {
      return serializedLegacyString();
    }
  }

  /**
   * returns the string representation of the Preset instance for Direct Transfer Presets.
   */
  public String serializedDirectTEString() {
    final StringBuilder strBuilder = new StringBuilder();
    // A null field is appended as the text "null"; for the TE fields the parser reads that text
    // back as null, for the other fields as the string "null".
    strBuilder.append(name).append('%');
    strBuilder.append(localTE).append('%');
    strBuilder.append(remoteTE).append('%');
    strBuilder.append(serverName).append('%');
    strBuilder.append(folderMoniker).append('%');
    strBuilder.append(workspace).append('%');
    strBuilder.append(isEnabled);
    return strBuilder.toString();
  }

  // serialized format for legacy presets.
  /**
   * returns the string representation of the legacy Preset instance.
   */
  public String serializedLegacyString() {
    final StringBuilder strBuilder = new StringBuilder();
    strBuilder.append(name).append('%');
    strBuilder.append(serverName).append('%');
    strBuilder.append(folderMoniker).append('%');
    strBuilder.append(workspace).append('%');
    strBuilder.append(isEnabled);
    return strBuilder.toString();
  }

  /**
   * returns true if this is a direct workgroup transfer.
   */
  public boolean isDirectTransferPreset() {
    // An empty string counts as absent, the same as null, so a preset whose TEs are both "" is
    // treated as legacy.
    return (localTE != null && localTE.length() > 0) || (remoteTE != null && remoteTE.length() > 0);
  }

  @Override
  public boolean equals(final Object arg0) {
    if (!(arg0 instanceof WorkgroupTransferPreset)) {
      return false;
    }
    // Equality depends only on name, and name must be non-null on this instance or a
    // NullPointerException is thrown.
    return this.name.equals(((WorkgroupTransferPreset) arg0).name);
  }

  @Override
  public int hashCode() {
    return name == null ? 0 : name.hashCode();
  }
}
