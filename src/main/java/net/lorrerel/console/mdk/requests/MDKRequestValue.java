/*
 * Gives an MDK request the value packet types: send uses MDKValuePacket and reply uses
 * MDKValueReplyPacket. The body layout for each comes unchanged from MDKRequest, so only the
 * packet that precedes it differs.
 */
package net.lorrerel.console.mdk.requests;

import java.io.IOException;

import net.lorrerel.console.mdk.packets.MDKValuePacket;
import net.lorrerel.console.mdk.packets.MDKValueReplyPacket;
import net.lorrerel.io.nxntp.NxNTPConnection;
import net.lorrerel.io.nxntp.NxNTPPacket;

/**
 * A request sent and answered with the value packet types.
 */
public class MDKRequestValue extends MDKRequest {
   // ctor
   public MDKRequestValue(final String opCode,
                          final MDKRequestParams params,
                          final MDKCommandResult commandResult) {
      super(opCode, params, commandResult);
   }

   @Override
   public void reply(final NxNTPConnection connection) throws IOException {
      // The reply packet is sent first, followed by the reply body with its status block.
      final NxNTPPacket packet = new MDKValueReplyPacket();
      this.reply(connection, packet);
   }

   @Override
   public void send(final NxNTPConnection connection) throws IOException {
      // The value packet is sent first, followed by the plain command list.
      final NxNTPPacket packet = new MDKValuePacket();
      this.send(connection, packet);
   }
}
