/*
 * Creates TimeUserSearchComponent instances that share one project, a user property name, a time
 * property name, an integer action argument and an optional argument list model. Each instance is
 * given the requested display name after construction. The project and both property names are
 * checked at construction, throwing a NullPointerException that names the missing one, and the
 * action argument is passed through unchanged.
 */
package net.lorrerel.GUI.search.factory;

import net.lorrerel.GUI.search.component.ArgumentListModel;
import net.lorrerel.GUI.search.component.SearchComponent;
import net.lorrerel.GUI.search.component.TimeUserSearchComponent;
import net.lorrerel.JXDK.ProjectNode;

public class TimeUserSearchComponentFactory implements SearchComponentFactory {
	private ProjectNode project;
	private String userProperty;
	private String timeProperty;
	private int actionArgument;
	private ArgumentListModel argModel;

	public TimeUserSearchComponentFactory(ProjectNode project, String userProperty, String timeProperty, int actionArgument, ArgumentListModel argModel) {
		if (project == null) {
			throw new NullPointerException("project");
		}
		if (userProperty == null) {
			throw new NullPointerException("userProperty");
		}
		if (timeProperty == null) {
			throw new NullPointerException("timeProperty");
		}

		this.project = project;
		this.userProperty = userProperty;
		this.timeProperty = timeProperty;
		this.actionArgument = actionArgument;
		this.argModel = argModel;
	}

	public SearchComponent createComponent(String identifier, String displayName) {
		TimeUserSearchComponent comp = new TimeUserSearchComponent(project, identifier, userProperty, timeProperty, actionArgument, argModel);
		comp.setDisplayName(displayName);
		return comp;
	}
}
