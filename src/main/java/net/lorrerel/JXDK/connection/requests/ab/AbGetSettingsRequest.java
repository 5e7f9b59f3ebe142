/*
 * Reads a set of setting properties from the cached node and returns them as a PropertyList.
 * Ordinary properties are fetched in one bulk call; streamed ones are read one by one and decoded
 * as UTF-8 text. Which keys are streamed is learned from the server through GetPropertyInfoCommand
 * and kept per project in a static cache, so later requests only query keys not yet seen. An
 * unregistered setting fails the request or is skipped, depending on isAcceptUnregisteredSettings.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SettingsNotRegisteredException;
import net.lorrerel.JXDK.commands.GetPropertyInfoCommand;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.AbTypeConverter;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.requests.GetSettingsRequest;
import net.lorrerel.JXDK.connection.requests.GetSettingsResponse;
import net.lorrerel.common.ByteArrayBuffer;
import net.lorrerel.common.StreamUtilities;

public class AbGetSettingsRequest extends GetSettingsRequest
{
    /**
     * Maps each project to a key-to-streamed flag table; weak keys let a project's entry go once
     * nothing else holds the project. All access is synchronized on the map itself.
     */
    private static final Map<ProjectNode, Map<PropertyKey, Boolean>> propInfoCache
            = new WeakHashMap<ProjectNode, Map<PropertyKey, Boolean>>();
    private AbRequestFactory requests;

    public AbGetSettingsRequest(final AbRequestFactory requests)
    {
        this.requests = requests;
    }

    public GetSettingsResponse execute() throws CommandFailedException
    {
        final Node node = requests.cached(Node.class);
        return new AbGetSettingsResponse(getSettings(node, isAcceptUnregisteredSettings()));
    }

    private PropertyList getSettings(Node node, boolean allowUnregisteredSettings) throws CommandFailedException
    {
        try
        {
            // Starts with all requested keys and removes the streamed ones, so each key is fetched
            // one way only. Example: settings {A, B, C} with B streamed gives normal {A, C} and
            // streamed {B}.
            final Set<PropertyKey> normal = new HashSet<PropertyKey>(settings());
            final Set<PropertyKey> streamed = filterStreamedProperties(node, settings(), allowUnregisteredSettings);
            normal.removeAll(streamed);
            final PropertyList results = new PropertyList(streamed.size() + normal.size(), AbTypeConverter.getInstance());
            // An unregistered key skipped by filterStreamedProperties is not in the streamed set,
            // so it stays here and goes through the bulk fetch.
            results.putAll(getProperties(node).getAll(normal));
            for (PropertyKey key : streamed)
            {
                try
                {
                    final InputStream in = node.properties().getInputStream(key);
                    try
                    {
                        final ByteArrayBuffer out = new ByteArrayBuffer();
                        // The whole stream is buffered in memory before being decoded as UTF-8
                        // text.
                        StreamUtilities.transfer(in, out);
                        results.put(key, out.toString("UTF-8"));
                    }
                    finally
                    {
                        // Closed in finally, so the stream is released even when the transfer
                        // fails.
                        in.close();
                    }
                }
                catch (PropertyNotSetException e)
                {
                    // An unset streamed property still appears in the results, with a null value.
                    results.put(key, null);
                }
            }
            return results;
        }
        catch (IOException e)
        {
            throw new CommandFailedException(e);
        }
        catch (OperationVetoException e)
        {
            // A veto is not expected while reading settings, so it surfaces as an AssertionError
            // rather than a checked failure.
            throw new AssertionError(e);
        }
    }

    /**
     * Chooses between the direct and the normal property view for the bulk fetch according to
     * isDirect.
     */
    private NodeProperties getProperties(final Node node)
    {
        return isDirect() ? node.properties().direct() : node.properties();
    }

    /**
     * Determine whether any of the properties are streamed properties and return the subset
     * of streamed properties.
     */
    protected Set<PropertyKey> filterStreamedProperties(Node node, Collection<PropertyKey> keys, boolean allowUnregisteredSettings) throws CommandFailedException,
            OperationVetoException
    {
        final Set<PropertyKey> results;
        final ProjectNode projectNode = JXDKUtilities.getProjectNode(node);

        // The lock is held across the server query too, so every caller in the process waits
        // behind any request still filling the cache.
        synchronized (propInfoCache)
        {
            Map<PropertyKey, Boolean> cachedMap = propInfoCache.get(projectNode);
            if (cachedMap == null)
            {
                cachedMap = new HashMap<PropertyKey, Boolean>();
                propInfoCache.put(projectNode, cachedMap);
            }

            results = new HashSet<PropertyKey>();

            // Only query the server if some keys are not cached
            final Set<PropertyKey> fromServer = new HashSet<PropertyKey>(keys);
            // Keys already cached leave the server set; a cached true marks the key as streamed.
            for (final PropertyKey key : keys)
            {
                if (cachedMap.containsKey(key))
                {
                    fromServer.remove(key);
                    if (cachedMap.get(key))
                    {
                        // Cached values indicate streamed properties
                        results.add(key);
                    }
                }
            }

            // The server is asked only when at least one key is uncached. The command is still
            // built from every requested key, and each reply entry is written back to the cache.
            if (!fromServer.isEmpty())
            {
                final GetPropertyInfoCommand commands = GetPropertyInfoCommand.create(keys);
                final Map<PropertyKey, NodeProperties> propInfos = commands.execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);
                for (Map.Entry<PropertyKey, NodeProperties> propInfo : propInfos.entrySet())
                {
                    PropertyKey key = propInfo.getKey();
                    NodeProperties propsOfProp = propInfo.getValue();

                    // A null info entry means the key is not registered. When that is allowed, the
                    // key is skipped without being cached, so it is queried again next time;
                    // otherwise SettingsNotRegisteredException ends the request.
                    if (propsOfProp == null)
                    {
                        if (allowUnregisteredSettings)
                        {
                            continue;
                        }
                        throw new SettingsNotRegisteredException(key);
                    }

                    final boolean isStreamed = GetPropertyInfoCommand.isStreamedProperty(propsOfProp);
                    if (isStreamed)
                    {
                        results.add(key);
                    }
                    // Both true and false are cached, so non-streamed keys also avoid later server
                    // queries.
                    cachedMap.put(key, isStreamed);
                }
            }
        }
        return results;
    }
}
