package net.lorrerel.JXDK.commands;

/**
 * Different types of policies we can use with a bundle overwrite.
 * 
 */
public enum BundleOverwritePolicy {
    /** Prompt user for decision */
    ASK,
    /** Replace always without asking */
    REPLACE,
    /** Overwrite the existing file */
    OVERWRITE,
    /** Skip existing file */
    SKIP;
}
