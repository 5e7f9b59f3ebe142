/*
 * A debug node action named "Check Workspaces" that checks the workspace property of clips below
 * the selected node and logs inconsistencies to a tab-separated file. After the user picks a save
 * file, a WorkspaceLog is opened and TestCommand walks the folder tree. For each matching link,
 * the command compares the stored workspace string with its normalized form and with a string
 * built from the file-locator workspaces of the target's mob relations. Each link name is examined
 * once, and the log is always closed with a footer giving elapsed seconds and the number of rows
 * written.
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

public class WorkspaceTestAction extends AbstractNodeAction
{

	private static final long serialVersionUID = 6300907966659841938L;

	public WorkspaceTestAction()
	{
		super(false);
		setName("Check Workspaces");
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
		 * Set by showDialog and later read by performAction; volatile makes the write visible
		 * across threads.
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
			// The chooser is freshly created, so a cancel leaves getSelectedFile returning null.
			chooser.showDialog(component, "Save");
			file = chooser.getSelectedFile();
			// A false result cancels the action when no file or a directory was picked.
			return file != null && !file.isDirectory();
		}

		@Override
		protected void performAction(final Node node, final ResponseHandler responseHandler)
		    throws CommandFailedException, OperationVetoException
		{
			try
			{
				// The constructor opens the file and writes the header at once, so the file exists
				// even when nothing is logged.
				WorkspaceLog out = new WorkspaceLog(file);
				try
				{
					new TestCommand(out).execute(responseHandler, node);
				}
				finally
				{
					// The close in finally always writes the footer, even if TestCommand fails;
					// its exception then continues upward.
					out.close();
				}
			}
			catch (FileNotFoundException e)
			{
				// I/O errors are printed to standard error only.
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Tab-separated writer whose stream is created on first use by init; every write path calls
	 * init, so the header is written exactly once. counter counts the logged rows.
	 */
	private static class WorkspaceLog
	{
		private File file;

		private OutputStream out;

		private int counter = 0;

		/**
		 * Set at construction, so the footer's duration spans the entire run.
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
			// Milliseconds are divided by 1000 in integer arithmetic, so 1999 ms reports "Duration
			// 1". No newline precedes the footer.
			String timestamep = "Duration " + (System.currentTimeMillis() - start) / 1000 + " Errors: " + counter;
			out.write(timestamep.getBytes());
			out.close();
		}

		private void log(String mobId, String orginal, String normalized, String collected) throws IOException
		{
			init();
			// Rows start with a newline, which ends the previous line, whether that is the header
			// or an earlier row.
			String log = "\n" + mobId + "\t" + orginal + "\t" + normalized + "\t" + collected;
			out.write(log.getBytes());
			counter++;
		}

		private void init() throws IOException
		{
			if (out == null)
			{

				// Opening with FileOutputStream overwrites the chosen file.
				out = new FileOutputStream(file);

				out.write("mobId\torginal\tnormalized\tcollected".getBytes());
			}
		}
	}

	static class TestCommand extends AbstractCommand<Void>
	{

		/**
		 * Holds link names already handled, so repeated links under different folders are checked
		 * once. Same-named distinct links are treated as one.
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
			{ InterplayMimeType.MASTERCLIP, InterplayMimeType.EFFECT, InterplayMimeType.GROUP, InterplayMimeType.RENDEREDEFFECT });
			return new AbstractVisitorCommand<Void>()
			{

				@Override
				public void visitFolder(FolderNode node) throws CommandFailedException, OperationVetoException
				{
					// Passing this visitor to every child makes the traversal recurse depth-first
					// through subfolders.
					node.children().foreach(getHandler(), this);
				}

				@Override
				public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException
				{
					try
					{

						// A start event and an end event mark the processing of each link.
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
								// Links without a stored workspace produce no row and no relation
								// query.
								if (workspacePlain == null) return;
								Set<String> workspacesCollectedSet = collectWorkspaces(node);
								String workspacesDependencyProperty = WorkspaceNodeAttribute.toWorkspaceDbString(workspacesCollectedSet);

								// Values with a path delimiter are always logged, without
								// comparing them.
								if (checkPathDelimiterContained(workspacePlain))
								{
									log.log(node.getName(), workspacePlain, workspacePlainNormalized,
									    workspacesDependencyProperty);
								}
								else
								{
									// For other values, a row is logged unless the stored,
									// normalized and collected strings are all identical.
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
						// Log I/O failures are wrapped as CommandFailedException, stopping the
						// traversal.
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
					// Fetches the target's mob relations in the direction given by
					// backwards(false) and source(true), then runs CollectWorkspaces on each one.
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
			// Nodes lacking a direct file-mob locator are skipped, so the collected set may be
			// empty.
			String locator = node.properties().getString(AvPropertyKeys.FILE_MOB_LOCATORDIRECT, null);
			if (locator != null)
			{
				FileLocator loc = FileLocator.valueOf(locator);
				// A workspace shared by several located files is stored once in the set.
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
