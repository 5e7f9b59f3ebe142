/*
 * Holds the action event that triggered an executor and must not be null. From that event it
 * derives the frame that parents dialogs and whether Shift was held.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.util.DialogUtilities;

public abstract class AbstractExecutor implements Executor
{
	private ActionEvent event;

	public AbstractExecutor(ActionEvent event)
	{
		setEvent(event);
	}

	public ActionEvent getEvent()
	{
		return event;
	}

	public void setEvent(ActionEvent event)
	{
		if (event == null)
		{
			throw new NullPointerException("event");
		}
		this.event = event;
	}

	public Frame getParentFrame()
	{
		final ActionEvent event = getEvent();
		// Only a Component source can give a frame; any other source falls back to the frame of
		// the application's main window.
		if (event.getSource() instanceof Component)
		{
			final Component sourceComponent = (Component) event.getSource();
			if (sourceComponent != null)
			{
				return getFrame(sourceComponent);
			}
		}
		return getFrame(Application.getInstance().getMainWindow());
	}

	private static Frame getFrame(Component component)
	{
		return DialogUtilities.getFrame(component);
	}

	public boolean isShiftPressed()
	{
		// Tests a single bit, so Shift combined with other modifiers, such as SHIFT_MASK |
		// CTRL_MASK, still counts as pressed.
		return (getEvent().getModifiers() & ActionEvent.SHIFT_MASK) != 0;
	}
}
