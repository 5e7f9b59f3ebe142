/*
 * Caches four duration-related properties of a resolved DbNode and, while the cached flag reads
 * "0", polls them on a timer. Each tick refreshes the cache, converts the chosen duration to
 * nanoseconds, subtracts a stored baseline and pushes the gain to every registered SwcListener. On
 * the first tick with a listener that finds the flag changed, it fires update events for the node
 * and its link nodes. The cache, the baseline and the listener list are shared under the handler's
 * own monitor.
 */
package com.dratetro.editor.swc;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.util.InterplayUtil;

import java.text.ParseException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;

import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.job.Dispatchers;
import net.lorrerel.wghelpers.timecode.TimeCode;

public class SwcHandler {

	/**
	 * Poll delay and period in milliseconds; 5000 unless configured.
	 */
	static final long UPDATE_INTERVALL = Configuration.getInstance().getLong(
			"com.dratetro.editor.swc.SwcHandler.UpdateIntervall", 5000);

	private static final Logger LOG = Logger.getLogger(SwcHandler.class.getName());
	private static final PropertyKey EWC_DURATION_PROPERTY_KEY = PropertyKey.PROXY_DURATION;
	private static final PropertyKey DURATION_PROPERTY_KEY = PropertyKey.DURATION;
	private static final PropertyKey EWC_PROPERTY_KEY = AvPropertyKeys.MOB_COMPLETE_FORWARD;
	private static final PropertyKey EWC_KNOWN_PROPERTY_KEY = AvPropertyKeys.EWC_KNOWN_MEDIA_DUR;

	/**
	 * The four keys read into the cache by updateCache and resolved on link nodes by updateLinks.
	 */
	private static final List<PropertyKey> KEYS = Arrays.asList(EWC_DURATION_PROPERTY_KEY, EWC_PROPERTY_KEY,
			EWC_KNOWN_PROPERTY_KEY, DURATION_PROPERTY_KEY);

	private final EventListenerList listenerList = new EventListenerList();

	private final DbNode node;
	/**
	 * Baseline duration in nanoseconds; Long.MIN_VALUE means unset, so the next getTimeAvailable
	 * call adopts the current duration and returns 0.
	 */
	private long previousDuration = Long.MIN_VALUE;
	private final SwcScheduler scheduler;
	private final PropertyMap propertyMap;

	/**
	 * The scheduler and the empty cache must exist before updateCache writes into propertyMap. The
	 * baseline comes from that first read, and polling starts only if the flag is "0", so a
	 * handler built with any other flag never polls.
	 */
	public SwcHandler(DbNode node) throws CommandFailedException {
		this.node = InterplayUtil.resolveNode(node);
		if (this.node == null) {
            throw new NullPointerException("this.node");
		}
        scheduler = new SwcScheduler(this);
        propertyMap = new PropertyList();
		updateCache();
		previousDuration = getDuration();
		if (this.isEWC()) {
			this.scheduler.start();
		}
	}

	public void addSwcListener(SwcListener swcListener) {
		synchronized (this) {
			getEventListenerList().add(SwcListener.class, swcListener);
		}
	}

	public void removeSwcListener(SwcListener swcListener) {
		synchronized (this) {
			getEventListenerList().remove(SwcListener.class, swcListener);
		}
	}

	private EventListenerList getEventListenerList() {
		synchronized (this) {
			return listenerList;
		}
	}

	/**
	 * Applies only to an AbstractAssetFileNode: fires an update event for the node, then one for
	 * each link node found. A veto is rewrapped so that callers handle a single
	 * CommandFailedException.
	 */
	private void updateLinks() throws CommandFailedException {
		if (this.node instanceof AbstractAssetFileNode) {
			NodeEventModel.getInstance().fireNodeUpdatedEvent(this.node, 3);
			try {
				AvUtil.findLinkNodes((AbstractAssetFileNode) this.node, true).resolve(KEYS).foreach(new ResponseHandler(), new Command<Void>() {
					public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
						NodeEventModel.getInstance().fireNodeUpdatedEvent(node, 3);
						return null;
					}
				});
			} catch (OperationVetoException e) {
				throw new CommandFailedException(e);
			}
		}
	}

	/**
	 * Stops the timer first, then disposes each listener from a snapshot array. The finally
	 * removes a listener even when its dispose throws, though that exception ends the loop.
	 */
	public void dispose() {
		this.scheduler.stop();
		SwcListener[] listeners = getEventListenerList().getListeners(SwcListener.class);
		for (SwcListener listener : listeners) {
			try {
				listener.dispose();
			} finally {
				removeSwcListener(listener);
			}
		}
	}

    /**
     * Missing durations become "00:00:00:00" and a missing flag becomes "1", so an absent flag
     * never counts as "0". A configured playerKnownDuration replaces the node's known duration.
     */
    void updateCache() throws CommandFailedException {
        PropertyMap map = node.properties().direct()
			.getAll(KEYS);
		String alternativeKnownDuration
				= Configuration.getInstance().getString("com.dratetro.editor.swc.SwcHandler.playerKnownDuration", null);
		propertyMap.put(EWC_DURATION_PROPERTY_KEY, map.getString(EWC_DURATION_PROPERTY_KEY, "00:00:00:00"));
		propertyMap.put(EWC_PROPERTY_KEY, map.getString(EWC_PROPERTY_KEY, "1"));
		String knownDuration = alternativeKnownDuration != null ?
				alternativeKnownDuration : map.getString(EWC_KNOWN_PROPERTY_KEY, "00:00:00:00");
		propertyMap.put(EWC_KNOWN_PROPERTY_KEY, knownDuration);
		propertyMap.put(DURATION_PROPERTY_KEY, map.getString(DURATION_PROPERTY_KEY, "00:00:00:00"));
	}

	public boolean isEWC() {
		return this.propertyMap.getString(EWC_PROPERTY_KEY, "1").equals("0");
	}

	/**
	 * The duration is read before locking. For example, a baseline of 10 s and a current value of
	 * 14 s give 4,000,000,000 ns. The baseline is not advanced, so the gain keeps counting from
	 * the same point until resetTimeAvailable.
	 */
	public long getTimeAvailable() {
		long currentDuration = getDuration();
		synchronized (this) {
			if (this.previousDuration == Long.MIN_VALUE) {
				this.previousDuration = currentDuration;
			}
			return currentDuration - this.previousDuration;
		}
	}

	/**
	 * Uses the known-duration key when direct streaming is configured, otherwise the proxy
	 * duration. A value TimeCode cannot parse surfaces as an unchecked IllegalStateException.
	 */
	private long getDuration() {
		String s = isDirectStreaming() ?
				this.propertyMap.getString(EWC_KNOWN_PROPERTY_KEY, "00:00:00:00") :
				this.propertyMap.getString(EWC_DURATION_PROPERTY_KEY, "00:00:00:00");
		try {
			TimeCode timeCode = TimeCode.valueOf(25.0f, s);
			return timeCode.toTimeUnit().toNanoseconds();
		} catch (ParseException e) {
			throw new IllegalStateException(e);
		}
	}

	public void resetTimeAvailable() {
		synchronized (this) {
			this.previousDuration = Long.MIN_VALUE;
		}
	}

	public static boolean isDirectStreaming() {
		return Configuration.getInstance().getBoolean("com.dratetro.streaming.media.isDirectStreaming", false);
	}

	public static boolean isEwcCapable() {
		return Configuration.getInstance().getBoolean("com.dratetro.streaming.media.isEwcCapable", false);
	}

	/**
	 * endOfEwcHandled makes the end-of-flag step happen at most once per scheduler.
	 */
	private static final class SwcScheduler {

		private final ScheduledExecutorService executorService = Executors
				.newSingleThreadScheduledExecutor(Dispatchers.createDaemonThreadPool());
		private final SwcHandler handler;
		private boolean endOfEwcHandled;

		private SwcScheduler(SwcHandler handler) {
			this.handler = handler;
		}

		public void start() {
			executorService.scheduleAtFixedRate(new Runnable() {
					public void run() {
						try {
							if (handler == null) return;
							// Holding this monitor for the whole tick serializes it with
							// addSwcListener, removeSwcListener and resetTimeAvailable, which lock
							// the same object.
							synchronized (handler) {
								handler.updateCache();
								long timeAvailable = handler.getTimeAvailable();
								boolean isEWC = handler.isEWC();
								boolean endOfEwc = false;
								for (SwcListener swcListener : handler.getEventListenerList().getListeners(SwcListener.class)) {
									// The gain is sent only when it is positive and isEwcCapable
									// is off. For example, a 4 s gain with isEwcCapable on sends
									// 0.
									if (timeAvailable > 0 && !isEwcCapable()) {
										swcListener.availableTimeChanged(timeAvailable);
									} else {
										swcListener.availableTimeChanged(0);
									}
									// On the first tick where the flag is no longer "0", links are
									// refreshed once and a final value one above the gain is sent
									// to every listener.
									if (!SwcScheduler.this.endOfEwcHandled && !isEWC) {
										SwcScheduler.this.endOfEwcHandled = true;
										endOfEwc = true;
										handler.updateLinks();
									}
									// endOfEwc stays true for the rest of this loop, so later
									// listeners also get the final value. With no listeners the
									// body never runs, and the end step waits for a tick that has
									// one.
									if (endOfEwc) {
										swcListener.availableTimeChanged(timeAvailable + 1);
									}
								}
							}
						} catch (InterruptedCommandException e) {
							stop();
						} catch (CommandFailedException e) {
							SwcHandler.LOG.log(Level.SEVERE, "", e);
							ShowMessageDialogInvoker.handleException(e);
							stop();
						}
					}
				}, UPDATE_INTERVALL, UPDATE_INTERVALL, TimeUnit.MILLISECONDS);
		}

		/**
		 * shutdownNow interrupts a running tick and drops pending ones. A shut-down executor
		 * rejects new tasks, so start cannot follow stop.
		 */
		public void stop() {
			this.executorService.shutdownNow();
			this.executorService.shutdown();
		}
	}

}
