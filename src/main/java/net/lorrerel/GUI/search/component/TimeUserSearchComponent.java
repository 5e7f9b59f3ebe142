/*
 * A search component that combines a user, an optional numeric action and a time criterion into
 * one AND group. toSearchModelElement writes the user and action conditions and then a single time
 * element built by SearchConditionDateTimeComponent. fromSearchModelElement always restores the
 * user first. If the group holds that time element, it reads the element back through the same
 * helper. Otherwise it reads a layout in which each time criterion is its own date condition, with
 * ids such as before_search.
 */
package net.lorrerel.GUI.search.component;

import java.util.Date;

import net.lorrerel.GUI.combobox.UserComboBox;
import net.lorrerel.GUI.search.model.ConditionOperator;
import net.lorrerel.GUI.search.model.GroupOperator;
import net.lorrerel.GUI.search.model.PropertySearchType;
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

public class TimeUserSearchComponent extends AbstractTimeUserSearchComponent {

    /**
     * Id of the single time element. Its presence in a group decides which reading path
     * fromSearchModelElement takes.
     */
    private final static String NEW_SEARCH_ID = "new_time_search_id";
    /**
     * Id of the end date condition that pairs with between_search in the per-criterion layout.
     */
    private final static String BETWEEN_SEARCH_VALUE_2 = "between_search_2";

    private final String userProperty;
    private final String timeProperty;
    /**
     * Action number to match. Any negative value means no action condition is written.
     */
    private final int actionArgument;

    public TimeUserSearchComponent(final ProjectNode project, final String identifier,
                                   final String userProperty, final String timeProperty,
                                   final int actionArgument, final ArgumentListModel argModel) {
        super(project, identifier, argModel);

        if (userProperty == null) {
            throw new NullPointerException("userProperty");
        }

        if (timeProperty == null) {
            throw new NullPointerException("timeProperty");
        }

        this.timeProperty = timeProperty;
        this.userProperty = userProperty;
        this.actionArgument = actionArgument;
    }

    public void fromSearchModelElement(final SearchModelElement element) throws SearchModelException {
        // The identifier and the group type are both checked before the user or time inputs
        // change.
        if (!element.getIdentifier().equals(getIdentifier())) {
            throw new SearchModelException("Invalid identifier. Element id: " + element.getIdentifier());
        }
        if (!(element instanceof SearchModelGroup)) {
            throw new SearchModelException("Element has not expected type.");
        }

        final SearchModelGroup mainGroup = (SearchModelGroup)element;
        checkUserCondition(mainGroup);

        if (!containsElement(mainGroup, NEW_SEARCH_ID)) {
            old_fromSearchModelElement(mainGroup);
        } else {
            final SearchModelElement timeElement = mainGroup.findSearchModelElement(NEW_SEARCH_ID, true);
            SearchConditionDateTimeComponent.fromSearchModelElement(timePanel, timeElement, NEW_SEARCH_ID);
        }
    }

    private void checkUserCondition(final SearchModelGroup mainGroup) throws SearchModelException {
        // Defaults to ANYONE, so a group without a user_search condition resets the combo box.
        // This mirrors addUserCondition, which writes no condition for ANYONE.
        String userName = UserComboBox.ANYONE.getName();
        if (containsElement(mainGroup, "user_search")) {
            final SearchModelElement userElement = mainGroup.findSearchModelElement("user_search", true);
            if (userElement instanceof SearchModelCondition) {
                final SearchModelCondition condition = (SearchModelCondition)userElement;
                // The user condition's argument, converted with toString, is taken as the user
                // name.
                userName = condition.getArgument().toString();
            } else {
                throw new SearchModelException("Unexpected type");
            }
        }

        selectUser(userName);
    }

    public void old_fromSearchModelElement(final SearchModelGroup mainGroup) throws SearchModelException {
        // Both dates default to the current time, which the fields get for anytime, for today, or
        // when no id matches. With no match, the selection itself stays unchanged. The first
        // matching id wins, so a group holding both before_search and after_search becomes a
        // BEFORE search.
        Date time1 = new Date();
        Date time2 = new Date();

        if (containsElement(mainGroup, "before_search")) {
            timePanel.setBeforeSearch();
            time1 = getTimeFor(mainGroup, "before_search");
        } else if (containsElement(mainGroup, "between_search")) {
            timePanel.setBetweenSearch();
            time1 = getTimeFor(mainGroup, "between_search");
            time2 = getTimeFor(mainGroup, BETWEEN_SEARCH_VALUE_2);
        } else if (containsElement(mainGroup, "anytime_search")) {
            timePanel.setAnytimeSearch();
        } else if (containsElement(mainGroup, "today_search")) {
            timePanel.setTodaySearch();
        } else if (containsElement(mainGroup, "after_search")) {
            timePanel.setAfterSearch();
            time1 = getTimeFor(mainGroup, "after_search");
        }

        timePanel.setTime1(time1);
        timePanel.setTime2(time2);
    }

    private Date getTimeFor(final SearchModelGroup mainGroup, final String id) throws SearchModelException {
        final SearchModelElement element = mainGroup.findSearchModelElement(id , true);
        if (element instanceof SearchModelCondition) {
            final SearchModelCondition condition = (SearchModelCondition)element;

            // Only DATE conditions are accepted. The argument string is parsed as server time
            // through JXDKUtilities.fromServerTime.
            if (condition.getSearchType() != PropertySearchType.DATE) {
                throw new SearchModelException("Unexpected search type. Expected is Date");
            }
            final String timeString = condition.getArgument().toString();
            Instant time = convertFromServerTime(timeString);
            return time.toDate();
        } else {
            throw new SearchModelException("Unexpected type");
        }
    }

    private boolean containsElement(final SearchModelGroup group, final String id) {
        return group.findSearchModelElement(id, true) != null;
    }

    public SearchModelElement toSearchModelElement() {
        // The children are added in this order: user, action, time, with the first two optional.
        // For example, ANYONE selected with actionArgument -1 yields a group holding only the time
        // element.
        final SearchModelGroup mainGroup = new SearchModelGroup(getIdentifier(), GroupOperator.AND);
        final SearchModelElement timeSearch = SearchConditionDateTimeComponent.toSearchModelElement(timePanel,
                NEW_SEARCH_ID, timeProperty);

        addUserCondition(mainGroup);
        addActionCondition(mainGroup);
        mainGroup.add(timeSearch);

        return mainGroup;
    }

    private void addActionCondition(final SearchModelGroup group) {
        if (actionArgument > -1) {
            // The property name "Action" is fixed, and the number is stored as text, so 3 becomes
            // "3", typed NUMERIC.
            group.add(new SearchModelCondition("action_search", "Action", ConditionOperator.IS,
                    actionArgument + "", PropertySearchType.NUMERIC));
        }
    }

    private void addUserCondition(final SearchModelGroup group) {
        final String userName = getUser();
        if (userName != null) {
            final SearchModelCondition userCondition = new SearchModelCondition("user_search",
                userProperty, ConditionOperator.IS, userName, PropertySearchType.STRING);
            group.add(userCondition);
        }
    }

    /**
     * Returns null for ANYONE, for no selection, or after a CommandFailedException has been logged
     * and shown in a dialog. A lookup failure therefore drops the user condition instead of
     * propagating.
     */
    private String getUser() {
        try {
            final Node selUser = userComboBox.getSelectedUserNode();
            if (selUser != UserComboBox.ANYONE && selUser != null) {
                return selUser.getName();
            }
            return null;
        } catch (CommandFailedException ex) {
            Log.write(ex);
            ShowMessageDialogInvoker.handleException(this, ex);
            return null;
        }
    }

    private Instant convertFromServerTime(final String time) {
        return JXDKUtilities.fromServerTime(time);
    }
}
