/*
 * Builds the parameter objects for tracking graphs from a selection of nodes. execute first visits
 * the collection, grouping the NAME_DIRECT value of each link node by its project, then orders the
 * projects online first and archive last. Each project either joins an earlier parameter whose
 * remote host projects include it, adding its names to that parameter's selection, or gets a new
 * parameter whose remote host projects come from resolving the project's tracking remote hosts.
 * The resolveResolutions flag and the authentication handler are read during execute, so they must
 * be set before it.
 */
package com.dratetro.workgroup.gui.model.tracking;

import com.dratetro.workgroup.abplugins.commands.ResolveRemoteHostsCmd;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.gui.model.remotehost.GetTrackingRemoteHostsCmd;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHost;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.Command;

public class CreateTrackingGraphParamCmd implements Command<List<TrackingGraphParam>>
{
    private final NodeGenerator collection;

	private boolean resolveResolutions = false;

	/**
	 * Passed to every ResolveRemoteHostsCmd that execute runs; null by default.
	 */
	private ResolveRemoteHostsCmd.UserAuthentificationHandler userAuthentificationHandler = null;

	public CreateTrackingGraphParamCmd(NodeGenerator collection)
	{
        if (collection == null)
            throw new NullPointerException("collection");

        this.collection = collection;
    }
    
    /**
     * The raw Collection cast lets a list of DbNode subtypes be passed to NodeListNodeCollection.
     */
    public CreateTrackingGraphParamCmd(List<? extends DbNode> selection)
    {
        this(new NodeListNodeCollection((Collection) selection));
    }
    
    public ResolveRemoteHostsCmd.UserAuthentificationHandler getUserAuthentificationHandler()
	{
		return userAuthentificationHandler ;
	}
    
	public void setUserAuthentificationHandler(ResolveRemoteHostsCmd.UserAuthentificationHandler userAuthentificationHandler)
	{
		this.userAuthentificationHandler = userAuthentificationHandler;
	}

	public boolean isResolveResolutions()
	{
		return resolveResolutions;
	}

	public void setResolveResolutions(boolean resolveResolutions)
	{
		this.resolveResolutions = resolveResolutions;
	}
	
	public final List<TrackingGraphParam> execute(ResponseHandler handler)
			throws CommandFailedException, OperationVetoException
	{
		return execute(handler, null);
	}

    public final List<TrackingGraphParam> execute(final ResponseHandler handler, final Node node)
			throws CommandFailedException, OperationVetoException
    {
    	if (handler == null)
    		throw new NullPointerException("handler");
    	List<TrackingGraphParam> dataList = new ArrayList<TrackingGraphParam>();
    	Map<ProjectNode, Set<String>> projectMap = new HashMap<ProjectNode, Set<String>>();
		collectData(handler, projectMap);
		// Sorting before the loop makes online projects the first main projects, so archive
		// projects found among their remote hosts merge into them instead of starting their own
		// parameter.
		List<ProjectNode> projects = sortProjects(projectMap.keySet());
		for (ProjectNode project : projects)
		{
			Set<String> selection = projectMap.get(project);
			// A project already reachable from an earlier parameter adds its names to that one and
			// does not get a parameter of its own.
			if (!mergePropjectsIfSameTrackingGroup(project, dataList, selection))
			{
				TrackingGraphParamImpl data = new TrackingGraphParamImpl();
				data.setResolveResolutions(resolveResolutions);
				data.setMainProject(project);
				data.setSelection(selection);
				// Remote hosts are resolved once per new parameter; this runs two commands against
				// the project.
				data.setRemoteHostProjects(resolveRemoteHosts(handler, project));
				dataList.add(data);
			}
		}
		return dataList;
    }

    private List<ProjectNode> sortProjects(Collection<ProjectNode> list) throws CommandFailedException
    {
    	ProjectComparator comparator = new ProjectComparator();
    	List<ProjectNode> projects = new ArrayList<ProjectNode>(list);
    	Collections.sort(projects, comparator);
    	// The comparator cannot throw checked exceptions, so it records the first failure and the
    	// sorted list is discarded in favour of rethrowing it.
    	if (comparator.isFailed())
    		throw comparator.getException();
		return projects;
	}

	private boolean mergePropjectsIfSameTrackingGroup(ProjectNode project, List<TrackingGraphParam> dataList,
    		Set<String> selection) throws CommandFailedException, OperationVetoException
    {
    	for (TrackingGraphParam param : dataList)
    	{
    		if (param.getRemoteHostProjects().contains(project))
    		{
    			// Writes through the field because getSelection returns an unmodifiable view; the
    			// set is the same HashSet built in collectData, so the map entry grows too.
    			Set<String> paramSelection = ((TrackingGraphParamImpl)param).selection;
    			paramSelection.addAll(selection);
    			return true;
    		}
    	}
    	return false;
	}

	private void collectData(ResponseHandler handler, final Map<ProjectNode, Set<String>> map)
			throws CommandFailedException, OperationVetoException
	{
    	collection.foreach(handler, new AbstractVisitorCommand<Void>()
		{
			@Override
			public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException
			{
				ProjectNode project = JXDKUtilities.getProjectNode(node);
				assert (project != null);
				// One set per project; names already seen for that project are not added twice.
				Set<String> selection = map.get(project);
				if (selection == null)
				{
					selection = new HashSet<String>();
					map.put(project, selection);
				}
				selection.add(toMobId(node));
			}
			
			private String toMobId(DbNode node) throws CommandFailedException
			{
				// The NAME_DIRECT property serves as the mob id collected in the selection.
				return node.properties().getString(PropertyKey.NAME_DIRECT);
			}
		});
	}

	/**
     * this method calls the command to resolve the remotehosts on the main host
     */
	private Collection<ProjectNode> resolveRemoteHosts(ResponseHandler responseHandler, ProjectNode project)
			throws CommandFailedException, OperationVetoException
	{
		Collection<RemoteHost> hosts = new GetTrackingRemoteHostsCmd().execute(responseHandler, project);
		ResolveRemoteHostsCmd cmd = new ResolveRemoteHostsCmd(hosts);
		cmd.setUserAuthentificationHandler(userAuthentificationHandler);
		cmd.setUserAuthentification(project.getAuthentification());

		ResolveRemoteHostsCmd.Result result = cmd.execute(responseHandler, project);
		result.getException().values();
		
		// Only hosts that connected are kept; the project itself is added if missing, so every new
		// parameter lists its main project among its remote host projects.
		Collection<ProjectNode> connectedHosts = new ArrayList<ProjectNode>(result.getSuccessfulConnected().values());
		if (!connectedHosts.contains(project))
			connectedHosts.add(project);

		return connectedHosts;
	}

    /**
     * Setters store the given references without copying; getSelection and getRemoteHostProjects
     * wrap them in unmodifiable views, which throw NullPointerException if the matching setter was
     * never called.
     */
    public static class TrackingGraphParamImpl implements TrackingGraphParam
    {
    	private ProjectNode mainProject;
    	private Set<String> selection;
    	private Collection<ProjectNode> remoteHostProjects;
    	private boolean resolveResolutions = false;
    	@Override
		public boolean isResolveResolutions()
    	{
    		return resolveResolutions;
    	}

    	public void setResolveResolutions(boolean resolveResolutions)
    	{
			this.resolveResolutions = resolveResolutions;
		}
    	
    	@Override
    	public ProjectNode getMainProject()
		{
			return mainProject;
		}

		public void setMainProject(ProjectNode mainProject)
		{
			this.mainProject = mainProject;
		}

		@Override
		public Set<String> getSelection()
		{
			return Collections.unmodifiableSet(selection);
		}

		public void setSelection(Set<String> selection)
		{
			this.selection = selection;
		}

		@Override
		public Collection<ProjectNode> getRemoteHostProjects()
		{
			return Collections.unmodifiableCollection(remoteHostProjects);
		}

		public void setRemoteHostProjects(Collection<ProjectNode> remoteHostProjects)
		{
			this.remoteHostProjects = remoteHostProjects;
		}
    	
    }

    private class ProjectComparator implements Comparator<ProjectNode>
    {
    	private CommandFailedException exception;
		
		@Override
		public int compare(ProjectNode o1, ProjectNode o2)
		{
			return getValue(o1).compareTo(getValue(o2));
		}

		private Integer getValue(ProjectNode project)
		{
			// After a failure every project maps to 0, so the sort finishes without further calls
			// and only the first exception is kept.
			if (isFailed())
				return 0;
			try
			{
				// Online is tested first, so a project reporting both counts as online; with
				// values -1, 0 and 1, a list of archive, plain and online projects sorts to
				// online, plain, archive.
				if (AvUtil.isOnlineNode(project))
					return -1;
				if (AvUtil.isArchiveNode(project))
					return 1;
			} catch(CommandFailedException ex)
			{
				exception = ex;
			}
			return 0;
		}
		
		public boolean isFailed()
		{
			return exception != null;
		}
		
		public CommandFailedException getException()
		{
			return exception;
		}
    } 
}
