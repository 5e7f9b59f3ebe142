package com.dratetro.extensions.preview;

/**
 * Creates the preview views of a plugin; the first factory that can handle a context shows it.
 */
public interface PreviewFactory {

    /**
     * Asked before createView; the first factory answering true shows the context.
     */
    boolean canHandleContext(PreviewContext context);

    Preview createView();
}
