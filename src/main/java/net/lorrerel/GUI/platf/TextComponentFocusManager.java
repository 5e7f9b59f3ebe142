/*
 * Keeps text components focusable according to their state and adds optional focus behavior for
 * read-only ones. One shared instance maps each registered component to a Handler in a
 * WeakHashMap, so an entry goes away once its component is otherwise unreachable. The Handler
 * listens to the component's properties, its current document and, for non-editable components,
 * its focus. It recomputes focusability on the event dispatch thread. Per-class features from
 * UIManagerDefaultValues decide whether gaining focus selects all text and whether the caret is
 * shown.
 */
package net.lorrerel.GUI.platf;

import java.awt.AWTKeyStroke;
import java.awt.Cursor;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.util.WeakTargetListener;

public class TextComponentFocusManager
{

    private static UIManagerDefaultValues uiValues = new UIManagerDefaultValues( "TextComponentFocusManager", JTextComponent.class );

    private static final TextComponentFocusManager instance = new TextComponentFocusManager();

    private final Map<JTextComponent, Handler> handlers = new WeakHashMap<JTextComponent, Handler>();

    /**
     * Installs the keyboard focus manager's default forward and backward traversal keys on the
     * component; LookAndFeel.installProperty leaves in place any value the client has already set.
     */
    public static void installDefaultTabBehavior( JComponent comp )
    {
	Set<AWTKeyStroke> forwardKeys = KeyboardFocusManager.getCurrentKeyboardFocusManager().getDefaultFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS );
	Set<AWTKeyStroke> backwardKeys = KeyboardFocusManager.getCurrentKeyboardFocusManager().getDefaultFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS );

	LookAndFeel.installProperty( comp, "focusTraversalKeysForward",  forwardKeys );
	LookAndFeel.installProperty( comp, "focusTraversalKeysBackward", backwardKeys );
    }


    /**
     * Null components and components already registered are ignored, so a component never gets two
     * handlers.
     */
    public static void add( JTextComponent tc )
    {
	if (tc != null) {

	    Handler handler = instance.handlers.get( tc );

	    if (handler == null) {

		instance.handlers.put( tc, new Handler( tc ) );
	    }
	}
    }

    public static void remove( JTextComponent tc )
    {
	if (tc != null) {

	    Handler handler = instance.handlers.remove( tc );

	    if (handler != null) {

		handler.dispose();
	    }
	}
    }


    //-----------------------------------------------------------------------
    //
    // class Handler
    //
    //-----------------------------------------------------------------------

    private static class Handler extends WeakTargetListener<JTextComponent>
	implements DocumentListener,
	FocusListener,
	PropertyChangeListener
    {
	/**
	 * Set once an adjustment has run, so non-forced adjustments can be skipped; handleDocument
	 * clears it again.
	 */
	private boolean focusabilityAdjusted;
	/**
	 * Keeps the focus listener from being added more than once.
	 */
	private boolean focusListenerInstalled;


	Handler( JTextComponent target )
	{
	    super( target );

	    getTarget().addPropertyChangeListener( this );

	    handleDocument( null, getTarget().getDocument() );
	}


	/**
	 * Checks getTarget for null before removing the property, focus and document listeners.
	 */
	void dispose()
	{
	    if (getTarget() != null) {

		getTarget().removePropertyChangeListener( this );
		getTarget().removeFocusListener( this );

		if (getTarget().getDocument() != null) {

		    getTarget().getDocument().removeDocumentListener( this );
		}
	    }
	}


    /**
     * Adjusts the focusability on the event dispatch thread.
     */
	private void adjustFocusability( final boolean force )
	{
	    if (SwingUtilities.isEventDispatchThread()) {

		adjustFocusabilityImpl( force );
	    }
	    else {

		// Off the event dispatch thread the work is queued, so it runs after this call returns.
		SwingTask.invokeLater( new Runnable() {
		    public void run()
		    {
			adjustFocusabilityImpl( force );
		    }
		} );
	    }
	}


	/**
	 * A disabled component loses focusability. An enabled one gains it whether editable or not,
	 * and a non-editable one also gets the text cursor and the focus listener.
	 */
	private void adjustFocusabilityImpl( boolean force )
	{
	    if (!force && focusabilityAdjusted) {

		return;
	    }

	    // An invisible component returns without setting focusabilityAdjusted, so the next
	    // document event tries again.
	    if (!getTarget().isVisible()) {

		return;
	    }

	    if (!getTarget().isEnabled()) {

		getTarget().setFocusable( false );
	    }
	    else if (getTarget().isEditable()) {

		getTarget().setFocusable( true );
	    }
	    else {

		// a non-editable control stays focusable, so it can be tabbed into
		getTarget().setFocusable( true );

		if (!focusListenerInstalled) {

		    getTarget().addFocusListener( this );

		    focusListenerInstalled = true;
		}

		getTarget().setCursor( Cursor.getPredefinedCursor( Cursor.TEXT_CURSOR ) );

		// A component that already owns focus will not receive focusGained, so the focus behavior
		// is applied now.
		if (getTarget().isFocusOwner()) {

		    handleFocused();
		}
	    }

	    focusabilityAdjusted = true;
	}


	private boolean isFeatureEnabled( String featureName )
	{
	    return uiValues.isEnabled( getTarget().getClass(), featureName, false );
	}

        public void propertyChange( PropertyChangeEvent e )
        {
            if (e.getPropertyName().equalsIgnoreCase( "editable" ) ||
                e.getPropertyName().equalsIgnoreCase( "visible" ) ||
                e.getPropertyName().equalsIgnoreCase( "enabled" )) {

                adjustFocusability( true );
            }
            else if (e.getPropertyName().equalsIgnoreCase( "document" )) {

                handleDocument( (Document) e.getOldValue(),
                                (Document) e.getNewValue() );
            }
        }


	/**
	 * Moves the document listener from the old document to the new one and forces an adjustment.
	 * It then clears the flag, so the first edit in the new document recomputes focusability once
	 * more.
	 */
	private void handleDocument( Document oldDocument, Document document )
	{
	    if (oldDocument != null) {

		oldDocument.removeDocumentListener( this );
	    }

	    if (document != null) {

		document.addDocumentListener( this );
	    }

	    adjustFocusability( true );

	    focusabilityAdjusted = false;
	}


	/**
	 * Not forced, so after one adjustment further edits return early until the flag is cleared.
	 */
	private void handleDocumentEvent()
	{
	    if (getTarget() != null) {

		adjustFocusability( false );
	    }
	}

        public void changedUpdate( DocumentEvent e )
        {
            handleDocumentEvent();
        }

        public void insertUpdate( DocumentEvent e )
        {
            handleDocumentEvent();
        }

        public void removeUpdate( DocumentEvent e )
        {
            handleDocumentEvent();
        }


	public void focusGained( FocusEvent e )
	{
	    handleFocused();
	}

	/**
	 * With selectText enabled and non-empty text, all of the text is selected. With showCaret
	 * enabled, the caret is made visible, and focusLost hides it again.
	 */
	private void handleFocused()
	{
	    if (isFeatureEnabled( "selectText" ) && (getTarget().getText().length() != 0)) {

		getTarget().selectAll();
	    }

	    if (isFeatureEnabled( "showCaret" )) {

		getTarget().getCaret().setVisible( true );
	    }
	}

	public void focusLost( FocusEvent e )
	{
	    if (isFeatureEnabled( "showCaret" )) {

		getTarget().getCaret().setVisible( false );
	    }
	}
    }

}
