/*
 * Converts between a search-model tree and the state of a time panel plus user combo box, for
 * searches on a lock property named "SCOT_LockedBy_" followed by a user name or "*".
 * toSearchModelElement builds an AND group holding a PROPERTY_CONTAINER group, whose single child
 * is named after the property, and a date-time condition read from timePanel.
 * fromSearchModelElement reads that shape back, restoring the panel and selecting the user parsed
 * from the property name. It also accepts groups keyed by before_search, between_search,
 * today_search, anytime_search or after_search, whose conditions carry the property name
 * themselves. User-lookup failures are logged and shown in a dialog rather than thrown.
 */
package net.lorrerel.GUI.search.component;

import java.util.Date;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.combobox.UserComboBox;
import net.lorrerel.GUI.search.model.GroupOperator;
import net.lorrerel.GUI.search.model.SearchModelCondition;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelException;
import net.lorrerel.GUI.search.model.SearchModelGroup;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.Instant;
import net.lorrerel.common.Log;

public class CheckOutTimeUserSearchComponent extends AbstractTimeUserSearchComponent {
	
	/**
	 * Identifiers of the condition elements inside before_search and between_search groups.
	 */
	private static final String BEFORE_SEARCH_VALUE_1 = "before_search_1";
	private static final String BETWEEN_SEARCH_VALUE_1 = "between_search_1";
	private static final String BETWEEN_SEARCH_VALUE_2 = "between_search_2";
	/**
	 * A selected user node named "admin" gives the property "SCOT_LockedBy_admin"; no specific
	 * user gives "SCOT_LockedBy_*".
	 */
	private static final String TIME_PROPERTY_PREFIX = "SCOT_LockedBy_";
	private static final String TIME_SEARCH_ID = "NEW_SEARCH_MODEL_ID";
	private static final String CHECKOUT_SEARCH_ID = "CHECKOUT_MODEL_ID";

    public CheckOutTimeUserSearchComponent(ProjectNode project, String identifier, ArgumentListModel argModel) {
    	super(project, identifier, argModel);
    }

    public void fromSearchModelElement(SearchModelElement element) throws SearchModelException {
		if (!(element instanceof SearchModelGroup)) {
 			throw new SearchModelException(
 				GuiLocalization.getInstance().getString(
 					"net.lorrerel.GUI.search.component.CheckOutTimeUserSearchComponent.fromSearchModelElement.errorMessage.notExpectedType"
 				)
 			);
		}
		if (!element.getIdentifier().equals(getIdentifier())) {
			throw new SearchModelException("Id not supported: " + getIdentifier());
		}
		
		SearchModelGroup group = (SearchModelGroup) element;
		
		// The search is deep, so a matching id anywhere in the tree counts; this branch is checked
		// first, so a group holding both ids restores nothing.
		if (group.findSearchModelElement(CHECKOUT_SEARCH_ID, true) != null) {
			// checkout searches are not restored by this component
		} else if (group.findSearchModelElement(TIME_SEARCH_ID, true) != null) {
			SearchModelElement timeElement = group.findSearchModelElement(TIME_SEARCH_ID, true);
			SearchConditionDateTimeComponent.fromSearchModelElement(timePanel, timeElement, TIME_SEARCH_ID);
			// Relies on the layout written by toSearchModelElement: the first child of
			// PROPERTY_CONTAINER is named after the property.
			SearchModelGroup container = (SearchModelGroup) group.findSearchModelElement("PROPERTY_CONTAINER", true);
			String property = container.getElements().get(0).getIdentifier();
			try {
				selectUserForProperty(property);
			} catch (CommandFailedException ex) {
				Log.write(ex);
				ShowMessageDialogInvoker.handleException(ex);
			}
		} else { 
			// Only the first child is examined; its identifier picks how the panel is filled.
			element = group.getElements().get(0);
			String id = element.getIdentifier();
			try {
				if (id.equals("before_search")) {
					formBeforeSearch(element);
				} else if (id.equals("between_search")) {
					fromBetweenSearch(element);
				} else if (id.equals("today_search") || id.equals("anytime_search") || id.equals("after_search")) {
					formAnyTimeTodayAfterSearch(element);
				} else {
					throw new SearchModelException("Not supported id: " + id);
				}
			} catch (CommandFailedException ex) {
				Log.write(ex);
				ShowMessageDialogInvoker.handleException(ex);
			}
		}
    }
    
    public SearchModelElement toSearchModelElement() {
	    SearchModelGroup mainGroup = new SearchModelGroup(getIdentifier(), GroupOperator.AND);
	    try {
	    	// If the user lookup fails here, the error is reported and the group is returned with
	    	// no children.
	    	String property = getProperty();
	    	SearchModelGroup container = new SearchModelGroup("PROPERTY_CONTAINER", GroupOperator.AND);
	    	container.add(new SearchModelGroup(property, GroupOperator.AND));
	    	mainGroup.add(container);
	    	// The time condition is built against the same property name, so the time filter
	    	// applies to the chosen user's lock property.
	    	SearchModelElement timeSearch = SearchConditionDateTimeComponent.toSearchModelElement(timePanel, TIME_SEARCH_ID, property);
	    	mainGroup.add(timeSearch);
			
    	} catch (CommandFailedException ex) {
    		Log.write(ex);
    		ShowMessageDialogInvoker.handleException(ex);
    	}
        return mainGroup;
    }
    
	private void fromBetweenSearch(SearchModelElement element) throws SearchModelException, CommandFailedException {
		if (!element.getIdentifier().equals("between_search")) {
			throw new SearchModelException("Wrong identifier: " + element.getIdentifier());
		}
		if (element instanceof SearchModelGroup) {
			SearchModelElement subElement1 = ((SearchModelGroup) element).findSearchModelElement(
				BETWEEN_SEARCH_VALUE_1, true
			);
			SearchModelElement subElement2 = ((SearchModelGroup) element).findSearchModelElement(
				BETWEEN_SEARCH_VALUE_2, true
			);
			
			// The instanceof checks also reject null, which is what a failed lookup yields.
			if (!(subElement1 instanceof SearchModelCondition)) {
				throw new SearchModelException(
					"Element for id " + BETWEEN_SEARCH_VALUE_1 + " is not the expected type or null"
				);
			}
			if (!(subElement2 instanceof SearchModelCondition)) {
				throw new SearchModelException(
					"Element for id " + BETWEEN_SEARCH_VALUE_2 + " is not the expected type or null"
				);
			}
			
			SearchModelCondition c1 = (SearchModelCondition) subElement1;
			SearchModelCondition c2 = (SearchModelCondition) subElement2;
		    String time1 = c1.getArgument().toString();
		    String time2 = c2.getArgument().toString();
		    // Arguments are server time strings, converted to Instant by JXDKUtilities and then to
		    // Date for the panel.
		    Date dTime1 = convertFromServerTime(time1).toDate();
		    Date dTime2 = convertFromServerTime(time2).toDate();
			TimePanel timePanel = getTimePanel();
		    timePanel.setBetweenSearch();
			timePanel.setTime1(dTime1);
			timePanel.setTime2(dTime2);
			// The user is taken from the first condition's property only; the second is assumed to
			// name the same property.
			selectUserForProperty(c1.getPropertyName());

	    } else {
			throw new AssertionError("Element is not the expected type.");
	    }
	}
	
	private void formAnyTimeTodayAfterSearch(SearchModelElement element) throws SearchModelException, CommandFailedException {
		String id = element.getIdentifier();
		// Even today_search and anytime_search need a condition as first child, because its
		// property name selects the user.
		SearchModelCondition c1 = (SearchModelCondition) ((SearchModelGroup) element).getElements().get(0);
		TimePanel timePanel = getTimePanel();
		if (id.equals("after_search")) {
			timePanel.setAfterSearch();
			String time1 = c1.getArgument().toString();
			Date dTime1 = convertFromServerTime(time1).toDate();
			timePanel.setTime1(dTime1);
		} else if (id.equals("today_search")) {
			timePanel.setTodaySearch();
		} else if (id.equals("anytime_search")) {
			timePanel.setAnytimeSearch();
		} else {
			throw new SearchModelException("Id not supported: " + id);
		}
		
		selectUserForProperty(c1.getPropertyName());
	}

	private void formBeforeSearch(SearchModelElement element) throws SearchModelException, CommandFailedException {
		if (!(element instanceof SearchModelGroup)) {
 			throw new SearchModelException(
 				GuiLocalization.getInstance().getString(
 					"net.lorrerel.GUI.search.component.CheckOutTimeUserSearchComponent.formBeforeSearch.errorMessage.groupExpected"
 				)
 			);
		}
		SearchModelGroup group = (SearchModelGroup) element;
		SearchModelCondition condition = (SearchModelCondition) group.findSearchModelElement(BEFORE_SEARCH_VALUE_1, true);
		String time1 = condition.getArgument().toString();
		Date dTime1 = convertFromServerTime(time1).toDate();
		// The time is set before switching the panel to before mode.
		timePanel.setTime1(dTime1);
		timePanel.setBeforeSearch();
		selectUserForProperty(condition.getPropertyName());
	}

	private Instant convertFromServerTime(String time) {
		return JXDKUtilities.fromServerTime(time);
	}
	
	private String getProperty() throws CommandFailedException {
		String user = getUser();
		// getUser already maps no selection to "*", so this only keeps the same result if it ever
		// returns null.
		if (user == null) {
			user = "*";
		}
		return TIME_PROPERTY_PREFIX + user;
	}
	
	private String getUser() throws CommandFailedException {
		Node selUser = userComboBox.getSelectedUserNode();
		// Both the ANYONE entry and an empty selection fall through to "*", a wildcard over every
		// user.
		if (selUser != UserComboBox.ANYONE && selUser != null) {
			return selUser.getName();
		}
		return "*";
	}
	
	private void selectUserForProperty(String property) throws CommandFailedException {
		// Properties without the prefix leave the user combo box unchanged.
		if (property.startsWith(TIME_PROPERTY_PREFIX)) {
			String user = property.substring(TIME_PROPERTY_PREFIX.length());
			if (user.equals("*")) {
				// Maps the wildcard back to the ANYONE entry, so ANYONE becomes "*" on save and
				// ANYONE again on load.
				user = UserComboBox.ANYONE.getName();
			}
			selectUser(user);
		}
	}
}
