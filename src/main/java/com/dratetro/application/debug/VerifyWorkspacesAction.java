/*
 * A debug node action that audits the stored workspace property of clips under the selected node
 * and writes mismatches to a tab-separated file chosen by the user. The executor asks for a save
 * file, opens a WorkspaceLog on it, and runs TestCommand. That command walks folders recursively,
 * and for each link to a master clip, effect, group or rendered effect it compares three strings:
 * the stored workspace string, that string parsed and reformatted, and a string built from the
 * workspaces of the file locators reached through the target's mob relations. The log is closed in
 * a finally block, which appends a footer with the duration and the row count.
 */
package com.dratetro.application.debug;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.abplugins.util.FileLocator;
import com.dratetro.workgroup.abplugins.util.WorkspaceNodeAttribute;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFileChooser;

import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

public class VerifyWorkspacesAction extends AbstractNodeAction
{

	private static final long serialVersionUID = 6300907966659841938L;

	public VerifyWorkspacesAction()
	{
		super(false);
		setName("Verify Workspaces ");
	}

	@Override
	protected ActionEnableChecker createEnableChecker()
	{
		return new DebugEnableListener(false);
	}

	@Override
	protected AsynchronousExecutor createAsynchronousExecutor(final ActionEvent event)
	{
		return new Internal(event);
	}

	private static class Internal extends AsynchronousExecutor
	{

		/**
		 * Written in showDialog and read in performAction; volatile keeps the value visible if the
		 * two run on different threads.
		 */
		volatile File file;

		public Internal(ActionEvent event)
		{
			super(event);
		}

		@Override
		protected boolean showDialog(Component component, Object preparedValue) throws Exception
		{
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			// The dialog's return code is ignored. Because the chooser is new, cancelling leaves
			// no selection and getSelectedFile returns null.
			chooser.showDialog(component, "Save");
			file = chooser.getSelectedFile();
			// Returning false stops the action when nothing was chosen or a directory was chosen.
			return file != null && !file.isDirectory();
		}

		@Override
		protected void performAction(final Node node, final ResponseHandler responseHandler)
		    throws CommandFailedException, OperationVetoException
		{
			try
			{
				// Creating the log already opens the file and writes the header, so even a run
				// with no mismatches leaves a file with a header and a footer.
				WorkspaceLog out = new WorkspaceLog(file);
				try
				{
					new TestCommand(out).execute(responseHandler, node);
				}
				finally
				{
					// Closing in finally writes the footer even when the command throws; a
					// CommandFailedException still propagates after the close.
					out.close();
				}
			}
			catch (FileNotFoundException e)
			{
				// I/O errors from the log are only printed to standard error and are not shown to
				// the user.
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Writer that opens its file lazily. init creates the stream and writes the header row once,
	 * and every other method calls init first so the stream exists. counter counts the rows
	 * written, which the footer reports as errors.
	 */
	private static class WorkspaceLog
	{
		private File file;

		private OutputStream out;

		private int counter = 0;

		/**
		 * Captured when the log is constructed, so the reported duration covers the whole walk.
		 */
		private long start = System.currentTimeMillis();

		public WorkspaceLog(File file)

		    throws IOException
		{
			this.file = file;
			init();
		}

		public void close() throws IOException
		{
			init();
			// Integer division truncates to whole seconds, so 2500 ms prints "Duration 2". Rows
			// begin with a newline, so this footer follows the last row on the same line.
			String timestamep = "Duration " + (System.currentTimeMillis() - start) / 1000 + " Errors: " + counter;
			out.write(timestamep.getBytes());
			out.close();
		}

		private void log(String mobId, String orginal, String normalized, String collected) throws IOException
		{
			init();
			// Each row starts with a newline instead of ending with one, so the header written in
			// init needs no line terminator.
			String log = "\n" + mobId + "\t" + orginal + "\t" + normalized + "\t" + collected;
			out.write(log.getBytes());
			counter++;
		}

		private void init() throws IOException
		{
			if (out == null)
			{

				// FileOutputStream replaces any existing content of the chosen file.
				out = new FileOutputStream(file);

				out.write("mobId\torginal\tnormalized\tcollected".getBytes());
			}
		}
	}

	static class TestCommand extends AbstractCommand<Void>
	{

		/**
		 * Link names already examined, so a clip reached through several folders is checked and
		 * logged only once. Because the key is the name, two different links with the same name
		 * count as one.
		 */
		private Set<String> mobCache = new HashSet<String>();

		private final WorkspaceLog log;

		TestCommand(WorkspaceLog log)
		{
			this.log = log;
		}

		@Override
		protected AbstractVisitorCommand internalCommand()
		{
			final NodeFilter filter = Filters.acceptMimeTypes(new InterplayMimeType[]
			{ InterplayMimeType.MASTERCLIP, InterplayMimeType.EFFECT, InterplayMimeType.GROUP,
			    InterplayMimeType.RENDEREDEFFECT });
			return new AbstractVisitorCommand<Void>()
			{

				@Override
				public void visitFolder(FolderNode node) throws CommandFailedException, OperationVetoException
				{
					// The visitor passes itself as the command for each child, so nested folders
					// are walked depth-first.
					node.children().foreach(getHandler(), this);
				}

				@Override
				public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException
				{
					try
					{

						// The start and end operation events bracket the work done for each link.
						getHandler().fireOperationEvent(node, "workspaceTest", true);
						if (filter.accept(node))
						{
							if (!mobCache.contains(node.getName()))
							{
								mobCache.add(node.getName());
								String workspacePlain = node.properties().getString(AvPropertyKeys.WORKSPACE, null);

								Set<String> workspacesPlainSet =
								    WorkspaceNodeAttribute.parseWorkspaceDbString(workspacePlain);
								String workspacePlainNormalized = WorkspaceNodeAttribute.toWorkspaceDbString(workspacesPlainSet);
								// A link with no stored workspace writes no row, and its mob
								// relations are never queried.
								if (workspacePlain == null) return;
								Set<String> workspacesCollectedSet = collectWorkspaces(node);
								String workspacesDependencyProperty = WorkspaceNodeAttribute.toWorkspaceDbString(workspacesCollectedSet);

								// A stored value containing a backslash or a slash is logged
								// whether or not the three strings agree.
								if (checkPathDelimiterContained(workspacePlain))
								{
									log.log(node.getName(), workspacePlain, workspacePlainNormalized,
									    workspacesDependencyProperty);
								}
								else
								{
									// Otherwise a row is written when any of the three strings
									// differs from the others: stored versus reformatted, or
									// stored versus collected.
									if (workspacePlain.equals(workspacePlainNormalized)
									    && workspacePlain.equals(workspacesDependencyProperty)
									    && workspacePlainNormalized.equals(workspacesDependencyProperty))
									{
										// all fine
									}
									else
									{
										log.log(node.getName(), workspacePlain, workspacePlainNormalized,
										    workspacesDependencyProperty);
									}
								}

							}
						}
						getHandler().fireOperationEvent(node, "workspaceTest", false);
					}
					catch (IOException ex)
					{
						// An I/O failure in the log becomes a CommandFailedException, which ends
						// the walk.
						throw new CommandFailedException(ex);
					}

				}

				/*
				 * collects the workspaces from the file locators of the mob relations of the link's target
				 */
				private Set<String> collectWorkspaces(LinkNode node) throws CommandFailedException, OperationVetoException
				{
					DbNode target = AvUtil.resolveNode(node);
					CollectWorkspaces collect = new CollectWorkspaces();
					// Requests the target's mob relations with backwards(false) and source(true),
					// then hands each related node to CollectWorkspaces.
					NodeCollection collection = getNodeAccessor().requests(target).mobRelations().backwards(false).source(true).execute().getRelations();
					collection.foreach(getHandler(), collect);
					return collect.getWorkspaces();
				}

			};

		}

		private boolean checkPathDelimiterContained(String workspace)
		{
			return workspace.contains("\\") || workspace.contains("/");
		}
	}

	static class CollectWorkspaces implements Command
	{
		Set<String> workspaces = new HashSet<String>();

		@Override
		public Object execute(ResponseHandler handler, Node node) throws CommandFailedException,
		    OperationVetoException
		{
			// Only nodes with a direct file-mob locator contribute, so a target with no such
			// relations yields an empty set.
			String locator = node.properties().getString(AvPropertyKeys.FILE_MOB_LOCATORDIRECT, null);
			if (locator != null)
			{
				FileLocator loc = FileLocator.valueOf(locator);
				// The set merges duplicates, so several files in the same workspace add one entry.
				workspaces.add(loc.getWorkspace());
			}
			return null;
		}

		public Set<String> getWorkspaces()
		{
			return workspaces;
		}
	}

}
