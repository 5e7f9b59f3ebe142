/*
 * Wraps a server protocol and forwards every method to the wrapped instance. runServerCommand also
 * reports each call to the ActivityInfo singleton: it starts an activity before the command and
 * finishes it afterwards with the request, the reply and the start value. The activity name lists
 * the request's opcodes.
 */
package net.lorrerel.JXDK.connection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.protocols.ServerCommunicationProtocol;
import net.lorrerel.common.ToStringHelper;

class TimedServerCommunicationProtocol implements ServerCommunicationProtocol {
	private final ServerCommunicationProtocol inner;
	
	public TimedServerCommunicationProtocol(ServerCommunicationProtocol inner) {
		if (inner == null) {
			throw new NullPointerException("inner");
		}
		// Refusing a second layer keeps each command from being reported twice.
		if (inner instanceof TimedServerCommunicationProtocol) {
			throw new IllegalArgumentException("This protocol is already being timed.");
		}
		this.inner = inner;
	}
	
	public boolean isRegisteredFileTransferPath(String uncPath)
			throws IOException, CommandFailedException {
		return inner.isRegisteredFileTransferPath(uncPath);
	}

	public URL convertToURL(String path) throws CommandFailedException, IOException {
		return inner.convertToURL(path);
	}

	public CommandList runServerCommand(CommandList inCommandList)
			throws CommandFailedException, IOException {
		// The value returned by activityStarted goes back unchanged to activityFinished, which
		// pairs the two reports.
		long t0 = runCommandStarted(inCommandList);
		CommandList outCommandList = null;
		try {
			outCommandList = inner.runServerCommand(inCommandList);
		} finally {
			// Runs even when the inner call throws, in which case the reply is reported as null.
			runCommandFinished(inCommandList, outCommandList, t0);
		}
		return outCommandList;
	}

	public URL getPreviewServiceURL() {
		return inner.getPreviewServiceURL();
	}

	public void open() throws CommandFailedException {
		inner.open();
	}

	public void close() {
		inner.close();
	}

	public void test() throws IOException {
		inner.test();
	}

	public boolean isSecure() {
		return inner.isSecure();
	}

	public String getName() {
		return inner.getName();
	}

	public InetAddress getServerAddress() {
		return inner.getServerAddress();
	}

	@Override
	public String toString() {
		return new ToStringHelper(this)
		.append("inner", inner)
		.toString();
	}
	
	private long runCommandStarted(CommandList in) {
		return ActivityInfo.getInstance().activityStarted(extractActivityName(in), in);
	}
	
	private void runCommandFinished(CommandList in, CommandList out, long startTime) {
		ActivityInfo.getInstance().activityFinished(extractActivityName(in), in, out, startTime);
	}
	
	/**
	 * Opcodes are joined in request order with commas: Logoff then Get yields "RunCommand Logoff,
	 * Get", and an empty list yields "RunCommand ".
	 */
	private static String extractActivityName(CommandList inCommandList) {
		StringBuilder commandInfo = new StringBuilder("RunCommand ");
		for (int i = 0; i < inCommandList.length(); i++) {
			if (i != 0) {
				commandInfo.append(", ");
			}
			commandInfo.append(inCommandList.get(i).getOpCode());
		}
		return commandInfo.toString();
	}
	
	@SuppressWarnings("unused")
	private static Handle extractHandle(CommandList inCommandList) {
		ParamList params = getParamList(inCommandList);
		if (params != null) {
			if (params.containsKey("ObjectHandle")) {
				try {
					return params.getHandle("ObjectHandle");
				} catch (MalformedDataException e) {
					return Handle.INVALID_HANDLE;
				}
			}
			Object object = params.get("ObjectList");
			if (object instanceof ParamObjectList) {
				ParamObjectList objectList = (ParamObjectList) object;
				if (objectList.length() > 0) {
					return objectList.get(0).getHandle();
				}
			}
		}
		return Handle.INVALID_HANDLE;	
	}
	
	private static ParamList getParamList(CommandList cl) {
		if (cl.length() > 0) {
			CommandInfo firstCommand = cl.get(0);
			return firstCommand.getParams();
		}
		return null;
	}
}
