/*
 * Shows an image in a zoomable, scrollable panel and lets the user draw freehand polylines, place
 * text, select, move and delete annotations that an AnnotationWorker stores. Mouse, motion and
 * wheel handlers branch on the selected tool constant and translate between pane, panel and
 * unzoomed image coordinates before touching scribbles. Selection, tool, colour, zoom step and the
 * last entered text are fields shared by those handlers and by the inner panel that paints
 * scribbles over the image. Settings are read in the constructor and written back by dispose,
 * which must run once to unregister from the worker. Three listener sets report zoom, selection
 * and whether anything is selectable.
 */
package net.lorrerel.GUI.annotation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.ImagePainterPanel;
import net.lorrerel.common.ColorUtilities;
import net.lorrerel.common.ResourceUtilities;
import net.lorrerel.common.Settings;

import org.jetbrains.annotations.NonNls;

/**
 * The pane itself receives the mouse events; the painter panel inside the viewport only draws, so
 * handlers convert pane coordinates before comparing them with image bounds or scribble shapes.
 */
public class ImageAnnotationScrollPane extends JScrollPane {
  private static final long serialVersionUID = 1;
  /**
   * Tool ids kept in selectedTool and persisted as a plain int; any other value falls through to
   * the default cursor in setSelectedTool and is ignored by the mouse handlers.
   */
  public static final int ANNOTATION_TOOL_POLY = 1;
  public static final int ANNOTATION_TOOL_TEXT = 2;
  public static final int ANNOTATION_TOOL_MOVE = 3;
  public static final int ANNOTATION_TOOL_ZOOM = 4;
  public static final int ANNOTATION_TOOL_PAN = 5;
  /**
   * Limits for customZoom: a positive step n means factor n and a negative step n means 1/|n|, so
   * factors run from 0.1 to 10; zoom() never leaves the step at zero.
   */
  final static int ZOOM_MAX = 10;
  final static int ZOOM_MIN = -10;
  /**
   * Shared by two tools: for pan it holds the press position in pane coordinates, for move it
   * holds the offset from the drag point to the scribble's top-left; mouseReleased clears it so
   * the next drag starts over.
   */
  private Point startPoint = null;
  /**
   * Viewport position at the pan press; mouseDragged adds the pointer travel to it.
   */
  private Point startViewPosition = null;
  private AnnotationWorker worker = null;
  /**
   * setSelectedScribble only keeps scribbles the worker contains and reports as editable; the
   * mouse handlers assign this field directly after their own checks.
   */
  private Scribble selectedScribble = null;
  /**
   * Non-null only while a polyline drag is in progress, from the first drag point inside the image
   * until the button is released.
   */
  private ScribblePoly currentScribblePoly = null;
  private Color selectedColor = null;
  private int selectedTool = 0;
  /**
   * Current zoom step; 1 is the starting value, and getCustomZoom resets it when a factor is set
   * from outside.
   */
  private int customZoom = 1;

  /**
   * Read by the painting code and the mouse handlers; when false, drawing, text and move tools do
   * nothing and scribbles are not painted.
   */
  private volatile boolean isAnnotationVisible = true;

  /**
   * Prefilled and preselected in the text dialog; replaced only by a confirmed non-empty text and
   * persisted by dispose.
   */
  private String oldScribbleText = "";
  private PropertyChangeListener workerListener = null;
  /**
   * The three PropertyChangeSupport fields are created lazily by the add methods, so they are null
   * until a listener registers and every fire site checks for that.
   */
  private PropertyChangeSupport zoomChangeListeners = null;
  private PropertyChangeSupport selectedScribbleListeners = null;
  private PropertyChangeSupport selectableScribblesListeners = null;
  private ImagePainterScribblePanel imagePainterPanel;
  /**
   * Makes dispose run its body only once.
   */
  private boolean isDisposed = false;


  /**
   * Throws NullPointerException when worker is null. The painter panel must exist before the saved
   * zoom is applied and before initComponents puts it in the viewport; setSelectedTool runs last
   * because it installs the cursor on that panel.
   */
  public ImageAnnotationScrollPane(AnnotationWorker worker, ImagePainterPanel.ImageHandler imageHandler) {
    if (worker == null) {
      throw new NullPointerException("worker");
    }
    this.worker = worker;
    imagePainterPanel = new ImagePainterScribblePanel(imageHandler);
    imagePainterPanel.setBackground(UIManager.getColor("Preview.viewerPanelBackground"));
    // Resizing the panel fires a zoom event carrying the current factor; inside this adapter
    // "this" is the adapter, so these events carry it as source rather than the pane.
    imagePainterPanel.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        if (zoomChangeListeners != null) {
          zoomChangeListeners.firePropertyChange(new PropertyChangeEvent(this, "", null,
              Float.valueOf(ImageAnnotationScrollPane.this.getZoomFactor())));
        }
      }
    });
    selectedColor = ColorUtilities.fromHTMLColor(
        Settings.getInstance().getString("net.lorrerel.previewsystem.GUI.ImageAnnotationScrollPane.color", "#ff0000"));
    // With auto zoom on, the saved factor is not read and customZoom stays at 1.
    boolean isAutoSizing =
        Settings.getInstance().getBoolean("net.lorrerel.previewsystem.GUI.ImageAnnotationScrollPane.autozoom", true);
    if (isAutoSizing) {
      imagePainterPanel.setAutoZoomEnabled(true);
    } else {
      float zoomFactor =
          Settings.getInstance().getFloat("net.lorrerel.previewsystem.GUI.ImageAnnotationScrollPane.zoomfactor", 1f);
      setZoomFactor(zoomFactor);
    }
    selectedTool = Settings.getInstance().getInt("net.lorrerel.previewsystem.GUI.ImageAnnotationScrollPane.tool", ANNOTATION_TOOL_POLY);
    isAnnotationVisible =
      Settings.getInstance().getBoolean("net.lorrerel.previewsystem.GUI.ImageAnnotationScrollPane.visible", true);
    oldScribbleText =
        Settings.getInstance().getString("net.lorrerel.previewsystem.GUI.ImageAnnotationScrollPane.oldScribbleText", "");
    // No listener can be registered yet, so this only clears the field and runs the selectable
    // scan without firing.
    setSelectedScribble(null);
    MouseWheelHandler wheelHandler = new MouseWheelHandler();
    addMouseWheelListener(wheelHandler);
    // Built-in wheel scrolling is switched off so only MouseWheelHandler reacts, which lets
    // Ctrl+wheel zoom without the pane also scrolling.
    setWheelScrollingEnabled(false);
    initComponents();
    setSelectedTool(selectedTool);
  }

  private void initComponents() {
    setBorder(null);
    setOpaque(false);
    getViewport().setOpaque(false);
    setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    setViewportView(imagePainterPanel);
    // Any change reported by the worker drops a selection the worker no longer contains and
    // repaints so added or removed scribbles show.
    workerListener = new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        if (!worker.contains(selectedScribble)) {
          setSelectedScribble(null);
        }
        imagePainterPanel.repaint();
      }
    };
    worker.addPropertyChangeListener(workerListener);
    // The pane is focusable while either scrollbar is visible and not focusable when both are
    // hidden; intermediate values while a bar is being dragged are ignored.
    getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener() {
      public void adjustmentValueChanged(AdjustmentEvent e) {
        if (!e.getValueIsAdjusting()) {
          if (!isFocusable() && getHorizontalScrollBar().isVisible()) {
            setFocusable(true);
          } else if (isFocusable() && !getHorizontalScrollBar().isVisible() && !getVerticalScrollBar().isVisible()) {
            setFocusable(false);
          }
        }
      }
    });
    getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
      public void adjustmentValueChanged(AdjustmentEvent e) {
        if (!e.getValueIsAdjusting()) {
          if (!isFocusable() && getVerticalScrollBar().isVisible()) {
            setFocusable(true);
          } else if (isFocusable() && !getHorizontalScrollBar().isVisible() && !getVerticalScrollBar().isVisible()) {
            setFocusable(false);
          }
        }
      }
    });
    addMouseListener(new MyMouseListener());
    addMouseMotionListener(new MyMouseMotionListener());
  }

  /**
   * Steps customZoom by one, skipping zero, clamps it and applies the factor. From 1, zooming out
   * gives 0, then -2, so factor 0.5; from -2, zooming in gives -1, factor 1; from -1, zooming in
   * gives 0, then 2, factor 2. At -10, zooming out stays at -10, factor 0.1.
   */
  private void zoom(boolean zoomIn) {
    if (zoomIn) {
      customZoom++;
      if (customZoom == 0) {
        customZoom += 2;
      }
      if (customZoom > ZOOM_MAX) {
        customZoom = ZOOM_MAX;
      }
    } else {
      customZoom--;
      if (customZoom == 0) {
        customZoom -= 2;
      }
      if (customZoom < ZOOM_MIN) {
        customZoom = ZOOM_MIN;
      }
    }
    if (customZoom < 1) {
      setZoomFactorInternal(1f / (customZoom * -1));
    } else {
      setZoomFactorInternal(customZoom);
    }
  }

  /**
   * The selection is cleared first, so a scribble that is null, not contained or not editable
   * leaves nothing selected. The event fires with the old and new values; PropertyChangeSupport
   * skips it when both are the same non-null object.
   */
  public void setSelectedScribble(Scribble scribble) {
    Object oldSelectedScribble = selectedScribble;
    selectedScribble = null;
    if (scribble == null) {
      selectedScribble = null;
    } else if (worker.contains(scribble) && worker.isEditable(scribble)) {
      selectedScribble = scribble;
    }
    if (selectedScribbleListeners != null) {
      selectedScribbleListeners.firePropertyChange("selectedScribble", oldSelectedScribble, selectedScribble);
    }
    // Called only for the selectableScribbles event it fires; the return value is not used here.
    isSelectableScribbles();
  }

  public Scribble getSelectedScribble() {
    return selectedScribble;
  }

  public int getSelectedTool() {
    return selectedTool;
  }

  /**
   * Pan and zoom cursors are set regardless of visibility; poly, move and text cursors only when
   * annotations are visible, otherwise the panel's cursor is reset to null.
   */
  public void setSelectedTool(int tool) {
    selectedTool = tool;
    if (selectedTool == ANNOTATION_TOOL_PAN) {
      setMouseCursor("images/annotations/cursor_pan_inactive.gif", Cursor.MOVE_CURSOR, 8, 8, "pan");
    } else if (selectedTool == ANNOTATION_TOOL_POLY && isAnnotationVisible) {
      setMouseCursor("images/annotations/cursor_poly.gif", Cursor.CROSSHAIR_CURSOR, 0, 15, "poly");
    } else if (selectedTool == ANNOTATION_TOOL_MOVE && isAnnotationVisible) {
      setMouseCursor("images/annotations/cursor_move.gif", Cursor.MOVE_CURSOR, 8, 8, "move");
    } else if (selectedTool == ANNOTATION_TOOL_TEXT && isAnnotationVisible) {
      setViewCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    } else if (selectedTool == ANNOTATION_TOOL_ZOOM) {
      setMouseCursor("images/annotations/cursor_zoom.gif", Cursor.CROSSHAIR_CURSOR, 0, 15, "zoom");
    } else {
      setViewCursor(null);
    }
    imagePainterPanel.repaint();
  }

  /**
   * Does nothing unless a selected scribble exists and is editable. After removal, selection moves
   * to the last editable scribble in the worker's list, searching from the end; if none remains it
   * becomes null.
   */
  public void deleteSelectedScribble() {
    if (selectedScribble != null) {
      Object oldSelectedScribble = selectedScribble;
      if (worker.isEditable(selectedScribble)) {
        worker.removeScribble(selectedScribble);
        invalidate();
        imagePainterPanel.repaint();
        for (int i = worker.getScribbleCount() - 1; i >= 0; i--) {
          // The field is overwritten on each iteration, but it ends as either an editable scribble
          // or null.
          selectedScribble = worker.getScribbleAt(i);
          if (worker.isEditable(selectedScribble)) {
            if (selectedScribbleListeners != null) {
              selectedScribbleListeners.firePropertyChange("selectedScribble", oldSelectedScribble,
                  selectedScribble);
            }
            isSelectableScribbles();
            return;
          }
        }
        selectedScribble = null;
        isSelectableScribbles();
        if (selectedScribbleListeners != null) {
          selectedScribbleListeners.firePropertyChange("selectedScribble", oldSelectedScribble, selectedScribble);
        }
      }
    }
  }

  /**
   * Returns whether any scribble in the worker is editable. Each call fires FALSE to TRUE or TRUE
   * to FALSE; since old and new differ, listeners are notified on every call, not only when the
   * answer changes.
   */
  public boolean isSelectableScribbles() {
    for (int i = 0; i < worker.getScribbleCount(); i++) {
      Scribble s = worker.getScribbleAt(i);
      if (worker.isEditable(s)) {
        if (selectableScribblesListeners != null) {
          selectableScribblesListeners.firePropertyChange("selectableScribbles", Boolean.FALSE, Boolean.TRUE);
        }
        return true;
      }
    }
    if (selectableScribblesListeners != null) {
      selectableScribblesListeners.firePropertyChange("selectableScribbles", Boolean.TRUE, Boolean.FALSE);
    }
    return false;
  }

  /**
   * Clears the worker and the selection unconditionally, then announces both changes and repaints.
   */
  public void deleteAllScribbles() {
    Object oldSelectedScribble = selectedScribble;
    worker.removeAll();
    selectedScribble = null;
    if (selectedScribbleListeners != null) {
      selectedScribbleListeners.firePropertyChange("selectedScribble", oldSelectedScribble, selectedScribble);
    }
    isSelectableScribbles();
    imagePainterPanel.repaint();
  }

  /**
   * Showing annotations reinstalls the tool cursor; hiding leaves the cursor as is and only
   * repaints, which suppresses the scribbles in paintComponent.
   */
  public void setAnnotationsVisible(boolean state) {
    isAnnotationVisible = state;
    if (state) {
      setSelectedTool(selectedTool);
    }
    imagePainterPanel.repaint();
  }

  public boolean isAnnotationsVisible() {
    return isAnnotationVisible;
  }

  public void setColor(Color col) {
    selectedColor = col;
  }

  public Color getColor() {
    return selectedColor;
  }

  /**
   * Maps a factor back to a zoom step by exact float comparison, scanning upward from -10. For
   * 0.25 it returns -4 because 1f/4 equals 0.25f; for 1 it returns -1, which is found before 1;
   * for values such as 1.5 it returns 1.
   */
  private int getCustomZoom(float factor) {
    for (int i = ZOOM_MIN; i <= ZOOM_MAX; i++) {
      if (i != 0) {
        if (i < 0 && 1f / -i == factor) {
          return i;
        } else if (i > 0 && i == factor) {
          return i;
        }
      }
    }
    return 1;
  }

  /**
   * Keeps customZoom in step with the new factor so later wheel or tool zooms continue from it.
   */
  public void setZoomFactor(float factor) {
    customZoom = getCustomZoom(factor);
    setZoomFactorInternal(factor);
  }

  /**
   * The event's old value is null, so every call reaches listeners; validate and repaint let the
   * scroll pane lay out and draw the panel at the new factor.
   */
  private void setZoomFactorInternal(float factor) {
    imagePainterPanel.setZoomFactor(factor);
    if (zoomChangeListeners != null) {
      zoomChangeListeners.firePropertyChange(new PropertyChangeEvent(this, "", null, Float.valueOf(factor)));
    }
    validate();
    repaint();
  }

  public float getZoomFactor() {
    return (float) imagePainterPanel.getZoomFactor();
  }

  public boolean isAutoZoom() {
    return imagePainterPanel.isAutoZoomEnabled();
  }

  /**
   * Reports the panel's factor after the change, whatever value auto zoom produced.
   */
  public void setAutoZoom(boolean b) {
    imagePainterPanel.setAutoZoomEnabled(b);
    validate();
    repaint();
    if (zoomChangeListeners != null) {
      zoomChangeListeners.firePropertyChange(
          new PropertyChangeEvent(this, "", null, new Float(imagePainterPanel.getZoomFactor())));
    }
  }

  /**
   * Converts a pane-relative mouse position to unzoomed image coordinates. With image bounds at
   * (20,10), view position (100,0), zoom 2 and mouse at (60,30): the origin becomes (-80,10), so x
   * = (60+80)/2 = 70 and y = (30-10)/2 = 10. The int cast truncates toward zero.
   */
  private Point toScribbleCoordinates(int x, int y) {
    final Rectangle imageBounds = imagePainterPanel.getImageBounds();
    final Point off = imageBounds.getLocation();
    final Point scrollOff = getViewport().getViewPosition();
    off.x = off.x - scrollOff.x;
    off.y = off.y - scrollOff.y;
    double zoomFactor = imagePainterPanel.getZoomFactor();
    off.x = (int) ((x - off.x) / zoomFactor);
    off.y = (int) ((y - off.y) / zoomFactor);
    return off;
  }

  /**
   * Adds the viewport position to a pane-relative point, giving panel coordinates, the space in
   * which scribble shapes from getShape are tested.
   */
  private Point toDisplayCoordinates(Point mouse) {
    final Point scrollOff = getViewport().getViewPosition();
    scrollOff.x += mouse.x;
    scrollOff.y += mouse.y;
    return scrollOff;
  }

  /**
   * Unregisters from the worker before persisting, then nulls the references; paintComponent skips
   * annotations once worker is null. The stored zoom factor is the panel's current one, including
   * an auto zoom value.
   */
  public void dispose() {
    if (!isDisposed) {
      isDisposed = true;
      if (worker != null && workerListener != null) {
        worker.removePropertyChangeListener(workerListener);
      }
      Settings.getInstance().set("net.lorrerel.previewsystem.GUI.ImageAnnotationScrollPane.color",
          ColorUtilities.toHTMLColor(selectedColor));
      Settings.getInstance().set("net.lorrerel.previewsystem.GUI.ImageAnnotationScrollPane.autozoom",
          imagePainterPanel.isAutoZoomEnabled());
      Settings.getInstance().set("net.lorrerel.previewsystem.GUI.ImageAnnotationScrollPane.zoomfactor",
          (float) imagePainterPanel.getZoomFactor());
      Settings.getInstance().set("net.lorrerel.previewsystem.GUI.ImageAnnotationScrollPane.tool", selectedTool);
      Settings.getInstance().set("net.lorrerel.previewsystem.GUI.ImageAnnotationScrollPane.visible", isAnnotationVisible);

      Point center = getCenter();
      Settings.getInstance().set("net.lorrerel.previewsystem.GUI.ImageAnnotationScrollPane.center.x", center.x);
      Settings.getInstance().set("net.lorrerel.previewsystem.GUI.ImageAnnotationScrollPane.center.y", center.y);

      Settings.getInstance().set("net.lorrerel.previewsystem.GUI.ImageAnnotationScrollPane.oldScribbleText", oldScribbleText);
      worker = null;
      selectedScribble = null;
      currentScribblePoly = null;
      selectedColor = null;
      workerListener = null;
      oldScribbleText = null;
      zoomChangeListeners = null;
      selectedScribbleListeners = null;
      selectableScribblesListeners = null;
    }
  }

  /**
   * Returns the centre of the visible area divided by the zoom factor. With view position
   * (200,100), a 400x300 view and zoom 2: (200/2, 100/2) = (100,50), plus (400/2/2, 300/2/2) =
   * (100,75), giving (200,125).
   */
  private Point getCenter() {
    Rectangle viewRect = getViewport().getViewRect();
    Point p = getViewport().getViewPosition();
    double zoomFactor = imagePainterPanel.getZoomFactor();
    p.x = (int) (p.x / zoomFactor);
    p.y = (int) (p.y / zoomFactor);
    p.x += (int) (viewRect.width / zoomFactor / 2d);
    p.y += (int) (viewRect.height / zoomFactor / 2d);
    return p;
  }

  private void setViewCursor(Cursor cursor) {
    imagePainterPanel.setCursor(cursor);
  }

  /**
   * Loads the image, waits for it, and draws it into a transparent canvas of the platform's
   * preferred cursor size: scaled down when that size fits inside the image, otherwise at natural
   * size in the top-left corner. The hotspot is clamped into the canvas. When the platform reports
   * a zero size or the wait is interrupted, the predefined fallback cursor is used.
   */
  private void setMouseCursor(@NonNls String resource, int stdFailCursor, int x, int y, @NonNls String name) {
    try {
      Image cursorImage = ResourceUtilities.loadImageResource(resource);
      MediaTracker mt = new MediaTracker(this);
      mt.addImage(cursorImage, 0);
      mt.waitForAll();
      int width = cursorImage.getWidth(this);
      int height = cursorImage.getHeight(this);
      Dimension d = Toolkit.getDefaultToolkit().getBestCursorSize(width, height);
      if ((d.width > 0) && (d.height > 0)) {
        BufferedImage ib = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB);
        Graphics g = ib.getGraphics();
        // Example: a 16x16 image with a 32x32 preferred size is drawn unscaled, leaving the rest
        // transparent, and a hotspot of (8,8) stays as given.
        if (d.width <= width && d.height <= height) {
          g.drawImage(cursorImage, 0, 0, d.width, d.height, this);
        } else {
          g.drawImage(cursorImage, 0, 0, width, height, this);
        }
        g.dispose();
        if (x >= d.width) {
          x = d.width - 1;
        }
        if (y >= d.height) {
          y = d.height - 1;
        }
        setViewCursor(Toolkit.getDefaultToolkit().createCustomCursor(ib, new Point(x, y), name));
        return;
      }
    } catch (InterruptedException e) {
      ;
    }
    setViewCursor(Cursor.getPredefinedCursor(stdFailCursor));
  }

  /**
   * The listener set is created on first registration; removal before any registration does
   * nothing.
   */
  public void addZoomFactorListener(PropertyChangeListener listener) {
    if (zoomChangeListeners == null) {
      zoomChangeListeners = new PropertyChangeSupport(this);
    }
    zoomChangeListeners.addPropertyChangeListener(listener);
  }

  public void removeZoomFactorListener(PropertyChangeListener listener) {
    if (zoomChangeListeners != null) {
      zoomChangeListeners.removePropertyChangeListener(listener);
    }
  }

  public void addSelectedScribbleListener(PropertyChangeListener listener) {
    if (selectedScribbleListeners == null) {
      selectedScribbleListeners = new PropertyChangeSupport(this);
    }
    selectedScribbleListeners.addPropertyChangeListener(listener);
  }

  public void removeSelectedScribblerListener(PropertyChangeListener listener) {
    if (selectedScribbleListeners != null) {
      selectedScribbleListeners.removePropertyChangeListener(listener);
    }
  }

  public void addSelectableScribblesListener(PropertyChangeListener listener) {
    if (selectableScribblesListeners == null) {
      selectableScribblesListeners = new PropertyChangeSupport(this);
    }
    selectableScribblesListeners.addPropertyChangeListener(listener);
  }

  public void removeSelectableScribblesListener(PropertyChangeListener listener) {
    if (selectableScribblesListeners != null) {
      selectableScribblesListeners.removePropertyChangeListener(listener);
    }
  }

  /**
   * Tracks whether the pointer is inside the pane so presses are handled only between mouseEntered
   * and mouseExited.
   */
  private class MyMouseListener extends MouseAdapter {
    private boolean isMouseInside = false;

    @Override
    public void mouseEntered(MouseEvent e) {
      isMouseInside = true;
      if (isAnnotationVisible) {
        imagePainterPanel.repaint();
      }
    }

    @Override
    public void mouseExited(MouseEvent e) {
      isMouseInside = false;
      if (isAnnotationVisible) {
        imagePainterPanel.repaint();
      }
    }

    @Override
    public void mousePressed(MouseEvent e) {
      if (!isMouseInside) {
        return;
      }
      requestFocus();
      // The right button only matters for the zoom tool, where it zooms out; the left button
      // dispatches on the tool.
      if (SwingUtilities.isRightMouseButton(e)) {
        if (selectedTool == ANNOTATION_TOOL_ZOOM) {
          zoom(false);
        }
      } else if (SwingUtilities.isLeftMouseButton(e)) {
        // Hit test: each editable scribble's shape is built from the image origin and zoom and
        // compared with the click converted to panel coordinates, so the topmost matching scribble
        // wins.
        if (selectedTool == ANNOTATION_TOOL_MOVE && isAnnotationVisible) {
          Object oldSelectedScribble = selectedScribble;
          // select a scribble if possible; the most recently created
          // scribbles are at the end of the list, so search backwards
          for (int i = worker.getScribbleCount() - 1; i >= 0; i--) {
            Scribble s = worker.getScribbleAt(i);
            if (worker.isEditable(s)) {
              Graphics2D g2d = (Graphics2D)getGraphics(); 
              Shape scribbleShape = s.getShape(g2d, imagePainterPanel.getImageBounds().getLocation(), getZoomFactor());
              Point test = toDisplayCoordinates(e.getPoint());
              if (scribbleShape.contains(test)) {
                selectedScribble = s;
                if (selectedScribbleListeners != null) {
                  selectedScribbleListeners.firePropertyChange("selectedScribble", oldSelectedScribble,
                      selectedScribble);
                }
                repaint();
                return;
              }
              g2d.dispose();
            }
          }
          // otherwise set selection to null
          selectedScribble = null;
          if (selectedScribbleListeners != null) {
            selectedScribbleListeners.firePropertyChange("selectedScribble", oldSelectedScribble, selectedScribble);
          }
          imagePainterPanel.repaint();
        } else if (selectedTool == ANNOTATION_TOOL_ZOOM) {
          // Shift with the left button zooms out, a plain left click zooms in.
          if ((e.getModifiers() & Event.SHIFT_MASK) != 0) {
            zoom(false);
          } else {
            zoom(true);
          }
        } else if (selectedTool == ANNOTATION_TOOL_PAN) {
          // left mousebutton pressed
          startPoint = new Point(e.getX(), e.getY());
          // These two values are the base for every later drag until release clears startPoint.
          startViewPosition = getViewport().getViewPosition();
          setMouseCursor("images/annotations/cursor_pan_active.gif", Cursor.HAND_CURSOR, 8, 8, "pan");
        } else if (selectedTool == ANNOTATION_TOOL_TEXT && isAnnotationVisible) {
          setName("");
          String text = null;
          JTextArea textArea = new JTextArea(oldScribbleText);
          textArea.selectAll();
          JScrollPane scroll = new JScrollPane(textArea);
          scroll.setMinimumSize(new Dimension(400, 150));
          scroll.setPreferredSize(new Dimension(400, 150));
          scroll.setAutoscrolls(true);
          scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
          scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
          JPanel titledPanel = new JPanel();
          titledPanel.add(scroll);
          String title = GuiLocalization.getInstance().getString(
              "net.lorrerel.previewsystem.GUI.ImageAnnotationScrollPane.TextScribbleInput");
          titledPanel.setBorder(new TitledBorder(title));
          scroll.setBorder(new BevelBorder(BevelBorder.LOWERED));
          // The dialog is modal, so setVisible returns only after it closes. A null value means
          // the window was closed, an Integer is the pressed button, and anything else stays as
          // cancel; only OK yields the text.
          JOptionPane pane = new JOptionPane(titledPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
          JDialog dialog = pane.createDialog((Component) e.getSource(), title);
          dialog.setVisible(true);
          Object selectedValue = pane.getValue();
          int value = JOptionPane.CANCEL_OPTION;
          if (selectedValue == null) {
            value = JOptionPane.CLOSED_OPTION;
          }
          if (selectedValue instanceof Integer) {
            value = ((Integer) selectedValue).intValue();
          }
          if (value == JOptionPane.OK_OPTION) {
            text = textArea.getText();
          }
          // Cancel, close or empty text adds nothing and keeps the previous prefilled text.
          if (text != null && text.length() > 0) {
            oldScribbleText = text;
            Object oldSelectedScribble = selectedScribble;
            Font font = new Font("MS Shell Dlg", Font.PLAIN, 8);
            // The click is stored in unzoomed image coordinates, so the text stays anchored to the
            // same image spot at any zoom.
            Point p = toScribbleCoordinates(e.getX(), e.getY());
            ScribbleText scribbleT = new ScribbleText(worker.getUser(), selectedColor, new Date(), new Point(p.x, p.y),
                font, text);
            worker.addScribble(scribbleT);
            selectedScribble = scribbleT;
            if (selectedScribbleListeners != null) {
              selectedScribbleListeners.firePropertyChange("selectedScribble", oldSelectedScribble, selectedScribble);
            }
            isSelectableScribbles();
            imagePainterPanel.repaint();
          }
        }
      }
    }

    /**
     * Ends a polyline by keeping it selected and clearing the in-progress reference; clearing
     * startPoint makes the next move drag recompute its offset and stops any pan.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
      if (currentScribblePoly != null) {
        selectedScribble = currentScribblePoly;
        currentScribblePoly = null;
      }
      if (startPoint != null) {
        startPoint = null;
      }
      if (selectedTool == ANNOTATION_TOOL_PAN) {
        setMouseCursor("images/annotations/cursor_pan_inactive.gif", Cursor.HAND_CURSOR, 8, 8, "pan");
      }
    }
  }

  /**
   * Only left-button drags are handled; each tool branch also needs annotations visible except
   * pan.
   */
  private class MyMouseMotionListener extends MouseMotionAdapter {
    @Override
    public void mouseDragged(MouseEvent e) {
      if (SwingUtilities.isLeftMouseButton(e)) {
        if (selectedTool == ANNOTATION_TOOL_POLY && isAnnotationVisible) {
          Point p = toScribbleCoordinates(e.getX(), e.getY());
          // The polyline is created on the first drag point inside the image bounds, so a drag
          // starting outside begins drawing only once the pointer enters; later points are added
          // even outside the image.
          if (currentScribblePoly == null && imagePainterPanel.getImageBounds().contains(e.getX(), e.getY())) {
            currentScribblePoly = new ScribblePoly(worker.getUser(), selectedColor, new Date());
            Object oldSelectedScribble = selectedScribble;
            worker.addScribble(currentScribblePoly);
            selectedScribble = currentScribblePoly;
            if (selectedScribbleListeners != null) {
              selectedScribbleListeners.firePropertyChange("selectedScribble", oldSelectedScribble, selectedScribble);
            }
            isSelectableScribbles();
          }
          if (currentScribblePoly != null) {
            currentScribblePoly.add(p);
          }
        } else if (selectedTool == ANNOTATION_TOOL_MOVE && isAnnotationVisible) {
          if (selectedScribble != null) {
            final Rectangle imageBounds = imagePainterPanel.getImageBounds();
            // The drag point is clamped into the image bounds so a scribble cannot be dragged away
            // from the image.
            int x = (int) Math.min(Math.max(imageBounds.getMinX(), e.getX()), imageBounds.getMaxX());
            int y = (int) Math.min(Math.max(imageBounds.getMinY(), e.getY()), imageBounds.getMaxY());
            Graphics2D g2d = (Graphics2D)getGraphics(); 
            double zoomFactor = imagePainterPanel.getZoomFactor();
            Rectangle scribbleBounds = selectedScribble
                .getShape(g2d, imagePainterPanel.getImageBounds().getLocation(), zoomFactor).getBounds();
            if (startPoint == null) {
              // Recorded on the first drag event so the scribble keeps its offset from the
              // pointer. With image origin (20,10), zoom 2, scribble bounds at (120,60) and
              // pointer at (100,50): offset (20,10), location ((100+20-20)/2, (50+10-10)/2) =
              // (50,25); moving the pointer to (140,50) gives x = 70.
              startPoint = new Point(scribbleBounds.x - x, scribbleBounds.y - y);
            }
            int sx = (int) ((x + startPoint.x - imageBounds.x) / zoomFactor);
            int sy = (int) ((y + startPoint.y - imageBounds.y) / zoomFactor);
            selectedScribble.setLocation(new Point(sx, sy));
            worker.setModified(true);
            g2d.dispose();
          }
        } else if (selectedTool == ANNOTATION_TOOL_PAN && startPoint != null) {
          Dimension extentSize = getViewport().getExtentSize();
          // The view moves against the pointer: a press at (300,200) with view (100,0), dragged to
          // (250,200), gives tX = 300-250+100 = 150.
          int tX = startPoint.x - e.getX() + startViewPosition.x;
          int tY = startPoint.y - e.getY() + startViewPosition.y;
          if (tX < 0) {
            tX = 0;
          }
          if (tY < 0) {
            tY = 0;
          }
          // The target is clamped between 0 and image size minus viewport extent, and pinned to 0
          // when the image fits in the viewport along that axis.
          if (imagePainterPanel.getImageBounds().width > extentSize.width) {
            if (tX + extentSize.width > imagePainterPanel.getImageBounds().width) {
              tX = imagePainterPanel.getImageBounds().width - extentSize.width;
            }
          } else {
            tX = 0;
          }
          if (imagePainterPanel.getImageBounds().height > extentSize.height) {
            if (tY + extentSize.height > imagePainterPanel.getImageBounds().height) {
              tY = imagePainterPanel.getImageBounds().height - extentSize.height;
            }
          } else {
            tY = 0;
          }
          getViewport().setViewPosition(new Point(tX, tY));
          ImageAnnotationScrollPane.this.repaint();
        }
      }
    }
  }
  
  /**
   * Ctrl+wheel turns auto zoom off and steps the zoom, in for upward rotation and out for
   * downward, consuming the event. Other wheel events scroll the vertical bar if visible, else the
   * horizontal one, else nothing.
   */
  private class MouseWheelHandler implements MouseWheelListener {
    public void mouseWheelMoved(MouseWheelEvent e) {
      int modifiers = e.getModifiers();
      if ((modifiers & Event.CTRL_MASK) != 0) {
        setAutoZoom(false);
        zoom(e.getWheelRotation() < 0);
        e.consume();
      } else if (e.getScrollAmount() != 0) {
        int direction;
        JScrollBar toScroll = getVerticalScrollBar();
        if (toScroll != null && toScroll.isVisible()) {
          direction = e.getWheelRotation() < 0 ? -1 : 1;
        } else {
          toScroll = getHorizontalScrollBar();
          if (toScroll != null && toScroll.isVisible()) {
            direction = e.getWheelRotation() < 0 ? -1 : 1;
          } else {
            return;
          }
        }
        if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
          scrollByUnits(toScroll, direction, e.getScrollAmount());
        } else if (e.getScrollType() == MouseWheelEvent.WHEEL_BLOCK_SCROLL) {
          scrollByBlock(toScroll, direction);
        }
      }
    }

    /**
     * Moves one block per event regardless of the wheel amount; the scrollbar's model keeps the
     * value inside its range.
     */
    void scrollByBlock(JScrollBar scrollbar, int direction) {
      int oldValue = scrollbar.getValue();
      int blockIncrement = scrollbar.getBlockIncrement(direction);
      int delta = blockIncrement * ((direction > 0) ? +1 : -1);
      int newValue = oldValue + delta;
      scrollbar.setValue(newValue);
    }

    /**
     * Moves units times the unit increment, e.g. 3 units of 16 pixels is 48; if the sum wraps
     * around int, the value is pinned to the scrollbar's maximum or minimum.
     */
    void scrollByUnits(JScrollBar scrollbar, int direction, int units) {
      int delta = units;
      if (direction > 0) {
        delta *= scrollbar.getUnitIncrement(direction);
      } else {
        delta *= -scrollbar.getUnitIncrement(direction);
      }
      int oldValue = scrollbar.getValue();
      int newValue = oldValue + delta;
      if (delta > 0 && newValue < oldValue) {
        newValue = scrollbar.getMaximum();
      } else if (delta < 0 && newValue > oldValue) {
        newValue = scrollbar.getMinimum();
      }
      scrollbar.setValue(newValue);
    }
  }

  /**
   * Paints the image through the parent panel, then draws every scribble over it in the worker's
   * order, so later scribbles are on top.
   */
  private class ImagePainterScribblePanel extends ImagePainterPanel {
    private static final long serialVersionUID = 1L;

    public ImagePainterScribblePanel(ImageHandler imageHandler) {
      super(imageHandler);
    }

    @Override
    public void paintComponent(Graphics g) {
      super.paintComponent(g);
      // Nothing is drawn over the image until the parent panel has a scaled image.
      if (scaledVolatileImage == null) {
        return;
      }
      if (isAnnotationVisible && worker != null) {
        Graphics2D g2 = (Graphics2D) g.create();
        final Rectangle imageBounds = ImagePainterScribblePanel.super.getImageBounds();
        // Clipping to the image bounds keeps scribbles from spilling onto the background around
        // the image.
        g2.setClip(g2.getClipBounds().intersection(imageBounds));
        for (int i = 0; i < worker.getScribbleCount(); i++) {
          Scribble scribble = worker.getScribbleAt(i);
          // The selection highlight shows only while the pane owns focus and the move tool is
          // active.
          boolean isSelected =
              selectedScribble == scribble && ImageAnnotationScrollPane.this.isFocusOwner() && selectedTool == ANNOTATION_TOOL_MOVE;
          scribble.paint(g2, imageBounds.getLocation(), zoomFactor, isSelected);
        }
        g2.dispose();
      }
    }
  }
}
