/*
 * Shows a node's file in a read-only editor pane. setNode records the node, rebuilds the panel
 * with the name label, and starts a worker. The worker's construct step turns the node into an
 * existing local file, and its finished step adds the scrolled pane. The shared currentNode field
 * lets a finished step see that a newer setNode call has replaced its node.
 */
package net.lorrerel.GUI.viewer;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.VersionControlFileNode;

/**
 * Shows the local copy of a text node's file, read as the given content type (for example
 * "text/html"); without a local copy, only the node's name is shown.
 */
public class TextNodeViewer extends AbstractNodeViewer {

    private final String contentType;

    private Node currentNode;

    public TextNodeViewer(String contentType) {
        super(new BorderLayout());
        this.contentType = contentType;
    }

    protected void setNode(final Node node) {
        // Recorded before the worker starts so that finished() can compare against it; each later
        // call overwrites it.
        currentNode = node;
        // Drops the previous node's label and pane so only the new node's content remains.
        removeAll();
        add(createNodeNameLabel(node), BorderLayout.SOUTH);
        new AvidSwingWorker<File>() {
            public File construct() throws Exception {
                // A label resolves to its version, then a link to its target, so a label whose
                // version is a link is followed both steps; anything that is not then a version
                // control file gives null.
                Node target = node instanceof LabelNode ? ((LabelNode) node).getVersion() : node;
                if (target instanceof LinkNode)
                    target = ((LinkNode) target).getTarget();
                if (!(target instanceof VersionControlFileNode))
                    return null;
                File file = ((VersionControlFileNode) target).getLocalFile().toFile();
                // A missing local copy or a directory gives null, which leaves only the name
                // label.
                return file.isFile() ? file : null;
            }

            public void finished() {
                // Identity check: when setNode was called again in the meantime, this stale result
                // is dropped instead of being added beside the newer node's content.
                if (currentNode != node)
                    return;
                File file = get();
                if (file == null)
                    return;
                try {
                    JEditorPane pane = new JEditorPane();
                    pane.setEditable(false);
                    pane.setContentType(contentType);
                    // On an IOException from setPage, the pane is never added and the error goes
                    // to handleException.
                    pane.setPage(file.toURI().toURL());
                    add(new JScrollPane(pane), BorderLayout.CENTER);
                    // Needed because the pane is added after the panel was already laid out.
                    revalidate();
                    repaint();
                }
                catch (java.io.IOException ex) {
                    handleException(ex);
                }
            }
        }.start();
    }
}
