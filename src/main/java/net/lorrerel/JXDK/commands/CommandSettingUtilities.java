package net.lorrerel.JXDK.commands;

import net.lorrerel.common.Settings;

/**
 * Reads and writes the user settings that several version control commands share.
 */
public final class CommandSettingUtilities {
    /**
     * Keys of the stored user settings; changing them loses the values users have already stored.
     */
    private static final String CONVERT_CRLF = "net.lorrerel.JXDK.VersionControl.convertCRLF";
    private static final String FILE_TIME_POLICY = "net.lorrerel.JXDK.VersionControl.fileTimePolicy";

    private CommandSettingUtilities() {
    }

    /**
     * @return whether text files get their line ends converted; false when not set
     */
    public static boolean getConvertCRLF() {
        return Settings.getInstance().getBoolean(CONVERT_CRLF, false);
    }

    public static void writeConvertCRLF(boolean convertCRLF) {
        // Affects commands created afterwards; an existing command keeps the value it read at
        // creation.
        Settings.getInstance().set(CONVERT_CRLF, convertCRLF);
    }

    /**
     * @return the stored file time policy; the modification time when not set
     */
    public static FileTimePolicy getFileTimePolicy() {
        return Settings.getInstance().get(FileTimePolicy.class, FILE_TIME_POLICY, FileTimePolicy.MODIFICATION_TIME);
    }

    public static void writeFileTimePolicy(FileTimePolicy fileTimePolicy) {
        Settings.getInstance().set(FILE_TIME_POLICY, fileTimePolicy);
    }
}
