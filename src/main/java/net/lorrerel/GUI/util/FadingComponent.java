/*
 * Contract for components with a settable float alpha and visibility.
 */
package net.lorrerel.GUI.util;

@SuppressWarnings({"PublicMethodNotExposedInInterface"})
public interface FadingComponent
{
	public void setAlpha(float alpha);

	public float getAlpha();

	public void setVisible(boolean visible);
}
