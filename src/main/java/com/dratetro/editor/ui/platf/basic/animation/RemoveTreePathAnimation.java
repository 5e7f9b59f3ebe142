/*
 * Animates a tree path being removed: the row fades out and shrinks from full height toward one
 * pixel. Meanwhile a snapshot of the rows below is drawn under it, so they appear to slide up. The
 * removal event is forwarded to the wrapped listener only in ended(), so the path stays in the
 * component's layout for the whole run. animate updates alpha and runTime, and calcBounds and
 * internalTreePathPaint read them each frame.
 */
package com.dratetro.editor.ui.platf.basic.animation;

import com.dratetro.editor.ui.JAnnotationPane;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * <p><code>RemoveTreePathAnimation</code> fades out and shrinks a removed tree path,
 * painting the following area of the component below it.</p>
 */
public class RemoveTreePathAnimation extends AbstractTreePathAnimation<JAnnotationPane> {

    private final TreeModelListener orginalTreeModelListener;
    private final TreeModelEvent event;
    private final TreePath path;
    private float alpha = 1.0f;
    private long runTime;
    private BufferedImage postImage;

    public RemoveTreePathAnimation(JAnnotationPane comp, long duration, TreeModelListener orginalTreeModelListener, TreeModelEvent event) {
        super(comp, duration);
        this.orginalTreeModelListener = orginalTreeModelListener;
        this.event = event;
        // The first removed child is the animated path, so the event must carry at least one
        // child.
        this.path = event.getTreePath().pathByAddingChild(event.getChildren()[0]);
        if (this.path == null) {
            throw new NullPointerException("path");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dratetro.editor.ui.platf.basic.animation.TreePathAnnimation#isAnnimated(javax.swing.tree .TreePath)
     */
    public boolean isAnnimated(TreePath path) {
        return path.equals(this.path);
    }

    protected void started() {
        preparePostImage();
        setRunning(true);
    }

    protected void animate(long runTime) {
        // Linear fade-out: a 400 ms duration and a runTime of 100 give an alpha of 0.75.
        alpha = 1.0f - ((1.0f / getDuration()) * runTime);
        this.runTime = runTime;
    }

    protected Rectangle calcBounds(Rectangle orginalBounds) {
        Rectangle bounds = (Rectangle) orginalBounds.clone();
        float height = ((float) bounds.height) / getDuration();
        // Shrinks linearly: a 20 pixel row at runTime 300 of 400 ms keeps 20 - round(0.05 * 300) =
        // 5 pixels.
        bounds.height = orginalBounds.height - Math.round(height * runTime);
        // Near the end the rounded loss can equal the full height; at runTime 399 the height is 20
        // - 20 = 0, so it is clamped to 1.
        bounds.height = bounds.height == 0 ? 1 : bounds.height;
        return bounds;
    }

    protected void ended() {
        // Forwarded on every exit of start(), including an interrupt, because the base class calls
        // ended() in its finally block.
        orginalTreeModelListener.treeNodesRemoved(event);
    }

    protected void internalTreePathPaint(Graphics2D g, InternalPainter painter, Rectangle bounds) {
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        super.internalTreePathPaint(g, painter, bounds);
    }

    /* (non-Javadoc)
     * @see com.dratetro.editor.ui.platf.basic.animation.TreePathAnnimation#paintPostPaintImage(java.awt.Graphics)
     */
    public void paintPostPaintImage(Graphics g) {
        if (isRunning() && (postImage != null)) {
            // The removed path still has bounds here, because the removal is not forwarded until
            // ended().
            Rectangle bounds = getComponent().getPathBounds(path);
            bounds = calcBounds(bounds);
            int y = bounds.y + bounds.height;
            g.drawImage(postImage, getComponent().getVisibleRect().x, y, null);
        }
    }

    private void preparePostImage() {
        JAnnotationPane pane = getComponent();
        TreePath parent = event.getTreePath();
        // the children row + parent + next
        int row = pane.getRowForPath(parent) + event.getChildIndices()[0] + 2;
        TreePath treePath = pane.getPathForRow(row);
        if (treePath != null) {
            Rectangle rect = pane.getPathBounds(treePath);
            Rectangle visible = getComponent().getVisibleRect();
            // The snapshot begins at the bottom edge of the row found above and takes the visible
            // rectangle's width and height.
            visible.y = rect.y + rect.height;
            boolean paintDrag = pane.isPaintDragPosition();
            // Drag-position painting is suppressed only while the snapshot is painted, then
            // restored to its previous state.
            pane.setPaintDragPosition(false);
            postImage = createImage(visible.getSize());
            paintComponentArea(postImage, visible);
            pane.setPaintDragPosition(paintDrag);
        }
    }
}
