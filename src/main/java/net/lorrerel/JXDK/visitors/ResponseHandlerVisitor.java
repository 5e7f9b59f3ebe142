package net.lorrerel.JXDK.visitors;

import net.lorrerel.JXDK.ResponseHandler;

/**
 * This visitor class is a superclass for all node visitors that need to know
 * about which response handler that is calling them.
 */
public abstract class ResponseHandlerVisitor extends DefaultNodeVisitor {
    /** The calling response handler. */
    private ResponseHandler responseHandler;

    /**
     * Creates a new response handler visitor.
     * 
     * @param responseHandler
     *            the calling response handler
     * @throws IllegalArgumentException
     *             if responseHandler is null
     */
    protected ResponseHandlerVisitor(final ResponseHandler responseHandler) {
        // A null handler is rejected here, so subclasses may assume getResponseHandler() never
        // returns null.
        setResponseHandler(responseHandler);
    }

    private void setResponseHandler(final ResponseHandler responseHandler) {
        if (responseHandler == null) {
            throw new IllegalArgumentException("responseHandler == null");
        }
        this.responseHandler = responseHandler;
    }

    /**
     * The handler is fixed at construction; there is no public way to replace it.
     */
    public ResponseHandler getResponseHandler() {
        return responseHandler;
    }
}
