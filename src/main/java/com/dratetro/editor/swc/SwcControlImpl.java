/*
 * Shows a fading overlay that reports either a positive available time or a duration.
 * SwcControlImpl receives these updates as an SwcListener and drives an SwcComponent, which stacks
 * two rounded label layers and crossfades between them: the first shows the plain text, the second
 * adds a hint naming the reload action's key. SwcComponentFader runs the crossfade and a
 * three-second fade-out timer. A hover counter shared with the fader keeps the hint up, and a
 * click runs the action set through setAction.
 */
package com.dratetro.editor.swc;

import com.dratetro.application.action.ReloadMonitorAction;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.OverlayLayout;
import javax.swing.Timer;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.media.components.TransparentRoundBorder;
import net.lorrerel.GUI.util.ComponentFader;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.FadingComponent;
import net.lorrerel.GUI.util.LayeredPaneMouseAdapter;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.common.ResourceUtilities;

public class SwcControlImpl implements SwcControl
{
	private static final Logger LOG = Logger.getLogger( SwcControlImpl.class.getName() );
	private static final Icon RELOAD_ICON = ResourceUtilities.loadIconResource( "images/mediaplayer/icon_reload.png" );
	private SwcComponent swcComponent;
	/**
	 * Written by availableTimeChanged and compared with the next value to decide whether to fade
	 * in again.
	 */
	private volatile long availableTime;
	private Action action;

	public SwcControlImpl()
	{
		this.swcComponent = new SwcComponent( this );

		swcComponent.setHintText( getHintText() );
		// SwcComponent's constructor leaves it visible, so this call is what keeps the overlay
		// hidden until the first positive time or duration arrives.
		swcComponent.setVisible( false );
	}

	public Component getControlComponent()
	{
		return swcComponent;
	}

	/**
	 * Values are nanoseconds. Zero or below hides the overlay. A fade-in starts only when the
	 * value differs from the last one, so repeating a value just refreshes the text.
	 */
	public void availableTimeChanged( long availableTime )
	{
		boolean hasChanged = this.availableTime != availableTime;
		this.availableTime = availableTime;

		if ( this.availableTime > 0 )
		{
			swcComponent.setVisible( true );
			String value = getTextForAvailableTime( availableTime );
			swcComponent.setOverlayText( value );

			if ( hasChanged )
			{
				swcComponent.fadeIn();
			}
		}
		else
		{
			swcComponent.setVisible( false );
		}
	}

	public void dispose()
	{
		swcComponent.dispose();
	}

	public void durationChanged( String duration )
	{
		if ( duration != null )
		{
			// In duration mode the mouse adapters are disposed, both icons are removed and the
			// text is shown without the hint; null hides the overlay.
			swcComponent.disposeMouseListeners();
			swcComponent.getFirstComponent().setIcon( null );
			swcComponent.getSecondComponent().setIcon( null );

			swcComponent.setVisible( true );
			swcComponent.setOverlayText( duration, false );
			swcComponent.fadeIn();
		}
		else
		{
			swcComponent.setVisible( false );
		}
	}

	private static String getHintText()
	{

		// Looks up the accelerator of ReloadMonitorAction and puts its readable form into a
		// localized message, which becomes the hint in the second overlay layer.
		KeyStroke acceleratorKey = ActionManager.getActionFactory().getAction( ReloadMonitorAction.class ).getAcceleratorKey();
		return GuiLocalization.getInstance().formatMessage( "com.dratetro.editor.swc.SwcControlImpl.hintText", new Object[] { DialogUtilities.getHumanReadableKeyStroke( acceleratorKey ) } );
	}

	/**
	 * Minutes are whole and seconds truncated, not rounded, so two decimals appear only under one
	 * second: 75.5 s gives "+1 min.", 2.3456 s gives "+2 sec." and 0.5 s gives "+0.5 sec.".
	 */
	private static String getTextForAvailableTime( final long availableTime )
	{
		// nanoseconds to seconds
		float v = availableTime / 1000000000.0f;
		int minutes = (int) (v / 60.0f);
		float remainingSeconds = v - minutes * 60;
		float seconds = (int) (remainingSeconds * 100) / 100.0f;
		String secoundsStr = seconds >= 1 || minutes > 0 ? (int) seconds + "" : seconds + "";

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append( "+" );
		if ( minutes > 0 )
		{
			stringBuilder.append( minutes );
			stringBuilder.append( " min." );
		}
		else
		{
			stringBuilder.append( secoundsStr );
			stringBuilder.append( " sec." );
		}
		return stringBuilder.toString();
	}

	public void setAction( Action action )
	{
		this.action = action;
	}

	public Action getAction()
	{
		return action;
	}

	/**
	 * Adds a fade-out that happens three seconds after the latest fade-in, unless the pointer is
	 * still over the component.
	 */
	private static final class SwcComponentFader extends ComponentFader
	{

		private Timer fadeOutTimer;

		public SwcComponentFader( final SwcComponent component )
		{
			super( component );
			setMaxAlpha( 1f );

			fadeOutTimer = new Timer( 3000, new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					// A hover when the timer fires cancels this fade-out; the later mouse exit
					// fades out instead, through handleMouseExited.
					if(component.mouseOverStatus <= 0)
					{
						fadeOut();
					}
					fadeOutTimer.stop();
				}
			} );
		}

		@Override
		public void fadeIn()
		{
			getFadingComponent().setVisible( true );
			super.fadeIn();
			fadeOutTimer.restart();
		}

		public void triggerFadeOut()
		{
			fadeOutTimer.restart();
		}
		
		protected void fadeOutDone()
		{
			super.fadeOutDone();
		}
	}

	/**
	 * The panel itself is transparent. A JLayeredPane with OverlayLayout puts the plain-text layer
	 * at the default layer and the hint layer one above it, and alpha crossfades between them.
	 */
	public static class SwcComponent extends JPanel implements FadingComponent
	{
		private static final int INSET = 2;
		private static final Icon RELOAD_ICON = ResourceUtilities.loadIconResource( "images/mediaplayer/icon_reload.png" );
		static final Cursor handCursor = Cursor.getPredefinedCursor( Cursor.HAND_CURSOR );
		final Cursor defaultCursor = getCursor();
		InnerOverlayComponent firstComponent = new InnerOverlayComponent( "ABCDE" );
		InnerOverlayComponent secondComponent = new InnerOverlayComponent( "ABCDE HIJKLMNOP" );
		private float alpha = 0;
		private final SwcComponentFader animator = new SwcComponentFader( this );
		private final JLayeredPane container;
		private String hintText = "";
		/**
		 * Counts enters minus exits across both layers' adapters; the overlay fades out and the
		 * cursor resets only when the count drops to zero or below.
		 */
		private volatile int mouseOverStatus = 0;
		private boolean actionInProgress = false;
		private final SwcControlImpl swcControl;
		private LayeredPaneMouseAdapter swcComponentMouseAdapter;
		private LayeredPaneMouseAdapter hintComponentMouseAdapter;
		private String previousText;

		public SwcComponent( SwcControlImpl swcControl )
		{
			this.swcControl = swcControl;
			// Runs while hintText is still empty, so the second layer starts as a single space;
			// the placeholder strings given to the layers are replaced here.
			setOverlayText( "" );
			setVisible( false );

			firstComponent.setIcon( RELOAD_ICON );
			secondComponent.setIcon( RELOAD_ICON );

			setVisible( true );
			setFocusable( true );
			setRequestFocusEnabled( true );
			setOpaque( false );

			animator.setMaxAlpha( 1f );

			container = new JLayeredPane();
			container.setLayout( new OverlayLayout( container ) );
			container.add( firstComponent, JLayeredPane.DEFAULT_LAYER );
			container.add( secondComponent, Integer.valueOf( JLayeredPane.DEFAULT_LAYER + 1 ) );

			swcComponentMouseAdapter = new SwcLayeredPaneMouseAdapter( this, firstComponent );
			firstComponent.addMouseListener( swcComponentMouseAdapter );

			hintComponentMouseAdapter = new SwcLayeredPaneMouseAdapter( this, secondComponent );
			secondComponent.addMouseListener( hintComponentMouseAdapter );
			add( container );

			setAlpha( 0 );
		}

		public void dispose()
		{
			disposeMouseListeners();
		}

		void disposeMouseListeners()
		{
			swcComponentMouseAdapter.dispose();
			hintComponentMouseAdapter.dispose();
		}

		public InnerOverlayComponent getFirstComponent()
		{
			return firstComponent;
		}

		public InnerOverlayComponent getSecondComponent()
		{
			return secondComponent;
		}

		protected void adjustContainerLocation()
		{
			Dimension size = container.getPreferredSize();
			container.setSize( size );

			Dimension containerSize = getSize();
			// Pins the layer stack to the bottom-left corner with an INSET margin; for a
			// 100-pixel-high panel and a 40-pixel stack it lands at x 2, y 58.
			container.setLocation( INSET, containerSize.height - size.height - INSET );
		}

		@Override
		protected void paintComponent( Graphics g )
		{
			adjustContainerLocation();
			super.paintComponent( g );
		}

		public void setOverlayText( String txt )
		{
			setOverlayText( txt, true );
		}

		public void setOverlayText( String txt, boolean withHintText )
		{
			firstComponent.setText( txt );
			// The hint is appended only when the text differs from the previous call's, so setting
			// "+2 sec." twice gives "+2 sec. <hint>" and then just "+2 sec.".
			String newText = withHintText ? (txt + (!txt.equals( previousText ) ? " " + getHintText() : "")) : txt;
			secondComponent.setText( newText );
			previousText = txt;
			repaint();
		}

		public void setAlpha( float alpha )
		{
			this.alpha = alpha;

			secondComponent.setVisible( alpha > 0 );

			// Crossfade: at alpha 0.25 the plain layer is drawn at 0.75 and the hint layer at
			// 0.25; at alpha 0 the hint layer is hidden entirely.
			firstComponent.setAlpha( 1f - alpha );
			secondComponent.setAlpha( alpha );

			if ( mouseOverStatus <= 0 )
			{
				secondComponent.setVisible( alpha > 0 );
			}
			repaint();
		}

		public float getAlpha()
		{
			return alpha;
		}

		public void fadeIn()
		{
			animator.fadeIn();
		}

		public void fadeOut()
		{
			animator.fadeOut();
		}

		public void setHintText( String hintText )
		{
			this.hintText = hintText;
		}

		public String getHintText()
		{
			return hintText;
		}

		public void triggerFadeOut()
		{
			animator.triggerFadeOut();
		}
		
		public void handleMouseEntered()
		{
			mouseOverStatus++;

			// getParent() must be non-null, so the component has to be in a container before hover
			// events arrive.
			getParent().setCursor( handCursor );
			fadeIn();
		}

		public void handleMouseExited()
		{
			mouseOverStatus--;
			if ( mouseOverStatus <= 0 )
			{
				getParent().setCursor( defaultCursor );
				fadeOut();
			}
		}

		/**
		 * A null action is skipped but still sets and clears the flag. Clicks handled before the
		 * deferred reset runs are dropped, and actionPerformed receives a null event.
		 */
		public void handleAction( final Action action )
		{

			if ( !actionInProgress )
			{
				actionInProgress = true;
				if ( action != null )
				{
					action.actionPerformed( null );
				}
				SwingTask.invokeLater( new Runnable()
				{
					public void run()
					{
						actionInProgress = false;
					}
				} );
			}
		}

		public Action getAction()
		{
			return swcControl.getAction();
		}

		private static class InnerOverlayComponent extends JPanel
		{
			private static final float BORDER_MAX_ALPHA = 0.6f;
			final JLabel label = new JLabel();
			private float alpha = 1f;

			private InnerOverlayComponent( String text )
			{
				super( new BorderLayout() );
				label.setForeground( Color.WHITE );
				// deriveFont(30f) takes the float overload, which sets the size rather than the
				// style.
				label.setFont( label.getFont().deriveFont( 30f ).deriveFont( Font.BOLD ) );
				setOpaque( false );
				setText( text );
				setSize( label.getPreferredSize() );

				add( label );
				setBorder( transparentRoundBorder );
			}

			private final TransparentRoundBorder transparentRoundBorder = new TransparentRoundBorder( BORDER_MAX_ALPHA );

			public void setIcon( Icon icon )
			{
				label.setIcon( icon );
			}

			public float getAlpha()
			{
				return alpha;
			}

			public void setAlpha( float alpha )
			{
				// Clamped to 0..1, so 1.3 becomes 1 and -0.2 becomes 0; the border never exceeds
				// 0.6, so at 0.8 the border gets 0.6.
				this.alpha = alpha < 0 ? 0 : alpha > 1 ? 1 : alpha;
				transparentRoundBorder.setAlpha( this.alpha <= BORDER_MAX_ALPHA ? this.alpha : BORDER_MAX_ALPHA );
				repaint();
			}

			@Override
			public void doLayout()
			{
				// Resizing to the preferred size lets the layer grow or shrink with its label's
				// text and icon.
				Dimension currentPrefSize = getPreferredSize();
				setSize( currentPrefSize );
				super.doLayout();
			}

			@Override
			public void paint( Graphics g )
			{
				Graphics2D g2 = (Graphics2D) g;

				// The previous composite is restored after painting so the alpha does not carry
				// over to anything else drawn with this Graphics.
				Composite composite = g2.getComposite();

				float alpha = getAlpha();
				g2.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, alpha ) );
				super.paint( g );
				g2.setComposite( composite );
			}

			public void setText( String text )
			{
				label.setText( text );
			}

			public String getText()
			{
				return label.getText();
			}
		}
	}

	private static class SwcLayeredPaneMouseAdapter extends LayeredPaneMouseAdapter
	{

		private final SwcComponent swcComponent;

		public SwcLayeredPaneMouseAdapter( SwcComponent swcComponent, Component comp )
		{
			super( comp );
			this.swcComponent = swcComponent;
		}

		@Override
		public void mouseEntered( MouseEvent e )
		{
			swcComponent.handleMouseEntered();
		}

		@Override
		public void mouseExited( MouseEvent e )
		{
			
			swcComponent.handleMouseExited();
		}

		@Override
		public void mouseClicked( MouseEvent e )
		{
			// The action is fetched from the control on each click, so a later setAction takes
			// effect without rebuilding the adapters.
			swcComponent.handleAction( swcComponent.getAction() );
		}
	}
}
