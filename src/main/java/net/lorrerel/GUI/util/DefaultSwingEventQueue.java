/*
 * Holds pending SwingTask objects in a list guarded by a single lock, so adds, removals and
 * cancellations from different threads each see a consistent list. Cancelling removes a task from
 * the list before calling its cancel.
 */
package net.lorrerel.GUI.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DefaultSwingEventQueue implements SwingEventQueue {

	private final Lock lock = new ReentrantLock();
	private final List<SwingTask<?>> events = new ArrayList<SwingTask<?>>();
	
	/**
	 * @return the number of queued events
	 */
	/* package */int getPendingEventCount() {
		lock.lock();
		try {
			return events.size();
		} finally {
			lock.unlock();
		}
	}
	
	
	public void add(SwingTask<?> event) {
		lock.lock();
		try {
			events.add(event);
			
		} finally {
			lock.unlock();
		}
	}

	public boolean remove(SwingTask<?> event) {
		lock.lock();
		try {
			return events.remove(event);
		} finally {
			lock.unlock();
		}
	}
	
	public boolean cancel(SwingTask<?> event) {
		lock.lock();
		try {
			// A task not in the queue is left alone and reported as false; otherwise the result is
			// the task's own cancel result.
			if(!events.contains(event)) return false;
			
			events.remove(event);
			return event.cancel();
			
		} finally {
			lock.unlock();
		}
		
	}
	
	
	public void cancelAll() {
		lock.lock();
		try {
			
			// Individual cancel results are ignored and the list is emptied afterwards.
			for (SwingTask<?> event : events) {
				event.cancel();
			}
			
			events.clear();
			
		} finally {
			lock.unlock();
		}
	}
	
	
}
