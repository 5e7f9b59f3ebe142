/*
 * Turns a Throwable into an MDK request whose parameters carry the exception's details, and sends
 * or answers it with the exception packet types. The four-argument constructor adds the stack
 * trace, class names and messages, and for two exception kinds adds one more value. The
 * three-argument form, which MDKRequestFactory uses for incoming packets, leaves the parameters as
 * they were read.
 */
package net.lorrerel.console.mdk.requests;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.commands.ConditionalSetPropertiesCommand;
import net.lorrerel.JXDK.connection.MalformedDataException;
import net.lorrerel.console.mdk.MDKSession;
import net.lorrerel.console.mdk.MDKSessionManager;
import net.lorrerel.console.mdk.packets.MDKExceptionPacket;
import net.lorrerel.console.mdk.packets.MDKExceptionReplyPacket;
import net.lorrerel.io.nxntp.NxNTPConnection;
import net.lorrerel.io.nxntp.NxNTPPacket;

/**
 * An exception.
 */
public class MDKRequestException extends MDKRequest {
   // ctor
   public MDKRequestException(final String opCode,
                              final MDKRequestParams params,
                              final MDKCommandResult commandResult) {
      super(opCode, params, commandResult);
   }

   public MDKRequestException(final String opCode,
                              final MDKRequestParams params,
                              final MDKCommandResult commandResult,
                              final Throwable ex) {
      // The given params object is changed in place, so a caller holding it sees every added
      // entry.
      super(opCode, params, commandResult);
      final ByteArrayOutputStream bos = new ByteArrayOutputStream();
      final PrintStream ps = new PrintStream(bos);
      //noinspection CallToPrintStackTrace
      ex.printStackTrace(ps);


      String stackTrace;
      try {
         // Every Java platform supports UTF-8, so the fallback text only satisfies the checked
         // exception.
         stackTrace = bos.toString("utf-8");
      } catch (UnsupportedEncodingException e) {
         stackTrace = "<unknown stack trace>";
      }

      final Class cls = ex.getClass();

      params.set("stacktrace", stackTrace);
      params.set("realname", cls.getName());
      // Any CommandFailedException subclass is reported under the base class name, while realname
      // keeps the actual class.
      if (ex instanceof CommandFailedException) {
         params.set("classname", "net.lorrerel.JXDK.CommandFailedException");
      } else {
         params.set("classname", cls.getName());
      }

      String msg = JXDKUtilities.getExceptionMessage(ex);
      String localMsg = ex.getLocalizedMessage();

      // Throwable.toString gives a non-null fallback, which matters because MDKRequestParams.put
      // rejects null values.
      if (msg == null) msg = ex.toString();
      if (localMsg == null) localMsg = ex.toString();

      params.set("message", msg);
      params.set("localmsg", localMsg);

      // set additional informations
      if (ex instanceof ConditionalSetPropertiesCommand.ConditionalSetPropertiesFailedException) {
         final PropertyMap properties =
               ((ConditionalSetPropertiesCommand.ConditionalSetPropertiesFailedException)ex).getProperties();
         try {
            // sessionid and projectid must already be in params; if either is missing, getInt or
            // getLong throws IllegalArgumentException, which is not caught here. The session
            // stores the failed properties, and the id it returns is sent back as objectid.
            final MDKSession session = MDKSessionManager.getInstance().getSession(params.getInt("sessionid"));
            final Long objectid = session.addObject(params.getLong("projectid"), properties);
            params.set("objectid", objectid.longValue());
         } catch (MalformedDataException ignore) {
         }
      } else if (ex instanceof ServerCommandFailedException) {
         // For a server failure, its error code is passed as the value parameter.
         final int errorCode = ((ServerCommandFailedException)ex).getErrorCode();
         params.set("value", errorCode);
      }
   }

   @Override
   public void reply(final NxNTPConnection connection) throws IOException {
      final NxNTPPacket packet = new MDKExceptionReplyPacket();
      this.reply(connection, packet);
   }

   @Override
   public void send(final NxNTPConnection connection) throws IOException {
      final NxNTPPacket packet = new MDKExceptionPacket();
      this.send(connection, packet);
   }
}
