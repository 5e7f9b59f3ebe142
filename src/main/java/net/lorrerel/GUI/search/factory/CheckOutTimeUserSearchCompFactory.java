/*
 * Creates CheckOutTimeUserSearchComponent instances for one project, each sharing the same
 * argument list model and given the requested display name after construction. The project is
 * checked up front, while the argument model is stored unchecked and may be null.
 */
package net.lorrerel.GUI.search.factory;

import net.lorrerel.GUI.search.component.ArgumentListModel;
import net.lorrerel.GUI.search.component.CheckOutTimeUserSearchComponent;
import net.lorrerel.GUI.search.component.SearchComponent;
import net.lorrerel.JXDK.ProjectNode;

public class CheckOutTimeUserSearchCompFactory implements SearchComponentFactory {
	private ProjectNode project;
	private ArgumentListModel argModel;

	public CheckOutTimeUserSearchCompFactory(ProjectNode project, ArgumentListModel argModel) {
		if (project == null) {
			throw new NullPointerException("project");
		}
		this.project = project;
		this.argModel = argModel;
	}

	public SearchComponent createComponent(String identifier, String displayName) {
		CheckOutTimeUserSearchComponent comp = new CheckOutTimeUserSearchComponent(project, identifier, argModel);
		comp.setDisplayName(displayName);
		return comp;
	}
}
