/*
 * Keeps one process-wide table that translates drag-and-drop action codes. It is created on the
 * first getInstance call and filled with identity entries for copy, move and link. mapAction
 * rewrites entries and getMappedAction reads them.
 */
package net.lorrerel.platform.pure;

import java.awt.dnd.DnDConstants;
import java.util.HashMap;

public class DnDModifierMapper {

    private static DnDModifierMapper self;
    private HashMap dndMap;

    private DnDModifierMapper() {
        this.dndMap = new HashMap();
        setDefaultMapping();
    }

    public static DnDModifierMapper getInstance() {
        if (self == null) {
            self = new DnDModifierMapper();
        }
        return self;
    }

    /**
     * Restores the three identity entries over their current values; entries added for other
     * actions stay.
     */
    public void setDefaultMapping() {
        dndMap.put(new Integer(DnDConstants.ACTION_COPY), new Integer(
                DnDConstants.ACTION_COPY));
        dndMap.put(new Integer(DnDConstants.ACTION_MOVE), new Integer(
                DnDConstants.ACTION_MOVE));
        dndMap.put(new Integer(DnDConstants.ACTION_LINK), new Integer(
                DnDConstants.ACTION_LINK));
    }

    public void mapAction(int originalAction, int newAction) {
        dndMap.put(new Integer(originalAction), new Integer(newAction));
    }

    public int getMappedAction(int action) {
        Integer value = (Integer) dndMap.get(new Integer(action));
        // Any action without an entry maps to ACTION_NONE, including the combined
        // ACTION_COPY_OR_MOVE under the default table.
        if (value == null) {
            return DnDConstants.ACTION_NONE;
        }
        return value.intValue();
    }
}
