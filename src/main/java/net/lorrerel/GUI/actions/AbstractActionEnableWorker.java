/*
 * Base Swing worker for action-enable checks; the only constructor binds every instance to one
 * queue, created once when the class loads.
 */
package net.lorrerel.GUI.actions;

import java.util.concurrent.ExecutorService;

import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.common.job.Dispatchers;

public abstract class AbstractActionEnableWorker<T> extends AvidSwingWorker<T>
{
	public static final ExecutorService ACTIONENABLEJOB_QUEUE = Dispatchers.createQueue();

	public AbstractActionEnableWorker()
	{
		super(ACTIONENABLEJOB_QUEUE);
	}
}
