/*
 * Debug checks on threading and locking, written as Java assertions, so they do nothing unless the
 * JVM runs with assertions enabled. The GUI-thread tests rely on isGuiThread, which is true only
 * on the Swing event dispatch thread in a non-headless environment. A failing assertIsGuiThread
 * attaches a dump of every thread's stack from stackdump, and getStackTrace renders a Throwable's
 * trace as a string.
 */
package net.lorrerel.common;

import java.awt.GraphicsEnvironment;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

public final class DebugUtilities {
	private DebugUtilities() {
	}

	public static void assertIsGuiThread() {
		boolean assertionsEnabled = false;
		// the assignment only runs when assertions are enabled
		assert assertionsEnabled = true;
		// The thread test is repeated inside the assert so that the costly stack dump message is
		// built only when the check actually fails.
		if (assertionsEnabled && !isGuiThread()) {
			Thread cur = Thread.currentThread();
			assert isGuiThread() : "Error: this method must be called in the gui thread. Current thread is "
					+ cur.getName()
					+ " with ID "
					+ cur.getId()
					+ ".\n all threads:\n" + stackdump();
		}
	}

	private static String stackdump() {
		String allThreadsAsString = "";
		Map<Thread, StackTraceElement[]> s = Thread.getAllStackTraces();
		Set<Map.Entry<Thread, StackTraceElement[]>> allThreads = s.entrySet();
		for (Map.Entry<Thread, StackTraceElement[]> threadEntry : allThreads) {
			Thread thread = threadEntry.getKey();
			allThreadsAsString += "Thread " + thread.getName() + " with id "
					+ thread.getId() + "\n";
			for (StackTraceElement ste : threadEntry.getValue()) {
				allThreadsAsString += "  " + ste.getClassName() + "."
						+ ste.getMethodName() + "(" + ste.getFileName() + ":"
						+ ste.getLineNumber() + ")\n";
			}
		}
		return allThreadsAsString;
	}

	public static void assertIsNotGuiThread() {
		// Fails only on the GUI thread, and only when the configuration enables verbose debugging.
		assert !isGuiThread() || !isVerbose() : "Error: this method must not be called in the gui thread.";
	}

	public static void assertHoldsLock(Object o) {
		assert Thread.holdsLock(o) : "Object must be locked";
	}

	public static String getStackTrace(Throwable ex) {
		CharArrayWriter writer = new CharArrayWriter();
		PrintWriter stack = new PrintWriter(writer);
		try {
			ex.printStackTrace(stack);
		} finally {
			stack.close();
		}
		return writer.toString();
	}

	private static boolean isVerbose() {
		return Configuration.getInstance().isDebugVerbose();
	}

	public static boolean isGuiThread() {
		return !GraphicsEnvironment.isHeadless()
				&& SwingUtilities.isEventDispatchThread();
	}
}
