/*
 * Signals overlapping deletion slots, with its message looked up through JXDKLocalization. The
 * constructor used decides the message key, the message arguments and which of the slot and day
 * fields are filled.
 */
package net.lorrerel.JXDK.commands.scheduledeletion;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;

public class OverlappingSlotException extends CommandFailedException {
	private final DeletionSlot overlappingSlot;
	private final DeletionSchedule.Weekday overlappingDay;
	
	public OverlappingSlotException() {
		super (JXDKLocalization.getInstance() ,"net.lorrerel.JXDK.ExceptionMessage.OverlappingSlotException.plain", null);
		overlappingSlot = null;
		overlappingDay = null;
	}
	
	/**
	 * Passes the slot's start and stop as message arguments; the slot is read before super runs,
	 * so a null slot throws NullPointerException.
	 */
	public OverlappingSlotException(final DeletionSlot overlappingSlot) {
		super (JXDKLocalization.getInstance() ,"net.lorrerel.JXDK.ExceptionMessage.OverlappingSlotException", new Object[] { overlappingSlot.getStart(), overlappingSlot.getStop() });
		this.overlappingSlot = overlappingSlot;
		overlappingDay = null;
	}
	
	/**
	 * Adds the weekday as a third message argument and records it, for schedules set per day.
	 */
	public OverlappingSlotException(final DeletionSlot overlappingSlot, final DeletionSchedule.Weekday day) {
		super (JXDKLocalization.getInstance() ,"net.lorrerel.JXDK.ExceptionMessage.OverlappingSlotException.byday", new Object[] { overlappingSlot.getStart(), overlappingSlot.getStop(), day });
		this.overlappingSlot = overlappingSlot;
		this.overlappingDay = day;
	}

	/**
	 * @return the overlappingSlot
	 */
	public DeletionSlot getOverlappingSlot() {
		// Null when built with the no-argument constructor.
		return overlappingSlot;
	}

	/**
	 * @return the overlappingDay
	 */
	public DeletionSchedule.Weekday getOverlappingDay() {
		// Null unless built with the weekday constructor.
		return overlappingDay;
	}
	
}
