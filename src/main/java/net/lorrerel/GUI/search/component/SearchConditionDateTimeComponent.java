/*
 * Swing panel that edits one date/time search condition through a TimePanel and converts it to and
 * from the search model. The constructor builds the TimePanel once, and every later call reads or
 * writes that panel. toSearchModelElement turns the panel's current search kind into either a
 * single before/after condition carrying the component identifier, or an AND group holding one
 * named subgroup. fromSearchModelElement reverses this by looking those subgroup names up again.
 * The static conversion pair takes the panel as a parameter, so any holder of a TimePanel can use
 * it, and listeners are kept in the inherited JComponent listener list.
 */
package net.lorrerel.GUI.search.component;

import java.awt.BorderLayout;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.lorrerel.GUI.search.events.SearchStateChangeSupport;
import net.lorrerel.GUI.search.events.SearchStateChangedListener;
import net.lorrerel.GUI.search.model.ConditionOperator;
import net.lorrerel.GUI.search.model.DateTimeSearchModelCondition;
import net.lorrerel.GUI.search.model.GroupOperator;
import net.lorrerel.GUI.search.model.PropertySearchType;
import net.lorrerel.GUI.search.model.SearchModelCondition;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelException;
import net.lorrerel.GUI.search.model.SearchModelGroup;
import net.lorrerel.GUI.search.model.argument.RelativeDayArgument;

public class SearchConditionDateTimeComponent extends JPanel implements SearchComponent {
	
	
	
	
	/**
	 * Used as the id of whatever toSearchModelElement produces, and any element read back in must
	 * carry the same id or a SearchModelException is thrown.
	 */
	private String identifier;
	/**
	 * Set to true in the constructor and reported by isSearchComponentEnabled.
	 */
	private boolean enabled;
	private String propertyName;
	/**
	 * Assigned by createArgumentComponent during construction, so it is non-null once the
	 * constructor returns.
	 */
	private TimePanel timePanel;
	

	public enum Mode {DEFAULT, AGE}
	/**
	 * DEFAULT maps to null, which createArgumentComponent treats as "use the plain TimePanel
	 * constructor".
	 */
	private static final Map<Mode, TimePanel.TimeSelectionsMode> TIME_PANEL_MODES = new HashMap<Mode, TimePanel.TimeSelectionsMode>();
	static {
		TIME_PANEL_MODES.put(Mode.DEFAULT, null);
		TIME_PANEL_MODES.put(Mode.AGE, TimePanel.TimeSelectionsMode.AGE);
	}
	
	
	
	
	public SearchConditionDateTimeComponent(String propertName, String identifier) {
		// Delegates with a fresh ArgumentListModel.
		this(propertName, identifier, new ArgumentListModel());
	}

	public SearchConditionDateTimeComponent(String propertName, String identifier, ArgumentListModel model) {
		super(new BorderLayout());
		this.enabled = true;
		// Both names are required, and a null for either throws NullPointerException before any
		// child component is added.
		if (identifier == null) {
			throw new NullPointerException("identifier");
		}
		if (propertName == null) {
			throw new NullPointerException("propertyName");
		}
		this.identifier = identifier;
		this.propertyName = propertName; 
		add(createArgumentComponent(model), BorderLayout.CENTER);
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
	}

	@Override
	public void validateSearch() throws SearchValidateException {
	}

	private JComponent createArgumentComponent(ArgumentListModel model) {
		// getMode() here returns null, and the map holds no null key, so the lookup yields null
		// and the default panel is built. A subclass returning AGE from getMode gets the AGE panel
		// instead.
		TimePanel.TimeSelectionsMode mode = TIME_PANEL_MODES.get(getMode());
		if (mode == null) {
			this.timePanel = new TimePanel(model);
		}else{
			// Any non-null mapping produces the AGE panel, because the mapped value itself is not
			// passed on.
			this.timePanel = new TimePanel(model, TimePanel.TimeSelectionsMode.AGE);
		}
		return this.timePanel;
	}

	/**
	 * @return the mode
	 */
	protected Mode getMode() {
		return null;
	}


	/**
	 * @return the propertName
	 */
	public String getPropertName() {
		return propertyName;
	}

	public void fromSearchModelElement(SearchModelElement element) throws SearchModelException {
		 // A false result means the element is a bare DateTimeSearchModelCondition, so the cast in
		 // the fallback call cannot fail.
		 if(!fromSearchModelElement(this.timePanel, element, getIdentifier())) {
			 fromSearchModelElement_Old((DateTimeSearchModelCondition) element);
		 }
	}

	/**
	 * Reads the single-condition form that toSearchModelElement emits for before and after
	 * searches. It switches the panel mode and copies the one time into the first time slot.
	 */
	public void fromSearchModelElement_Old(DateTimeSearchModelCondition element) {
		if (element.getOperator() == ConditionOperator.AFTER) {
			this.timePanel.setAfterSearch();
			this.timePanel.setTime1(element.getTime());
		} else if (element.getOperator() == ConditionOperator.BEFORE) {
			this.timePanel.setBeforeSearch();
			this.timePanel.setTime1(element.getTime());
		} else if (element.getOperator() == ConditionOperator.IS) {
		}
	}

	public void prepareSearch() {
	}

	public SearchModelElement toSearchModelElement() {
		return this.toSearchModelElement(this.timePanel, getIdentifier(), getPropertName());
	}

	/**
	 * Returns true when it has handled a group-form element, and false for a bare
	 * DateTimeSearchModelCondition, leaving that case to the caller.
	 */
	public static boolean fromSearchModelElement(TimePanel timePanel, SearchModelElement element, String id) throws SearchModelException {
		try{
			if (element == null) {
				throw new NullPointerException("element");
			}
			if (!element.getIdentifier().equals(id)) {
				// The identifier check runs before any type test, so a mismatched element is
				// rejected even if its shape is valid.
				throw new SearchModelException("Invalid identifier Element Id: " + element.getIdentifier() + " Component Id: " + id);
			}
			if (element instanceof DateTimeSearchModelCondition) {
				return false;
			}
			// Any element that is neither a DateTimeSearchModelCondition nor a SearchModelGroup
			// throws ClassCastException here, which the catch below turns into a
			// SearchModelException.
			SearchModelGroup group = (SearchModelGroup)element;
			// The subgroup names are the ones toSearchModelElement writes, and only the first one
			// found is applied. A group containing none of them leaves the panel unchanged but
			// still returns true.
			if (group.findSearchModelElement("betweenGroup", false) != null) {
				SearchModelGroup subGroup = (SearchModelGroup) group.findSearchModelElement("betweenGroup", false);
				DateTimeSearchModelCondition after = (DateTimeSearchModelCondition)subGroup.findSearchModelElement("after", false);
				DateTimeSearchModelCondition before = (DateTimeSearchModelCondition)subGroup.findSearchModelElement("before", false);
				if (after == null || before == null) {
					throw new SearchModelException("Illegal model");
				}
				timePanel.setTime1(after.getTime());
				timePanel.setTime2(before.getTime());
				// Both times are copied before the mode switch, so the panel enters between mode
				// with its bounds already in place.
				timePanel.setBetweenSearch(); 
			}else if (group.findSearchModelElement("todayGroup", false) != null) {
				timePanel.setTodaySearch();
			} else if (group.findSearchModelElement("anytimeGroup", false) != null) {
				timePanel.setAnytimeSearch();
			} else if (group.findSearchModelElement("withinGroup", false) != null) {
				// Unlike the between case, which searches inside the subgroup, the condition is
				// looked up on the outer group with the second argument set to true.
				SearchModelCondition condition = (SearchModelCondition)group.findSearchModelElement("within", true);
				timePanel.setSelectedArgument(condition.getArgument());
				timePanel.setWithinSearch();
			} else if (group.findSearchModelElement("notwithinGroup", false) != null) {
				SearchModelCondition condition = (SearchModelCondition)group.findSearchModelElement("not_within", true);
				timePanel.setSelectedArgument(condition.getArgument());
				timePanel.setNotWithinSearch();
			} else if (group.findSearchModelElement("exactGroup", false) != null) {
				DateTimeSearchModelCondition condition = (DateTimeSearchModelCondition)group.findSearchModelElement("exactSearch", true);
				timePanel.setTime1(condition.getTime());
				timePanel.setExactSearch();
			} else if (group.findSearchModelElement("negate_exactGroup", false) != null) {
				DateTimeSearchModelCondition condition = (DateTimeSearchModelCondition)group.findSearchModelElement("negate_Search", true);
				timePanel.setTime1(condition.getTime());
				timePanel.setNegateExactSearch();
			} else if (group.findSearchModelElement("youngerGroup", false) != null) {
				SearchModelCondition condition = (SearchModelCondition)group.findSearchModelElement("younger", true);
				// The younger and older arguments must be Long. Any other type raises
				// ClassCastException, which is reported as SearchModelException.
				timePanel.setSelectedArgument((Long) condition.getArgument());
				timePanel.setYoungerSearch();
			} else if (group.findSearchModelElement("olderGroup", false) != null) {
				SearchModelCondition condition = (SearchModelCondition)group.findSearchModelElement("older", true);
				timePanel.setSelectedArgument((Long) condition.getArgument());
				timePanel.setOlderSearch();
			}
			return true;
		}catch (ClassCastException ex) {
			throw new SearchModelException("Unexprected Type");
		}
	}

	/**
	 * The panel's is-checks are tried in a fixed order and the first true one decides the output,
	 * so only one subgroup is ever added to the group.
	 */
	public static SearchModelElement toSearchModelElement(TimePanel timePanel, String id, String propertyName) {
		SearchModelGroup group = new SearchModelGroup(id, GroupOperator.AND);

		
		if (timePanel.isBetweenSearch()) {
			SearchModelGroup between_group = new SearchModelGroup("betweenGroup", GroupOperator.AND);
			DateTimeSearchModelCondition after = new DateTimeSearchModelCondition("after", propertyName, ConditionOperator.AFTER,timePanel.getTime1(), false);
			DateTimeSearchModelCondition before = new DateTimeSearchModelCondition("before", propertyName, ConditionOperator.BEFORE,timePanel.getTime2(), false);
			between_group.add(after);
			between_group.add(before);
			group.add(between_group);
		}else if (timePanel.isTodaySearch()) {
			SearchModelGroup today_group = new SearchModelGroup("todayGroup", GroupOperator.AND);
			// The "today" search is two AND-combined bounds built from relative-day arguments:
			// greater than the one for 0 and less than the one for 1.
			today_group.add(new SearchModelCondition("today", propertyName, ConditionOperator.GREATER_THAN, new RelativeDayArgument(0), PropertySearchType.DATE));
			today_group.add(new SearchModelCondition("today2", propertyName, ConditionOperator.LESS_THAN,new RelativeDayArgument(1), PropertySearchType.DATE));
			group.add(today_group);
		} else if (timePanel.isAnyTimeSearch()) {
			SearchModelGroup anytime_group = new SearchModelGroup("anytimeGroup", GroupOperator.AND);
			// This is the same greater-than-zero test that the not-within case names is_set_check,
			// so "anytime" matches any value that passes it.
			anytime_group.add(new SearchModelCondition("anytime", propertyName, ConditionOperator.GREATER_THAN,new Integer(0), PropertySearchType.DATE));
			group.add(anytime_group);
		} else if (timePanel.isWithinSearch()) {
			SearchModelGroup within_group = new SearchModelGroup("withinGroup", GroupOperator.AND);
			Serializable element = timePanel.getSelectedArgument();
			within_group.add(new SearchModelCondition("within", propertyName, ConditionOperator.GREATER_THAN, element, PropertySearchType.DATE));
			group.add(within_group);
		}else if (timePanel.isNotWithinSearch()) {
			SearchModelGroup within_group = new SearchModelGroup("notwithinGroup", GroupOperator.AND);
			Serializable element = timePanel.getSelectedArgument();
			// The not-within result must be less than the selected argument and also pass the
			// greater-than-zero check, because the subgroup uses AND.
			within_group.add(new SearchModelCondition("not_within", propertyName, ConditionOperator.LESS_THAN, element, PropertySearchType.DATE));
			within_group.add(new SearchModelCondition("is_set_check", propertyName, ConditionOperator.GREATER_THAN, new Integer(0), PropertySearchType.DATE));
			group.add(within_group);
		}else if (timePanel.isExactSearch()) {
			SearchModelGroup exact_group = new SearchModelGroup("exactGroup", GroupOperator.AND);
			DateTimeSearchModelCondition exactCondition = new DateTimeSearchModelCondition("exactSearch", propertyName, ConditionOperator.IS, timePanel.getTime1());
			exact_group.add(exactCondition);
			group.add(exact_group);
		}else if (timePanel.isNegateExactSearch()) {
			SearchModelGroup exact_group = new SearchModelGroup("negate_exactGroup", GroupOperator.AND);
			DateTimeSearchModelCondition exactCondition = new DateTimeSearchModelCondition("negate_Search", propertyName, ConditionOperator.IS_NOT, timePanel.getTime1());
			exact_group.add(exactCondition);
			group.add(exact_group);
		}else if (timePanel.isYoungerSearch()) {
			SearchModelGroup youngerGroup = new SearchModelGroup("youngerGroup", GroupOperator.AND);
			// The cast requires the panel's selection to be a Long; any other type throws
			// ClassCastException here.
			Long duration = (Long) timePanel.getSelectedArgument();
			// The younger and older searches compare a Long duration with the LONG search type,
			// using AFTER and BEFORE rather than the DATE comparisons above.
			youngerGroup.add(new SearchModelCondition("younger", propertyName, ConditionOperator.AFTER, duration, PropertySearchType.LONG));
			group.add(youngerGroup);
		}else if (timePanel.isOlderSearch()) {
			SearchModelGroup olderGroup = new SearchModelGroup("olderGroup", GroupOperator.AND);
			Long duration = (Long) timePanel.getSelectedArgument();
			olderGroup.add(new SearchModelCondition("older", propertyName, ConditionOperator.BEFORE, duration, PropertySearchType.LONG));
			group.add(olderGroup);
		}else{
			// This fallback returns a bare condition under the component id instead of the group.
			// fromSearchModelElement recognises that type and routes it to the before/after
			// reader.
			ConditionOperator operator = null;
			if (timePanel.isBeforeSearch()) {
				operator = ConditionOperator.BEFORE;
			}else if(timePanel.isAfterSearch()){
				operator = ConditionOperator.AFTER;
			}
			return new DateTimeSearchModelCondition(id, propertyName, operator, timePanel.getTime1());
		}

		return group;
	}
	
	
	
	
	public String getIdentifier() {
		return identifier;
	}

	public boolean isSearchComponentEnabled() {
		return this.enabled;
	}

	public void addSearchStateChangedListener(SearchStateChangedListener l) {
		// listenerList is the EventListenerList inherited from JComponent, and entries are keyed
		// by the listener class.
		this.listenerList.add(SearchStateChangedListener.class, l);
	}

	public void removeSearchStateChangedListener(SearchStateChangedListener l) {
		this.listenerList.remove(SearchStateChangedListener.class, l);
	}

	protected void fireChangeEvent() {
		// Notifies every listener registered through addSearchStateChangedListener, passing this
		// component as the source.
		SearchStateChangeSupport.fireSearchStateChanged(this.listenerList, this);
	}


}
