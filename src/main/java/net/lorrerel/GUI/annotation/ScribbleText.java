/*
 * Draws a text note as a box: a colored header showing the user name in bold, above a white body
 * holding the text with one row per newline-separated line. The anchor point is kept at 100% zoom
 * and scaled at paint time, while the box size comes from font metrics at a resolution-adjusted
 * font size. getScribbleBoundary computes the box and is used by both getShape and paint, so the
 * returned shape and the drawn box agree.
 */
package net.lorrerel.GUI.annotation;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.util.Date;
import java.util.StringTokenizer;

import net.lorrerel.platform.PlatformManager;

/**
 * Text notes annotations.
 */
public class ScribbleText extends Scribble {

    /**
     * Horizontal padding in pixels on each side of the header name and of every body line.
     */
    private static final int OFFX = 3;
    /**
     * Extra vertical pixels added below the header and after each body line.
     */
    private static final int OFFY = 1;

    private Font font;
    private Point location; //location is measured zoom factor = 100%
    private String text;


    public ScribbleText(String user, Color color, Date time, Point location, Font font, String text)
    {
        super(user, color, time);
        this.font = font;
        this.location = location;
        this.text = text;
    }

    public void setText(String text)
    {
        String oldString = this.text;
        this.text = text;
        firePropertyChange(new PropertyChangeEvent(this, "text", oldString, this.text));

    }
    public String getText()
    {
        return text;    
    }

    public void setFont(Font font)
    {
        Font oldFont = this.font;
        this.font = font;
        firePropertyChange(new PropertyChangeEvent(this, "font", oldFont, this.font));
    }
    public Font getFont()
    {
        return font;
    }

    public void setLocation(Point p)
    {
        Point oldLocation = getLocation();
        // Copied in here and copied out by getLocation, so callers never share the stored Point.
        this.location = new Point(p);
        // The event carries the old location and null as the new value, so listeners must call
        // getLocation to learn where the note moved.
        firePropertyChange(new PropertyChangeEvent(this, "location", oldLocation, null));
    }
    public Point getLocation()
    {
        return new Point(location);
    }

    //return shape of note without highlighting etc.
    public Shape getShape(Graphics2D g, Point offset, double zoomFactor) {
        return getScribbleBoundary(g, offset, zoomFactor);
    }

    public void paint(Graphics2D g, Point offset, double zoomFactor, boolean selected)
    {
        Graphics2D g2 = (Graphics2D)g.create();

        //adjust font to screen resolution
        int fontSize = getFontSize();

        // The header uses a bold variant of the note font, while the body keeps the font's own
        // style, both at the adjusted pixel size.
        Font fBold = new Font(font.getName(), Font.BOLD, fontSize);
        Font f = new Font(font.getName(), font.getStyle(), fontSize);
        
        FontMetrics boldFontMetrics = g.getFontMetrics(fBold);
        Rectangle scribbleBoundary = getScribbleBoundary(g2, offset, zoomFactor);
        Rectangle headerRectangle = (Rectangle)scribbleBoundary.clone();
        // One pixel taller than the bold line height, matching the OFFY added in
        // getScribbleBoundary.
        headerRectangle.height = boldFontMetrics.getHeight() + 1;

        g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));

        //header region at top of annotation box
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
        g2.setPaint(color);
        g2.fillRect(headerRectangle.x, headerRectangle.y, headerRectangle.width, headerRectangle.height);

        //text back ground section.
        Rectangle textRectangle = (Rectangle)scribbleBoundary.clone();
        textRectangle.y += headerRectangle.height;
        textRectangle.height -= headerRectangle.height;
        g2.setPaint(Color.white);
        g2.fillRect(textRectangle.x, textRectangle.y, textRectangle.width, textRectangle.height);

        //header text
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));

        //pick a text color that is readable on the header background
        if ((color.getRed() + color.getBlue() + color.getGreen()) > 384) {
            // A channel sum above 384 counts as a light header: yellow gives 255+255+0 = 510 and
            // gets black text, pure blue gives 255 and gets white.
            g2.setPaint(Color.black);
        } else {
            g2.setPaint(Color.white);
        }

        g2.setFont(fBold);
        g2.drawString(user, headerRectangle.x + OFFX, headerRectangle.y + boldFontMetrics.getMaxAscent());

        //note body
        g2.setFont(f);
        g2.setColor(Color.black);
        FontMetrics fontMetrics = g.getFontMetrics(f);

        // Vertical offset from the body top; each line advances by its height plus one, the same
        // step used when sizing the box.
        int y = 0;

        //For each token in the string place that string in the correct position
        for(StringTokenizer st = new StringTokenizer(text, "\n"); st.hasMoreTokens();) {
            String line = st.nextToken();
            g2.drawString(line, textRectangle.x + OFFX, textRectangle.y + y + fontMetrics.getMaxAscent());
            y += fontMetrics.getHeight() + 1;
        }


        //boundaries around annotation
        g2.setPaint(Color.black);
        g2.drawRect(headerRectangle.x, headerRectangle.y, headerRectangle.width, headerRectangle.height);
        g2.drawRect(textRectangle.x, textRectangle.y, textRectangle.width, textRectangle.height);

        // The selection outline sits one pixel outside the box on every side.
        if(selected)
        {
            g2.setPaint(Color.blue);
            g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));

            //offset the outside a pixel
            g2.drawRect(scribbleBoundary.x -1, scribbleBoundary.y -1,
                    scribbleBoundary.width + 2,scribbleBoundary.height + 2);
        }

        g2.dispose();
    }

    private Rectangle getScribbleBoundary(Graphics2D g, Point offset, double zoomFactor)
    {
        int fontSize = getFontSize();

        Font fBold = new Font(font.getName(), Font.BOLD, fontSize);
        Font f = new Font(font.getName(), font.getStyle(), fontSize);
        
        FontMetrics boldFontMetrics = g.getFontMetrics(fBold);

        // The box starts as wide as the bold user name plus padding on both sides and as tall as
        // the header.
        int swidth = boldFontMetrics.stringWidth(user);
        Rectangle rect = new Rectangle(0,0, OFFX + swidth + OFFX, boldFontMetrics.getHeight() + OFFY );

        FontMetrics fontMetrics = g.getFontMetrics(f);

        for(StringTokenizer st = new StringTokenizer(text, "\n"); st.hasMoreTokens();) {
            String line = st.nextToken();
            // Widens only: all added points sit at y 0 and x 0 is already inside, so Rectangle.add
            // grows the width just when this line is wider than anything so far.
            rect.add(new Point(OFFX + fontMetrics.stringWidth(line) + OFFX,0));
            // StringTokenizer returns no empty tokens, so blank lines between newlines add no
            // height here and are not drawn in paint either.
            rect.height += fontMetrics.getHeight() + OFFY;    
        }


        // Only the position is scaled by zoomFactor; the width and height above come from font
        // metrics alone.
        rect.x = offset.x + (int)(location.x * zoomFactor);
        rect.y = offset.y + (int)(location.y * zoomFactor);

        return rect;

    }

    //small helper to adjust the font size to screen resolution
    private int getFontSize() {
        // Converts the point size to pixels, using the screen DPI on Windows and a fixed 96
        // elsewhere, so 12 pt at 96 DPI gives round(16.0) = 16 px.
        if(PlatformManager.isWindows()) {
            int screenRes = Toolkit.getDefaultToolkit().getScreenResolution();
            return (int)Math.round( font.getSize() * screenRes/ 72.0);
        } else {
            return (int)Math.round( font.getSize() * 96.0/ 72.0);
        }
    }
}
