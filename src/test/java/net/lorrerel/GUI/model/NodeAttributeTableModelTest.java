/*
 * Each test drives a NodeAttributeTableModel from the JUnit thread while running the model's calls
 * on the Swing event thread through onEdt. Rows and cell values arrive in the background, so most
 * checks poll with await until the expected answer appears. setUp builds a fresh model before each
 * test, with an empty producer and two columns: UpperName as column 0 and NameLength as column 1.
 * The tests then swap in node list, filtered and generator producers and check rows, fetched
 * values, prefetching, updates, removals and reuse of a producer's cache.
 */
package net.lorrerel.GUI.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DefaultNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.AbstractNodeAttribute;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.filters.NodeFilter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The node attribute table model shows one row per node its producer delivers and fetches the
 * attribute values of the rows in the background.
 */
public class NodeAttributeTableModelTest {

    /**
     * The name field is volatile and can be changed, so a test can rename a node on the test
     * thread and a later background fetch sees the new name, as updatedRemovedAndReplacedNodes
     * does with bb.
     */
    static final class TestNode extends DefaultNode {
        volatile String name;

        TestNode(String name) {
            this.name = name;
        }

        /**
         * The node has no children and a null parent, so every test node is a single leaf.
         */
        public Children children() {
            return Children.EMPTY_CHILDREN;
        }

        public Node getParent() {
            return null;
        }

        public String getName() {
            return name;
        }
    }

    /** The length of the node's name. */
    static final class NameLength extends AbstractNodeAttribute<Integer> {
        NameLength() {
            super(Collections.<PropertyKey>emptyList(), Integer.class);
        }

        /**
         * The value is the length of the name, so the nodes a, bb and ccc give 1, 2 and 3.
         */
        public Integer getInternal(Node node, PropertyMap valueMap) throws CommandFailedException {
            return node.getName().length();
        }

        /**
         * The default value is ignored, because the name always yields a value.
         */
        public Integer getInternal(Node node, PropertyMap valueMap, Integer defaultValue) throws CommandFailedException {
            return getInternal(node, valueMap);
        }
    }

    /** The node's name in capitals. */
    static final class UpperName extends AbstractNodeAttribute<String> {
        UpperName() {
            super(Collections.<PropertyKey>emptyList(), String.class);
        }

        public String getInternal(Node node, PropertyMap valueMap) throws CommandFailedException {
            return node.getName().toUpperCase();
        }

        public String getInternal(Node node, PropertyMap valueMap, String defaultValue) throws CommandFailedException {
            return getInternal(node, valueMap);
        }
    }

    private final TestNode a = new TestNode("a");
    private final TestNode bb = new TestNode("bb");
    private final TestNode ccc = new TestNode("ccc");
    private NodeAttributeTableModel model;

    /**
     * The call runs on the event thread and blocks the caller until it is done. An Exception it
     * throws is caught there and thrown again here unchanged, rather than arriving wrapped in the
     * InvocationTargetException that invokeAndWait would use.
     */
    private static <T> T onEdt(final Callable<T> call) throws Exception {
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result.set(call.call());
                }
                catch (Exception ex) {
                    failure.set(ex);
                }
            }
        });
        if (failure.get() != null)
            throw failure.get();
        return result.get();
    }

    /** Asks on the event thread until the answer is the expected one (at most ten seconds). */
    private static void await(Object expected, Callable<Object> actual) throws Exception {
        // expected.equals is called on every round, so expected must not be null. A boxed Integer
        // such as 2 matches the Integer that getRowCount returns. On timeout the final
        // assertEquals reports the last value seen.
        long end = System.currentTimeMillis() + 10000;
        Object value = onEdt(actual);
        while (!expected.equals(value) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            value = onEdt(actual);
        }
        assertEquals(expected, value);
    }

    /**
     * Column -1 is the column the tests use to get back the row's node itself, which they compare
     * with assertSame.
     */
    private Callable<Object> cell(final int row, final int column) {
        return new Callable<Object>() {
            public Object call() {
                return model.getValueAt(row, column);
            }
        };
    }

    private final Callable<Object> rowCount = new Callable<Object>() {
        public Object call() {
            return model.getRowCount();
        }
    };

    private static final String BLOCK_SIZE_KEY = "net.lorrerel.JXDK.cache.StructureCache.requestBlockSize";

    @BeforeClass
    public static void initConfiguration() {
        // as the applications do at start: binds the JXDK keys (StructureCache.requestBlockSize ...)
        net.lorrerel.JXDK.JXDKUtilities.initConfiguration();
        // too late when an earlier test of the same JVM already read the configuration
        net.lorrerel.common.Configuration c = net.lorrerel.common.Configuration.getInstance();
        // The default -1 marks the key as unset, so 500 is written only then, and a value that is
        // already configured is kept.
        if (c.getInt(BLOCK_SIZE_KEY, -1) < 0) {
            c.put(BLOCK_SIZE_KEY, 500);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Column order follows the attribute list, which is why column 1 has the class Integer.
        model = onEdt(new Callable<NodeAttributeTableModel>() {
            public NodeAttributeTableModel call() {
                return new NodeAttributeTableModel(new EmptyNodeProducer(), Arrays.asList(new UpperName(), new NameLength()));
            }
        });
    }

    /**
     * The producer is replaced on the event thread, and the method returns once the row count
     * matches. Cell values may still be loading at that point, so callers wait for them
     * separately.
     */
    private void produce(final Node... nodes) throws Exception {
        onEdt(new Callable<Void>() {
            public Void call() {
                model.setNodeProducer(new NodeListNodeProducer(nodes));
                return null;
            }
        });
        await(nodes.length, rowCount);
    }

    @Test
    public void producedNodesBecomeRowsWhoseValuesAreFetched() throws Exception {
        // No producer has run yet, so the column count and class come from the attribute list
        // alone.
        assertEquals(2, model.getColumnCount());
        assertEquals(Integer.class, model.getColumnClass(1));
        produce(a, bb, ccc);
        // Rows keep the producer's order, so row 1 is bb.
        assertSame(bb, onEdt(cell(1, -1)));
        assertSame(ccc, model.getNodeForRow(2));
        // Cell (1, 1) is the length of "bb", which is 2, and cell (2, 0) is "ccc" in capitals.
        await(2, cell(1, 1));
        await("CCC", cell(2, 0));
    }

    /** A model built with its producer (as the admin project tables are) loads once a table shows it. */
    @Test
    public void producerOfTheConstructorStartsWithTheFirstListener() throws Exception {
        model = onEdt(new Callable<NodeAttributeTableModel>() {
            public NodeAttributeTableModel call() {
                NodeAttributeTableModel m = new NodeAttributeTableModel(new NodeListNodeProducer(new Node[] { a, bb }), Arrays.asList(new UpperName()));
                // The JTable adds itself as a listener of the model, and this test expects that
                // first listener to start the producer given to the constructor.
                new javax.swing.JTable(m);
                return m;
            }
        });
        await(2, rowCount);
    }

    /** A filter the view sets on the producer of a shown model (Show editor/file assets) reloads its rows. */
    @Test
    public void filterSetAfterLoadReloadsTheRows() throws Exception {
        model = onEdt(new Callable<NodeAttributeTableModel>() {
            public NodeAttributeTableModel call() {
                NodeAttributeTableModel m = new NodeAttributeTableModel(new NodeListNodeProducer(new Node[] { a, bb, ccc }), Arrays.asList(new UpperName()));
                new javax.swing.JTable(m);
                return m;
            }
        });
        await(3, rowCount);
        onEdt(new Callable<Void>() {
            public Void call() {
                // The filter keeps only names longer than one character, so "a" drops out: the
                // three rows become two and bb moves to row 0.
                model.getNodeProducer().setNodeFilter(new NodeFilter() {
                    public boolean accept(Node node) throws CommandFailedException {
                        return node.getName().length() > 1;
                    }

                    public Collection<PropertyKey> getKeys() {
                        return NO_KEYS_NEEDED;
                    }
                });
                return null;
            }
        });
        await(2, rowCount);
        assertSame(bb, onEdt(cell(0, -1)));
    }

    @Test
    public void prefetchColumnsAreReadBeforeTheRowsAppear() throws Exception {
        // The prefetch is set before the producer, and the cells below are read without await, so
        // their values must already be there once the rows are counted: ccc in row 1 gives 3 and a
        // in row 0 gives 1.
        model.setPrefetchColumns(new int[] { 1 });
        produce(a, ccc);
        assertEquals(3, onEdt(cell(1, 1)));
        assertEquals(1, onEdt(cell(0, 1)));
    }

    @Test
    public void updatedRemovedAndReplacedNodes() throws Exception {
        produce(a, bb);
        await("BB", cell(1, 0));
        // The name changes first, and updateNode then makes the model fetch the row's values
        // again, turning "BB" into "BBBB".
        bb.name = "bbbb";
        onEdt(new Callable<Void>() {
            public Void call() {
                model.updateNode(bb);
                return null;
            }
        });
        await("BBBB", cell(1, 0));

        onEdt(new Callable<Void>() {
            public Void call() {
                // After a is removed, adding bb and ccc adds only ccc, because bb is already
                // shown, so the count is 2 rather than 3.
                model.removeNodes(Collections.<Node>singletonList(a));
                model.addNodes(Arrays.<Node>asList(bb, ccc));
                return null;
            }
        });
        assertEquals("a node is shown once", 2, onEdt(rowCount));
        assertSame(bb, onEdt(cell(0, -1)));
        assertSame(ccc, onEdt(cell(1, -1)));

        // The new producer replaces the old rows completely, so row 1 has no node afterwards.
        produce(a);
        assertSame("a new producer replaces the rows", a, onEdt(cell(0, -1)));
        assertNull(model.getNodeForRow(1));
        assertTrue(model.getNodeProducer() instanceof NodeListNodeProducer);
    }

    /** Rows taken out in more than one block (a large selection removed in a node chooser) all go. */
    @Test
    public void nodesRemovedInSeveralBlocksLeaveNoRows() throws Exception {
        final List<Node> nodes = new ArrayList<Node>();
        // The loop runs from 0 up to and including the block size, making one node more than a
        // block, so the removal has to cover at least two blocks.
        for (int i = 0; i <= new NodeListNodeProducer(nodes).getBlockSize(); i++)
            nodes.add(new TestNode("n" + i));
        produce(nodes.toArray(new Node[0]));
        ((NodeListNodeProducer) model.getNodeProducer()).removeNodes(nodes, null);
        await(0, rowCount);
    }

    /** A user list loaded again (the user combo box reloads) comes from the producer's cache, once each. */
    @Test
    public void cachedProducerLoadedAgainUsesItsCache() throws Exception {
        // resolved counts how many times the generator ran, while runs counts finished producer
        // runs, two separate measures.
        final AtomicInteger resolved = new AtomicInteger();
        final NodeGenerator users = new NodeGenerator() {
            public <T> GeneratorResult<T> foreach(ResponseHandler handler, Command<T> command) throws CommandFailedException, OperationVetoException {
                resolved.incrementAndGet();
                // Each pass over the generator counts one resolution and then walks the fixed list
                // a, bb, ccc.
                return Algorithms.fromCollection(Arrays.<Node>asList(a, bb, ccc)).foreach(handler, command);
            }

            public NodeGenerator select(NodeFilter filter) {
                return Algorithms.select(this, filter);
            }

            public NodeGenerator reject(NodeFilter filter) {
                return Algorithms.reject(this, filter);
            }
        };
        final AtomicInteger runs = new AtomicInteger();
        final NodeGeneratorNodeProducer producer = new NodeGeneratorNodeProducer(users) {
            // Overriding finished lets the test see when a run has completed, not only when its
            // rows were sent.
            protected void finished(Object constructResult) {
                runs.incrementAndGet();
            }
        };
        // The same producer instance is set twice. Waiting for runs to reach i + 1 makes sure the
        // second run has finished before resolved is checked.
        for (int i = 0; i < 2; i++) {
            onEdt(new Callable<Void>() {
                public Void call() {
                    model.setNodeProducer(producer);
                    return null;
                }
            });
            await(3, rowCount);
            // the run has ended, not only sent its rows
            await(i + 1, new Callable<Object>() {
                public Object call() {
                    return runs.get();
                }
            });
        }
        // One resolution across two loads shows that the second load was served from the cache,
        // and newInstance hands back a list producer that holds all three nodes.
        assertEquals(1, resolved.get());
        assertEquals(3, ((NodeListNodeProducer) producer.newInstance()).getAllNodes().size());
    }
}
