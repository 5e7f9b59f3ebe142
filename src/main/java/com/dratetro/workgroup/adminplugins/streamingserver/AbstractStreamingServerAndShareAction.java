/*
 * Base for the streaming-server table actions: holds the project that subclasses pass to the
 * commands they execute, and searches containers for a component of a given class.
 */
package com.dratetro.workgroup.adminplugins.streamingserver;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractAction;

import net.lorrerel.JXDK.ProjectNode;

public abstract class AbstractStreamingServerAndShareAction extends AbstractAction
{
	protected ProjectNode wgProject;

	protected AbstractStreamingServerAndShareAction(String name)
	{
		super(name);
	}

	/**
	 * Depth-first: each child is tested before its own children are searched, and the first match
	 * in component order wins; null when nothing matches.
	 */
	protected Object findChildOfClass(Container container, Class theClass)
	{

		for (int i = 0; i < container.getComponentCount(); i++)
		{
			Component component = container.getComponent(i);

			if (theClass.isInstance(component))
			{
				return component;
			}

			if (component instanceof Container)
			{
				Object o = findChildOfClass((Container) component, theClass);

				if (o != null)
				{
					return o;
				}
			}
		}

		return null;
	}

	public void setProject(ProjectNode project)
	{
		wgProject = project;
	}
}
