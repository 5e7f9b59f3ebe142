package net.lorrerel.JXDK.attributes;

import java.util.Collection;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedFileNode;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.VersionNode;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.visitors.DefaultNodeVisitor;
import net.lorrerel.common.ListBuilder;

/**
 * Abstracts common understanding of an comment. The concept of "comment" is very
 * overloaded in interplay. Concret comment properties are:
 * 
 * <ul>
 * <li>checkout comment for checked out or locked nodes (db nodes only), else checkin comment</li>
 * <li>checkin comments for version nodes</li>
 * <li>version control comments for label nodes</li>
 * <li>delete comments for deleted nodes</li>
 * <li>project descriptions for project nodes</li>
 * <li>user or group descriptions for user nodes</li>
 * </ul>
 *
 * This class does not give access to {@code FLAG} keys.
 */
public class CommentAttribute extends AbstractNodeAttribute<String>
{

	/**
	 * User and group descriptions use a key outside KEYS; they are read and written directly on
	 * the node, not through the prefetched map.
	 */
	private static final PropertyKey USER_COMMENT = PropertyKey.get("NxNServer_UMUserOrGroupDescription", 16);

	private static CommentAttribute INSTANCE;
	/**
	 * Fetched for every non-project node, whichever of these keys its node type actually reads.
	 */
	private static Collection<PropertyKey> KEYS =
		new ListBuilder().add(PropertyKey.FLAGS_DIRECT)
	              .add(PropertyKey.CHECKOUTCOMMENT_DIRECT)
	              .add(PropertyKey.CHECKINCOMMENT_DIRECT)
	              .add(PropertyKey.VCCOMMENT_DIRECT)
	              .add(PropertyKey.DELETECOMMENT_DIRECT)
	              .create();


	/**
	 * Lazy creation without synchronization; concurrent first calls may each build an instance,
	 * which is harmless as the instances behave alike.
	 */
	public static CommentAttribute getInstance()
	{
		if(INSTANCE == null)
			INSTANCE = new CommentAttribute();
		return INSTANCE;
	}

	/**
	 * Creates a new {@code CommentAttribute} object
	 *
	 */
	private CommentAttribute()
	{
		super(KEYS, String.class);
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.attributes.AbstractNodeAttribute#get(net.lorrerel.JXDK.Node)
	 */
	@Override
    public String get(final Node node) throws CommandFailedException
	{
		// Project comments come from the project object, so no property fetch is done and the
		// disconnected check is bypassed.
		if(node instanceof ProjectNode)
			return getInternal(node, PropertyMap.EMPTY_MAP);
		return super.get(node);
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.attributes.AbstractNodeAttribute#get(net.lorrerel.JXDK.Node, java.lang.Object)
	 */
	@Override
    public String get(final Node node, final String defaultValue) throws CommandFailedException
	{
		if(node instanceof ProjectNode)
			return getInternal(node, PropertyMap.EMPTY_MAP, defaultValue);
		return super.get(node, defaultValue);
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.attributes.NodeAttribute#getInternal(net.lorrerel.JXDK.Node, net.lorrerel.JXDK.PropertyMap)
	 */
	@Override
    public String getInternal(final Node node, final PropertyMap valueMap) throws CommandFailedException
	{
		// A null default makes "no comment" detectable; it is then reported as an unset checkout
		// comment key whatever the node type.
		final String value = getInternal(node, valueMap, null);
		if(value == null)
			throw new PropertyNotSetException(PropertyKey.CHECKOUTCOMMENT_DIRECT);
		return value;
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.attributes.NodeAttribute#getInternal(net.lorrerel.JXDK.Node, net.lorrerel.JXDK.PropertyMap, java.lang.Object)
	 */
	@Override
    public String getInternal(final Node node, final PropertyMap valueMap, final String defaultValue) throws CommandFailedException
	{
		try
		{
			// Dispatches on node type; each visit sets the result from the property matching that
			// type.
			return new AbstractVisitorCommand<String>()
			{

				/* (non-Javadoc)
				 * @see net.lorrerel.JXDK.visitors.DefaultNodeVisitor#visitAbstractAssetFile(net.lorrerel.JXDK.AbstractAssetFileNode)
				 */
				@Override
				public void visitAbstractAssetFile(final AbstractAssetFileNode node) throws CommandFailedException, OperationVetoException
				{
					setResult(getComment(node, valueMap, defaultValue));
				}

				/* (non-Javadoc)
				 * @see net.lorrerel.JXDK.visitors.DefaultNodeVisitor#visitDeletedFile(net.lorrerel.JXDK.DeletedFileNode)
				 */
				@Override
				public void visitDeletedFile(final DeletedFileNode node) throws CommandFailedException, OperationVetoException
				{
					setResult(valueMap.getString(PropertyKey.DELETECOMMENT_DIRECT, defaultValue));
				}

				/* (non-Javadoc)
				 * @see net.lorrerel.JXDK.visitors.DefaultNodeVisitor#visitLabel(net.lorrerel.JXDK.LabelNode)
				 */
				@Override
				public void visitLabel(final LabelNode node) throws CommandFailedException, OperationVetoException
				{
					setResult(valueMap.getString(PropertyKey.VCCOMMENT_DIRECT, defaultValue));
				}

				/* (non-Javadoc)
				 * @see net.lorrerel.JXDK.visitors.DefaultNodeVisitor#visitProject(net.lorrerel.JXDK.ProjectNode)
				 */
				@Override
				public void visitProject(final ProjectNode node) throws CommandFailedException, OperationVetoException
				{
					// check for disconnected state
					final Project project = node.getProject();
					if(project != null)
					{
						final String description = project.getDescription();
						// A project without a description, or a disconnected one with no project,
						// gives the default.
						setResult(description != null ? description : defaultValue);
					}
					else
					{
						setResult(defaultValue);
					}
				}

				/* (non-Javadoc)
				 * @see net.lorrerel.JXDK.visitors.DefaultNodeVisitor#visitUserBase(net.lorrerel.JXDK.UserBaseNode)
				 */
				@Override
				public void visitUserBase(final UserBaseNode node) throws CommandFailedException, OperationVetoException
				{
					// Reads from the node directly, so this may issue its own property request.
					setResult(node.properties().getString( USER_COMMENT, defaultValue));
				}

				/* (non-Javadoc)
				 * @see net.lorrerel.JXDK.visitors.DefaultNodeVisitor#visitVersionControlFile(net.lorrerel.JXDK.VersionControlFileNode)
				 */
				@Override
				public void visitVersionControlFile(final VersionControlFileNode node) throws CommandFailedException, OperationVetoException
				{
					setResult(getComment(node, valueMap, defaultValue));
				}

				/* (non-Javadoc)
				 * @see net.lorrerel.JXDK.visitors.DefaultNodeVisitor#visitVersionControlFolder(net.lorrerel.JXDK.VersionControlFolderNode)
				 */
				@Override
				public void visitVersionControlFolder(final VersionControlFolderNode node) throws CommandFailedException, OperationVetoException
				{
					setResult(getComment(node, valueMap, defaultValue));
				}

				/* (non-Javadoc)
				 * @see net.lorrerel.JXDK.visitors.DefaultNodeVisitor#visitVersion(net.lorrerel.JXDK.VersionNode)
				 */
				@Override
				public void visitVersion(final VersionNode node) throws CommandFailedException, OperationVetoException
				{
					setResult(valueMap.getString(PropertyKey.CHECKINCOMMENT_DIRECT, defaultValue));
				}

				/**
				 * Returns the default value for all node types not handled above.
				 * {@inheritDoc}
				 * @see net.lorrerel.JXDK.visitors.DefaultNodeVisitor#visitNode(net.lorrerel.JXDK.Node)
				 */
				@Override
				public void visitNode(final Node node) throws CommandFailedException, OperationVetoException
				{
					// other nodes are not supported
					setResult(defaultValue);
				}
			}
			.execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);
		}
		catch (final OperationVetoException e)
		{
			// These visitors never veto, so a veto here is an internal error.
			throw new AssertionError(e);
		}
	}

	/**
	 * Checked out or locked nodes show their checkout comment; all others show their checkin
	 * comment.
	 */
	private static String getComment(final DbNode node, final PropertyMap valueMap, final String defaultValue) throws CommandFailedException
	{
		// db nodes are checkin comment values, if they are not checked out of locked,
		// else they access their checkout comment
		if(node.isCheckedOut() || node.isLocked())
			return valueMap.getString(PropertyKey.CHECKOUTCOMMENT_DIRECT, defaultValue);
		else
			return valueMap.getString(PropertyKey.CHECKINCOMMENT_DIRECT, defaultValue);
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.attributes.AbstractNodeAttribute#isReadOnly()
	 */
	@Override
    public boolean isReadOnly() throws CommandFailedException
	{
		// user and group descriptions can be set
		return false;
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.attributes.AbstractNodeAttribute#set(net.lorrerel.JXDK.Node, java.lang.Object)
	 */
	@Override
    public void set(final Node node, final String value) throws CommandFailedException
	{
		try
		{
			node.accept(new DefaultNodeVisitor()
			{
				/* (non-Javadoc)
				 * @see net.lorrerel.JXDK.visitors.DefaultNodeVisitor#visitUserBase(net.lorrerel.JXDK.UserBaseNode)
				 */
				@Override
                public void visitUserBase(final UserBaseNode node) throws CommandFailedException, OperationVetoException
				{
					node.properties().set(USER_COMMENT, value);
				}

				/* (non-Javadoc)
				 * @see net.lorrerel.JXDK.visitors.DefaultNodeVisitor#visitNode(net.lorrerel.JXDK.Node)
				 */
				@Override
                public void visitNode(final Node node) throws CommandFailedException, OperationVetoException
				{
					throw new UnsupportedOperationException("Not supported on node type " + node.getClass().getName() );
				}
			});
		}
		catch (final OperationVetoException e)
		{
			throw new AssertionError(e);
		}
	}
}
