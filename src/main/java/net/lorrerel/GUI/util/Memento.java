/*
 * Exposes an object's state as an opaque value for later restoring.
 */
package net.lorrerel.GUI.util;

public interface Memento {
    Object getMemento();

    void setMemento(Object memento);
}
