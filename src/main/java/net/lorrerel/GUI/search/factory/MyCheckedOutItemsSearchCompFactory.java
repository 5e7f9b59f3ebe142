/*
 * Supplies a search component with no inputs of its own that builds a fixed query for items locked
 * by the current user on this computer. The component is a blank JLabel, and its query is rebuilt
 * from the project's current user and the platform's computer name each time toSearchModelElement
 * runs. Restoring from a saved element therefore only validates that element and keeps nothing
 * from it. Search-state listeners live in the listener list inherited from JComponent.
 */
package net.lorrerel.GUI.search.factory;

import java.net.UnknownHostException;

import javax.swing.JLabel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.search.component.SearchComponent;
import net.lorrerel.GUI.search.component.SearchValidateException;
import net.lorrerel.GUI.search.events.SearchStateChangeSupport;
import net.lorrerel.GUI.search.events.SearchStateChangedListener;
import net.lorrerel.GUI.search.model.ConditionOperator;
import net.lorrerel.GUI.search.model.GroupOperator;
import net.lorrerel.GUI.search.model.SearchModelCondition;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelException;
import net.lorrerel.GUI.search.model.SearchModelGroup;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.Log;
import net.lorrerel.platform.PlatformManager;

public class MyCheckedOutItemsSearchCompFactory implements SearchComponentFactory {
	private ProjectNode project;

	public MyCheckedOutItemsSearchCompFactory(ProjectNode project) {
		if (project == null) {
			throw new NullPointerException("project");
		}
		this.project = project;
	}

	public SearchComponent createComponent(String identifier, String displayName) {
		return new MyCheckedOutItemsSearchComp(identifier, project, displayName);
	}

	static class MyCheckedOutItemsSearchComp extends JLabel implements SearchComponent {
		/**
		 * Prefixed to the user name to form the per-user lock property; for example, user name
		 * "u1" gives "SCOT_LockedBy_u1".
		 */
		private static final String LOCKED_BY_PREFIX = "SCOT_LockedBy_";
		private static final String LOCKED_BY_IDENTIFIER = "LockedBy";
		private static final String LOCKED_ON_PROPERTY = "Locked On";
		private static final String LOCKED_ON_IDENTIFIER =  "LockedOn";

		private String identifier;
		private ProjectNode project;
		private String displayName;

		private MyCheckedOutItemsSearchComp(String identifier, ProjectNode project, String displayName) {
			if (identifier == null) {
				throw new NullPointerException("identifier");
			}
			if (project == null) {
				throw new NullPointerException("project");
			}

			this.identifier = identifier;
			this.project = project;
			this.displayName = displayName;
			// Empty text, since the component offers nothing to edit.
			setText("");
		}

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		/**
		 * Nothing to prepare or validate, because the query takes no user input.
		 */
		public void prepareSearch() {
		}

		public void validateSearch() throws SearchValidateException {
		}

		public void fromSearchModelElement(SearchModelElement element) throws SearchModelException {
			// Only checks that the element belongs to this component and is a group; nothing is
			// read from it, because the query is rebuilt on every call to toSearchModelElement.
			if (!element.getIdentifier().equals(getIdentifier())) {
				throw new SearchModelException("Invalid identifier. Element id: " + element.getIdentifier());
			}
			if (!(element instanceof SearchModelGroup)){
				throw new SearchModelException(GuiLocalization.getInstance().getString("net.lorrerel.GUI.search.component.CheckOutTimeUserSearchComponent.fromSearchModelElement.errorMessage.notExpectedType"));
			}
		}

		public SearchModelElement toSearchModelElement() {
			try{
				// Both conditions go into one AND group, so an item matches only when both hold.
				SearchModelGroup mainGroup = new SearchModelGroup(getIdentifier(), GroupOperator.AND);
				String userName = project.getCurrentUser().getName();
				String computerName = PlatformManager.getComputerName();

				String property = LOCKED_BY_PREFIX + userName;

				// Matches items whose per-user lock property compares greater than "0", and whose
				// lock location equals this computer's name.
				SearchModelCondition lockedByCondition = new SearchModelCondition(LOCKED_BY_IDENTIFIER, property, ConditionOperator.GREATER_THAN, "0");
				SearchModelCondition lockedOnCondition = new SearchModelCondition(LOCKED_ON_IDENTIFIER, LOCKED_ON_PROPERTY,ConditionOperator.IS,computerName);

				mainGroup.add(lockedByCondition);
				mainGroup.add(lockedOnCondition);

				return mainGroup;
			} catch (UnknownHostException ex){
				Log.write(ex);
				ShowMessageDialogInvoker.handleException(this, ex);
			} catch (CommandFailedException ex){
				Log.write(ex);
				ShowMessageDialogInvoker.handleException(this, ex);
			}
			return null;
		}

		public String getIdentifier() {
			return identifier;
		}

		/**
		 * Enabled only while the project is connected, because building the query asks the project
		 * for its current user.
		 */
		public boolean isSearchComponentEnabled() {
			return project.isConnected();
		}

		public void addSearchStateChangedListener(SearchStateChangedListener l) {
			listenerList.add(SearchStateChangedListener.class, l);
		}

		public void removeSearchStateChangedListener(SearchStateChangedListener l) {
			listenerList.remove(SearchStateChangedListener.class, l);
		}

		/**
		 * Notifies the registered listeners, in reverse registration order, with this component as
		 * the source.
		 */
		protected void fireChangeEvent() {
			SearchStateChangeSupport.fireSearchStateChanged(listenerList, this);
		}
	}
}
