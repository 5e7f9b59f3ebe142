package net.lorrerel.GUI.print;

import net.lorrerel.GUI.events.PrintComponentListener;

import org.w3c.dom.Document;

/**
 * <p>Defines the abstract base class for printable GUI components. This class
 * only defines the {@link #printToXML} method, that should be implemented.</p>
 */
public abstract class AbstractPrintableComponent implements PrintableComponent {
    /**
     * fills a XML document with the information about this component.
     *
     * @param doc   the document
     * @param pcLst the PrintComponentListener
     */
    public abstract void printToXML(Document doc,
                                    PrintComponentListener pcLst);
}
