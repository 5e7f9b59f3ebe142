/*
 * Parameters for a get-version command on a local file or folder tree, inheriting recursion
 * handling from LocalFileRecursionParam. It adds an overwrite policy, which defaults to ASK, and a
 * CRLF conversion flag seeded from the stored settings. writeToSettings saves the flag back, so
 * the next instance starts from the saved value.
 */
package net.lorrerel.JXDK.params;

import net.lorrerel.JXDK.commands.CommandSettingUtilities;
import net.lorrerel.JXDK.commands.OverwritePolicy;
import net.lorrerel.platform.PlatformFile;

public class BasicGetVersionParam extends LocalFileRecursionParam {
    private OverwritePolicy overwritePolicy;
    private boolean convertCRLF;

    public BasicGetVersionParam() {
        this(null);
    }

    public BasicGetVersionParam(PlatformFile file) {
        setLocalFile(file);
        convertCRLF = CommandSettingUtilities.getConvertCRLF();
        overwritePolicy = OverwritePolicy.ASK;
    }

    public void setOverwritePolicy(OverwritePolicy overwritePolicy) {
        // Null is rejected so getOverwritePolicy never returns null.
        if (overwritePolicy == null) {
            throw new NullPointerException();
        }
        this.overwritePolicy = overwritePolicy;
    }

    public OverwritePolicy getOverwritePolicy() {
        return overwritePolicy;
    }

    public boolean getConvertCRLF() {
        return convertCRLF;
    }

    public void setConvertCRLF(boolean convertCRLF) {
        this.convertCRLF = convertCRLF;
    }

    public void writeToSettings() {
        CommandSettingUtilities.writeConvertCRLF(convertCRLF);
    }
}
