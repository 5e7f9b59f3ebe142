/*
 * Builds a Swing panel with a toolbar of annotation actions above an ImageAnnotationScrollPane,
 * which wraps the given worker and image handler. The constructor creates each action against the
 * scroll pane and wraps it in a button. It puts the five tool toggles in one ButtonGroup and syncs
 * the initial tool, zoom label and colour from the scroll pane. It then registers window-wide
 * hotkeys and adds listeners that keep the buttons in step with later changes. handleButtonStates
 * is the single place that enables or disables the editing actions by annotation visibility, and
 * the constructor, the space hotkey and the visibility button all call it. dispose undoes the
 * hotkeys, disposes the scroll pane and clears every reference, once only.
 */
package net.lorrerel.GUI.annotation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.annotation.actions.DeleteAllScribblesAction;
import net.lorrerel.GUI.annotation.actions.DeleteSelectedScribbleAction;
import net.lorrerel.GUI.annotation.actions.SetSelectedColorAction;
import net.lorrerel.GUI.annotation.actions.SetToolMoveAction;
import net.lorrerel.GUI.annotation.actions.SetToolPanAction;
import net.lorrerel.GUI.annotation.actions.SetToolPolyAction;
import net.lorrerel.GUI.annotation.actions.SetToolTextAction;
import net.lorrerel.GUI.annotation.actions.SetToolZoomAction;
import net.lorrerel.GUI.annotation.actions.SetZoomAction;
import net.lorrerel.GUI.annotation.actions.ToggleAnnotationVisibilityAction;
import net.lorrerel.GUI.components.ImagePainterPanel;
import net.lorrerel.GUI.components.NodeActionButton;
import net.lorrerel.GUI.components.NodeActionToggleButton;
import net.lorrerel.common.Log;
import net.lorrerel.common.ResourceUtilities;

/**
 * A <code>ImageAnnotationPanel</code> gives the application a interactive possibility to handle
 * user drawn annotations inside the image the ImageAnnotationPanel is showing.
 * Its gathers several components: <code>ImageAnnotationScrollPane</code> and action <code>Buttons</code> for
 * scaling and editing the annotations.
 *
 * @see net.lorrerel.GUI.annotation.ImageAnnotationScrollPane
 */
public class ImageAnnotationPanel extends JPanel {

    /**
     * The scroll pane that every action, hotkey and listener in this panel acts on; it is created
     * in the constructor and disposed together with the panel.
     */
    ImageAnnotationScrollPane imageScrollPane = null;

    NodeActionButton buttonToolVisibility = null;
    /**
     * The zoom, move, poly, text and pan toggles are the members of toolButtonGroup, so at most
     * one of them is selected at a time.
     */
    NodeActionToggleButton buttonToolZoom = null;

    NodeActionToggleButton buttonToolMove = null;
    NodeActionToggleButton buttonToolPoly = null;
    NodeActionToggleButton buttonToolText = null;
    NodeActionToggleButton buttonToolPan = null;

    NodeActionButton buttonZoom = null;

    NodeActionButton buttonToolColor = null;
    NodeActionButton buttonToolDelete = null;
    NodeActionButton buttonToolDeleteAll = null;

    /**
     * Holds the five tool toggles; selecting one in code through setSelected(true) deselects the
     * others.
     */
    ButtonGroup toolButtonGroup = null;

    /**
     * Holds a reference to this panel; it is set first in the constructor and cleared in dispose.
     */
    Component thisComponent = null;

    /**
     * Guards dispose so that its work runs only on the first call.
     */
    boolean isDisposed = false;

    JToolBar annotationsToolBar = null;

    /**
     * The actions are kept as fields because the hotkey handlers and handleButtonStates call them
     * or change their enabled state after construction.
     */
    ToggleAnnotationVisibilityAction toggleVisibilityAction = null;
    SetToolZoomAction setToolZoomAction = null;
    SetZoomAction setZoomAction = null;
    SetToolMoveAction setToolMoveAction = null;
    SetToolPanAction setToolPanAction = null;
    SetToolPolyAction setToolPolyAction = null;
    SetToolTextAction setToolTextAction = null;
    SetSelectedColorAction setScribbleColorAction = null;
    DeleteSelectedScribbleAction deleteSelectedScribbleAction = null;
    DeleteAllScribblesAction deleteAllScribblesAction = null;

    /**
     * creates an ImageAnnotationPanel.
     *
     * @param worker <code>AnnotationWorker</code>, from which the scribblings are read from
     * @param imageHandler handler providing the shown image
     *
     * @see net.lorrerel.GUI.annotation.AnnotationWorker
     */
    public ImageAnnotationPanel(AnnotationWorker worker, ImagePainterPanel.ImageHandler imageHandler) throws IOException {
        thisComponent = this;

        annotationsToolBar = new JToolBar();
        annotationsToolBar.setRollover(true);

        // The scroll pane is created before any action, because each action constructor below
        // receives it.
        imageScrollPane = new ImageAnnotationScrollPane(worker, imageHandler);

        setLayout(new BorderLayout());
        setOpaque(false);

        add(annotationsToolBar, BorderLayout.NORTH);
        add(imageScrollPane, BorderLayout.CENTER);

        toggleVisibilityAction = new ToggleAnnotationVisibilityAction(imageScrollPane, "images/annotations/icon_annotations_enabled.gif", 0); // NON-NLS //$NON-NLS-1$
        // The visibility toggle is enabled only when the worker reports that scribbles can be
        // edited.
        toggleVisibilityAction.setEnabled(worker.isEditable());
        buttonToolVisibility = new NodeActionButton(toggleVisibilityAction);

        // Annotations start visible exactly when the visibility toggle is enabled, so a worker
        // reporting false starts with hidden annotations and a toggle that cannot show them.
        imageScrollPane.setAnnotationsVisible(toggleVisibilityAction.isEnabled());

        setToolZoomAction = new SetToolZoomAction(imageScrollPane, "images/annotations/icon_zoom.gif", 0); // NON-NLS //$NON-NLS-1$
        setToolZoomAction.setEnabled(true);
        buttonToolZoom = new NodeActionToggleButton(setToolZoomAction);

        setZoomAction = new SetZoomAction(imageScrollPane);
        setZoomAction.setEnabled(true);
        buttonZoom = new NodeActionButton(setZoomAction);
        // This text is only a placeholder; it is replaced with the scroll pane's actual zoom
        // further down in the constructor.
        buttonZoom.setText("100%"); // NON-NLS //$NON-NLS-1$
        setZoomAction.setOrientation(buttonZoom);
        buttonZoom.setIcon(ResourceUtilities.loadIconResource("images/annotations/icon_small_arrow_down.gif")); // NON-NLS //$NON-NLS-1$
        // With the text on the left, the small arrow icon sits to the right of the percentage.
        buttonZoom.setHorizontalTextPosition(SwingConstants.LEFT);

        setToolMoveAction = new SetToolMoveAction(imageScrollPane, "images/annotations/icon_move.gif", 0); // NON-NLS //$NON-NLS-1$
        setToolMoveAction.setEnabled(true);
        buttonToolMove = new NodeActionToggleButton(setToolMoveAction);

        setToolPanAction = new SetToolPanAction(imageScrollPane, "images/annotations/icon_pan.gif", 0); // NON-NLS //$NON-NLS-1$
        setToolPanAction.setEnabled(true);
        buttonToolPan = new NodeActionToggleButton(setToolPanAction);

        setToolPolyAction = new SetToolPolyAction(imageScrollPane, "images/annotations/icon_poly.gif", 0); // NON-NLS //$NON-NLS-1$
        setToolPolyAction.setEnabled(true);
        buttonToolPoly = new NodeActionToggleButton(setToolPolyAction);

        setToolTextAction = new SetToolTextAction(imageScrollPane, "images/annotations/icon_text.gif", 0); // NON-NLS //$NON-NLS-1$
        setToolTextAction.setEnabled(true);
        buttonToolText = new NodeActionToggleButton(setToolTextAction);

        setScribbleColorAction = new SetSelectedColorAction(imageScrollPane, "images/annotations/icon_color.gif", 0); // NON-NLS //$NON-NLS-1$
        setScribbleColorAction.setEnabled(true);
        buttonToolColor = new NodeActionButton(setScribbleColorAction);
        setScribbleColorAction.setOrientation(buttonToolColor);

        // The two delete actions are not enabled here; handleButtonStates sets their state from
        // the visibility, the selection and the selectable scribbles.
        deleteSelectedScribbleAction = new DeleteSelectedScribbleAction(imageScrollPane, "images/annotations/icon_delete.gif", 0);
        buttonToolDelete = new NodeActionButton(deleteSelectedScribbleAction);

        deleteAllScribblesAction = new DeleteAllScribblesAction(imageScrollPane, "images/annotations/icon_delete_all.gif", 0);
        buttonToolDeleteAll = new NodeActionButton(deleteAllScribblesAction);

        // Toolbar order: visibility, then zoom tool, zoom menu and pan, then the drawing tools and
        // colour, then the two delete buttons, split into groups by separators.
        annotationsToolBar.setFloatable(false);
        annotationsToolBar.addSeparator();
        annotationsToolBar.add(buttonToolVisibility);
        annotationsToolBar.addSeparator();
        annotationsToolBar.add(buttonToolZoom);
        annotationsToolBar.add(buttonZoom);
        annotationsToolBar.add(buttonToolPan);
        annotationsToolBar.addSeparator();
        annotationsToolBar.add(buttonToolPoly);
        annotationsToolBar.add(buttonToolMove);
        annotationsToolBar.add(buttonToolText);
        annotationsToolBar.add(buttonToolColor);
        annotationsToolBar.addSeparator();
        annotationsToolBar.add(buttonToolDelete);
        annotationsToolBar.add(buttonToolDeleteAll);
        annotationsToolBar.setBorder(new EmptyBorder(0, 0, 0, 0));

        // Only the five tool toggles join the group; the visibility, zoom menu, colour and delete
        // buttons are plain buttons outside it.
        toolButtonGroup = new ButtonGroup();
        toolButtonGroup.add(buttonToolZoom);
        toolButtonGroup.add(buttonToolMove);
        toolButtonGroup.add(buttonToolPan);
        toolButtonGroup.add(buttonToolPoly);
        toolButtonGroup.add(buttonToolText);

        // tool ids: 1 polygon, 2 text, 3 move, 4 zoom, 5 pan
        switch (imageScrollPane.getSelectedTool()) {
            // Selects the toggle that matches the scroll pane's current tool, so the toolbar
            // starts consistent with it; any other tool id leaves no toggle selected.
            case ImageAnnotationScrollPane.ANNOTATION_TOOL_POLY: {
                buttonToolPoly.setSelected(true);
                break;
            }
            case ImageAnnotationScrollPane.ANNOTATION_TOOL_TEXT: {
                buttonToolText.setSelected(true);
                break;
            }
            case ImageAnnotationScrollPane.ANNOTATION_TOOL_MOVE: {
                buttonToolMove.setSelected(true);
                break;
            }
            case ImageAnnotationScrollPane.ANNOTATION_TOOL_ZOOM: {
                buttonToolZoom.setSelected(true);
                break;
            }
            case ImageAnnotationScrollPane.ANNOTATION_TOOL_PAN: {
                buttonToolPan.setSelected(true);
            }
        }

        // initialization of the button's state
        handleButtonStates(imageScrollPane.isAnnotationsVisible());

        // The factor is scaled to a percentage and truncated, with a floor of 1: a factor of 1.5
        // shows " 150%", 0.333 shows " 33%", and 0.004 would give 0 and is raised to " 1%".
        int zoomFactor = (int)(imageScrollPane.getZoomFactor() * 100);
        if (zoomFactor < 1) {
            zoomFactor = 1;
        }
        String zoom = " " + Integer.toString(zoomFactor) + "%"; // NON-NLS //$NON-NLS-1$ //$NON-NLS-2$
        buttonZoom.setText(zoom);
        // Syncs the colour shown by the colour action with the scroll pane's current scribble
        // colour.
        setScribbleColorAction.setColor(imageScrollPane.getColor());

        /* CREATE HOTKEYS */

        // toggle showing scribbles
        registerKeyboardAction(new AbstractAction() {
            // The space hotkey does nothing while the visibility toggle is disabled. Otherwise it
            // runs the toggle and then reads the new visibility back, so the button states match
            // whatever state the toggle produced.
            public void actionPerformed(ActionEvent e) {
                if (!toggleVisibilityAction.isEnabled()) {
                    return;
                }
                toggleVisibilityAction.actionPerformed(e);
                try {
                    handleButtonStates(imageScrollPane.isAnnotationsVisible());
                }
                catch (IOException ex) {
                    // handleButtonStates declares IOException; a failure here is only written to
                    // the debug log, and the visibility change itself remains.
                    Log.writeDebug(ex.getMessage());
                }
            }
        }, KeyStroke.getKeyStroke("SPACE"), WHEN_IN_FOCUSED_WINDOW); // NON-NLS //$NON-NLS-1$

        // delete scribble
        unregisterKeyboardAction((KeyStroke)UIManager.get("Component.deleteKey"));
        // The platform delete key is unbound just before, so that this binding replaces any
        // earlier one for the same key. Deletion runs only while annotations are visible.
        registerKeyboardAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (imageScrollPane.isAnnotationsVisible()) {
                    deleteSelectedScribbleAction.actionPerformed(e);
                }
            }
        }, (KeyStroke)UIManager.get("Component.deleteKey"), WHEN_IN_FOCUSED_WINDOW); // NON-NLS //$NON-NLS-1$

        // The b, m and t hotkeys skip their action when it is disabled, which handleButtonStates
        // does while annotations are hidden.
        registerKeyboardAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (!setToolPolyAction.isEnabled()) {
                    return;
                }
                setToolPolyAction.actionPerformed(e);
                // Calling the action directly does not touch the toolbar, so the matching toggle
                // is selected by hand, and the group deselects the others.
                buttonToolPoly.setSelected(true);
            }
        }, KeyStroke.getKeyStroke('b'), WHEN_IN_FOCUSED_WINDOW); // NON-NLS //$NON-NLS-1$

        registerKeyboardAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (!setToolMoveAction.isEnabled()) {
                    return;
                }
                setToolMoveAction.actionPerformed(e);
                buttonToolMove.setSelected(true);
            }
        }, KeyStroke.getKeyStroke('m'), WHEN_IN_FOCUSED_WINDOW); // NON-NLS //$NON-NLS-1$

        registerKeyboardAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (!setToolTextAction.isEnabled()) {
                    return;
                }
                setToolTextAction.actionPerformed(e);
                buttonToolText.setSelected(true);
            }
        }, KeyStroke.getKeyStroke('t'), WHEN_IN_FOCUSED_WINDOW); // NON-NLS //$NON-NLS-1$

        // Pan and zoom hotkeys need no enabled check, because handleButtonStates never disables
        // these two actions.
        registerKeyboardAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                setToolPanAction.actionPerformed(e);
                buttonToolPan.setSelected(true);
            }
        }, KeyStroke.getKeyStroke('h'), WHEN_IN_FOCUSED_WINDOW); // NON-NLS //$NON-NLS-1$

        registerKeyboardAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                setToolZoomAction.actionPerformed(e);
                buttonToolZoom.setSelected(true);
            }
        }, KeyStroke.getKeyStroke('z'), WHEN_IN_FOCUSED_WINDOW); // NON-NLS //$NON-NLS-1$

        // Keys 1, 2 and 3 set zoom factors 1, 2 and 4, so key 3 means 400%; the zoom button's
        // label follows through the zoom factor listener.
        registerKeyboardAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                imageScrollPane.setZoomFactor(1.0F);
            }
        }, KeyStroke.getKeyStroke('1'), WHEN_IN_FOCUSED_WINDOW); // NON-NLS //$NON-NLS-1$

        registerKeyboardAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                imageScrollPane.setZoomFactor(2.0F);
            }
        }, KeyStroke.getKeyStroke('2'), WHEN_IN_FOCUSED_WINDOW); // NON-NLS //$NON-NLS-1$

        registerKeyboardAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                imageScrollPane.setZoomFactor(4.0F);
            }
        }, KeyStroke.getKeyStroke('3'), WHEN_IN_FOCUSED_WINDOW); // NON-NLS //$NON-NLS-1$

        /*
         * listener for modificating the annotations visibillity.
         * if the annotations are not visible, some actions (e.g. creating new scribblings), have to be put out of action
         * if the annotations are visible, all the actions which normally work can be used.
         */

        buttonToolVisibility.addActionListener(new ActionListener() {
            // Unlike the space hotkey, which reads visibility after toggling, this listener passes
            // the negation of the visibility it reads, so it expects to see the state from before
            // the toggle.
            public void actionPerformed(ActionEvent e) {
                try {
                    handleButtonStates(!imageScrollPane.isAnnotationsVisible());
                }
                catch (IOException ex) {
                    Log.writeDebug(ex.getMessage());
                }
            }
        });

        /*
         * listener for modificating the current zoom value
         * any change is reflected by the value displayed in the zoom Button.
         */
        imageScrollPane.addZoomFactorListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent e) {
                // The new value is unboxed as a Float and converted with the same truncation and
                // floor of 1 as in the constructor.
                int zoomFactor = (int)(((Float)e.getNewValue()).floatValue() * 100);
                if (zoomFactor < 1) {
                    zoomFactor = 1;
                }
                // In auto zoom the label shows the localized auto text instead of the percentage,
                // even though the percentage has been computed.
                if (imageScrollPane.isAutoZoom()) {
                    buttonZoom.setText(" " + GuiLocalization.getInstance().getString("net.lorrerel.GUI.annotation.actions.SetZoomAction.actionPerformed.item.auto") + " "); // NON-NLS //$NON-NLS-1$ //$NON-NLS-2$
                }
                else {
                    buttonZoom.setText(" " + Integer.toString(zoomFactor) + "%"); // NON-NLS //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        });

        /*
         * checks, if a Scribbling is selected. If not, it disables the "delete scribble" action
         */

        imageScrollPane.addSelectedScribbleListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent e) {
                // Delete-selected is enabled exactly when the new selected scribble is not null;
                // this listener does not check whether annotations are visible.
                if (e.getNewValue() == null) {
                    deleteSelectedScribbleAction.setEnabled(false);
                }
                else {
                    deleteSelectedScribbleAction.setEnabled(true);
                }
            }
        });

        imageScrollPane.addSelectableScribblesListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent e) {
                // Only Boolean values change delete-all; a null or non-Boolean value leaves its
                // enabled state as it was.
                if ((e.getNewValue() != null) && (e.getNewValue() instanceof Boolean)) {
                    deleteAllScribblesAction.setEnabled((Boolean)e.getNewValue());
                }
            }
        });

    }

    /**
     * @param state return of boolean function <code>isAnnotationsVisible()</code>
     */
    public void handleButtonStates(boolean state) throws IOException {
        // Pass false when annotations are hidden and true when they are shown. All fields must
        // still be set, so this must not be called after dispose. The pan and zoom tool actions
        // keep their state in both branches.
        if (!state) {
            setToolMoveAction.setEnabled(false);
            setToolPolyAction.setEnabled(false);
            setToolTextAction.setEnabled(false);
            setScribbleColorAction.setEnabled(false);
            deleteAllScribblesAction.setEnabled(false);
            deleteSelectedScribbleAction.setEnabled(false);
            toggleVisibilityAction.setIcon("images/annotations/icon_annotations_disabled.gif"); // NON-NLS //$NON-NLS-1$
            // switch to the zoom tool unless zoom (4) or pan (5) is already selected
            if ((imageScrollPane.getSelectedTool() != ImageAnnotationScrollPane.ANNOTATION_TOOL_ZOOM) && (imageScrollPane.getSelectedTool() != ImageAnnotationScrollPane.ANNOTATION_TOOL_PAN)) {
                // A synthetic event with the command "zoom" drives the zoom tool action directly,
                // and the zoom toggle is selected by hand, so the toolbar matches the tool that is
                // now active.
                ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "zoom"); // NON-NLS //$NON-NLS-1$
                setToolZoomAction.actionPerformed(e);
                buttonToolZoom.setSelected(true);
            }
        }
        else {
            // When annotations are shown, the drawing, move and colour tools come back. The two
            // delete actions depend on the scroll pane's current state: delete-selected needs a
            // selected scribble, and delete-all follows isSelectableScribbles.
            setToolMoveAction.setEnabled(true);
            setToolPolyAction.setEnabled(true);
            setToolTextAction.setEnabled(true);
            setScribbleColorAction.setEnabled(true);
            if (imageScrollPane.getSelectedScribble() != null) {
                deleteSelectedScribbleAction.setEnabled(true);
            }
            else {
                deleteSelectedScribbleAction.setEnabled(false);
            }
            deleteAllScribblesAction.setEnabled(imageScrollPane.isSelectableScribbles());
            toggleVisibilityAction.setIcon("images/annotations/icon_annotations_enabled.gif"); // NON-NLS //$NON-NLS-1$
        }
    }

    /**
     * Frees resources of the <code>ImageAnnotationPanel</code>.
     * @see net.lorrerel.GUI.annotation.ImageAnnotationScrollPane#dispose
     */
    public void dispose() {
        // A second call finds isDisposed already true and does nothing, so the scroll pane is
        // disposed only once.
        if (!isDisposed) {
            isDisposed = true;
            // Removes every keystroke that the constructor bound with WHEN_IN_FOCUSED_WINDOW, so
            // no hotkey handler can reach the fields cleared below.
            unregisterKeyboardAction(KeyStroke.getKeyStroke("SPACE")); // NON-NLS //$NON-NLS-1$
            unregisterKeyboardAction((KeyStroke)UIManager.get("Component.deleteKey")); // NON-NLS //$NON-NLS-1$
            unregisterKeyboardAction(KeyStroke.getKeyStroke('b'));
            unregisterKeyboardAction(KeyStroke.getKeyStroke('m'));
            unregisterKeyboardAction(KeyStroke.getKeyStroke('t'));
            unregisterKeyboardAction(KeyStroke.getKeyStroke('h'));
            unregisterKeyboardAction(KeyStroke.getKeyStroke('z'));
            unregisterKeyboardAction(KeyStroke.getKeyStroke('1'));
            unregisterKeyboardAction(KeyStroke.getKeyStroke('2'));
            unregisterKeyboardAction(KeyStroke.getKeyStroke('3'));
            // The scroll pane is disposed before its reference is dropped. Every field used by the
            // actions and listeners is then set to null.
            imageScrollPane.dispose();
            imageScrollPane = null;

            buttonToolPan = null;
            buttonZoom = null;

            buttonToolMove = null;
            buttonToolVisibility = null;
            buttonToolPoly = null;
            buttonToolText = null;
            buttonToolColor = null;
            buttonToolDelete = null;
            buttonToolDeleteAll = null;

            toolButtonGroup = null;
            thisComponent = null;
            annotationsToolBar = null;

            toggleVisibilityAction = null;
            setToolZoomAction = null;
            setZoomAction = null;
            setToolMoveAction = null;
            setToolPanAction = null;
            setToolPolyAction = null;
            setToolTextAction = null;
            setScribbleColorAction = null;
            deleteSelectedScribbleAction = null;
            deleteAllScribblesAction = null;
        }
    }
}
