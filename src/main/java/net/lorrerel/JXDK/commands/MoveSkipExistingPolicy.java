package net.lorrerel.JXDK.commands;

/**
* Defines what to do if an object already exists in the target folder of a move.
*/
public enum MoveSkipExistingPolicy {
    /**
     * Consulted by the move when the target folder already holds the object; FAIL is MoveCommand's
     * default.
     */
    ASK,
    REPLACE,
    SKIP,
    FAIL
}
