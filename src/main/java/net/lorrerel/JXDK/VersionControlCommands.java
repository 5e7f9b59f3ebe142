package net.lorrerel.JXDK;

/**
 * Version control methods must be implemented by all Version Controlled {@link Node}s.
 *
 */
public interface VersionControlCommands extends FileCommands, BasicVersionControlCommands {
}
