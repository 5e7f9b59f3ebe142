/*
 * Paints a gradient title bar with a label and shows whether keyboard focus is inside the
 * enclosing view container. When added to a displayable hierarchy, it finds its
 * AbstractViewContainer ancestor, registers FocusTracker for container focus events and takes the
 * current focus state. On removal it unregisters and becomes inactive. FocusTracker is also the
 * mouse listener, so a click on the bar or its label moves focus into the container. The active
 * flag selects which colour pair paintComponent uses.
 */
package com.dratetro.application;

import com.dratetro.editor.ui.geom.GradientDirection;
import com.dratetro.editor.ui.geom.PaintUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import net.lorrerel.GUI.util.GridBagBuilder;
import net.lorrerel.GUI.vcf.AbstractViewContainer;
import net.lorrerel.GUI.vcf.VCFUtilities;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.event.ContainerFocusEvent;
import net.lorrerel.GUI.vcf.event.ContainerFocusListener;

/**
 * This class paints a view title bar and reacts on focus changes.
 * <p>
 * This class can only work if is used inside a AbstractViewContainer.
 */
@SuppressWarnings("serial")
public class FocusAwareTitleBar extends JPanel {

   private static Logger LOG = Logger.getLogger(FocusAwareTitleBar.class.getName());

   /**
    * The active pair starts at the look and feel's list selection background and ends two darker
    * steps below it; the inactive pair is built the same way from the panel background.
    */
   private final Color active1 = UIManager.getColor("List.selectionBackground");
   private final Color active2 = active1.darker().darker();

   private final Color inactive1 = UIManager.getColor("Panel.background");
   private final Color inactive2 = inactive1.darker().darker();

   private FocusTracker focusTracker = new FocusTracker();
   private AbstractViewContainer container;
   private boolean active = false;
   private JLabel label;

   public FocusAwareTitleBar(String text) {
      super(new GridBagLayout());

      // White text over the gradient, non-opaque so the bar's painting shows through, with 8
      // pixels of padding on the left and 2 at the bottom.
      label = new JLabel(text);
      label.setMinimumSize(new Dimension(100, 10));
      label.setForeground(Color.WHITE);
      label.setOpaque(false);
      label.setBorder(BorderFactory.createEmptyBorder(0, 8, 2, 0));

      // Column 0 takes all extra width, so the label stretches while a right component keeps its
      // preferred width.
      GridBagConstraints cons = new GridBagBuilder()
         .gridheight(1)
         .gridwidth(1)
         .gridx(0).gridy(0)
         .weightx(1).weighty(1)
         .fill(GridBagBuilder.Fill.HORIZONTAL)
         .create();
      add(label, cons);

      // The overridden addMouseListener also registers on label, which is why label must exist
      // before this call.
      addMouseListener(focusTracker);
      label.addMouseListener(focusTracker);

   }

   /**
    * Eg. for adding a "Disable View" button at the right side of the title bar.
    *
    * @param component the component to show right.
    */
   public void setRightComponent(Component component) {
      // Weight 0 keeps the added component at its preferred width at the right edge, with the
      // label taking the rest.
      GridBagConstraints cons = new GridBagBuilder()
         .gridheight(1)
         .gridwidth(1)
         .gridx(1).gridy(0)
         .weightx(0.0).weighty(1)
         .fill(GridBagBuilder.Fill.HORIZONTAL)
         .create();
      add(component, cons);
   }

   public String getText() {
      return label.getText();
   }

   /**
    * Listeners are mirrored onto label, so clicks on the text behave like clicks on the bar
    * itself.
    */
   public synchronized void addMouseListener(MouseListener l) {
      super.addMouseListener(l);
      label.addMouseListener(l);
   }

   public synchronized void removeMouseListener(MouseListener l) {
      super.removeMouseListener(l);
      label.removeMouseListener(l);
   }

   /**
    * The ancestor can only be found once the bar is in a hierarchy, so lookup and registration
    * happen here rather than in the constructor. Without an ancestor, the bar stays inactive.
    */
   @Override
   public void addNotify() {
      super.addNotify();

      container = VCFUtilities.getViewContainerAncestor(FocusAwareTitleBar.this);
      if (container != null) {
         container.addContainerFocusListener(focusTracker);
         setActive(container.isFocusInContainer());
      } else {
         LOG.finest("FocusAwareTitleBar is not child of a AbstractViewContainer. No focus tracking possible.");
      }
   }

   /**
    * Unregisters before detaching, so the container no longer notifies this bar, and resets it to
    * inactive.
    */
   @Override
   public void removeNotify() {
      if (container != null) {
         container.removeContainerFocusListener(focusTracker);
         setActive(false);
      }
      super.removeNotify();
   }

   public void setIcon(Icon icon) {
      label.setIcon(icon);
   }

   public void setText(String text) {
      label.setText(text);
   }

   public boolean isActive() {
      return active;
   }

   /**
    * Repaints only when the flag actually changes.
    */
   public void setActive(boolean active) {

      if (this.active != active) {
         this.active = active;
         repaint();
      }
   }

   /**
    * The gradient covers the whole bar, so the panel's own background painting is not invoked.
    */
   protected void paintComponent(Graphics g) {
      paintTitleBar(g, this, isActive() ?
         active1 :
         inactive1, isActive() ?
         active2 :
         inactive2);
   }

   protected void paintTitleBar(Graphics g, JComponent c, Color backgroundStart, Color backgroundEnd) {
      // getBounds is relative to the parent, so x and y are reset to fill from the local origin
      // with the bar's full width and height.
      Rectangle r = c.getBounds();
      r.y = 0;
      r.x = 0;
      PaintUtils.fillRect(g, r, backgroundStart, backgroundEnd, null, GradientDirection.UpToBottom);
   }

   /**
    * Listens to focus events and labels the FocusAwareTitleBar as active or inactive,
    * depending of focus in the parent container:
    * <p>
    * The label "active" changes the appearance of the label.
    */
   private class FocusTracker extends MouseAdapter implements ContainerFocusListener {

      public void focusGained(ContainerFocusEvent e) {
         setActive(true);

      }

      public void focusLost(ContainerFocusEvent e) {
         setActive(false);
      }

      /**
       * Looks up the ancestor again at click time. If focusDefaultComponent fails, the first
       * focusable component of the selected view gets focus.
       */
      public void mouseClicked(MouseEvent e) {

         final AbstractViewContainer container = VCFUtilities.getViewContainerAncestor(FocusAwareTitleBar.this);
         if (container != null) {
            if (!container.focusDefaultComponent()) {
               View view = container.getSelectedView();
               if (view != null) {
                  Component comp = findFocusComp(view);
                  if (comp != null) {
                      comp.requestFocus();
                  }
               }
            }

         }
      }

     /**
      * Depth-first in child order: a focusable component is returned itself even if it is a
      * container; otherwise its children are searched before the next sibling. Returns null if
      * nothing is focusable.
      */
     private Component findFocusComp(Container container) {
       for(Component comp: container.getComponents()) {
         if (comp.isFocusable()) {
           return comp;
         } else if (comp instanceof Container) {
           Component child = findFocusComp((Container) comp);
           if (child != null) {
             return child;
           }
         }
       }
       return null;
     }
   }
}
