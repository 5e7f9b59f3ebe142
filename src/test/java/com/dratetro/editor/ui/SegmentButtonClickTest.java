package com.dratetro.editor.ui;

import static org.junit.Assert.assertEquals;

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

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A click on the move down button painted in a segment's header row moves that segment down.
 */
public class SegmentButtonClickTest {

    @Test
    public void moveDownButtonMovesTheSegment() throws Exception {
        System.setProperty("net.lorrerel.platform.PlatformManager.allowNative", "false");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                EditorUtils.installLookAndFeel();
                DefaultAnnotationModel model = new DefaultAnnotationModel();
                model.createSegment(new SegmentBuilder(new SegmentValueMap("a"), 100).toContent());
                model.createSegment(new SegmentBuilder(new SegmentValueMap("b"), 100).toContent());
                JAnnotationPane pane = new JAnnotationPane(new AnnotationTreeModel(model));
                pane.setSize(400, 400);
                Rectangle row = pane.getRowBounds(0);
                Component header = pane.getCellRenderer().getTreeCellRendererComponent(pane, model.getSegment(0), false, true, false, 0, false);
                header.setBounds(row);
                layout(header);
                AbstractButton down = button(header, JAnnotationPane.MOVE_DOWN_DELETE_SEGMENT_ACTION_KEY);
                Point p = SwingUtilities.convertPoint(down, down.getWidth() / 2, down.getHeight() / 2, header);
                // as shown: painted, which leaves the renderer out of the pane
                pane.paint(new BufferedImage(400, 400, BufferedImage.TYPE_INT_ARGB).createGraphics());
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                    pane.dispatchEvent(new MouseEvent(pane, id, System.currentTimeMillis(), 0, row.x + p.x, row.y + p.y, 1, false, MouseEvent.BUTTON1));
                }
                assertEquals("b", model.getSegment(0).getValueMap().getName());
            }
        });
    }

    private static void layout(Component c) {
        c.doLayout();
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                layout(child);
            }
        }
    }

    private static AbstractButton button(Component c, Object actionKey) {
        if (c instanceof AbstractButton && ((AbstractButton) c).getAction() instanceof AnnotationPaneForwardAction
                && ((AnnotationPaneForwardAction) ((AbstractButton) c).getAction()).getActionKey().equals(actionKey)) {
            return (AbstractButton) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                AbstractButton b = button(child, actionKey);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
