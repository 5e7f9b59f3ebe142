/*
 * Loads the search views for a folder root on a background executor and reports the outcome on the
 * GUI thread. setSearchRoot, and the job that refresh queues, each cancel the current Tracker and
 * submit a new one that wraps a LoadingTask. The task builds a SearchViewContext from the root's
 * project and then gets its views in one of two ways. If the project changed, it asks the
 * factories and plugins which views are available and creates them on the GUI thread. If not, it
 * reuses the elements of lastResult. In both cases it calls initView on each view. Outcomes pass
 * through UiDelegateCallbackWrapper, which stores lastResult on the GUI thread after a success.
 * Jobs given to addPostJob run on the GUI thread once the current Tracker has finished without
 * being cancelled.
 */
package com.dratetro.workgroup.gui.search.inner;

import com.dratetro.extensions.search.AvailableParameter;
import com.dratetro.extensions.search.InnerSearchView;
import com.dratetro.extensions.search.InnerSearchViewFactory;
import com.dratetro.extensions.search.IntegratedSearchPlugin;
import com.dratetro.extensions.search.SearchViewContext;
import com.dratetro.extensions.search.SearchViewModel;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHost;
import com.dratetro.workgroup.gui.model.search.PhoneticSearchService;
import com.dratetro.workgroup.gui.model.search.PhoneticSearchServiceFactory;
import com.dratetro.workgroup.gui.search.inner.SearchTypeChooser.Element;
import com.dratetro.workgroup.gui.search.remotehost.DefaultFederatedSearchModel;
import com.dratetro.workgroup.gui.search.remotehost.FederatedSearchModel;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Lists;
import net.lorrerel.common.Pair;
import net.lorrerel.common.job.Dispatchers;

final class SearchViewLoader {
	private static final Logger LOG = Logger.getLogger(SearchViewLoader.class.getName());

	/**
	 * Runs each Tracker off the GUI thread; loadViewsImpl asserts that it is not on the GUI
	 * thread.
	 */
	private final ExecutorService service = Dispatchers.getDefault();
	/**
	 * The load started most recently; null until the first setSearchRoot, after which only a new
	 * Tracker replaces it.
	 */
	private Tracker tracker;
	private final SearchViewModel model;

	/**
	 * Result of the last successful load, written on the GUI thread by UiDelegateCallbackWrapper
	 * and captured by each new LoadingTask; reset sets it to null.
	 */
	private volatile SearchViewLoaderResult lastResult = new SearchViewLoaderResult();

	/**
	 * Root of the current load; null before the first setSearchRoot and after reset, and refresh
	 * does nothing while it is null.
	 */
	private FolderNode searchRoot;

	SearchViewLoader(SearchViewModel model) {
		this.model = model;
	}

	/**
	 * Runs the job at once if the current Tracker has finished, or else queues it until the
	 * Tracker finishes; a queued job is dropped if that Tracker is cancelled. Throws
	 * IllegalStateException before the first setSearchRoot.
	 */
	public void addPostJob(Runnable job) {
		DebugUtilities.assertIsGuiThread();
		if (tracker == null) {
			throw new IllegalStateException("No tracker installed.");
		}
		tracker.postJob(job);
	}
	
	public void setSearchRoot(FolderNode searchRoot, SearchViewLoaderCallback callback) {
		DebugUtilities.assertIsGuiThread();
		if (searchRoot == null) {
			throw new NullPointerException("searchRoot");
		}
		// Passing the same root instance again does nothing; refresh reloads the current root.
		if (searchRoot != this.searchRoot) {
			// lastResult only matches the old root once the current load has delivered its result.
			FolderNode oldSearchRoot = (tracker == null || tracker.done) ? this.searchRoot : null;
			this.searchRoot = searchRoot;
			// Interrupts the running load, and any post jobs queued on it are then dropped.
			cancelTracker();
			// The old root is passed along so the task can tell whether the project changed and
			// reuse the previous views; it is null while the previous load is unfinished.
			tracker = new Tracker(new LoadingTask(model, searchRoot, oldSearchRoot, lastResult, callback));
			service.submit(tracker);
		}
	}
	
	public void refresh(SearchViewLoaderCallback callback) {
		DebugUtilities.assertIsGuiThread();
		if(searchRoot == null) {
			return;
		}
		// The reload is deferred until the running load finishes. The previous load queues its
		// success callback, which sets lastResult, before done() queues the post jobs, so the
		// lastResult read below is the one that load delivered.
		addPostJob(new Runnable() {
			
			@Override
			public void run() {
				cancelTracker();
				// Passing the current root as the old root makes both resolve to the same project,
				// so the task reuses the existing views and only runs initView on them again.
				tracker = new Tracker(new LoadingTask(model, searchRoot, searchRoot, lastResult, callback));
				service.submit(tracker);
			}
		});
	}
	
	private void cancelTracker() {
		if (tracker != null) {
			tracker.cancel(true);
		}
	}

	/**
	 * Unlike the other public methods, this one has no GUI thread assertion; until setSearchRoot
	 * is called again, refresh returns at once.
	 */
	public void reset() {
		cancelTracker();
		searchRoot = null;
		lastResult = null;
	}

	/**
	 * Creates the views of the given factories; runs in the GUI thread.
	 */
	private static class CreateViewsTask implements Callable<List<Element>> {
		private final List<FactoryEntry> list;
		private final SearchViewModel model;

		public CreateViewsTask(List<FactoryEntry> list, SearchViewModel model) {
			this.list = list;
			this.model = model;
		}

		@Override
		public List<Element> call() throws Exception {
			List<Element> elements = Lists.newArrayList();
			for (FactoryEntry factory : list) {
				InnerSearchView view = factory.getFirst().createView(model);
				// Each view gets the remote hosts of the AvailableParameter its factory accepted.
				elements.add(new Element(view, factory.getFirst().getViewInfo(), factory.getSecond().getRemoteHosts()));
			}
			return elements;
		}
	}

	/**
	 * Keeps a factory together with the parameter its isViewAvailable accepted, so the created
	 * view gets the same remote hosts.
	 */
	static class FactoryEntry extends Pair<InnerSearchViewFactory, AvailableParameter> {
		FactoryEntry(InnerSearchViewFactory o1, AvailableParameter o2) {
			super(o1, o2);
		}
	}
	
	/**
	 * A FutureTask around one LoadingTask that also holds the jobs waiting for it; postJobs and
	 * done are used only on the GUI thread.
	 */
	private class Tracker extends FutureTask<Void> {
		private final List<Runnable> postJobs = Lists.newArrayList();		 
		private boolean done = false;

		private Tracker(LoadingTask task) {
			super(task,null);
		}

		public void postJob(Runnable job) {
			DebugUtilities.assertIsGuiThread();
			if (done) {
				job.run();
			} else {
				postJobs.add(job);
			}
		}
		
		@Override
		protected void done() {
			// FutureTask calls done() on whichever thread completed or cancelled it, so the queue
			// is drained on the GUI thread, where postJob adds to it.
			SwingTask.invokeLater(new Runnable() {
				@Override
				public void run() {
					// A cancelled Tracker drops its queued jobs. A load that reported failure
					// still runs them, because LoadingTask catches its exceptions and the
					// FutureTask completes normally.
					if (!isCancelled()) {
						for (Runnable job : postJobs) {
							job.run();
						}
					}
					done = true;
					postJobs.clear();
				}
			});
		}
	}
	

	private class LoadingTask implements Runnable {
		private final SearchViewModel model;
		private final FolderNode searchRoot;
		private final FolderNode oldSearchRoot;
		private final SearchViewLoaderCallback callback;
		private final SearchViewLoaderResult lastResult;
		
		public LoadingTask(SearchViewModel model, FolderNode searchRoot, FolderNode oldSearchRoot, SearchViewLoaderResult lastResult, SearchViewLoaderCallback callback) {
			this.model = model;
			this.searchRoot = searchRoot;
			this.oldSearchRoot = oldSearchRoot;
			// Wrapped so that each outcome reaches the caller on the GUI thread.
			this.callback = new UiDelegateCallbackWrapper(callback);
			this.lastResult = lastResult;
		}

		@Override
		public void run() {
			try {
				ProjectNode oldProject = null;
				ProjectNode newProject = null;
				// When oldSearchRoot is null, oldProject stays null and differs from any non-null
				// newProject, so the views are loaded from scratch.
				if (oldSearchRoot != null) {
					oldProject = JXDKUtilities.getProjectNode(oldSearchRoot);
				}
				if (searchRoot != null) {
					newProject = JXDKUtilities.getProjectNode(searchRoot);
				}
				
				FederatedSearchModel federatedSearchModel = DefaultFederatedSearchModel.createModel(newProject);
				// Holds at most the two phonetic entries.
				Map<Object, Object> attributes = new HashMap<Object, Object>(2);
				if (PhoneticSearchServiceFactory.getInstance().isPhoneticSearchServiceEnabled(newProject)) {
					attributes.put(SearchViewContext.Feature.PHONETIC_SEARCH, true);
					PhoneticSearchService phoneticSearchService = PhoneticSearchServiceFactory.getInstance().getPhoneticSearchService(newProject);
					attributes.put(PhoneticSearchService.class, phoneticSearchService);
				}
				SearchViewContext context = new SearchViewContext(newProject, searchRoot, federatedSearchModel, Collections.<String>emptyList(), attributes);
				
				SearchViewLoaderResult result = new SearchViewLoaderResult();
				result.setSearchViewContext(context);
				// Reuse the already loaded views if the project is the same.
				if (oldProject != newProject) {
					// Projects are compared by reference, so a different ProjectNode instance
					// reloads all factories.
					result.setElements(loadViewsImpl(newProject, context));
					} else {
					// This is the same list that lastResult holds, so initViews below removes any
					// failing views from both.
					result.setElements(lastResult.getElements());
					// No new elements -> GUI do not need to update.
					result.setProjectHasChanged(false);
					// Reused views still get the new context, because the root can change inside
					// the same project.
					initViews(context, result.getElements());
				}
				callback.success(result);
			} catch (InterruptedCommandException e) {
				callback.canceled();
			} catch (InterruptedException e) {
				callback.canceled();
			} catch (Exception e) {
				callback.failed(e);
			}
		}

		/**
		 * The factories are queried on this thread, the views are created on the GUI thread
		 * through invokeAndWait, and initView then runs back on this thread.
		 */
		private List<Element> loadViewsImpl(ProjectNode projectNode, SearchViewContext context) throws Exception, InterruptedException, InterruptedCommandException {
			DebugUtilities.assertIsNotGuiThread();
			List<FactoryEntry> list = loadFactories(projectNode);
			List<Element> elements = SwingTask.invokeAndWait(new CreateViewsTask(list, model));
			initViews(context, elements);
			return elements;
		}
		
		private void initViews(SearchViewContext context, List<Element> elements) throws InterruptedException, InterruptedCommandException {
			// An explicit iterator lets a view that fails to initialise be removed in place.
			for (Iterator<Element> itr = elements.iterator(); itr.hasNext();) {
				Element element = itr.next();
				try {
					// Each view gets a copy of the context that carries its own remote hosts.
					element.getView().initView(new SearchViewContext(context, element.getRemoteHosts()));
				} catch (InterruptedCommandException e) {
					// Interrupts abort the whole load, so run() reports canceled.
					throw e;
				} catch (InterruptedException e) {
					throw e;
				} catch(Exception e) {
					// Any other failure removes only this view, logs it, shows a dialog, and the
					// loop carries on with the next view.
					itr.remove();
					LOG.log(Level.SEVERE, "Failed to init Search Plugin: " + element.getView().getViewName(), e);
					ShowMessageDialogInvoker.handleException(e);
				} catch (Error e) {
					itr.remove();
					LOG.log(Level.SEVERE, "Failed to init Search Plugin: " + element.getView().getViewName(), e);
					ShowMessageDialogInvoker.handleException(e);
				}
			}
		}

		private List<FactoryEntry> loadFactories(ProjectNode projectNode) throws Exception {
			Collection<InnerSearchViewFactory> searches = SearchFactory.getSearches();
			AvailableParameter param = new AvailableParameter(projectNode);
			List<FactoryEntry> list = Lists.newArrayList(searches.size());
			try {
				for (InnerSearchViewFactory f : searches) {
					// Checked before each factory so that cancel(true) stops the loop early.
					checkThread();
					try {
						if (f.isViewAvailable(param)) {
							list.add(new FactoryEntry(f, param));
						}
					} catch (Exception e) { // protect against the bad plugin
						LOG.log(Level.SEVERE, "", e);
					}
				}
				
				list.addAll(loadPlugins(projectNode));
				
				return list;
			} catch (InterruptedException e) {
				// An interrupt here returns an empty list instead of propagating, so run() goes on
				// to report success with no elements.
				return Collections.emptyList();
			}
		}
		
		/**
		 * Only plugins with at least one remote host are considered, and their factories are
		 * checked against a parameter that carries those hosts. Exceptions from the plugin model
		 * propagate, while a failing isViewAvailable is logged and skipped.
		 */
		private List<FactoryEntry> loadPlugins(ProjectNode projectNode) throws InterruptedException, OperationVetoException, CommandFailedException {
			final List<FactoryEntry> list = Lists.newArrayList();
			IntegratedSearchPluginModel pluginModel = IntegratedSearchPluginModel.create(projectNode);
			for(Class<? extends IntegratedSearchPlugin> plugin : pluginModel.getPlugins()) {
				checkThread();
				IntegratedSearchPlugin pluginImpl = pluginModel.getPlugin(plugin);
				Collection<RemoteHost> hosts = pluginModel.getRemoteHosts(plugin);
				if(!hosts.isEmpty()) {
					AvailableParameter param = new AvailableParameter(projectNode, hosts);
					for (InnerSearchViewFactory f : pluginImpl.getSearchFactories()) {
						try {
							if (f.isViewAvailable(param)) {
								list.add(new FactoryEntry(f, param));
							}
						} catch (Exception e) {// protect against the bad plugin
							LOG.log(Level.SEVERE, "", e);
						}
					}
				}
			}
			return list;
		}

		/**
		 * Reads the interrupt flag set by Tracker.cancel(true) without clearing it.
		 */
		private void checkThread() throws InterruptedException {
			if(Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
		}
	}
	
	/**
	 * Forward callback and set {@link #lastResult} in the GUI thread.
	 */
	class UiDelegateCallbackWrapper implements SearchViewLoaderCallback {
		private final SearchViewLoaderCallback inner;

		UiDelegateCallbackWrapper(SearchViewLoaderCallback inner) {
			if (inner == null) {
				throw new NullPointerException("inner");
			}
			this.inner = inner;
		}

		@Override
		public void success(final SearchViewLoaderResult result) {
			SwingTask.invokeLater(new Runnable() {
				@Override
				public void run() {
					inner.success(result);
					// Only success updates lastResult; canceled and failed keep the previous
					// result for the next load to reuse.
					lastResult = result;
				}
			});
		}

		@Override
		public void canceled() {
			SwingTask.invokeLater(new Runnable() {
				@Override
				public void run() {
					inner.canceled();
				}
			});
		}

		@Override
		public void failed(final Exception e) {
			SwingTask.invokeLater(new Runnable() {
				@Override
				public void run() {
					inner.failed(e);
				}
			});
		}

	}
}
