/*
 * Maps every MIME type that ImageIO can read at construction time to one shared
 * ImageDataContentHandler; ActivationLoader installs this factory on DataHandler.
 */
package net.lorrerel.common.activation;

import java.util.HashMap;
import java.util.Map;

import javax.activation.DataContentHandler;
import javax.activation.DataContentHandlerFactory;
import javax.imageio.ImageIO;

/** A data content handler factory that handles various common situations.
 * 
 */
class DefaultDataContentHandlerFactory
    implements DataContentHandlerFactory {

    private final Map<String, DataContentHandler> handlerMap =
            new HashMap<String, DataContentHandler>();

    /** Creates a new instance of DefaultDataContentHandlerFactory */
    public DefaultDataContentHandlerFactory() {
        DataContentHandler imageHandler =
                new ImageDataContentHandler();
        String[] mimeTypes = ImageIO.getReaderMIMETypes();
        for (String mimeType : mimeTypes)
            handlerMap.put(mimeType, imageHandler);

    }

    /** {@inheritDoc} */
    public DataContentHandler createDataContentHandler(String mimeType) {
        // Returns null for any type that was not registered, including types whose readers were
        // added after construction.
        return handlerMap.get(mimeType);
    }

}
