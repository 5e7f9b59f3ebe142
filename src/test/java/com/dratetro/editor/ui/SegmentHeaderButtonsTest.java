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
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The header of a segment in the annotation pane (the shot list's rows) shows its expand, move up,
 * move down and delete buttons as icons of the editor look, the move up icon pointing up.
 */
public class SegmentHeaderButtonsTest {

    @Test
    public void headerButtonsShowTheirIcons() throws Exception {
        System.setProperty("net.lorrerel.platform.PlatformManager.allowNative", "false");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                EditorUtils.installLookAndFeel();
                DefaultAnnotationModel model = new DefaultAnnotationModel();
                model.createSegment(new SegmentBuilder(new SegmentValueMap("a"), 100).toContent());
                JAnnotationPane pane = new JAnnotationPane(new AnnotationTreeModel(model));
                Component header = pane.getCellRenderer().getTreeCellRendererComponent(pane, model.getSegment(0), false, true, false, 0, false);
                Map<Object, Icon> icons = new HashMap<Object, Icon>();
                collectIcons(header, icons);
                for (Object key : new Object[] {JAnnotationPane.TOGGLE_EXPANSION_STATE, JAnnotationPane.DELETE_SEGMENT_ACTION_KEY,
                        JAnnotationPane.MOVE_UP_SEGMENT_ACTION_KEY, JAnnotationPane.MOVE_DOWN_DELETE_SEGMENT_ACTION_KEY}) {
                    assertNotNull(key.toString(), icons.get(key));
                }
                // the upper chevron's apex sits at the top centre of the up icon; the down icon's
                // upper chevron leaves it open
                assertTrue(alphaAtTopCentre(icons.get(JAnnotationPane.MOVE_UP_SEGMENT_ACTION_KEY)) > 0);
                assertEquals(0, alphaAtTopCentre(icons.get(JAnnotationPane.MOVE_DOWN_DELETE_SEGMENT_ACTION_KEY)));
            }
        });
    }

    private static void collectIcons(Component c, Map<Object, Icon> icons) {
        if (c instanceof AbstractButton && ((AbstractButton) c).getAction() instanceof AnnotationPaneForwardAction) {
            icons.put(((AnnotationPaneForwardAction) ((AbstractButton) c).getAction()).getActionKey(), ((AbstractButton) c).getIcon());
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collectIcons(child, icons);
            }
        }
    }

    private static int alphaAtTopCentre(Icon icon) {
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        icon.paintIcon(null, image.createGraphics(), 0, 0);
        return image.getRGB(icon.getIconWidth() / 2, 4) >>> 24;
    }
}
