package net.lorrerel.GUI.dnd;

import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Timer;

/**
 * Drop target listener of a button: a drag that rests on the button for a moment presses it (for
 * example to bring up the view the drag is meant for). Nothing can be dropped on the button itself.
 */
public class PressButtonTargetListener extends DropTargetAdapter {

    /**
     * Milliseconds a drag must rest on the button before it is pressed.
     */
    private static final int DELAY = 700;

    private final Timer timer = new Timer(DELAY, null);

    private AbstractButton button;

    public PressButtonTargetListener() {
        // One press per entry onto the button.
        timer.setRepeats(false);
        timer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A button that is already selected is not clicked, so a resting drag cannot
                // toggle it off.
                if (button != null && button.isEnabled() && !button.isSelected())
                    button.doClick();
            }
        });
    }

    public void dragEnter(DropTargetDragEvent dtde) {
        Object component = dtde.getDropTargetContext().getComponent();
        button = component instanceof AbstractButton ? (AbstractButton) component : null;
        // Rejected so nothing is dropped here, while the drag events keep coming.
        dtde.rejectDrag();
        // Restarts the delay on every entry.
        timer.restart();
    }

    public void dragOver(DropTargetDragEvent dtde) {
        dtde.rejectDrag();
    }

    public void dragExit(java.awt.dnd.DropTargetEvent dte) {
        timer.stop();
        button = null;
    }

    public void drop(DropTargetDropEvent dtde) {
        timer.stop();
        dtde.rejectDrop();
    }
}
