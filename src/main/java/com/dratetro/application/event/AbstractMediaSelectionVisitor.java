package com.dratetro.application.event;

/**
 * That implementation of a {@link MediaSelectionVisitor} provides a simple
 * implementation.
 * 
 * When you just support for a small subset of {@link MediaSelection} on only override
 * the parts handling on these classes.
 */
public class AbstractMediaSelectionVisitor<T> implements MediaSelectionVisitor<T>
{
    /** {@inheritDoc} */
    @Override
    public T visitTimelineMediaSelection(TimelineMediaSelection selection)
    {
        // The timeline base case yields null; shotlist and clip selections fall through to it
        // unless overridden.
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public T visitComponentMediaSelection(ComponentMediaSelection componentMediaSelection)
    {
        // Component selections are treated like the empty selection by default.
        return visitEmptyMediaSelection();
    }

    /** {@inheritDoc} */
    @Override
    public T visitShotlistMediaSelection(ShotlistMediaSelection selection)
    {
        return visitTimelineMediaSelection(selection);
    }

    /** {@inheritDoc} */
    @Override
    public T visitClipMediaSelection(ClipMediaSelection selection)
    {
        return visitTimelineMediaSelection(selection);
    }

    /** {@inheritDoc} */
    public T visitShotlistMediaSelection(ClipMediaSelection selection)
    {
        // This overload takes a ClipMediaSelection and does not delegate like the other shotlist
        // method.
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public T visitEmptyMediaSelection()
    {
        return null;
    }

    @Override
    public T visitPreviewMediaSelection(PreviewMediaSelection selection)
    {
        return null;
    }

    @Override
    public T visitPluginMediaSelection(PluginMediaSelection pluginMediaSelection)
    {
        return null;
    }
}
