/*
 * Keeps one lazily created shared instance, returned by a synchronized getInstance; the class
 * itself holds no state.
 */
package com.dratetro.workgroup.actions;

public class ChangeLock {

    private static volatile ChangeLock instance;


    private ChangeLock() {

    }

    public static synchronized ChangeLock getInstance() {
        if (instance == null)
            instance = new ChangeLock();
        return instance;
    }

}
