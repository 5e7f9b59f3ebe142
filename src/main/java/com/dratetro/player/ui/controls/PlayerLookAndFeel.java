/*
 * Registers the player's Swing UI delegates and keyboard shortcuts in UIManager. init first maps
 * each UI class ID to a delegate class name in one package. It then builds a table from action key
 * strings to KeyStroke lists and copies every entry into UIManager. An action can have a general
 * entry ending in .strokeList, whose strokes mostly add modifiers, and a player entry ending in
 * .playerStrokeList, which holds mostly bare keys. getKeyStokes and getPlayerKeyStokes read these
 * entries back by ActionType, so they match only when its toString gives the names used here, such
 * as Play.
 */
package com.dratetro.player.ui.controls;

import com.dratetro.player.ui.media.ActionType;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.KeyStroke;
import javax.swing.UIManager;

import net.lorrerel.platform.PlatformManager;

public final class PlayerLookAndFeel {

    private static Logger LOG = Logger.getLogger(PlayerLookAndFeel.class.getName());
    /**
     * Each UI class ID must equal the string the matching component returns from getUIClassID, or
     * UIManager holds no delegate name for that component; init registers all sixteen.
     */
    public static final String playButtonUIClassID = "PlayButtonUI";
    public static final String fastForwardButtonUIClassID = "FastForwardButtonUI";
    public static final String fastBackwardButtonUIClassID = "FastBackwardButtonUI";
    public static final String stepBackwardButtonUIClassID = "StepBackwardButtonUI";
    public static final String stepForwardButtonUIClassID = "StepForwardButtonUI";
    public static final String playInOutButtonUIClassID = "PlayInOutButtonUI";
    public static final String setInButtonUIClassID = "SetInButtonUI";
    public static final String setOutButtonUIClassID = "SetOutButtonUI";
    public static final String jumpToInButtonUIClassID = "JumpToInButtonUI";
    public static final String jumpToOutButtonUIClassID = "JumpToOutButtonUI";
    public static final String setLocatorButtonUIClassID = "SetLocatorButtonUI";
    public static final String createSubclipButtonUIClassID = "CreateSubclipButtonUI";
    public static final String gainButtonUIClassID = "GainButtonUI";
    public static final String mixerButtonUIClassID = "MixerButtonUI";
    public static final String muteButtonUIClassID = "MuteButtonUI";
    public static final String timeLineSliderUIClassID = "TimeLineSliderUI";
    
    
    /**
     * Delegate class names are this prefix plus the UI class ID, for example
     * "com.dratetro.player.ui.controls.platf.basic.PlayButtonUI".
     */
    private static final String PACKAGE_NAME = "com.dratetro.player.ui.controls.platf.basic.";

    /**
     * The key postfix for the player-specific key bindings.
     * e.g "Play.playerStrokeList"
     */
    public static final String PLAYER_LIST_STROKE = ".playerStrokeList";
    /**
     * The key postfix for the general key bindings.
     * e.g "Play.strokeList"
     */
    public static final String STROKE_LIST = ".strokeList";
    
    private PlayerLookAndFeel() {
        // private constructor
    }

    public static void init() {
        long start = System.currentTimeMillis();
        addToUIManager(playButtonUIClassID);
        addToUIManager(fastForwardButtonUIClassID);
        addToUIManager(fastBackwardButtonUIClassID);
        addToUIManager(stepBackwardButtonUIClassID);
        addToUIManager(stepForwardButtonUIClassID);
        addToUIManager(playInOutButtonUIClassID);
        addToUIManager(setInButtonUIClassID);
        addToUIManager(setOutButtonUIClassID);
        addToUIManager(jumpToInButtonUIClassID);
        addToUIManager(jumpToOutButtonUIClassID);
        addToUIManager(setLocatorButtonUIClassID);
        addToUIManager(createSubclipButtonUIClassID);
        addToUIManager(gainButtonUIClassID);
        addToUIManager(mixerButtonUIClassID);
        addToUIManager(muteButtonUIClassID);
        addToUIManager(timeLineSliderUIClassID);
        // Because the whole map is built first, a repeated action key throws AssertionError before
        // any key binding reaches UIManager, though the UI class IDs above are already registered
        // by then.
        Map<String, Object> map = createPlayerActionKeyMapping();
        // UIManager.put replaces whatever is already stored under a key; only repeats inside this
        // map are rejected.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            UIManager.put(entry.getKey(), entry.getValue());
        }
        long duration = System.currentTimeMillis() - start;
        LOG.info("PlayerLookAndFeel installed. Duration: " + duration + " ms");
    }

    
    /**
     * Builds every binding, grouped by action name. For example, "Play.strokeList" gets Space with
     * no modifiers plus 5 with the menu shortcut and Shift (Alt instead of Shift on Mac OS), while
     * "Play.playerStrokeList" gets a bare 5. Only the string keys are checked for repeats; one
     * KeyStroke can still appear under two actions.
     */
    private static Map<String, Object>  createPlayerActionKeyMapping() {
        Map<String, Object>  map = new KeyFirstRegestrationMap();
        map.put(toKey("Play"), strokeList(stroke(KeyEvent.VK_SPACE, false), stroke(KeyEvent.VK_5)));
        map.put(toPlayerKey("Play"), strokeList(stroke(KeyEvent.VK_5, false)));
        
        map.put(toKey("PlayInOut"), strokeList(stroke(KeyEvent.VK_P)));
        map.put(toPlayerKey("PlayInOut"), strokeList(stroke(KeyEvent.VK_P, false)));

        map.put(toKey("StepForward"), strokeList(stroke(KeyEvent.VK_PERIOD)));
        map.put(toPlayerKey("StepForward"), strokeList(stroke(KeyEvent.VK_PERIOD, false), stroke(KeyEvent.VK_RIGHT, false)));

        map.put(toKey("StepBackward"), strokeList(stroke(KeyEvent.VK_COMMA)));
        map.put(toPlayerKey("StepBackward"), strokeList(stroke(KeyEvent.VK_COMMA, false), stroke(KeyEvent.VK_LEFT, false)));

        map.put(toKey("FastForward"), strokeList(stroke(KeyEvent.VK_L)));
        map.put(toPlayerKey("FastForward"), strokeList(stroke(KeyEvent.VK_L, false)));

        map.put(toKey("FastBackward"), strokeList(stroke(KeyEvent.VK_J)));
        map.put(toPlayerKey("FastBackward"), strokeList(stroke(KeyEvent.VK_J, false)));
        
        map.put(toKey("SetMarkIn"), strokeList(stroke(KeyEvent.VK_I), stroke(KeyEvent.VK_E)));
        map.put(toPlayerKey("SetMarkIn"), strokeList(stroke(KeyEvent.VK_I, false), stroke(KeyEvent.VK_E, false)));
        
        map.put(toKey("SetMarkOut"), strokeList(stroke(KeyEvent.VK_O), stroke(KeyEvent.VK_R)));
        map.put(toPlayerKey("SetMarkOut"), strokeList(stroke(KeyEvent.VK_O, false), stroke(KeyEvent.VK_R, false)));
        
        // SetMarkAll has only a player entry: the menu shortcut plus A, with no Alt or Shift,
        // which keeps it apart from the general AddToShotlist stroke.
        map.put(toPlayerKey("SetMarkAll"), strokeList(strokeSimple(KeyEvent.VK_A)));

        // On the "mac" flavor this is Ctrl+Q alone; on any other flavor it is the menu shortcut
        // plus Shift plus Q.
        map.put(toKey("JumpToMarkIn"), strokeList(strokeMacCtrlMaskOnly(KeyEvent.VK_Q)));
        map.put(toPlayerKey("JumpToMarkIn"), strokeList(stroke(KeyEvent.VK_Q, false)));

        map.put(toKey("JumpToMarkOut"), strokeList(strokeMacCtrlMaskOnly(KeyEvent.VK_W)));
        map.put(toPlayerKey("JumpToMarkOut"), strokeList(stroke(KeyEvent.VK_W, false)));
        
        // CreateSubclip has no player entry, so getPlayerKeyStokes returns an empty array for it.
        map.put(toKey("CreateSubclip"), strokeList(stroke(KeyEvent.VK_S)));

        map.put(toKey("AddToShotlist"), strokeList(stroke(KeyEvent.VK_A)));
        map.put(toPlayerKey("AddToShotlist"), strokeList(stroke(KeyEvent.VK_A, false)));

        // Resolves to the menu shortcut plus Shift plus Enter on every platform.
        map.put(toKey("CreateLocator"), strokeList(strokeMacShiftMask(KeyEvent.VK_ENTER)));
        map.put(toPlayerKey("CreateLocator"), strokeList(stroke(KeyEvent.VK_ENTER, false)));

        registerNextPrevLocatorActions(map);
        
        return map;
    }

    /**
     * Next and Previous locator get only player entries, bare N or Down and bare B or Up. The
     * AndEdit variants get only general entries: the menu shortcut plus N or B, with Shift added
     * off the "mac" flavor.
     */
    private static void registerNextPrevLocatorActions(
            Map<String, Object> map) {
        
        map.put(toPlayerKey("NextLocator"), strokeList(stroke(KeyEvent.VK_N, false), stroke(KeyEvent.VK_DOWN, false)));
        map.put(toPlayerKey("PreviousLocator"), strokeList(stroke(KeyEvent.VK_B, false), stroke(KeyEvent.VK_UP, false)));
        
        map.put(toKey("NextLocatorAndEdit"), strokeList(strokeMacNoMask(KeyEvent.VK_N)));
        map.put(toKey("PreviousLocatorAndEdit"), strokeList(strokeMacNoMask(KeyEvent.VK_B)));
    }


    /**
     * Returns the general strokes stored by init, for example Space and the modified 5 for Play,
     * or an empty array when there is no list under the key.
     */
    public static KeyStroke[] getKeyStokes(ActionType type) {
        Object obj = UIManager.get(toKey(type));
        return toStrokeList(obj);
    }
    
    /**
     * Same lookup against the player entry, so Play gives a single bare 5.
     */
    public static KeyStroke[] getPlayerKeyStokes(ActionType actionType) {
        Object obj = UIManager.get(toPlayerKey(actionType));
        return toStrokeList(obj);
    }


    /**
     * Anything other than a List, including null, yields an empty array rather than null. The cast
     * is unchecked, so a list holding other element types makes toArray throw ArrayStoreException.
     */
    private static KeyStroke[] toStrokeList(Object obj) {
        if ((obj != null) && (obj instanceof List<?>)) {
            List<KeyStroke> strokes = (List<KeyStroke>) obj;
            return strokes.toArray(new KeyStroke[strokes.size()]);
        }
        return new KeyStroke[0];
    }


    /**
     * The key helpers append a fixed postfix: Play becomes Play.playerStrokeList here and
     * Play.strokeList in toKey.
     */
    private static String toPlayerKey(ActionType type) {
        return type.toString() + PLAYER_LIST_STROKE;
    }

    private static String toPlayerKey(String str) {
        return str + PLAYER_LIST_STROKE;
    }

    
    private static String toKey(String str) {
        return str + STROKE_LIST;
    }
    
    private static String toKey(ActionType type) {
        return type.toString() + STROKE_LIST;
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the varargs array, so adding to a list
     * read back from UIManager throws.
     */
    private static  List<KeyStroke> strokeList(KeyStroke ...strokes) {
        return Arrays.asList(strokes);
    }
    


    private static  KeyStroke stroke(int keyCode) {
        return stroke(keyCode, true);
    }

    /**
     * Uses the menu shortcut modifier alone, without the Alt or Shift that stroke(int) adds.
     */
    private static KeyStroke strokeSimple(int keyCode) {
        int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        return KeyStroke.getKeyStroke(keyCode, mask, false);
    }
    /**
     * Gives the menu shortcut alone on the "mac" flavor and the menu shortcut plus Shift on any
     * other.
     */
    private static KeyStroke strokeMacNoMask(int keyCode) {
        int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        if (!PlatformManager.getGenericOSFlavor().equals("mac")) {
            mask |= KeyEvent.SHIFT_MASK;
        }
        return KeyStroke.getKeyStroke(keyCode, mask, false);
    }

    private static KeyStroke strokeMacShiftMask(int keyCode) {
        int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        if (PlatformManager.getGenericOSFlavor().equals("mac")) {
            mask |= KeyEvent.SHIFT_MASK;
        } else {
            mask |= KeyEvent.SHIFT_MASK;
        }
        return KeyStroke.getKeyStroke(keyCode, mask, false);
    }

    /**
     * On the "mac" flavor the mask becomes Ctrl only, dropping the menu shortcut; elsewhere Shift
     * is added to the menu shortcut.
     */
    private static KeyStroke strokeMacCtrlMaskOnly(int keyCode) {
        int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        if (PlatformManager.getGenericOSFlavor().equals("mac")) {
            mask = KeyEvent.CTRL_MASK;
        } else {
            mask |= KeyEvent.SHIFT_MASK;
        }
        return KeyStroke.getKeyStroke(keyCode, mask, false);
    }

    /**
     * With useModifier false the stroke has no modifiers, such as a bare 5. With true it is the
     * menu shortcut plus Alt when PlatformManager reports Mac OS, and plus Shift otherwise, so
     * VK_P becomes menu shortcut+Shift+P off Mac. Each helper builds key-press strokes, never
     * key-release ones.
     */
    private static KeyStroke stroke(int keyCode, boolean useModifier) {
        int mask = 0;
        if (useModifier) {
            mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
            if (PlatformManager.isMacOS()) {
                mask |= KeyEvent.ALT_MASK;
            } else {
                mask |= KeyEvent.SHIFT_MASK;
            }
        }
        return KeyStroke.getKeyStroke(keyCode, mask, false);
    }

    /**
     * Stores a class name, not a class, so an absent delegate class shows up only when a component
     * with this ID asks UIManager for its UI.
     */
    private static  void addToUIManager(String uiComponentClassID) {
        UIManager.put(uiComponentClassID, PACKAGE_NAME + uiComponentClassID);
    }

    /**
     * HashMap whose put throws AssertionError when the key already held a non-null value, so each
     * action key string is registered once; by the time it throws, the new value has already
     * replaced the old one.
     */
    private static class KeyFirstRegestrationMap extends HashMap<String, Object> {

        @Override
        public Object put(String key, Object value) {
            Object obj = super.put(key, value);
            if (obj != null) {
                throw new AssertionError(
                        "createPlayerActionKeyMapping: Key already registered: " + key + " Old value: " + obj + " New value: " +  value);
            }
            return obj;
        }
        
    }
}
