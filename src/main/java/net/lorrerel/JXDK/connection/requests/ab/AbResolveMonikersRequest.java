/*
 * Resolves a list of moniker strings to server objects by sending one "GetHandles" command that
 * holds an object entry per moniker and the requested property keys. The returned object list is
 * wrapped in a response backed by a ParamListObjectBlock. If the batch call fails with one of the
 * codes recognised by isInvalidHandleException, each moniker is retried alone with the same
 * property list. In the retry, monikers that fail with such codes are skipped. Any other server
 * failure is rethrown to the caller.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.collections.DependencyNodeCollection;
import net.lorrerel.JXDK.collections.ParamListObjectBlock;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ParamObject;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.requests.ResolveMonikersRequest;
import net.lorrerel.JXDK.connection.requests.ResolveMonikersResponse;

public class AbResolveMonikersRequest extends ResolveMonikersRequest
{
	@SuppressWarnings("hiding")
	private static final Logger LOG = Logger.getLogger(AbResolveMonikersRequest.class.getName());
	
	/**
	 * Supplies the connection and the handle that every GetHandles command runs against.
	 */
	private final AbRequestFactory requests;
	
	public AbResolveMonikersRequest(final AbRequestFactory requests)
	{
		this.requests = requests;
	}
	
	@Override
	public ResolveMonikersResponse execute()
			throws CommandFailedException
	{
		final ParamList params = new ParamList();
		// Sized to the moniker count; each entry carries Handle.INVALID_HANDLE and only the target
		// moniker, so the server has the moniker to resolve from.
		final ParamObjectList requestObjects = new ParamObjectList(monikers().size());
		params.add("ObjectList", requestObjects);
		
		for (final String moniker : monikers())
		{
			final PropertyList objectInfo = new PropertyList();
			objectInfo.put(DependencyNodeCollection.TARGET_MONIKER, moniker.toString());
			requestObjects.add(new ParamObject(Handle.INVALID_HANDLE, objectInfo));
		}
		
		final PropertyList props = new PropertyList();
		// props.keySet() is later passed to the object block so it knows which properties the
		// resolved objects carry.
		props.putAllKeys(properties());
		
		try
		{
			params.add("PropertyList", props);
			
			final ParamList outParams = requests.connection().runCommand(requests.handle(), "GetHandles", params);
			
			// The cast assumes the server answers with its ObjectList as a ParamObjectList.
			final ParamObjectList resolved = (ParamObjectList) outParams.getRequired("ObjectList");
			return new AbResolveMonikersResponse(
				new ParamListObjectBlock(requests.connection(), props.keySet(), resolved));
		}
		catch (final ServerCommandFailedException ex)
		{
			/*
			 * If there are invalid handles, try all monikers individually
			 */
			if (isInvalidHandleException(ex))
			{
				// Collects results of the single-moniker retries; skipped monikers leave gaps,
				// e.g. three monikers with the second failing give a response of two objects, no
				// longer aligned with the input positions.
				final ParamObjectList outObjects = new ParamObjectList();
				
				// Built once and reused; set replaces the previous iteration's ObjectList while
				// the PropertyList stays the same.
				final ParamList singleRequestParam = new ParamList();
				singleRequestParam.add("PropertyList", props);
				for (int i = 0; i < requestObjects.length(); i++)
				{
					try
					{
						final ParamObjectList objects = new ParamObjectList();
						objects.add(requestObjects.get(i));
						singleRequestParam.set("ObjectList", objects);
						
						final ParamList outParams =
							requests.connection().runCommand(requests.handle(), "GetHandles", singleRequestParam);
						
						final ParamObjectList resolved = (ParamObjectList) outParams.getRequired("ObjectList");
						// Only a reply with exactly one object is kept; any other length is
						// dropped without error.
						if (resolved.length() == 1)
						{
							outObjects.add(resolved.get(0));
						}
					}
					catch (final ServerCommandFailedException ex2)
					{
						if (isInvalidHandleException(ex2) == false)
						{
							/*
							 * Rethrow exception that is no invalid handle - if the old exception wrapped an invalid
							 * handle the returned response will be empty
							 */
							throw ex2;
						}
					}
				}
				return new AbResolveMonikersResponse(
					new ParamListObjectBlock(requests.connection(), props.keySet(), outObjects));
			}
			else
			{
				throw ex;
			}
		}
	}
	
	/**
	 * True only for five fixed server error codes; these select the per-moniker fallback in
	 * execute, and every other code is rethrown there.
	 */
	protected boolean isInvalidHandleException(final ServerCommandFailedException ex)
	{
		return (ex.getErrorCode() == -1986461646
				|| ex.getErrorCode() == -1986461632
				|| ex.getErrorCode() == -1986461641
				|| ex.getErrorCode() == -1986460927
				|| ex.getErrorCode() == -1986461678);
	}
}
