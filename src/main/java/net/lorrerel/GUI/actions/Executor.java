/*
 * Declares a single no-argument execute callback for running a unit of work.
 */
package net.lorrerel.GUI.actions;

public interface Executor {
    void execute();
}
