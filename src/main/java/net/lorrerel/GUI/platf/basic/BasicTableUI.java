/*
 * Adjusts the standard Swing table UI in four ways. Tab and Shift+Tab move focus out of the table.
 * The parent's background is painted under the table before normal painting. The preferred height
 * is stretched to fill an enclosing viewport. A custom mouse handler is installed. The two
 * traversal key sets are static, so all instances share them, and each is created on first
 * request.
 */
package net.lorrerel.GUI.platf.basic;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;

/**
 * TableUI implementation.
 */
public class BasicTableUI extends javax.swing.plaf.basic.BasicTableUI {

	/**
	 * Set holding plain Tab, shared by every instance; null until the first request for the
	 * forward id.
	 */
	private static Set forwardTraversalKeys;
    
    private static Set backwardTraversalKeys;
    
    public static ComponentUI createUI(JComponent c) {
        return new BasicTableUI();
    }
    
    protected BasicTableUI() {
    }
    
    /**
     * Super runs first, then both traversal sets are replaced on the table, so these keys are the
     * ones the focus manager acts on for this table.
     */
    protected void installKeyboardActions() {
        super.installKeyboardActions();
        // Tab and Shift+Tab move the focus out of the table
        table.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
        table.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
    }
    
    /**
     * Returns a one-element set for the forward and backward ids and null for any other id.
     * Repeated calls return the same set instance.
     */
    protected Set getFocusTraversalKeys(int id) {
        switch (id) {
            case KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS:
                if (forwardTraversalKeys == null) {
                    forwardTraversalKeys = Collections.singleton(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
                }
                return forwardTraversalKeys;
            case KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS:
                if (backwardTraversalKeys == null) {
                    backwardTraversalKeys = Collections.singleton(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK));
                }
                return backwardTraversalKeys;
        }
        return null;
    }
    
    /**
     * Only the clip rectangle is filled, so just the region being repainted is covered; super then
     * paints grid and cells on top of it.
     */
    public void paint(Graphics g, JComponent c) {
        // Fill the clip area with the parent's background
        if (c.getParent() != null) {
            Rectangle clip = g.getClipBounds();
            g.setColor(c.getParent().getBackground());
            g.fillRect(clip.x, clip.y, clip.width, clip.height);
        }
        
        super.paint(g, c);
    }
    
    /**
     * Example: a table wanting 120 pixels of height inside a 300-pixel-high viewport reports 300,
     * while one wanting 500 keeps 500. The width is never changed.
     */
    public Dimension getPreferredSize(JComponent c) {
        Dimension size = super.getPreferredSize(c);
        // Stretch the table to at least the height of the viewport
        if (table.getParent() instanceof JViewport) {
            Dimension viewSize = table.getParent().getSize();
            if (size.height < viewSize.height) {
                size.height = viewSize.height;
            }
        }
        return size;
    }
    
    /**
     * Supplies BasicTableMouseInputHandler, bound to this table, in place of the base class mouse
     * listener.
     */
    protected MouseInputListener createMouseInputListener() {
        return new BasicTableMouseInputHandler(table);
    }
}
