/*
 * Runs a timed upload test against a node's streamed properties and returns one UploadResult per
 * attempt. Internal builds six RandomInputStream sources, from 256 bytes up to 1 MiB. For each one
 * it submits a TestTask that copies the stream into the output stream of its own property key.
 * Each task is submitted and then waited on in the same loop pass, so uploads run one after
 * another even though the pool has a thread per stream. A finished upload has its property removed
 * and its duration recorded; one that exceeds five seconds is recorded as failed and cancelled.
 */
package com.dratetro.application.debug;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.Pair;
import net.lorrerel.common.StreamUtilities;
import net.lorrerel.common.ToStringHelper;

final class CheckStreamedPropertyUploadCommand extends AbstractCommand<List<CheckStreamedPropertyUploadCommand.UploadResult>>
{

	/**
	 * Returns a new Internal on each call, so no test state is shared between runs.
	 */
	protected AbstractVisitorCommand<List<UploadResult>> internalCommand()
	{
		return new Internal();
	}
	
	private static class Internal extends AbstractVisitorCommand<List<UploadResult>> {
		public void visitDbItem(DbNode dbItem) throws CommandFailedException, OperationVetoException {
			JXDKUtilities.getProjectNode(dbItem);

			setResult(startTest(dbItem));

		}

		private List<UploadResult> startTest(DbNode node) throws CommandFailedException {
			ExecutorService service = null;
			try {
				List<UploadResult> uploadResults = new ArrayList<UploadResult>();
				List<RandomInputStream> streams = listOfUploads();
				// One thread per stream, although with the wait inside the loop only one upload is
				// started at a time.
				service = Executors.newFixedThreadPool(streams.size());
				// The index from withIndex is passed as count and makes each task's property key
				// distinct.
				for (Pair<Integer, RandomInputStream> pair: ArrayUtilities.withIndex(streams)) {
					RandomInputStream in = pair.getSecond();
					TestTask task = new TestTask(node, in,pair.getFirst());
					Future<Long> f = service.submit(task);
	
					try {
						//we need to obtain the result, because otherwise any exceptions that were thrown while 
						//the Callable was executed will be hidden 
						f.get(5, TimeUnit.SECONDS);

						task.cleanUp();
						// A success records the requested size, the count reported by the stream
						// and the time measured inside the task.
						uploadResults.add(new UploadResult(in.getBytesToRead(), in.getBytesWritten(), true,  task.getDuration()));
					} catch (InterruptedException e) {
						// An interrupt or an exception thrown inside the task aborts the whole
						// test, and results gathered so far are dropped.
						throw new CommandFailedException(e);
					} catch (ExecutionException e) {
						throw new CommandFailedException(e);
					} catch (TimeoutException e) {
						//a timed-out upload is recorded as failed and its task is cancelled
						uploadResults.add(new UploadResult(in.getBytesToRead(), in.getBytesWritten(), false,  -1));
						// Passing true lets cancel interrupt the pool thread if the copy is still
						// running.
						f.cancel(true);
					}
				}
				// Callers get a read-only view in submission order, smallest stream first.
				return Collections.unmodifiableList(uploadResults);
			} finally {
				// Runs on success and on failure so pool threads are released; shutdown does not
				// wait for a cancelled task to stop.
				if ( service != null ) service.shutdown();
			}
		}

		private List<RandomInputStream> listOfUploads() {
			RandomInputStream[] streams = {	new RandomInputStream(256), new RandomInputStream(512),
					new RandomInputStream(1024), new RandomInputStream(5 * 1024), new RandomInputStream(10 * 1024), 
					new RandomInputStream(1024 * 1024)};
			return Arrays.asList(streams);
		}

		private static class TestTask implements Callable<Long> {
			private final DbNode node;
			private final RandomInputStream in;
			private final int	count;
			private final PropertyKey key;
			/**
			 * Volatile because it is written by the pool thread and read by the caller after get;
			 * it stays -1 until the copy completes.
			 */
			private volatile long duration = -1;


			public TestTask(DbNode node, RandomInputStream in, int count) {
				this.node = node;
				this.in = in;
				this.count = count;
				// The key name ends with the stream index, e.g. count 3 gives
				// StreamedProperty_UPLOAD_TEST_3.
				key = PropertyKey.get("StreamedProperty_UPLOAD_TEST_"+count);
			}

			@Override
			public Long call() throws Exception {
				OutputStream out = node.properties().getOutputStream( key );
				try {
					long start = System.currentTimeMillis();
					// Timing covers only the copy, not opening the output stream or closing either
					// stream.
					StreamUtilities.transfer(in, out);
					duration = System.currentTimeMillis() - start;

					return duration;
				} finally {
					out.close();
					in.close();
				}
			}

			public long getDuration() {
				return duration;
			}

			public void cleanUp() throws CommandFailedException {
				// Called only after a successful get, so the property written by call is deleted
				// again.
				node.properties().remove(key);
			}
		}

	}

	private static class RandomInputStream extends InputStream  {
		private final long bytesToRead;
		/**
		 * The counter starts at -1 and is bumped by every read call, including calls made after
		 * the end; getBytesWritten subtracts one from it.
		 */
		private final AtomicLong bytesWritten = new AtomicLong(-1);
		
		RandomInputStream(long bytesToRead) {
			this.bytesToRead = bytesToRead;
		}
		
		public long getBytesWritten() {
			return bytesWritten.get()-1;
		}

		public long getBytesToRead() {
			return bytesToRead;
		}

		@Override
		public int read() throws IOException {
			long read = bytesWritten.getAndIncrement();
			// Each byte delivered has the value 1, and -1 signals end of stream once the counter
			// has reached bytesToRead.
			if ( read >= bytesToRead ) return -1;
			else return 1;			
		}
	}

	static class UploadResult {
		private final long bytestToRead;
		private final long bytesWritten;
		private final boolean succeded;
		private final long duration;

		UploadResult(long bytestToRead, long bytesWritten, boolean succeded, long duration) {
			this.bytestToRead = bytestToRead;
			this.bytesWritten = bytesWritten;
			this.succeded = succeded;
			this.duration = duration;
		}

		public long getBytestToRead() {
			return bytestToRead;
		}

		public long getBytesWritten() {
			return bytesWritten;
		}

		public boolean isSucceded() {
			return succeded;
		}

		@Override
		public String toString() {
			// A duration of -1, as stored for a timeout, prints as Timeout.
			String duration = this.duration == -1 ? "Timeout" : "" + this.duration;
			return new ToStringHelper(this).appendProperties(this).append("duration", duration).toString();
		}
	}

}
