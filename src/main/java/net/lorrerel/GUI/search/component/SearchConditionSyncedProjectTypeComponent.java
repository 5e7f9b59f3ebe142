/*
 * Chooser-based search condition that selects which synced project types to match.
 * toSearchModelElement builds an OR group with one IS condition per selected type, named after the
 * enum constant. fromSearchModelElement infers the option from that group by its size and child
 * names, and hands any non-group element to the superclass. The two methods therefore round-trip
 * through the same condition names.
 */
package net.lorrerel.GUI.search.component;

import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.search.model.ConditionOperator;
import net.lorrerel.GUI.search.model.GroupOperator;
import net.lorrerel.GUI.search.model.MultiSearchModelCondition;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelException;
import net.lorrerel.GUI.search.model.SearchModelGroup;
import net.lorrerel.JXDK.JXDKConstants;

public class SearchConditionSyncedProjectTypeComponent extends SearchConditionChooserComponent {
	private static final long serialVersionUID = 7311258555554484433L;

	/**
	 * The constant names, via the enum's default toString, become the identifiers of the generated
	 * conditions and are searched for again when reading back.
	 */
	public enum SyncedProjectTypeSearchOption {
    	ALL,
    	PROJECT,
    	FOLDER,
    	BIN
    }
    
    
    public SearchConditionSyncedProjectTypeComponent(String propertyName, ArgumentListModel model,String identifier) {
    	this(GroupOperator.AND, Collections.singletonList(propertyName), model, identifier);
    }

    public SearchConditionSyncedProjectTypeComponent(GroupOperator groupOperator, List<String> properties, ArgumentListModel model, String identifier) {
        super(groupOperator, properties,model, identifier);
    }

    
    public SearchModelElement toSearchModelElement() {
    	// The chooser's current argument must be one of these options, otherwise the cast throws
    	// ClassCastException.
    	SyncedProjectTypeSearchOption arg = (SyncedProjectTypeSearchOption)getArgument();
    	SearchModelGroup group = new SearchModelGroup(getIdentifier(), GroupOperator.OR);
    	// ALL expands to three conditions in the OR group, so any one type matches. A null
    	// argument adds nothing and yields an empty group.
    	if(arg == SyncedProjectTypeSearchOption.ALL) {
    	    // Each condition applies IS across every configured property, combined with AND.
    	    group.add(new MultiSearchModelCondition(SyncedProjectTypeSearchOption.PROJECT.toString(), GroupOperator.AND, getPropertyList(), ConditionOperator.IS, JXDKConstants.SyncedProjectType.PROJECT));
    	    group.add(new MultiSearchModelCondition(SyncedProjectTypeSearchOption.FOLDER.toString(), GroupOperator.AND, getPropertyList(), ConditionOperator.IS, JXDKConstants.SyncedProjectType.FOLDER));
    	    group.add(new MultiSearchModelCondition(SyncedProjectTypeSearchOption.BIN.toString(), GroupOperator.AND, getPropertyList(), ConditionOperator.IS, JXDKConstants.SyncedProjectType.BIN));
    	}else if(arg == SyncedProjectTypeSearchOption.PROJECT) {
    	    group.add(new MultiSearchModelCondition(SyncedProjectTypeSearchOption.PROJECT.toString(), GroupOperator.AND, getPropertyList(), ConditionOperator.IS , JXDKConstants.SyncedProjectType.PROJECT));
    	}else if(arg == SyncedProjectTypeSearchOption.FOLDER) {
    	    group.add(new MultiSearchModelCondition(SyncedProjectTypeSearchOption.FOLDER.toString(), GroupOperator.AND, getPropertyList(), ConditionOperator.IS, JXDKConstants.SyncedProjectType.FOLDER));
    	}else if(arg == SyncedProjectTypeSearchOption.BIN) {
    	    group.add(new MultiSearchModelCondition(SyncedProjectTypeSearchOption.BIN.toString(), GroupOperator.AND, getPropertyList(), ConditionOperator.IS, JXDKConstants.SyncedProjectType.BIN));
    	}
    	
    	return group;
    }

    @Override
    public void fromSearchModelElement(SearchModelElement element) throws SearchModelException {
        if (element == null) {
            throw new NullPointerException("element");
        }
        if (!element.getIdentifier().equals(getIdentifier())) {
            throw new SearchModelException("Invalid identifier Element Id: " + element.getIdentifier() + " Component Id: " + getIdentifier());
        }
        if(element instanceof SearchModelGroup) {
            // A group with more than one child can only have come from ALL, because every other
            // option writes exactly one condition.
            if(((SearchModelGroup)element).getElements().size() > 1) {
                setArgument(SyncedProjectTypeSearchOption.ALL);
            }else if (((SearchModelGroup)element).findSearchModelElement(SyncedProjectTypeSearchOption.PROJECT.toString(), true) != null) {
                setArgument(SyncedProjectTypeSearchOption.PROJECT);
            }else if (((SearchModelGroup)element).findSearchModelElement(SyncedProjectTypeSearchOption.FOLDER.toString(), true) != null) {
                setArgument(SyncedProjectTypeSearchOption.FOLDER);
            }else if (((SearchModelGroup)element).findSearchModelElement(SyncedProjectTypeSearchOption.BIN.toString(), true) != null) {
                setArgument(SyncedProjectTypeSearchOption.BIN);
            }
        }else {
            // A non-group element is not in this class's format, so reading it is left to the
            // chooser superclass.
            super.fromSearchModelElement(element);
        }
    }
}
