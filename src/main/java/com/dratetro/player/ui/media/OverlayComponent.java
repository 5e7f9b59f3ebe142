/*
 * Transparent layer that shows a text label in a bordered panel pinned to its bottom-right or
 * bottom-left corner. The layer uses no layout manager. On each paint it sizes the panel to its
 * preferred size and moves it to the chosen corner, and setOverlayText sets that preferred size
 * from the text plus the border insets. setAlpha stores the fade value and repaints, and it also
 * fades the border once setAlsoHideBorder(true) has been called.
 */
package com.dratetro.player.ui.media;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lorrerel.GUI.media.components.TransparentRoundBorder;
import net.lorrerel.GUI.util.FadingComponent;

/**
 * Overlay layer that shows a text label in a corner of the component.
 */
public class OverlayComponent extends JComponent implements FadingComponent {

  private static final Logger LOG = Logger.getLogger(OverlayComponent.class.getName());

  /**
   * The positioning of the overlay label anchor point
   */
  public enum Alignment {
    /**
     * label is aligned in the bottom right corner
     */
    BOTTOM_RIGHT,
    /**
     * label is aligned in the bottom left corner
     */
    BOTTOM_LEFT
  }

  /**
   * Upper bound on the border's opacity when setAlpha fades it.
   */
  private static final float BORDER_MAX_ALPHA = 0.6f;

  private final TransparentRoundBorder transparentRoundBorder = new TransparentRoundBorder(
      BORDER_MAX_ALPHA);
  
  private float alpha = 0;
  private final JLabel label;
  private final JComponent labelContainer;
  private final Alignment alignment;
  
  private boolean alsoHideBorder;

  /**
   * Create a new instance.
   */
  public OverlayComponent() {
    this(Alignment.BOTTOM_RIGHT);
  }

  /**
   * Create a new instance with overlay label alignment.
   * 
   * @param alignment
   *          the positioning of the overlay label
   */
  public OverlayComponent(Alignment alignment) {
    this.alignment = alignment;
    // The label must exist before createLabelContainer runs, because that method adds it to the
    // panel.
    label = createLabel();
    labelContainer = createLabelContainer();
    add(labelContainer);
    // With a null layout, the panel's bounds are set only by adjustContainerLocation and
    // setOverlayText.
    setLayout(null);
  }

  private JLabel createLabel() {
    final JLabel l = new JLabel();
    l.setOpaque(false);
    l.setVisible(true);
    l.setForeground(Color.WHITE);
    // deriveFont(30f) uses the float overload, which sets the size rather than the style.
    l.setFont(l.getFont().deriveFont(30f).deriveFont(Font.BOLD));
    // The size is set after the font change, so it reflects the 30-point bold text.
    l.setSize(l.getPreferredSize());
    l.setLocation(4, 4);
    
    return l;
  }

  public JLabel getLabel() {
    return label;
  }

  public Component getContainer() {
    return labelContainer;
  }

  public float getAlpha() {
    return this.alpha;
  }

  public void setAlpha(float alpha) {
    this.alpha = alpha;

    if (alsoHideBorder) {
      // The border is capped here: alpha 0.9 gives a border alpha of 0.6, while alpha 0.3 gives
      // 0.3.
      transparentRoundBorder.setAlpha(alpha <= BORDER_MAX_ALPHA ? alpha : BORDER_MAX_ALPHA);
    }
    repaint();
  }

  public void setAlsoHideBorder(boolean alsoHideBorder) {
    this.alsoHideBorder = alsoHideBorder;
  }

  @Override
  public void addMouseListener(MouseListener l) {
    super.addMouseListener(l);
  }
  
  @Override
  public void addMouseMotionListener(MouseMotionListener l) {
    super.addMouseMotionListener(l);
  }
  
  @Override
  protected void paintComponent(Graphics g) {
    // The panel is repositioned on every paint, so the label follows resizes of the overlay.
    adjustContainerLocation();
    super.paintComponent(g);
    renderScreenSize(g);
  }

  /**
   * Adjusts the location of the text label within the overlay layer.
   */
  protected void adjustContainerLocation() {

    final Component container = getContainer();
    final Dimension size = container.getPreferredSize();
    final int inset = 2;
    container.setSize(size);

    final Dimension containerSize = getSize();
    if (alignment == Alignment.BOTTOM_RIGHT) {
      // For a 640x480 overlay and a 100x40 panel, this puts the panel at (538, 438), 2 pixels from
      // the corner.
      container.setLocation(containerSize.width - size.width - inset,
          containerSize.height - size.height - inset);
      
    } else if (alignment == Alignment.BOTTOM_LEFT) {
      container.setLocation(inset, containerSize.height - size.height - inset);
      
    } else {
      // Only a null alignment reaches this branch, because the enum has just two constants.
      throw new IllegalArgumentException("no implementation for alignment");
    }
  }

  protected void renderScreenSize(Graphics g) {
    // When the flag is set, this draws the overlay's current size, such as 640x480, in white on a
    // black box at the top left.
    if (VideoDragControlImpl.SHOW_CONTAINER_SIZE) {
      final String str = getWidth() + "x" + getHeight();
      final Rectangle2D rect = g.getFontMetrics().getStringBounds(str, g);

      rect.setFrame(2, 3, rect.getWidth(), rect.getHeight());
      g.setColor(Color.BLACK);
      ((Graphics2D) g).fill(rect);

      g.setColor(Color.WHITE);
      g.drawString(str, 2, (int) rect.getHeight() + 2);
    }

  }

  protected Container getLabelContainer() {
    return labelContainer;
  }

  protected JComponent createLabelContainer() {
    final JComponent labelContainer = new JPanel(new BorderLayout());
    labelContainer.setVisible(true);
    labelContainer.setOpaque(false);
    labelContainer.setBorder(transparentRoundBorder);
 
    labelContainer.add(label);
    return labelContainer;
  }

  public void setOverlayText(String txt) {
    label.setText(txt);

    // The insets come from the panel's border, so the panel fits the text plus the rounded border.
    final Insets boderInsets = labelContainer.getBorder().getBorderInsets(label);
    final Dimension size = label.getPreferredSize();
    size.height += boderInsets.bottom + boderInsets.top;
    size.width += boderInsets.left + boderInsets.right;
   
    labelContainer.setSize(size);
    // The preferred size is set as well, because adjustContainerLocation sizes the panel from it
    // on the next paint.
    labelContainer.setPreferredSize(size);
    labelContainer.setVisible(true);
    labelContainer.revalidate();
    
    repaint();
    
    LOG.fine("setOverlayText: " + txt);
  }

}
