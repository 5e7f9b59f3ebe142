package com.dratetro.application.event;

import com.dratetro.editor.model.Media;
import com.dratetro.editor.model.MediaFactory;

import javax.swing.JComponent;

import net.lorrerel.GUI.persist.PersistStrategy;
import net.lorrerel.JXDK.DbNode;

/**
 * {@link MediaSelection} which is used to display a empty selection, when another document type will be selected.
 */
public class ComponentMediaSelection implements MediaSelection
{

    private final JComponent component;

    private final MediaSelectionLifeCircle lifeCircle;

    /**
     * The media is always a null media, not tied to the component.
     */
    private final Media media = MediaFactory.createNullMedia();

    public ComponentMediaSelection(JComponent component)
    {
        // A component that is its own life cycle is used as such; otherwise a null life cycle is
        // used.
        this(component, (component instanceof MediaSelectionLifeCircle) ? (MediaSelectionLifeCircle)component
                : new MediaSelection.NullLifeCircle());
    }

    /**
     * Constructor for a {@link ComponentMediaSelection} initializing given arguments and prohibits <code>null</code>
     * arguments.
     * 
     * @param component
     *            component to be displayed as the activity, not {@code null}.
     * @param lifeCircle
     *            {@link MediaSelectionLifeCircle} that manages the media selection life cycle, not{@code null}.
     * @throws NullPointerException
     *             in case component or lifeCircle is {@code null}
     */
    public ComponentMediaSelection(JComponent component, MediaSelectionLifeCircle lifeCircle)
    {
        if (component == null)
        {
            throw new NullPointerException("component");
        }

        if (lifeCircle == null)
        {
            throw new NullPointerException("lifeCircle");
        }

        this.component = component;
        this.lifeCircle = lifeCircle;
    }

    @Override
    public boolean isEmptySelection()
    {
        return true;
    }

    /** {@inheritDoc}
     * @return <code>null</code> since no node is available 
     */
    @Override
    public DbNode getNode()
    {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public Media getMedia()
    {
        return media;
    }

    @Override
    public MediaSelectionLifeCircle getLifeCircle()
    {
        return lifeCircle;
    }

    public JComponent getComponent()
    {
        return component;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> T accept(MediaSelectionVisitor<T> visitor)
    {
        return visitor.visitComponentMediaSelection(this);
    }

    /** {@inheritDoc} */
    @Override
    public void saveChanges(OperationCallback callback)
    {
        // No changes needed
    }

    /** {@inheritDoc} */
    @Override
    public void loadUserSettings(PersistStrategy persistStrategy)
    {
        // nop
    }

    /** {@inheritDoc} */
    @Override
    public void saveUserSettings(PersistStrategy persistStrategy)
    {
        // nop
    }
}
