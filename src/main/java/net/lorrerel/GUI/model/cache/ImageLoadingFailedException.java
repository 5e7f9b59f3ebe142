/*
 * Checked exception that wraps the cause of a failed image load; callers read that cause back
 * through getTargetException.
 */
package net.lorrerel.GUI.model.cache;

import java.lang.reflect.InvocationTargetException;

public class ImageLoadingFailedException extends InvocationTargetException {

    public ImageLoadingFailedException(Throwable t, String msg) {
        super(t, msg);
    }

    public ImageLoadingFailedException(Throwable t) {
        super(t);
    }

}
