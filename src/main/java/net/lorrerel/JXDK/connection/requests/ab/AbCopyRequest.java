/*
 * Copies one node, found through the request factory's node cache, into a target folder, and
 * returns the copy in an AbCopyResponse. A visitor picks a strategy for each node type. A user is
 * added to the destination group. A version-control file is re-imported from its local file. Nodes
 * whose MIME type is in the isAvidNode list become associations. Other assets are copied on the
 * server or recreated, and folders are recreated with their children visited recursively. A stack
 * of copy parameters holds the destination parent, name and comment for the current depth. Every
 * visit clears the one result field and then sets it.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.commands.ContainerReservation;
import com.dratetro.workgroup.abplugins.commands.CreateContainerReservationCommand;
import com.dratetro.workgroup.abplugins.commands.EnumContainerReservationsCommand;
import com.dratetro.workgroup.abplugins.interfaces.AvAddAssociationCmd;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.util.InterplayUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.AbstractAssetFolderNode;
import net.lorrerel.JXDK.BrokenLinkException;
import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.attributes.DisplayDbPathAttribute;
import net.lorrerel.JXDK.attributes.MimeTypeAttribute;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CreateAbstractAssetCommand;
import net.lorrerel.JXDK.commands.CreateFolderCommand;
import net.lorrerel.JXDK.commands.GetLatestVersionCommand;
import net.lorrerel.JXDK.commands.GetPropertyInfoCommand;
import net.lorrerel.JXDK.commands.ImportCommand;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.CopyRequest;
import net.lorrerel.JXDK.connection.requests.CopyResponse;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.params.ResolveParam;
import net.lorrerel.JXDK.ref.ObjectMoniker;
import net.lorrerel.JXDK.security.CopyPermission;
import net.lorrerel.JXDK.security.NodePermission;
import net.lorrerel.JXDK.visitors.CreateItemVisitor;
import net.lorrerel.common.Instant;
import net.lorrerel.common.StreamUtilities;

public class AbCopyRequest extends CopyRequest
{
    private static final Logger LOG = Logger.getLogger(AbCopyRequest.class.getName());
    /**
     * Used only by execute to look up the source node in the node cache.
     */
    private AbRequestFactory requests;

    public AbCopyRequest(AbRequestFactory requests)
    {
        this.requests = requests;
    }

    @Override
    public CopyResponse execute() throws CommandFailedException
    {
        LOG.log(Level.FINEST, "AbCopyRequest executed");
        // The base request's target, new name and comment become the first entry on the visitor's
        // parameter stack. That entry stays on the bottom for the whole copy.
        Node sourceNode = AbRequestUtilities.getNodeFromNodeCache(requests);
        try
        {
            CopyNodeVisitor visitor = new CopyNodeVisitor(responseHandler(),
                    new CopyNodeParam(target(), newName(), newComment()));
            sourceNode.accept(visitor);

            // getCopy returns whatever the outermost visit method stored. For a folder, this is
            // set after all its children have been copied.
            return new AbCopyResponse(visitor.getCopy());
        }
        catch (OperationVetoException e)
        {
            // A veto is rethrown wrapped in CommandFailedException. This includes the veto raised
            // when a top-level folder is visited.
            throw new CommandFailedException(e);
        }
    }

    /**
     * Utility class to pass copy parameters around
     *
     */
    private static class CopyNodeParam
    {
        /**
         * The destination folder. Every visit creates, imports or associates its result under the
         * parent on top of the stack.
         */
        private final FolderNode parent;
        /**
         * A null name makes folder and asset copies keep the source node's name. Entries pushed
         * for children always use null.
         */
        private final String name;
        private final String comment;

        private CopyNodeParam(FolderNode parent, String name, String comment)
        {
            this.parent = parent;
            this.name = name;
            this.comment = comment;
        }

        public FolderNode getParent()
        {
            return parent;
        }

        public String getName()
        {
            return name;
        }

        public String getComment()
        {
            return comment;
        }
    }


    /**
     * Visitor for copying.  Target parent might be an avid or
     * native GUID node.
     */
    private static class CopyNodeVisitor extends CreateItemVisitor
    {
        /**
         * Filter to prevent copying of top level folders
         */
        private NodeFilter folderNodeFilter;

        /**
         * The result of the latest visit. resetResults clears it at the start of each visit, so a
         * visit that throws leaves it null.
         */
        private DbNode nodeCopy;
        /**
         * The top entry describes the level currently being copied. executeRecursion pushes one
         * entry per folder and pops it in a finally block.
         */
        private Stack<CopyNodeParam> paramStack;
        /**
         * MIME types that make isAvidNode true. Such nodes are associated rather than duplicated,
         * and they cannot cross connections.
         */
        private List<String> avidTypes = InterplayUtil.getAvidMimeTypes();

        protected CopyNodeVisitor(ResponseHandler responseHandler, CopyNodeParam param)
        {
            super(responseHandler);
            if (param == null)
            {
                // Rejected here because every visit reads getCopyParam, which needs at least one
                // entry on the stack.
                throw new IllegalArgumentException("param == null");
            }
            // Negated, so accept is false for top-level folders. The folder visits turn that into
            // a SingleOperationVetoException.
            folderNodeFilter = Filters.not(InterplayUtil.createTopLevelFolderFilter());
            paramStack = new Stack<CopyNodeParam>();
            paramStack.push(param);
        }

        /** {@inheritDoc} */
        @Override
        public void visitUser(UserNode node) throws CommandFailedException, OperationVetoException
        {
            resetResults();
            // A user is not duplicated. The addUserToGroup request on the destination parent
            // returns the user node that results.
            DbNode parent = getCopyParam().getParent();
            UserNode newUserNode =
                    getNodeAccessor()
                    .requests(parent)
                    .addUserToGroup()
                    .setResponseHandler(getResponseHandler())
                    .setUserNode(node)
                    .execute()
                .getUserNode();

            setCopy(newUserNode);
        }

        /** {@inheritDoc} */
        @Override
        public void visitVersionControlFile(VersionControlFileNode node)
            throws CommandFailedException, OperationVetoException
        {
            resetResults();

            CopyNodeParam param = getCopyParam();
            // Only a version-control folder can receive this copy. Any other parent fails before
            // the permission check or any download.
            if (!(param.getParent() instanceof VersionControlFolderNode))
            {
                throw new IllegalArgumentException("parent is invalid");
            }

            VersionControlFolderNode parent =
                (VersionControlFolderNode)param.getParent();
            // The permission is checked before fetching. A node without copy rights therefore
            // never triggers a download.
            node.checkPermission(new CopyPermission(parent));

            boolean fireEvent = false;
            ResponseHandler handler = getResponseHandler();
            if (!node.getLocalFile().exists())
            {   // fetch the latest version so there is a local file to import
                // The start event, with 2 as its count, fires only when a download is needed.
                // fireEvent records this so the closing event below is fired just in that case.
                handler.fireOperationEvent(node, "Copy", 2);
                GetLatestVersionCommand.create().executeGetLatestVersion(handler, node);
                fireEvent = true;
            }

            ImportCommand importParam = ImportCommand.create(node.getLocalFile());
            // A bundle is created only when the source's MIME type attribute equals "bundle".
            // Otherwise the import gets false.
            importParam.setCreateBundle("bundle".equals(MimeTypeAttribute.getInstance().get(node)));
            importParam.setComment(param.getComment());
            importParam.setName(param.getName());

            // The local file is imported under the parent with the requested name and comment. The
            // source's writable custom properties are then copied onto the new node.
            DbNode nodeCopy = importParam.executeImport(handler, parent);
            copyProperties(node, nodeCopy);
            if (fireEvent)
            {
                handler.fireOperationEvent(node, "Copy", false);
            }
            setCopy(nodeCopy);

        }

        /** {@inheritDoc} */
        @Override
        public void visitAbstractAssetFile(AbstractAssetFileNode node) throws CommandFailedException, OperationVetoException
        {
            resetResults();
            // The cross-connection check runs before the choice below, so a matching node is
            // rejected before any association is attempted.
            checkAvCopyPermission(node);

            if (isAvidNode(node))
            {
                // A matching file is linked into the destination by an association. Other files
                // are copied as non-folder assets.
                setCopy(addAssociation(node));
            }
            else
            {
                setCopy(copyAbstractAsset(node, false));
            }

        }


        /** {@inheritDoc} */
        @Override
        public void visitAbstractAssetFolder(AbstractAssetFolderNode node) throws CommandFailedException, OperationVetoException
        {
            resetResults();

            checkAvCopyPermission(node);

            // The permission is checked before the top-level filter here, whereas the
            // version-control visit filters first. Either failure stops the copy before anything
            // is created.
            if (!folderNodeFilter.accept(node))
            {
                throw new SingleOperationVetoException();
            }

            // Reservations are worked out against the destination parent before the copy exists.
            // They are applied to the new folder only after its whole subtree has been copied.
            Collection<ContainerReservation> reservations = evaluateParentReservations(getResponseHandler(), node, this.getCopyParam().getParent());
            // CopyAbstractAssetCommand creates the destination as an abstract asset that carries
            // the source folder's MIME type.
            FolderNode newFoder = executeRecursion(node, new CopyAbstractAssetCommand());
            setCopy(newFoder);
            // add the source folder's reservations that the destination parent does not already have
            addReservations(getResponseHandler(), newFoder, reservations);

        }

        /** {@inheritDoc} */
        @Override
        public void visitVersionControlFolder(VersionControlFolderNode node) throws CommandFailedException, OperationVetoException
        {
            resetResults();

            if (!folderNodeFilter.accept(node))
            {
                throw new SingleOperationVetoException();
            }

            checkAvCopyPermission(node);

            Collection<ContainerReservation> reservations = evaluateParentReservations(getResponseHandler(), node, this.getCopyParam().getParent());
            // CopyFolderCommand creates a plain folder. The children are then visited under it.
            FolderNode newFoder = executeRecursion(node, new CopyFolderCommand());
            setCopy(newFoder);
            // add the source folder's reservations that the destination parent does not already have
            addReservations(getResponseHandler(), newFoder, reservations);

        }

        /** {@inheritDoc} */
        @Override
        public void visitReferencedAsset(ReferencedAssetNode node) throws
                CommandFailedException, OperationVetoException
        {
            resetResults();
            checkAvCopyPermission(node);

            Node target = node.getTarget();
            if (target == null)
            {
                // A referenced asset without a target cannot be copied. The exception names it by
                // its display name.
                throw new BrokenLinkException(node, node.getDisplayName());
            }

            // The association is made to the target node, not to the reference node. getCopy then
            // holds the node resolved for the target.
            setCopy(addAssociation(target));
        }

        /** {@inheritDoc} */
        @Override
        public void visitLink(LinkNode node) throws CommandFailedException,
                OperationVetoException
        {
            resetResults();
            checkAvCopyPermission(node);

            Node target = node.getTarget();
            if (target == null)
            {
                throw new BrokenLinkException(node, node.getName());
            }

            // A link whose own MIME type matches is associated as it stands. Any other link is
            // replaced by a copy of its target.
            if (isAvidNode(node))
            {
                setCopy(addAssociation(node));
            }
            else
            {
                // The target is visited with the same parameters. That visit's result becomes this
                // copy, so the copy is of the target and not of the link.
                target.accept(this);
            }
        }

        /**
         * Sets the result of the copy operation
         *
         * @param node the copied node
         */
        protected void setCopy(DbNode node)
        {
            this.nodeCopy = node;
        }

        /**
         * Get the result of copying
         *
         * @return <code>null</code> if not set
         */
        public DbNode getCopy()
        {
            return nodeCopy;
        }

        /**
         * Creates the destination folder under the parent on top of the stack. It uses the
         * requested name, or the source folder's name when none is set.
         */
        private class CopyFolderCommand
        {
            public FolderNode execute(ResponseHandler handler, FolderNode node)
                throws CommandFailedException, OperationVetoException
            {
                CopyNodeParam param = getCopyParam();
                String folderName;
                if (param.getName() == null)
                {
                    folderName = node.getName();
                }
                else
                {
                    folderName = param.getName();
                }

                CreateFolderCommand createParam = CreateFolderCommand.create(folderName);
                createParam.setComment(param.getComment());

                return createParam.executeCreateFolder(getResponseHandler(), param.getParent());
            }
        }

        /**
         * Differs from CopyFolderCommand only in creating an abstract asset with the source node's
         * MIME type. The created node is returned as a FolderNode.
         */
        private class CopyAbstractAssetCommand extends CopyFolderCommand
        {
            @Override
            public FolderNode execute(ResponseHandler handler, FolderNode node)
                    throws CommandFailedException, OperationVetoException
            {
                CopyNodeParam param = getCopyParam();
                String folderName;
                if (param.getName() == null)
                {
                    folderName = node.getName();
                }
                else
                {
                    folderName = param.getName();
                }

                CreateAbstractAssetCommand createParam = CreateAbstractAssetCommand.create(folderName);
                createParam.setMimeType(MimeTypeAttribute.getInstance().get(node));
                createParam.setComment(param.getComment());

                return (FolderNode)createParam.executeCreateAbstractAsset(getResponseHandler(), param.getParent());
            }
        }


        /**
         * copies the supplied node into the target folder
         * @see CopyNodeParam CopyNodeParam class argument
         *
         * @param nodeToCopy the node to copy
         * @param command the command that creates the destination folder
         *
         * @return The newly created folder node
         */
        private FolderNode executeRecursion(FolderNode nodeToCopy,
                                            CopyFolderCommand command)
                throws CommandFailedException, OperationVetoException
        {
            final CopyNodeParam param = getCopyParam();
            final ResponseHandler responseHandler = getResponseHandler();

            // The source must allow copying into the current parent. This is checked before the
            // recursion test and before any node is created.
            nodeToCopy.checkPermission(new CopyPermission(getCopyParam().getParent()));

            // check if copying below source path
            String parentDbPath = param.getParent().getDbPath();
            String childDbPath = nodeToCopy.getDbPath();

            // The test applies only when both nodes share a connection. For example, copying
            // source "/Projects/A" (11 characters) into "/Projects/A/Sub" matches on the first 11
            // characters, ignoring case, and fails. Copying a folder into itself also fails, since
            // equal paths match.
            if ( (nodeToCopy.getConnection() == param.getParent().getConnection()) &&
                 (parentDbPath.length() >= childDbPath.length()) &&
                 parentDbPath.substring(0, childDbPath.length()).equalsIgnoreCase(childDbPath))
            {

                // if the target folder's path starts with the same characters as the source folder's path,
                // it is a descendent of the folder (unless foldernames are ambigious)
                Object[] objects = {};
                throw CommandFailedException.format(
                        JXDKLocalization.getInstance(),
                        "net.lorrerel.JXDK.ExceptionMessage.RecursiveImport", objects);
            }

            // The children are fetched before the transaction starts. Their count also sizes the
            // progress event.
            Children children = nodeToCopy.children();

            // The count is the children plus the folder itself. Each child either fires its own
            // events or gets an empty start/end pair below.
            responseHandler.fireOperationEvent(nodeToCopy, "Copy", children.size() + 1);
            // The transaction is opened on the destination parent and closed on the same node
            // below, also when an exception is thrown; the child entry is then removed from the
            // stack as well.
            param.getParent().beginTransaction(responseHandler);
            final FolderNode newFolder;
            try
            {
            // create a destination node that has the same name as the source node if none specified
            newFolder = command.execute(responseHandler, nodeToCopy);

            // don't override name now create parameters for the children
            CopyNodeParam childParam = new CopyNodeParam(newFolder, null, param.getComment());

            // While this entry is on top, every nested visit sees newFolder as its parent. The pop
            // in finally restores the caller's level even on failure, so siblings visited later
            // still use the right parent.
            paramStack.push(childParam);
            try
            {
            // Built once for the new folder and reused for each child.
            final NodePermission copyPermission = new CopyPermission(newFolder);
            final Command copyNodeCommand = new Command()
            {
                public Object execute(ResponseHandler handler, Node child)
                        throws CommandFailedException, OperationVetoException
                {
                    // A child that fails the check is not copied. It still gets a start and an end
                    // event, so progress counts it. Referenced-asset children produce neither a
                    // copy nor an event.
                    if (child.getSecurityManager().check(child, copyPermission))
                    {
                        if (child instanceof ReferencedAssetNode)
                        {
                            return null; // skip referenced assets
                        }

                        // Recurses into the child with this visitor. The child's result overwrites
                        // nodeCopy until the caller sets the folder as the result.
                        child.accept(CopyNodeVisitor.this);
                    }
                    else
                    {
                        handler.fireOperationEvent(child, "Copy", true);
                        handler.fireOperationEvent(child, "Copy", false);
                    }

                    return null;
                }
            };

            children.foreach(getResponseHandler(), copyNodeCommand);
            }
            finally
            {
                paramStack.pop();
            }
            }
            finally
            {
                param.getParent().endTransaction(responseHandler);
            }
            // The closing event is reached only when the copy and the transaction end succeed.
            responseHandler.fireOperationEvent(nodeToCopy, "Copy", false);

            // return new folder node
            return newFolder;
        }

        /**
         * Creates a db association from the copy nodeToCopy to the target
         * parent folder.
         *
         * @param nodeToCopy Must not be <code>null</code>
         * @return The new DbNode from the association
         */
        private DbNode addAssociation(Node nodeToCopy)
            throws CommandFailedException, OperationVetoException
        {
            try
            {
                AvAddAssociationCmd copyCmd = AvAddAssociationCmd.create();
                // Exactly one node is sent, so one moniker is expected back. The assertion checks
                // this only when assertions are enabled.
                copyCmd.setNodes(Collections.singletonList(nodeToCopy));
                List<ObjectMoniker> list = copyCmd.execute(getResponseHandler(),
                                                           getCopyParam().getParent());

                assert list.size() == 1 : "Expected only one result but got " + list.size();
                ResolveParam param = new ResolveParam();
                param.setBaseNode(nodeToCopy);
                // The moniker is resolved with the source node as base. The result is returned as
                // the DbNode for the new association.
                return (DbNode) list.get(0).resolve(param);
            }
            // if already in target folder, throw user friendly message
            catch (ServerCommandFailedException ex)
            {
                // Only this server error code is turned into a localized message with the node's
                // display name and the destination path. Any other server failure is rethrown
                // unchanged.
                if (ex.getErrorCode() == -1986461598)
                {
                    String displayName = nodeToCopy.properties().getString(PropertyKey.DISPLAY_NAME_FORWARD);
                    Object[] objects = {displayName, DisplayDbPathAttribute.getDbPathInstance().get(getCopyParam().getParent())};
                    throw CommandFailedException.format(InterplayLegacyLocalization.getInstance(), "com.dratetro.workgroup.abplugins.exception.AlreadyInDestinationFolder", objects);
                }

                throw ex;
            }
        }

        private DbNode copyAbstractAsset(DbNode nodeToCopy, boolean isFolder)
            throws CommandFailedException, OperationVetoException
        {
            ResponseHandler responseHandler = getResponseHandler();
            CopyNodeParam param = getCopyParam();

            // A node whose handle is invalid fails before any event fires.
            if (nodeToCopy.getHandle().equals(Handle.INVALID_HANDLE))
            {
                throw new IllegalStateException("Node is invalid (e.g. deleted)");
            }

            // The end event in the finally block fires whether the copy below succeeds or fails.
            // Failures in the permission or project checks occur before that try block.
            responseHandler.fireOperationEvent(nodeToCopy, "Copy", true);
            final FolderNode dest = param.getParent();
            nodeToCopy.checkPermission(new CopyPermission(dest));

            // The two projects are compared as objects, not by value. That comparison decides
            // between a server-side copy and rebuilding the asset.
            final ProjectNode destProject = JXDKUtilities.getProjectNode(dest);
            final ProjectNode sourceProject = JXDKUtilities.getProjectNode(nodeToCopy);
            if (destProject == null || sourceProject == null)
            {
                throw new AssertionError("Can't find project");
            }
            String newName = param.getName() == null ? nodeToCopy.getName() : param.getName();
            try
            {
                if (destProject == sourceProject)
                {
                    // Within one project, the server's "Copy" command is given the destination
                    // handle and the name. The returned ObjectHandle is resolved as a new child of
                    // dest.
                    ParamList inParams = new ParamList();
                    inParams.set("ParentHandle", dest.getHandle());
                    inParams.set("Name", newName);
                    ParamList outParams =
                            nodeToCopy.runCommand(responseHandler, "Copy", inParams);

                    return getNodeAccessor().getNewDbChild(responseHandler, dest,
                                                           outParams.getHandle("ObjectHandle"));
                }
                else
                {
                    // Across projects, a new asset with the same name rule and MIME type is
                    // created, and the source's writable custom properties are copied onto it.
                    CreateAbstractAssetCommand createParam = CreateAbstractAssetCommand.create(newName, nodeToCopy.getMimeType(), isFolder);

                    createParam.setComment(param.getComment());
                    final DbNode nodeCopy = createParam.executeCreateAbstractAsset(responseHandler, dest);
                    copyProperties(nodeToCopy, nodeCopy);

                    return nodeCopy;
                }
            }
            finally
            {
                responseHandler.fireOperationEvent(nodeToCopy, "Copy", false);
            }
        }

        private void copyProperties(Node nodeToCopy, Node nodeCopy) throws CommandFailedException,
                                                                           OperationVetoException
        {
            // read-only properties are filtered out below
            PropertyMap props = nodeToCopy.properties().getAllCustom();
            // Property info is fetched for all custom keys in one call, and each key's info
            // decides how that key is handled.
            GetPropertyInfoCommand getPropertyInfo = GetPropertyInfoCommand.create(props.keySet());
            Map<PropertyKey, NodeProperties> propertyInfo = getPropertyInfo.executeGetPropertyInfo(getResponseHandler(), nodeToCopy);
            Map<PropertyKey, Object> newProperties = new HashMap<PropertyKey, Object>();
            Set<PropertyKey> streamedProperties = new HashSet<PropertyKey>();
            for (PropertyKey key : props.keySet())
            {
                NodeProperties info = propertyInfo.get(key);
                assert(info != null) : "No property info present for set property?";
                // Read-only keys are dropped. Streamed keys are copied through streams after the
                // other values are written together by setAll.
                if(! GetPropertyInfoCommand.isReadOnlyProperty(info))
                {
                    if(GetPropertyInfoCommand.isStreamedProperty(info))
                    {
                        streamedProperties.add(key);
                    }
                    else
                    {
                        newProperties.put(key, props.get(key));
                    }
                }
            }
            nodeCopy.properties().setAll(newProperties);
            for (PropertyKey key : streamedProperties)
            {
                InputStream in = null;
                OutputStream out = null;
                try
                {
                    // The inner finally closes both streams, whether the transfer succeeds or
                    // fails. An IOException from the transfer or a close is wrapped in
                    // CommandFailedException.
                    try
                    {
                        in = nodeToCopy.properties().getInputStream(key);
                        out = nodeCopy.properties().getOutputStream(key);
                        StreamUtilities.transfer(in, out);
                    }
                    finally
                    {
                        if(in != null)
                        {
                            in.close();
                        }
                        if(out != null)
                        {
                            out.close();
                        }
                    }
                }
                catch(IOException e)
                {
                    throw new CommandFailedException(e);
                }
            }
        }

        /**
         * Returns the copy parameters of the current hierarchy level
         * @return the parameters on top of the stack
         */
        protected CopyNodeParam getCopyParam()
        {
            // The stack always has an entry here. The constructor pushes one, and executeRecursion
            // pops only what it pushed.
            return paramStack.peek();
        }

        /**
         * Should be reseted at every enter of visitXXX-Method
         */
        protected void resetResults()
        {
            // Clearing first means a visit that throws leaves no earlier child's result in
            // getCopy.
            nodeCopy = null;
        }

        /**
         * Only nodes matched by isAvidNode are limited. Those must share a connection object with
         * the destination parent, or the copy fails with both paths in the message.
         */
        private void checkAvCopyPermission(Node n) throws CommandFailedException
        {
            FolderNode newParent = getCopyParam().getParent();
            // avid nodes must not be copied to another database
            if (isAvidNode(n) &&
                (((DbNode)n).getConnection() != newParent.getConnection()))
            {
                String source = DisplayDbPathAttribute.getDbPathInstance().get(n);
                String dest = DisplayDbPathAttribute.getDbPathInstance().get(newParent);
                Object[] objects = {source, dest};
                throw CommandFailedException.format(InterplayLegacyLocalization.getInstance(),
                        "com.dratetro.workgroup.abplugins.exception.CrossDatabaseError", objects);
            }
        }

        private boolean isAvidNode(Node node) throws CommandFailedException
        {
            // The DbNode test makes the cast in checkAvCopyPermission valid. A node whose MIME
            // type is missing from the list is not matched.
            return (node instanceof DbNode) &&
                   (avidTypes.contains(node.properties().getString(PropertyKey.MIMETYPE_FORWARD)));
        }

        /**
         * Returns the reservations of the folder that the new parent does not already have.
         * @param folder the source folder
         * @param newParent the destination parent folder
         * @return the reservations to add to the copy
         */
        public static Collection<ContainerReservation> evaluateParentReservations(ResponseHandler h,
                                                                                  FolderNode folder,
                                                                                  FolderNode newParent)
            throws CommandFailedException, OperationVetoException
        {
            if (folder == null)
            {
                throw new NullPointerException("folder");
            }

            String mimetype = folder.properties().getString(PropertyKey.MIMETYPE_DIRECT, null);
            // Only folders whose direct MIME type equals AB_PROPERTY_MIME_TYPE_FOLDER carry
            // reservations over. Every other folder yields an empty list.
            if (AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER.equals(mimetype))
            {
                EnumContainerReservationsCommand cmd = EnumContainerReservationsCommand.create();
                // With inherited set to false, only reservations set on each folder itself are
                // listed. The same command is reused for the destination parent.
                cmd.setInherited(false);
                List<ContainerReservation> reservations = cmd.executeEnumContainerReservations(h, folder);
                List<ContainerReservation> destReservations = cmd.executeEnumContainerReservations(h, newParent);
                // A null list for the source gives no reservations. A null list for the
                // destination is turned into an empty collection by getLongestReservations.
                if (reservations != null)
                {
                    Collection<ContainerReservation> longestRes = getLongestReservations(reservations);
                    Collection<ContainerReservation> longestResDest = getLongestReservations(destReservations);
                    // The argument order matters. The destination's reservations are removed from
                    // the source's, so only the ones the parent lacks are added to the copy.
                    return getReservationSubset(longestResDest,longestRes);
                }
            }
            return Collections.emptyList();
        }

        /**
         * Returns the reservations with the longest expiration date.
         * @param reservations - may be null
         * @return one reservation per user
         * @throws CommandFailedException
         */
        static Collection<ContainerReservation> getLongestReservations(List<ContainerReservation> reservations)
                                                                throws CommandFailedException
        {
            if (reservations == null)
            {
                return Collections.emptyList();
            }
            // Keyed by user name, so each user keeps one reservation. For example, bob expiring on
            // day 10 and then on day 7 keeps day 10. An entry without a date is never replaced,
            // and it replaces a dated entry. When dates are equal, the first entry is kept.
            Map<String, ContainerReservation> reservationMap = new HashMap<String,ContainerReservation>();

            // go through all reservations, if the user does not have a reservation so far, add it
            // if the user had a previous reservation, keep the one with the later expiration date.
            for(ContainerReservation res : reservations)
            {
                if (!reservationMap.containsKey(res.getUserName()))
                {
                    reservationMap.put(res.getUserName(), res);
                }
                else if (isBefore(reservationMap.get(res.getUserName()).getExpirationDate(), res.getExpirationDate()))
                {
                    reservationMap.put(res.getUserName(), res);
                }
            }

            return reservationMap.values();
        }

        /**
         * Returns true if first is before second.
         * Note that if first and second are null -> false is returned
         * @param first - can be null
         * @param second  - can be null
         * @return flag
         */
        private static boolean isBefore(Instant first, Instant second)
        {
            // Same reference, including both null, counts as not before. A null date counts as
            // later than any instant.
            if (first == second)
            {
                return false;
            }
            else if (first == null)
            {
                return false;
            }
            else if (second == null)
            {
                return true;
            }
            return first.before(second);
        }

        /**
         * Returns all resveration of reservations2 that are not in reservations
         * @param reservations - not null
         * @param reservations2 - not null
         * @return the remaining reservations of reservations2
         */
        static Collection<ContainerReservation> getReservationSubset(Collection<ContainerReservation> reservations,
                                      Collection<ContainerReservation> reservations2)
        {
            // Works on a copy of reservations2, so neither argument changes. removeAll matches
            // entries with ContainerReservation.equals.
            Collection<ContainerReservation> result = new ArrayList<ContainerReservation>(reservations2);
            result.removeAll(reservations);
            return result;
        }

        private static void addReservations(ResponseHandler rh,
                                            FolderNode folder,
                                            Collection<ContainerReservation> reservationsToCopy)
            throws CommandFailedException, OperationVetoException
        {
            // One create command per reservation, each setting the reserver and the expiration
            // date on the new folder. An empty collection creates nothing.
            for(ContainerReservation reservation :  reservationsToCopy)
            {
                CreateContainerReservationCommand createReservation = CreateContainerReservationCommand.create(reservation.getReserver());
                createReservation.setExpirationDate(reservation.getExpirationDate());
                createReservation.executeCreateContainerReservation(rh, folder);
            }
        }

    }

}
