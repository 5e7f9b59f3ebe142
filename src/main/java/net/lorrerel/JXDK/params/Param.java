package net.lorrerel.JXDK.params;

/**
 * marker interface for command parameters. These objects describe the command details
 */
public interface Param extends Cloneable {
    /**
     * Redeclared as public so that callers can copy parameters without casting to a concrete
     * class.
     */
    Object clone();
}
