package net.lorrerel.GUI.admin.components.plaf.basic;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

import net.lorrerel.GUI.admin.components.AdminButton;
import net.lorrerel.GUI.util.ColorizeFilter;

/**
 * Button UI for admin push buttons. This button will have the ability
 * to automatically wrap its text without exceeding a hard coded width.
 */
public final class BasicAdminButtonUI extends BasicButtonUI
{
	/**
	 * The width every button reports and wraps its text to.
	 */
	private static final int FIX_WIDTH                       = 100;
	private static final int MAX_TEXT_LINES                  = 3;
	private static final int LINE_GAP                        = 2;
	/**
	 * Subtracted from y, so a pressed icon is drawn 2 px lower.
	 */
	private static final int BUTTON_PRESSED_ICON_OFFSET      = -2;
	private static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(2,1,0,0);
	/**
	 * Used both to tint the selected icon and as the background while the button is pressed.
	 */
	private static final Color SELECTED_COLOR = new Color(99,167,204);
	private ButtonListener buttonListener;
	private ButtonFocusListener focusListener;
	private String text;
	/**
	 * The tinted icons are built from the icon seen at first paint and then reused for the life of
	 * this UI.
	 */
	private Icon selectedIcon;
	private Icon rolloverIcon;
	private LineBreakMeasurer measurer;
	private AttributedCharacterIterator characterIterator;
	
	/* Indicates whether or not the text line breaker needs to be recalculated. */
	private boolean needsCalculation = true;
	
	/**
	 * Method to return the UI delegate properly cast.
	 * @param c the component to create the UI for.
	 * @return the UI delegate.
	 */
	public static ComponentUI createUI(final JComponent c) 
	{
		// A new delegate is made for each component because it holds per-button text, icon caches
		// and the line measurer.
		return new BasicAdminButtonUI();
	}

	/**
	 * Installs the UI of the given <code>JComponent</code>.
	 * @param c the component to install the UI.
	 */
	public void installUI( final JComponent c )
	{
		super.installUI(c);
		
		// This UI only works with AdminButton; any other component causes a ClassCastException.
		AdminButton button = (AdminButton) c;
		
		// Set the property on the component.
		button.setBorder(EMPTY_BORDER);
		button.setIconTextGap(4);
		button.setOpaque(false);
		button.setForeground(UIManager.getColor("Label.foreground"));
		
		// Install listeners.
		this.installListeners(button);
	}
	
	/**
	 * Uninstalls the listeners installed in installUI().
	 * @param c the component to install the UI.
	 */
	public void uninstallUI( final JComponent c) 
	{
		// Listeners are removed first, while the fields still refer to the instances that were
		// installed.
		this.uninstallListeners((AdminButton)c);
		super.uninstallUI(c);
	}
	
	/**
	 * Installs the listeners on the component.
	 * @param button the admin button to set up.
	 */
	private void installListeners(final AdminButton button)
	{
		//initialize the button listener.
		buttonListener = new ButtonListener(button);
		button.addMouseListener(buttonListener);
		
		//initialize the focus listener.
		focusListener = new ButtonFocusListener();
		button.addFocusListener(focusListener);
		
		// The same listener handles both mouse and action events, so a click highlights the button
		// on press and again on action.
		button.addActionListener(buttonListener);
	}
	
	/**
	 * Uninstalls all the listeners from this button.
	 * @param button the button to become orphaned.
	 */
	private void uninstallListeners(final AdminButton button)
	{
		button.removeMouseListener(buttonListener);
		button.removeFocusListener(focusListener);
		button.removeActionListener(buttonListener);
	}
	
	/**
	 * Paints the button
	 * @param g the graphics context to paint onto
	 * @param c the component that needs painting
	 */
	public void paint (Graphics g, JComponent c)
	{
		// Cast the component.
		AdminButton button = (AdminButton) c;
		
		// The line measurer is rebuilt only when the text changes. A change to the font or
		// foreground alone reuses the old layout. A null text keeps the previously cached text.
		if(button.getText() != null && !button.getText().equals(this.text))
		{
			this.text = button.getText();
			this.needsCalculation = true;
		}
		
		// Get the icon to paint.
		Icon icon = button.isEnabled() ? button.getIcon() : button.getDisabledIcon();
		
		// If there're no icon and no text, then no painting can be done at all.
		if (icon == null && text == null) return;
		
		if( button.isSelected() && icon instanceof ImageIcon)
		{
			if(selectedIcon == null){
				Image image = ColorizeFilter.createHighlightImage(((ImageIcon)icon).getImage(), SELECTED_COLOR);
				selectedIcon = new ImageIcon(image);
			}
			icon = selectedIcon;
		} 
		
		// Rollover is checked after selection, so the rollover icon takes over when both apply.
		if(button.getModel().isRollover() && icon instanceof ImageIcon)
		{
			if(rolloverIcon == null){
				Image image = ColorizeFilter.createHighlightImage(((ImageIcon)icon).getImage(), ColorizeFilter.DEFAULT_HIGHLIGHT_COLOR);
				rolloverIcon = new ImageIcon(image);
			}
			icon = rolloverIcon;
		}
		
		Graphics2D g2d = (Graphics2D)g;
		// Layout uses the preferred width (100), not the actual width. Content is centered in 100
		// px, shifted by the left inset.
		int width = button.getPreferredSize().width;
		int y = 0;
		Insets b = c.getInsets(); //border insets.
		
		//first paint the icon.
		if(icon != null){
			int yOffset=0;
			if(button.getModel().isPressed())
			{
				yOffset=BUTTON_PRESSED_ICON_OFFSET;			
			}
			// For example, a 32 px icon gives x = (100 - 32) / 2 + left = 34 + left.
			int x = (width - icon.getIconWidth())/2 + b.left;
			y = b.top;
			icon.paintIcon(c, g, x, y - yOffset);
			// y holds only the icon height here. The top inset and the gap are added when the text
			// starts.
			y = icon.getIconHeight();
		}
		
		//check whether or not we should calculate a text breaker.
		if(this.needsCalculation  && text != null && text.length() > 0)
		{
			//get the text to paint
			Font font = button.getFont();
			AttributedString attribText = new AttributedString(this.text);
			attribText.addAttribute(TextAttribute.FONT,font);
			attribText.addAttribute(TextAttribute.FOREGROUND, button.getForeground());
			this.characterIterator = attribText.getIterator();
			// The render context from this paint's Graphics stays in the cached measurer until the
			// text changes.
			FontRenderContext fontRenderCtx = g2d.getFontRenderContext();
			this.measurer = new LineBreakMeasurer(this.characterIterator, fontRenderCtx);
			this.needsCalculation = false;
		}
		
		//now paint the text, if any
		if(text != null && text.length() > 0)
		{
			// Rewinds the cached measurer so the whole text is wrapped again on every paint.
			this.measurer.setPosition(0);
			
			//set y so that it starts below the icon - hardcoded for now
			//TODO: determine later how to vertically center.
			y =b.top + y + button.getIconTextGap();
			// No line limit is applied here. The preferred height reserves three lines, so any
			// further lines are clipped by the component bounds.
			while (measurer.getPosition() < characterIterator.getEndIndex()) 
			{
				TextLayout tl = measurer.nextLayout(width);				
				// The baseline moves down by the ascent. The next line starts after the descent
				// and leading.
				y += tl.getAscent();			
				// For example, an advance of 60.5 gives (int) 39.5 / 2 = 19.
				int x = (int) ( width - tl.getAdvance()) / 2 + b.left;
				tl.draw(g2d, x, y);
				y += (tl.getDescent() + tl.getLeading());
			}
		}
	}
	
	/**
	 * Calculates the default preferred component size on the fly.
	 */
	public Dimension getPreferredSize(JComponent c) 
	{
		AdminButton ab = (AdminButton) c;
		//calculate the icon height.
		int height = 0;
		
		if(ab.getIcon() != null)
		{
			Icon icon = ab.getIcon();
			height = icon.getIconHeight();
		}
		
		//next calculate the text heights - we know the font.
		FontMetrics metrics = c.getFontMetrics(ab.getFont());
		// For example, with a text height of 15, a 32 px icon and a gap of 4, the height is 32 +
		// 15*3 + 6 + 4 = 87, and the width is always 100.
		int textHeight = metrics.getHeight();
		
		//hardcode the number of lines to 3 for now
		
		height += textHeight * MAX_TEXT_LINES + 6;
		height += ab.getIconTextGap();
		
		//use fixed width for now
		return new Dimension(FIX_WIDTH,height);
	}
	
	/**
	 * Button listener.
	 */
	private final class ButtonListener 
			extends MouseAdapter 
			implements ActionListener
	{
		private AdminButton button;
		
		/**
		 * Constructor.
		 * @param button the button to link to this listener.
		 */
		ButtonListener(AdminButton button)
		{
			super();
			this.button = button;
		}
		
		/** 
		 * Handles the action clicked.
		 * @param e the action event.
		 */
		public void actionPerformed(ActionEvent e) {
			this.highlightButton();
		}

		/**
		 * Handles the event when the mouse enters the button.
		 * @see java.awt.event.MouseListener#mouseEntered(MouseEvent)
		 * @param e the mouse event.
		 */
		public void mouseEntered(MouseEvent e) {
			//request focus.
			button.requestFocusInWindow();
			//enable the rollover
			button.getModel().setRollover(true);
			button.repaint();
		}

		/**
		 * @see java.awt.event.MouseListener#mouseExited(MouseEvent)
		 * @param e the mouse event.
		 */
		public void mouseExited(MouseEvent e) {
			//disable the rollover
			button.getModel().setRollover(false);
			button.repaint();
		}

		/**
		 * @see java.awt.event.MouseListener#mousePressed(MouseEvent)
		 * @param e the mouse event.
		 */
		public void mousePressed(MouseEvent e) {
			this.highlightButton();
		}

		/**
		 * @see java.awt.event.MouseListener#mouseReleased(MouseEvent)
		 * @param e the mouse event.
		 */
		public void mouseReleased(MouseEvent e) {
			//resets the button to normal state.
			button.getModel().setPressed(false);
			// A mouse release also clears selection, so isSelected is false after any click.
			button.getModel().setSelected(false);
			button.setOpaque(false);
			button.repaint();
		}
		
		private void highlightButton()
		{
			//highlight the button
			button.getModel().setPressed(true);
			// Opaque is needed so that update() fills the background with SELECTED_COLOR.
			button.setOpaque(true);
			button.setBackground(SELECTED_COLOR);
			button.repaint();
		}
	}
	
	/**
	 * Listener to handle focus events
	 */
	private final class ButtonFocusListener
			implements FocusListener
	{

		public void focusGained(FocusEvent e) 
		{
			// The listener is only installed on AdminButtons. The check guards the cast.
			if(e.getSource() instanceof AdminButton)
			{
				AdminButton ab = (AdminButton) e.getSource();
				ab.getModel().setRollover(true);
				ab.repaint();
			}
		}

		public void focusLost(FocusEvent e) 
		{
			if(e.getSource() instanceof AdminButton)
			{
				AdminButton ab = (AdminButton) e.getSource();
				ab.getModel().setRollover(false);
				ab.repaint();
			}
		}
	}
}
