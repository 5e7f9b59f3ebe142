package net.lorrerel.GUI.list;

import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.Job;

/**
 * ListModel used in a project list.  The server method <code>children()</code> is called asynchronously to obtain
 * the children of the server node.  There will be one entry in the model for each ProjectNode child, and the
 * entry will be a {@link Project}.
 */
public class ProjectListModel extends AsynchronousListModel {
	private ServerNode server;
	private Job initJob;


	/**
	 * Stops a running enumeration if the model is collected without dispose being called.
	 */
	protected void finalize() throws Throwable {
		dispose();

		super.finalize();
	}

	public void dispose() {
		if (initJob != null) {
			initJob.interrupt();
			initJob = null;
		}
	}

	public ServerNode getServer() {
		return server;
	}

	/**
	 * If <code>server</code> is non null then the projects in the server will be added to the list.
	 * Fires a removeAllElements() followed by add() events.
	 * 
	 * @param server
	 *            ServerNode
	 */
	public void setServer(ServerNode server) {
		DebugUtilities.assertIsGuiThread();

		this.server = server;
		// Interrupts any previous job before a new one starts, so results for two servers do not
		// mix.
		clearList();

		if (server != null) {
			initJob = new EnumProjectsJob(server);
			initJob.start();
		}
	}

	public void clearList() {
		DebugUtilities.assertIsGuiThread();

		if (initJob != null) {
			initJob.interrupt();
			initJob = null;
		}
		removeAllElements();
	}

	private void addProject(Project project) {
		DebugUtilities.assertIsGuiThread();

		int i = getSize();
		String name = project.getName(); // name of the project to add

		// keep list sorted (ignoring case)
		for (i = 0; i < getSize(); i++) {
			Object element = getElementAt(i);

			if (element instanceof Project) {
				Project p = (Project)element;

				if (p.getName().compareToIgnoreCase(name) > 0) {
					break;
				}
			}
		}
		insertElementAt(project, i);
	}

	protected void addException(final Exception e) {
		DebugUtilities.assertIsGuiThread();

		removeAllElements();
		// An error replaces all entries with one line of text, with newlines turned into spaces.
		addElement(JXDKUtilities.getExceptionMessage(e).replace('\n', ' '));
	}

	protected class EnumProjectsJob extends Job {
		private final ServerNode server;
		private final ResponseHandler handler;


		EnumProjectsJob(ServerNode server) {
			if (server == null) {
				throw new NullPointerException("server == null");
			}

			this.server = server;
			handler = new ResponseHandler();
		}

		public String toString() {
			return "EnumProjects";
		}

		public void run() {
			// Paired with the ended event in the finally block, so listeners always see both.
			fireAsynchronousOperationStarted(Thread.currentThread());

			try {
				server.login(handler);
				server.children().foreach(handler, new AbstractVisitorCommand<Void>() {
					public void visitProject(ProjectNode node) throws InterruptedCommandException {
						try {
							addProject(node.getProject());
						} catch (InterruptedException e) {
							throw new InterruptedCommandException(e);
						}
					}
				});
			} catch (InterruptedCommandException e) {
				// fall through
			} catch (OperationVetoException e) {
				// fall through
			} catch (Exception e) {
				// An interrupted job counts as cancelled, so no error is logged or shown.
				// Thread.interrupted also clears the flag.
				if (!Thread.interrupted()) {
					Log.write(e);
					addException(e);
				}
			} finally {
				// Logout runs after every login attempt, including failed and cancelled ones.
				server.logout();
				fireAsynchronousOperationEnded(Thread.currentThread());
			}
		}

		private void addProject(final Project project) throws InterruptedException {
			// Checked before each project so a cancelled enumeration stops early.
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			SwingTask.invokeLater(new Runnable() {
				public void run() {
					// Results are dropped if the model was switched to another server after this
					// job started.
					if ((server == ProjectListModel.this.getServer()) && !Thread.interrupted()) {
						ProjectListModel.this.addProject(project);
					}
				}
			});
		}

		private void addException(final Exception e) {
			SwingTask.invokeLater(new Runnable() {
				public void run() {
					ProjectListModel.this.addException(e);
				}
			});
		}
	}
}
