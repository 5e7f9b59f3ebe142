/*
 * Models one MDK command, made of an op code, named parameters and a result, and writes it to an
 * NxNTP connection. Both send and reply first send the packet that marks the request type, then
 * wrap the connection's output stream in an Hpp stream and write the body. Subclasses only choose
 * which packet is passed in. The command list is a one-entry list header, the op code, an int 0
 * and the parameter list, which is the shape MDKRequestFactory reads back.
 */
package net.lorrerel.console.mdk.requests;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Logger;

import net.lorrerel.common.ToStringHelper;
import net.lorrerel.console.mdk.MDKLogger;
import net.lorrerel.io.hpp.HppOutputStream;
import net.lorrerel.io.hpp.HppRegistry;
import net.lorrerel.io.hpp.serializer.BooleanAsShortWriter;
import net.lorrerel.io.nxntp.NxNTPCommandPacket;
import net.lorrerel.io.nxntp.NxNTPCommandResponsePacket;
import net.lorrerel.io.nxntp.NxNTPConnection;
import net.lorrerel.io.nxntp.NxNTPPacket;

import org.jetbrains.annotations.NonNls;

/**
 * A single MDK command with its parameters, sent as a command packet or
 * answered as a command response packet.
 */
public class MDKRequest {
   /**
    * Every stream from createHppStream shares this registry. The static block adds
    * BooleanAsShortWriter to it before any request can be written.
    */
   private static final HppRegistry REGISTRY = HppRegistry.createDefault();
   static {
      REGISTRY.registerSerializer(new BooleanAsShortWriter());
   }

   private static final Logger LOG = Logger.getLogger(MDKRequest.class.getName());

   // member
   private final MDKCommandResult commandResult;
   private final String opCode;
   private final MDKRequestParams params;

   public MDKRequest(@NonNls final String opCode,
                     final MDKRequestParams params,
                     final MDKCommandResult commandResult) {
      if (opCode == null) throw new NullPointerException("opCode");
      if (params == null) throw new NullPointerException("params");
      if (commandResult == null) throw new NullPointerException("commandInfo");

      this.params = params;
      this.opCode = opCode;
      this.commandResult = commandResult;
   }

   public MDKRequestParams getParams() {
      return params;
   }

   public String getOpCode() {
      return opCode;
   }

   /**
    * The body is written in this order: the header, then a status block of short 1 for success or
    * 0 for failure, an empty string, the result message and the error code. The command list
    * follows as in writeCommandList, except that the status short, two empty strings and the error
    * code sit between the int 0 and the parameters.
    */
   protected void reply(final NxNTPConnection connection, final NxNTPPacket packet) throws IOException {
      MDKLogger.logOutRequest(this);

      connection.sendPacket(packet);
      final HppOutputStream out = createHppStream(connection);
      out.writeHeader();
      out.writeShort(this.commandResult.failed() ? (short) 0 : (short)1);
      out.writeString("");
      out.writeString(this.commandResult.getMessage());
      out.writeInt(this.commandResult.getErrorCode()); 
      
      out.writeListHeader(1, (short) 1);
      out.writeString(this.opCode);
      out.writeInt(0);
      out.writeShort(this.commandResult.failed() ? (short) 0 : (short) 1);
      out.writeString("");
      out.writeString("");
      out.writeInt(this.commandResult.getErrorCode());

      // The map is a read-only view of params, so the count in the list header matches the pairs
      // written below; iteration follows the backing HashMap's order.
      final Map<String, Object> values = this.params.toMap();
      out.writeListHeader(values.size(), (short) 2);
      for (Map.Entry<String, Object> v : values.entrySet()) {
         out.writeString(v.getKey());
         out.writeObject(v.getValue());
      }
      // The body goes through wrapper streams created for this call, so it is flushed before
      // returning.
      out.flush();
   }

   public void reply(final NxNTPConnection connection) throws IOException {
      final NxNTPPacket packet = new NxNTPCommandResponsePacket();
      this.reply(connection, packet);
   }

   public void send(final NxNTPConnection connection) throws IOException {
      final NxNTPPacket packet = new NxNTPCommandPacket();
      this.send(connection, packet);
   }

   /**
    * The packet goes out first and the header and command list follow on the same connection,
    * which is the order MDKRequestFactory reads them in.
    */
   protected void send(final NxNTPConnection connection,
                       final NxNTPPacket packet) throws IOException {
      MDKLogger.logOutRequest(this);

      connection.sendPacket(packet);
      final HppOutputStream out = createHppStream(connection);
      out.writeHeader();
      this.writeCommandList(out);
      out.flush();
   }

   /**
    * A new wrapper is built on every call; nothing is cached between sends.
    */
   private HppOutputStream createHppStream(final NxNTPConnection connection) throws IOException {
      return new HppOutputStream(
            new DataOutputStream(connection.getOutputStream()),
            REGISTRY);
   }

   private void writeCommandList(final HppOutputStream out) throws IOException {
      out.writeListHeader(1, (short) 1);
      out.writeString(this.opCode);
      out.writeInt(0);

      // Each parameter is written as a name string followed by its value object, the pairs that
      // MDKRequestFactory.readParams reads back.
      final Map<String, Object> values = this.params.toMap();
      out.writeListHeader(values.size(), (short) 2);
      for (Map.Entry<String, Object> v : values.entrySet()) {
         out.writeString(v.getKey());
         out.writeObject(v.getValue());
      }
   }

   @Override
   public String toString() {
      return new ToStringHelper(this)
            .append("opCode", this.opCode)
            .append("commandResult", this.commandResult)
            .append("params", this.params)
            .toString();
   }
}
