/*
 * Restarts a server by sending it a "Shutdown" command and then polling it until it answers a
 * property read again. The visitor from internalCommand handles server nodes, so
 * executeRestartServer returns only after the server responds, or after polling gives up by
 * rethrowing the last failure. The attempt count and the pause between attempts come from
 * Configuration, with defaults of 12 attempts and 5000 ms.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.common.Configuration;

public class RestartServerCommand extends AbstractCommand {

  protected RestartServerCommand() {}

  public static RestartServerCommand create() {
    CommandFactory factory = CommandFactory.getInstance();
    return factory.createParam(RestartServerCommand.class);
  }

  public void executeRestartServer(ResponseHandler handler, Node node)
      throws CommandFailedException, OperationVetoException {
    this.execute(handler, node);
  }

  @Override protected AbstractVisitorCommand internalCommand() {
    return new AbstractVisitorCommand() {
      @Override public void visitServer(ServerNode node)
          throws CommandFailedException, OperationVetoException {

        // The shutdown takes no parameters. Polling starts straight after it, so early reads are
        // expected to fail.
        RestartServerCommand.this.accessor().runCommand(node, "Shutdown", new ParamList());

        pollServer(getHandler(), node);
      }

      private void pollServer(ResponseHandler responseHandler,
                              ServerNode serverNode)
          throws CommandFailedException, OperationVetoException {

        // iCount starts at 1 and a retry needs iCount < iMaxAttempts. With the default of 12,
        // there are at most 12 reads and 11 sleeps, which is up to 55 seconds of waiting at 5000
        // ms.
        int iMaxAttempts = Configuration.getInstance().getInt(
            "net.lorrerel.JXDK.commands.RestartServerCommand.maxPollingAttempts",
            12);

        // The value is passed to Thread.sleep, so it is in milliseconds.
        int iSleepTime = Configuration.getInstance().
            getInt("net.lorrerel.JXDK.commands.RestartServerCommand.maxSleepBetweenPollingAttempts",
            5000);
        boolean bRunning = true;
        int iCount = 1;
        while (bRunning) {
          try {
            // The property value is discarded. Only whether the read throws decides if the server
            // is back.
            serverNode.properties()
                .get(ServerNode.PROJECT_CONNECTION_COUNT);
            bRunning = false;
          } catch (ServerCommandFailedException e) {
            // keep polling while the server is still unreachable after the shutdown
            if (e.getErrorCode() == -2146959355 && iCount < iMaxAttempts) {
              try {
                Thread.sleep(iSleepTime);
              } catch (InterruptedException ie) {
                // An interrupt during the pause ends polling and surfaces as a command failure.
                throw new InterruptedCommandException(ie);
              }
            } else {
              // Any other error code, or the polled code on the final attempt, is rethrown to the
              // caller unchanged.
              throw e;
            }
          }

          // The count also increments after a success, but the loop has already ended by then.
          ++iCount;
        }
      }
    };
  }
}
