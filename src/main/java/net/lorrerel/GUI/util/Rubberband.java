/*
 * Draws a selection rectangle over a container while the mouse is dragged, and reports its
 * progress to RubberbandListeners. A non-popup press calls anchor, which resets every point and
 * lets listeners veto through StretchVetoException. A drag calls stretch only after anchorSet is
 * true and the pointer has moved far enough. Release or click calls end. The band adds itself as a
 * child of the container. Its on-screen bounds are always derived from anchorPt and stretchedPt
 * through the overridden getBounds.
 */
package net.lorrerel.GUI.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.border.Border;

import net.lorrerel.GUI.events.RubberbandEvent;
import net.lorrerel.GUI.events.RubberbandListener;
import net.lorrerel.GUI.events.StretchVetoException;

public class Rubberband extends JComponent {

    /**
     * The container that was passed in. The mouse listeners are attached to it, and it is the
     * parent that gets repainted while stretching.
     */
    protected Component component; // region associated with this rubberband

    protected Point anchorPt = new Point(); // the anchor point
    /**
     * Latest drag position. Together with anchorPt it defines getBounds and the component's actual
     * bounds.
     */
    protected Point stretchedPt = new Point(); // the stretched point of the
    // rubberband
    protected Point lastPt = new Point(); // the last point of a rubberband
    protected Point endPt = new Point(); // the ending point of a rubberband

    protected boolean firstStretch = true; // is this the first time the rubber
    // band has been stretched?
    protected boolean anchorVetoed = false; // set when a listener vetoed the anchor
    /**
     * Captured at mouse press and passed unchanged into every event of that gesture.
     */
    protected int modifiers = 0; // the modifiers that occurred during the
    // rubberband motion
    protected boolean anchorSet = false;

    //------------------------------------------------------------
    public Rubberband(Container component) {
        // Uses RubberbandBorder's no-argument form, whose colours and alpha come from UIManager
        // keys.
        this(component, new RubberbandBorder());
    }

    public Rubberband(Container component, Border border) {
        this.component = component;

        component.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent event) {
                // A popup-trigger press does not anchor, so a context-menu press never starts a
                // band.
                if (!event.isPopupTrigger()) {
                    modifiers = event.getModifiers();
                    anchor(event.getPoint());
                }
            }

            public void mouseClicked(MouseEvent event) {
                // Only a band that became visible fires stretchEnded. A press and release without
                // a real drag just clears anchorSet. On a click, mouseReleased normally runs first
                // and has already hidden the band, so this end call is skipped.
                if (isVisible()) {
                    end(event.getPoint());
                }
                anchorSet = false;
            }

            public void mouseReleased(MouseEvent event) {
                if (isVisible()) {
                    end(event.getPoint());
                }
                anchorSet = false;
            }
        });

        component.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent event) {
                if (anchorSet) {
                    Point p = event.getPoint();
                    // The threshold applies only before the band is shown. For example, with the
                    // anchor at (10,10), a drag to (12,11) is ignored, while (13,11) starts the
                    // band because dx is 3. After that, every drag stretches.
                    if (!isVisible() && !shouldStart(p)) {
                        return;
                    }
                    stretch(p);
                }
            }
        });

        // Add this rubberband as a component to this container for rendering
        component.add(this);
        // Stays hidden until the first accepted drag, so an idle rubberband paints nothing.
        setVisible(false);

        setBorder(border);
        // Non-opaque, so only the border paints and the container content stays visible
        // underneath.
        setOpaque(false);

    }

    //------------------------------------------------------------
    public void addRubberbandListener(RubberbandListener l) {
        listenerList.add(RubberbandListener.class, l);
    }

    //------------------------------------------------------------
    public void removeRubberbandListner(RubberbandListener l) {
        listenerList.remove(RubberbandListener.class, l);
    }

    //------------------------------------------------------------
    protected boolean fireAnchorSetEvent() {
        try {
            RubberbandEvent event = null;
            Object[] listeners = listenerList.getListenerList();
            // Walk the list in pairs of Class/Listener
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == RubberbandListener.class) {
                    if (event == null) {
                        event = new RubberbandEvent(this,
                                anchorPt,
                                stretchedPt,
                                getBounds(),
                                getLastBounds(),
                                modifiers);
                    }
                    ((RubberbandListener) listeners[i + 1]).anchorSet(event);
                }
            }
            return false;
        } catch (StretchVetoException sve) {
            return true;
        }
    }

    //------------------------------------------------------------
    protected void fireStretchedEvent() {
        RubberbandEvent event = null;
        Object[] listeners = listenerList.getListenerList();
        // Walk the list in pairs of Class/Listener
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == RubberbandListener.class) {
                if (event == null) {
                    event = new RubberbandEvent(this,
                            anchorPt,
                            stretchedPt,
                            getBounds(),
                            getLastBounds(),
                            modifiers);
                }
                ((RubberbandListener) listeners[i + 1]).stretched(event);
            }
        }
    }

    //------------------------------------------------------------
    protected void fireStretchEndedEvent() {
        RubberbandEvent event = null;
        Object[] listeners = listenerList.getListenerList();
        // Walk the list in pairs of Class/Listener
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == RubberbandListener.class) {
                if (event == null) {
                    event = new RubberbandEvent(this,
                            anchorPt,
                            stretchedPt,
                            getBounds(),
                            getLastBounds(),
                            modifiers);
                }
                ((RubberbandListener) listeners[i + 1]).stretchEnded(event);
            }
        }
    }

    //------------------------------------------------------------
    public boolean isActive() {
        // True from the first accepted drag until end or the next anchor hides the band.
        return isVisible();
    }

    //-----------------------------------------------------------
    /**
     * to decide whether or not to start a rubberband.
     */
    protected boolean shouldStart(Point p) {
        // Starting requires the component to be enabled, the anchor not vetoed, and a move of at
        // least 3 pixels on either axis.
        return isEnabled() && !anchorVetoed
                && ((Math.abs(p.x - anchorPt.x) >= 3)
                || (Math.abs(p.y - anchorPt.y) >= 3));
    }

    //------------------------------------------------------------
    public void anchor(Point p) {
        // once you anchor the rubberband, treat it as a new band
        firstStretch = true;
        anchorSet = true;

        // Hides any band still shown from a previous gesture.
        setVisible(false);

        // reset the points
        anchorPt.x = stretchedPt.x = lastPt.x = p.x;
        anchorPt.y = stretchedPt.y = lastPt.y = p.y;

        // A veto does not clear anchorSet. Instead it makes shouldStart fail, so drags do nothing
        // until the next press.
        anchorVetoed = fireAnchorSetEvent();

    }

    //------------------------------------------------------------
    public void stretch(Point p) {

        // The first stretch of a gesture makes the band visible.
        if (!isShowing()) {
            setVisible(true);
        }

        // store the last position
        lastPt.x = stretchedPt.x;
        lastPt.y = stretchedPt.y;

        // set the new position
        stretchedPt.x = p.x;
        stretchedPt.y = p.y;

        fireStretchedEvent();

        // Repaint the parent
        Rectangle lastRect = getLastBounds();
        // Repaints the area of the previous rectangle in the parent, so the old frame is erased
        // before the band moves.
        getParent().repaint(lastRect.x, lastRect.y, lastRect.width, lastRect.height);

        // Because getBounds is overridden, this moves and resizes the component to the rectangle
        // spanned by anchorPt and stretchedPt.
        setBounds(getBounds());
    }

    //------------------------------------------------------------
    public void end(Point p) {
        // store the end position
        lastPt.x = endPt.x = p.x;
        // stretchedPt is left unchanged, so the stretchEnded event carries the last dragged
        // rectangle. Meanwhile getLastBounds now spans up to the release point.
        lastPt.y = endPt.y = p.y;

        // remove the rubberband
        setVisible(false);

        fireStretchEndedEvent();
    }

    //------------------------------------------------------------
    public java.awt.Rectangle getBounds() {
        // Normalises the two corners. For example, anchor (50,40) and stretched (20,60) give
        // Rectangle(20,40,30,20).
        return new Rectangle((
                stretchedPt.x < anchorPt.x) ? stretchedPt.x : anchorPt.x, (
                stretchedPt.y < anchorPt.y) ? stretchedPt.y : anchorPt.y,
                Math.abs(stretchedPt.x - anchorPt.x),
                Math.abs(stretchedPt.y - anchorPt.y));
    }

    //------------------------------------------------------------
    public Rectangle getLastBounds() {
        // Same normalisation as getBounds, but using the previous drag point lastPt.
        return new Rectangle((
                lastPt.x < anchorPt.x) ? lastPt.x : anchorPt.x, (
                lastPt.y < anchorPt.y) ? lastPt.y : anchorPt.y,
                Math.abs(lastPt.x - anchorPt.x),
                Math.abs(lastPt.y - anchorPt.y));
    }
}
