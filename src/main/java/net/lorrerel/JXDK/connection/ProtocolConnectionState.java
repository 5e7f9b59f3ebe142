/*
 * Runs command lists against a server protocol and turns each kind of failure into a typed
 * exception. The constructor wraps the protocol in a timing decorator. runCommand sends the list
 * and maps I/O errors to connection failures. It then checks the reply in order: an empty failed
 * reply, the command count, overall and per-command success, and finally that each answered opcode
 * matches the one sent. createException picks the exception type from the error code, and every
 * path through it throws.
 */
package net.lorrerel.JXDK.connection;

import java.io.IOException;
import java.net.URL;
import java.nio.channels.ClosedByInterruptException;

import net.lorrerel.JXDK.AbLocalization;
import net.lorrerel.JXDK.AuthentificationFailedException;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.MergeRequiredException;
import net.lorrerel.JXDK.ObjectNotFoundException;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.protocols.ServerCommunicationProtocol;
import net.lorrerel.common.ToStringHelper;

class ProtocolConnectionState implements AbConnectionState {

	private final ServerCommunicationProtocol protocol;

	public ProtocolConnectionState(ServerCommunicationProtocol protocol) {
		if (protocol == null) throw new NullPointerException("protocol");
		// A protocol that is already a TimedServerCommunicationProtocol makes that constructor
		// throw IllegalArgumentException.
		this.protocol = new TimedServerCommunicationProtocol(protocol);
	}

	public CommandList runCommand(CommandList inCommandList) throws CommandFailedException {

		CommandList outCommandList = null;
		// ClosedByInterruptException is a subclass of IOException, so its handler must stay ahead
		// of the general one for an interruption not to be reported as a lost connection.
		try {
			outCommandList = protocol.runServerCommand(inCommandList);
		} catch (ClosedByInterruptException e) {
			throw new InterruptedCommandException(e);
		} catch (IOException ioe) {
			throw createServerConnectionFailedException(ioe);
		}

		// This comes before the count test; otherwise a failed reply with no commands would
		// surface as a count mismatch instead of the server's error code.
		if ((outCommandList.getSuccess() == CommandList.Success.FAILED) && (outCommandList.length() == 0)) {
			createException(outCommandList.getErrorMessage(), outCommandList.getErrorCode(), null);
		}

		if (outCommandList.length() != inCommandList.length()) throw new MalformedDataException("Invalid number of commands");

		// Throws whenever the list is not SUCCEEDED, so only a fully successful reply reaches the
		// opcode comparison.
		checkSuccess(outCommandList);

		for (int i = 0; i < outCommandList.length(); i++) {
			CommandInfo outCommandInfo = outCommandList.get(i), inCommandInfo = inCommandList.get(i);

			// The server may answer with a different command than the one sent
			if ((outCommandInfo.getOpCode() != null)
					&& (!outCommandInfo.getOpCode().equals(inCommandInfo.getOpCode())))
				throw new CommandMismatchException(inCommandInfo.getOpCode(), outCommandInfo.getOpCode());
		}
		return outCommandList;
	}


	/**
	 * Never returns normally: each case throws, and a code that breaks out or matches no case ends
	 * in a connection failure or a generic command failure, chosen by isReconnectErrorCode.
	 */
	private void createException(String errorMessage, int errorCode, ParamList params)
			throws CommandFailedException {
		switch (errorCode) {
		case -1986461646:
		case -1986461632:
			throw new ObjectNotFoundException(AbLocalization.getInstance(),
					"net.lorrerel.JXDK.ErrorMessage.ObjectNotFound", new Object[]{}, errorMessage, errorCode, params);

		case -1986461392:
		case -1986461391:
			throw new AuthentificationFailedException(errorMessage, errorCode, params);

		case -1986461327:
			throw new ServerCommandFailedException(errorMessage, errorCode, params);

		// List-level errors pass null params, so they never get the localized lock message and
		// fall through to the generic handling below.
		case -1986461325:
			final String serverNameKey = "ServerName";
			if (params != null && params.containsKey(serverNameKey)) {
				throw new ServerCommandFailedException(AbLocalization.getInstance(),
						"net.lorrerel.JXDK.ErrorMessage.GenericConnection.CentralServerLockedError",
						new Object[]{params.get(serverNameKey)}, errorMessage, errorCode, params);
			}
			break;

		case -1986461290:
			throw new MergeRequiredException(errorMessage, errorCode, params);

		case -1986461319:
			throw new ServerCommandFailedException(AbLocalization.getInstance(),
					"net.lorrerel.JXDK.ErrorMessage.Backup.BackupActiveError", new Object[]{}, errorMessage, errorCode, params);

			// Any other error code either signals a lost connection or a failed command.
		}
		if (isReconnectErrorCode(errorCode)) {
			throw createServerConnectionFailedException(errorMessage, errorCode, params);
		}
		throw createServerCommandFailedException(errorMessage, errorCode, params);
	}

	/**
	 * For the three listed codes the plain exception is wrapped in one carrying the localized
	 * object-not-found message; any other code returns it unchanged.
	 */
	private ServerCommandFailedException createServerCommandFailedException(
			String errorMessage, int errorCode, ParamList params) {
		ServerCommandFailedException scfe = new ServerCommandFailedException(errorMessage, errorCode, params);
		switch (errorCode) {
		case -1986461646:
		case -1986461641:
		case -1986461632:
			return new ServerCommandFailedException(AbLocalization.getInstance(),
					"net.lorrerel.JXDK.ErrorMessage.ObjectNotFound", new Object[0], scfe);
		}

		return scfe;
	}

	/**
	 * Listed codes are decided first, then a mask keeps the upper 16 bits, so 0x80010005 gives
	 * 0x80010000 and returns true while 0x80020005 returns false.
	 */
	private boolean isReconnectErrorCode(int errorCode) {
		switch (errorCode) {
		// This value lies inside the range the final mask accepts, so this early false is what
		// keeps it from being treated as a reconnect.
		case -2147417842:
			return false;

		case -2147467262:
		case -2147467235:
		case -2147467234:
		case -2147467231:
		case -2147417848:
		case -2147220997:
		case -2147220995:
		case -2147220993:
		case -2147023179:
		case -2147023174:
		case -2147023170:
		case -1986461390:
		case -1986461324:
		case -1986460592:
			return true;
		}

		// Any other error code in the 0x8001xxxx range requires a reconnect
		return (errorCode & 0xFFFF0000) == 0x80010000;
	}

	private AbServerConnectionFailedException createServerConnectionFailedException(
			String errorMessage, int errorCode, ParamList params) {
		AbServerConnectionFailedException scfe = new AbServerConnectionFailedException(
				errorMessage, errorCode, params);
		// Both overloads attach this state, so the exception carries the connection state that
		// raised it.
		scfe.setConnectionState(this);
		return scfe;
	}

	private AbServerConnectionFailedException createServerConnectionFailedException(
			IOException ioe) {
		AbServerConnectionFailedException scfe = new AbServerConnectionFailedException(
				protocol.getServerAddress().getHostName(), ioe);
		scfe.setConnectionState(this);
		return scfe;
	}

	/**
	 * With one command, that command's own code and params are tried first; if it is not marked
	 * failed, the list-level error is thrown instead.
	 */
	private void checkSuccess(CommandList commandList) throws CommandFailedException {
		if (commandList.getSuccess() != CommandList.Success.SUCCEEDED) {
			if (commandList.length() == 1) checkSuccess(commandList.get(0));

			// We have to create an exception because there is no valid message.
			createException(commandList.getErrorMessage(), commandList.getErrorCode(), null);
		}
	}

	private void checkSuccess(CommandInfo commandInfo) throws CommandFailedException {
		if (commandInfo.failed())
			createException(commandInfo.getErrorMessage(), commandInfo.getErrorCode(),
					commandInfo.getParams());
	}

	public void close() {
		protocol.close();
	}

	public boolean isSecure() {
		return protocol.isSecure();
	}

	public boolean isRegisteredFileTransferPath(String path) throws CommandFailedException {
		try {
			return protocol.isRegisteredFileTransferPath(path);
		} catch (IOException e) {
			throw createServerConnectionFailedException(e);
		}
	}

	public URL getPreviewServiceURL() {
		return protocol.getPreviewServiceURL();
	}

	public URL convertToURL(String path) throws CommandFailedException {
		try {
			return protocol.convertToURL(path);
		} catch (IOException e) {
			throw createServerConnectionFailedException(e);
		}
	}

	@Override
	public String toString() {
		return new ToStringHelper(this)
				.append("protocol", protocol)
				.toString();
	}
}
