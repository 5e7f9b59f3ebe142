package net.lorrerel.JXDK;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A group of Cortex projects. Projects are held by weak references; a group may also
 * contain other project groups.
 */
public class ProjectGroup implements Iterable<ProjectNode> {
	/**
	 * Not synchronized, so concurrent no-argument constructors may produce duplicate default
	 * names.
	 */
	private static int uniqueNum = 0;
	/**
	 * Held weakly so the default group is collected once no caller keeps it; the next call then
	 * builds a fresh, empty one.
	 */
	private static Reference defaultGroupRef;
	private String name;
	/**
	 * Holds ProjectGroup instances directly and ProjectNode instances wrapped in WeakReference;
	 * the iterator and expungeUnused distinguish them by type.
	 */
	private ArrayList elements;
	private ReferenceQueue referenceQueue;

	/**
	 * Get the default project group. It is created on demand and only weakly retained.
	 */
	public static synchronized ProjectGroup getDefaultGroup() {
		ProjectGroup defaultGroup = (defaultGroupRef == null) ? null
				: (ProjectGroup)defaultGroupRef.get();
		if (defaultGroup == null) {
			defaultGroup = new ProjectGroup("default");
			defaultGroupRef = new WeakReference<>(defaultGroup);
		}
		return defaultGroup;
	}

	/**
	 * Instantiate a new project group with a default name.
	 */
	public ProjectGroup() {
		this("group-" + uniqueNum++);
	}

	/**
	 * Instantiate a new project group.
	 *
	 * @param name the name to use for the project group.
	 */
	public ProjectGroup(String name) {
		if (name == null) {
			throw new NullPointerException("name == null");
		}
		this.name = name;
		this.elements = new ArrayList();
		this.referenceQueue = new ReferenceQueue();
	}

	/**
	 * Add a project group into this project group.
	 */
	public synchronized void add(ProjectGroup group) {
		if (group == null) {
			throw new NullPointerException("group == null");
		}
		expungeUnused();
		elements.add(group);
	}

	/**
	 * Remove a project group from this project group.
	 */
	public synchronized void remove(ProjectGroup group) {
		expungeUnused();
		elements.remove(group);
	}

	/**
	 * Add a project into this project group.
	 */
	/*package*/ synchronized void add(ProjectNode project) {
		if (project == null) {
			throw new NullPointerException("project == null");
		}
		expungeUnused();
		// Registering with referenceQueue lets expungeUnused drop the wrapper once the project is
		// collected.
		elements.add(new WeakReference(project, referenceQueue));
	}

	/**
	 * Remove a project from this project group.
	 */
	/*package*/ synchronized void remove(ProjectNode project) {
		expungeUnused();
		// projects are stored wrapped in weak references
		for (Iterator i = elements.iterator(); i.hasNext();) {
			Object obj = i.next();
			// Compares by identity, and only the first matching reference is removed, so a project
			// added twice needs two removals.
			if (obj instanceof WeakReference && ((WeakReference)obj).get() == project) {
				i.remove();
				break;
			}
		}
	}

	/**
	 * Get a recursive enumeration of all projects in this group.
	 *
	 * @return an enumeration of all projects in this group.
	 */
	public Iterator<ProjectNode> iterator() {
		// The returned iterator walks live lists, so concurrent add or remove may raise
		// ConcurrentModificationException.
		synchronized (this) {
			expungeUnused();
		}
		return new RecursiveProjectEnumeration(this);
	}

	/**
	 * Get the name of a project group.
	 *
	 * @return a string containing the name of a project group
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get a String representation of this project group. This is the same as the project
	 * group's name.
	 *
	 * @return the name of this group
	 */
	@Override
	public String toString() {
		return getName();
	}

	private void expungeUnused() {
		Reference ref;
		// Removes references the collector has cleared, matching the exact WeakReference object
		// queued.
		while ((ref = referenceQueue.poll()) != null) {
			elements.remove(ref);
		}
		for (Iterator i = elements.iterator(); i.hasNext();) {
			Object obj = i.next();

			if (obj instanceof ProjectGroup) {
				ProjectGroup group = (ProjectGroup)obj;
				// Only a subgroup that its own purge leaves empty is dropped; one added empty stays,
				// since projects may be added to it later.
				int size = group.elements.size();
				synchronized (group) {
					group.expungeUnused();
				}
				if (size > 0 && group.elements.size() == 0) {
					i.remove();
				}
			}
		}
	}

	/**
	 * Depth-first walk over nested groups; stack slot 0 holds the iterator currently being read.
	 */
	private static class RecursiveProjectEnumeration implements Iterator<ProjectNode> {
		private ArrayList stack;
		private ProjectNode nextObject;

		public RecursiveProjectEnumeration(ProjectGroup g) {
			stack = new ArrayList();
			stack.add(g.elements.iterator());
			nextObject = findNext();
		}

		public boolean hasMoreElements() {
			return (nextObject != null);
		}

		public ProjectNode next() {
			return nextElement();
		}

		public boolean hasNext() {
			return hasMoreElements();
		}

		public ProjectNode nextElement() {
			if (nextObject == null) {
				throw new NoSuchElementException();
			}
			ProjectNode oldNext = nextObject;
			nextObject = findNext();
			return oldNext;
		}

		public void remove() {
			throw new UnsupportedOperationException(JXDKLocalization.getInstance().getString
					("net.lorrerel.JXDK.ProjectGroup.remove.errorMessage"));
		}

		private ProjectNode findNext() {
			if (stack.isEmpty()) {
				return null;
			}
			Iterator e = (Iterator)stack.get(0);
			while (true) {
				// Exhausted iterators are popped until one with elements remains; an empty stack
				// ends the walk.
				while (!e.hasNext()) {
					stack.remove(0);
					if (stack.isEmpty()) {
						return null;
					}
					e = (Iterator)stack.get(0);
				}
				Object element = e.next();

				if (element instanceof WeakReference) {
					ProjectNode projectNode = (ProjectNode)((WeakReference)element).get();

					// Cleared references are skipped rather than returned as null, since null
					// means the walk is over.
					if (projectNode != null) {
						return projectNode;
					}
				} else {
					e = ((ProjectGroup)element).elements.iterator();
					// Pushing the subgroup iterator in front makes its projects come before the
					// parent's remaining elements.
					stack.add(0, e);
				}
			}
		}
	}
}
