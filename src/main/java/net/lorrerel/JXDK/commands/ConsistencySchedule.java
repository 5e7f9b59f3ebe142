/*
 * Mutable value holding a start time, an end time and a day schedule, none of which may be null.
 * It starts as default TimeOfDay instances with DaySchedule.never(). Equality and hashing use all
 * three fields. Clone copies only the references.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.common.ToStringHelper;

public class ConsistencySchedule implements Cloneable {

  private TimeOfDay startTime;
  private TimeOfDay endTime;
  private DaySchedule days;

  /**
   * The defaults go through the setters, so the non-null invariant holds from construction on.
   */
  public ConsistencySchedule() {
    setStartTime(new TimeOfDay());
    setEndTime(new TimeOfDay());
    setDays(DaySchedule.never());
  }

  public void setStartTime(TimeOfDay startTime) {
    if (startTime == null) {
      throw new NullPointerException("startTime == null");
    }
    this.startTime = startTime;
  }

  public TimeOfDay getStartTime() {
    return startTime;
  }

  public void setEndTime(TimeOfDay endTime) {
    if (endTime == null) {
      throw new NullPointerException("endTime == null");
    }
    this.endTime = endTime;
  }

  public TimeOfDay getEndTime() {
    return endTime;
  }

  public void setDays(DaySchedule days) {
    if (days == null) {
      throw new NullPointerException("days == null");
    }
    this.days = days;
  }

  public DaySchedule getDays() {
    return days;
  }

  @Override
  public String toString() {
    final ToStringHelper helper = new ToStringHelper(this)
        .append("startTime", startTime)
        .append("endTime", endTime)
        .append("days", days);
    return helper.toString();
  }

  @Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class comparison means an instance of a subclass never equals a plain
		// ConsistencySchedule.
		if (getClass() != obj.getClass()) {
			return false;
		}
    ConsistencySchedule other = (ConsistencySchedule) obj;
		// The fields can be dereferenced without checks because every setter rejects null.
		return startTime.equals(other.startTime)
        && endTime.equals(other.endTime)
        && days.equals(other.days);
	}

	@Override
	public int hashCode() {
		// Combines the same three fields that equals compares, so equal schedules get equal hash
		// codes.
		return getStartTime().hashCode() ^ getEndTime().hashCode()
      ^ getDays().hashCode();
	}

  public Object clone() {
    try {
    // Object.clone is shallow: the copy shares the same TimeOfDay and DaySchedule objects with the
    // original.
    return super.clone();
    } catch (CloneNotSupportedException ex) {
      // cannot happen, the class implements Cloneable
      throw new AssertionError(ex);
    }
  }

}
