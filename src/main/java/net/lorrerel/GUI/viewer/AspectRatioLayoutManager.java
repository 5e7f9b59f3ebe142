package net.lorrerel.GUI.viewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;

/**
 * A {@link java.awt.LayoutManager} to display a single component as big as possible while preserving the aspect ratio.
 */
public class AspectRatioLayoutManager extends GridLayout implements AspectRatioConsumer
{
    private static final long serialVersionUID = 2556863323976602464L;

    /**
     * This is the default aspect ratio (16/9) used if no valid aspect ratio is given.
     */
    private static final float DEFAULT_ASPECT_RATIO = 16F / 9F;


    /**
     * This is the current aspect ratio used when laying out the single component. The component in the layout
     * will have the same aspect ratio as this value.
     */
    private float aspectRatio;


    /**
     * Creates a new LayoutManager using the given aspect ratio, or the default of 16/9
     * if the given ratio is not positive.
     */
    public AspectRatioLayoutManager(final float fAspectRatio)
    {
        // Zero, negative and NaN ratios fall back to 16/9.
        if (fAspectRatio > 0)
        {
            this.aspectRatio = fAspectRatio;
        }
        else
        {
            this.aspectRatio = DEFAULT_ASPECT_RATIO;
        }
    }


    /**
     * Creates a new LayoutManager using the default aspect ratio of 16/9.
     */
    public AspectRatioLayoutManager()
    {
        super();
        this.aspectRatio = DEFAULT_ASPECT_RATIO;
    }

    /**
     * Set the aspect ratio. The desired aspect ratio where ratio = (width / height).
     *
     * @param fAspectRatio float
     */
    public void setAspectRatio(final float fAspectRatio)
    {
        // Unlike the constructor, this setter does not replace non-positive values with the
        // default.
        this.aspectRatio = fAspectRatio;
    }


    /**
     * Get the aspectratio currently used.
     *
     * @return float
     */
    public float getAspectRatio()
    {
        return this.aspectRatio;
    }


    /**
     * Layout the container. Changes size of only container child.
     *
     * @param parent Container
     */
    public void layoutContainer(final Container parent)
    {
        synchronized (parent.getTreeLock())
        {
            // With anything other than exactly one child the plain GridLayout behaviour applies.
            if (parent.getComponentCount() != 1)
            {
                super.layoutContainer(parent);
                return;
            }

            Dimension parentSize = parent.getSize();
            final Rectangle childBounds = new Rectangle(parentSize);
            // Example: a 400x100 parent has ratio 4.0; with 16/9 it is wide, so the child becomes
            // 177x100 at x 111, y 0.
            final boolean isWide
                    = (childBounds.width / ((float) childBounds.height)) > aspectRatio;

            // The container is too wide => constraint height
            // or it is too high => constraint width.
            //
            if (isWide)
            {
                childBounds.width = (int) (childBounds.height * aspectRatio);
            }
            else
            {
                // A zero-height parent gives an infinite width ratio and so takes the wide branch,
                // yielding zero width.
                childBounds.height = (int) (childBounds.width / aspectRatio);
            }
            // Center the component!
            childBounds.x = (parentSize.width - childBounds.width) / 2;
            // Integer division; odd leftover space puts the extra pixel on the right or bottom.
            childBounds.y = (parentSize.height - childBounds.height) / 2;

            final Component[] children = parent.getComponents();
            final Component aComponent = children[0];
            aComponent.setBounds(childBounds);

        }
    }

}
