/*
 * Drives the configuration utility in a real Swing frame. The wrapper is shown and its workgroup
 * prompt answered with an unreachable host. A service whose update always throws is then placed
 * reflectively into the discovery tree and selected, the page is marked dirty, and Apply to many
 * is pressed. After OK in the service choice, a second choice dialog must appear. The helpers find
 * dialogs by a component they contain and press OK by the look-and-feel's OK text, touching Swing
 * only on the event thread, and the @After method disposes all windows.
 */
package com.dratetro.workgroup.gui.components;

import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.rmi.MarshalledObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.dratetro.workgroup.configuration.IConfigurationFactory;
import com.dratetro.workgroup.configuration.IConfigurationService;
import com.dratetro.workgroup.configuration.IConfigurationUI;
import com.dratetro.workgroup.configuration.IDirtyListener;
import com.dratetro.workgroup.ui.components.configuration.CMUIPanel;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.SwingTask;

import org.junit.After;
import org.junit.Test;

/** The configuration utility of a workgroup (Workgroup Services > Configuration utility). */
public class ConfigurationServiceComponentWrapperTest {

    /** A configuration of one page. */
    public static class Settings implements IConfigurationFactory {
        /**
         * RefusingService serializes Settings into a MarshalledObject, so the class keeps a fixed
         * serialVersionUID.
         */
        private static final long serialVersionUID = 1L;

        public String getName() {
            return "Settings";
        }

        /**
         * Each call builds a new Page.
         */
        public Component createConfigurationUI() {
            return new Page();
        }
    }

    public static class Page extends JPanel implements IConfigurationUI {
        private static final long serialVersionUID = 1L;

        /**
         * apply always reports success, so in the test only the service update can fail.
         */
        public boolean apply() {
            return true;
        }

        public void reset() {
        }

        /**
         * The listener is ignored; the test marks the wrapper dirty itself.
         */
        public void addDirtyListener(IDirtyListener listener) {
        }
    }

    /** A service whose host does not take the update. */
    public static class RefusingService implements IConfigurationService {
        @SuppressWarnings("unchecked")
        public MarshalledObject<IConfigurationFactory>[] getConfigurationObjects() throws IOException {
            // The unchecked warning comes from creating a generic array; each call wraps a new
            // Settings.
            return new MarshalledObject[] {new MarshalledObject<IConfigurationFactory>(new Settings())};
        }

        public void updateConfigurationObject(MarshalledObject<?> configuration) throws IOException {
            // Every update throws, which is the failure Apply to many must offer again.
            throw new IOException("The host does not answer");
        }
    }

    @After
    public void closeWindows() throws Exception {
        // dispose is queued to the event thread because @After runs on the test thread.
        for (final Window w : Window.getWindows()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    w.dispose();
                }
            });
        }
    }

    /** Apply to many on a service that fails offers the failed service again, to be corrected or left. */
    @Test(timeout = 60000)
    public void applyToManyOffersTheFailedServicesAgain() throws Exception {
        // A fresh temporary home folder means anything the utility reads or writes under user.home
        // starts empty.
        System.setProperty("user.home", Files.createTempDirectory("configurationutilityhome").toString());
        final JFrame frame = new JFrame();
        // The wrapper is built and shown on the event thread; a checked exception is rethrown
        // unchecked because run cannot declare it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    frame.add(new ConfigurationServiceComponentWrapper(GuiLocalization.getInstance()));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                frame.pack();
                frame.setVisible(true);
            }
        });
        // the workgroup prompt: a lookup host where none answers, so the tree starts empty
        final JDialog prompt = awaitDialog(JTextField.class, null);
        SwingTask.invokeAndWait(new Callable<Void>() {
            public Void call() {
                find(prompt, JTextField.class).setText("127.0.0.1:1");
                return null;
            }
        });
        // Polls every 50 ms until the frame shows; only the test's 60-second timeout bounds this
        // loop.
        pressOk(prompt);
        while (!SwingTask.invokeAndWait(new Callable<Boolean>() {
            public Boolean call() {
                return frame.isShowing();
            }
        })) {
            Thread.sleep(50);
        }
        // The service carries no lookup attributes.
        final ServiceItem service = new ServiceItem(new ServiceID(1, 2), new RefusingService(), new Entry[0]);
        SwingTask.invokeAndWait(new Callable<Void>() {
            public Void call() throws Exception {
                ConfigurationServiceComponentWrapper wrapper = find(frame.getContentPane(), ConfigurationServiceComponentWrapper.class);
                // mainPanel is read reflectively because the wrapper offers no accessor for it.
                Field field = ConfigurationServiceComponentWrapper.class.getDeclaredField("mainPanel");
                field.setAccessible(true);
                final CMUIPanel panel = (CMUIPanel) field.get(wrapper);
                // the service as the lookup would have found it, selected in the tree
                Method setServices = CMUIPanel.DiscoveryTreePanel.class.getDeclaredMethod("setServices", List.class);
                setServices.setAccessible(true);
                setServices.invoke(panel.getWorkgroupDiscoveryTreePanel(), Collections.singletonList(service));
                // Row 0 is the single service just set.
                find(panel.getWorkgroupDiscoveryTreePanel(), JTree.class).setSelectionRow(0);
                // an edit on the page
                wrapper.dirty(null);
                // The click is queued so this call can return before Apply to many opens its
                // dialog; a modal dialog opened inside invokeAndWait would keep the test thread
                // waiting.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        panel.getApplyToManyButton().doClick();
                    }
                });
                return null;
            }
        });
        // the services to apply to: the selected one is checked
        JDialog choice = awaitDialog(JCheckBox.class, null);
        // The first choice dialog is excluded here, so only a newly shown one satisfies the check.
        pressOk(choice);
        // its update fails: it is offered again
        assertNotNull(awaitDialog(JCheckBox.class, choice));
    }

    private static JDialog awaitDialog(final Class<? extends Component> with, final JDialog other) throws Exception {
        // Gives up after ten seconds and returns null.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            JDialog dialog = SwingTask.invokeAndWait(new Callable<JDialog>() {
                public JDialog call() {
                    for (Window w : Window.getWindows()) {
                        // Matches only showing dialogs other than the excluded one that contain a
                        // component of the given type.
                        if (w instanceof JDialog && w != other && w.isShowing() && find((JDialog) w, with) != null) {
                            return (JDialog) w;
                        }
                    }
                    return null;
                }
            });
            if (dialog != null) {
                return dialog;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void pressOk(final JDialog dialog) throws Exception {
        SwingTask.invokeAndWait(new Callable<Void>() {
            public Void call() {
                for (final AbstractButton button : findAll(dialog, AbstractButton.class)) {
                    // Matching depends on the look-and-feel's OK text. The click is queued so the
                    // caller is not held by any modal dialog it opens.
                    if (UIManager.getString("OptionPane.okButtonText").equals(button.getText())) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                button.doClick();
                            }
                        });
                    }
                }
                return null;
            }
        });
    }

    /**
     * Returns the first match in depth-first order, a component before its own children, or null
     * when nothing matches.
     */
    private static <T> T find(Container root, Class<T> type) {
        List<T> all = findAll(root, type);
        return all.isEmpty() ? null : all.get(0);
    }

    private static <T> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            // Swing components are all Containers, so the search descends into every one; a
            // container without children adds nothing.
            if (c instanceof Container) {
                found.addAll(findAll((Container) c, type));
            }
        }
        return found;
    }
}
