/*
 * Wraps views in a DefaultNodeViewContainer and hosts it in a dialog, a frame or a popup menu. The
 * dialog and frame paths share initWindow, which puts the container into the window and registers
 * the window with WindowManager. Once the window is closed, initWindow's listener unregisters it
 * and destroys the container's views. The popup path only adds the container to the menu. main
 * runs a nested demo on the event dispatch thread: a frame button opens a modal dialog, whose
 * button opens a resizable popup holding a tree.
 */
package net.lorrerel.GUI.vcf;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.WindowManager;

public class WindowFactory {

    private WindowFactory() {
    }

    public static JDialog createDialogForViews(JComponent parent, View... views) {
        // The dialog is owned by the parent's Dialog or Frame ancestor when there is one, and is
        // ownerless otherwise.
        Window window = VCFUtilities.getWindowAncestor(parent);
        JDialog dialog;
        if (window instanceof Dialog) {
            dialog = new JDialog((Dialog) window);
        } else if (window instanceof Frame) {
            dialog = new JDialog((Frame) window);
        } else {
            dialog = new JDialog();
        }
        initWindow(dialog, false, views);
        return dialog;
    }

    public static JFrame createFrameForViews(View... views) {
        JFrame frame = new JFrame();
        initWindow(frame, true, views);
        return frame;
    }

    public static JPopupMenu createPopupForViews(JComponent parent, View... views) {
        JPopupMenu menu = new JPopupMenu();
        DefaultNodeViewContainer container = createDefaultContainer(views);
        menu.add(container);
        return menu;
    }

    private static void initWindow(Window window, boolean keepAlive, View... views) {
        final DefaultNodeViewContainer container = createDefaultContainer(views);
        // Swing windows take children through their content pane, while a plain AWT window
        // receives the container directly.
        if (window instanceof RootPaneContainer) {
            ((RootPaneContainer) window).getContentPane().add(container);
        } else {
            window.add(container);
        }
        WindowManager.getInstance().addWindow(window, keepAlive);

        // windowClosed arrives only once the window is disposed, so the views stay alive while a
        // window is merely hidden.
        window.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                WindowManager.getInstance().removeWindow(window);
                container.getModel().destroyViews();
            }
        });
    }

    private static DefaultNodeViewContainer createDefaultContainer(View... views) {
        // A null varargs array is rejected. An empty one yields a container with no views, and
        // views are added in the order given.
        if (views == null) {
            throw new NullPointerException("views");
        }

        DefaultNodeViewContainer container = new DefaultNodeViewContainer();
        for(View view : views) {
            container.getModel().addView(view);
        }

        return container;
    }

    public static void main(String... args) {
        try {
            // invokeAndWait runs the demo on the event dispatch thread and blocks main until it
            // returns; failures are only printed.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    String label = "frame";
                    viewTest(label);
                }
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private static void viewTest(String label) {
        View frameView = createView(label, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JDialog dialog =
                        createDialogForViews((JComponent) e.getSource(), createView("Dialog", new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                View view = new View();
                                JTree tree = new JTree();
                                view.getContentPane().add(tree);

                                final JComponent comp = (JComponent) e.getSource();
                                final JPopupMenu menu = createPopupForViews(comp, view);
                                menu.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));

                                PopupResizeListener l = new PopupResizeListener();
                                menu.addMouseListener(l);
                                menu.addMouseMotionListener(l);

                                // Each time the tree's size changes, the popup is resized to the
                                // tree's preferred size.
                                tree.addComponentListener(new ComponentAdapter() {
                                    public void componentResized(ComponentEvent e) {
                                        menu.setSize(tree.getPreferredSize());
                                    }
                                });

                                // getMousePosition is read once and returns null if the pointer
                                // has left the component; the popup then opens below it.
                                Point pos = comp.getMousePosition();
                                if (pos == null) {
                                    pos = new Point(0, comp.getHeight());
                                }
                                menu.show(comp, pos.x, pos.y);
                            }
                        }));
                // Because the dialog is modal, setVisible blocks this button's action until the
                // dialog closes.
                dialog.setModal(true);
                dialog.setVisible(true);
            }
        });
        createFrameForViews(frameView).setVisible(true);
    }

    /**
     * Lets the user change the popup's height by dragging from a 10-pixel band along its bottom
     * edge.
     */
    private static class PopupResizeListener extends MouseAdapter implements MouseMotionListener {

        private Point anchor;

        public void mousePressed(MouseEvent e) {
            if (isAnchor(e)) {
                anchor = e.getPoint();
            }
        }

        private boolean isAnchor(MouseEvent e) {
            JComponent popup = (JComponent) e.getSource();
            // For a popup 200 pixels high, presses at y from 191 through 199 count as the anchor
            // band.
            return e.getPoint().y > (popup.getSize().height - 10);
        }

        public void mouseReleased(MouseEvent e) {
            // Clearing the anchor ends resizing, so later drags do nothing until a new press lands
            // in the band.
            anchor = null;
        }

        public void mouseDragged(MouseEvent e) {
            if (anchor != null) {
                JComponent popup = (JComponent) e.getSource();
                // The change is measured from the press point, not from the previous drag event.
                // With an anchor at y 195, a drag event at y 205 gives diff -10 and takes 10
                // pixels off the current height.
                int diff = anchor.y - e.getY();
                Dimension size = popup.getSize();
                size.height += diff;
                popup.setSize(size);
            }
        }

        public void mouseMoved(MouseEvent e) {
            // Prints, on every move, whether the pointer is in the anchor band and where it is.
            System.out.println(isAnchor(e) + "  Mouse move: " + e.getPoint());
        }
    }

    private static View createView(String label, ActionListener listener) {
        View view = new View();
        view.setViewName(label);
        JButton button = new JButton(label);
        // The listener is optional; a null one leaves the button without an action.
        if (listener != null) {
            button.addActionListener(listener);
        }
        view.getContentPane().add(button);
        return view;
    }
}
