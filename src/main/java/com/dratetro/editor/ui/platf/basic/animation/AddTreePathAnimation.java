/*
 * Animates a newly inserted tree path: the row fades in from transparent and its height grows from
 * one pixel to full over the duration. At start it snapshots the rows below the insertion point,
 * then forwards the insert event to the wrapped listener. During the run, paintPostPaintImage
 * draws that snapshot just below the growing row, so the following rows appear to slide down.
 * animate updates alpha and runTime each frame, and calcBounds and internalTreePathPaint read
 * them.
 */
package com.dratetro.editor.ui.platf.basic.animation;

import com.dratetro.editor.ui.JAnnotationPane;
import com.dratetro.editor.ui.model.ModelElement;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * <p><code>AddTreePathAnimation</code> fades in and grows an inserted tree path,
 * painting the following area of the component below it.</p>
 */
public class AddTreePathAnimation extends AbstractTreePathAnimation<JAnnotationPane> {

    private final TreeModelListener orginalTreeModelListener;
    private final TreeModelEvent event;
    private final TreePath path;
    private float alpha = 0.0f;
    private long runTime;
    private BufferedImage postImage;

    public AddTreePathAnimation(JAnnotationPane comp, long duration, TreeModelListener orginalTreeModelListener, TreeModelEvent event) {
        super(comp, duration);
        if (orginalTreeModelListener == null) {
            throw new NullPointerException("orginalTreeModelListener");
        }
        if (event == null) {
            throw new NullPointerException("event");
        }
        this.orginalTreeModelListener = orginalTreeModelListener;
        this.event = event;
        // Only the first inserted child is animated, so the event must carry at least one child.
        this.path = event.getTreePath().pathByAddingChild(event.getChildren()[0]);
    }

    public TreePath getPath() {
        return this.path;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dratetro.editor.ui.platf.basic.animation.TreePathAnnimation#isAnnimated(javax.swing.tree .TreePath)
     */
    public boolean isAnnimated(TreePath path) {
        return path.equals(this.path);
    }

    protected void animate(long runTime) {
        // Linear fade-in: a 400 ms duration and a runTime of 100 give an alpha of 0.25.
        alpha = (1.0f / getDuration()) * runTime;
        this.runTime = runTime;
    }

    protected Rectangle calcBounds(Rectangle orginalBounds) {
        Rectangle bounds = (Rectangle) orginalBounds.clone();
        float height = ((float) bounds.height) / getDuration();
        // Height grows linearly: a 20 pixel row at runTime 200 of 400 ms gets round(0.05 * 200) =
        // 10 pixels.
        bounds.height = Math.round(height * runTime);
        // At runTime 0 the height would be 0, so it is clamped to 1.
        bounds.height = bounds.height == 0 ? 1 : bounds.height;
        return bounds;
    }

    protected void started() {
        // The snapshot is taken and running is set before the insert is forwarded, so isRunning is
        // already true while the listener handles the event.
        preparePostImage();
        setRunning(true);
        orginalTreeModelListener.treeNodesInserted(event);
    }

    protected void ended() {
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
            // The image sits directly under the row's current partial height, because it uses the
            // same calcBounds as the row itself.
            Rectangle bounds = getComponent().getPathBounds(getPath());
            bounds = calcBounds(bounds);
            int y = bounds.y + bounds.height;
            g.drawImage(postImage, getComponent().getVisibleRect().x, y, null);
        }
    }

    private void preparePostImage() {
        JAnnotationPane pane = getComponent();
        // The snapshot starts at the row of the element that follows the inserted one in the
        // model; with no following element no image is made and nothing is drawn below.
        ModelElement<?> element = pane.getAnnotationTreeModel().getNext(this.path.getLastPathComponent());
        if (element != null) {
            TreePath path = pane.toTreePath(element);
            Rectangle rect = pane.getPathBounds(path);
            if (rect != null) {
                Rectangle visible = getComponent().getVisibleRect();
                visible.y = rect.y;
                boolean paintDrag = pane.isPaintDragPosition();
                // Drag-position painting is turned off only for the snapshot and restored
                // afterwards, so the indicator is not baked into the image.
                pane.setPaintDragPosition(false);
                postImage = createImage(visible.getSize());
                paintComponentArea(postImage, visible);
                pane.setPaintDragPosition(paintDrag);
            }
        }
    }
}
