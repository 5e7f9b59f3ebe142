/*
 * Runs several node generators at once, one thread each, over the same command and merges what
 * they return into a single result. All threads share one SynchronizedCommand, so calls to the
 * command's execute never overlap even though the generators run in parallel. Each worker stores
 * either its node-to-value map or the exception it hit. The calling thread joins the workers in
 * start order and rethrows the first failure. On any failure it cancels the shared command and
 * waits for every thread to end.
 */
package net.lorrerel.JXDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.collections.CompositeNodeGenerator;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.collections.MapGeneratorResult;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.commands.Command;

class ParallelNodeGenerator extends CompositeNodeGenerator {

	public ParallelNodeGenerator(List<? extends NodeGenerator> generators) {
		super(generators);
	}

	@Override
	public <T> GeneratorResult<T> foreach(ResponseHandler responseHandler, Command<T> cmd) throws CommandFailedException, OperationVetoException {

		final List<NodeGenerator> gens = getGenerators();

		// With zero or one generator there is nothing to run in parallel, so the inherited
		// sequential foreach is used and no thread is started.
		if(gens.size() <= 1) {
			return super.foreach(responseHandler, cmd);
		}

		// A single wrapper is shared by all threads, so one cancel reaches every worker at once.
		final SynchronizedCommand<T> synchronizedCommand = new SynchronizedCommand<T>(cmd);
		final List<ThreadImpl> threads = new ArrayList<ThreadImpl>(gens.size());

		for (NodeGenerator gen : gens) {
			ThreadImpl<T> thread = new ThreadImpl<T>(new RunnableImpl<T>(gen, responseHandler, synchronizedCommand));
			thread.start();
			threads.add(thread);
		}

		Map<Node, T> result = new HashMap<Node, T>();

		// Results are collected in start order; the first failing thread ends collection and later
		// threads are stopped and joined but not checked. When two generators yield the same node,
		// the later thread's value wins.
		boolean completed = false;
		try {
			for (ThreadImpl<T> thread : threads) {
				try {
					result.putAll(thread.getResults());
				}
				catch (InterruptedException e) {
					// An interrupt of the waiting thread is reported as an
					// InterruptedCommandException; the finally block below then cancels and joins
					// the workers.
					throw new InterruptedCommandException(e);
				}
			}
			completed = true;
		}
		finally {
			// Reached on any exception, including a rethrown worker failure, so no worker is left
			// running once foreach ends abnormally.
			if(!completed) {
				stopThreads(synchronizedCommand, threads);
			}
		}

		return new MapGeneratorResult<T>(result);
	}

	private static void stopThreads(SynchronizedCommand<?> command, List<ThreadImpl> threads) {
		command.cancel();
		try {
			for (ThreadImpl thread : threads) {
				thread.join();
			}
		}
		catch (InterruptedException e) {
			// Stops waiting for the remaining threads but restores the interrupt flag so the
			// caller can still see it.
			Thread.currentThread().interrupt();
		}
	}

	private static class ThreadImpl<T> extends Thread {
		private final RunnableImpl<T> runnable;

		private ThreadImpl(RunnableImpl<T> runnable) {
			super(runnable);
			this.runnable = runnable;
		}

		public Map<Node, T> getResults() throws InterruptedException, CommandFailedException, OperationVetoException {
			// Waits for the worker to finish, so its result map or stored exception is complete
			// and visible when read.
			if(isAlive()) {
				join();
			}

			try {
				return runnable.getResults();
			}
			catch (Exception e) {
				if(e  instanceof CommandFailedException) {
					throw (CommandFailedException) e;
				}
				else if (e  instanceof OperationVetoException) {
					throw (OperationVetoException) e;
				}

				// Exceptions of the two declared types are rethrown as they are; anything else,
				// including runtime exceptions, is wrapped in a CommandFailedException.
				throw new CommandFailedException(e);
			}
		}
	}

	private static class RunnableImpl<T> implements Runnable {
		private final NodeGenerator generator;
		private final ResponseHandler handler;
		private final Command<T> command;
		private final Map<Node, T> results;

		/**
		 * Set by run in place of filling the result map when the generator fails; getResults
		 * rethrows it.
		 */
		private Exception exception;

		private RunnableImpl(NodeGenerator generator, ResponseHandler handler, Command<T> command){
			this.generator = generator;
			this.handler = handler;
			this.command = command;
			this.results = new HashMap<Node, T>();
		}

		public void run() {
			try {
				synchronized(results) {
					results.putAll(generator.foreach(handler, command).results());
				}
			}
			catch (Exception e) {
				exception = e;
			}
		}

		public Map<Node, T> getResults() throws Exception {
			synchronized(results) {
				if(exception != null) {
					throw exception;
				}

				// Returns a copy, so merging on the caller's side never touches the worker's own
				// map.
				return new HashMap<Node, T>(results);
			}
		}
	}

	private static class SynchronizedCommand<T> implements Command<T> {

		private final Command<T> inne;
		private volatile boolean cancelled;

		private SynchronizedCommand(Command<T> inne) {
			this.inne = inne;
		}

		private void cancel() {
			cancelled = true;
		}

		public T execute(ResponseHandler responseHandler, Node node) throws CommandFailedException, OperationVetoException {
			// Locking on the shared wrapper lets only one thread run the wrapped command at a
			// time. The cancel flag is checked on each call, so a call already inside execute
			// finishes while later calls throw.
			synchronized(this) {
				if(cancelled) {
					throw new InterruptedCommandException(new InterruptedException());
				}
				return inne.execute(responseHandler, node);
			}
		}
	}

}
