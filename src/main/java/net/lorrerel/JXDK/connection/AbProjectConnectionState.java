/*
 * Wraps a DefaultConnectionState with the server info and user handle of a logged-in session,
 * passing each operation on to the inner state. runCommand attaches this wrapper to any
 * AbServerConnectionFailedException before rethrowing it, so the catcher can reach the session
 * state. close sends a Logoff command first and then closes the inner state, even when the logoff
 * fails.
 */
package net.lorrerel.JXDK.connection;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.common.ToStringHelper;

/**
 * This class wraps the inner connection state and attaches itself to
 * connection failures raised while running commands.
 */
class AbProjectConnectionState implements AbConnectionState
{
   private static final Logger LOG = 
      Logger.getLogger(AbProjectConnectionState.class.getName());
   
   private final DefaultConnectionState inner;
   private final ServerInfo serverInfo;
   private final Handle userHandle;

   /**
    * All three arguments are required; a null one throws NullPointerException naming that
    * parameter.
    */
   AbProjectConnectionState(DefaultConnectionState inner, ServerInfo serverInfo, Handle userHandle)
   {
      if(inner == null)
         throw new NullPointerException("inner");
      if(serverInfo == null)
         throw new NullPointerException("serverInfo");
      if(userHandle == null)
         throw new NullPointerException("userHandle");

      this.inner = inner;
      this.serverInfo = serverInfo;
      this.userHandle = userHandle;
   }

   /**
    * @return the user handle
    */
   public Handle getUserHandle()
   {
      return this.userHandle;
   }

   public ServerInfo getServerInfo()
   {
      return serverInfo;
   }

   /**
    * Only server-connection failures are tagged with this state; other CommandFailedExceptions
    * pass through unchanged.
    */
   public CommandList runCommand(CommandList inCommandList) throws CommandFailedException
   {
      try
      {
         return inner.runCommand(inCommandList);
      }
      catch (AbServerConnectionFailedException scfe)
      {
         // The state must be attached before the rethrow, because the exception leaves this method
         // on the next line.
         scfe.setConnectionState(this);
         throw scfe;
      }
   }

   public void close()
   {
      try
      {
         // Logoff is sent as a single command with no parameters, through the inner state
         // directly.
         CommandList cmds = new CommandList(1);
         cmds.add(new CommandInfo("Logoff", new ParamList()));
         inner.runCommand(cmds);
      }
      catch (Exception e)
      {
         // Any logoff failure is only logged, so the inner state is still closed below.
         LOG.log(Level.WARNING, "Logoff failed", e);
      }
      inner.close();
   }

   public boolean isSecure()
   {
      return inner.isSecure();
   }

   public boolean isRegisteredFileTransferPath(String path) throws CommandFailedException
   {
      return inner.isRegisteredFileTransferPath(path);
   }

   public URL getPreviewServiceURL() throws ConnectionNotOpenException
   {
      return inner.getPreviewServiceURL();
   }

   public URL convertToURL(String path) throws CommandFailedException
   {
      return inner.convertToURL(path);
   }

   @Override
   public String toString()
   {
      // The user handle is not included in the string form.
      return new ToStringHelper(this).append("serverInfo", serverInfo).append("inner", inner).toString();
   }
}
