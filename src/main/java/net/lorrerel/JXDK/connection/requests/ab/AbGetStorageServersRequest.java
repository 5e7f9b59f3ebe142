/*
 * Returns the shared storage server names for the project of the cached node. Names are the first
 * path component of each media indexer workspace path. They are cached per project in a static
 * weak map, so the indexer is queried once for each project. If the indexer call fails, the
 * project's shared storage server name property gives one name or none, and that fallback is
 * cached as well.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.DefaultMediaIndexerConnection;
import com.dratetro.workgroup.abplugins.util.MediaIndexerConnection;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.GetStorageServersRequest;
import net.lorrerel.JXDK.connection.requests.GetStorageServersResponse;

public class AbGetStorageServersRequest extends GetStorageServersRequest
{
    private static final Logger LOG = Logger.getLogger(AbGetStorageServersRequest.class.getName());
    /**
     * Weakly keyed by project and synchronized on itself; stored sets are wrapped unmodifiable.
     */
    private static final Map<ProjectNode, Set<String>> storageServersForProject = new WeakHashMap<ProjectNode, Set<String>>();
    private final AbRequestFactory requests;

    public AbGetStorageServersRequest(AbRequestFactory requests)
    {
        this.requests = requests;
    }

    public GetStorageServersResponse execute() throws CommandFailedException
    {
        final ProjectNode projectNode = JXDKUtilities.getProjectNode(AbRequestUtilities.getNodeFromNodeCache(requests));
        return new AbGetStorageServersResponse(getStorageServers(projectNode));
    }

    protected static Set<String> getStorageServers(ProjectNode project) throws CommandFailedException
    {
        // The lock spans the retrieval, so concurrent first requests for one project reach the
        // media indexer only once.
        synchronized (storageServersForProject)
        {
            Set<String> storageServers = storageServersForProject.get(project);
            if (storageServers == null)
            {
                storageServers = retrieveStorageServers(project);
                storageServersForProject.put(project, Collections.unmodifiableSet(storageServers));
            }
            LOG.log(Level.FINE, "Found Shared Storage servers=" + storageServers);
            return storageServers;
        }
    }

    private static Set<String> retrieveStorageServers(ProjectNode project) throws CommandFailedException
    {
        try
        {
            MediaIndexerConnection mi = DefaultMediaIndexerConnection.getConnection(project);
            Set<String> names = new HashSet<String>();
            for (String path : mi.getWorkspaces())
            {
                // Splits on the platform separator; with "/" as separator, "/srv1/ws1" gives
                // tokens "srv1" and "ws1", so "srv1" is kept, because StringTokenizer skips the
                // empty leading piece.
                StringTokenizer tokenizer = new StringTokenizer(path, File.separator);
                List<Object> pathComponents = Collections.list(tokenizer);
                // An empty path or one made only of separators yields no tokens and adds nothing.
                if (!pathComponents.isEmpty())
                {
                    names.add((String) pathComponents.get(0));
                }
            }
            return names;
        }
        catch (CommandFailedException e)
        {
            LOG.log(Level.WARNING, "Failed to get storage servers from MI. Fallback to server property", e.getMessage());
            final String name = project.properties().getString(AvPropertyKeys.SHARED_STORAGE_SERVER_NAME, "");
            // A null or empty property value gives an empty set; otherwise the single configured
            // name is returned.
            return (name != null && name.length() != 0) ? Collections.singleton(name) : Collections.<String>emptySet();
        }
    }
}
