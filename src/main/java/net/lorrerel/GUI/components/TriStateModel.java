package net.lorrerel.GUI.components;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;

import javax.swing.JToggleButton;

/**
 * Implements the state model for a tri-state button. The model
 * implements two state toggle policies, default and tri-state.
 * The difference between default toggle policy and the tri-state
 * toggle pollicy is that the default policy only allows the
 * user to toggle the state between <em>selected</em> and
 * <em>not selected</em>, while tri-state toggle policy allows
 * the user to toggle state between <em>selected</em>,
 * <em>not selected</em> and <em>other selected</em>.
 */
public class TriStateModel extends JToggleButton.ToggleButtonModel {

	/** Defines state mask value for the <em>other selected</em> state. */
	protected static final int OTHER_STATE_MASK = 1 << 5;

	/** Defines the default toggle policy which toggles the state on and off. */
	public static final int DEFAULT_TOGGLE_POLICY = 0;
	
	/** Defines the tri-state toggle policy. */
	public static final int TRI_STATE_TOGGLE_POLICY = 1;
	
	/** Defines selection state which the toggle button can have. */
	public enum State {

		/** Defines not selected state for the button. */
		NOT_SELECTED_STATE {
			/**
			 * Returns the <code>ItemEvent</code> value which indicates
			 * that an item is not selected.
			 * @return <code>ItemEvent</code> value for not selected state
			 */
			public int getId() {
				return ItemEvent.DESELECTED;
			}
		},
		
		/** Defines selected state for the button. */
		SELECTED_STATE {
			
			/**
			 * Returns the <code>ItemEvent</code> value which indicates
			 * that an item is selected.
			 * @return <code>ItemEvent</code> value for selected state
			 */
			public int getId() {
				return ItemEvent.SELECTED;
			}

		},
		
		/** Defines the <em>other</em> selected state for the button. */
		OTHER_SELECTED_STATE {

			/**
			 * Returns the value which indicates that an item is selected
			 * without explicitly defining the type of the state.
			 * @return <code>ItemEvent</code> general selected value
			 */
			public int getId() {
				return -1;
			}
			
		};
		
		/**
		 * Returns the numerical value of the button if state was
		 * to be broadcasted via the <code>ItemEvent</code>.
		 * @return numerical value for the state broadcasting
		 */
		public abstract int getId();
	}
	
	/** The state toggle policy for the tri-state button. */
	private int togglePolicy = DEFAULT_TOGGLE_POLICY;
	
	/**
	 * Sets state toggle policy for the button model.
	 * @param policy state toggle policy
	 * @see #DEFAULT_TOGGLE_POLICY
	 * @see #TRI_STATE_TOGGLE_POLICY
	 */
	public void setStateTogglePolicy(final int policy) {
		togglePolicy = policy;
	}
	
	/**
	 * Returns the current state toggle policy for the button model.
	 * @return current state toggle policy
	 * @see #setStateTogglePolicy(int)
	 */
	public int getStateTogglePolicy() {
		return togglePolicy;
	}
	
	/**
	 * Returns <code>true</code> if the tri-state button has the
	 * <em>other selected</em> selection state, otherwise returns
	 * <code>false</code>. This method has no effect to current state
	 * based button functionalities.
	 * @return <code>true</code> if <em>other state</em> is selected,
	 *         otherwise <code>false</code>.
	 */ 
	public boolean isOtherStateSelected() {
        // The other-selected state is kept as an extra bit of the inherited stateMask.
        return (stateMask & OTHER_STATE_MASK) != 0;
	}
	
	/**
	 * Returns the selection state of the tri-state button. The method
	 * returns always the defined state values, that is,
	 * <ul>
	 * <li>{@link State#SELECTED_STATE}</li>
	 * <li>{@link State#NOT_SELECTED_STATE}</li>
	 * <li>{@link State#OTHER_SELECTED_STATE}</li>
	 * </ul>
	 * disregarding the current state toggle policy for the model.
	 * @return current state of the tri-state button
	 * @see #isSelected()
	 * @see #isOtherStateSelected()
	 */
	public State getSelectionState() {
		// Other-selected is tested first because that state also sets SELECTED, so isSelected
		// alone would report it as selected.
		if (isOtherStateSelected()) {
			return State.OTHER_SELECTED_STATE;
		}
		return isSelected() ? State.SELECTED_STATE : State.NOT_SELECTED_STATE;
	}

	/**
	 * Sets the selection state of the tri-state button to
	 * the new state if the new state is different than the
	 * current selection state.
	 * @param state selection state for the button
	 */
	public void setSelectionState(final State state) {
		// Nothing is fired when the state is unchanged, so listeners see only real transitions.
		if (state != getSelectionState()) {
			switch (state) {
				case OTHER_SELECTED_STATE:
					// SELECTED is set along with the other bit so that plain isSelected callers
					// treat other-selected as selected.
					stateMask |= SELECTED;
					stateMask |= OTHER_STATE_MASK;
					break;
				case SELECTED_STATE:
                    stateMask &= ~OTHER_STATE_MASK;
                    stateMask |= SELECTED;
					break;
				case NOT_SELECTED_STATE:
                    stateMask &= ~OTHER_STATE_MASK;
                    stateMask &= ~SELECTED;
					break;
                default:
                    break;
			}
			fireStateChanged();
            // For OTHER_SELECTED_STATE the event carries -1, which is neither ItemEvent.SELECTED
            // nor DESELECTED; listeners must handle that value.
            fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this, state.getId()));
		}
	}

    /**
     * Sets the selection state of the button to the value defined by
     * <code>b</code>. If the <code>b</code> is <code>true</code>, sets
     * tri-state button selection stateto <em>selected state</em>, otherwise
     * sets selection state to state <em>not selected</em> state.
     * @param b Selection state for the button
     */
	public void setSelected(final boolean b) {
		// Routed through setSelectionState, so setSelected(true) also clears the other-selected
		// bit.
		if (b) {
			setSelectionState(State.SELECTED_STATE);
		} else {
			setSelectionState(State.NOT_SELECTED_STATE);
		}
	}

    /**
     * Sets the pressed state of the button to the value defined by
     * <code>b</code>. If the <code>b</code> is <code>true</code>, sets
     * the button is pressed state, otherwise sets it to not pressed state.
     * @param b Sets the tri-stata button to the state defined by
     * <code>b</code> as defined in superclass.
     */
    public void setPressed(boolean b) {
        // Any policy value other than the two constants makes setPressed do nothing.
        switch (togglePolicy) {
            case DEFAULT_TOGGLE_POLICY:
                super.setPressed(b);
                break;
            case TRI_STATE_TOGGLE_POLICY:
                setPressed_TriStatePolicy(b);
                break;
            default:
                break;
        }

    }

    /**
     * Sets the selection state of the button when the tri-state toggle policy
     * is used and the new selection state of the button is different than the
     * current state. In the case when
     * <ul>
     * <li>pressed is set to <code>false</code></li>
     * <li>the button is enabled</li>
     * <li>the button is armed</li>
     * </ul>
     * then user has clicked the button, thus the toggle policy must change the
     * state of the button accordingly to the current selection state. The next
     * state cycle is determined as follows:
     * <pre>
     * {@link OTHER_SELECTED_STATE} -> {@link SELECTED_STATE} -> {@link NOT_SELECTED_STATE} -> {@link OTHER_SELECTED_STATE}
     * </pre>
     * After changing the state, the current state of the button is broadcasted
     * to all events listener of the button model.
     * @param b Sets the tri-stata button to the state defined by
     * <code>b</code> as defined in superclass.
     */
    private void setPressed_TriStatePolicy(boolean b) {
        // Same guard as the superclass: repeated or disabled presses are ignored.
        if ((isPressed() == b) || !isEnabled()) {
            return;
        }

        // Releasing while armed counts as a click and advances the cycle other -> selected -> not
        // selected -> other, before PRESSED is cleared.
        if (!b && isArmed()) {
            switch (getSelectionState()) {
                case OTHER_SELECTED_STATE:
                    setSelectionState(State.SELECTED_STATE);
                    break;
                case SELECTED_STATE:
                    setSelectionState(State.NOT_SELECTED_STATE);
                    break;
                case NOT_SELECTED_STATE:
                    setSelectionState(State.OTHER_SELECTED_STATE);
                    break;
                default:
                    break;
            }
        }

        if (b) {
            stateMask |= PRESSED;
        } else {
            stateMask &= ~PRESSED;
        }

        fireStateChanged();

        // Action fires only on a click-release; the modifiers come from the event being
        // dispatched, as in the superclass.
        if (!isPressed() && isArmed()) {
        int modifiers = 0;
        AWTEvent currentEvent = EventQueue.getCurrentEvent();
            if (currentEvent instanceof InputEvent) {
                modifiers = ((InputEvent)currentEvent).getModifiers();
            } else if (currentEvent instanceof ActionEvent) {
                 modifiers = ((ActionEvent)currentEvent).getModifiers();
            }
        fireActionPerformed(
            new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                            getActionCommand(),
                            EventQueue.getMostRecentEventTime(),
                            modifiers) );
        }
    }

}
