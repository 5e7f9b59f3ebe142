package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.connection.FileCheckInParam;
import net.lorrerel.JXDK.connection.RequestFactory;

/**
 * the request object for preparing a checkin
 */
public abstract class PrepareCheckInRequest implements FileWorkflowRequest<PrepareCheckInResponse> {

    /**
     * the prepare check in param to use
     */
    private FileCheckInParam param;

    /**
     * the request factory to use
     */
    protected final RequestFactory requests;

    /**
     * the requestfactory to use
     * @param requests requestfactory to use
     */
    public PrepareCheckInRequest(RequestFactory requests) {
        // Not null-checked; execute needs it non-null to look up the cached node.
        this.requests = requests;
    }

    /**
     * get the param to use
     * @return the param to use
     */
    public FileCheckInParam param() {
        // Null until param(FileCheckInParam) is called.
        return param;
    }

    /**
     * set the checkin param to use
     * @param param the param to use
     * @return this request for call jamming
     */
    public PrepareCheckInRequest param(FileCheckInParam param) {
        // Overwrites the param and returns this request for chaining.
        this.param = param;
        return this;
    }

    /**
     * return the fileCheckInParam to use
     * @return the fileCheckInParam to use
     */
    public abstract FileCheckInParam initialParam();

    /**
     * the prepare checkin logic for a version control file
     * @param file the versioncontrolfile to use for the check in preparation
     * @param handler the responsehandler to use for this request
     * @return a response object representing the preparation
     * @throws CommandFailedException the command could not be performed
     */
    protected abstract PrepareCheckInResponse prepareCheckInFile(VersionControlFileNode file, ResponseHandler handler) throws CommandFailedException;

    /**
     * the prepare checkin logic for a db node
     * @param node the node type to use for the check in preparation
     * @param handler the responsehandler to use for this request
     * @return a response object representing the preparation
     * @throws CommandFailedException the command could not be performed
     */
    protected abstract PrepareCheckInResponse prepareCheckInNode(DbNode node, ResponseHandler handler) throws CommandFailedException;


    /**
     * executes the check in preparation
     * @return the preparation reponse object
     * @throws CommandFailedException the command could no be executed
     */
    @Override
    public PrepareCheckInResponse execute() throws CommandFailedException {
        // Dispatches by node type: file nodes go to prepareCheckInFile and database items to
        // prepareCheckInNode.
        RequiredNodeVisitor visitor = new RequiredNodeVisitor();
        try{
            // Works on the DbNode cached in the request factory, so that node must be cached
            // before execute is called.
            requests.cached(DbNode.class).accept(visitor);
        }catch(OperationVetoException e){
            // A veto is treated as something that cannot happen here, so it is raised as an error
            // and not reported as a command failure.
            throw new AssertionError(e);
        }
        // Returns whatever the visit set; when no visit method matched the node, this depends on
        // the default in the base visitor.
        return visitor.getResult();
    }

    /**
     * the visitor that selects the required execute method
     */
    public class RequiredNodeVisitor extends FileWorkflowRequest.RequestNodeVisitor<PrepareCheckInResponse> {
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
            setResult(prepareCheckInFile(file, handler));
        }

        /**
         * visit a DB Item and set the result according to the result of its command object
         * @param node the db item being visited
         * @throws CommandFailedException
         * @throws OperationVetoException
         */
        @Override
        public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
            // Also uses the handler that ignores responses.
            setResult(prepareCheckInNode(node, handler));
        }
    }
}
