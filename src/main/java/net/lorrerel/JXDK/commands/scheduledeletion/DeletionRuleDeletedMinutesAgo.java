package net.lorrerel.JXDK.commands.scheduledeletion;

/**
 * A rule matching items that were deleted at least the given number of minutes ago. It travels
 * as an "age" rule with a minutes attribute rather than as query text; its query is the rule's
 * readable form.
 */
public class DeletionRuleDeletedMinutesAgo extends DeletionRule {

	private final int minutes;

	public DeletionRuleDeletedMinutesAgo(int minutes) {
		// The query text is only for reading, e.g. 30 gives "DELETED_MINUTES_AGO(30)". The minutes
		// are not checked.
		super("DELETED_MINUTES_AGO(" + minutes + ")");
		this.minutes = minutes;
	}

	public int getMinutes() {
		return minutes;
	}
}
