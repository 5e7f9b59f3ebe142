package net.lorrerel.JXDK.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.common.Configuration;
import net.lorrerel.common.StringUtilities;

import org.jetbrains.annotations.NonNls;

/**
 * Class for checking if we are in low memory condition.
 * Example for implementing OOM avoidance in a search algorithm:
 * <p/>
 * <code>
 * MemoryLowChecker checker = new MemoryLowChecker(configKey, 95, logger);
 * <p/>
 * Collection resultList = new ArrayList();
 * while([more matches] && ! checker.isLowMemoryCondition()) {
 * resultList.add([Match]);
 * }
 * </code>
 */
public class MemoryLowChecker {
    private final Logger logger;
    /**
     * Percentage of maxMemory that must stay free; it is read once, when the checker is created.
     */
    private final int percent;

    /**
     * Create a new memory low checker.
     * @param configKey The key to look up for the percentage of the maximum memory that must remain free.
     * If the value is out of the range 1-99 behavior is undefined but no exception is thrown.
     * @param defaultPercent the default value if configKey is not set. If the value is out of the range 1-99 behavior 
     * is undefined but no exception is thrown.
     * @param logger A logger to display messages.
     */
    public MemoryLowChecker(@NonNls final String configKey, final int defaultPercent, final Logger logger) {
        if(logger == null) throw new NullPointerException("logger");
        this.percent = Configuration.getInstance().getInt(configKey, defaultPercent);
        this.logger = logger;
    }

    /**
     * Check if free memory is below the limit, running gc once before deciding.
     * @return true if you should stop allocating objects now
     */
    public boolean isLowMemoryCondition() {
        final Runtime runtime = Runtime.getRuntime();

        final long minMemoryConstraint = getLowMemoryLimit(runtime);
        long freeMemory = getFreeMemory(runtime);

        // A full collection is forced only when free memory is already below the limit, so the
        // normal case stays cheap.
        if(freeMemory < minMemoryConstraint) {
            if(logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "Hit memory limit. Free memory is " +
                                       StringUtilities.convertToOptimalFileSize(freeMemory) + ". Limit is " +
                                       StringUtilities.convertToOptimalFileSize(minMemoryConstraint) + ". Forcing gc.");
            }

            System.gc();

            freeMemory = getFreeMemory(runtime);

            if(logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "Free memory after gc is {0}.",
                           StringUtilities.convertToOptimalFileSize(freeMemory));

            // Low memory is reported only if memory is still short after the gc.
            if(freeMemory < minMemoryConstraint) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calculate the free memory below which memory counts as low: the configured percentage of the maximum memory.
     * @param runtime the java.lang.Runtime object to check.
     * @return the low memory limit in bytes
     */
    public long getLowMemoryLimit(Runtime runtime) {
        final long maxMem = runtime.maxMemory();
        // Long.MAX_VALUE means there is no heap limit. Returning 0 keeps the product from
        // overflowing, and since free memory never drops below it, the condition is never
        // reported as low.
        if(maxMem == Long.MAX_VALUE) return 0;
        else return maxMem * percent / 100;
    }

    /**
     * Calculate how much memory the JVM can still allocate.
     *
     * @param runtime the java.lang.Runtime object to check.
     * @return the free memory on the java.lang.Runtime.
     */
    private static long getFreeMemory(Runtime runtime) {
        // Counts heap that has not been reserved yet as free: max minus used, where used is total
        // minus free.
        return runtime.maxMemory() -
               (runtime.totalMemory() - runtime.freeMemory());
    }
}
