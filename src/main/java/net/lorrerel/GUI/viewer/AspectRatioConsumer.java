package net.lorrerel.GUI.viewer;

/**
 * Allows for a class to receive an aspect ration Specification.
 *
 */
public interface AspectRatioConsumer
{

    /**
     * Set the aspectratio of this component. The desired aspect ratio where
     * ratio = (width divided by height).
     *
     * @param fAspectRatio the aspect ratio (width / height)
     */
    public void setAspectRatio(float fAspectRatio);
}
