package net.lorrerel.GUI.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class provides a simple way to run a {@link Runnable} after a given
 * amount of time elapsed in a background thread. See {@link #start()} on how to
 * start execution and the {@link #create(int, Runnable)} for how to create an
 * instance.
 * <p>
 * If you plan to call {@link #start()} of the same {@link Runnable} multiple
 * times it is worthwhile to reuse this instance. Otherwise you might create
 * multiple overlapping and concurrent {@link Runnable}s for the same task.
 */
public final class DelayRunner {

	/**
	 * A fresh timer is created by every start. Cancelling it drops a pending run.
	 */
	private Timer timer;

	private final int delay;
	private final Runnable job;

	/**
	 * Protected constructor, sets all fields.
	 * 
	 * @param delay
	 * @param job
	 */
	protected DelayRunner(final int delay, final Runnable job) {
		super();

		this.delay = delay;
		this.job = job;

	}

	/**
	 * Calls {@link Timer#cancel()} and {@link Timer#purge()} on
	 * {@link #timer}, if any, and brings the field back to its default state.
	 */
	private void stopInternal() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/**
	 * Delays a {@link Runnable} for the specified number of {@link #delay}
	 * milliseconds. A previously started, still pending run is cancelled.
	 * <p>
	 * The runnable is executed in the background thread of a {@link Timer},
	 * not in the EDT.
	 */
	public void start() {
		// Cancelling first makes repeated starts restart the countdown instead of stacking runs. A
		// job that is already running is not interrupted.
		stopInternal();

		// Non-daemon thread: a pending run keeps the JVM from exiting.
		timer = new Timer(false);

		timer.schedule(new TimerTask() {

			public void run() {
				// An exception from the job ends this timer's thread. The next start still works
				// because it builds a new Timer.
				job.run();
			}

		}, this.delay);

	}

	/**
	 * Creates a new {@link DelayRunner} that will run the given runnable the
	 * given delay time after {@link DelayRunner#start()} is called.
	 * 
	 * @param delay
	 *            The delay in milliseconds till the runnable will be executed
	 *            (in a {@link Timer} in background). A value smaller than 0 is
	 *            treated as 0.
	 * @param runnable
	 *            The {@link Runnable} that will be executed later after the
	 *            given <code>delay</code>.
	 * @return
	 * @throws NullPointerException
	 *             If the given <code>runnable</code> is <code>null</code>.
	 */
	public static DelayRunner create(int delay, final Runnable runnable) {
		if (runnable == null)
			throw new NullPointerException("runnable");

		// Timer.schedule throws IllegalArgumentException for a negative delay, hence the clamp to
		// 0.
		delay = delay < 0 ? 0 : delay;
		return new DelayRunner(delay, runnable);
	}

}
