package com.dratetro.editor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dratetro.editor.ui.model.AnnotationTreeModel;
import com.dratetro.editor.ui.model.DefaultAnnotationModel;
import com.dratetro.editor.ui.model.SegmentBuilder;
import com.dratetro.editor.ui.model.SegmentValueMap;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The header of a segment in the annotation pane (the shot list's rows): its expand, move up,
 * move down and delete buttons show as icons of the editor look, and a click on one painted in the
 * row reaches the pane's action.
 */
public class SegmentHeaderButtonsTest {

    private DefaultAnnotationModel model;
    private JAnnotationPane pane;
    private Rectangle row;
    private Component header;

    /** Segments a and b in a pane of the editor look, and the header row of a and its bounds (EDT). */
    private void showSegments() {
        // Set before the editor look is installed, as in the model tests.
        System.setProperty("net.lorrerel.platform.PlatformManager.allowNative", "false");
        EditorUtils.installLookAndFeel();
        model = new DefaultAnnotationModel();
        model.createSegment(new SegmentBuilder(new SegmentValueMap("a"), 100).toContent());
        model.createSegment(new SegmentBuilder(new SegmentValueMap("b"), 100).toContent());
        pane = new JAnnotationPane(new AnnotationTreeModel(model));
        pane.setSize(400, 400);
        row = pane.getRowBounds(0);
        // Renderer component for segment a in row 0, unselected, expanded, not a leaf and without
        // focus.
        header = pane.getCellRenderer().getTreeCellRendererComponent(pane, model.getSegment(0), false, true, false, 0, false);
    }

    @Test
    public void headerButtonsShowTheirIcons() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                showSegments();
                Map<Object, AbstractButton> buttons = buttons(header, new HashMap<Object, AbstractButton>());
                // Each of the four header actions needs a button that has an icon.
                for (Object key : new Object[] {JAnnotationPane.TOGGLE_EXPANSION_STATE, JAnnotationPane.DELETE_SEGMENT_ACTION_KEY,
                        JAnnotationPane.MOVE_UP_SEGMENT_ACTION_KEY, JAnnotationPane.MOVE_DOWN_DELETE_SEGMENT_ACTION_KEY}) {
                    assertNotNull(key.toString(), buttons.get(key));
                    assertNotNull(key.toString(), buttons.get(key).getIcon());
                }
                // the upper chevron's apex sits at the top centre of the up icon; the down icon's
                // upper chevron leaves it open
                assertTrue(alphaAtTopCentre(buttons.get(JAnnotationPane.MOVE_UP_SEGMENT_ACTION_KEY).getIcon()) > 0);
                assertEquals(0, alphaAtTopCentre(buttons.get(JAnnotationPane.MOVE_DOWN_DELETE_SEGMENT_ACTION_KEY).getIcon()));
            }
        });
    }

    @Test
    public void moveDownButtonMovesTheSegment() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                showSegments();
                // The renderer gets the row's bounds and is laid out by hand so that its buttons
                // have real positions.
                header.setBounds(row);
                layout(header);
                AbstractButton down = buttons(header, new HashMap<Object, AbstractButton>()).get(JAnnotationPane.MOVE_DOWN_DELETE_SEGMENT_ACTION_KEY);
                // Centre of the down button in header coordinates; adding the row's origin gives
                // pane coordinates.
                Point p = SwingUtilities.convertPoint(down, down.getWidth() / 2, down.getHeight() / 2, header);
                // as shown: painted, which leaves the renderer out of the pane
                pane.paint(new BufferedImage(400, 400, BufferedImage.TYPE_INT_ARGB).createGraphics());
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                    // Press then release with button 1 at that point, as a click on the painted
                    // header.
                    pane.dispatchEvent(new MouseEvent(pane, id, System.currentTimeMillis(), 0, row.x + p.x, row.y + p.y, 1, false, MouseEvent.BUTTON1));
                }
                // a moved below b, so b comes first.
                assertEquals("b", model.getSegment(0).getValueMap().getName());
            }
        });
    }

    /** The buttons of the pane's actions under the component, by action key. */
    private static Map<Object, AbstractButton> buttons(Component c, Map<Object, AbstractButton> buttons) {
        // Only buttons whose action is an AnnotationPaneForwardAction are kept, keyed by its
        // action key; a later button with the same key replaces an earlier one.
        if (c instanceof AbstractButton && ((AbstractButton) c).getAction() instanceof AnnotationPaneForwardAction) {
            buttons.put(((AnnotationPaneForwardAction) ((AbstractButton) c).getAction()).getActionKey(), (AbstractButton) c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                buttons(child, buttons);
            }
        }
        return buttons;
    }

    /**
     * Lays out parents before children, so children are placed within their parents' final sizes.
     */
    private static void layout(Component c) {
        c.doLayout();
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                layout(child);
            }
        }
    }

    private static int alphaAtTopCentre(Icon icon) {
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        icon.paintIcon(null, image.createGraphics(), 0, 0);
        // Alpha of the middle column's pixel 4 rows from the top; >>> 24 takes the top byte of the
        // ARGB value, and 0 means transparent.
        return image.getRGB(icon.getIconWidth() / 2, 4) >>> 24;
    }
}
