/*
 * Gives text components undo, redo and cancel keys through one UndoManager shared by every
 * registered component. The manager records edits of only one document at a time. Gaining focus
 * links it to that component's document, and losing focus or relinking drops the link and discards
 * the recorded edits, so history covers only the current focus session. The key listener acts only
 * when the manager follows the document of the component that received the key.
 */
package net.lorrerel.GUI.platf;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

public class TextComponentUndoHandler
{

    private static final UIManagerDefaultValues uiValues = new UIManagerDefaultValues( "TextComponentUndoHandler", JTextComponent.class );

    private static final TextComponentUndoHandler instance = new TextComponentUndoHandler();

    private final MyUndoManager undoManager;

    private TextComponentUndoHandler()
    {
        this.undoManager = new MyUndoManager();
    }

    /**
     * A component that already has focus gets no focusGained event, so it is linked at once.
     */
    public static void add( JTextComponent tc )
    {
        tc.addPropertyChangeListener( instance.pcl );
        tc.addKeyListener( instance.keyListener );
        tc.addFocusListener( instance.focusListener );
        if (tc.isFocusOwner()) {
            instance.undoManager.linkTo( tc );
        }
    }

    /**
     * Unlinks only if the manager follows this component's document, so removing a background
     * component leaves the focused one's history intact.
     */
    public static void remove( JTextComponent tc )
    {
        tc.removePropertyChangeListener( instance.pcl );
        tc.removeKeyListener( instance.keyListener );
        tc.removeFocusListener( instance.focusListener );
        instance.undoManager.unlinkFrom( tc.getDocument() );
    }


//-----------------------------------------------------------------------
//
// class MyUndoManager
//
//-----------------------------------------------------------------------

    final class MyUndoManager extends UndoManager {

        /**
         * The only document whose undoable edits are recorded; null while unlinked.
         */
        private Document actDocument = null;

        public void linkTo( JTextComponent tc ) {
            unlink();
            if (tc != null) {
                this.linkTo( tc.getDocument() );
            }
        }

        /**
         * Unlinking first discards the previous document's edits; a null document leaves the
         * manager unlinked.
         */
        public void linkTo( Document d ) {
            unlink();
            actDocument = d;
            if (actDocument != null) {
                actDocument.addUndoableEditListener( this );
            }
        }

        public boolean isLinkedTo( JTextComponent tc ) {
            if (tc != null) {
                return this.isLinkedTo( tc.getDocument() );
            }
            else {
                return false;
            }
        }

        public boolean isLinkedTo( Document d ) {
            // Compares by identity, so a component whose document was replaced no longer counts as
            // linked.
            return ( actDocument == d );
        }

        public void unlinkFrom( Document d ) {
            if (isLinkedTo( d )) {
                unlink();
            }
        }

        /**
         * Does nothing while unlinked; otherwise it stops listening and discards all edits, so no
         * undo can apply to another document.
         */
        private void unlink() {
            if (actDocument != null) {
                actDocument.removeUndoableEditListener( this );
                actDocument = null;
                discardAllEdits();
            }
        }
    }


    /**
     * Events from components without focus are ignored, so they cannot disturb the shared manager.
     * A document swap relinks to the new document, and a change of visible, enabled or editable
     * state throws the history away.
     */
    private final PropertyChangeListener pcl = new PropertyChangeListener() {
        public void propertyChange( PropertyChangeEvent e )
        {
            JTextComponent tc = (JTextComponent) e.getSource();
            if (!tc.isFocusOwner()) {
                return;
            }

            if (e.getPropertyName().equalsIgnoreCase( "document" )) {

		undoManager.linkTo((  Document) e.getNewValue() );
            }
            else if (e.getPropertyName().equalsIgnoreCase( "visible" ) ||
                e.getPropertyName().equalsIgnoreCase( "enabled" ) ||
                e.getPropertyName().equalsIgnoreCase( "editable" ))
            {

                undoManager.discardAllEdits();
            }
        }
    };


    private final FocusListener focusListener = new FocusListener() {
        public void focusGained(FocusEvent e) {
            if (e.getSource() instanceof JTextComponent) {
                JTextComponent tc = (JTextComponent) e.getSource();
                undoManager.linkTo( tc );
            }
        }

        public void focusLost( FocusEvent e ) {
            if (e.getSource() instanceof JTextComponent) {
                JTextComponent tc = (JTextComponent) e.getSource();
                undoManager.unlinkFrom( tc.getDocument() );
            }
        }

    };

    private final KeyListener keyListener = new KeyAdapter() {

        // Keys are read from the UI defaults on every key press, falling back to Ctrl+Z for undo,
        // Ctrl+Y for redo and Escape for cancel.
        private KeyStroke getKeyFromUI( String name, KeyStroke defaultValue ) {
           return (KeyStroke) uiValues.getValue( name, defaultValue );
        }

        private KeyStroke getUndoKey() {
            return getKeyFromUI( "undoKey", KeyStroke.getKeyStroke( KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK ) );
        }

        private KeyStroke getRedoKey() {
            return getKeyFromUI( "redoKey", KeyStroke.getKeyStroke( KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK ) );
        }

        private KeyStroke getCancelKey() {
            return getKeyFromUI( "cancelKey", KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ) );
        }


        // Only keystrokes that match a handled key are consumed; all others pass on to the
        // component.
        public void keyPressed( KeyEvent e ) {
            JTextComponent tc = (JTextComponent) e.getSource();
            if (!undoManager.isLinkedTo( tc )) {
                return;
            }

            KeyStroke ks = KeyStroke.getKeyStrokeForEvent( e );

            if (ks.equals( getUndoKey() ))
            {
                undoAction.actionPerformed( new ActionEvent( tc, 0, "undo" ));
                e.consume();
            }
            else if (ks.equals( getRedoKey() ))
            {
                redoAction.actionPerformed( new ActionEvent( tc, 0, "redo" ));
                e.consume();
            }
            else if (ks.equals( getCancelKey() ) &&
                     tc.isEditable() && undoManager.canUndoOrRedo())
            {
                // Cancel runs only on an editable component with something to undo or redo;
                // otherwise the key is left unconsumed.
                cancelAction.actionPerformed(
                    new ActionEvent( tc, 0, "cancel" ));

                e.consume();
            }
       }
    };


    /**
     * Undoes every recorded edit, returning the text to its state when the document was linked,
     * then discards the edits so redo cannot bring them back. With three edits since linking,
     * three undo calls run.
     */
    private final Action cancelAction = new AbstractAction() {
        public void actionPerformed( ActionEvent e ) {
            while (undoManager.canUndo()) {
                undoManager.undo();
            }
            undoManager.discardAllEdits();
        }
    };

    /**
     * The canUndo and canRedo checks keep UndoManager from throwing when there is nothing to undo
     * or redo.
     */
    private final Action undoAction = new AbstractAction() {
        public void actionPerformed( ActionEvent e ) {
           if (undoManager.canUndo()) {
              undoManager.undo();
           }
        }
    };

    private final Action redoAction = new AbstractAction() {
        public void actionPerformed( ActionEvent e ) {
           if (undoManager.canRedo()) {
              undoManager.redo();
           }
        }
    };

}
