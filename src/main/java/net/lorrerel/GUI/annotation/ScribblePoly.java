/*
 * Stores a freehand stroke as an ordered list of points in unzoomed coordinates and draws it as a
 * connected line. Points are added one at a time or shifted together by setLocation, and either
 * change drops the cached GeneralPath, which getPath rebuilds on the next paint or getShape call.
 * Drawing maps that cached path through an offset and zoom transform, so the stored points never
 * change with the view.
 */
package net.lorrerel.GUI.annotation;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Poly-line scribble.
 */
public class ScribblePoly extends Scribble {

    /**
     * Raw list of Point objects in the order they were drawn; each element is a private copy made
     * by add.
     */
    private ArrayList points = new ArrayList();
    /**
     * Lazily built path over points; null means it must be rebuilt, so every change to points must
     * reset it.
     */
    private GeneralPath polyPath;

    public ScribblePoly(String user, Color color, Date time)
    {
        super(user, color, time);
    }

    public void add(Point p) {
        // Cloned so the caller can reuse or move its own Point without reshaping the stroke.
        points.add(p.clone());
        polyPath = null;
        firePropertyChange(new PropertyChangeEvent(this, "points", "", "1"));
    }

    public Point[] getPoints() {
        return (Point[])points.toArray(new Point[points.size()]);
    }

    /**
     * Moves the stroke so the top-left of its point bounds lands on p; e.g. bounds at (10,20) and
     * p = (15,25) translate every point by (5,5).
     */
    public void setLocation(Point p) {
        //new Point must equal the offset for bounding box
        Point oldLocation = getBounds().getLocation();

        //ugly O(n) shift to point locations
        Point refPoint = new Point(p.x - oldLocation.x, p.y - oldLocation.y);
        for(Iterator i = points.iterator(); i.hasNext();) {

            Point point = (Point) i.next();
            point.translate(refPoint.x, refPoint.y);
        }
        polyPath = null;
        firePropertyChange(new PropertyChangeEvent(this, "location", "", "1"));

    }

    public Shape getShape(Graphics2D g, Point offset, double zoomFactor) {
        return getShape(offset, zoomFactor);
    }

    public void paint(Graphics2D parentG, Point offset, double zoomFactor, boolean selected) {
        Graphics2D g = (Graphics2D) parentG.create();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
        g.setPaint(color);
        // Line width scales with zoom: 3 pixels at 100%, 6 at 200%.
        g.setStroke(new BasicStroke((float) (3 * zoomFactor), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        Shape s = getShape(offset, zoomFactor);
        g.draw(s);
        if(selected)
        {
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
            g.setPaint(Color.blue);
            g.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
            Rectangle r = s.getBounds();
            g.drawRect(r.x, r.y, r.width, r.height);
        }

        g.dispose();
    }

    private Rectangle getBounds() {
        Rectangle r = null;
        for(Iterator i = points.iterator(); i.hasNext();) {
            Point p= (Point) i.next();
            if(r == null) {
                r = new Rectangle(p.x, p.y, 1, 1);
            } else {
                r.add(p.x, p.y);
            }
        }
        return r;
    }

    private Shape getShape(Point offset, double zoomFactor)
    {
        AffineTransform at = new AffineTransform();
        // The translate is set before the scale, so points are scaled first and then offset: a
        // point (10,4) with zoom 2 and offset (100,50) lands at (120,58).
        at.translate(offset.x, offset.y);
        at.scale(zoomFactor, zoomFactor);
        GeneralPath path = getPath();
        return path.createTransformedShape(at);
    }

    private GeneralPath getPath()
    {
        if (polyPath == null) {
            polyPath = new GeneralPath();

            for (Iterator i = points.iterator(); i.hasNext();) {
                Point p = (Point) i.next();
                // The first point starts the path with moveTo, and each later point adds a
                // straight segment from the previous one.
                if (polyPath.getCurrentPoint() == null) {
                    polyPath.moveTo(p.x, p.y);
                } else {
                    polyPath.lineTo(p.x, p.y);
                }
            }
        }
        return polyPath;
    }
}
