package net.lorrerel.GUI.admin.server;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.table.TableModel;

import net.lorrerel.JXDK.commands.ObjectStatistics;

import org.junit.Test;

/**
 * The object statistics table of a project's info.
 */
public class ObjectStatisticsTableTest {

    @Test
    public void shortResultWithZeroFlagClearsTheTable() throws Exception {
        ObjectStatisticsTable table = new ObjectStatisticsTable(null);
        Field field = ObjectStatisticsTable.class.getDeclaredField("statisticsTableModel");
        field.setAccessible(true);
        TableModel model = (TableModel) field.get(table);
        Method setData = model.getClass().getDeclaredMethod("setData", List.class);
        setData.setAccessible(true);
        setData.invoke(model, Arrays.asList(new ObjectStatistics("", 0L), new ObjectStatistics("", 5L),
                new ObjectStatistics("", -1L), new ObjectStatistics("folder", 5L)));
        assertEquals(1, model.getRowCount());
        // only the zero flag row, which the loader takes as "not available"
        setData.invoke(model, Collections.singletonList(new ObjectStatistics("", 0L)));
        assertEquals(0, model.getRowCount());
    }
}
