/*
 * Tests the object statistics table against fixed statistics results. One test feeds rows straight
 * into the table's private model. The other registers the Statistics class below in the shared
 * Configuration so that loading a project's statistics answers from it. load drives the table as a
 * project info view would, either refreshing the project already shown or switching to another,
 * then polls until the loader reports a non-negative object count; notices counts the JLabel
 * children laid over the table.
 */
package net.lorrerel.GUI.admin.server;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.table.TableModel;

import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.ServerNodeFactory;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.commands.ObjectStatistics;
import net.lorrerel.JXDK.commands.ObjectStatisticsCommand;
import net.lorrerel.common.Configuration;

import org.junit.Test;

/**
 * The object statistics table of a project's info.
 */
public class ObjectStatisticsTableTest {

    static {
        // before the configuration is first read
        JXDKUtilities.initConfiguration();
    }

    @Test
    public void shortResultWithZeroFlagClearsTheTable() throws Exception {
        ObjectStatisticsTable table = new ObjectStatisticsTable(null);
        Field field = ObjectStatisticsTable.class.getDeclaredField("statisticsTableModel");
        field.setAccessible(true);
        TableModel model = (TableModel) field.get(table);
        // setData is looked up on the model's runtime class with an exact List parameter, so the
        // method must be declared there with that signature.
        Method setData = model.getClass().getDeclaredMethod("setData", List.class);
        setData.setAccessible(true);
        setData.invoke(model, Arrays.asList(new ObjectStatistics("", 0L), new ObjectStatistics("", 5L),
                new ObjectStatistics("", -1L), new ObjectStatistics("folder", 5L)));
        // The mixed result of four entries, led by the zero flag, leaves a single row.
        assertEquals(1, model.getRowCount());
        // only the zero flag row, which the loader takes as "not available"
        setData.invoke(model, Collections.singletonList(new ObjectStatistics("", 0L)));
        assertEquals(0, model.getRowCount());
    }

    /** Answers as the statistics request does: the old server's flag 0 for "Old", the full result for any other project. */
    public static class Statistics extends ObjectStatisticsCommand {
        /**
         * The node is cast to ProjectNode, so any other Node type fails with ClassCastException;
         * the name is compared with equals, so the match is case-sensitive.
         */
        public List<ObjectStatistics> executeObjectStatistics(ResponseHandler handler, Node project) {
            if ("Old".equals(((ProjectNode) project).getProjectName())) {
                return Arrays.asList(new ObjectStatistics("", 0L), new ObjectStatistics("", 7L), new ObjectStatistics("", -1L));
            }
            return Arrays.asList(new ObjectStatistics("", 1L), new ObjectStatistics("", 7L), new ObjectStatistics("", 9L),
                    new ObjectStatistics("folder", 7L));
        }
    }

    @Test
    public void notSupportedNoticeGoesWhenTheProjectInfoSwitchesToSupportedStatistics() throws Exception {
        // The replacement command is put under the command class name plus ".instance"; this
        // setting is shared by every test, hence the reset to null in finally.
        Configuration.getInstance().put(ObjectStatisticsCommand.class.getName() + ".instance", new Statistics());
        try {
            final ObjectStatisticsTable table = SwingTask.invokeAndWait(new Callable<ObjectStatisticsTable>() {
                public ObjectStatisticsTable call() {
                    // An anonymous AbstractAdminScreen gives the table an owner screen, unlike the
                    // first test, which passes null.
                    return new ObjectStatisticsTable(new AbstractAdminScreen() {
                    });
                }
            });
            UserAuthentification user = UserAuthentification.fromClearStringPassword("Administrator", "");
            ServerNode server = ServerNodeFactory.createServer("127.0.0.1", "127.0.0.1", user);
            ProjectNode old = new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Old"), null);
            ProjectNode current = new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Workgroup"), null);
            // as ProjectInfoScreen's object statistics panel shows one project, refreshes it, then shows another
            load(table, server, old);
            // Old answers with the zero flag first, so exactly one notice shows.
            assertEquals(1, notices(table));
            load(table, server, old);
            // Refreshing the same project must not stack a second notice.
            assertEquals(1, notices(table));
            load(table, server, current);
            // Switching to Workgroup, whose result has no zero flag, removes the notice, and its
            // four entries yield two data entries.
            assertEquals(0, notices(table));
            assertEquals(2, table.getData().size());
        } finally {
            Configuration.getInstance().put(ObjectStatisticsCommand.class.getName() + ".instance", null);
        }
    }

    /** Loads the project's statistics on the event thread and waits (at most 5 s) until the loader has finished. */
    private static void load(final ObjectStatisticsTable table, final ServerNode server, final ProjectNode project) throws Exception {
        // The identity check picks refresh when this very node is already shown and setDataSource
        // otherwise; the loading either one starts may end after invokeAndWait returns, hence the
        // polling below.
        SwingTask.invokeAndWait(new Runnable() {
            public void run() {
                if (table.getProject() == project) {
                    table.refresh();
                } else {
                    table.setDataSource(server, project);
                }
            }
        });
        // Polls every 50 ms while the object count is negative, taken here as still loading; after
        // 5000 ms it just returns and the following assertions decide.
        long end = System.currentTimeMillis() + 5000;
        while (SwingTask.invokeAndWait(new Callable<Long>() {
            public Long call() {
                return table.getObjectsCount();
            }
        }) < 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    /** The "not supported" labels laid over the table. */
    private static int notices(final ObjectStatisticsTable table) throws Exception {
        // Only direct children are counted, and every JLabel among them counts as a notice.
        return SwingTask.invokeAndWait(new Callable<Integer>() {
            public Integer call() {
                int n = 0;
                for (Component c : table.getComponents()) {
                    n += c instanceof JLabel ? 1 : 0;
                }
                return n;
            }
        });
    }
}
