package net.lorrerel.GUI.annotation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.ParserConfigurationException;

import net.lorrerel.JXDK.BrokenLinkException;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.UserNode;

import org.jetbrains.annotations.NonNls;
import org.xml.sax.SAXException;

/**
 * The class <code>DbNodeAnnotationWorker</code> provides basic support for saving and loading an annotation list
 * to or from a database node.
 * After construction, the <code>DbNodeAnnotationWorker</code> contains all previously saved scribblings.
 * To save all scribbles back to its database entry, the method <code>saveScibblings</code> must be called.
 */
public class DbNodeAnnotationWorker extends XMLAnnotationWorker {

    /**
     * Every worker reads and writes its scribbles under this single streamed property of the node.
     */
    private static final PropertyKey SCRIBBLING_PROPERTY = PropertyKey.get("StreamedProperty_Annotation");

    private DbNode node;
    @NonNls private String user;

    private boolean superUser;

    /**
     * Constructs a new <code>DbNodeAnnotationWorker</code> object for
     * the specified <code>DbNode node</code>.  The object is loaded from
     * the chosen <code>DbNode</code>.
     */
    public DbNodeAnnotationWorker(DbNode node) throws CommandFailedException {

        this.node = node;

        // Without an enclosing project the user is "unknown" and superUser stays false, so only
        // scribbles owned by "unknown" are editable.
        ProjectNode projectNode = JXDKUtilities.getAncestorOfClass(ProjectNode.class, node);
        if (projectNode != null) {
            UserNode userNode = projectNode.getCurrentUser();
            user = userNode.getName();
            superUser = JXDKUtilities.isCurrentUserAdmin(projectNode);
        }
        else {
            user = "unknown"; //$NON-NLS-1$
        }

        try {
            InputStream input = null;
            try {
                // A node that never had annotations saved throws PropertyNotSetException, which
                // leaves the worker empty instead of failing.
                input = node.properties().getInputStream(SCRIBBLING_PROPERTY);
                fromXML(input);
            }
            catch (PropertyNotSetException ex) {
                // first time load
                return;
            }
            catch (SAXException ex) {
                throw new CommandFailedException(ex);
            }
            finally {
                // The stream is closed on every path, including the early return and the SAX
                // failure; an IOException from close is also wrapped.
                if (input != null) {
                    input.close();
                }
            }
        }
        catch (IOException ex) {
            throw new CommandFailedException(ex);
        }
    }

    /**
     * Saves the annotaions to its dabase node.
     * @throws net.lorrerel.JXDK.CommandFailedException
     *  When JXDK commands failed
     */
    public synchronized void saveScibblings() throws CommandFailedException {
        OutputStream stream = null;
        try {
            try {
                stream = node.properties().getOutputStream(SCRIBBLING_PROPERTY);
                toXML(stream);
                // The modified flag is cleared only after toXML has finished without throwing.
                setModified(false);
            }
            catch (ParserConfigurationException ex) {
                throw new CommandFailedException(ex);
            }
            finally {
                if (stream != null) {
                    stream.close();
                }
            }
        }
        catch (IOException ex) {
            throw new CommandFailedException(ex);
        }
    }

    /**
     * Determine, if the specified Scribble can be edited (removed) from the <code>AnnotationWorker</code>
     *
     * @param scribble The Scribble to check
     * @return <code>true</code> if the Scribble can be edited (removed)
     */
    @Override
    public final boolean isEditable(final Scribble scribble) {
        // An admin may edit any scribble; everyone else only the scribbles owned by their own user
        // name.
        return superUser || super.isEditable(scribble);
    }

    /**
     * Returns the current user name
     * @return the current user name
     * @see AnnotationWorker#getUser
     */
    public String getUser() {
        return user;
    }

    /** Has no effect for the <code>DbNodeAnnotationWorker</code>. */
    public void dispose() {
        // nop
    }

    public static DbNodeAnnotationWorker createDbNodeAnnotationWorker(DbNode node) throws CommandFailedException {

        // A link is resolved to its target first, so the link and the target share one cached
        // worker; a broken link throws BrokenLinkException.
        if (node instanceof LinkNode) {
            DbNode target = (DbNode)((LinkNode)node).getTarget();
            if (target == null) {
                throw new BrokenLinkException(((LinkNode)node), node.getName());
            }
            node = target;
        }

        // find in cache
        DbNodeAnnotationWorker worker = WorkerCache.get(node);

        // A cache miss loads a new worker from the node, and that worker is then stored in the
        // cache.
        if (worker == null) {
            worker = new DbNodeAnnotationWorker(node);
        }

        // put runs while holding the worker's lock, the same monitor used by the synchronized
        // saveScibblings.
        synchronized (worker) {
            WorkerCache.put(node, worker);
        }

        return worker;
    }

}
