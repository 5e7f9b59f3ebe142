package net.lorrerel.GUI.admin.event;

import net.lorrerel.JXDK.commands.ExclusiveAccessInfo;

/** some details changed during the administration task visualization */
public final class AdministrationEvent {
	
	/**
	 * Listeners branch on this type. The detail fields are only filled in for ACCESS_CHANGE_EVENT.
	 */
	public static enum EventType {
		/** 
		 * The server has been changed. This event should be used to refresh all data
		 * (combo boxes or UI visualized lists and so on.)
		 * */
		SERVER_CHANGE_EVENT, 
		/** 
		 * A special data part of server information has been changed like 'locking state' or
		 * 'exclusive access'.
		 * */
		ACCESS_CHANGE_EVENT
	}
	
	/** type of this event */
	private EventType type;
	/** tell if the locking state or the exclusive access state has changed */
	private boolean lockStateChanged, exclusiveAccessStateChanged;
	/** old and new information about the exclusive administration access */
	private ExclusiveAccessInfo oldExclusiveAccessState, newExclusiveAccessState;

	/**
	 * Creates a new event object.
	 * @param type event type to set
	 * */
	private AdministrationEvent(EventType type) {
		this.type= type;
	}
	/**
	 * Creates a new event object.
	 * 
	 * @param type event type to set
	 * @param lockStateChanged {@code false} if locking state has not changed. Otherwise an event was fired to signalize
	 * that the administration has been unlocked or locked
	 * @param exclusiveAccessStateChanged {@code false} if exclusive access the administration has not changed. Otherwise an event was
	 * fired to signalize that this or another administrator client has allocated the administration for exclusive access.
	 * @param oldExclusiveAccessState backup of the old information exclusive access
	 * @param newExclusiveAccessState the new informations about exclusive access.
	 * */
	private AdministrationEvent(EventType type, boolean lockStateChanged, boolean exclusiveAccessStateChanged,
			ExclusiveAccessInfo oldExclusiveAccessState, ExclusiveAccessInfo newExclusiveAccessState) {
		// The type is set by the shorter constructor, so both creation paths assign it the same
		// way.
		this(type);
		this.lockStateChanged= lockStateChanged;
		this.exclusiveAccessStateChanged= exclusiveAccessStateChanged;
		this.oldExclusiveAccessState= oldExclusiveAccessState;
		this.newExclusiveAccessState= newExclusiveAccessState;
	}
	/**
	 * Creates a new server administration event of type {@link EventType#SERVER_CHANGE_EVENT}.
	 * @return event object
	 * */
	public static AdministrationEvent createServerChangedEvent() {
		// Leaves both flags false and both access states null, so every detail getter reports "no
		// change" for this event.
		return new AdministrationEvent(EventType.SERVER_CHANGE_EVENT);
	}
	/**
	 * Creates a new server administration event of type {@link EventType#ACCESS_CHANGE_EVENT}.
	 * 
	 * @param lockStateChanged {@code false} if locking state has not changed. Otherwise an event was fired to signalize
	 * that the administration has been unlocked or locked
	 * @param exclusiveAccessStateChanged {@code false} if exclusive access the administration has not changed. Otherwise an event was
	 * fired to signalize that this or another administrator client has allocated the administration for exclusive access.
	 * @param oldExclusiveAccessState backup of the old information exclusive access
	 * @param newExclusiveAccessState the new informations about exclusive access.
	 * @return event object
	 * */
	public static AdministrationEvent createServerAccessStateChangedEvent(boolean lockStateChanged, 
				boolean exclusiveAccessStateChanged, ExclusiveAccessInfo oldExclusiveAccessState, 
						ExclusiveAccessInfo newExclusiveAccessState) {
		// Both access states are stored as given; either may be null, and
		// isExclusiveAccessStateChangedByOwner() allows for that.
		return new AdministrationEvent(EventType.ACCESS_CHANGE_EVENT, lockStateChanged, 
				exclusiveAccessStateChanged, oldExclusiveAccessState, newExclusiveAccessState);
	}
	/**
	 * returns the event type
	 * 
	 * @return type of this event
	 * */
	public EventType getType() {
		return type;
	}
	/**
	 * Tells if some information of the server connection has changed.
	 * @return {@code true} if server object changed otherwise server access state changed and {@code false} will
	 * be returned. To get more detail please use the <i>isLockStateChanged</i> or
	 * <i>isExclusiveAccessStateChanged</i> method
	 * @see #isLockStateChanged()
	 * @see #isExclusiveAccessStateChanged()
	 * */
	public final boolean isServerChanged() {
		// Every event has exactly one of the two types, so this and isAccessChanged() are never
		// both true.
		return type == EventType.SERVER_CHANGE_EVENT;
	}
	/**
	 * Tells if some information about the server mean access changed in this event
	 * object. 
	 * */
	public final boolean isAccessChanged() {
		return type == EventType.ACCESS_CHANGE_EVENT;
	}
	/**
	 * Tells if the locking state of the administration has changed or not.
	 * 
	 * @return If an event was fired to signalize that administration has been
	 * unlocked or locked the <b>true</b> will be returned. 
	 * */
	public final boolean isLockStateChanged() {
		// Server change events never carry lock details, so this is false for them whatever the
		// field holds.
		return isAccessChanged() && lockStateChanged;
	}
	/**
	 * Tells if the exclusive access state of the administration has changed or not.
	 * 
	 * @return If an event was fired to signalize that this or another administrator 
	 * client has allocated administration for exclusive access the <b>true</b> will 
	 * be returned. 
	 * */
	public final boolean isExclusiveAccessStateChanged() {
		// As with the lock flag, this is true only for access change events.
		return isAccessChanged() && exclusiveAccessStateChanged;
	}
	/**
	 * Tells if the exclusive access state of the administration has changed by this user on this
	 * runnning administration client.
	 * @return {@code true} if the old or the new access state reports the current running
	 * client as owner. Otherwise {@code false} will be returned.
	 * @see #isExclusiveAccessStateChanged()
	 * @see ExclusiveAccessInfo#isOwner()
	 * */
	public final boolean isExclusiveAccessStateChangedByOwner() {
		boolean exclusiveAccessStateChangedByOwner= false;
		
		// && binds tighter than ||, so each side null-checks its own state before asking
		// isOwner(). True if this client owned the access before or owns it now. The event type is
		// not checked, but server change events carry null states and so return false.
		if(oldExclusiveAccessState != null && oldExclusiveAccessState.isOwner() ||
		   newExclusiveAccessState != null && newExclusiveAccessState.isOwner()) {
			exclusiveAccessStateChangedByOwner= true;
		}
		
		return exclusiveAccessStateChangedByOwner;
	}
	/**
	 * return the old information about exclusive access to administration.
	 * @return last access state
	 * */
	public final ExclusiveAccessInfo getOldExclusiveAccessState() {
		// Null for server change events, and possibly for access events when the factory was given
		// null.
		return oldExclusiveAccessState;
	}
	/**
	 * return the current information about the exclusive access of the administration.
	 * @return current access state
	 * */
	public final ExclusiveAccessInfo getNewExclusiveAccessState() {
		// Null for server change events, and possibly for access events when the factory was given
		// null.
		return newExclusiveAccessState;
	}
}
