/*
 * Adds up total elapsed milliseconds and call counts for each operation name, but only while the
 * class logger accepts FINE. Otherwise timeOperation just runs the callable and records nothing.
 * dumpToLog writes the totals at FINE, and reset clears them.
 */
package net.lorrerel.JXDK.connection;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;

import org.jetbrains.annotations.NonNls;

public class UpdateMetrics
{
  private static final Logger LOG = Logger.getLogger(UpdateMetrics.class.getName());
  /**
   * One entry per operation name, created on first timed use.
   */
  private final Map<String, TimeAndCount> info = new HashMap<String, TimeAndCount>();

  public void dumpToLog() {
    if (LOG.isLoggable(Level.FINE)) {
      LOG.log(Level.FINE, "Update metrics:");
      for (Map.Entry<String, TimeAndCount> e : this.info.entrySet())
        LOG.log(Level.FINE, "  " + e.getKey() + " took " + e.getValue().time + " for " + e.getValue().count + " calls");
    }
  }

  public <T> T timeOperation(@NonNls String operationName, Callable<T> op)
    throws OperationVetoException, CommandFailedException
  {
    try
    {
      if (LOG.isLoggable(Level.FINE)) {
        long t0 = System.currentTimeMillis();
        // If the callable throws, this call adds neither time nor count.
        T result = op.call();
        long dt = System.currentTimeMillis() - t0;
        UpdateMetrics.TimeAndCount timeAndCount = this.info.get(operationName);
        // For example, two calls taking 30 ms and 45 ms leave this entry at time 75 and count 2.
        if (timeAndCount == null) {
          timeAndCount = new UpdateMetrics.TimeAndCount();
          this.info.put(operationName, timeAndCount);
        }
        timeAndCount.time += dt;
        timeAndCount.count += 1;
        return result;
      }
      return op.call();
    } catch (OperationVetoException e) {
      throw e; } catch (CommandFailedException e) {
      throw e; } catch (RuntimeException e) {
      throw e; } catch (Exception e) {
      throw new CommandFailedException(e);
    }
  }

  public void reset()
  {
    this.info.clear();
  }

  private static class TimeAndCount {
    public long time;
    public int count;
  }
}
