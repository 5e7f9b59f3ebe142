package com.dratetro.extensions.preview;

import net.lorrerel.GUI.vcf.View;

/**
 * A plugin view that previews a plugin node. Setting the context shows it: {@link #contextChanged}
 * is called on the GUI thread.
 */
public abstract class Preview extends View {

    private PreviewContext context;

    public PreviewContext getContext() {
        return context;
    }

    /**
     * The context is stored before contextChanged, so getContext already returns it there;
     * oldContext is null the first time.
     */
    public void setContext(PreviewContext context) {
        PreviewContext old = this.context;
        this.context = context;
        contextChanged(old, context);
    }

    protected abstract void contextChanged(PreviewContext oldContext, PreviewContext context);
}
