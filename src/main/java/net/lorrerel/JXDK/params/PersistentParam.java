package net.lorrerel.JXDK.params;

/**
 * Parameters whose choices can be saved as defaults for later commands.
 */
public interface PersistentParam extends Param {
    /**
     * Take all parameter settings and write them to the settings object of the command
     */
    void writeToSettings();
}
