package com.dratetro.editor.ui.model;

import com.dratetro.editor.ui.event.PositionType;

/**
 * <p>This type represents the possible states of the adjusting position. 
 * Choose the desired state from the constants of this enumeration to maintain the adjusting state in a TimelineModel. Get the position
 * of the maintained adjusting position using the getPosition(TimelineModel) method of this enumeration by supplying the
 * desired TimelineModel instance.</p>
 */
public enum AdjustingType {

	/**
	 * Each constant maps to a PositionType and reads the matching position from the model; None
	 * has no type and fires no events.
	 */
	Current(PositionType.Current, true) {
		@Override
		public long getPosition(TimelineModel model) {
			return model.getPosition();
		}
		
	},
	MarkIn(PositionType.MarkIn, true) {
		@Override
		public long getPosition(TimelineModel model) {
			return model.getMarkIn();
		}
		
	},
	MarkOut(PositionType.MarkOut, true) {
		@Override
		public long getPosition(TimelineModel model) {
			return model.getMarkOut();
		}
	},
	None(null, false) {
		@Override
		public long getPosition(TimelineModel model) {
			return -1l;
		}
		
	};
	
	private PositionType type;
	private boolean fireEvent;

	AdjustingType(PositionType type, boolean fireEvent) {
		this.type = type;
		this.fireEvent = fireEvent;
	}
	
	/**
	 * <p>
	 * Returns true, if position listeners should be notified in case of
	 * setting this type as adjusting type of a timeline model.
	 * </p>
	 */
	public boolean isFireEvent() {
		return fireEvent;
	}

   
    /**
	 * <p>
	 * Returns the {@link PositionType} of this AdjustingType.
	 * </p>
	 */
	public PositionType getType() {
		return type;
	}

	/**
	 * Returns the adjusted position of the given Model.
	 */
	public abstract long getPosition(TimelineModel model);
	
	/**
	 * Returns the AdjustingType with the given {@link PositionType}.
	 * 
	 * @throws NullPointerException if posType is <code>null</code>.
	 * @throws AssertionError if no AdjustingType matches the given type.
	 */
	public static AdjustingType valueOf(PositionType posType) {
		if (posType == null) {
			throw new NullPointerException("posType");
		}
		for (AdjustingType type : values()) {
			if (type.getType() == posType) {
				return type;
			}
		}
		throw new AssertionError(posType);
	}
}
