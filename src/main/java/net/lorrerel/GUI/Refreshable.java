package net.lorrerel.GUI;

/**
 * A Refreshable component is one in which its state data can be refreshed if
 * the data is changed in the underlying data structure. This is a way for a
 * component that holds onto cached data in the model, to allow the user to
 * refresh the state data explicitly.
 */
public interface Refreshable {

    //~ Methods

    //--- Abstract Methods -------------------

    /**
     * Refresh all observers of the underlying model of any changes.
     */
    void refreshView();
}
