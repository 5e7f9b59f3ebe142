/*
 * Turns a Swing or AWT component, or the whole screen when no component is given, into printable
 * XML. It paints the component, or captures the screen, into an image. It then cuts the image into
 * horizontal strips of at most 50 pixels, saves each strip as a temporary JPEG and adds a table
 * row whose column references that file. The listener always receives the document with the
 * Picture.xslt template, plus the exception if capture or saving failed.
 */
package net.lorrerel.GUI.print;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

import net.lorrerel.GUI.events.PrintComponentEvent;
import net.lorrerel.GUI.events.PrintComponentListener;
import net.lorrerel.common.ResourceUtilities;
import net.lorrerel.platform.PlatformFile;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PrintComponentWrapper extends AbstractPrintableComponent {

    private static final Logger LOG = Logger.getLogger(PrintComponentWrapper.class.getName());
    /**
     * A null handle means the wrapper prints a screenshot rather than a component.
     */
    private Component handle;

    public PrintComponentWrapper(Component comp) {
        handle = comp;
    }

    /**
     * @return the handle
     */
    Component getWrappedComponent() {
        return handle;
    }

    /**
     * @return if this is a screenshot, instead of a component
     */
    public boolean isScreenshot() {
        return handle == null;
    }

    @Override
    public void printToXML(Document doc, PrintComponentListener listener) {
        String valueText = "";
        Element tableElement = doc.createElement("table");
        doc.appendChild(tableElement);
        try {
            BufferedImage imgBuffer = null;
            try {
                if (handle != null) {
                    // The buffer has the component's current size; painting requires a nonzero
                    // width and height.
                    imgBuffer = new BufferedImage(handle.getWidth(), handle.getHeight(), BufferedImage.TYPE_INT_RGB);
                    if (handle instanceof JComponent) {
                        JComponent comp = (JComponent) handle;
                        boolean opaqueValue = comp.isOpaque();
                        // The component is made opaque while painting so its background fills the
                        // buffer, then its previous setting is restored.
                        comp.setOpaque(true);
                        comp.paintAll(imgBuffer.getGraphics());
                        comp.setOpaque(opaqueValue);
                    } else {
                        handle.paint(imgBuffer.getGraphics());
                    }
                } else {
                    Toolkit toolkit = Toolkit.getDefaultToolkit();
                    Dimension screenSize = toolkit.getScreenSize();
                    // With no component, the full default screen size is captured through Robot.
                    Robot robot = new Robot();
                    imgBuffer = robot.createScreenCapture(new Rectangle(screenSize));
                }
                int SECTION_HEIGHT = 50;
                int currentHeight = handle != null ? handle.getHeight() : imgBuffer.getHeight();
                int currentWidth = handle != null ? handle.getWidth() : imgBuffer.getWidth();

                // For example, a height of 120 gives strips starting at 0, 50 and 100 with heights
                // 50, 50 and 20; the loop stops at i = 3 because 150 is not below 120.
                for (int i = 0; i * SECTION_HEIGHT < currentHeight; i++) {
                    Element rowElement = doc.createElement("row");
                    tableElement.appendChild(rowElement);
                    Element colElement = doc.createElement("column");
                    // Fixed white background and black text are set on each cell for the template.
                    colElement.setAttribute("background-color", "#FFFFFF");
                    colElement.setAttribute("color", "#000000");
                    PlatformFile file = FOWriter.getNextTempPictureFileName();
                    BufferedImage subImage = null;
                    try {
                        int subImageX = i * SECTION_HEIGHT;
                        // The last strip is trimmed to the remaining rows, so getSubimage never
                        // reads past the image's bottom edge.
                        int subImageHeight = subImageX + SECTION_HEIGHT < currentHeight ? SECTION_HEIGHT : currentHeight - subImageX;
                        subImage = imgBuffer.getSubimage(0, subImageX, currentWidth, subImageHeight);
                        FOWriter.saveJPEGImage(subImage, file);
                        // The absolute path of the temp JPEG is what the template receives; the
                        // file must outlast rendering.
                        colElement.setAttribute("image", file.getAbsolutePath());
                        rowElement.appendChild(colElement);
                        // An empty CDATA section gives each column a text child without any
                        // visible text.
                        CDATASection textContent = doc.createCDATASection("");
                        colElement.appendChild(textContent);
                    } finally {
                        if (subImage != null) {
                            subImage.getGraphics().dispose();
                        }
                    }
                }
            } finally {
                if (imgBuffer != null) {
                    imgBuffer.getGraphics().dispose();
                }
            }
        } catch (Exception ex) {
            // On failure the listener is notified first with the exception, then the error is
            // logged; the partly built table stays in the document.
            listener.printingEnded(new PrintComponentEvent(this, doc, getPrintTemplate(), ex));
            LOG.log(Level.SEVERE, "Cannot create picture of component for printing", ex);
            return;
        }
        listener.printingEnded(new PrintComponentEvent(this, doc, getPrintTemplate(), null));

    }

    public Component getComponent() {
        return getWrappedComponent();
    }

    private URL getPrintTemplate() {
        return ResourceUtilities.getResourceURL("resources/print/Picture.xslt");
    }
}
