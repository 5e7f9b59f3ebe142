/*
 * An MDK request sent with an MDKConnectPacket instead of the default command packet; its
 * inherited reply still uses the command response packet.
 */
package net.lorrerel.console.mdk.requests;

import java.io.IOException;

import net.lorrerel.console.mdk.packets.MDKConnectPacket;
import net.lorrerel.io.nxntp.NxNTPConnection;
import net.lorrerel.io.nxntp.NxNTPPacket;

public class MDKRequestConnect extends MDKRequest {
   public MDKRequestConnect(final String opCode, final MDKRequestParams params, final MDKCommandResult commandResult) {
      super(opCode, params, commandResult);
   }

   @Override
   public void send(final NxNTPConnection connection) throws IOException {
      final NxNTPPacket packet = new MDKConnectPacket();
      this.send(connection, packet);
   }
}
