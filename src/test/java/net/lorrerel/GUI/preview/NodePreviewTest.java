package net.lorrerel.GUI.preview;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.model.EmptyNodeProducer;
import net.lorrerel.GUI.model.NodeAttributeTableModel;
import net.lorrerel.GUI.platf.basic.BasicUIInit;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.common.Configuration;

import org.junit.Test;

/**
 * The node preview (the thumbnail and card views) shows the nodes of a node attribute table model.
 */
public class NodePreviewTest {

    /** A preview made with its model drops its cached pictures when the model gets a new producer. */
    @Test
    public void aPreviewMadeWithItsModelFlushesItsIconsOnANewProducer() throws Exception {
        // as the editor starts: the client and GUI configuration, the UI defaults
        JXDKUtilities.initConfiguration();
        Configuration.addProductConfiguration(NodePreviewTest.class.getResource("/net/lorrerel/GUI/gui-configuration.xml"));
        new BasicUIInit().initUI();
        final AtomicInteger flushes = new AtomicInteger();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                NodeAttributeTableModel nodes = new NodeAttributeTableModel(new EmptyNodeProducer(), Collections.emptyList());
                new NodePreview(new GroupableTableModel(nodes)) {
                    public void refreshView() {
                        flushes.incrementAndGet();
                        super.refreshView();
                    }
                };
                flushes.set(0);
                nodes.setNodeProducer(new EmptyNodeProducer());
            }
        });
        assertEquals(1, flushes.get());
    }
}
