/*
 * Checked exception signalling a module file or manifest that fails validation.
 */
package net.lorrerel.common.module;

public class InvalidModuleException extends Exception {

    public InvalidModuleException() {
    }

    public InvalidModuleException(String msg) {
        super(msg);
    }

}
