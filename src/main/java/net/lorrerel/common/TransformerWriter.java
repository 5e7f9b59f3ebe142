package net.lorrerel.common;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Properties;

import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Implementation of DocWriter that uses a Transformer to perform the output.
 */
class TransformerWriter implements DocWriter {
    // Document to output
    private final Document doc;

    // Optional output properties to pass to Transformer.
    private final Properties outputProperties;

    /**
     * Creates a new instance
     *
     * @param doc              the Document to output.
     * @param outputProperties Properties to use during transform.
     */
    public TransformerWriter(Document doc, Properties outputProperties) {
        // doc is required because the Transformer would have no source, while outputProperties may
        // be null and then the defaults are used.
        if (doc == null) throw new NullPointerException();

        this.doc = doc;
        this.outputProperties = outputProperties;
    }

    public void write(OutputStream out) throws IOException {
        transform(new StreamResult(out));
    }

    public void write(Writer w) throws IOException {
        transform(new StreamResult(w));
    }

    // Does the real work of writing the Document.
    private void transform(Result result) throws IOException {
        try {
            // Each write creates a new factory and transformer. The identity transformer copies
            // the DOM to the result unchanged.
            TransformerFactory tFactory = TransformerFactory.newInstance();
            Transformer transformer = tFactory.newTransformer();

            if (outputProperties != null) transformer.setOutputProperties(outputProperties);

            DOMSource source = new DOMSource(doc);
            transformer.transform(source, result);
        } catch (TransformerException ex) {
            // The cause chain is rethrown unchecked or as IOException where possible.
            // AssertionError is raised only when no such cause exists.
            forwardException(ex);
            throw new AssertionError(ex);
        }
    }

    // Make sure any Exception that happened during the transform gets
    // out. 
    private void forwardException(Throwable ex) throws IOException {
        Throwable t = ex;

        // This walks the cause chain and rethrows the first Error, RuntimeException or IOException
        // it finds. Exceptions wrapped by a SAXException are searched recursively.
        while (t != null) {
            if (t instanceof Error) {
                throw (Error) t;
            } else if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            } else if (t instanceof IOException) {
                throw (IOException) t;
            } else if (t instanceof SAXException) {
                SAXException se = (SAXException) t;

                forwardException(se.getException());
            }

            t = t.getCause();
        }
    }
}
