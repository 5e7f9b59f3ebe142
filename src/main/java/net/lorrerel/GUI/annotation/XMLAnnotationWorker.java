/*
 * Reads and writes a worker's scribbles as XML under a graphic root element, with one text element
 * per ScribbleText and one poly element with point children per ScribblePoly. fromXML replaces the
 * current scribbles with the parsed ones and marks the worker unmodified. toXML walks the
 * scribbles by index and writes them in that order. Times are kept as whole seconds and colors as
 * HTML color strings.
 */
package net.lorrerel.GUI.annotation;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.lorrerel.common.ColorUtilities;
import net.lorrerel.common.XMLHelper;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Will load and save annotation information from xml.
 * The xml schema is a basic annotation representation, with commands and style ommitted.
 *
 */
public abstract class XMLAnnotationWorker extends AbstractAnnotationWorker
{
    public XMLAnnotationWorker()
    {
    }

    public void fromXML(InputStream inputStream) throws SAXException, IOException
    {
        try
        {
            // Existing scribbles are dropped first, so a load replaces rather than merges, and the
            // clearing stands even if parsing then fails.
            removeAll();
            XMLHelper root = XMLHelper.getDocumentRoot(inputStream);

            NodeList nl = root.getElement().getChildNodes();
            // Only element children are kept, skipping whitespace text and comments between the
            // tags.
            Vector v = new Vector(nl.getLength());//Also get rid of whitespace\comments\etc.
            for (int i = 0; i < nl.getLength(); i++)
            {
                Node n = nl.item(i);
                if(n.getNodeType() == Node.ELEMENT_NODE)
                {
                    v.addElement(new XMLHelper((Element)n));
                }   
            }            

            for (int i = 0; i < v.size(); i++)
            {
                // Tags are matched ignoring case; elements other than text and poly are skipped.
                XMLHelper hlp = (XMLHelper)v.elementAt(i);
                // Add it, assume scribbles
                if(hlp.getElement().getTagName().equalsIgnoreCase("text"))
                {
                    String user = hlp.getAttribute("user");
                    Color c = ColorUtilities.fromHTMLColor(hlp.getAttribute("color"));
                    String text = hlp.getContent();
                    // Stored seconds are multiplied as a long, e.g. 1000000000 s becomes
                    // 1000000000000 ms without int overflow.
                    Date time = new Date(1000L * hlp.getAttributeInt("time"));
                    Point p = new Point(hlp.getAttributeInt("x"), hlp.getAttributeInt("y"));
                    // Style is always read as plain, since toXML writes only the font name and
                    // size.
                    Font f = new Font(hlp.getAttribute("font"), Font.PLAIN, hlp.getAttributeInt("size"));
                    Scribble scribble = new ScribbleText(user, c, time, p, f, text);
                    addScribble(scribble);
                }
                if(hlp.getElement().getTagName().equalsIgnoreCase("poly"))
                {
                    String user = hlp.getAttribute("user");
                    Color c = ColorUtilities.fromHTMLColor(hlp.getAttribute("color"));
                    Date time = new Date(1000L * hlp.getAttributeInt("time"));
                    ScribblePoly p = new ScribblePoly (user, c, time);

                    XMLHelper[] pointsNode = hlp.getChildrenByTagName("point");
                    for(int j = 0; j < pointsNode.length; j++)
                    {
                        int x = pointsNode[j].getAttributeInt("x");
                        int y = pointsNode[j].getAttributeInt("y");
                        // Points are appended in document order, which fixes the order of the line
                        // segments.
                        p.add(new Point(x,y));
                    }
                    addScribble(p);
                }
            }
        }finally
        {
            // Runs even when parsing throws, so a load always leaves the worker marked unmodified,
            // whatever was added before the failure.
            setModified(false);
        }
    }

    /**
     * Save all scribbles to XML format.
     * @param stream the stream to write to
     */
    public void toXML(OutputStream stream) throws ParserConfigurationException, IOException
    {
        // Builds a fresh DOM in memory and serializes it only at the end, so nothing reaches the
        // stream if building fails.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

        Element graphicElement = doc.createElement("graphic");
        doc.appendChild(graphicElement);

        //start writing scribbles
        for (int i = 0; i < getScribbleCount(); i++) {
            Scribble s = getScribbleAt(i);
            if(s instanceof ScribbleText)
            {
                ScribbleText sText = (ScribbleText)s;

                Element textElement = doc.createElement("text");
                graphicElement.appendChild(textElement);

                textElement.setAttribute("font", sText.getFont().getName());
                textElement.setAttribute("size", Integer.toString(sText.getFont().getSize()));
                textElement.setAttribute("color", ColorUtilities.toHTMLColor(sText.getColor()));
                textElement.setAttribute("x", Integer.toString(sText.getLocation().x));
                textElement.setAttribute("y", Integer.toString(sText.getLocation().y));
                textElement.setAttribute("user", sText.getUser());
                // Milliseconds are divided down to whole seconds and cast to int, dropping the
                // sub-second part; fromXML multiplies back by 1000.
                textElement.setAttribute("time", Integer.toString((int)(sText.getTime().getTime() / 1000)));
                // The type attribute is written for every element but is not read back by fromXML.
                textElement.setAttribute("type", "scribble");

                // The note text goes in a CDATA section so newlines and markup characters are kept
                // as written.
                CDATASection textContent = doc.createCDATASection(sText.getText());
                textElement.appendChild(textContent);


            } else if(s instanceof ScribblePoly) {
                ScribblePoly sPoly = (ScribblePoly)s;

                Element polyElement = doc.createElement("poly");
                graphicElement.appendChild(polyElement);

                polyElement.setAttribute("color", ColorUtilities.toHTMLColor(sPoly.getColor()));
                polyElement.setAttribute("user", sPoly.getUser());
                polyElement.setAttribute("time", Integer.toString((int)(sPoly.getTime().getTime() / 1000)));
                polyElement.setAttribute("type", "scribble");

                //add points
                Point[] points = sPoly.getPoints();
                // One point child per stored point, in order, matching what fromXML reads back
                // with getChildrenByTagName.
                for(int c = 0; c < points.length; c++) {
                    Element pointElement = doc.createElement("point");
                    polyElement.appendChild(pointElement);
                    pointElement.setAttribute("x", Integer.toString(points[c].x));
                    pointElement.setAttribute("y", Integer.toString(points[c].y));
                }
            }
        }
        XMLHelper.writeDocument(doc, stream);
    }

}
