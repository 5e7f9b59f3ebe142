package net.lorrerel.JXDK.commands.scheduledeletion;

import java.util.HashSet;
import java.util.Set;

import net.lorrerel.JXDK.commands.TimeOfDay;

/**
 * This class represents a slot to which
 * {@link net.lorrerel.JXDK.commands.scheduledeletion.DeletionRule}s can be bound.
 * When a DeletionSlot is added to a
 * {@link net.lorrerel.JXDK.commands.scheduledeletion.DeletionSchedule}, all
 * {@link DeletionRule}s for that slot only affect what happens during the below
 * specified time.
 * 
 * @see net.lorrerel.JXDK.commands.scheduledeletion.DeletionSchedule
 */
public class DeletionSlot implements Comparable<DeletionSlot> {

	private final TimeOfDay start;
	private final TimeOfDay stop;
	private final Set<DeletionRule> rules = new HashSet<DeletionRule>();

	/**
	 * The default constructor for the class DeletionSlot. By default a
	 * DeletionSlot is bound to the whole day. (starts at 0:00 and stops at
	 * 23:59)
	 */
	public DeletionSlot() {
		// 23:59 is the latest stop, so the default slot leaves the final minute of the day
		// uncovered.
		this(new TimeOfDay(0, 0), new TimeOfDay(23, 59));
	}

	/**
	 * The full Constructor of the class DeletionSlot.
	 * 
	 * @param start the {@link TimeOfDay} from which on this DeletionSlot will be
	 *        bound
	 * @param stop the {@link TimeOfDay} to which this DeletionSlot will be
	 *        bound
	 * 
	 * @see TimeOfDay
	 */
	public DeletionSlot(TimeOfDay start, TimeOfDay stop) {
		// An empty slot or one that crosses midnight is rejected; a null start or stop causes a
		// NullPointerException.
		if (start.compareTo(stop) >= 0) {
			throw new IllegalArgumentException(
			"start time must be before stop time!");
		}
		this.start = start;
		this.stop = stop;
	}

	/**
	 * This method returns the time from which on this {@link DeletionSlot} is
	 * bound.
	 * 
	 * @return start time
	 */
	public TimeOfDay getStart() {
		return this.start;
	}

	/**
	 * This method returns the time to which this {@link DeletionSlot} is bound
	 * 
	 * @return stop time
	 */
	public TimeOfDay getStop() {
		return this.stop;
	}

	/**
	 * This method indicates to the caller whether the {@link DeletionSlot} has
	 * any {@link DeletionRule}s set that affect the deletion during this time
	 * of day or not.
	 * 
	 * @return whether the DeletionSlot has any Rules
	 * 
	 * @see TimeOfDay
	 * @see DeletionRule
	 */
	public boolean hasRules() {
		return !this.rules.isEmpty();
	}

	/**
	 * A {@link DeletionRule} is added to the this DeletionSlot instance. The
	 * {@link DeletionRule} will only affect the deletion operations during the
	 * specified time span.
	 * 
	 * @param rule
	 */
	public void addRule(DeletionRule rule) {
		this.rules.add(rule);
	}

	/**
	 * This method returns the {@link DeletionRule}s that have been added to
	 * this Object
	 * 
	 * @return a Set of the DeletionRules of this DeletionSlot
	 */
	public Set<DeletionRule> getRules() {
		return this.rules;
	}

	/**
	 * Compares the specified DeletionSlot Object to this DeletionSlot
	 * instance. The only values of the DeletionSlot instance which will be
	 * compared are the start time and the stop time of those DeletionSlot
	 * objects.
	 * 
	 * @param slot the DeletionSlot to determine the relative order to this
	 *        DeletionSlot
	 * 
	 * @return a negative integer, zero or a positive integer as this object is
	 *         less than, equal to, or greater than the specified object.
	 */
	public int compareTo(DeletionSlot slot) {
		if (slot == null) {
			throw new NullPointerException();
		}
		// Equality and ordering use only start and stop, so two slots with different rules compare
		// as equal and collapse in sorted sets.
		if (this.equals(slot)) { // equal slots
			return 0;
		} else { // First: compare start time,
			// Then the stop time is responsible
			int startorder = this.start.compareTo(slot.start);
			if (startorder != 0) {
				return startorder;
			} else {
				return this.stop.compareTo(slot.stop);
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) { // most obvious check
			return true;
		}

		if (o == null) { // no instance is equal with null
			return false;
		}

		if (!(o instanceof DeletionSlot)) {
			return false; // Objects with different or no type can't be equal
		}

		// Bound rules are ignored here, matching compareTo and hashCode.
		if (((DeletionSlot) o).getStart().equals(this.start)
				&& ((DeletionSlot) o).getStop().equals(this.stop)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// The hash combines start and stop in order, e.g. 37*31*31 + 31*h(start) + h(stop), so
		// swapping the two times gives a different hash.
		int result = 37;
		result = 31 * result + this.start.hashCode();
		result = 31 * result + this.stop.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "from " + start.toServerString() + " to " + stop.toServerString();
	}

}
