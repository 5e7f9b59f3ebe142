package net.lorrerel.GUI.switchpane;

/**
 * Decides which view a switch pane shows next when the user toggles views.
 */
public interface TogglePolicy {

    /**
     * Both methods return nothing; the view is chosen on the given pane.
     */
    void selectNextView(JSwitchPane switchPane);

    void selectPreviousView(JSwitchPane switchPane);
}
