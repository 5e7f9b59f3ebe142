/*
 * Implements a tabbed pane that takes part in the platform drag-and-drop layer. An inner listener
 * is registered with PlatformManager in addNotify and disposed and unregistered in removeNotify.
 * While registered, it forwards each drag event to at most one external PlatformDragListener, or
 * rejects the event when none is set. It also selects a tab once a drag has rested over that tab's
 * header for a delay. Hit testing is redirected into the selected tab's children, and
 * per-component tab actions are kept in the UI delegate when it is an AvidTabbedPaneUI.
 */
package net.lorrerel.GUI.components;

import com.dratetro.ui.ExtendedTabbedPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TooManyListenersException;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.Timer;

import net.lorrerel.GUI.platf.avid.AvidTabbedPaneUI;
import net.lorrerel.platform.PlatformDragEvent;
import net.lorrerel.platform.PlatformDragGestureListener;
import net.lorrerel.platform.PlatformDragListener;
import net.lorrerel.platform.PlatformManager;

public class DnDTabbedPane extends ExtendedTabbedPane {
    /**
     * Delay in milliseconds before a hovered tab is selected. It is read only once, when the inner
     * listener builds its timer during construction, so later changes leave that timer at its old
     * delay.
     */
    protected int TAB_CHANGE_DELAY_TIME = 500;
    private InternalPlatformDragListener internalDragListener;

    private final Map<Component, List<Action>> actionMap = new HashMap<Component, List<Action>>();

    public DnDTabbedPane( int tabPlacement ) {
        super( tabPlacement );
        initDefaults();
    }

    public DnDTabbedPane() {
        initDefaults();
    }

    private void initDefaults() {
        // Built once per pane through the overridable factory; every drop and delayed tab switch
        // goes through this one instance.
        internalDragListener = createInternalPlatformDragListener();
    }

    /**
     * If exists tab under point x, y, then returns child in tab, which
     * located at this point. If in tab no elements, returns component
     * in tab. Else returns DnDTabbedPane.
     */
    public Component findComponentAt( int x, int y ) {
        // Delegates to getComponentAt, so the selected-tab rule below applies to both overloads.
        return getComponentAt( x, y );
    }

    @Override
    public Component getComponentAt( int x, int y ) {

         // Points outside the pane's own bounds give null rather than the pane.
         if ( !contains( x, y ) ) {                         
             return null;
         }

         // Only the selected tab is searched, and x, y are translated into the coordinates of that
         // child before its children are searched.
         Component tab = getSelectedComponent();
         Component comp = null;
   
         if ( tab != null ) {
             if ( tab instanceof Container ) {
                 // The point is made relative to the child: with the tab at (0, 25), a query at
                 // (10, 40) searches the child at (10, 15).
                 comp = ( ( Container )tab ).getComponentAt( x - tab.getX(), y - tab.getY() );
             }
             // When no child lies at the point, the selected tab itself is the result.
             if ( comp == null ) {
                 comp = tab;
             }
         } else {
             // With no selected tab, the pane itself is returned.
             comp = this;
         }

         return comp;
     }

    public Component findComponentAt( Point p ) {
        return findComponentAt( p.x, p.y );
    }

    /**
     * Adds a PlatformDragListener to this component.
     * Throws a TooManyListenerExceptions if a listener has already been added
     * @param dragListener PlatformDragListener
     */
    public void addDropTargetListener( PlatformDragListener dragListener ) throws TooManyListenersException {
        // Only one listener is held; a second add throws TooManyListenersException until the first
        // is removed.
        internalDragListener.addDropTargetListener( dragListener );
    }

    /**
     * Removes the specified PlatformDragListener from this component.
     * @param dragListener PlatformDragListener
     */
    public void removeDropTargetListener( PlatformDragListener dragListener ) {
         internalDragListener.removeDropTargetListener( dragListener );
    }


    /**
     * Adds a PlatformDragGestureListener to this component.
     * @param l PlatformDragGestureListener
     */
    public void addDragGestureListener( PlatformDragGestureListener l ) throws TooManyListenersException {
        // Gesture listeners go straight to PlatformManager for this pane and bypass the inner
        // listener.
        PlatformManager.addDragGestureListener( this, l );
    }

    /**
     * Removes the specified PlatformDragGestureListener from this component.
     * @param l PlatformDragGestureListener
     */
    public void removeDragGestureListener( PlatformDragGestureListener l ) {
        PlatformManager.removeDragGestureListener( this, l );
    }

    @Override
    public void removeNotify( ) {
        // Disposing first stops a pending timer, so no tab switch fires after the pane leaves the
        // hierarchy.
        internalDragListener.dispose();
        PlatformManager.removeDropTargetListener( this, internalDragListener );
        super.removeNotify();
    }

    @Override
    public void addNotify() {
        try {
            // A TooManyListenersException from registration is ignored, so super.addNotify still
            // runs.
            PlatformManager.addDropTargetListener( this, internalDragListener );            
        } catch( TooManyListenersException ex ) {}
        super.addNotify();
    }

    public void insertTab(String title, Icon icon, Component component, String tip, int index, List<Action> actions) {
        super.insertTab(title, icon, component, tip, index);
        setActions(component, actions);
    }

    public void setActions(Component comp, List<Action> actions) {
        if(comp == null) {
            throw new NullPointerException("comp");
        }

        // Actions are stored only when the UI delegate is an AvidTabbedPaneUI; with any other UI
        // they are dropped and getActions returns null.
        if(getUI() instanceof AvidTabbedPaneUI) {
            ((AvidTabbedPaneUI)getUI()).setActions(comp, actions);
        }
    }

    public List<Action> getActions(Component comp) {
        if(comp == null) {
            throw new NullPointerException("comp");
        }

        if(getUI() instanceof AvidTabbedPaneUI) {
            return ((AvidTabbedPaneUI)getUI()).getActions(comp);
        }

        return null;
    }

    protected InternalPlatformDragListener createInternalPlatformDragListener() {
        return new InternalPlatformDragListener();
    }


    /**
     * Forwards drag events to the registered listener and selects the tab
     * the drag hovers over once the delay timer fires.
     */
    protected class InternalPlatformDragListener implements PlatformDragListener, ActionListener {
        private PlatformDragListener dragListener;
        /**
         * Index of the tab header under the drag, or -1 when the drag is over no header.
         */
        private int dragOverTabIndex = -1;
        private Timer delayTimer;

        private InternalPlatformDragListener() {
            // A non-repeating timer fires actionPerformed once per restart.
            delayTimer = new Timer( TAB_CHANGE_DELAY_TIME, this );
            delayTimer.setRepeats( false );
        }

        public void dragEnter( PlatformDragEvent e ) {
            if ( dragListener != null ) {
                dragListener.dragEnter( e );
            } else {
                // Without an external listener every drag is rejected.
                e.reject();
            }
        }

        public void dragExit( PlatformDragEvent e ) {
            // Stopping the timer keeps a drag that left the pane from switching tabs later.
            delayTimer.stop();
            if ( dragListener != null ) {
                dragListener.dragExit( e );
            }
        }

        public void dragOver( PlatformDragEvent e ) {
            Point p = e.getLocation();
            // Scans tab header bounds in pane coordinates. Moving from tab 0 onto tab 1 sets the
            // index to 1 and restarts the timer, so tab 1 is selected 500 ms later; further moves
            // inside tab 1 do not restart it.
            for ( int i = 0; i < getTabCount(); i++ ) {
                if ( getBoundsAt( i ).contains( p ) ) {
                    if ( dragOverTabIndex != i ) {
                        dragOverTabIndex = i;
                        delayTimer.restart();
                    }
                    break;
                } else if ( i == getTabCount() - 1 ) {
                    dragOverTabIndex = -1;
                }
            }

            if ( dragOverTabIndex == -1 ) {
                delayTimer.stop();
            }

            if ( dragListener != null ) {
                dragListener.dragOver( e );
            } else {
                e.reject();
            }
        }

        public void drop( PlatformDragEvent e ) {
            // Clearing the hover before forwarding keeps the timer from selecting a tab after the
            // drop.
            dragOverTabIndex = -1;
            delayTimer.stop();
            if ( dragListener != null ) {
                dragListener.drop( e );
            } else {
                e.reject();
            }
        }

        public void dropActionChanged( PlatformDragEvent e ) {
            if ( dragListener != null ) {
                dragListener.dropActionChanged( e );
            } else {
                e.reject();
            }
        }

        public void addDropTargetListener( PlatformDragListener d ) throws TooManyListenersException  {
            if ( dragListener != null ) {
                // Throws even when the same listener is added twice.
                throw new TooManyListenersException();
            }
            this.dragListener = d;
        }

        public void removeDropTargetListener( PlatformDragListener d ) {
            // Only the currently held instance is removed; any other argument is ignored.
            if ( dragListener == d ) {
                dragListener = null;
            }
        }

        /**
         * Runs on the event dispatch thread as a Swing Timer callback; resetting the index makes
         * the next hover start a fresh delay.
         */
        public void actionPerformed( ActionEvent e ) {
            if ( dragOverTabIndex != -1 ) {
                setSelectedIndex( dragOverTabIndex );
                dragOverTabIndex = -1;
            }
        }

        public void dispose() {
            dragOverTabIndex = -1;
            delayTimer.stop();
        }
    }

}
