package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.visitors.ResultNodeVisitor;

/**
 * the request object for preparing a check out
 */
public abstract class PrepareCheckOutRequest implements FileWorkflowRequest<PrepareCheckOutResponse> {

    /**
     * the request factory to use
     */
    protected final RequestFactory requests;

    /**
     * the requestfactory to use
     * @param requests requestfactory to use
     */
    public PrepareCheckOutRequest(RequestFactory requests) {
        // Not null-checked; execute needs it non-null to look up the cached node.
        this.requests = requests;
    }

    /**
     * the prepare checkout logic  for a version control file
     * @param file the versioncontrolfile to use for the check out preparation
     * @param handler the responsehandler to use for this request
     * @return a response object representing the preparation
     * @throws CommandFailedException the command could not be performed
     */
    protected abstract PrepareCheckOutResponse prepareCheckOutFile(VersionControlFileNode file, ResponseHandler handler) throws CommandFailedException;

    /**
     * the prepare checkout logic  for a version control folder
     * @param folder the versioncontrolfolder to use for the check out preparation
     * @param handler the responsehandler to use for this request
     * @return a response object representing the preparation
     * @throws CommandFailedException the command could not be performed
     */
    protected abstract PrepareCheckOutResponse prepareCheckOutFolder(VersionControlFolderNode folder, ResponseHandler handler) throws CommandFailedException;

    /**
     * the prepare checkout logic  for an abstract asset file
     * @param node the node type to use for the check out preparation
     * @param handler the responsehandler to use for this request
     * @return a response object representing the preparation
     * @throws CommandFailedException the command could not be performed
     */
    protected abstract PrepareCheckOutResponse prepareCheckOutAbstractAsset(AbstractAssetFileNode node, ResponseHandler handler) throws CommandFailedException;


    /**
     * executes the check out preparation
     * @return the preparation reponse object
     * @throws CommandFailedException the command could no be executed
     */
    @Override
    public PrepareCheckOutResponse execute() throws CommandFailedException {
        // Dispatches by node type: file, folder and abstract asset nodes each go to their own
        // prepare method.
        RequiredNodeVisitor visitor = new RequiredNodeVisitor();
        try{
            // Visits the DbNode cached in the request factory, so that node must be cached
            // beforehand.
            requests.cached(DbNode.class).accept(visitor);
        }catch(OperationVetoException e){
            // A veto is treated as impossible here and raised as an error, not as a command
            // failure.
            throw new AssertionError(e);
        }
        // When no visit method matched the node type, this returns whatever the base visitor holds
        // by default.
        return visitor.getResult();
    }

    /**
     * the visitor that selects the required execute method
     */
    public class RequiredNodeVisitor extends ResultNodeVisitor<PrepareCheckOutResponse> {
        /**
         * the response handler to use
         */
        private ResponseHandler handler = ResponseHandler.NULL_RESPONSE_HANDLER;

        /**
         * visit a version control file and set the result according to the result of its command object
         * @param file the file being visited
         * @throws CommandFailedException
         * @throws OperationVetoException
         */
        @Override
        public void visitVersionControlFile(VersionControlFileNode file) throws CommandFailedException, OperationVetoException {
            // Always uses the handler that ignores responses, because this visitor has no setter
            // for it.
            setResult(prepareCheckOutFile(file, handler));
        }

        /**
         * visit a version control folder and set the result according to the result of its command object
         * @param folder the folder being visited
         * @throws CommandFailedException
         * @throws OperationVetoException
         */
        @Override
        public void visitVersionControlFolder(VersionControlFolderNode folder) throws CommandFailedException, OperationVetoException {
            // Also uses the handler that ignores responses.
            setResult(prepareCheckOutFolder(folder, handler));
        }

        /**
         * visit a abstract asset file and set the result according to the result of its command object
         * @param node the abstract asset file being visited
         * @throws CommandFailedException
         * @throws OperationVetoException
         */
        @Override
        public void visitAbstractAssetFile(AbstractAssetFileNode node) throws CommandFailedException, OperationVetoException {
            // Also uses the handler that ignores responses.
            setResult(prepareCheckOutAbstractAsset(node, handler));
        }
    }
}
