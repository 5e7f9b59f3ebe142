/*
 * Checks that a cloned command holds its own set of deletable types. The prototype and the clone
 * each set their own types, and the private field of each is then read by reflection.
 */
package net.lorrerel.JXDK.commands.enhancedDelete;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.EnumSet;

import org.junit.Test;

/** The delete summary command as a prototype that others are cloned from. */
public class GetDeleteSummaryCommandTest {

    /** The types the command would send with its request. */
    private static Object selectedTypes(GetDeleteSummaryCommand command) throws Exception {
        // Reads the private field directly, so the check sees the state the command holds rather
        // than anything a getter would return.
        Field field = GetDeleteSummaryCommand.class.getDeclaredField("selectedDeletableTypes");
        field.setAccessible(true);
        return field.get(command);
    }

    @Test
    public void typesSelectedOnACloneLeaveTheOriginalsSelectionAlone() throws Exception {
        GetDeleteSummaryCommand prototype = new GetDeleteSummaryCommand();
        prototype.setSelectedDeletableTypes(EnumSet.of(DeletableAssetType.Sequences));
        GetDeleteSummaryCommand clone = (GetDeleteSummaryCommand) prototype.clone();
        clone.setSelectedDeletableTypes(EnumSet.of(DeletableAssetType.Files));
        // The prototype must keep Sequences. It would show Files if the clone's setter had written
        // into a set the two commands shared.
        assertEquals(EnumSet.of(DeletableAssetType.Sequences), selectedTypes(prototype));
        assertEquals(EnumSet.of(DeletableAssetType.Files), selectedTypes(clone));
    }
}
