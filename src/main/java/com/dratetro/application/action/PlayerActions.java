package com.dratetro.application.action;

import com.dratetro.player.ui.media.ActionType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

/**
 * Application wide actions used for the player. By default, these are dummies and only do stuff
 * when the current <code>PlayerControl</code> has an appropriate <code>PlayerAction</code> set.
 * 
 */
public class PlayerActions {

    /**
     * The actions.
     */
    private static final Map<ActionType, Action> PLAYER_ACTIONS = initPlayerActions();

    /**
     * Creates one proxy action for every action type.
     * 
     * @return the unmodifiable map of actions.
     */
    private static Map<ActionType, Action> initPlayerActions() {
        // One proxy per enum constant, built once at class load; the map therefore always has an
        // entry for every ActionType.
        Map<ActionType, Action> actions = new HashMap<ActionType, Action>();
        for (ActionType type : ActionType.values()) {
            actions.put(type, new ProxyPlayerAction(type));
        }
        
        // Callers share these instances and cannot add or replace entries.
        return Collections.unmodifiableMap(actions);
    }

    /**
     * Returns the action.
     * 
     * @param type
     *            the action type.
     * @return the action.
     */
    public static Action getPlayerAction(ActionType type) {
        if (type == null) {
            throw new NullPointerException("type");
        }
        // Never returns null for a non-null type, because every constant was filled in
        // initPlayerActions.
        return PLAYER_ACTIONS.get(type);
    }

    /**
     * Constructor.
     */
    private PlayerActions() {
        /* empty */
    }
}
