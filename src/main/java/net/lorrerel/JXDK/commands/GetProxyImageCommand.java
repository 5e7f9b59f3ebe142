package net.lorrerel.JXDK.commands;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.ClosedByInterruptException;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.cache.CacheableOperation;
import net.lorrerel.JXDK.cache.DiskCache;
import net.lorrerel.JXDK.cache.OperationCache;
import net.lorrerel.JXDK.connection.ActivityInfo;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.JXDK.ref.ObjectMoniker;
import net.lorrerel.JXDK.services.FileTransferService;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.ImageUtilities;
import net.lorrerel.common.Pair;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.common.imageio.ImageIONoLeak;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

import org.apache.commons.collections15.map.ReferenceMap;

/**
 * Command to retrive previews of supported nodes.
 */
public class GetProxyImageCommand implements Command<RenderedImage>, Param
{
	// checkstyle: DesignForExtension OFF

	/** Cache for real images, keyed on {@link URL}. */
    private static final Map<URL, BufferedImage> resourceImageCache =
    	Collections.synchronizedMap(new ReferenceMap<URL, BufferedImage>(ReferenceMap.HARD, ReferenceMap.SOFT, false));


	/** Maximum dimension of preview graphics. The bigger of the height and width will be this number.*/
	public static final int MAX_RETRIEVE_SIZE =
		Configuration.getInstance().getInt("net.lorrerel.JXDK.commands.GetProxyImageCommand.maxSize", 1280);

	/** Maximum with and height of platform folder icons. */
	public static final int MAX_FOLDER_ICON_SIZE =
		Configuration.getInstance().getInt("net.lorrerel.JXDK.commands.GetProxyImageCommand.maxFolderIconSize", 128);

	// checkstyle: DesignForExtension ON


	private Dimension dimension = null;
	/**
	 * Read from Configuration once per instance at construction; setFormat overrides it per
	 * command.
	 */
	private String format = Configuration.getInstance().getString(
		"net.lorrerel.JXDK.commands.GetProxyImageCommand.defaultFormat", "png");
	private int maxRetrieveSize = MAX_RETRIEVE_SIZE;
	private boolean thumbnail = false;	


	/**
	 * Create a new instance.
	 * 
	 * @return the new instance
	 */
	public static GetProxyImageCommand create()
	{
		return CommandFactory.getInstance().createParam(GetProxyImageCommand.class);
	}


	/**
	 * Create a new instance.
	 */
	protected GetProxyImageCommand()
	{
	}


	/**
	 * Sets the desired image dimension.
	 * 
     * @param dimension the preview image size or <code>null</code> to use native icon if available
     */
	public void setDimension(Dimension dimension)
	{
		// The Dimension is copied on the way in and on the way out, so callers can never modify
		// this command's size through a shared reference.
		this.dimension = (dimension != null) ? (Dimension) dimension.clone() : null;
	}

	/**
	 * Gets the desired image dimension.
	 *
	 * @return the preview image size or <code>null</code> to use native icon if available
	 */
	public Dimension getDimension()
	{
		return (dimension != null) ? (Dimension) dimension.clone() : null;
	}


	/**
	 * Set the pixel height of the desired picture size. Also see {@link #setDimension(Dimension)}.
	 * 
	 * @param height the pixel height, -1 if not set
	 */
	public void setHeight(int height)
	{
		// Setting only the height leaves the width at -1, the value meaning "not set" that
		// executeGetImage replaces with the image's own width.
		if (dimension == null)
			dimension = new Dimension(-1, -1);

		dimension.height = height;
	}


	/**
	 * Get the pixel height of. Also see {@link #getDimension()}.
	 * 
	 * @return the pixel height, -1 if not set
	 */
	public int getHeight()
	{
		if (dimension != null)
			return dimension.height;

		else 
			return -1;
	}


	/**
	 * Set the pixel width of the desired picture size. Also see {@link #setDimension(Dimension)}.
	 * 
	 * @param width the pixel width, -1 if not set
	 */
	public void setWidth(int width)
	{
		if (dimension == null)
			dimension = new Dimension(-1, -1);

		dimension.width = width;
	}


	/**
	 * Get the pixel width of the desired picture size. Also see {@link #getDimension()}.
	 * 
	 * @return the pixel width, -1 if not set
	 */
	public int getWidth()
	{
		if (dimension != null)
			return dimension.width;

		else 
			return -1;
	}


	/**
	 * Sets the maximum allowed image retrieve size. If {@link #getDimension()} is higher, the
	 * width and height parameters of the retrieve URL will be set to the maximum values.
	 * 
	 * @param size the size in pixels
	 */
	public void setMaxRetrieveSize(int size)
	{
		this.maxRetrieveSize = size;
	}

	/**
	 * Gets the maximum allowed image retrieve size.
	 * 
	 * @return the size in pixels
	 */
	public int getMaxRetrieveSize()
	{
		return this.maxRetrieveSize;
	}


	/**
	 * Sets the format to use.
	 * 
	 * @param format the format
	 */
	public void setFormat(String format)
	{
		this.format = format;
	}


	/**
	 * Gets the format to use.
	 * 
	 * @return the format
	 */
	public String getFormat()
	{
		return format;
	}


	/**
	 * Set this to true to use the node's thumbnail.
	 * 
	 * @param thumbnail true to retrieve thumbnail dimensions
	 */
	public void setRetrieveThumbnail(boolean thumbnail)
	{
		this.thumbnail = thumbnail;
	}


	/**
	 * Get the flag for using the node's thumbnail.
	 * 
	 * @return true if the node's thumbnail will be used
	 */
	public boolean getRetrieveThumbnail()
	{
		return thumbnail;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone()
	{
		try
		{
			GetProxyImageCommand clone = (GetProxyImageCommand) super.clone();
			// Dimension is mutable, so it is copied again here; without this, setWidth or
			// setHeight on a clone would change the original.
			clone.dimension = (dimension != null) ? (Dimension) dimension.clone() : null;
			return clone;
		}
		catch (CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}


	/**
	 * Retrieve the image for a preview-able node.
	 * 
	 * @param handler response handler to use
	 * @param node the node to fetch the image for
	 * @return the image
	 * @throws CommandFailedException if connection fails
	 * @throws OperationVetoException if a cancel event has occurred
	 */
	public RenderedImage executeGetImage(ResponseHandler handler, Node node)
	throws CommandFailedException, OperationVetoException
	{
		GetProxyImageInfoCommand getProxyImageInfoParam = GetProxyImageInfoCommand.create();
	    Map<String, Object> info = getProxyImageInfoParam.execute(handler, node);
		if (info == null)
			return null;

	    return executeGetImage(node, info);
    }
	
	
	public RenderedImage execute(ResponseHandler handler, Node node)
	throws CommandFailedException, OperationVetoException
	{
		return executeGetImage(handler, node);
	}

	/**
	 * Retrieve the image from the preview service.
	 * 
	 * @param node info for the node to fetch the image for
	 * @param info the preview info of the node, see {@link GetProxyImageInfoCommand}
	 * @return the image
	 * @throws CommandFailedException if connection fails
	 * @throws OperationVetoException if the operation was vetoed
	 */
	public RenderedImage executeGetImage(Node node, Map<String, ?> info)
	throws CommandFailedException, OperationVetoException
	{
		if (info == null)
			return null;

		// Special case to expediate native icons. Bypasses the disk cache
		Object type = info.get("PreviewType");
		// Identity comparison against the constant; an info map holding "forcedIcon" always skips
		// the native icon and goes through the preview path.
		if (type == GetProxyImageInfoCommand.IMAGE_TYPE_ICON
			&& !info.containsKey("forcedIcon"))
		{
			RenderedImage image = getNativeIcon(node);
			if (image != null)
				return image;
		}

		// Width and height set by caller take precedence
		Dimension imageDimension = (Dimension) info.get("Dimension");
		// A caller value of -1 (unset) is replaced by the image's own size; a non-negative caller
		// value wins even if the image is smaller.
		int width = (imageDimension != null && getWidth() < 0) ? imageDimension.width : getWidth();
		int	height = (imageDimension != null && getHeight() < 0) ? imageDimension.height : getHeight();

		// Limit dimension to be retrieved, also in case dimension not set
		int retrieveWidth = Math.min(width, maxRetrieveSize);
		// Example: a 4000x3000 preview with nothing set retrieves at most 1280x1280 with the
		// default limit.
		int retrieveHeight = Math.min(height, maxRetrieveSize);

		// Allow to fetch the image at full size
		if (imageDimension != null && imageDimension.width < width && imageDimension.height < height)
		{
			retrieveWidth = imageDimension.width;
			retrieveHeight = imageDimension.height;
		}

		try
		{
			// Retrieve image 
			URL url = (URL) info.get("URL");
			
			URL retrieveURL = null;
			// Local image URLs are used as they are; every other case, including a missing URL,
			// asks the server for a download URL.
			if (url == null || !GetProxyImageInfoCommand.isLocalImage(url))
				retrieveURL = getDownloadURL(node, url, retrieveWidth, retrieveHeight, getRetrieveThumbnail());

			if (url == null)
			{
				// Preview not supported (anymore)
				if (retrieveURL != null)
					url = retrieveURL;

				else
					return null;
			}


			else if (retrieveURL == null)
				retrieveURL = url;
			
			
			// Use the local file directly if it is checked out
			BufferedImage image = null;
			// Links are excluded, so a checked-out file reached through a link still uses the
			// server preview.
			if (!(node instanceof LinkNode)
				&& node instanceof VersionControlFileNode
				&& ((VersionControlFileNode) node).isCheckedOut())
			{
				PlatformFile localFile = ((VersionControlFileNode) node).getLocalFile(); 
				if (localFile.exists() && localFile.isFile())
				{
					// Keeps the image's aspect ratio within the retrieve box. Example: a 2000x1000
					// image in a 1280x1280 box gives 1280x640.
					Dimension size = (imageDimension != null)
							? getScaledSize(imageDimension.width, imageDimension.height, retrieveWidth, retrieveHeight)
							: new Dimension(retrieveWidth, retrieveHeight);

					CacheableOperation<BufferedImage> op =
						new GetProxyImageCommand.FilePreviewCacheData(
								node, localFile, retrieveURL, size);

					// Check if the file needs to be cached
					image = DiskCache.getDefaultInstance().get(op);
				}
			}


			// Otherwise get the preview from the preview service
			if (image == null)
			{
				// Local files do not need caching
				if (!GetProxyImageInfoCommand.isLocalImage(retrieveURL))
				{
					// The key includes the size, so each requested size is cached as a separate
					// entry for the same node.
					String proxyImageKey = getProxyImageKey(node, retrieveWidth, retrieveHeight);
					OperationCache previewCache = DiskCache.getDefaultInstance();

					// URLPreviewCacheData rejects a null time, so info must supply
					// ServerModificationTime for server previews.
					Date serverModTime = (Date) info.get("ServerModificationTime");
					image = previewCache.get(
						new GetProxyImageCommand.URLPreviewCacheData(
								proxyImageKey, node, retrieveURL, serverModTime));
				}

				// Read the resource directly
				else
				{
					image = readResourceImage(url);
					// Scaling only reduces: a local resource that is already smaller than the
					// requested box is returned at its own size.
					if ((retrieveWidth > 0)
							&& (retrieveHeight > 0)
							&& ((image.getWidth() > retrieveWidth) || (image.getHeight() > retrieveHeight)))
					{
						image = ImageUtilities.getScaledBufferedImage(
								image,
								retrieveWidth,
								retrieveHeight);
					}
				}
			}

			return image;
		}
		catch (ClosedByInterruptException e)
		{
			// An interrupt while reading is reported as a command interruption rather than a
			// general failure, so callers can tell a cancel apart from an I/O error.
			throw new InterruptedCommandException(e);
		}
		catch (IOException e)
		{
			Object[] args = new Object[]
			{
				e
			};
			throw CommandFailedException.format(JXDKLocalization.getInstance(), "net.lorrerel.JXDK.ExceptionMessage.GetProxyImageCommandFailedException", args);
		}
    }


	private String getProxyImageKey(Node node, int width, int height)
		throws CommandFailedException
    {
		ObjectMoniker m = new ObjectMoniker(node);
	    return m.toString() + '_' + width + '_' + height;
    }


	private URL getDownloadURL(Node node, final URL infoURL, final int width, final int height, final boolean thumbnail)
		throws CommandFailedException, OperationVetoException
    {
	    Command<URL> getDownloadURLCommand = new AbstractVisitorCommand<URL>()
		{
			@Override
            public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException
			{
			    setResult(getNodeAccessor().requests(node).proxyImage()
			    	.infoUrl(infoURL)
			    	.format(GetProxyImageCommand.this.format)
			    	.width(width)
			    	.height(height)
			    	.thumbnail(thumbnail)
			    	.execute().url());
			}

		};

		// The anonymous visitor overrides only visitDbItem; any other node type gets the base
		// visitor's result.
		return getDownloadURLCommand.execute(null, node);
    }


	/**
	 * Get the native icon for display in the desktop.
	 * 
	 * @param node the node to get the icon for
	 * @return the icon
	 */
	private RenderedImage getNativeIcon(Node node)
		throws CommandFailedException, OperationVetoException
	{
		final int size;
		// The smaller side decides the icon size, so a 64x32 request gives a 32-pixel icon; with
		// no dimension, 1024 is used.
		if (dimension != null)
			size = Math.min(dimension.width, dimension.height);

		else
			size = 1024;

		Command<RenderedImage> getNativeIconCommand = new AbstractVisitorCommand<RenderedImage>()
		{
			/* (non-Javadoc)
             * @see net.lorrerel.JXDK.commands.AbstractVisitorCommand#visitVersionControlFolder(net.lorrerel.JXDK.VersionControlFolderNode)
             */
            @Override
            public void visitVersionControlFolder(VersionControlFolderNode node)
            	throws CommandFailedException, OperationVetoException
            {
	            // Folder icons are capped at MAX_FOLDER_ICON_SIZE, with a default of 128.
	            int folderSize = (size > MAX_FOLDER_ICON_SIZE) ? MAX_FOLDER_ICON_SIZE : size;

	            PlatformFile platformFile = node.getLocalFile();
	            if (platformFile.exists() && platformFile.isDirectory())
	            	setResult(platformFile.getIcon(folderSize));
	            
	            else
	            	super.visitVersionControlFolder(node);
            }


			/* (non-Javadoc)
             * @see net.lorrerel.JXDK.commands.AbstractVisitorCommand#visitFolder(net.lorrerel.JXDK.FolderNode)
             */
            @Override
            public void visitFolder(FolderNode node)
            {
				int folderSize = (size > MAX_FOLDER_ICON_SIZE) ? MAX_FOLDER_ICON_SIZE : size;
				setResult(PlatformManager.getSpecialIcon(PlatformManager.IconType.FOLDER_ICON, folderSize));
            }


			/* (non-Javadoc)
             * @see net.lorrerel.JXDK.commands.AbstractVisitorCommand#visitReferencedAsset(net.lorrerel.JXDK.ReferencedAssetNode)
             */
            @Override
            public void visitReferencedAsset(ReferencedAssetNode node) throws CommandFailedException, OperationVetoException
            {
	            // A referenced asset is resolved to its target, the same way links are handled
	            // below.
	            node.acceptOnTarget(this);
            }


			/* (non-Javadoc)
             * @see net.lorrerel.JXDK.commands.AbstractVisitorCommand#visitLink(net.lorrerel.JXDK.LinkNode)
             */
			@Override
			public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException
			{
				Node target = node.getTarget();
				if (target != null)
					target.accept(this);

				else
					super.visitLink(node);
			}


			/* (non-Javadoc)
             * @see net.lorrerel.JXDK.commands.AbstractVisitorCommand#visitAbstractAssetFile(net.lorrerel.JXDK.AbstractAssetFileNode)
             */
			@Override
			public void visitAbstractAssetFile(AbstractAssetFileNode node) throws CommandFailedException, OperationVetoException
			{
				super.visitAbstractAssetFile(node);
			}


			/* (non-Javadoc)
             * @see net.lorrerel.JXDK.commands.AbstractVisitorCommand#visitVersionControlFile(net.lorrerel.JXDK.VersionControlFileNode)
             */
			@Override
			public void visitVersionControlFile(VersionControlFileNode node) throws CommandFailedException
			{
				PlatformFile platformFile = node.getLocalFile();
				RenderedImage result = platformFile.getIcon(size);
				// Falls back to the generic unknown-file icon, so a version control file always
				// gets some icon.
				if (result == null)
					result = PlatformManager.getSpecialIcon(PlatformManager.IconType.UNKNOWN_ICON, size);

				setResult(result);
			}


			/* (non-Javadoc)
             * @see net.lorrerel.JXDK.commands.AbstractVisitorCommand#visitDeletedItemsFolder(net.lorrerel.JXDK.DeletedItemsFolderBaseNode)
             */
			@Override
			public void visitDeletedItemsFolder(DeletedItemsFolderBaseNode node) throws CommandFailedException
			{
				setResult(PlatformManager.getSpecialIcon(PlatformManager.IconType.TRASH_FULL_ICON, size));
			}


			/* (non-Javadoc)
             * @see net.lorrerel.JXDK.commands.AbstractVisitorCommand#visitProject(net.lorrerel.JXDK.ProjectNode)
             */
			@Override
			public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException
			{
				// A null result makes executeGetImage go on to the preview path instead of
				// returning early.
				setResult(null);
			}
		};

		return getNativeIconCommand.execute(null, node);
	}


	/**
	 * Read a resource image through a cache. The cached reference is soft, so image stays when it
	 * is referenced.
	 * 
	 * @param url the URL of the resource to read
	 * @return the image
	 * @throws IOException in case the reading fails
	 */
	private BufferedImage readResourceImage(URL url)
    	throws IOException
	{
		// The map keeps soft references to images, so an entry can disappear under memory
		// pressure; a missing entry simply means the image is read again.
		BufferedImage result = resourceImageCache.get(url);
		if (result != null)
			return result;

		// A null from the reader means no installed reader handles the format; it is turned into
		// an IOException so null is never cached.
		result = ImageIONoLeak.read(url);
		if (result == null)
			throw new IOException("No image reader handles " + url);

		resourceImageCache.put(url, result);
		return result;
	}


	/**
	 * Convert {@link GetProxyImageInfoCommand}-generated URL with icon or session relative path
	 * to a download ("ticket") URL based on this parameters dimension, format and
	 * {@link #getRetrieveThumbnail()}.
	 * 
	 * @param node the node that is displayed
	 * @param url the URL with icon or session relative URL
	 * @return the download URL (may call the server)
	 * @throws CommandFailedException in case of a connection error
	 * @throws OperationVetoException in case of a cancel operation
	 */
	public URL toProxyURL(Node node, URL url)
    	throws CommandFailedException, OperationVetoException
	{
		if (url != null && GetProxyImageInfoCommand.isLocalImage(url))
			return url;

		return getDownloadURL(node, url, getWidth(), getHeight(), getRetrieveThumbnail());
	}


    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
	    return new ToStringHelper(this)
	    	.append("dimension", dimension)
	    	.append("format", format)
	    	.toString();
    }

	//
	// Inner classes
	//


	/**
	 * {@link CacheableOperation} which caches previews. Subclasses can do local preview generation.
	 */
	private static class URLPreviewCacheData implements CacheableOperation<BufferedImage>
	{
	    private final String key;
	    private final Node node;
	    private final URL serverURL;
	    private final Date serverModTime;


	    public URLPreviewCacheData(String key, Node node, URL serverURL, Date serverModTime)
	    {
	    	if (key == null)
	    		throw new NullPointerException("key");
	    	
	    	if (node == null)
	    		throw new NullPointerException("node");
	    	
	    	if (serverURL == null)
	    		throw new NullPointerException("serverURL");
	    	
	    	if (serverModTime == null)
	    		throw new NullPointerException("serverModTime");
	    	
	    	this.key = key;
	    	this.node = node;
	    	this.serverURL = serverURL;
	    	this.serverModTime = serverModTime;
	    }


	    private FileTransferService getTransferService() throws IOException
	    {
	    	// Assumes the node is a DbNode; any other node type throws a ClassCastException when
	    	// the preview is downloaded.
	    	DbNode dbNode = (DbNode) node;
	    	return dbNode.getConnection().getFileTransferService(serverURL);
	    }


	    private void download(PlatformFile cacheFile)
	    	throws IOException, CommandFailedException
		{
	    	try
	    	{
		    	FileTransferService transferService = getTransferService();
		    	// The download runs with the null response handler; a veto is rethrown as
		    	// CommandFailedException because generate does not declare OperationVetoException.
		    	transferService.getFile(ResponseHandler.NULL_RESPONSE_HANDLER, serverURL, cacheFile);
	    	}
	    	catch (OperationVetoException e)
	    	{
	    		throw new CommandFailedException(e);
	    	}
		}


		/* (non-Javadoc)
	     * @see net.lorrerel.JXDK.cache.CacheableOperation#generate(net.lorrerel.platform.PlatformFile) 
	     */
		public BufferedImage generate(PlatformFile cacheFile)
			throws IOException, CommandFailedException
	    {
			String NAME = "Download preview";
			long t0 = ActivityInfo.getInstance().activityStarted(NAME, Pair.valueOf(serverURL, cacheFile));
			try
			{
				download(cacheFile);
			}
			finally
			{
				// Runs in finally, so the activity is reported as finished even when the download
				// throws.
				ActivityInfo.getInstance().activityFinished(NAME, Pair.valueOf(serverURL, cacheFile), null, t0);
			}
			
			return read(cacheFile);
	    }


		/* (non-Javadoc)
	     * @see net.lorrerel.JXDK.cache.CacheableOperation#read(net.lorrerel.platform.PlatformFile) 
	     */
		public BufferedImage read(PlatformFile cacheFile)
			throws IOException
	    {
			BufferedImage image = ImageIONoLeak.read(cacheFile.toFile());
			if (image == null)
				throw new IOException("No image reader handles " + cacheFile.toFile());

			return image;
	    }


		public String getKey()
		{
			return key;
		}


		public Date getModificationTime()
			throws IOException
		{
			return serverModTime;
		}
	}


	/**
	 * {@link CacheableOperation} cache data for {@link VersionControlFileNode} previews. 
	 */
	private static class FilePreviewCacheData extends URLPreviewCacheData
	{
		private final Node node;
	    private final PlatformFile file;
	    private final Dimension size;
	    

	    public FilePreviewCacheData(Node node, PlatformFile file, URL serverFallbackURL, Dimension size)
	    {
	    	// The empty key and current time only satisfy the superclass null checks; getKey and
	    	// getModificationTime are overridden below, so the fallback download still uses
	    	// serverFallbackURL.
	    	super("", node, serverFallbackURL, new Date());
	    	
	    	this.node = node;
	    	this.file = file;
	    	this.size = size;
	    }


		/* (non-Javadoc)
         * @see net.lorrerel.JXDK.commands.GetProxyImageCommand.URLPreviewCacheData#generate(net.lorrerel.platform.PlatformFile)
         */
        @Override
        public BufferedImage generate(PlatformFile cacheFile)
        	throws IOException, CommandFailedException 
        {
        	BufferedImage image = readImage();
        	if (image != null)
        	{
        		ImageIONoLeak.write(image, "png", cacheFile.toFile());
				// Writes the preview to the cache file, then notifies listeners that the node
				// changed.
				NodeEventModel.getInstance().fireNodeUpdatedEvent(node, NodeEvent.LOCAL_CONTENT_UPDATED);
        		return image;
        	}

        	// readImage always returns null here, so this server download is the path that
        	// actually runs.
        	return super.generate(cacheFile);
        }


		// No local preview generation; the server fallback is always used
        private BufferedImage readImage() throws IOException
		{
			return null;
		}


		/* (non-Javadoc)
         * @see net.lorrerel.JXDK.commands.GetProxyImageCommand.URLPreviewCacheData#getKey()
         */
        @Override
        public String getKey()
        {
	        // The key is based on the file path and the target size, so the same file at two sizes
	        // gives two cache entries.
	        return file.getPath() + "_" + size.width + "_" + size.height;
        }


		/* (non-Javadoc)
         * @see net.lorrerel.JXDK.commands.GetProxyImageCommand.URLPreviewCacheData#getModificationTime()
         */
        @Override
        public Date getModificationTime() throws IOException
        {
        	// Uses the local file's modification time, so editing the checked-out file makes the
        	// cached preview out of date.
        	return file.getMetaData(PlatformFile.MetaDataKey.MODIFICATION_TIME);
        }


		/* (non-Javadoc)
         * @see net.lorrerel.JXDK.commands.GetProxyImageCommand.URLPreviewCacheData#read(net.lorrerel.platform.PlatformFile)
         */
        @Override
        public BufferedImage read(PlatformFile cacheFile)
        	throws IOException
        {
        	// Unlike the superclass, this read does not reject a null image, so an unreadable
        	// cache file returns null to the caller.
        	return ImageIONoLeak.read(cacheFile.toFile());
        }
	}


	/**
	 * Fits the original aspect ratio into width by height. Example: 1000x500 into 200x200 gives a
	 * ratio of 0.5, xh 400 and yv 100, so the result is 200x100.
	 */
	static Dimension getScaledSize(int originalWidth, int originalHeight, int width, int height)
	{
		double aspectRatio = (double) originalHeight / (double) originalWidth;
		int xh = (int) (height / aspectRatio);
		int yv = (int) (width * aspectRatio);
		if (xh < width)
			return createImageDimension(xh, height);

		else
			return createImageDimension(width, yv);
	}


	private static Dimension createImageDimension(int w, int h)
	{
		// Each side is clamped to at least 1 so very thin images never produce a zero-sized
		// dimension.
		return new Dimension(Math.max(w, 1), Math.max(h, 1));
	}
}
