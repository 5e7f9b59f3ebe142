/*
 * An MDK request sent with an MDKResponsePacket rather than the command packet. Replying to it
 * uses the inherited reply, which still sends a command response packet.
 */
package net.lorrerel.console.mdk.requests;

import java.io.IOException;

import net.lorrerel.console.mdk.packets.MDKResponsePacket;
import net.lorrerel.io.nxntp.NxNTPConnection;
import net.lorrerel.io.nxntp.NxNTPPacket;

/**
 * A response to an ordinary message.
 */
public class MDKRequestResponse extends MDKRequest {
   // ctor
   public MDKRequestResponse(final String opCode,
                             final MDKRequestParams params,
                             final MDKCommandResult commandResult) {
      super(opCode, params, commandResult);
   }

   @Override
   public void send(final NxNTPConnection connection) throws IOException {
      final NxNTPPacket packet = new MDKResponsePacket();
      this.send(connection, packet);
   }
}
