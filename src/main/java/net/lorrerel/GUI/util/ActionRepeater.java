package net.lorrerel.GUI.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import net.lorrerel.GUI.preview.JPreview;

/**
 * Replays a mouse event that was refused earlier: tries again to start editing the preview cell
 * under it.
 */
public class ActionRepeater implements ActionListener {

    private final JPreview preview;

    private final MouseEvent event;

    public ActionRepeater(JPreview preview, MouseEvent event) {
        this.preview = preview;
        this.event = event;
    }

    public void actionPerformed(ActionEvent e) {
        // The stored point is looked up again when this fires, so the cell under it now is edited;
        // -1 means no cell and nothing happens.
        int index = preview.getIndexForPoint(event.getPoint());
        if (index != -1)
            preview.startEditingAt(index);
    }
}
