/*
 * Reads one incoming MDK request from an NxNTP connection and builds the matching MDKRequest
 * subclass. The public createRequest receives a packet, parses the Hpp body that follows it on the
 * same input stream, picks a class from the packet id and logs the result. Every request built
 * here carries the shared success result. getInstance hands out a lazily created global instance.
 */
package net.lorrerel.console.mdk.requests;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Logger;

import net.lorrerel.JXDK.connection.MalformedDataException;
import net.lorrerel.console.mdk.MDKLogger;
import net.lorrerel.io.hpp.HppInputStream;
import net.lorrerel.io.hpp.HppRegistry;
import net.lorrerel.io.nxntp.NxNTPConnection;
import net.lorrerel.io.nxntp.NxNTPPacket;

public class MDKRequestFactory {
   private static final Logger LOG = Logger.getLogger(MDKRequestFactory.class.getName());

   private static MDKRequestFactory globalInstance = null;


   // ctor
   protected MDKRequestFactory() {
   }

   /**
    * Creates the instance on the first call and returns that same one afterwards.
    */
   public static MDKRequestFactory getInstance() {
      if (globalInstance == null) {
         globalInstance = new MDKRequestFactory();
      }
      return globalInstance;
   }


   // creation code
   public MDKRequest createRequest(final NxNTPConnection connection) throws IOException {
      // The packet arrives before its body, so it is read first; it carries the id that chooses
      // the request type.
      final NxNTPPacket packet = connection.receivePacket();
      final MDKRequest request = createRequest(connection, packet);
      MDKLogger.logInRequest(request);
      return request;
   }

   private MDKRequest createRequest(final NxNTPConnection connection,
                                    final NxNTPPacket packet) throws IOException {
      try {
         final long packetId = packet.getPacketId();
         // Reading uses a default registry, without the BooleanAsShortWriter that MDKRequest adds
         // for writing.
         final HppInputStream in = new HppInputStream(
               new DataInputStream(connection.getInputStream()),
               HppRegistry.createDefault());
         in.readHeader();
         int count = in.readListHeader((short) 1);
         // A body with zero or several commands is rejected; the catch below turns the
         // MalformedDataException into an IOException.
         if (count != 1) {
            throw new MalformedDataException(
                  "only single commands are supported");
         }
         final String opCode = in.readString();
         in.readInt(); // unknown
         final MDKRequestParams params = this.readParams(in);

         return this.createRequest(packetId, opCode, params);
         } catch (MalformedDataException e) {
            // Only the exception's toString text is kept, not the exception itself as a cause.
            throw new IOException(e.toString());
         }
   }

   // maps the packet id to the matching request type
   @SuppressWarnings({"OverlyLongMethod"})
   private MDKRequest createRequest(final long packetId,
                                    final String opCode,
                                    final MDKRequestParams params) throws IOException {
      final MDKRequest request;
      // Each known packet id maps to one request class; an unknown id throws IOException, so no
      // request is returned for it.
      if (packetId == -6623812610396567054L) {
         request = new MDKRequest(opCode, params, MDKCommandResult.success());
      }
      else if (packetId == -4397097659994846363L) {
         request = new MDKRequestValue(opCode, params, MDKCommandResult.success());
      }
      else if (packetId == 8114323054603947604L) {
         request = new MDKRequestResponse(opCode, params, MDKCommandResult.success());
      }
      else if (packetId == -3629409135070197316L) {
         request = new MDKRequestException(opCode, params, MDKCommandResult.success());
      }
      else if (packetId == 6277440832875875628L) {
         request = new MDKRequestShutdown(opCode, params, MDKCommandResult.success());
      }
      else if (packetId == -3546893746723337963L) {
         request = new MDKRequestConnect(opCode, params, MDKCommandResult.success());
      }
      else if (packetId == 2367078468292790837L) {
         request = new MDKRequestNotification(opCode, params, MDKCommandResult.success());
      }
      else {
         throw new IOException("invalid packet with id '" + packetId + "' received from the connection");
      }
      return request;
   }

   private MDKRequestParams readParams(final HppInputStream in) throws IOException {
      // Reads count name/value pairs. A repeated name keeps its last value, and a null value would
      // make put throw NullPointerException.
      final int count = in.readListHeader((short) 2);
      final MDKRequestParams paramList = new MDKRequestParams();
      for (int i = 0; i < count; i++) {
         final String name = in.readString();
         final Object value = in.readObject(Object.class);
         paramList.put(name, value);
      }
      return paramList;
   }
}
