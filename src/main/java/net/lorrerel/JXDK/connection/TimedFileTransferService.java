/*
 * Decorator that sends each FileTransferService call on to a wrapped service and reports how long
 * it took to the shared ActivityInfo singleton. Downloads and uploads are bracketed by startTiming
 * and finishTiming, both keyed by a Pair of the server URL and the local file. Because the finish
 * call sits in a finally block, a failed transfer is reported as finished too. The free-space
 * query instead runs through ActivityInfo.withTiming as a Callable, and the ExecutionException
 * that withTiming throws is unwrapped.
 */
package net.lorrerel.JXDK.connection;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.services.FileTransferService;
import net.lorrerel.common.Pair;
import net.lorrerel.platform.PlatformFile;

class TimedFileTransferService implements FileTransferService {
    private final FileTransferService inner;

    public TimedFileTransferService(FileTransferService inner) {
        if (inner == null) {
            throw new NullPointerException("inner");
        }
        // Refuses to wrap a service that is already timed, so one transfer is not reported twice.
        if ((inner instanceof TimedFileTransferService))
            throw new IllegalArgumentException("This file transfer service is already being timed.");
        this.inner = inner;
    }

    public void getFile(ResponseHandler responseHandler, URL serverURL, PlatformFile local) throws IOException, OperationVetoException, CommandFailedException {
        String activityName = "File download";
        // The long returned by activityStarted is kept and handed back unchanged to
        // activityFinished.
        long t0 = startTiming("File download", serverURL, local);
        try {
            this.inner.getFile(responseHandler, serverURL, local);
        } finally {
            finishTiming("File download", serverURL, local, t0);
        }
    }

    public void putFile(ResponseHandler responseHandler, PlatformFile local, URL serverURL) throws IOException, OperationVetoException, CommandFailedException {
        String activityName = "File upload";
        long t0 = startTiming("File upload", serverURL, local);
        try {
            this.inner.putFile(responseHandler, local, serverURL);
        } finally {
            finishTiming("File upload", serverURL, local, t0);
        }
    }

    public long getServerFreeSpace(final URL serverURL) throws IOException {
        String activityName = "Get Server Free Space";
        try {
            return ActivityInfo.getInstance().withTiming("Get Server Free Space", serverURL, new Callable<Long>() {
                public Long call() throws IOException {
                    return TimedFileTransferService.this.inner.getServerFreeSpace(serverURL);
                }
            }).longValue();
        } catch (ExecutionException e) {
            // withTiming reports a failure of the call as an ExecutionException. Its cause is
            // rethrown as IOException, the only checked exception the inner call declares.
            throw ((IOException) e.getCause());
        }
    }

    private long startTiming(String activityName, URL serverURL, PlatformFile local) {
        return ActivityInfo.getInstance().activityStarted(activityName, Pair.valueOf(serverURL, local));
    }

    /**
     * Rebuilds the same URL and file Pair that startTiming used, passes null as the third
     * argument, and passes the start value t0.
     */
    private void finishTiming(String activityName, URL serverURL, PlatformFile local, long t0) {
        ActivityInfo.getInstance().activityFinished(activityName, Pair.valueOf(serverURL, local), null, t0);
    }
}
