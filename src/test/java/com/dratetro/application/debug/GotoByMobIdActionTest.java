package com.dratetro.application.debug;

import static org.junit.Assert.assertEquals;

import com.dratetro.application.StandIn;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.combobox.CommentComboBox;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;

import org.junit.Test;

/**
 * Debug > Go to Clip on the project: a mob id typed into the dialog and confirmed with Enter is
 * searched for (the stand-in holds no clip of that id).
 */
public class GotoByMobIdActionTest {

    private static final String MOB_ID = "060a2b340101010101010f0013-000000-0123456789abcdef-0123456789ab-cdef";

    @Test
    public void typedMobIdConfirmedWithEnterIsSearchedFor() throws Exception {
        // the combo box keeps its entries in the settings of this home
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        final ProjectNode project = StandIn.project();
        onEdt(new Callable<Void>() {
            public Void call() {
                // A visible frame serves as the source of the action event that the action
                // receives.
                JFrame frame = new JFrame();
                frame.setVisible(true);
                AsynchronousExecutor executor = new GotoByMobIdAction()
                        .createAsynchronousExecutor(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "Go to Clip"));
                // The working nodes are set directly, since no selection supplies them in this
                // test.
                executor.setWorkingNodes(Collections.<Node>singletonList(project));
                executor.execute();
                return null;
            }
        });
        // The dialog is looked for by polling rather than read right after execute, as it may come
        // up only after execute returns.
        final CommentComboBox box = (CommentComboBox) await(CommentComboBox.class);
        onEdt(new Callable<Void>() {
            public Void call() {
                JTextField editor = (JTextField) box.getEditor().getEditorComponent();
                editor.setText(MOB_ID);
                // dispatchEvent sends the press through the editor's normal event processing, so
                // both key listeners and key bindings of the field receive it.
                editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                        KeyEvent.VK_ENTER, '\n'));
                return null;
            }
        });
        JOptionPane message = (JOptionPane) await(JOptionPane.class);
        assertEquals("No Clip found for Mob ID", message.getMessage());
    }

    /**
     * FutureTask with invokeLater gives invokeAndWait behaviour with a return value; get rethrows
     * a failure in call wrapped in ExecutionException. Calling this on the event thread itself
     * would wait forever, because the task is queued behind the caller.
     */
    private static <T> T onEdt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        SwingUtilities.invokeLater(task);
        return task.get();
    }

    /** The first component of the type in a shown window (waits at most ten seconds). */
    private static Component await(final Class<?> type) throws Exception {
        // Deadline of ten seconds from now; each pass searches on the event thread and sleeps 50
        // ms after a miss.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Component found = onEdt(new Callable<Component>() {
                public Component call() {
                    for (Window window : Window.getWindows()) {
                        // Windows that are not showing, such as disposed ones, are skipped.
                        Component c = window.isShowing() ? find(window, type) : null;
                        if (c != null) {
                            return c;
                        }
                    }
                    return null;
                }
            });
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /**
     * Depth-first in component order, returning the first match found; a matching component is
     * returned without searching inside it.
     */
    private static Component find(Container container, Class<?> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return child;
            }
            if (child instanceof Container) {
                Component c = find((Container) child, type);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }
}
