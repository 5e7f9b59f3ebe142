package net.lorrerel.GUI.util;

/**
 * A default implementation which ignores all exit hooks. It is used until the application
 * provides its own implementation.
 */
public class DefaultApplicationLifecycle implements ApplicationLifecycle{
    /**
     * Hooks passed here are dropped, so none of them ever run.
     */
    @Override
    public void addExitHook(ExitHook hook) {
        // do nothing
    }
}
