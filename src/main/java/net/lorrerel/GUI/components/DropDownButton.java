/*
 * Builds a button-like panel: a centred text label and an arrow icon label sit in a GridBagLayout
 * inside a rounded border. The border switches between a default style and a hover style. Pressing
 * either label shows the initial text and asks the DynamicPopupBuilder to show its popup. A
 * PropertyChangeListener handed to that builder tracks popup visibility and updates the label's
 * text, icon and tooltip from the builder's "name", "icon" and "tooltip" properties. The listener
 * is created by init during construction, so setPopupBuilder can hand it over at any later time.
 */
package net.lorrerel.GUI.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import net.lorrerel.GUI.menu.DynamicPopupBuilder;

public class DropDownButton extends JPanel {

    private static final Color INNER_BORDER_COLOR = new Color(242, 242, 242);
    private static final Color OUTER_BORDER_COLOR = new Color(194, 194, 194);
    private static final Color OVER_BACKGROUND_COLOR = new Color(207, 209, 215);

    /**
     * Hover border: a gray rounded line filled with the hover colour, plus padding of 1, 2, 1, 1
     * pixels (top, left, bottom, right).
     */
    private static final Border OVER_BORDER =
            BorderFactory.createCompoundBorder(
                new DropDownButtonLineBorder(Color.GRAY, OVER_BACKGROUND_COLOR),
                BorderFactory.createEmptyBorder(1, 2, 1, 1));

    private static final Border DEFAULT_BORDER =
            BorderFactory.createCompoundBorder(
                new DropDownButtonLineBorder(OUTER_BORDER_COLOR, INNER_BORDER_COLOR),
                BorderFactory.createEmptyBorder(1, 2, 1, 1));

    /**
     * Used as both preferred and maximum size, so layouts never grow the button past 120 by 18.
     */
    private static final Dimension DROP_DOWN_SIZE = new Dimension(120, 18);

    private DynamicPopupBuilder popupBuilder;
    private PropertyChangeListener propertyChangeListener;
    private final String initialText;
    /**
     * Last text chosen through setText, restored when the popup closes; initialText is what is
     * shown while the popup is open.
     */
    private String oldText;
    private boolean popupVisible;

    private final JLabel iconLabel;
    private final JLabel innerLabel;
    
    private boolean showOverBorder = true;

    public DropDownButton( String initialText ) {
        super( new GridBagLayout() );
        // The panel paints no background; the border's fill gives the button its colour.
        setOpaque( false );
        
        setPreferredSize( DROP_DOWN_SIZE );
        setMaximumSize( DROP_DOWN_SIZE );
        
        innerLabel = createInnerLabel();
        innerLabel.setHorizontalAlignment( SwingConstants.CENTER );

        iconLabel = new JLabel( UIManager.getIcon( "DropDownButton.downButton.icon" ) );

        GridBagConstraints constraints = new GridBagConstraints();
        
        //Layout
       
        constraints.fill = GridBagConstraints.HORIZONTAL;
        
        constraints.gridx = 0;
        constraints.gridy = 0;        
        // The text label takes all extra width, while the icon label below keeps its preferred
        // width at the east edge.
        constraints.weightx = 1D;
        constraints.anchor = GridBagConstraints.CENTER;
        add( innerLabel, constraints );
        
        constraints.gridx = 1;        
        constraints.anchor = GridBagConstraints.EAST;
        constraints.weightx = 0D;
        add( iconLabel, constraints );

        this.initialText = initialText;
        
        // init must run first: it sets the default border and creates the property listener that
        // setPopupBuilder later hands out.
        init();        
        setText( initialText );
        setToolTipText(initialText);
    }

    protected JLabel createInnerLabel() {
        return new InnerLabel();
    }
    
    /**
     * Also records the text as oldText; restoreText does not, so the chosen text survives while
     * the popup shows initialText.
     */
    private void setText(String text) {
        innerLabel.setText( text );
        oldText = text;
    }

    private void setIcon( Icon icon ) {
        innerLabel.setIcon( icon );
    }
    
    @Override
    public void setToolTipText( String text ) {
        // The tooltip goes to the inner label only, so hovering the arrow label shows none.
        innerLabel.setToolTipText( text );
    }

    private void restoreText() {
        innerLabel.setText( initialText );
    }
    
    public void setPopupBuilder( DynamicPopupBuilder popuBuilder ) {
        this.popupBuilder = popuBuilder;
        // The builder must be non-null, since the listener is set on it at once.
        this.popupBuilder.setPropertyChangeListener( propertyChangeListener );
    }

    @Override
    public void addNotify() {
        // Resets the popup flag when the button is added again, so a stale open state cannot block
        // mouse presses.
        popupVisible = false;
        super.addNotify();
    }

    public boolean isShowOverBorder() {
        return showOverBorder;
    }
    
    public void setShowOverBorder( boolean showOverBorder ) {
        this.showOverBorder = showOverBorder;
    }
    
    protected void showPopupMenu( MouseEvent e ) {
        // Consuming the event keeps other listeners from acting on the press that opened the
        // popup.
        if ( popupBuilder != null && isShowing() ) {
            popupBuilder.showPopup( this );        
            e.consume();
        }
    }
    
    private void setDefaults() {
        setBorder( DEFAULT_BORDER );
        setOpaque( false );
    }
    
    private void setOver() {
        // With over borders turned off, hovering keeps whatever border is set.
        if ( showOverBorder ) {
            setBorder( OVER_BORDER );
        }
        setOpaque( false );
    }

    private void init() {
        setDefaults();

        MouseListener listener = new MouseAdapter() {

            @Override
            public void mouseEntered( MouseEvent e ) {
                setOver();
            }

            @Override
            public void mouseExited( MouseEvent e ) {
                // While the popup is open the hover border stays, even though the mouse has left
                // the labels.
                if ( !popupVisible ) {
                    setDefaults();
                }
            }

            @Override
            public void mousePressed( MouseEvent e ) {

                // Presses while the popup is open are ignored, so it is not shown twice.
                if ( popupVisible ) {
                    return;
                }

                restoreText();
                showPopupMenu( e );                
            }

        };

        // Listeners sit on the two labels, which cover the panel, so presses reach them rather
        // than the panel.
        iconLabel.addMouseListener( listener );
        innerLabel.addMouseListener( listener );

        propertyChangeListener = new PropertyChangeListener() {

            public void propertyChange( PropertyChangeEvent evt ) {

                // The flag changes only on a JPopupMenu "visible" event; any other event reuses
                // the last value.
                if ( evt.getSource() instanceof JPopupMenu && "visible".equals( evt.getPropertyName() ) ) {
                    popupVisible = ( Boolean )evt.getNewValue();
                }

                // This runs for every event, including builder events. For example, "name" = "Foo"
                // while the popup is hidden first restores oldText, then sets "Foo", which becomes
                // the new oldText.
                if ( popupVisible ) {
                    setOver();
                } else {
                    setText( oldText );
                    setDefaults();
                }

                if ( evt.getSource() instanceof DynamicPopupBuilder ) {
                    if ( "name".equals( evt.getPropertyName() ) ) {
                        if ( evt.getNewValue() != null ) {
                            // Non-String values are turned into text by string concatenation.
                            setText( evt.getNewValue() + "" );
                        } else {
                            // A null name shows initialText without changing oldText.
                            restoreText();
                        }
                    } else if ( "icon".equals( evt.getPropertyName() ) ) {
                        setIcon( (Icon)evt.getNewValue() );
                    } else if ( "tooltip".equals( evt.getPropertyName() ) ) {
                        if ( evt.getNewValue() != null ) {
                            setToolTipText( evt.getNewValue() + "");
                        } else {
                            setToolTipText(initialText);
                        }
                    }
                }
            }
        };
    }

    /**
     * A one-pixel rounded LineBorder that fills its shape with fillColor before drawing the
     * outline.
     */
    private static final class DropDownButtonLineBorder extends LineBorder {

        private Color fillColor;
        private int edgeSize = 8;

        public DropDownButtonLineBorder(Color color, Color fillColor) {
            super( color, 1, true );
            this.fillColor = fillColor;
        }

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            Color oldColor = g.getColor();
            g.setColor( lineColor );
            // One pass per pixel of thickness, each inset by i. At 120 by 18 with thickness 1, one
            // round rectangle is drawn at (0, 0), 119 by 17, with arc 9.
            for (int i = 0; i < thickness; i++) {
                if (!roundedCorners) {
                    g.drawRect(x + i, y + i, width - i - i - 1, height - i - i - 1);
                } else {
                    // Filling before drawing keeps the outline on top of the fill.
                    g.setColor( fillColor );
                    g.fillRoundRect(x + i, y + i, width - i - i - 1, height - i - i - 1, thickness + edgeSize, thickness + edgeSize);
                    g.setColor( lineColor );
                    g.drawRoundRect(x + i, y + i, width - i - i - 1, height - i - i - 1, thickness + edgeSize, thickness + edgeSize);
                }
            }
            // Restores the caller's colour so later painting is unaffected.
            g.setColor( oldColor );
        }

    }

    private static final class InnerLabel extends JLabel {
        private final static Dimension PREFERRED_SIZE = new Dimension(80, 15);
        private final static Dimension MINIMUM_SIZE = new Dimension(22, 15);
        
        InnerLabel() {
            setMinimumSize( MINIMUM_SIZE );
        }
        
        @Override
        public Dimension getPreferredSize() {
            // A fixed 80 by 15 regardless of text; the GridBag weight still stretches the label,
            // and the minimum of 22 by 15 limits how far it shrinks.
            return PREFERRED_SIZE;
        }
    }

    
}
