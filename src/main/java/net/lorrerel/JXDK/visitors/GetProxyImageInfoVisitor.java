package net.lorrerel.JXDK.visitors;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.AbstractAssetFolderNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedFileNode;
import net.lorrerel.JXDK.DeletedFolderNode;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.MessageNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.SystemFileNode;
import net.lorrerel.JXDK.SystemFolderNode;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.attributes.AudioOnlyNodeAttribute;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.GetProxyImageInfoCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.ref.DependencyType;
import net.lorrerel.common.Configuration;

/**
 * This class is a <i>visitor</i>, that retrieves the Proxy-Image
 * information from the server. Some node types use local icon resources
 * instead, which don't have to be fetched from the server.
 * @see net.lorrerel.JXDK.commands.GetProxyImageInfoCommand
 */
public class GetProxyImageInfoVisitor extends AbstractVisitorCommand<Map<String, Object>> {

    protected GetProxyImageInfoVisitor() {
    }

    /**
     * Gets the icon for an abstract file node.
     */
    @Override
    public void visitAbstractAssetFile(AbstractAssetFileNode node) throws CommandFailedException {

    	// audio-only assets always use the local audio-only thumbnail
    	if (AudioOnlyNodeAttribute.getInstance().get(node, false)) {
    		setResult(getLocalImageInfoResource(LocalIconURL.AUDIO_ONLY));
    		return;
    	}
    	
        // Streamed previews are asked for only when the server reports this capability; otherwise
        // no server request is made for abstract files.
        if (node.getConnection().getServerInfo().getCapabilities()
                .contains(CapabilityType.AA_STREAMED_PROPERTY_PREVIEW_ONLY_CAPABLE)) {
            visitDbItem(node);
        }
        // Covers both a server without the capability and a server that answered with no image
        // info, so an abstract file always ends up with an icon.
        if (getResult() == null) {
            setResult(getLocalImageInfoResource(LocalIconURL.ABSTRACT_FILE));
        }
    }

    /**
     * Gets the icon for an abstract folder node.
     */
    @Override
    public void visitAbstractAssetFolder(AbstractAssetFolderNode node) throws CommandFailedException {
        // Same capability gate as for abstract files; an abstract folder never triggers a server
        // request without it.
        if (node.getConnection().getServerInfo().getCapabilities()
                .contains(CapabilityType.AA_STREAMED_PROPERTY_PREVIEW_ONLY_CAPABLE)) {
            visitDbItem(node);
        }
        if (getResult() == null) {
            setResult(getLocalImageInfoResource(LocalIconURL.ABSTRACT_FOLDER));
        }
    }

    /**
     * Gets the icon for an deleted file node.
     */
    @Override
    public void visitDeletedFile(DeletedFileNode node) throws CommandFailedException {
        // OBJECT_ABSTRACT is tested first, so a node with both flag bits set gets the abstract-file
        // icon, not the unknown one.
        if ((node.getFlags() & DbNode.OBJECT_ABSTRACT) != 0) {
            setResult(getLocalImageInfoResource(LocalIconURL.ABSTRACT_FILE));
        } else if ((node.getFlags() & DbNode.OBJECT_VIRTUAL) != 0) {
            setResult(getLocalImageInfoResource(LocalIconURL.UNKNOWN));
        } else {
            // A deleted file with neither flag bit set is handled like a live item and fetches its
            // proxy image from the server.
            visitDbItem(node);
        }
    }

    /**
     * Gets the icon for a deleted items folder node.
     */
    @Override
    public void visitDeletedItemsFolder(DeletedItemsFolderBaseNode node) {
        setResult(getLocalImageInfoResource(LocalIconURL.TRASH));
    }

    /**
     * Requests the proxy image info from the server.
     */
    @Override
    public void visitDbItem(DbNode node) throws CommandFailedException {
        // The result is whatever map the server response gives and may be null; callers such as
        // the abstract-node visits check for null and fall back.
        setResult(getNodeAccessor().requests(node).proxyImageInfo().execute().imageInfo());
    }

    /**
     * Gets the icon for a version controlled file node.
     */
    @Override
    public void visitVersionControlFile(VersionControlFileNode node) throws CommandFailedException, OperationVetoException {
        // The result is always null here, so the else branch is the only one that runs.
        final Map<String, Object> result = null;
        if (result != null) {
            setResult(result);
        } else {
            super.visitVersionControlFile(node);
        }
    }

    /**
     * Gets the icon for an label resource, or <tt>null</tt> if none.
     *
     * @see LabelNode
     */
    @Override
    public void visitLabel(LabelNode node) {
        setResult(getLocalImageInfoResource(LocalIconURL.LABEL));
    }

    /**
     * Gets an icon for a message node.
     *
     * @see MessageNode
     */
    @Override
    public void visitMessage(MessageNode node) throws CommandFailedException, OperationVetoException {
        setResult(getLocalImageInfoResource(LocalIconURL.MESSAGE));
    }

    /**
     * Visits the link target, or uses the unknown icon if there is none.
     */
    @Override
    public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException {
        // The target is visited with this same visitor, so its result becomes the link's result; a
        // link whose target leads back to it would recurse without end.
        Node target = node.getTarget();
        if (target != null) {
            target.accept(this);
        } else {
            setResult(getLocalImageInfoResource(LocalIconURL.UNKNOWN));
        }
    }

    /**
     * Uses the preview dependency if present, otherwise the unknown icon.
     */
    @Override
    public void visitSystemFile(SystemFileNode node) throws CommandFailedException, OperationVetoException {
        // Only a thumbnail dependency that is not an abstract asset is followed; see
        // getPreviewDependency.
        final Node depNode = getPreviewDependency(node);
        if (depNode != null) {
            depNode.accept(this);
        }
        // Also applies when the dependency's own visit set no result, such as a server reply
        // without image info.
        if (getResult() == null) {
            setResult(getLocalImageInfoResource(LocalIconURL.UNKNOWN));
        }
    }

    /**
     * Gets the icon for a project node.
     */
    @Override
    public void visitProject(ProjectNode node) throws CommandFailedException {
        setResult(getLocalImageInfoResource(LocalIconURL.PROJECT));
    }

    /**
     * Uses the preview dependency if present, otherwise the folder icon.
     */
    @Override
    public void visitSystemFolder(SystemFolderNode node) throws CommandFailedException, OperationVetoException {
        // Same pattern as visitSystemFile, but the fallback is the folder icon.
        final Node depNode = getPreviewDependency(node);
        if (depNode != null) {
            depNode.accept(this);
        }
        if (getResult() == null) {
            setResult(getLocalImageInfoResource(LocalIconURL.FOLDER));
        }
    }

    /**
     * Gets the icon for a dbFolder node.
     */
    @Override
    public void visitVersionControlFolder(VersionControlFolderNode node) throws CommandFailedException {
        setResult(getLocalImageInfoResource(LocalIconURL.FOLDER));
    }

    /**
     * Gets the icon for a deleted folder node.
     */
    @Override
    public void visitDeletedFolder(DeletedFolderNode node) throws CommandFailedException {
        setResult(getLocalImageInfoResource(LocalIconURL.FOLDER));
    }

    /**
     * Gets the icon for a workspace node.
     */
    @Override
    public void visitWorkspace(WorkspaceNode node) {
        setResult(getLocalImageInfoResource(LocalIconURL.WORKSPACE));
    }

    /**
     * Gets the dependency node for the preview image, or <code>null</code>
     * if there is none or it is an abstract asset node.
     */
    private DbNode getPreviewDependency(DbNode node) throws CommandFailedException {
        // Only link-type dependencies with usage "Thumbnail" are considered.
        final NodeGenerator dep = node.dependencies().usage("Thumbnail").type(DependencyType.TYPE_LINK);
        final List<Node> thumbnailDep = Algorithms.toCollection(dep, new ArrayList<Node>());
        // Only the first thumbnail dependency is looked at; if it is an abstract asset, null is
        // returned even when later ones would qualify.
        if ((thumbnailDep.size() > 0) && !(thumbnailDep.get(0) instanceof AbstractAssetFileNode)
                && !(thumbnailDep.get(0) instanceof AbstractAssetFolderNode)) {
            return (DbNode) thumbnailDep.get(0);
        }
        return null;
    }

    private URL getServerImageLocation(DbNode node, String serverPath) throws CommandFailedException {
        try {
            // The path is URL-encoded so separators and spaces in it survive as one "path" query
            // value.
            serverPath = URLEncoder.encode(serverPath, "UTF8");
            return new URL(node.getConnection().getPreviewServiceURL() + "?path=" + serverPath);
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 support is required on every Java platform, so this exception is turned into
            // an AssertionError and not declared.
            throw new AssertionError(ex);
        } catch (MalformedURLException ex) {
            // A malformed preview service URL is also reported as an AssertionError, which is
            // unchecked, not as CommandFailedException.
            throw new AssertionError(ex);
        }
    }

    /**
     * Local image information, not at an image stream at the server. If
     * the <code>location</code> parameter is null, the caller takes care of the
     * interpretation of the parameter <code>type</code>, otherwise,
     * <code>type</code> is the type of the image URL.
     * <p> After calling this method, the result is not set.
     * @return An unmodifiable map of attributes, with the following keys:
     * <ul><li><code>URL</code> <code>null</code> or an URL to the image
     * <li><code>PreviewType</code> One of GetProxyImageInfoCommand.IMAGE_TYPE...
     *     constants
     * <li><code>forcedIcon</code> <code>Boolean</code>, set only if the icon was forced
     * @see GetProxyImageInfoCommand
     */
    protected Map<String, Object> getLocalImageInfo(URL location, GetProxyImageInfoCommand.ImageType type) {
        return getLocalImageInfo(location, type, false);
    }

    /**
     * Local image information, not at an image stream at the server. If
     * the <code>location</code> parameter is null, the caller takes care of the
     * interpretation of the parameter <code>type</code>, otherwise,
     * <code>type</code> is the type of the image URL.
     * <p> After calling this method, the result is not set.
     * @param location Image URL or <code>null</code>
     * @param forceIcon If true, the <code>forcedIcon</code> entry is added.
     * @return An unmodifiable map of attributes, with the following keys:
     * <ul><li><code>URL</code> <code>null</code> or an URL to the image
     * <li><code>PreviewType</code> One of GetProxyImageInfoCommand.IMAGE_TYPE...
     *     constants
     * <li><code>forcedIcon</code> <code>Boolean</code>, set only if the icon was forced
     * @see GetProxyImageInfoCommand
     */
    protected Map<String, Object> getLocalImageInfo(URL location, GetProxyImageInfoCommand.ImageType type,
            boolean forceIcon) {
        // "PreviewType" is always present; "URL" and "forcedIcon" are added only when they apply,
        // so readers must allow for their absence.
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("PreviewType", type);
        if (location != null) {
            map.put("URL", location);
        }
        if (forceIcon) {
            map.put("forcedIcon", Boolean.TRUE);
        }
        // The map is wrapped as read-only before it is returned.
        return Collections.unmodifiableMap(map);
    }

    /**
     * Shortcut for <code>getLocalImageInfo(url.getURL(), IMAGE_TYPE_ICON)</code>.
     */
    private Map<String, Object> getLocalImageInfoResource(LocalIconURL url) {
        return getLocalImageInfo(url.getURL(), GetProxyImageInfoCommand.IMAGE_TYPE_ICON);
    }

    /**
     * URLs of the local image icons. The URLs are lazy evaluated, caching
     * the configuration value of {@link #resource}. If the configuration value
     * is the value <code>null</code>, or if the resource is non-existent, then
     * the value of {@link #url} is <code>null</code>.
     */
    enum LocalIconURL {

        /** Abstract file node */
        ABSTRACT_FILE("net.lorrerel.GUI.ThumbnailResource.NoHeadframe"),
        /** Abstract folder node */
        ABSTRACT_FOLDER(null),
        /** Normal folder node */
        FOLDER(null),
        /** Deleteditems folder node (trashcan) */
        TRASH(null),
        /** Unknown node type */
        UNKNOWN(null),
        /** Project image */
        PROJECT("net.lorrerel.GUI.ThumbnailResource.Project"),
        /** Logo image */
        WORKSPACE("net.lorrerel.GUI.AboutDialog.logoResource"),
        /** Label image */
        LABEL("net.lorrerel.GUI.ThumbnailResource.Label"),
        /** Message image */
        MESSAGE("net.lorrerel.GUI.ThumbnailResource.Message"),
        /** Audio only thumbnail */
        AUDIO_ONLY("net.lorrerel.GUI.ThumbnailResource.AudioOnlyThumbnail"); 
        
        /** Resource configuration value, or <code>null</code> iff the local url is <code>null</code>. */
        private final String resource;
        /** Local resource URL or <code>null</code>. */
        private volatile URL url;
        /** Did I look for the resource already? */
        private volatile boolean loaded = false;

        /**
         * Enum constants cannot use a static field in their constructors, but getURL runs later
         * and may use LOG.
         */
        private static final Logger LOG = Logger.getLogger(LocalIconURL.class.getName());

        LocalIconURL(String resource) {
            this.resource = resource;
        }

        /**
         * Resource lookup for one of the elements. If the local URL could not be resolved for one reason or other,
            the value of this method is null.
         */
        URL getURL() {
            try {
                // The lookup runs at most once per constant; after it, the cached url, which may
                // be null, is returned without logging again.
                if (!loaded && resource != null) {
                    final String config = Configuration.getInstance().getString(resource);
                    if (config != null) {
                        // A configured value names a class-path resource; a missing one leaves url
                        // null and logs a warning.
                        url = getClass().getClassLoader().getResource(config);
                        if (url == null) {
                            LOG.warning("Cannot find image resource: " + config + " for type: " + name());
                        }
                    } else {
                        LOG.warning("Cannot resolve configuration value: " + resource + " for type: " + name());
                    }
                }
                // Constants built with a null resource skip the lookup and always return null.
                return url;
            } finally {
                // Set in finally, so a lookup that throws is still marked done and is not retried.
                loaded = true;
            }
        }

        @Override
        public String toString() {
            // A local variable is used so one getURL result is both tested and printed.
            URL url = getURL();
            return (url != null) ? url.toString() : "null";
        }

    }	// END OF INNER CLASS

}
