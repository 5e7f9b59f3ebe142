/*
 * An MDK request sent with an MDKShutdownPacket; its reply is inherited unchanged and goes out in
 * a command response packet.
 */
package net.lorrerel.console.mdk.requests;

import java.io.IOException;

import net.lorrerel.console.mdk.packets.MDKShutdownPacket;
import net.lorrerel.io.nxntp.NxNTPConnection;
import net.lorrerel.io.nxntp.NxNTPPacket;

public class MDKRequestShutdown extends MDKRequest {
   public MDKRequestShutdown(final String opCode, final MDKRequestParams params, final MDKCommandResult commandResult) {
      super(opCode, params, commandResult);
   }

   @Override
   public void send(final NxNTPConnection connection) throws IOException {
      final NxNTPPacket packet = new MDKShutdownPacket();
      this.send(connection, packet);
   }
}
