/*
 * Keeps a resized component at a fixed height-to-width proportion, plus a constant strip of extra
 * height, by reacting to resize events. The proportion comes from the reference width and height
 * given to the constructor or setters. When the component's width changes, its height is
 * recomputed and applied as both preferred and actual size. The enclosing view container's parent
 * is then revalidated, and a split-pane divider is moved to match.
 */
package com.dratetro.application.view;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.vcf.AbstractViewContainer;
import net.lorrerel.GUI.vcf.VCFUtilities;

class PlayerViewAspectRatioListener extends ComponentAdapter
{
   /**
    * Cleared while a resize is handled, so resize events raised by setSize inside the handler are
    * ignored instead of recursing.
    */
   private boolean update = true;

   /**
    * Height over width, the inverse of the usual aspect ratio, so 640 by 360 gives 0.5625.
    */
   private float ratio;

   private int width;
   private int height;

   /**
    * False by default, so the listener does nothing until setEnabled(true) is called.
    */
   private boolean enabled;
   /**
    * Pixels below the ratio-sized area; they are left out of the ratio check and added back to the
    * new height.
    */
   private int extendedHeight;

   public PlayerViewAspectRatioListener(int width, int height, int extendedHeight)
   {
      this.width = width;
      this.height = height;
      this.extendedHeight = extendedHeight;
      ratio = (float) height / width;
   }

   public int getWidth()
   {
      return width;
   }

   public void setWidth(int width)
   {
      this.width = width;
      ratio = (float) height / width;
   }

   public int getHeight()
   {
      return height;
   }

   public void setHeight(int height)
   {
      this.height = height;
      ratio = (float) height / width;
   }

   public void setEnabled(boolean enabled)
   {
      this.enabled = enabled;
   }

   public boolean isEnabled()
   {
      return enabled;
   }

   @Override
   public void componentResized(final ComponentEvent e)
   {
      final Component component = e.getComponent();

      if (isEnabled() && update && VCFUtilities.isVisibleInHierarchy(component))
      {
         update = false;

         if (!component.isDisplayable())
         {
            update = true;
            return;
         }

         Dimension currentSize = component.getSize();
         float targetRatio = (float) (currentSize.height - extendedHeight) / currentSize.width;

         if (ratio != targetRatio)
         {
            // Scales the reference height by the width change. With reference 640x360, a component
            // 1280 wide and extendedHeight 30, the factor is 2 and the new height is 720 + 30 =
            // 750.
            float factor = (float) currentSize.width / width;

            /*
             * Resize the component so that it is always sized according to the ratio.
             */
            currentSize.height = Math.round(height * factor);
            currentSize.height += extendedHeight;
            component.setPreferredSize(currentSize);
            component.setSize(currentSize);

            final AbstractViewContainer container = VCFUtilities.getViewContainerAncestor(component);

            if (container != null && container.getParent() != null)
            {
               Component parent = container.getParent();
               if (parent instanceof JComponent)
               {
                  ((JComponent) parent).revalidate();

                  if (parent.getParent() instanceof JSplitPane)
                  {
                     JSplitPane jsp = (JSplitPane) parent.getParent();

                     // Places the divider 20 pixels below the new component height.
                     jsp.setDividerLocation(currentSize.height + 20);
                     SwingUtilities.invokeLater(new Runnable()
                     {
                        public void run()
                        {
                        }
                     });
                  }

               }
               parent.repaint();
            }
         }

         update = true;
      }
   }
}
