package net.lorrerel.console;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

import net.lorrerel.JXDK.OperationVetoException;

/**
 * A bridge to handle console connections with a {@link Selector}.
 *
 */
public class SelectorBridge extends AbstractBridge {

	/** 
	 * The selector used to handle selectable channels. 
	 */
	private final Selector			selector = Selector.open();
	/** The shutdown event used to signal that the bridge should shutdown. */
	private ShutdownEvent				shutdownEvent;
	/** The OperationVetoException used to signal the clients that an action was canceled. */
	private OperationVetoException	shutdownVeto;
	/** Indicates that the listen method has been called on the bridge. */
	private boolean				listenStarted;

	/**
	 * Indicates whether the bridge is currently listening for console connection requests.
	 * @return <code>true</code> if the underlying selector is currently open, and <code>false</code> otherwise.
	 */
	boolean isSelectorOpen() {
		return this.selector.isOpen();
	}

	/**
	 * Indicates that the bridge has started listening for console connections.
	 * @return <code>true</code> if the bridge is listening for connections, and <code>false</code> otherwise.
	 */
	synchronized boolean listenStarted() {
		return this.listenStarted;
	}

	/**
	 * @see net.lorrerel.console.Bridge#shutdown(boolean)
	 */
	public synchronized void shutdown(final boolean force) throws OperationVetoException {
		// Wait for any shutdown already in progress to finish. This avoids at least one race condition if the
		// shutdown method would be called in quick succession from another thread.
		try {
			// A second caller blocks here until the previous shutdown's finally block clears the
			// event and calls notifyAll.
			while (this.shutdownEvent != null) {
				this.wait();
			}
		} catch (InterruptedException e) {
			// An interrupt while waiting is reported as a veto, with the InterruptedException kept
			// as its cause.
			throw createVeto(e);
		}
		
		// Create a new event and make sure the selector can receive the data.
		// If all goes well the listen method will close the selector.
		try {
			final ShutdownEvent event = new ShutdownEvent(force);
			// The event is published before the listenStarted check, so the finally block below
			// must still clear it when that check throws.
			this.shutdownEvent = event;
			if (!this.listenStarted) {
				throw new IllegalStateException("The bridge must start listening before it can be shut down.");
			}
			// Wakes the listen thread out of select() so it sees the pending event without waiting
			// for a connection.
			this.selector.wakeup();
			
			// Wait for the selector to close OR for the veto to be set
			while (this.shutdownVeto == null && this.isSelectorOpen()) {
				// Woken by processShutdownEvent's notifyAll once a decision is made; the selector
				// being closed means success, a set veto means a listener refused.
				this.wait();
			}
			
			// Before this thread finishes, let's do some sanity checks to make sure everything is ok.
			this.assertShutdownState(event);
			
			// If the above code completed successfully,
			// it means the selector has been closed or it was canceled
			if (this.shutdownVeto != null) {
				// The veto thrown by a listener is rethrown to the caller; the finally block
				// clears it so the next shutdown starts fresh.
				throw this.shutdownVeto;
			}
		} catch (InterruptedException e) {
			throw createVeto(e);
		} finally {
			// Clearing both fields and notifying releases any other thread waiting at the top of
			// this method.
			this.shutdownEvent = null;
			this.shutdownVeto = null;
			this.notifyAll();
		}
	}

	/**
	 * Runs with the monitor held; the event must still be the one this thread created, and an open
	 * selector must come with a veto.
	 */
	private synchronized void assertShutdownState(final ShutdownEvent event) {
		if (this.shutdownEvent != event) {
			throw new AssertionError("This thread woke up for a ShutdownEvent that was created by a different thread.");
		}
		if (this.isSelectorOpen() && this.shutdownVeto == null) {
			throw new AssertionError("Shutdown canceled but no OperationVetoException was set.");
		}
	}

	/**
	 * Wraps an interrupt as a veto so callers see one exception type for a shutdown that did not
	 * happen.
	 */
	private static OperationVetoException createVeto(InterruptedException e) {
		final OperationVetoException ove = new OperationVetoException();
		ove.initCause(e);
		return ove;
	}

	/**
	 * <code>SelectorBridge</code> default constructor.
	 * @throws IOException
	 */
	public SelectorBridge() throws IOException {
		// Use the constructor from the superclass
	}

	/**
	 * @see net.lorrerel.console.Bridge#registerPort(int, net.lorrerel.console.ConsoleStrategy)
	 */
	public void registerPort(int port, ConsoleStrategy strategy) throws IOException {
		// Binds on all local addresses; a port already in use fails here with an IOException
		// before anything is registered.
		final ServerSocketChannel channel = ServerSocketChannel.open();
		final ServerSocket socket = channel.socket();
		socket.bind(new InetSocketAddress(port));
		this.registerChannel(channel, strategy);
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.console.Bridge#registerChannel(java.nio.channels.ServerSocketChannel, net.lorrerel.console.ConsoleStrategy)
	 */
	public void registerChannel(ServerSocketChannel channel, ConsoleStrategy strategy) throws IOException {
		// A selector only accepts non-blocking channels; register would throw
		// IllegalBlockingModeException otherwise.
		channel.configureBlocking(false);
		
		// Register this connection to the selector.
		channel.register(this.selector, SelectionKey.OP_ACCEPT, strategy);
	}

	/**
	 * @see net.lorrerel.console.Bridge#listen()
	 */
	public void listen() throws IOException {
		synchronized (this) {
			// Set under the monitor so shutdown, which checks it while synchronized, sees the
			// change.
			this.listenStarted = true;
		}
		while (true) {
			// Check for new connection requests or for events that became accessible
			int n = this.selector.select();
			
			// TODO: Do we really need to poll the selection keys in the main thread?
			// Wouldn't it make more sense if we would separate the connection to the new
			// thread via accept and continue?
			
			Iterator<SelectionKey> it = this.selector.selectedKeys().iterator();
			// Keys must be removed by hand; the selector never clears selectedKeys, and a stale
			// key would be handled again next round.
			while (n > 0 && it.hasNext()) {
				SelectionKey key = it.next();
				if (key.isAcceptable()) {
					// Runs the strategy on this thread, so no other connection is accepted and no
					// shutdown is seen until it returns.
					this.handle(key);
				}
				it.remove();
			}
			
			// Check if someone has sent a shutdown request
			synchronized (this) {
				// Checked after every select, including the empty one caused by wakeup() from
				// shutdown.
				if (this.shutdownEvent != null) {
					if (this.processShutdownEvent()) {
						// Leaves the loop only when the selector was closed; after a veto the
						// bridge keeps listening.
						break;
					}
				}
			}
		}
	}

	private void handle(SelectionKey key) throws IOException {
		final ServerSocketChannel channel = (ServerSocketChannel) key.channel();
		final SocketChannel client = channel.accept();
		// A connection dropped between select and accept leaves nothing to serve.
		if (client == null) return;
		final Socket socket = client.socket();
		final ConsoleStrategy strategy = (ConsoleStrategy) key.attachment();
		strategy.execute(socket.getInputStream(), socket.getOutputStream());
	}

	/**
	 * Must only be called if {@link #shutdownEvent} is non-null.
	 */
	private synchronized boolean processShutdownEvent() throws IOException {
		// Validation
		if (this.shutdownEvent == null) {
			throw new NullPointerException("shutdownEvent");
		}
		
		// Try to shut down
		boolean completedOperation = false;
		try {
			// Listeners are asked before closing; a veto from any of them skips close and
			// shutdownPerformed.
			this.fireShutdownRequested(this.shutdownEvent);
			this.selector.close();
			this.fireShutdownPerformed(this.shutdownEvent);
			completedOperation = true;
		} catch (OperationVetoException e) {
			this.shutdownVeto = e;
		} finally {
			// Notify the other thread that a decision has been made
			this.notifyAll();
		}
		return completedOperation;
	}

}
