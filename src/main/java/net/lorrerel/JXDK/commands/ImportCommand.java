package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.JXDK.visitors.ImportVisitor;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.platform.PlatformFile;

/**
 * Imports a local file system object into a parent folder.
 * Parameters are defined via setter methods.
 */
public class ImportCommand implements Command<DbNode>, Param
{
    /**
     * The file to import.
     */
    private PlatformFile localFile;

    /**
     * A comment. May be empty but not <code>null</code>.
     */
    private String comment;

    /**
     * Iff <code>true</code> then execute the command recursively.
     */
    private boolean recursive;

    /**
     * If set to <code>true</code> then create a local copy of the imported
     * file. If it's <code>false</code> then don't create a write protected
     * local copy of the source object.
     */
    private boolean createLocalCopy;

    /**
     * If set to <code>true</code> then the symbolic link will be followed.
     */
    private boolean followSymLink;

    /**
     * Flag controlling whether to use a bundle when fetching file.
     */
    private boolean createBundle;

    /**
     * The name of the object to import or <code>null</code> if the name of the
     * file to import should be the name of the object.
     */
    private String name;

    /**
     * A flag indicating whether the imported version should be checked out or not.
     */
    private boolean checkOutEnabled;


    /**
     * Creates a new {@link ImportCommand}.
     */
    protected ImportCommand()
    {
        // Defaults: empty comment, recursive, local copy made, symlinks followed, file name used,
        // no checkout, no bundle. These go through the setters, so the comment's null check
        // applies.
        setComment("");
        setRecursionEnabled(true);
        setCreateLocalCopy(true);
        setFollowSymLink(true);
        setName(null);
        setCheckOutEnabled(false);
        setCreateBundle(false);
    }

    /**
     * Creates a new {@link ImportCommand}.
     * 
     * @param theLocalFile
     *            The local file (or directory) to import. Must not be <code>null</code>.
     * @return The new {@link ImportCommand} .
     */
    public static ImportCommand create(final PlatformFile theLocalFile)
    {
        // The local file is set after construction and must not be null, so getLocalFile is
        // non-null for commands made through create.
        final ImportCommand cmd = CommandFactory.getInstance().createParam(ImportCommand.class);
        cmd.init(theLocalFile);
        return cmd;
    }


    /**
     * Sets the local file that should be imported into the parent folder
     * that the {@link #executeImport(ResponseHandler, Node)} method is called upon.
     * 
     * @param theLocalFile
     *            The local file (or directory) to import. Must not be
     *            <code>null</code>.
     */
    void init(final PlatformFile theLocalFile)
    {
        setLocalFile(theLocalFile);
    }


    /**
     * Gets the local file that should be imported into the parent folder
     * that the {@link #executeImport(ResponseHandler, Node)} method is called upon.
     * 
     * @return The local file (or directory) to import. Will not be <code>null</code>.
     */
    public PlatformFile getLocalFile()
    {
        return localFile;
    }


    /**
     * Sets the local file that should be imported into the parent folder
     * that the {@link #executeImport(ResponseHandler, Node)} method is called upon.
     * 
     * @param localFile
     *            The local file (or directory) to import. Must not be <code>null</code>.
     */
    public void setLocalFile(final PlatformFile localFile)
    {
        // A null file is rejected at once rather than when the import runs.
        if (localFile == null) { throw new NullPointerException("localFile"); }
        this.localFile = localFile;
    }


    /**
     * @return returns the name of the object to import or <code>null</code> if the name of the file to
     * import should be the name of the object on the server.
     */
    public String getName()
    {
        return name;
    }


    /**
     * Sets the name of the object to import. If <code>null</code> is
     * specified, the name of the file to import should be the name of the
     * object on the server.
     * 
     * @param name
     *            The object name or <code>null</code>
     */
    public void setName(final String name)
    {
        this.name = name;
    }


    /**
     * Gets the comment that will be saved in the newly created object.
     * 
     * @return The comment. Will not be <code>null</code>.
     */
    public String getComment()
    {
        return comment;
    }


    /**
     * Sets the comment that will be saved in the newly created object.
     * 
     * @param comment
     *            The comment. Must not be <code>null</code>.
     */
    public void setComment(final String comment)
    {
        // An empty comment is allowed, but null is not.
        if (comment == null) { throw new NullPointerException(); }
        this.comment = comment;
    }


    /**
     * Returns true iff recursion is enabled.
     * 
     * @return true iff recursion is enabled.
     */
    public boolean isRecursionEnabled()
    {
        return recursive;
    }


    /**
     * Set the flag that controls whether the import is applied recursively to
     * folders and their children.
     * 
     * @param recursive
     *            A flag indicating whether this command should be applied
     *            recursively.
     */
    public void setRecursionEnabled(final boolean recursive)
    {
        this.recursive = recursive;
    }


    /**
     * Set the flag that controls whether the newly imported version of the file
     * will be checked out after the import. Default is <code>false</code>.
     * 
     * @param checkOutEnabled
     *            <code>true</code> if the file should be checked out during
     *            import, <code>false</code> otherwise.
     */
    public void setCheckOutEnabled(final boolean checkOutEnabled)
    {
        this.checkOutEnabled = checkOutEnabled;
    }


    /**
     * Returns the flag that indicates whether the newly imported version of the
     * file will be checked out after the import.
     * 
     * @return The current setting of checkout option. Returns <code>false</code>
     *         if the imported version will not be checked out, otherwise it
     *         returns <code>true</code>.
     */
    public boolean isCheckOutEnabled()
    {
        return checkOutEnabled;
    }


    /**
     * Returns true if a local copy of the file will be created after import.
     * 
     * @return true iff a local copy of the file will be created after import.
     */
    public boolean getCreateLocalCopy()
    {
        return createLocalCopy;
    }


    /**
     * Set whether a local copy of the file should be created after import.
     * 
     * @param createLocalCopy
     *            whether a local copy of the file should be created after
     *            import.
     */
    public void setCreateLocalCopy(final boolean createLocalCopy)
    {
        this.createLocalCopy = createLocalCopy;
    }


    /**
     * Gets a flag indicating if the symbolic link will be followed.
     * 
     * @return true iff the symbolic link will be followed.
     */
    public boolean getFollowSymLink()
    {
        return followSymLink;
    }


    /**
     * Sets a flag indicating whether the symbolic link should be followed.
     * 
     * @param followSymLink
     *            A flag indicating whether the symbolic link should be
     *            followed.
     */
    public void setFollowSymLink(final boolean followSymLink)
    {
        this.followSymLink = followSymLink;
    }


    /**
     * Return the flag controlling whether to use a bundle when fetching file.
     * 
     * @return the createBundle attribute (<code>false</code> by default)
     */
    public boolean isCreateBundle()
    {
        return createBundle;
    }


    /**
     * Set the flag controlling whether to use a bundle when fetching file.
     * 
     * @param createBundle
     *            the createBundle to set
     */
    public void setCreateBundle(final boolean createBundle)
    {
        this.createBundle = createBundle;
    }


    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    public ImportCommand clone()
    {
        try
        {
            // A shallow copy: the new command shares the same PlatformFile and String instances.
            return (ImportCommand) super.clone();
        }
        catch (final CloneNotSupportedException ex)
        {
            // Unreachable in practice, since Object.clone succeeds when the class is cloneable; an
            // AssertionError keeps clone free of checked exceptions.
            throw new AssertionError(ex);
        }
    }


    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        final ToStringHelper s = new ToStringHelper(this);
        // The name and bundle flag are not included in this output.
        s.append("file", localFile);
        s.append("comment", comment);
        s.append("recursive", recursive);
        s.append("getLocalCopy", createLocalCopy);
        s.append("followSymLink", followSymLink);
        s.append("checkOutEnabled", isCheckOutEnabled());
        return s.toString();
    }


    /*
     * (non-Javadoc)
     * 
     * @see net.lorrerel.JXDK.commands.Command#execute(net.lorrerel.JXDK.ResponseHandler,
     * net.lorrerel.JXDK.Node)
     */
    public DbNode execute(final ResponseHandler handler, final Node node) throws CommandFailedException,
            OperationVetoException
    {
        return executeImport(handler, node);
    }


    /**
     * Executes this import command on a calling node.
     * 
     * @param handler
     *            A response handler. Must not be <code>null</code>.
     * @param node
     *            the calling node
     * @return the imported node
     * @throws CommandFailedException
     *             Thrown if the command fails.
     * @throws OperationVetoException
     *             Thrown if the command is vetoed.
     */
    public DbNode executeImport(final ResponseHandler handler, final Node node) throws CommandFailedException,
            OperationVetoException
    {
        // The visitor is created through the accessor; it performs the import and holds the
        // resulting node.
        final ImportVisitor visitor = CommandVisitorAccessor.instance().createImportVisitor(handler, this);

        node.accept(visitor);
        // The node created by the visitor.
        return visitor.getNewNode();
    }

}
