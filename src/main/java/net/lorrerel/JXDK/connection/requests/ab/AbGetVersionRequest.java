/*
 * Fetches the version of a node that was current at the requested time. execute first sends
 * GetVersionByTime with the time and a fixed list of five property keys. It then builds the
 * response from the returned properties and CRLF settings. Finally it finds the version node by
 * its returned handle under the node's NxN:History container. Three specific server error codes
 * become NoSuchVersionException; any other server failure is logged at FINE and rethrown.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.NoSuchVersionException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.PropertyTypeException;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.MalformedDataException;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.requests.GetVersionRequest;
import net.lorrerel.JXDK.connection.requests.GetVersionResponse;
import net.lorrerel.JXDK.util.CRLFStyle;
import net.lorrerel.common.Instant;

public class AbGetVersionRequest extends GetVersionRequest {

	private static final Logger LOG = Logger.getLogger(AbGetVersionRequest.class.getName());

	public AbGetVersionRequest(AbRequestFactory requests) {
		super(requests);
	}

	/* 
	 * @see net.lorrerel.JXDK.connection.requests.GetVersionRequest#execute()
	 */
	@Override
	public GetVersionResponse execute() throws CommandFailedException {
		DbNode node = node();
		// This step must come first: its output supplies both the response fields and the
		// ObjectHandle used below.
		ParamList outParams = getVersion(node, time());
		AbGetVersionResponse response = getResponse(outParams);
		
		// Prepare return node. Node must exist under the NxN:History folder of node.
		DbNode version = getVersionNode(node, outParams.getHandle("ObjectHandle"));
		response.node(version);
		return response;
	}

	private AbGetVersionResponse getResponse(ParamList outParams)
			throws PropertyNotSetException, PropertyTypeException, MalformedDataException {
		// Each of the five reads below must match a key put in getFetchPropertyList, so the two
		// methods change together.
		PropertyList outProps = (PropertyList) outParams.get("PropertyList");

		Instant modTime = outProps.getInstant(PropertyKey.SMOT_DIRECT);

		URL serverURL = outProps.getURL(PropertyKey.SERVERPATH_DIRECT);
		long fileSize = outProps.getLong(PropertyKey.SFSZ_DIRECT);
		int checkSum = outProps.getInt(PropertyKey.SCRC_DIRECT);
		Instant creationTime = outProps.getInstant(PropertyKey.SCRT_DIRECT);

		boolean doConversion = false;
		// DoCRLFConversion is optional. When it is absent, conversion stays false and crlfStyle
		// stays null; the style is read only when conversion is on.
		if (outParams.get("DoCRLFConversion") != null) {
			doConversion = outParams.getBoolean("DoCRLFConversion");
		}
		CRLFStyle crlfStyle = null;
		if (doConversion) {
			crlfStyle = CRLFStyle.getFromParamList(outParams);
		}
		AbGetVersionResponse response = new AbGetVersionResponse();  
		response.doCrlfConversion(doConversion).crlfStyle(crlfStyle).creationTime(creationTime);
		response.url(serverURL).modTime(modTime).fileSize(fileSize).checkSum(checkSum);
		return response;
	}

	private ParamList getVersion(DbNode node, Instant time) throws CommandFailedException {
		ParamList inParams = new ParamList();
		PropertyList inProps = getFetchPropertyList();
		inParams.add("Time", time);
		inParams.add("PropertyList", inProps);
		ParamList outParams;
		try {
			outParams = node.runCommand(null, "GetVersionByTime", inParams);
		} catch (ServerCommandFailedException ex) {
			// Only these three codes are mapped to NoSuchVersionException. initCause keeps the
			// server exception attached for diagnosis.
			if (ex.getErrorCode() == 0x89990236 || ex.getErrorCode() == 0x89990201 || ex.getErrorCode() == 0x89990040) {
				NoSuchVersionException nsve = new NoSuchVersionException();
				nsve.initCause(ex);
				throw nsve;
			} else {
				LOG.log(Level.FINE,
						"Get version by time for '" + node.toString() + "' failed on server. ErrorCode: 0x"
								+ Integer.toHexString(ex.getErrorCode()));
				throw ex;
			}
		}
		return outParams;
	}

	private DbNode getVersionNode(DbNode node, Handle versionHandle) throws CommandFailedException {
		Node historyContainer = JXDKUtilities.findNode(node, "NxN:History");
		// The history container's children are updated before the handle is resolved. The
		// assertion below expects the resolved version to be a child of that container.
		historyContainer.children().updateIfNeeded(false);
		DbNode version = DbNode.createFromHandle(node, versionHandle);
		// A handle that resolves to nothing fails the request, with the handle named in the
		// message.
		if (version == null) {
			throw new CommandFailedException("No version with handle " + versionHandle + " found.");
		}
		assert version.getParent() == historyContainer;
		return version;
	}

	/**
	 * Names the server-side properties that GetVersionByTime should return for the version.
	 */
	private PropertyList getFetchPropertyList() {
		PropertyList props = new PropertyList();
		props.putKey(PropertyKey.SMOT_DIRECT);
		props.putKey(PropertyKey.SFSZ_DIRECT);
		props.putKey(PropertyKey.SCRC_DIRECT);
		props.putKey(PropertyKey.SCRT_DIRECT);
		props.putKey(PropertyKey.SERVERPATH_DIRECT);
		return props;
	}

}
