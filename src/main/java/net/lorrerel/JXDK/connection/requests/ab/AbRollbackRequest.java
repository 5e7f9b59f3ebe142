/*
 * Rolls the request's version node back with two server commands, "RollbackPrepare" and then
 * "Rollback". Rollback receives the comment, a structural flag and whichever handover values the
 * prepare reply contained. When prepare reports the content is not identical and a copy is
 * required, the file is downloaded from its server URL into a temporary file and uploaded to the
 * handover URL before Rollback runs. The order prepare, copy, rollback is therefore fixed. The
 * handle Rollback returns becomes the response's version.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionNode;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.RollbackRequest;
import net.lorrerel.JXDK.connection.requests.RollbackResponse;
import net.lorrerel.JXDK.services.FileTransferService;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

public class AbRollbackRequest extends RollbackRequest
{
	private static final Logger LOG = Logger.getLogger(AbRollbackRequest.class.getName());
	
	public AbRollbackRequest(final AbRequestFactory parent)
	{
		super(parent);
	}
	
	@Override
	public RollbackResponse execute()
			throws CommandFailedException
	{
		final VersionNode toVersion = node();
		
		// The null handler is passed to both commands and to both file transfers.
		final ResponseHandler handler = ResponseHandler.NULL_RESPONSE_HANDLER;
		
		try
		{
			final ParamList prepareParams = prepareRollback(toVersion, handler);
			final Handle newVersion = rollback(toVersion, prepareParams, handler);
			final AbRollbackResponse response = new AbRollbackResponse();
			response.version(newVersion);
			return response;
		}
		catch (final OperationVetoException e)
		{
			// A veto from prepareRollback is turned into an AssertionError, so it is not reported
			// to callers as a CommandFailedException.
			throw new AssertionError(e);
		}
	}
	
	private Handle rollback(final VersionNode toVersion, final ParamList prepareParams, final ResponseHandler handler)
			throws CommandFailedException
	{
		final ParamList rollbackParams = new ParamList();
		rollbackParams.set("Comment", comment());
		rollbackParams.set("DoStructural", Boolean.TRUE);
		
		// Copy params from PrepareRollback up to Rollback
		final String[] copyParams = { "HandoverURL", "SCRC", "SFSZ", "SCRT" };
		for (final String copyParam : copyParams)
		{
			if (prepareParams.get(copyParam) != null)
			{
				rollbackParams.set(copyParam, prepareParams.get(copyParam));
			}
		}
		
		final ParamList rollbackOutParams = toVersion.runCommand(handler, "Rollback", rollbackParams);
		// Handle of the version created by the rollback.
		final Handle newVersion = rollbackOutParams.getHandle("ObjectHandle");
		
		return newVersion;
	}
	
	private ParamList prepareRollback(final VersionNode toVersion, final ResponseHandler handler)
			throws CommandFailedException, OperationVetoException
	{
		final ParamList outParams = toVersion.runCommand(handler, "RollbackPrepare", new ParamList());
		// When the content is identical, no copy happens and the prepare reply is returned
		// unchanged.
		if (outParams.getBoolean("VCIdentical") == false)
		{
			if (outParams.getBoolean("CopyRequired"))
			{
				// copy the file from the server URL to the handover URL via a temporary file
				PlatformFile tempFile = null;
				try
				{
					// The finally block deletes this file whether the transfers succeed or fail.
					tempFile = PlatformManager.createTempFile("rollback", null);
					URL sourceURL = outParams.getURL("ServerURL");
					// A transfer service is looked up separately for the source URL and for the
					// target URL.
					FileTransferService getFTS = requests.connection().getFileTransferService(sourceURL);
					getFTS.getFile(handler, sourceURL, tempFile);
					URL targetURL = outParams.getURL("HandoverURL");
					FileTransferService putFTS = requests.connection().getFileTransferService(targetURL);
					putFTS.putFile(handler, tempFile, targetURL);
				}
				catch (IOException e)
				{
					// Covers failures of temp file creation and of either transfer.
					throw new CommandFailedException(e);
				}
				finally
				{
					if (tempFile != null)
					{
						try
						{
							tempFile.deleteFile();
						}
						catch (IOException e)
						{
							// A failed delete is only logged, so it does not replace the result or
							// exception of the copy.
							LOG.log(Level.SEVERE, "", e);
						}
					}
				}
			}
		}
		
		return outParams;
	}
	
}
