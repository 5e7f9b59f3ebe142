/*
 * Holds the current media selection, which starts as the empty selection. On each change it stops
 * editing, fires a will-change event with the old selection, disposes the old life cycle and
 * initializes the new one, and then fires the change event with the new selection. Listener
 * registration is forwarded to one event support object.
 */
package com.dratetro.application.event;

import com.dratetro.editor.model.MediaEventModel;
import com.dratetro.editor.ui.event.EditingListener;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.common.DebugUtilities;

/**
 * This class represenets the model api for the manipulating and reading {@link MediaSelection}s.
 * 
 */
class DefaultMediaSelectionModel implements MediaSelectionModel, MediaSelectionModel.Mutable
{

    /** support object for firing Eventes */
    protected final MediaSelectionEventSupport support;

    /**
     * Never null, because setSelection rejects null.
     */
    private MediaSelection selection = MediaSelection.EMPTY_SELECTION;

    static Logger LOG = Logger.getLogger(DefaultMediaSelectionModel.class.getName());

    public DefaultMediaSelectionModel()
    {
        super();
        support = new MediaSelectionEventSupport(this);
    }

    /** {@inheritDoc} */
    public void addEditingListener(EditingListener l)
    {
        support.addEditingListener(l);
    }

    /** {@inheritDoc} */
    public void removeEditingListener(EditingListener l)
    {
        support.removeEditingListener(l);
    }

    /** {@inheritDoc} */
    @Override
    public void addMediaSelectionListener(MediaSelectionListener l)
    {
        support.addMediaSelectionListener(l);
    }

    /** {@inheritDoc} */
    @Override
    public void removeMediaSelectionListener(MediaSelectionListener l)
    {
        support.removeMediaSelectionListener(l);
    }

    public MediaSelection getSelection()
    {
        return selection;
    }

    public void setSelection(MediaSelection selection)
    {
        if (selection == null)
        {
            throw new NullPointerException("selection");
        }

        DebugUtilities.assertIsGuiThread();

        // The check compares references, so setting the same instance again fires nothing and
        // touches no life cycle.
        if (this.selection != selection)
        {
            // Editing stops before the field changes, so editing listeners still see the old
            // selection.
            support.fireStopEditing();
            LOG.log(Level.FINEST, "Media Selection changed: " + selection);
            MediaSelection oldSelection = this.selection;
            // The field changes before the will-change event, so listeners calling getSelection
            // during that event already get the new selection.
            this.selection = selection;

            support.fireWillChangeEvent(oldSelection);

            lifeCircleHandling(oldSelection, selection);

            support.fireChangeEvent(selection);
            LOG.log(Level.FINEST, MediaEventModel.getInstance().toString());
        }
    }

    /** Disposes the life cycle of the old selection and initializes the life cycle of the new one. */
    private void lifeCircleHandling(MediaSelection oldSelection, MediaSelection newSelection)
    {
        try
        {
            // The finally block initializes the new selection even if disposing the old one
            // throws; the exception still propagates, and fireChangeEvent is then skipped.
            if (oldSelection != null && oldSelection.getLifeCircle().isInitialized())
            {
                oldSelection.getLifeCircle().dispose();
            }
        }
        finally
        {
            // The isInitialized check avoids initializing twice, which ClipLifeCircle rejects with
            // IllegalStateException.
            if (newSelection != null && !newSelection.getLifeCircle().isInitialized())
            {
                newSelection.getLifeCircle().initialize();
            }
        }
    }

}
