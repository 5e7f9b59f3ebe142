/*
 * Provides the shared base for timeline-capable media selections. Each instance owns one position
 * model and one media-properties object, and a listener added in the constructor pushes the
 * locator-visibility flag to the player's timeline control on any property change. Saving is
 * handed to the subclass's life cycle, user settings do nothing by default, and visitor dispatch
 * goes to the timeline branch. Subclasses supply the player factory and the annotation model.
 */
package com.dratetro.application.event;

import com.dratetro.application.model.MediaAnnotationModel;
import com.dratetro.application.model.PositionModel;
import com.dratetro.player.ui.media.ExtendedPlayer;
import com.dratetro.player.ui.media.TimelineControl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import net.lorrerel.GUI.persist.PersistStrategy;

/**
 * That implementation of {@link MediaSelection} provides functions that are relevant for
 * {@link TimelineMediaSelection}. 
 * 
 */
public abstract class AbstractMediaSelection implements TimelineMediaSelection
{
    /**
     * Created once per selection and handed out through getPositionModel, so mark in, mark out and
     * position are shared by everything that asks for them.
     */
    private final PositionModel positionModel = new PositionModel();

    private final MediaProperties properties = new MediaProperties();

    protected AbstractMediaSelection()
    {
        // Fires on every property change, not only the locator flag, and each time re-applies the
        // current value of isLocatorVisible.
        properties.addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                PlayerFactory factory = getPlayerFactory();
                // Until the player exists nothing is applied, because
                // AbstractPlayerFactory.getPlayer throws AssertionError before creation.
                if (factory.isInitialized())
                {
                    ExtendedPlayer player = factory.getPlayer();
                    // Players that lack a timeline control are left as they are.
                    if (player.isControlAvailable(TimelineControl.class))
                    {
                        player.getControl(TimelineControl.class)
                              .setPaintAnnotations(properties.isLocatorVisible());
                    }
                }

            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void saveUserSettings(PersistStrategy persistStrategy)
    {
        // nop
    }

    /** {@inheritDoc} */
    @Override
    public void loadUserSettings(PersistStrategy persistStrategy)
    {
        // nop
    }

    /** {@inheritDoc} */
    @Override
    public final void saveChanges(OperationCallback callback)
    {
        // Final, so subclasses cannot bypass the life cycle; the callback is passed on unchanged
        // and may be null.
        getLifeCircle().saveChanges(callback);
    }

    /** {@inheritDoc} */
    @Override
    public MediaProperties properties()
    {
        return properties;
    }

    /** {@inheritDoc} */
    @Override
    public PositionModel getPositionModel()
    {
        return positionModel;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isEmptySelection()
    {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public <T> T accept(MediaSelectionVisitor<T> visitor)
    {
        return visitor.visitTimelineMediaSelection(this);
    }
    
    /** {@inheritDoc} */
    @Override
    public abstract MediaAnnotationModel createModel();
    
    /** {@inheritDoc} */
    @Override
    public abstract PlayerFactory getPlayerFactory();
}
