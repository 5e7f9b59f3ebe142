package net.lorrerel.JXDK.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.cache.PropertyCache;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.JXDK.connection.PropertyList;

/**
 * Base for block iterators that fetch node properties from a ProjectConnection, with a per-handle
 * fallback when the server rejects a batch because of invalid handles.
 */
abstract class AbstractBlockIterator implements BlockIterator {
	private static final Logger LOG = Logger.getLogger(AbstractBlockIterator.class.getName());

	@Override
	public abstract ObjectBlock getNextBlock(Collection<PropertyKey> requestKeys, int requestBlockSize)
			throws CommandFailedException;

	@Override
	public abstract boolean hasMoreBlocks()
			throws CommandFailedException;

	/**
	 * Creates an {@link ObjectBlock} by executing the given {@link Connection#getProperties getProperties} command.
	 * Any exception is thrown, so this may fail in the case the requestHandles collection contains invalid handles.
	 *
	 * @param con
	 *   The connection used to extracts the properties.
	 * @param requestHandles
	 *   The set of handles to request the properties for.
	 * @param requestKeys
	 *   A set of property keys to request for each node.
	 * @return
	 *   An {@link ObjectBlock} filled with the indicated property values.
	 * @throws CommandFailedException
	 *   If the server command fails.
	 */
	protected ObjectBlock createObjectBlockFail(ProjectConnection con, List<? extends Handle> requestHandles, Collection<PropertyKey> requestKeys)
			throws CommandFailedException {
		return createObjectBlockFail(new BlockParam(con, requestHandles, requestKeys));
	}

	/**
	 * Computes the keys still needed (request keys plus the free node factory's required keys,
	 * less cached ones if optimization is on), then issues one request for all handles; a server
	 * error is passed on unchanged.
	 */
	protected ObjectBlock createObjectBlockFail(BlockParam blockParam)
			throws CommandFailedException {
		Collection<PropertyKey> propertySet = getPropertySet(blockParam);

		List<PropertyMap> resultProperties = getProperties(new BlockParam(blockParam, propertySet));

		return new PropertyObjectBlock(blockParam.getConnection(), propertySet, blockParam.getHandles(), resultProperties);
	}

	/**
	 * <p>Executes {@link Connection#getProperties getProperties} of the connection and wraps the result in an
	 * {@link ObjectBlock}.</p>
	 *
	 * <p>If the connection fails due to invalid handles being request, this may execute multiple command on the
	 * connection to extract the properties. The result is the same as if the request was successful.</p>
	 *
	 * @param con
	 *   The connection to request the properties from.
	 * @param requestHandles
	 *   A collection of handles that should be included in the resulting objectblock.
	 * @param requestKeys
	 *   A collection of property keys to request from the server.
	 * @return
	 *   An {@link ObjectBlock} that contains properties of all the property keys for the nodes indicated by the
	 *   requested handles.
	 * @throws CommandFailedException
	 *   If the server returns an error.
	 */
	protected ObjectBlock createObjectBlock(ProjectConnection con, List<? extends Handle> requestHandles, Collection<PropertyKey> requestKeys)
			throws CommandFailedException {
		return createObjectBlock(new BlockParam(con, requestHandles, requestKeys));
	}

	/**
	 * Drops Handle.INVALID_HANDLE before the request, so a block made only of that handle becomes
	 * an empty request.
	 */
	protected ObjectBlock createObjectBlock(BlockParam blockParam)
			throws CommandFailedException {

		// optimize for the case where we request INVALID_HANDLE
		if (blockParam.getHandles().contains(Handle.INVALID_HANDLE)) {
			blockParam = new BlockParam(blockParam, getValidHandles(blockParam.getHandles()));
		}

		// Other handles can still be invalid; in that case the batch is retried one handle at a
		// time and any other server error is rethrown.
		try {
			return createObjectBlockFail(blockParam);
		} catch (ServerCommandFailedException ex) {
			if (isInvalidHandleException(ex)) {
				LOG.log(Level.FINE, "Using single property requests because block contained invalid handles.", ex);
				return createObjectBlockNoInvalidHandles(blockParam);
			} else {
				throw ex;
			}
		}
	}

	/**
	 * <p>Creates an object block from a number of single property requests. There is no way of knowing if the incoming
	 * request handle list contains invalid handles. Thus, invalid handles will result in the {@link PropertyObjectBlock}
	 * not containing those properties.</p>
	 *
	 * <p>This is less efficient than creating a single request where all the handles are valid.</p>
	 *
	 * @param blockParam
	 *   The connection, handles and property keys to request.
	 * @return
	 *   An {@link ObjectBlock} filled with the indicated property values.
	 * @throws CommandFailedException
	 *   If the server command fails.
	 */
	protected ObjectBlock createObjectBlockNoInvalidHandles(BlockParam blockParam)
			throws CommandFailedException {

		// The result can be shorter than the input: a handle the server reports as invalid is left
		// out of both lists, so handle i and property map i stay paired.
		List<? extends Handle> handles = blockParam.getHandles();
		Collection<PropertyKey> propertySet = getPropertySet(blockParam);

		List<Handle> propHandles = new ArrayList<Handle>(handles.size());
		List<PropertyMap> propLists = new ArrayList<PropertyMap>(handles.size());

		for (int i = 0, size = handles.size(); i < size; ++i) {
			try {
				final Handle handle = handles.get(i);
				// Each request carries exactly one handle, so get(0) is its only map.
				List<PropertyMap> singleResult = getProperties(new BlockParam(blockParam, propertySet, Collections.singletonList(handle)));
				propHandles.add(handle);
				propLists.add(singleResult.get(0));
			} catch (ServerCommandFailedException ex) {
				if (isInvalidHandleException(ex)) {
					// ignore
				} else {
					throw ex;
				}
			}
		}

		return new PropertyObjectBlock(blockParam.getConnection(), propertySet, propHandles, propLists);
	}

	/**
	 * Returns one PropertyMap per handle, in handle order.
	 */
	private List<PropertyMap> getProperties(BlockParam blockParam)
			throws CommandFailedException {

		List<PropertyMap> result;
		// With no keys to fetch no server call is made; each handle gets its cached map, or an
		// empty PropertyList when none is cached or no cache map was given.
		if (blockParam.getRequestKeys().isEmpty()) {
			// This is if we don't actually request any property at all
			result = new ArrayList<PropertyMap>();

			for (int i = 0, size = blockParam.getHandles().size(); i < size; ++i) {
				Handle handle = blockParam.getHandles().get(i);

				PropertyMap propertyMap = null;
				if (blockParam.getProperties() != null)
					propertyMap = blockParam.getProperties().get(handle);
				if (propertyMap == null)
					propertyMap = new PropertyList();
				result.add(propertyMap);
			}
		} else {
			result = blockParam.getConnection().getProperties(blockParam.getHandles(), blockParam.getRequestKeys());

			// Merges cached values into the server result without overwriting freshly fetched keys
			// and without copying NOT_IN_CACHE markers. Assumes the result has the same size and
			// order as the handles.
			if (blockParam.isPropertySetOptimizationEnabled()) {
				for (int i = 0, size = blockParam.getHandles().size(); i < size; ++i) {
					Handle handle = blockParam.getHandles().get(i);
					PropertyMap resultPropertyMap = result.get(i);
					PropertyMap propertyMap = blockParam.getProperties().get(handle);
					if (propertyMap != null) {
						for (Map.Entry<PropertyKey, Object> e : propertyMap.entrySet()) {
							if (!resultPropertyMap.containsKey(e.getKey()) && !PropertyCache.NOT_IN_CACHE.equals(e.getValue()))
								// Don't add any NOT_IN_CACHE markers
								resultPropertyMap.put(e.getKey(), e.getValue());
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * With optimization on, a key is requested only if at least one cached map lacks it or holds
	 * NOT_IN_CACHE; null cached maps add nothing. If the cache map is empty the result is empty,
	 * and getProperties then makes no server call.
	 */
	private Collection<PropertyKey> getPropertySet(BlockParam blockParam) {
		Collection<PropertyKey> keys = new HashSet<PropertyKey>();

		Collection<PropertyKey> requiredKeys = blockParam.getConnection().getFreeNodeFactory().getRequiredKeys();

		// Optimization
		// we should only request properties that are not already present in the collection. 
		if (blockParam.isPropertySetOptimizationEnabled()) {
			Collection<PropertyKey> allKeys = new HashSet<PropertyKey>(blockParam.getRequestKeys());
			allKeys.addAll(requiredKeys);

			// Requires a non-null properties map whenever optimization is enabled.
			for (PropertyMap propertyMap : blockParam.getProperties().values()) {
				if (propertyMap != null)
					for (PropertyKey key : allKeys) {
						if (!propertyMap.containsKey(key) || PropertyCache.NOT_IN_CACHE.equals(propertyMap.get(key)))
							keys.add(key);
					}
			}
		} else {
			keys.addAll(blockParam.getRequestKeys());
			keys.addAll(requiredKeys);
		}

		return keys;
	}

	private List<Handle> getValidHandles(List<? extends Handle> handles) {
		List<Handle> validHandles = new ArrayList<Handle>(handles.size());
		for (Handle h : handles) {
			if (!h.equals(Handle.INVALID_HANDLE))
				validHandles.add(h);
		}
		return validHandles;
	}

	// Error codes the server reports for invalid handles
	protected boolean isInvalidHandleException(ServerCommandFailedException ex) {
		return ex.getErrorCode() == -1986461646
				|| ex.getErrorCode() == -1986461632
				|| ex.getErrorCode() == -1986461641
				|| ex.getErrorCode() == -1986460927;
	}

	/**
	 * Immutable bundle of request inputs. The copy constructors keep the connection, optimization
	 * flag and cached properties and replace only the keys and/or handles.
	 */
	protected static class BlockParam {
		private ProjectConnection connection;
		private List<? extends Handle> handles;
		private Collection<PropertyKey> requestKeys;
		private boolean propertySetOptimizationEnabled;
		private Map<Handle, PropertyMap> properties;

		public BlockParam(BlockParam blockParam, Collection<PropertyKey> requestKeys) {
			this.connection = blockParam.getConnection();
			this.handles = blockParam.getHandles();
			this.requestKeys = requestKeys;
			this.propertySetOptimizationEnabled = blockParam.isPropertySetOptimizationEnabled();
			this.properties = blockParam.getProperties();
		}

		public BlockParam(BlockParam blockParam, List<? extends Handle> handles) {
			this.connection = blockParam.getConnection();
			this.handles = handles;
			this.requestKeys = blockParam.getRequestKeys();
			this.propertySetOptimizationEnabled = blockParam.isPropertySetOptimizationEnabled();
			this.properties = blockParam.getProperties();
		}

		public BlockParam(BlockParam blockParam, Collection<PropertyKey> requestKeys, List<? extends Handle> handles) {
			this.connection = blockParam.getConnection();
			this.handles = handles;
			this.requestKeys = requestKeys;
			this.propertySetOptimizationEnabled = blockParam.isPropertySetOptimizationEnabled();
			this.properties = blockParam.getProperties();
		}

		/**
		 * Leaves optimization off and properties null, so no cache map is consulted.
		 */
		public BlockParam(ProjectConnection connection, List<? extends Handle> handles,
				Collection<PropertyKey> requestKeys) {
			this.connection = connection;
			this.handles = handles;
			this.requestKeys = requestKeys;
		}

		public BlockParam(ProjectConnection connection, List<? extends Handle> handles, Collection<PropertyKey> requestKeys,
				boolean propertySetOptimizationEnabled, Map<Handle, PropertyMap> properties) {
			this.connection = connection;
			this.handles = handles;
			this.requestKeys = requestKeys;
			this.propertySetOptimizationEnabled = propertySetOptimizationEnabled;
			this.properties = properties;
		}

		public ProjectConnection getConnection() {
			return connection;
		}

		public List<? extends Handle> getHandles() {
			return handles;
		}

		public Collection<PropertyKey> getRequestKeys() {
			return requestKeys;
		}

		public boolean isPropertySetOptimizationEnabled() {
			return propertySetOptimizationEnabled;
		}

		public Map<Handle, PropertyMap> getProperties() {
			return properties;
		}
	}
}
