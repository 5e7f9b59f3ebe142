/*
 * Stands in for the workgroup server's project maintenance commands and object statistics: the
 * checks the admin client's maintenance tasks run on a project (link consistency, invalid
 * dependencies, duplicated locators, lost master and file mobs, the assigned roles table), the
 * immediate consistency check and the per-type object counts of its project info, each computed
 * on the store's items of the session's project. Results go back in blocks of the size the
 * request asks for, the rest kept under an iterator handle until the client fetches it.
 */
package workgroupserver;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.lorrerel.JXDK.connection.ParamList;

final class Maintenance {

	/** The kinds of master mobs that lost ones are looked for, in the order they are reported. */
	static final List<String> MOB_TYPES = List.of("subclip", "masterclip", "stereomasterclip", "stereosubclip", "sequence", "group", "effect",
			"motioneffect", "renderedeffect");
	/** The anonymous property kind of a clip's locators. */
	static final String LOCATORS = "0";
	static final String ITERATOR = "IteratorHandle";

	private final Store store;
	private final Ops ops;
	/** The blocks of a result not yet fetched, by iterator handle. */
	private final Map<String, Iterator<ParamList>> iterations = new HashMap<>();
	private int iterationIds;

	private Maintenance(Store store, Ops ops) {
		this.store = store;
		this.ops = ops;
	}

	static void register(Map<String, Ops.Op> table, Store store, Ops ops) {
		Maintenance m = new Maintenance(store, ops);
		table.put("NxNServer_VerifyLinkConsistency", m.blocks(m::verifyLinks));
		table.put("NxNServer_CleanupInvalidDependencies", m::cleanupDependencies);
		table.put("NxNServer_RemoveDuplicatedLocators", m.blocks(m::removeDuplicatedLocators));
		table.put("NxNServer_RecoverLostMasterMobs", m.blocks(m::recoverLostMasterMobs));
		table.put("NxNServer_DeleteLostFileMobs", m.blocks(m::deleteLostFileMobs));
		table.put("NxNServer_ValidateAssignedRolesTable", m.blocks(m::validateAssignedRoles));
		table.put("NxNServer_GetDbObjectStats", (c, in) -> new ParamList().set("Stats", m.stats(c)));
		table.put("NxNServer_ValidateProject", m.blocks(m::validateProject));
	}

	/** One computation of a block result. */
	interface Blocks {
		List<ParamList> run(Ops.Ctx c, ParamList in) throws Exception;
	}

	/**
	 * An opcode that computes its whole result at the first call (empty iterator handle) and hands
	 * it out a block a call; a block with more to come names the iterator handle to fetch it with.
	 */
	private Ops.Op blocks(Blocks job) {
		return (c, in) -> {
			String handle = in.get(ITERATOR) == null ? "" : in.getString(ITERATOR);
			Iterator<ParamList> it = handle.isEmpty() ? job.run(c, in).iterator() : iterations.remove(handle);
			if (it == null || !it.hasNext()) {
				throw new Ops.Fail(Ops.E_NOTFOUND, "No such iteration: " + handle);
			}
			ParamList block = it.next();
			if (it.hasNext()) {
				String next = Integer.toString(++iterationIds);
				iterations.put(next, it);
				block.set(ITERATOR, next);
			}
			return block;
		};
	}

	/** The objects of a project: its tree, with the shared users folder. */
	static List<Store.Obj> items(Store.Obj project) {
		List<Store.Obj> items = new ArrayList<>();
		Set<Store.Obj> seen = Collections.newSetFromMap(new IdentityHashMap<>());
		Deque<Store.Obj> todo = new ArrayDeque<>(List.of(project));
		while (!todo.isEmpty()) {
			Store.Obj o = todo.pop();
			if (seen.add(o)) {
				items.add(o);
				todo.addAll(o.children);
			}
		}
		return items;
	}

	private static Store.Obj buckets(Ops.Ctx c) {
		return c.s.project.child("System").child("Buckets");
	}

	/** The name, or the first free "name (n)", in folder. */
	private static String unique(Store.Obj folder, String name) {
		String n = name;
		for (int i = 2; folder.child(n) != null; i++) {
			n = name + " (" + i + ")";
		}
		return n;
	}

	private static boolean isFileMob(Store.Obj o) {
		return "filemob".equals(o.mime);
	}

	/** The list split into blocks of at most size entries; an empty list gives one empty block. */
	private static <T> List<List<T>> chunks(List<T> list, int size) {
		List<List<T>> chunks = new ArrayList<>();
		for (int i = 0; i < list.size(); i += Math.max(size, 1)) {
			chunks.add(list.subList(i, Math.min(list.size(), i + Math.max(size, 1))));
		}
		if (chunks.isEmpty()) {
			chunks.add(List.of());
		}
		return chunks;
	}

	private static int max(ParamList in, String name) throws Exception {
		return in.get(name) == null ? 100 : in.getInt(name);
	}

	private ParamList handles(Ops.Ctx c, String entry, List<Store.Obj> objects) {
		ParamList list = new ParamList();
		for (Store.Obj o : objects) {
			list.add(entry, ops.handle(c, o));
		}
		return list;
	}

	/**
	 * Links whose target is gone are broken; with DoFix they are removed. Each link has two sides,
	 * so the removed (or, checking only, found) entries are twice the broken links.
	 */
	private List<ParamList> verifyLinks(Ops.Ctx c, ParamList in) throws Exception {
		List<Store.Obj> links = new ArrayList<>(), broken = new ArrayList<>();
		for (Store.Obj o : items(c.s.project)) {
			if ((o.flags & Store.LINK) != 0 && o.target != null) {
				links.add(o);
				if (!store.objects.containsKey(o.target.id)) {
					broken.add(o);
				}
			}
		}
		List<ParamList> blocks = new ArrayList<>();
		int done = 0;
		for (List<Store.Obj> chunk : chunks(broken, max(in, "MaxOut"))) {
			ParamList paths = new ParamList();
			for (Store.Obj l : chunk) {
				paths.add("LinkBroken", l.path());
				if (in.getBoolean("DoFix")) {
					store.remove(l);
				}
			}
			done += chunk.size();
			blocks.add(new ParamList().set("TotalProccessed", links.size()).set("LinkBrokenCount", chunk.size()).set("LinksBroken", paths)
					.set("Removed", 2 * done));
		}
		return blocks;
	}

	/**
	 * The dependencies of the master mobs: on the master mobs they use and on their file mobs. One
	 * naming a mob that is gone is invalid; with DoCleanup it is removed.
	 */
	private ParamList cleanupDependencies(Ops.Ctx c, ParamList in) throws Exception {
		Store.Obj buckets = buckets(c);
		int processed = 0, invalid = 0;
		for (Store.Obj m : new ArrayList<>(buckets.children)) {
			if (!isFileMob(m)) {
				for (List<String> ids : List.of(m.dependencies, m.fileMobs)) {
					boolean fileMobs = ids == m.fileMobs;
					for (String id : new ArrayList<>(ids)) {
						processed++;
						Store.Obj t = buckets.child(id);
						if (t == null || isFileMob(t) != fileMobs) {
							invalid++;
							if (in.getBoolean("DoCleanup")) {
								ids.remove(id);
							}
						}
					}
				}
			}
		}
		return new ParamList().set("Proccessed", processed).set("Removed", invalid);
	}

	/** A locator that a clip holds once more with the same value is a duplicate; with DoRemove it is removed. */
	private List<ParamList> removeDuplicatedLocators(Ops.Ctx c, ParamList in) throws Exception {
		int processed = 0;
		List<Store.Obj> found = new ArrayList<>();
		for (Store.Obj o : items(c.s.project)) {
			Map<Integer, String> locators = o.anon.getOrDefault(LOCATORS, Map.of());
			Set<String> values = new LinkedHashSet<>();
			for (Map.Entry<Integer, String> l : new ArrayList<>(locators.entrySet())) {
				processed++;
				if (!values.add(l.getValue())) {
					found.add(o);
					if (in.getBoolean("DoRemove")) {
						locators.remove(l.getKey());
					}
				}
			}
		}
		List<ParamList> blocks = new ArrayList<>();
		int done = 0;
		for (List<Store.Obj> chunk : chunks(found, max(in, "MaxOut"))) {
			done += chunk.size();
			blocks.add(new ParamList().set("Proccessed", processed).set("HandleCount", chunk.size()).set("MobHandles", handles(c, "MobHandle", chunk))
					.set("Fixed", in.getBoolean("DoRemove") ? done : 0));
		}
		return blocks;
	}

	/**
	 * A master mob that no link points at (the recycle bin's included) is lost; with DoRecover it
	 * gets a link in the project's root folder, owned by the user. Reported kind by kind.
	 */
	private List<ParamList> recoverLostMasterMobs(Ops.Ctx c, ParamList in) throws Exception {
		Map<String, List<Store.Obj>> lost = new TreeMap<>();
		Set<Store.Obj> linked = Collections.newSetFromMap(new IdentityHashMap<>());
		for (Store.Obj o : store.objects.values()) {
			if (o.target != null) {
				linked.add(o.target);
			}
		}
		for (Store.Obj m : buckets(c).children) {
			if (MOB_TYPES.contains(m.mime) && !linked.contains(m)) {
				lost.computeIfAbsent(m.mime, k -> new ArrayList<>()).add(m);
			}
		}
		List<ParamList> blocks = new ArrayList<>();
		for (String type : MOB_TYPES) {
			List<Store.Obj> mobs = lost.getOrDefault(type, List.of());
			int done = 0;
			for (List<Store.Obj> chunk : chunks(mobs, max(in, "MaxOut"))) {
				for (Store.Obj m : in.getBoolean("DoRecover") ? chunk : List.<Store.Obj>of()) {
					Store.Obj link = store.create(c.s.project, unique(c.s.project, m.name), Store.VIRTUAL | Store.LINK, "Share");
					link.target = m;
					link.props.put("NxNServer_AuthOwner", c.s.user.name);
				}
				done += chunk.size();
				blocks.add(new ParamList().set("Operation", 1).set("CurrentMimetype", type).set("Total", mobs.size()).set("Proccessed", done)
						.set("LostMasterMobCount", chunk.size()).set("LostMasterMobs", handles(c, "LostMasterMob", chunk)));
			}
		}
		return blocks;
	}

	/**
	 * A file mob that no master mob lists is lost. The first block tells how many were found, the
	 * next ones each one's path and its media (the file its locator names), which DeleteMedia
	 * deletes; DeleteFileMobs removes the file mob.
	 */
	private List<ParamList> deleteLostFileMobs(Ops.Ctx c, ParamList in) throws Exception {
		Set<String> used = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		List<Store.Obj> lost = new ArrayList<>();
		for (Store.Obj m : buckets(c).children) {
			used.addAll(m.fileMobs);
		}
		for (Store.Obj fm : buckets(c).children) {
			if (isFileMob(fm) && !used.contains(fm.name)) {
				lost.add(fm);
			}
		}
		List<ParamList> blocks = new ArrayList<>();
		blocks.add(new ParamList().set("Total", lost.size()).set("Proccessed", 0).set("LostFileMobCount", 0));
		int done = 0;
		for (List<Store.Obj> chunk : lost.isEmpty() ? List.<List<Store.Obj>>of() : chunks(lost, max(in, "MaxOut"))) {
			ParamList mobs = new ParamList();
			for (Store.Obj fm : chunk) {
				String media = fm.props.getOrDefault(Ops.LOCATOR, "");
				int mediaError = 0;
				if (in.getBoolean("DeleteMedia")) {
					// the system error codes: file not found, access denied
					mediaError = !new File(media).isFile() ? 2 : new File(media).delete() ? 0 : 5;
				}
				mobs.add("LostFileMob", fm.path()).add("LostFileMobError", 0).add("Media", media).add("MediaError", mediaError);
				if (in.getBoolean("DeleteFileMobs")) {
					store.remove(fm);
				}
			}
			done += chunk.size();
			blocks.add(new ParamList().set("Total", lost.size()).set("Proccessed", done).set("LostFileMobCount", chunk.size()).set("LostFileMobs", mobs));
		}
		return blocks;
	}

	/**
	 * A role assignment on an object of the project whose object, user or group, or role is gone,
	 * or that repeats an earlier one, is invalid; with DoRemove it is removed.
	 */
	private List<ParamList> validateAssignedRoles(Ops.Ctx c, ParamList in) throws Exception {
		List<Store.Assignment> table = new ArrayList<>();
		for (Store.Assignment a : store.assignments) {
			if (a.object.project() == c.s.project) {
				table.add(a);
			}
		}
		List<ParamList> blocks = new ArrayList<>();
		Set<List<Store.Obj>> seen = new HashSet<>();
		int processed = 0, invalid = 0;
		for (List<Store.Assignment> chunk : chunks(table, max(in, "MaxPerIteration"))) {
			for (Store.Assignment a : chunk) {
				processed++;
				boolean gone = !store.objects.containsKey(a.object.id) || !store.objects.containsKey(a.who.id) || !store.objects.containsKey(a.role.id);
				if (!seen.add(List.of(a.object, a.who, a.role)) || gone) {
					invalid++;
					if (in.getBoolean("DoRemove")) {
						store.assignments.remove(a);
					}
				}
			}
			blocks.add(new ParamList().set("Proccessed", processed).set("Removed", invalid));
		}
		return blocks;
	}

	/**
	 * The consistency check: every object of the project is checked, with CheckServerPaths also the
	 * server file of each version of its files. The log tells of each missing file and ends with
	 * the numbers checked and missing.
	 */
	private List<ParamList> validateProject(Ops.Ctx c, ParamList in) throws Exception {
		List<Store.Obj> items = items(c.s.project);
		List<ParamList> blocks = new ArrayList<>();
		int files = 0, missing = 0;
		for (List<Store.Obj> chunk : chunks(items, max(in, "MaxOut"))) {
			StringBuilder log = new StringBuilder();
			for (Store.Obj o : in.get("CheckServerPaths") != null && in.getBoolean("CheckServerPaths") ? chunk : List.<Store.Obj>of()) {
				for (Store.Obj v : o.versions.isEmpty() && o.content != null ? List.of(o) : o.versions) {
					files++;
					if (!v.content.isFile()) {
						missing++;
						log.append("Missing server file of ").append(o.path()).append(": ").append(v.content).append('\n');
					}
				}
			}
			blocks.add(new ParamList().set("Log", log.toString()));
		}
		blocks.get(blocks.size() - 1).set("Log", blocks.get(blocks.size() - 1).getString("Log") + items.size() + " objects checked, "
				+ files + " server files checked, " + missing + " missing.\n");
		return blocks;
	}

	/** The project's object count, its files' version count, the object count of each mime type and that of its plain files. */
	private String stats(Ops.Ctx c) {
		List<Store.Obj> items = items(c.s.project);
		int versions = 0;
		Map<String, Integer> types = new TreeMap<>();
		for (Store.Obj o : items) {
			versions += o.versions.size();
			types.merge(o.mime.toLowerCase(), 1, Integer::sum);
			if (o.content != null) {
				// a plain file with content of its own, as an imported one
				types.merge("filesystemobjects", 1, Integer::sum);
			}
		}
		StringBuilder xml = new StringBuilder("<stats><objects>").append(items.size()).append("</objects><versions>").append(versions).append("</versions>");
		for (Map.Entry<String, Integer> t : types.entrySet()) {
			xml.append("<mimetype type=\"").append(Ops.xml(t.getKey())).append("\">").append(t.getValue()).append("</mimetype>");
		}
		return xml.append("</stats>").toString();
	}
}
