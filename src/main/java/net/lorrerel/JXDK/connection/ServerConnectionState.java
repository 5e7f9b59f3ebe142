/*
 * On close, this connection state first sends a single Logoff command and then closes the
 * inherited state. A failed logoff is only logged, so the underlying close still runs.
 */
package net.lorrerel.JXDK.connection;

import java.util.logging.Level;
import java.util.logging.Logger;

class ServerConnectionState extends DefaultConnectionState {

	private static final Logger LOG = Logger.getLogger(ServerConnectionState.class.getName());
	ServerConnectionState(ProtocolConnectionState inner, int clientHandle) {
		super(inner, clientHandle);
	}

	@Override
	public void close() {
		try {
			CommandList cmds = new CommandList(1);
			cmds.add(new CommandInfo("Logoff", new ParamList()));
			runCommand(cmds);
		} catch (Exception e) {
			LOG.log(Level.SEVERE, "", e);
		}
		super.close();
	}
}
