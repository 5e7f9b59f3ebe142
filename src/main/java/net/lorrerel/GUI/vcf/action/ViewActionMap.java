package net.lorrerel.GUI.vcf.action;

/**
 * Empty marker type with no members.
 */
public interface ViewActionMap {

}
