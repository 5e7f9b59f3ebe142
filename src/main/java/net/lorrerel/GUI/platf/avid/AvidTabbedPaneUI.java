/*
 * Lets each tab's component carry a list of actions, shown as small icons at the right end of its
 * tab and fired by a single left click on the selected tab. setActions wraps the list in an
 * ActionAdapter stored in ActionStore under the component, and ActionStore resolves a tab index to
 * that component through tabPane.getComponentAt. calculateTabWidth reserves room through
 * getExtraWidth, and paintTab draws the icons after the superclass paints the tab. EventAdapter
 * keeps overTabIndex and overActionIndex current so the hovered icon is drawn darkened, and a
 * container listener drops a component's actions when it leaves the pane.
 */
package net.lorrerel.GUI.platf.avid;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.RoundRectangle2D;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

import net.lorrerel.GUI.components.DropDownButton;
import net.lorrerel.GUI.components.JCalendarField;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.preview.JPreview;
import net.lorrerel.GUI.preview.NodePreview;
import net.lorrerel.GUI.util.icons.DarkenedIcon;

/**
 * Alloy tab pane UI class adopted to our needs.
 * <p/>
 */
public final class AvidTabbedPaneUI extends com.dratetro.plaf.AvidTabbedPaneUI {
   /**
    * Per-instance store, so each tabbed pane keeps its own actions.
    */
   private ActionStore actionStore = new ActionStore();

   /**
    * Horizontal gap in pixels around action icons, used by width reservation, painting and
    * hit-testing.
    */
   private int paddingX = 1;
   /**
    * Used only by the hit test, as an offset below the tab's top inset; painting centres the icons
    * vertically instead.
    */
   private int paddingY = 3;
   /**
    * Index of the action icon under the mouse within the tab in overTabIndex, or -1 when the
    * pointer is over no icon.
    */
   private int overActionIndex = -1;
   /**
    * Tab under the mouse as last seen by mouseMoved, or -1 when outside all tabs.
    */
   private int overTabIndex = -1;
   private PropertyChangeListener changeListener;

   static {
      /**
       * Add some components to filter list to avoid paint problems
       */
        addRejectedOpacityFilterClass(JPreview.class);
        addRejectedOpacityFilterClass(JCalendarField.class);
        addRejectedOpacityFilterClass(NodePreview.class);
        addRejectedOpacityFilterClass(DropDownButton.class);
        //it is reasonable to add the DropDownButton here, cause the selected tab might consist of the components
        //       that are stored as flick book pages, right now an overlapping DropDownButton would be painted
        //transparent
        addRejectedBackgroundFilterClass(DropDownButton.class);
        //same as above for multi-size, this component is also painted transparent as selected tab
        addRejectedBackgroundFilterClass(NXNScrollPane.class);
   }

   /**
    * A new instance for each pane, because the UI holds per-pane action and hover state.
    */
   public static ComponentUI createUI(JComponent comp) {
      return new AvidTabbedPaneUI();
   }


   public void installUI(JComponent c) {
      super.installUI(c);

      // Removing a tab's component discards its actions, so adding the same component again needs
      // another setActions call.
      c.addContainerListener(new ContainerAdapter() {
         public void componentRemoved(ContainerEvent e) {
            actionStore.remove(e.getChild());
         }
      });
   }

   public void uninstallUI(JComponent c) {
      super.uninstallUI(c);

      c.removePropertyChangeListener(changeListener);
   }

   public Rectangle getTabBounds(JTabbedPane pane, int tabIndex) {
      return super.getTabBounds(pane, tabIndex);
   }

   /**
    * Customized tab width calculation. I need some extra space for the icons.
    */
   protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
      int width = super.calculateTabWidth(tabPlacement, tabIndex, metrics);
      // With two 16-pixel icons and paddingX 1, each adds 16 + 2 = 18, so the tab grows by 36.
      return width + getExtraWidth(tabIndex);
   }

   protected int calculateTabHeight(int tabPlacement, int tabIndex, int fontHeight) {
      return super.calculateTabHeight(tabPlacement, tabIndex, fontHeight);
   }

   /**
    * Sums icon width plus padding on both sides for every action of the tab; returns 0 when the
    * tab has no actions.
    */
   private int getExtraWidth(int tabIndex) {
      int sum = 0;

      ActionAdapter adapter = actionStore.get(tabIndex);

      if (adapter != null) {
         for (int idx = 0; idx < adapter.size(); idx++) {
            Icon icon = adapter.getIconAt(idx);
            sum += icon.getIconWidth() + 2 * paddingX;
         }
      }

      return sum;
   }

   /**
    * Only the first icon's height is used; the result is 0 when the tab has no adapter or an empty
    * action list.
    */
   private int getIconHeight(int tabIndex) {
      int sum = 0;

      ActionAdapter adapter = actionStore.get(tabIndex);

      if (adapter != null) {
         // the height of the first action icon is used
         int idx = 0;
         // Guards the empty action list, which falls through to return 0.
         if (idx < adapter.size()) {
            Icon icon = adapter.getIconAt(idx);
            return icon.getIconHeight();
         }
      }

      return sum;
   }

   protected void paintTabArea(Graphics g, int tabPlacement, int selectedTabIndex) {
      super.paintTabArea(g, tabPlacement, selectedTabIndex);
   }

   protected void paintTab(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex, Rectangle iconRect, Rectangle textRect) {
      super.paintTab(g, tabPlacement, rects, tabIndex, iconRect, textRect);

      Rectangle tabRect = rects[tabIndex];
      int selectedIndex = tabPane.getSelectedIndex();
      boolean isSelected = selectedIndex == tabIndex;

      // Starts the icon strip at the tab's right edge minus the reserved width; paintIcons adds
      // paddingX back. Example: x 100, width 120, extra 36 gives dx 183, so icons start at 184 and
      // 201.
      int dx = tabRect.x + tabRect.width - getExtraWidth(tabIndex) - paddingX;
      // Centres the first icon's height in the tab: height 24 and icon 16 give an offset of 12 - 8
      // = 4.
      int dy = tabRect.y + (tabRect.height / 2 - getIconHeight(tabIndex) / 2);

      // The hover index is passed for every tab, but paintIcons applies it only to the tab in
      // overTabIndex.
      paintIcons(g, dx, dy, tabIndex, overActionIndex);
   }

   private void paintIcons(Graphics g, int dx, int dy, int tabIndex, int overIndex) {
      int xOff = dx+paddingX;
      int yOff = dy;

      ActionAdapter adapter = actionStore.get(tabIndex);
      if (adapter != null) {
         for (int idx = 0; idx < adapter.size(); idx++) {
            // The darkened variant is used only when both the tab and the icon match the hover
            // state; a new DarkenedIcon is built on each paint.
            Icon icon = (overTabIndex == tabIndex) && (overIndex == idx) ? adapter.getOverIconAt(idx) : adapter.getIconAt(idx);

            icon.paintIcon(tabPane, g, xOff, yOff);
            xOff += icon.getIconWidth()+paddingX;
         }
      }
   }

   private void paintIcons_(Graphics g, int dx, int dy, int tabIndex, boolean over) {
      Graphics2D g2d = ((Graphics2D) g);

      // store current paint, hints, translate, stroke
      Paint storedPaint = g2d.getPaint();
      Object storedHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
      Stroke storedStroke = g2d.getStroke();

      g2d.translate(dx, dy);

      // turn on anti aliasing
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      Shape s = new RoundRectangle2D.Double(0, 0, 10., 10., 6, 6);
      g2d.setPaint(tabPane.getForeground());
      g2d.draw(s);

      // draw the "x"
      g2d.setStroke(new BasicStroke(1.5f));
      g2d.drawLine(3, 3, 7, 7);
      g2d.drawLine(3, 7, 7, 3);

      // restore paint, hints, translate
      g2d.setPaint(storedPaint);
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, storedHint);
      g2d.setStroke(storedStroke);
      g2d.translate(-dx, -dy);
   }

   /**
    * Walks icons from last to first and places each rectangle leftward from the tab's right edge
    * at right - width * n - 2 * paddingX, where n counts icons from the right. Example: right edge
    * 220 and 16-pixel icons put the last at 202 and the one before at 186. Returns the first hit,
    * or -1 when nothing matches or the tab has no actions.
    */
   private int getOverActionIndex(int tabIndex, int x, int y) {
      ActionAdapter adapter = actionStore.get(tabIndex);
      if (adapter != null) {
         Rectangle tabBounds = getTabBounds(tabPane, tabIndex);
         Insets tabInsets = getTabInsets(0, tabIndex);

         Point p = new Point(x, y);
         int acionNumber = 0;
         for (int idx = adapter.size() - 1; idx >= 0; idx--) {
            acionNumber++;
            Icon icon = adapter.getIconAt(idx);
            Rectangle r = new Rectangle(icon.getIconWidth(), icon.getIconHeight());
            r.setLocation(tabBounds.x + tabBounds.width - icon.getIconWidth() * acionNumber - 2 * paddingX,
                                            tabBounds.y + tabInsets.top + paddingY);

            if (r.contains(p)) {
               return idx;
            }
         }
      }

      return -1;
   }

   /**
    * Maps a point to the action under it, or null when the point is on no icon.
    */
   private Action actionForCoordinate(int tabIndex, int x, int y) {
      int idx = -1;

      if ((idx = getOverActionIndex(tabIndex, x, y)) >= 0) {
         ActionAdapter adapter = actionStore.get(tabIndex);

         if (adapter != null) {
            return adapter.getActionAt(idx);
         }
      }

      return null;
   }

   /**
    * Create the mouse listener.
    */
   protected MouseListener createMouseListener() {
      // Replaces the default mouse handler, so all default tab mouse handling passes through
      // EventAdapter's overrides.
      return new EventAdapter();
   }

   /**
    * A null list removes the component's actions; any other list replaces them with a copy. Every
    * action needs a SMALL_ICON, or the ActionAdapter constructor throws before the store changes.
    * The null-element check runs only when assertions are enabled.
    */
   public void setActions(Component comp, List<Action> actions) {
      if (comp == null) {
         throw new NullPointerException("comp");
      }

      assert (actions == null) || !actions.contains(null);

      if (actions == null) {
         actionStore.remove(comp);
      }
      else {
         ActionAdapter adapter = new ActionAdapter(actions);
         actionStore.add(comp, adapter);
      }

      // Relayout and repaint to show the new icons; tab widths depend on these actions as well.
      tabPane.revalidate();
      tabPane.repaint();
   }

   /**
    * Returns the adapter's own list, not a further copy, or null when the component has no
    * actions.
    */
   public List<Action> getActions(Component component) {
      return actionStore.getActions(component);
   }

   /**
    * Keyed by component, not index, so actions stay with their component when tabs are inserted or
    * reordered; index lookups go through getComponentAt each time.
    */
   private class ActionStore {
      private Map<Component, ActionAdapter> map = new HashMap<Component, ActionAdapter>();


      public void add(Component comp, ActionAdapter adapter) {
         map.put(comp, adapter);
      }

      public ActionAdapter get(int index) {
         Component comp = tabPane.getComponentAt(index);
         return map.get(comp);


      }

      public void remove(Component child) {
         map.remove(child);
      }

      public void put(int tabIndex, ActionAdapter actionAdapter) {
         Component comp = tabPane.getComponentAt(tabIndex);
         map.put(comp, actionAdapter);
      }

      public List<Action> getActions(Component component) {
         ActionAdapter adapter = map.get(component);
         if (adapter != null) {
            return adapter.actions;
         }
         else {
            return null;
         }
      }
   }

   /**
    * Icons are captured when the adapter is built, so later changes to an action's SMALL_ICON do
    * not show in the tab.
    */
   private static class ActionAdapter {
      private final List<Action> actions;
      private final List<Icon> icons = new ArrayList<Icon>();


      private ActionAdapter(List<Action> actions) {
         if (actions == null) {
            throw new NullPointerException("actions");
         }

         // Copies the list so later changes to the caller's list do not change the tab.
         this.actions = new ArrayList<Action>(actions);
         for (Action action : this.actions) {
            Icon icon = (Icon) action.getValue(Action.SMALL_ICON);

            if (icon == null) {
               throw new NullPointerException("TabbedPane action must have a set a small icon: " +
                                              Action.SMALL_ICON);
            }

            icons.add(icon);
         }
      }

      private int size() {
         return actions.size();
      }

      private Icon getIconAt(int index) {
         return icons.get(index);
      }

      public Icon getOverIconAt(int index) {
         return new DarkenedIcon(getIconAt(index));
      }

      private Action getActionAt(int index) {
         return actions.get(index);
      }
   }

   private class EventAdapter extends BasicTabbedPaneUI.MouseHandler implements MouseMotionListener {
      public EventAdapter() {
         super();
      }

      public void mousePressed(MouseEvent e) {
         // Presses with other buttons are ignored entirely, so they never reach the default
         // selection handling.
         if (e.getButton() != MouseEvent.BUTTON1) {
            return;
         }

         super.mousePressed(e);
      }

      public void mouseClicked(MouseEvent e) {
         if (e.getButton() != MouseEvent.BUTTON1) {
            return;
         }

         super.mouseClicked(e);

         if (e.getClickCount() == 1) {
            int tabIndex = tabForCoordinate(tabPane, e.getX(), e.getY());

            // The action fires only for a single click on an enabled tab that is currently
            // selected.
            if ((tabIndex >= 0) && (tabPane.isEnabledAt(tabIndex)) &&
                (tabIndex == tabPane.getSelectedIndex())) {
               Action action;
               if ((action = actionForCoordinate(tabIndex, e.getX(), e.getY())) != null) {
                  // The tab index serves as both the event id and the command string: tab 2 gives
                  // id 2 and command "2".
                  action.actionPerformed(new ActionEvent(tabPane, tabIndex, tabIndex+""));
               }

            }
         }
      }

      /**
       * Empty, so hover state is not updated while a button is held during a drag.
       */
      public void mouseDragged(MouseEvent e) {
      }

      public void mouseMoved(MouseEvent e) {
         overTabIndex = tabForCoordinate(tabPane, e.getX(), e.getY());

         int preOverIndex = overActionIndex;

         if (overTabIndex >= 0) {
            overActionIndex = getOverActionIndex(overTabIndex, e.getX(), e.getY());
         }
         else {
            overActionIndex = -1;
         }


         // The whole pane is repainted only when the hovered action index changes, not on every
         // move.
         if (preOverIndex != overActionIndex) {
            tabPane.repaint();
         }
      }
   }
}
