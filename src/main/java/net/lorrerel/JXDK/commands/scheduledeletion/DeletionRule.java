package net.lorrerel.JXDK.commands.scheduledeletion;

import net.lorrerel.JXDK.search.Condition;

/**
 * This class represents a Rule which can be applied to {@link DeletionSlot}s or
 * as global Rules to a {@link DeletionSchedule} object.
 */
public class DeletionRule {

	/**
	 * The query is the only state, so equals, hashCode and toString all depend on it alone; two
	 * rules with the same query collapse to one entry in a rule set.
	 */
	private final String query;

	/**
	 * Constructor of the class DeletionRule taking the query directly.
	 * 
	 * @param query the query which defines this DeletionRule
	 */
	public DeletionRule(String query) {
		this.query = query;
	}

	/**
	 * Constructor for the class {@link DeletionRule}. This Constructor creates
	 * a DeletionRule which matches the specified Condition.
	 * 
	 * @param condition a net.lorrerel.JXDK.search.Condition
	 */
	public DeletionRule(Condition condition) {
		// The condition is reduced to its string form here, so a rule built from a Condition
		// equals one built directly from the same query text.
		this.query = condition.toString();
	}

	/**
	 * Returns the query of the DeletionRule.
	 * 
	 * @return a String representation of the DeletionRule
	 */
	public String getQuery() {
		return this.query;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) { // most obvious check
			return true;
		}

		if (o == null) { // no instance is equal with null
			return false;
		}

		if (!(o instanceof DeletionRule)) {
			return false; // Objects with different or no type can't be equal
		}

		// Subclasses are compared by query only, so a subclass instance can equal a plain
		// DeletionRule with the same query.
		if (((DeletionRule) o).getQuery().equals(this.query)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Throws NullPointerException if the rule was constructed with a null query.
		return this.query.hashCode();
	}

	@Override
	public String toString() {
		return this.query;
	}

}
