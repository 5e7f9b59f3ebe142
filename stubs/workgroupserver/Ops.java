/*
 * Stands in for the workgroup server's command processor: the table of opcodes the clients'
 * jobs send, each computing its result from the in-memory store. Opcodes not in the table are
 * answered with the protocol's "not implemented" error naming them.
 */
package workgroupserver;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.connection.AbHandle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ParamObject;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.ProjectList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.platform.PlatformFile;

final class Ops {

	static final int E_FAIL = -2147467259, E_NOTIMPL = -2147467263, E_NOTFOUND = -1986461632,
			E_AUTH = -1986461392, E_SESSION = -1986461390, E_PROPERTY_NOT_SET = -1986461615,
			E_CHECKED_OUT_BY_ME = -1986461366, E_CHECKED_OUT_BY_OTHER = -1986461372, E_RESERVED = -1986461279,
			E_HAS_REFERENCES = -1986461274, E_PARENT_DELETED = -1986461539, E_SERVER_LOCKED = -1986461338,
			E_EXCLUSIVE_ACCESS = -1986461311;
	static final String VERSION = "10.0.0.0";
	static final String GUID = "CMS_NS_Property_Project_GUID";
	static final String UAPS = "UAPList";
	/** A user's or group's description, as the clients read it. */
	static final String UM_DESCRIPTION = "NxNServer_UMUserOrGroupDescription";
	static final String RECIPIENTS = PropertyKey.MESSAGERECIPIENTS_DIRECT.getPropertyName();
	static final String ATTACHMENTS = "NxNServer_MessageAttachments";
	/** The usages of a master mob's dependencies: on the master mobs it uses, and on its file mobs. */
	static final String ABSTRACT = "Abstract_Mob_Dependency", PHYSICAL = "Physical_Mob_Dependency";
	/** The flags of a registered property, and their bits. */
	static final String PROP_FLAGS = "NxNServer_PropFlags";
	static final int PROPFLAG_SYSTEM = 1, PROPFLAG_USER = 4, PROPFLAG_STREAMED = 0x10, PROPFLAG_READONLY = 0x20;
	/** A file mob's media file, and the file mobs a master clip's published media holds. */
	static final String LOCATOR = PropertyKey.INTERPLAY_PROPERTY_SYSTEM_PREFIX + ".UNCPath", PUBLISHED = "PublishedFileMobs";
	/** A clip's head frame, the preview the preview service serves. */
	static final String HEADFRAME = AvPropertyKeys.HEADFRAME_FORWARD_TO_TARGET.getPropertyName();

	/** A command's failure: the protocol's error code and message. */
	static final class Fail extends Exception {
		final int code;
		final ParamList out;

		Fail(int code, String message) {
			this(code, message, new ParamList());
		}

		Fail(int code, String message, ParamList out) {
			super(message);
			this.code = code;
			this.out = out;
		}
	}

	/** One opcode: computes the out parameters from the in parameters and the store. */
	interface Op {
		ParamList run(Ctx c, ParamList in) throws Exception;
	}

	/** What a command runs against: its session, the object it names and the server's address. */
	static final class Ctx {
		Store.Session s;
		Store.Obj obj;
		String base;
	}

	/** The session user of a guest logon. */
	private static final Store.Obj GUEST = new Store.Obj(0, null, "", 0, "UserEntry");
	private final Store store;
	private final Map<String, Op> table = new HashMap<>();
	private int clientHandles;
	private long labelIds;

	Ops(Store store) {
		this.store = store;
		table.put("GetSecurityInfo", (c, in) -> out("EncryptionInfo", props("method", UserAuthentification.METHOD_NXNCRYPT)));
		table.put("Logon", this::logon);
		table.put("Logoff", (c, in) -> {
			c.s.user = null;
			c.s.project = null;
			return new ParamList();
		});
		table.put("EnumAllProjects", (c, in) -> {
			ProjectList list = new ProjectList();
			for (Store.Obj p : store.projects.values()) {
				if (!p.name.equals(Store.CENTRAL_PROJECT)) {
					list.add(new Project(null, "", p.name, p.props.getOrDefault("Description", "")));
				}
			}
			return out("ProjectList", list);
		});
		table.put("CreateProject", (c, in) -> {
			String path = in.getString("ProjectName");
			String name = new File(path.replace('\\', '/')).getName().replaceFirst("\\.pro$", "");
			if (store.projects.containsKey(name)) {
				throw new Fail(E_FAIL, "Project already exists: " + name);
			}
			Store.Obj p = store.createProject(name, in.get("ProjectDescription") == null ? "" : in.getString("ProjectDescription"));
			// ProjectName is the project file's path, or a bare name for the default location.
			if (!path.equals(name)) {
				p.props.put(Store.PATH, path);
			}
			if (in.get("DatabaseFolderPath") != null) {
				p.props.put(Store.DATABASE, in.getString("DatabaseFolderPath"));
			}
			return new ParamList();
		});
		table.put("GetProp", (c, in) -> {
			PropertyList res = new PropertyList();
			for (PropertyKey k : ((PropertyList) in.getRequired("PropertyList")).keySet()) {
				// This server is its own central server, holding the central project.
				String v = serverProperty(c, k.getPropertyName());
				if (v != null) {
					res.put(k, v);
				}
			}
			return out("PropertyList", res);
		});
		table.put("SetProp", (c, in) -> {
			PropertyList pl = (PropertyList) in.getRequired("PropertyList");
			for (PropertyKey k : pl.keySet()) {
				store.serverProps.put(k.getPropertyName(), String.valueOf(pl.get(k)));
			}
			return new ParamList();
		});
		table.put("NxNServer_GetPropEx", (c, in) -> {
			Store.Obj p = project(in.getString("Database"));
			String v = p.props.get(in.getString("Property"));
			if (in.getString("Property").equals("NXN_SERVER_PROPERTY_CCS_GUID")) {
				// Every project belongs to this server, its own central server.
				v = guid(store.projects.get(Store.CENTRAL_PROJECT));
			}
			if (in.getString("Property").equals("_LoggedOnUsersEx")) {
				List<String> users = new ArrayList<>();
				for (Store.Session s : store.sessions.values()) {
					if (s.user != null && s.project == p) {
						users.add("UserName=" + s.user.name + "|MachineName=" + s.clientHost + "|LogonTime=" + s.logonTime / 1000 + "|LicenseClass=" + s.licenseClass);
					}
				}
				v = String.join("$", users);
			}
			return v == null ? new ParamList() : out("Value", v);
		});
		table.put("NxNServer_SetPropEx", (c, in) -> {
			// A backup type set as _DoBackupNow starts a backup of the project of that type.
			if (in.getString("Property").equals("_DoBackupNow")) {
				Backup.start(store, project(in.getString("Database")), in.getString("Value"));
			} else {
				project(in.getString("Database")).props.put(in.getString("Property"), in.getString("Value"));
			}
			return new ParamList();
		});
		// A project lock keeps other users from logging on to the project until unlocked or timed out.
		table.put("LockProject", (c, in) -> {
			Store.Obj p = project(in.getString("ProjectName"));
			p.props.put("_LockTime", Long.toString(Store.now() / 1000));
			p.props.put("_LockUser", in.getString("Username"));
			p.props.put("_LockComment", in.get("Comment") == null ? "" : in.getString("Comment"));
			p.props.put("_LockTimeout", in.get("LockTimeOut") == null ? "0" : in.getString("LockTimeOut"));
			return new ParamList();
		});
		table.put("UnlockProject", (c, in) -> {
			project(in.getString("ProjectName")).props.keySet().removeIf(k -> k.startsWith("_Lock"));
			return new ParamList();
		});
		table.put("NxNServer_GetProjectLockInfo", (c, in) -> {
			Store.Obj p = project(in.getString("Name"));
			return lockedBy(p) == null ? out("Locktime", 0) : new ParamList().set("Locktime", p.props.get("_LockTime"))
					.set("User", p.props.get("_LockUser")).set("Comment", p.props.get("_LockComment")).set("Timeout", p.props.get("_LockTimeout"));
		});
		table.put("SetLicenseKey", (c, in) -> {
			throw new Fail(E_FAIL, "The licence key was refused");
		});
		table.put("NegotiateCapabilities", (c, in) -> new ParamList().set("SupportsJMDK4_5", true).set("UsersInMultipleGroups", true)
				.set("LinkRedirectionFlags", true).set("EnumPropViaPropReg", true).set("DiskAAFolderCapable", true)
				.set("ExclusiveAccessCapable", true).set("UserTreeValidationCapable", true).set("SetFileMobInfoWithDependencyCapable", true)
				.set("AssignedRolesValidationCapable", true).set("GetDbObjectStatsCommand", true).set("AAExplicitServerPreviewOnly", true)
				.set("DoBackupNowCapable", true));
		table.put("_RecentProjectAdd", (c, in) -> {
			String path = in.getString("ProjectPath");
			// Only a project this server holds, deactivated, is activated again.
			Store.Obj p = store.removedProjects.remove(path);
			if (p == null) {
				throw new Fail(E_FAIL, "No project at " + path);
			}
			p.props.put(Store.PATH, path);
			store.projects.put(p.name, p);
			return new ParamList();
		});
		table.put("_RecentProjectRemove", (c, in) -> {
			for (Store.Obj p : new ArrayList<>(store.projects.values())) {
				if (p.props.get(Store.PATH).equalsIgnoreCase(in.getString("ProjectPath")) && !p.name.equals(Store.CENTRAL_PROJECT)) {
					store.projects.remove(p.name);
					store.removedProjects.put(p.props.get(Store.PATH), p);
				}
			}
			return new ParamList();
		});
		table.put("FindObjectsByNames", (c, in) -> {
			ParamList out = new ParamList();
			for (Object name : in.getAll("Name")) {
				List<Store.Obj> hits = new ArrayList<>();
				for (Store.Obj o : store.objects.values()) {
					for (Store.Obj p = o.parent; p != null && (o.flags & Store.SYSTEM) == 0 && !inBin(o) && o.name.equalsIgnoreCase(name.toString()); p = p.parent) {
						if (p == c.obj) {
							hits.add(o);
							break;
						}
					}
				}
				out.set(name.toString(), list(c, new ParamList(), hits).get("ObjectList"));
			}
			return out.set("WereInvisible", false);
		});
		// The folders above the object (below the project, which every user reads) that the listings leave out for the user or group.
		table.put("NxNServer_IsObjectBrowseable", (c, in) -> {
			Store.Obj who = userOrGroup(in.getString("UserOrGroupName"));
			ParamList invisibles = new ParamList();
			Set<Store.Obj> special = specialFolderPaths(who);
			for (Store.Obj n = c.obj.parent; n != null && n.parent != null; n = n.parent) {
				if (!readable(who, n) && !special.contains(n)) {
					invisibles.add("Object", handle(c, n));
				}
			}
			int count = invisibles.getAll("Object").size();
			return new ParamList().set("FullyBrowseable", String.valueOf(count == 0)).set("Count", count).set("Invisibles", invisibles);
		});
		table.put("NxNServer_AssignSpecialVisibility", (c, in) -> {
			Store.Obj u = master(obj(c, in.getString("User")));
			if (!c.obj.visibleTo.contains(u)) {
				c.obj.visibleTo.add(u);
			}
			return new ParamList();
		});
		table.put("NxNServer_RemoveSpecialVisibility", (c, in) -> {
			c.obj.visibleTo.remove(master(obj(c, in.getString("User"))));
			return new ParamList();
		});
		table.put("NxNServer_EnumSpecialVisibility", (c, in) -> {
			ParamList out = new ParamList();
			for (Store.Obj o : store.objects.values()) {
				for (Store.Obj u : o.project() == c.s.project ? o.visibleTo : List.<Store.Obj>of()) {
					out.add("Entry", new ParamList().set("Object", handle(c, o)).set("User", handle(c, u)));
				}
			}
			return out;
		});
		table.put("NxNServer_WgsCreateContainerReservation", (c, in) -> {
			c.obj.reservations.put(obj(c, in.getString("User")), in.getLong("Duration") == -1 ? "-1" : in.getString("Absolute"));
			return new ParamList();
		});
		table.put("NxNServer_WgsRemoveContainerReservation", (c, in) -> {
			if (in.get("User") == null) {
				c.obj.reservations.clear();
			} else {
				c.obj.reservations.remove(obj(c, in.getString("User")));
			}
			return new ParamList();
		});
		// The reservations of the folder and, inherited, of the folders above it, in one block.
		table.put("NxNServer_WgsEnumContainerReservations", (c, in) -> {
			ParamList r = new ParamList();
			int count = 0;
			for (Store.Obj o = c.obj; o != null; o = in.getBoolean("Inherited") ? o.parent : null) {
				for (Map.Entry<Store.Obj, String> e : o.reservations.entrySet()) {
					r.add("Container", handle(c, o)).add("User", handle(c, e.getKey())).add("Expiration", e.getValue());
					count++;
				}
			}
			return new ParamList().set("Count", count).set("Reservations", r);
		});
		// The dependencies the store keeps are those of master mobs: abstract ones on the master mobs it uses, physical ones
		// on its file mobs; type 3 the mobs it depends on, 4 the mobs depending on it.
		table.put("EnumDependencies", (c, in) -> {
			String[] m = in.getString("SourceMoniker").split("\\|", -1);
			Store.Obj mob = obj(c, "h" + m[3]);
			mob = mob.target != null ? mob.target : mob;
			boolean forward = in.getString("DependencyType").equals("3"), backward = in.getString("DependencyType").equals("4");
			String usage = in.get("DependencyUsage") == null ? null : in.getString("DependencyUsage");
			Map<Store.Obj, String> deps = new java.util.LinkedHashMap<>();
			List<String> ids = usage != null && !usage.equals(ABSTRACT) ? List.of() : forward ? mob.dependencies : backward ? usedBy(c, mob) : List.of();
			for (String id : ids) {
				Store.Obj t = masterMob(c, id);
				if (t != null) {
					deps.put(t, ABSTRACT);
				}
			}
			for (Store.Obj t : usage == null || usage.equals(PHYSICAL) ? buckets(c).children : List.<Store.Obj>of()) {
				if (forward ? "filemob".equals(t.mime) && mob.fileMobs.contains(t.name) : backward && t.fileMobs.contains(mob.name)) {
					deps.put(t, PHYSICAL);
				}
			}
			ParamObjectList targets = new ParamObjectList();
			for (Map.Entry<Store.Obj, String> d : deps.entrySet()) {
				PropertyList pl = new PropertyList();
				pl.put(PropertyKey.get("TargetMoniker", PropertyKey.DIRECT), "1|" + m[1] + "|*|" + d.getKey().id + "|*");
				pl.put(PropertyKey.get("DependencyPayload", PropertyKey.DIRECT), "");
				pl.put(PropertyKey.get("DependencyUsage", PropertyKey.DIRECT), d.getValue());
				targets.add(new ParamObject(AbHandle.valueOf(handle(c, d.getKey())), pl));
			}
			return new ParamList().set("TargetList", targets).set("StartHandle", "");
		});
		// Master mobs are the assets of System/Buckets named by their mob id; file mobs lie there too (mime "filemob").
		table.put("NxNServer_WgsGetMasterMobInfoBulk", (c, in) -> {
			ParamList mobs = new ParamList();
			for (Object o : entries(in, "MasterMobList", "MasterMob")) {
				ParamList m = (ParamList) o;
				Store.Obj target = masterMob(c, m.getString("MobId"));
				ParamList r = new ParamList().set("MobId", m.getString("MobId"));
				if (target != null) {
					Store.Obj link = m.get("ParentHandle") == null ? null : link(obj(c, m.get("ParentHandle").toString()), target);
					r.set("TargetNode", handle(c, target)).set("TargetNodePropertyList", object(c, target, keys(in, "TargetNodePropertyList")).getPropertyList());
					if (link != null) {
						r.set("LinkNode", handle(c, link)).set("LinkNodePropertyList", object(c, link, keys(in, "LinkNodePropertyList")).getPropertyList());
					}
					r.set("FileMobList", new ParamList().addAll("FileMob", target.fileMobs));
					if (in.get("GetDependencies") != null && in.getBoolean("GetDependencies")) {
						r.set("AbstractForwardDependencyList", new ParamList().addAll("MobId", target.dependencies));
						r.set("AbstractBackwardDependencyList", new ParamList().addAll("MobId", usedBy(c, target)));
					}
					if (in.get("GetLinkNodeParents") != null && in.getBoolean("GetLinkNodeParents")) {
						ParamList parents = new ParamList();
						for (Store.Obj l : links(target)) {
							parents.add("Parent", handle(c, l.parent));
						}
						r.set("LinkNodeParentList", parents);
					}
					ParamList anon = new ParamList();
					for (Object a : entries(in, "AnonymousPropertyList", "AnonymousProperty")) {
						int h = ((ParamList) a).getInt("Handle"), id = ((ParamList) a).getInt("Id");
						for (Map.Entry<Integer, String> e : target.anon.getOrDefault(Integer.toString(h), Map.of()).entrySet()) {
							if (id == -1 || id == e.getKey()) {
								anon.add("AnonymousProperty", new ParamList().set("Handle", h).set("Id", e.getKey()).set("Value", e.getValue()));
							}
						}
					}
					r.set("AnonymousPropertyList", anon);
				}
				mobs.add("MasterMob", r);
			}
			return out("MasterMobList", mobs);
		});
		table.put("NxNServer_WgsSetMasterMobInfoBulk", (c, in) -> {
			ParamList mobs = new ParamList();
			for (Object o : entries(in, "MasterMobList", "MasterMob")) {
				ParamList m = (ParamList) o;
				String id = m.getString("MobId");
				Store.Obj target = masterMob(c, id);
				if (target == null) {
					target = store.create(buckets(c), id, Store.FILE | Store.ABSTRACT, m.get("MimeType") == null ? "unknown" : m.getString("MimeType"));
					target.props.put("Created By", c.s.user.name);
				} else if (m.get("MimeType") != null) {
					target.mime = m.getString("MimeType");
				}
				// A new master mob gets a link in the parent folder (none in its own folder), owned by the user.
				Store.Obj parent = m.get("ParentHandle") == null ? null : obj(c, m.get("ParentHandle").toString());
				Store.Obj link = parent == null || parent == target.parent ? null : link(parent, target);
				if (link == null && parent != null && parent != target.parent) {
					link = store.create(parent, unique(parent, id), Store.VIRTUAL | Store.LINK, "Share");
					link.target = target;
					link.props.put("NxNServer_AuthOwner", c.s.user.name);
				}
				// Forwarded properties are the master mob's, the others the link's (the mime type stays the link's "Share").
				for (Map.Entry<PropertyKey, Object> p : keys(m, "PropertyListUpdate").entrySet()) {
					if (!p.getKey().getPropertyName().equals("Mime Type")) {
						boolean forward = (p.getKey().getFlags() & PropertyKey.FORWARD_TO_TARGET) != 0;
						setProps(link == null || forward ? target : link, List.of(p));
					}
				}
				for (Object f : entries(m, "FileMobListUpdate", "FileMob")) {
					Store.Obj fm = fileMob(c, (ParamList) f);
					if (!target.fileMobs.contains(fm.name)) {
						target.fileMobs.add(fm.name);
					}
				}
				target.fileMobs.removeAll(strings(entries(m, "FileMobListRemove", "MobId")));
				target.dependencies.removeAll(strings(entries(m, "DependencyListUpdate", "MobId")));
				target.dependencies.addAll(strings(entries(m, "DependencyListUpdate", "MobId")));
				target.dependencies.removeAll(strings(entries(m, "DependencyListRemove", "MobId")));
				for (String change : new String[] {"Add", "Update", "Remove"}) {
					for (Object a : entries(m, "AnonymousPropertyList" + change, "AnonymousProperty")) {
						ParamList ap = (ParamList) a;
						Map<Integer, String> values = target.anon.computeIfAbsent(ap.getString("Handle"), k -> new java.util.TreeMap<>());
						int aid = change.equals("Add") ? store.nextAnonId++ : ap.getInt("Id");
						if (change.equals("Remove")) {
							values.keySet().removeIf(k -> aid == -1 || k == aid);
						} else {
							values.put(aid, ap.getString("Value"));
						}
					}
				}
				touch(c, target);
				publish(c, target);
				mobs.add("MasterMob", new ParamList().set("MobId", id).set("ReturnNode", handle(c, link != null ? link : target)));
			}
			return out("MasterMobList", mobs);
		});
		table.put("NxNServer_WgsGetFileMobInfoBulk", (c, in) -> {
			ParamList res = new ParamList();
			for (Object id : entries(in, "FileMobList", "MobId")) {
				Store.Obj fm = buckets(c).child(id.toString());
				ParamList r = new ParamList().set("MobId", id.toString());
				if (fm != null && "filemob".equals(fm.mime)) {
					r.set("Node", handle(c, fm)).set("PropertyList", object(c, fm, keys(in, "PropertyList")).getPropertyList());
				}
				res.add("FileMob", r);
			}
			return out("FileMobList", res);
		});
		table.put("NxNServer_WgsSetFileMobInfoBulk", (c, in) -> {
			ParamList res = new ParamList();
			for (Object f : entries(in, "FileMobList", "FileMob")) {
				Store.Obj fm = fileMob(c, (ParamList) f);
				res.add("FileMob", new ParamList().set("MobId", fm.name).set("Node", handle(c, fm)));
				for (Store.Obj m : new ArrayList<>(buckets(c).children)) {
					if (m.fileMobs.contains(fm.name)) {
						publish(c, m);
					}
				}
			}
			return out("FileMobList", res);
		});
		// The streaming server (this server's host, the RTSP port) and share of each published master mob given.
		table.put("NxNServer_WgGetServersSharesAndPathsForRefMovies", (c, in) -> {
			ParamList infos = new ParamList();
			for (Object h : entries(in, "Mobs", "MobHandle")) {
				Store.Obj mob = obj(c, h.toString());
				String media = (mob.target != null ? mob.target : mob).props.get(PropertyKey.REFERENCED_MEDIA.getPropertyName());
				if (media != null && new File(store.streams, media).isFile()) {
					infos.add("StreamingServer", streamingServer(c)).add("SharePath", share(c)).add("RefMovieRelativePath", media);
				}
			}
			return out("RefMovieInfos", infos);
		});
		table.put("NxNServer_WgGetRegisteredStreamingServers", (c, in) -> out("Servers", new ParamList().set("ServerName", streamingServer(c))
				.set("SharePath", share(c)).set("ServerState", 0).set("ShareState", 0).set("Id", 1)));
		// Purges a link (or, on the master mob, all its links) and the master mob once no link is left.
		table.put("NxNServer_WgsPurgeMasterMob", (c, in) -> {
			Store.Obj target = c.obj.target != null ? c.obj.target : c.obj;
			List<Store.Obj> left = c.obj == target ? new ArrayList<>() : links(target);
			left.remove(c.obj);
			int result = !store.objects.containsKey(target.id) ? E_NOTFOUND
					: lockedByOther(c, target) && !in.getBoolean("ForceLockedDeletion") ? E_RESERVED
					: left.isEmpty() && !usedBy(c, target).isEmpty() && !in.getBoolean("Override") ? E_HAS_REFERENCES : 0;
			if (result == 0 && !in.getBoolean("Preflight")) {
				if (left.isEmpty()) {
					links(target).forEach(store::remove);
					store.remove(target);
					target.fileMobs.clear();
					publish(c, target);
				} else {
					store.remove(c.obj);
				}
			}
			return out("Result", result);
		});
		// Deletes file mobs of a clip: each leaves the store and every master mob's list.
		table.put("NxNServer_WgsDeleteUnprotectedEssence", (c, in) -> {
			ParamList out = new ParamList();
			for (Object h : entries(in, "FileMobList", "FileMob")) {
				Store.Obj fm = store.objects.get(Long.parseLong(h.toString().replaceFirst("^h", "")));
				int result = fm == null ? E_NOTFOUND : lockedByOther(c, fm) && !in.getBoolean("ForceLockedDeletion") ? E_RESERVED : 0;
				if (result == 0 && !in.getBoolean("Preflight")) {
					for (Store.Obj m : new ArrayList<>(buckets(c).children)) {
						m.fileMobs.remove(fm.name);
						publish(c, m);
					}
					store.remove(fm);
				}
				out.add("Result", result);
			}
			return out;
		});
		table.put("GetProperty", (c, in) -> {
			PropertyList keys = (PropertyList) in.getRequired("PropertyList");
			ParamObjectList res = new ParamObjectList();
			Enumeration<ParamObject> e = ((ParamObjectList) in.getRequired("ObjectList")).elements();
			while (e.hasMoreElements()) {
				res.add(object(c, obj(c, e.nextElement().getHandle().toString()), keys));
			}
			return out("ObjectList", res);
		});
		table.put("EnumProperties", (c, in) -> {
			ParamObjectList res = new ParamObjectList();
			Store.Obj registry = c.s.project.child("System").child("Properties");
			for (Map.Entry<String, String> p : c.obj.props.entrySet()) {
				// A property the server keeps itself (none of the clients wrote it) is registered as a read-only system one.
				if (registry.child(p.getKey()) == null) {
					store.create(registry, p.getKey(), Store.SYSTEM, "Property").props.put(PROP_FLAGS, Integer.toString(PROPFLAG_SYSTEM | PROPFLAG_READONLY));
				}
				PropertyList pl = new PropertyList();
				pl.put(PropertyKey.NAME_DIRECT, p.getKey());
				pl.put(PropertyKey.VALUE_DIRECT, p.getValue());
				pl.put(PropertyKey.FLAGS_DIRECT, 0);
				pl.put(PropertyKey.DESCRIPTION_DIRECT, "");
				res.add(new ParamObject(AbHandle.valueOf(handle(c, c.obj)), pl));
			}
			return out("ObjectList", res);
		});
		table.put("SetProperty", (c, in) -> {
			Enumeration<ParamObject> e = ((ParamObjectList) in.getRequired("ObjectList")).elements();
			while (e.hasMoreElements()) {
				ParamObject po = e.nextElement();
				Store.Obj object = master(obj(c, po.getHandle().toString()));
				for (Map.Entry<PropertyKey, Object> p : po.getPropertyList().entrySet()) {
					// A forwarded property is written where it is read: on a link's target.
					Store.Obj o = (p.getKey().getFlags() & PropertyKey.FORWARD_TO_TARGET) != 0 && object.target != null ? object.target : object;
					if (p.getKey().getPropertyName().equals("Name") && p.getValue() != null) {
						o.name = p.getValue().toString();
					} else if (p.getValue() == null) {
						o.props.remove(p.getKey().getPropertyName());
					} else {
						o.props.put(p.getKey().getPropertyName(), p.getValue().toString());
						register(o, p.getKey().getPropertyName());
					}
				}
				touch(c, object);
			}
			return new ParamList();
		});
		// Resolves object monikers ("1|<project guid>|<branch>|<object handle>|<version or *>") to their objects.
		table.put("GetHandles", (c, in) -> {
			ParamObjectList res = new ParamObjectList();
			Enumeration<ParamObject> e = ((ParamObjectList) in.getRequired("ObjectList")).elements();
			while (e.hasMoreElements()) {
				String[] m = e.nextElement().getPropertyList().getString(PropertyKey.get("TargetMoniker", PropertyKey.DIRECT)).split("\\|", -1);
				res.add(object(c, obj(c, "h" + m[3] + (m[4].equals("*") ? "" : ":v" + m[4])), keys(in, "PropertyList")));
			}
			return out("ObjectList", res);
		});
		table.put("NxNServer_SetFreezeFlags", (c, in) -> {
			if (in.get("ChangeStructuralFrozen") != null && in.getBoolean("ChangeStructuralFrozen")) {
				c.obj.props.put("NxNServer_IsStructuralFrozen", Boolean.toString(in.getBoolean("StructureFreeze")));
			}
			if (in.get("ChangeContentFrozen") != null && in.getBoolean("ChangeContentFrozen")) {
				c.obj.props.put("NxNServer_IsContentFrozen", Boolean.toString(in.getBoolean("ContentFreeze")));
			}
			return new ParamList();
		});
		table.put("EnumObjects", (c, in) -> list(c, in, c.obj.children));
		table.put("EnumPins", (c, in) -> list(c, in, c.obj.labels));
		table.put("PinAdd", (c, in) -> {
			Store.Obj l = new Store.Obj(++labelIds, null, in.getString("Name"), 0, "Label");
			l.parent = c.obj;
			l.modified = in.get("Time") == null ? Store.now() : (in.getLong("Time") - 116444736000000000L) / 10000L;
			l.props.put("NxNVersionControl_Name", l.name);
			l.props.put("NxNVersionControl_User", c.s.user.name);
			l.props.put("NxNVersionControl_Flags", "0");
			l.props.put("NxNVersionControl_Comment", in.get("Comment") == null ? "" : in.getString("Comment"));
			c.obj.labels.add(l);
			return out("ObjectHandle", handle(c, l));
		});
		table.put("PinRemove", (c, in) -> {
			c.obj.parent.labels.remove(c.obj);
			return new ParamList();
		});
		// Makes the version's content the file's latest version again, unless it already is.
		table.put("Rollback", (c, in) -> {
			Store.Obj a = c.obj.parent;
			if (a == null || !a.versions.contains(c.obj)) {
				throw new Fail(E_FAIL, "Not a version: " + handle(c, c.obj));
			}
			checkNotLockedByOther(c, a);
			if (Files.mismatch(c.obj.content.toPath(), a.content.toPath()) == -1) {
				return out("VCIdentical", true);
			}
			File content = store.newContentFile();
			Files.copy(c.obj.content.toPath(), content.toPath(), StandardCopyOption.REPLACE_EXISTING);
			addVersion(c, a, content, in.get("Comment") == null ? "" : in.getString("Comment"), 3);
			return new ParamList().set("VCIdentical", false).set("ObjectHandle", handle(c, a.versions.get(a.versions.size() - 1)));
		});
		// Every listing is answered in one block, so no iteration is ever left open to cancel.
		table.put("CancelIteration", (c, in) -> new ParamList());
		table.put("GetObjectsByPath", (c, in) -> {
			ParamObjectList res = new ParamObjectList();
			for (Object p : ((ParamList) in.getRequired("PathList")).getAll("Path")) {
				Store.Obj o = c.obj;
				for (String part : p.toString().split("[/\\\\]")) {
					if (!part.isEmpty() && o != null) {
						o = o.child(part);
					}
				}
				if (o == null) {
					throw new Fail(E_NOTFOUND, "Object not found: " + p);
				}
				res.add(object(c, o, (PropertyList) in.getRequired("PropertyList")));
			}
			return out("ObjectList", res);
		});
		table.put("NewItem", (c, in) -> {
			String name = in.getString("Name");
			String flags = in.getString("Flags");
			boolean file = flags.contains("file");
			boolean asset = file && flags.contains("abstract");
			String mime = in.get("MimeType") != null ? in.getString("MimeType") : file ? Store.mimeOf(name) : "folder";
			// An asset lies in the project's buckets; the folder gets a link to it, owned by the user.
			Store.Obj parent = asset ? c.s.project.child("System").child("Buckets") : c.obj;
			checkRole(c, c.obj, "ReadWrite", "create items in");
			Store.Obj o = store.create(parent, unique(parent, name), (file ? Store.FILE : 0) | (flags.contains("abstract") ? Store.ABSTRACT : 0), mime);
			o.props.put("Created By", c.s.user.name);
			o.props.put("NxNServer_AuthOwner", c.s.user.name);
			if (file && !asset) {
				o.content = store.newContentFile();
			}
			if (asset) {
				// an asset shows the name it was given, which its entry in the buckets lacks when one of that name lies there
				o.props.put("NXN_Display_Name", name);
			}
			if (in.get("Comment") != null) {
				o.props.put("Comment", in.getString("Comment"));
			}
			if (in.get("PropertyList") instanceof PropertyList) {
				for (Map.Entry<PropertyKey, Object> p : ((PropertyList) in.get("PropertyList")).entrySet()) {
					// a mime type given as a property is the item's own (a workgroup folder's: workspace, catalog...)
					if (p.getKey().getPropertyName().equals("Mime Type")) {
						o.mime = String.valueOf(p.getValue());
						continue;
					}
					// a display name that is the name sent shows the name the item got, which differs when one of that name lies beside it
					boolean shown = !asset && p.getKey().getPropertyName().equals("NXN_Display_Name") && String.valueOf(p.getValue()).trim().equals(name);
					o.props.put(p.getKey().getPropertyName(), shown ? o.name : String.valueOf(p.getValue()));
					register(o, p.getKey().getPropertyName());
				}
			}
			if (asset) {
				Store.Obj link = store.create(c.obj, unique(c.obj, name), Store.VIRTUAL | Store.LINK, "Share");
				link.target = o;
				link.props.put("NxNServer_AuthOwner", c.s.user.name);
				o = link;
			}
			return out("ObjectHandle", handle(c, o));
		});
		table.put("Rename", (c, in) -> {
			String name = in.getString("Name");
			checkRole(c, c.obj, "ReadWrite", "rename");
			if (c.obj.parent != null && c.obj.parent.child(name) != null && c.obj.parent.child(name) != c.obj) {
				throw new Fail(E_FAIL, "An object named " + name + " already exists");
			}
			c.obj.name = name;
			c.obj.props.computeIfPresent("NXN_Display_Name", (k, v) -> name);
			touch(c, c.obj);
			return new ParamList();
		});
		table.put("Move", (c, in) -> {
			Store.Obj target = obj(c, in.getString("ParentHandle"));
			for (Store.Obj t = target; t != null; t = t.parent) {
				if (t == c.obj) {
					throw new Fail(E_FAIL, "Cannot move an object into itself");
				}
			}
			checkRole(c, c.obj, "ReadWrite", "move");
			checkRole(c, target, "ReadWrite", "move items into");
			move(c.obj, target);
			return new ParamList();
		});
		table.put("Copy", (c, in) -> {
			Store.Obj target = obj(c, in.getString("ParentHandle"));
			String name = in.get("Name") != null ? in.getString("Name") : c.obj.name;
			checkRole(c, target, "ReadWrite", "copy items into");
			return out("ObjectHandle", handle(c, store.copy(c.obj, target, unique(target, name), c.s.user.name)));
		});
		table.put("Delete", (c, in) -> {
			if (c.obj.parent == null || (c.obj.flags & Store.SYSTEM) != 0) {
				throw new Fail(E_FAIL, "System objects cannot be deleted");
			}
			checkNotLockedByOther(c, c.obj);
			checkRole(c, c.obj, "ReadWriteDelete", "delete");
			// Deleted objects keep their handle in the recycle bin, grouped by user and day.
			Store.Obj bin = c.s.project.child(Store.BIN);
			Store.Obj user = bin.child(c.s.user.name) != null ? bin.child(c.s.user.name) : store.create(bin, c.s.user.name, 0, "folder");
			String day = java.time.LocalDate.now().toString();
			Store.Obj to = user.child(day) != null ? user.child(day) : store.create(user, day, 0, "folder");
			c.obj.deletedFrom = c.obj.parent;
			c.obj.props.put("Delete_By", c.s.user.name);
			c.obj.props.put("Delete_Comment", in.get("Comment") == null ? "" : in.getString("Comment"));
			move(c.obj, to);
			return out("ParentHandle", handle(c, to));
		});
		table.put("UndoDelete", (c, in) -> {
			Store.Obj to = in.get("ParentHandle") != null ? obj(c, in.get("ParentHandle").toString()) : c.obj.deletedFrom;
			if (to == null || !store.objects.containsKey(to.id) || inBin(to)) {
				throw new Fail(E_PARENT_DELETED, "The folder of " + c.obj.name + " is deleted");
			}
			c.obj.props.remove("Delete_By");
			c.obj.props.remove("Delete_Comment");
			c.obj.deletedFrom = null;
			move(c.obj, to);
			return out("ParentHandle", handle(c, to));
		});
		// Removes an object (a deleted one, a message, application data) for good; on the recycle bin, all it holds.
		table.put("Destroy", (c, in) -> {
			if (c.obj.name.equals(Store.BIN) && c.obj.parent == c.s.project) {
				new ArrayList<>(c.obj.children).forEach(store::remove);
			} else if (!"Message".equals(c.obj.mime) && (c.obj.parent == null || (c.obj.flags & Store.SYSTEM) != 0)) {
				throw new Fail(E_FAIL, "System objects cannot be destroyed");
			} else {
				store.remove(c.obj);
			}
			return new ParamList();
		});
		table.put("EnumWorkingPaths", (c, in) -> {
			ParamObjectList res = new ParamObjectList();
			for (Store.Obj o : store.objects.values()) {
				String wp = o.project() == c.s.project ? o.workingPaths.get(c.s.user.name) : null;
				if (wp != null) {
					PropertyList pl = new PropertyList();
					pl.put(PropertyKey.get("BranchHandle", PropertyKey.DIRECT), "0");
					pl.put(PropertyKey.get("WorkingPath", PropertyKey.DIRECT), wp);
					res.add(new ParamObject(AbHandle.valueOf(handle(c, o)), pl));
				}
			}
			return out("ObjectList", res);
		});
		table.put("CheckOutPrepare", (c, in) -> {
			ParamList out = download(c, c.obj).set("MultipleCheckOutEnabled", false);
			String by = c.obj.props.get("Locked By");
			if (by != null) {
				out.set("LockedBy", by).set("LockedOn", c.obj.props.getOrDefault("Locked On", ""));
				boolean mine = by.equalsIgnoreCase(c.s.user.name);
				throw new Fail(mine ? E_CHECKED_OUT_BY_ME : E_CHECKED_OUT_BY_OTHER, c.obj.name + " is checked out by " + by, out);
			}
			return out;
		});
		table.put("CheckOut", (c, in) -> {
			checkNotLockedByOther(c, c.obj);
			c.obj.props.put("Locked By", c.s.user.name);
			c.obj.props.put("Locked By_All", c.s.user.name);
			// the computer of the session (its logon's ClientHostname) and the check-out time
			c.obj.props.put("Locked On", c.s.clientHost);
			c.obj.props.put("SCOT", Store.ticks(Store.now()));
			c.obj.props.put("CheckOutComment", in.get("Comment") == null ? "" : in.getString("Comment"));
			c.obj.props.put("CheckOutPath", in.get("CheckOutPath") != null ? in.getFile("CheckOutPath").toServerPath() : localPath(c, c.obj));
			return download(c, c.obj);
		});
		table.put("UndoCheckOutPrepare", (c, in) -> download(c, c.obj));
		table.put("UndoCheckOut", (c, in) -> {
			checkNotLockedByOther(c, c.obj);
			unlock(c.obj);
			return download(c, c.obj).set("ParentHandle", handle(c, c.obj.parent));
		});
		table.put("CheckInPrepare", (c, in) -> handover(c).set("FilesIdentical", false).set("VersionRequired", true));
		table.put("CheckIn", (c, in) -> {
			checkNotLockedByOther(c, c.obj);
			// Without an upload the content is unchanged and no version is made.
			if (in.get("HandoverURL") != null) {
				addVersion(c, c.obj, uploaded(in), in.get("Comment") == null ? "" : in.getString("Comment"), 2);
			}
			if (in.get("KeepCheckedOut") == null || !in.getBoolean("KeepCheckedOut")) {
				unlock(c.obj);
			}
			return new ParamList();
		});
		table.put("ImportPrepare", (c, in) -> handover(c));
		table.put("Import", (c, in) -> {
			String name = in.get("Name") != null ? in.getString("Name") : new File(in.getFile("LocalPath").toServerPath().replace('\\', '/')).getName();
			Store.Obj o = store.create(c.obj, unique(c.obj, name), Store.FILE, Store.mimeOf(name));
			o.props.put("Created By", c.s.user.name);
			addVersion(c, o, uploaded(in), in.get("Comment") == null ? "" : in.getString("Comment"), 1);
			return out("ObjectHandle", handle(c, o)).set("LocalPath", localPath(c, o));
		});
		table.put("GetLatest", (c, in) -> download(c, c.obj));
		table.put("GetVersionByTime", (c, in) -> {
			// The last version checked in at or before the time, or the first one.
			long millis = in.get("Time") == null ? Long.MAX_VALUE : (in.getLong("Time") - 116444736000000000L) / 10000L;
			Store.Obj v = c.obj.versions.isEmpty() ? c.obj : c.obj.versions.get(0);
			for (Store.Obj ver : c.obj.versions) {
				v = ver.created <= millis ? ver : v;
			}
			PropertyList keys = in.get("PropertyList") instanceof PropertyList ? (PropertyList) in.get("PropertyList") : new PropertyList();
			return download(c, v).set("ObjectHandle", handle(c, v)).set("PropertyList", object(c, v, keys).getPropertyList());
		});
		table.put("EnumVersions", (c, in) -> {
			List<Store.Obj> vs = new ArrayList<>(c.obj.versions);
			java.util.Collections.reverse(vs);
			return list(c, in, vs);
		});
		table.put("Find", (c, in) -> {
			List<Store.Obj> hits = new ArrayList<>();
			find(c, c.obj, in.get("SearchExpression") == null ? "" : in.getString("SearchExpression"), hits);
			return list(c, in, hits);
		});
		table.put("UmCreateUser", (c, in) -> {
			String name = in.getString("Name");
			if (store.user(name) != null) {
				throw new Fail(E_FAIL, "A user named " + name + " already exists");
			}
			// Every user lies in Everyone; created in another group, it gets an entry there standing for it.
			Store.Obj everyone = store.users.child("Everyone");
			Store.Obj u = store.create(everyone, name, Store.SYSTEM, "UserEntry");
			u.password = in.get("Password") == null ? "" : in.getString("Password");
			u.props.put(UM_DESCRIPTION, in.get("Description") == null ? "" : in.getString("Description"));
			u.props.put(UAPS, in.get("UAP") == null ? "NXN" : in.getString("UAP"));
			Store.Obj entry = u;
			if (c.obj != everyone) {
				entry = store.create(c.obj, name, u.flags, u.mime);
				entry.target = u;
			}
			return new ParamList().set("ObjectHandle", handle(c, entry)).set("MasterUser", handle(c, u));
		});
		// The authentication providers of a user ('|'-separated), and those the server offers.
		table.put("CMS_UserManagement_GetUAPs", (c, in) -> {
			ParamList out = new ParamList();
			for (String uap : master(c.obj).props.getOrDefault(UAPS, "NXN").split("\\|")) {
				if (!uap.isEmpty()) {
					out.add("UAP", uap);
				}
			}
			return out.set("NofResults", out.getCount("UAP"));
		});
		table.put("CMS_UserManagement_SetUAPs", (c, in) -> {
			master(c.obj).props.put(UAPS, in.getString("UAPList"));
			return new ParamList();
		});
		table.put("CMS_UserManagement_GetUAPInfo", (c, in) -> {
			ParamList out = new ParamList();
			for (Map.Entry<String, Boolean> p : store.providers.entrySet()) {
				out.add("UAP", new ParamList().set("Provider", p.getKey()).set("State", p.getValue()));
			}
			return out;
		});
		table.put("CMS_UserManagement_SetUAPState", (c, in) -> {
			if (!store.providers.containsKey(in.getString("UAPID"))) {
				throw new Fail(E_NOTFOUND, "No such authentication provider: " + in.getString("UAPID"));
			}
			store.providers.put(in.getString("UAPID"), in.getBoolean("State"));
			return new ParamList();
		});
		// The LDAP settings, kept as properties of the users folder, where the client reads them.
		table.put("CMS_UserManagement_InitializeLDAP", (c, in) -> {
			for (Enumeration<String> k = in.keys(); k.hasMoreElements(); ) {
				String key = k.nextElement();
				if (key.startsWith("CMS_UserManagement_LDAP_")) {
					c.obj.props.put(key, String.valueOf(in.get(key)));
				}
			}
			return new ParamList();
		});
		table.put("UmCreateUsergroup", (c, in) -> {
			Store.Obj g = store.create(c.obj, unique(c.obj, in.getString("Name")), Store.SYSTEM, "UserGroup");
			g.props.put(UM_DESCRIPTION, in.get("Description") == null ? "" : in.getString("Description"));
			return out("ObjectHandle", handle(c, g));
		});
		// A member of a further group is an entry of its own there, standing for the user or group.
		table.put("UmAddMember", (c, in) -> {
			Store.Obj m = master(obj(c, in.getString("MemberHandle")));
			for (Store.Obj e : c.obj.children) {
				if (master(e) == m) {
					return out("ObjectHandle", handle(c, e));
				}
			}
			Store.Obj e = store.create(c.obj, m.name, m.flags, m.mime);
			e.target = m;
			return out("ObjectHandle", handle(c, e));
		});
		// Exclusive access to the server, held by one user (and host) at a time.
		table.put("NxNServer_AcquireExclusiveAccess", (c, in) -> {
			String by = store.exclusiveAccess.getOrDefault("User", "");
			if (!by.isEmpty() && !by.equalsIgnoreCase(in.getString("User"))) {
				throw new Fail(E_FAIL, "Exclusive access is held by " + by);
			}
			for (String k : new String[] {"Host", "Timeout", "User", "Comment"}) {
				store.exclusiveAccess.put(k, in.getString(k));
			}
			return new ParamList();
		});
		table.put("NxNServer_GetExclusiveAccessInfo", (c, in) -> exclusiveAccessInfo());
		// A server lock refuses every logon but one with the lock's token, which unlocks the server.
		table.put("_AdminLock", (c, in) -> {
			store.serverLock.put("AdminLock", Long.toString(Store.now() / 1000));
			for (String k : new String[] {"LockUser", "LockToken", "LockComment", "LockTimeout"}) {
				store.serverLock.put(k, in.get(k) == null ? "" : in.getString(k));
			}
			return new ParamList();
		});
		table.put("_AdminLockInfo", (c, in) -> serverLockInfo());
		table.put("NxNServer_ReleaseExclusiveAccess", (c, in) -> {
			if (in.getString("User").equalsIgnoreCase(store.exclusiveAccess.getOrDefault("User", ""))) {
				store.exclusiveAccess.clear();
			}
			return new ParamList();
		});
		// Checks every user entry; broken ones (member entries whose user or group is gone) are listed and, if asked, removed.
		table.put("NxNServer_ValidateUserTree", (c, in) -> {
			int processed = 0;
			List<String> broken = new ArrayList<>();
			for (Store.Obj o : new ArrayList<>(store.objects.values())) {
				if ("UserEntry".equals(o.mime) || "UserGroup".equals(o.mime)) {
					processed++;
					if (o.target != null && !store.objects.containsKey(o.target.id)) {
						broken.add(o.name);
						if (in.getBoolean("DoRemove")) {
							store.remove(o);
						}
					}
				}
			}
			return new ParamList().set("Proccessed", processed).set("Removed", in.getBoolean("DoRemove") ? broken.size() : 0)
					.set("UserNameCount", broken.size()).set("UserNames", new ParamList().addAll("UserName", broken));
		});
		Maintenance.register(table, store, this);
		// Users and roles are kept in one place for all projects, so there is nothing to copy to the central project.
		table.put("NxNServer_UmSyncToCcs", (c, in) -> out("WasAnythingDone", false));
		table.put("UmMoveMember", (c, in) -> {
			Store.Obj g = obj(c, in.getString("NewGroup"));
			c.obj.parent.children.remove(c.obj);
			c.obj.parent = g;
			if (!g.children.contains(c.obj)) {
				g.children.add(c.obj);
			}
			return new ParamList();
		});
		table.put("UmRemoveMember", (c, in) -> {
			Store.Obj m = in.get("MemberHandle") != null ? obj(c, in.getString("MemberHandle")) : c.obj;
			Store.Obj g = m == c.obj ? c.obj.parent : c.obj;
			for (Store.Obj e : new ArrayList<>(g.children)) {
				if (e == m || master(e) == m) {
					if (e.target != null) {
						store.remove(e);
					} else {
						g.children.remove(e);
					}
				}
			}
			return new ParamList();
		});
		Op destroy = (c, in) -> {
			Store.Obj u = master(c.obj);
			if (u == c.s.user || UserAuthentification.ADMINISTRATOR_USER_NAME.equalsIgnoreCase(u.name)) {
				throw new Fail(E_FAIL, "This user cannot be deleted: " + u.name);
			}
			for (Store.Obj o : new ArrayList<>(store.objects.values())) {
				if (o.target == u) {
					store.remove(o);
				}
			}
			store.remove(u);
			return new ParamList();
		};
		table.put("UmDestroyUser", destroy);
		table.put("UmDestroyUsergroup", destroy);
		table.put("ChangePassword", (c, in) -> {
			// Both passwords come encrypted with the default method, the form the store keeps.
			Store.Obj u = store.user(in.getString("Username"));
			if (u == null || (in.get("Password") == null ? !isAdmin(c.s.user) : !u.password.equals(in.getString("Password")))) {
				throw new Fail(E_AUTH, "Wrong user name or password");
			}
			u.password = in.getString("NewPassword");
			return new ParamList();
		});
		table.put("NxNServer_SendMessage", (c, in) -> {
			// The recipients' copy lies in their inbox, the sender's copy in the sender's outbox.
			Map<String, String> props = new HashMap<>();
			if (in.get("PropertyList") instanceof PropertyList) {
				for (Map.Entry<PropertyKey, Object> p : ((PropertyList) in.get("PropertyList")).entrySet()) {
					props.put(p.getKey().getPropertyName(), String.valueOf(p.getValue()));
				}
			}
			List<String> to = new ArrayList<>();
			for (Object r : ((ParamList) in.getRequired("Recipients")).getAll("Recipient")) {
				to.add(userOrGroup(r.toString()).name);
			}
			props.put(PropertyKey.MESSAGECONTENT_DIRECT.getPropertyName(), in.get("Message") == null ? "" : in.getString("Message"));
			props.put(PropertyKey.MESSAGESENDER_DIRECT.getPropertyName(), c.s.user.name);
			props.put(RECIPIENTS, String.join(";", to));
			props.put(PropertyKey.MESSAGETIME_DIRECT.getPropertyName(), Store.ticks(Store.now()));
			props.put(PropertyKey.MESSAGESTATUSVIEWED_DIRECT.getPropertyName(), "0");
			props.put(PropertyKey.MESSAGESTATUSREAD_DIRECT.getPropertyName(), "0");
			// the attachments' object monikers, one a line, on each copy
			props.put(ATTACHMENTS, String.join("\n", strings(entries(in, "Attachments", "Attachment"))));
			Store.Obj m = null;
			for (String box : in.get("KeepCopyInSentBox") != null && in.getBoolean("KeepCopyInSentBox") ? List.of("Inbox", "Outbox") : List.of("Inbox")) {
				m = store.create(null, box, Store.SYSTEM, "Message");
				m.props.putAll(props);
			}
			return out("ObjectHandle", handle(c, m));
		});
		// All attachments of the message in one block (an empty iterator handle: no more).
		table.put("NxNServer_GetMessageAttachments", (c, in) -> {
			String a = c.obj.props.getOrDefault(ATTACHMENTS, "");
			return out("Attachments", new ParamList().addAll("Attachment", a.isEmpty() ? List.of() : List.of(a.split("\n")))).set("IteratorHandle", "");
		});
		table.put("NxNServer_FindMessages", (c, in) -> {
			boolean inbox = in.get("Inbox") == null || in.getBoolean("Inbox");
			String expr = in.get("SearchExpression") == null ? "" : in.getString("SearchExpression");
			List<Store.Obj> hits = new ArrayList<>();
			for (Store.Obj m : store.objects.values()) {
				if ("Message".equals(m.mime) && new Query(c, m, expr).matches() && (inbox ? receives(m, c.s.user)
						: m.name.equals("Outbox") && c.s.user.name.equals(m.props.get(PropertyKey.MESSAGESENDER_DIRECT.getPropertyName())))) {
					hits.add(m);
				}
			}
			return list(c, in, hits);
		});
		table.put("NxNServer_CheckForUnviewedMessages", (c, in) -> {
			int unviewed = 0;
			long last = -1;
			for (Store.Obj m : store.objects.values()) {
				if ("Message".equals(m.mime) && receives(m, c.s.user)) {
					unviewed += "0".equals(m.props.get(PropertyKey.MESSAGESTATUSVIEWED_DIRECT.getPropertyName())) ? 1 : 0;
					last = Math.max(last, m.created);
				}
			}
			ParamList out = out("NumUnviewed", unviewed);
			return last < 0 ? out : out.set("LastMessageSent", Store.ticks(last));
		});
		table.put("NxNServer_CreateAnonymousProperty", (c, in) -> {
			int id = store.nextAnonId++;
			anonOwner(c).anon.computeIfAbsent(in.getString("Handle"), k -> new java.util.TreeMap<>()).put(id, in.getString("Value"));
			return out("ID", id);
		});
		table.put("NxNServer_SetAnonymousProperty", (c, in) -> {
			anon(c, in).put(in.getInt("ID"), in.getString("Value"));
			return new ParamList();
		});
		table.put("NxNServer_RemoveAnonymousProperty", (c, in) -> {
			anon(c, in).remove(in.getInt("ID"));
			return new ParamList();
		});
		table.put("NxNServer_ListAnonymousProperties", (c, in) -> {
			Map<Integer, String> a = anonOwner(c).anon.getOrDefault(in.getString("Handle"), Map.of());
			return out("IDList", new ParamList().addAll("ID", a.keySet())).set("NumberIDs", a.size());
		});
		table.put("NxNServer_GetAnonymousProperties", (c, in) -> {
			Map<Integer, String> a = anonOwner(c).anon.getOrDefault(in.getString("Handle"), Map.of());
			ParamList values = new ParamList();
			for (Object id : ((ParamList) in.getRequired("IDList")).getAll("ID")) {
				values.add("Value", a.getOrDefault(Integer.valueOf(id.toString()), ""));
			}
			return out("ValueList", values);
		});
		table.put("SetPropertyStreamPrepare", (c, in) -> handover(c));
		table.put("SetPropertyStream", (c, in) -> {
			Store.Obj owner = streamOwner(c, in);
			File f = uploaded(in), held = owner.streams.get(streamName(in));
			// The same content sent again (a clip checked in once more) keeps the stored file, whose path clients hold.
			owner.streams.put(streamName(in), held != null && Files.mismatch(held.toPath(), f.toPath()) == -1 ? held : f);
			touch(c, owner);
			return new ParamList();
		});
		table.put("GetPropertyStream", (c, in) -> {
			File f = streamOwner(c, in).streams.get(streamName(in));
			if (f == null) {
				throw new Fail(E_PROPERTY_NOT_SET, "Property not set: " + streamName(in));
			}
			return out("HandoverURL", transferURL(c, f));
		});
		table.put("DeletePropertyStream", (c, in) -> {
			streamOwner(c, in).streams.remove(streamName(in));
			return new ParamList();
		});
		// A workspace's permission: 2 read and write (the only one the clients offer as a target), 1 read.
		table.put("GetWorkspaceInfo", (c, in) -> {
			ParamList ws = new ParamList();
			int count = 0;
			for (Store.Obj o : c.s.project.children) {
				if ("workspace".equalsIgnoreCase(o.mime)) {
					ws.add("WorkspaceName", o.name).add("ServerType", 0).add("ServerName", host(c)).add("Permission", isAdmin(c.s.user) ? 2 : 1);
					count++;
				}
			}
			return new ParamList().set("Count", count).set("WorkspaceList", ws);
		});
		table.put("NxNServer_AuthGetBaseObjects", (c, in) -> {
			Store.Obj system = c.s.project.child("System");
			return new ParamList().set("AdminRoleName", Store.ROLES[0]).set("AdminRoleHandle", handle(c, role(c, Store.ROLES[0])))
					.set("OwnerRoleName", "Owner").set("OwnerRoleHandle", handle(c, role(c, "Owner")))
					.set("SystemActionCategoryName", "System").set("SystemActionCategoryHandle", handle(c, system.child("Actions").child("System")));
		});
		table.put("AuthChangeOwner", (c, in) -> {
			c.obj.props.put("NxNServer_AuthOwner", userOrGroup(in.getString("Newowner")).name);
			return new ParamList();
		});
		table.put("AuthRoleGrant", (c, in) -> assign(c, in, Boolean.TRUE));
		table.put("AuthRoleDeny", (c, in) -> assign(c, in, Boolean.FALSE));
		table.put("AuthRoleRemove", (c, in) -> assign(c, in, null));
		table.put("AuthGetAssignments", (c, in) -> assignments(c, in, false));
		table.put("AuthGetAssignmentsInherited", (c, in) -> assignments(c, in, true));
		table.put("SetWorkingPath", (c, in) -> {
			Object wp = in.get("WorkingPath");
			String path = wp instanceof PlatformFile ? ((PlatformFile) wp).toServerPath() : String.valueOf(wp == null ? "" : wp);
			if (path.isEmpty()) {
				c.obj.workingPaths.remove(c.s.user.name);
			} else {
				c.obj.workingPaths.put(c.s.user.name, path);
			}
			return new ParamList();
		});
		table.put("GetWorkingPath", (c, in) -> {
			String own = c.obj.workingPaths.get(c.s.user.name);
			String inherited = localPath(c, c.obj, false);
			return new ParamList().set("WorkingPath", own != null ? own : inherited == null ? "" : inherited).set("Inherited", own == null && inherited != null);
		});
	}

	/** Registers a property written on o (not on a property node itself). */
	private void register(Store.Obj o, String name) {
		Store.Obj system = o.project().child("System");
		if (system != null && o.parent != system.child("Properties")) {
			store.register(o.project(), name);
		}
	}

	private ParamList exclusiveAccessInfo() {
		return new ParamList().set("Host", store.exclusiveAccess.getOrDefault("Host", "")).set("Timeout", store.exclusiveAccess.getOrDefault("Timeout", "0"))
				.set("User", store.exclusiveAccess.getOrDefault("User", "")).set("Comment", store.exclusiveAccess.getOrDefault("Comment", ""));
	}

	private ParamList serverLockInfo() {
		return new ParamList().set("AdminLock", store.serverLock.getOrDefault("AdminLock", "0")).set("LockTimeout", store.serverLock.getOrDefault("LockTimeout", "0"))
				.set("LockUser", store.serverLock.getOrDefault("LockUser", "")).set("LockComment", store.serverLock.getOrDefault("LockComment", ""))
				.set("TokenFlag", !store.serverLock.getOrDefault("LockToken", "").isEmpty()).set("TransientLockFlag", false);
	}

	/** The user who holds the project's lock, or null when it is not locked (or the lock timed out). */
	private static String lockedBy(Store.Obj project) {
		String time = project.props.get("_LockTime");
		long minutes = time == null ? 0 : Long.parseLong(project.props.get("_LockTimeout"));
		if (time != null && minutes > 0 && Store.now() / 1000 > Long.parseLong(time) + minutes * 60) {
			project.props.keySet().removeIf(k -> k.startsWith("_Lock"));
		}
		return project.props.get("_LockUser");
	}

	/** The user or group that o, an entry in a further group, stands for; else o. */
	private static Store.Obj master(Store.Obj o) {
		return o.target != null && ("UserEntry".equals(o.mime) || "UserGroup".equals(o.mime)) ? o.target : o;
	}

	/** Whether the user or group who is a direct member of group g. */
	private static boolean inGroup(Store.Obj g, Store.Obj who) {
		for (Store.Obj e : g.children) {
			if (master(e) == who) {
				return true;
			}
		}
		return false;
	}

	/** A project's GUID, the same at every start of a server on its address (the project is known by its name there), and another on another server. */
	private String guid(Store.Obj project) {
		return project.props.computeIfAbsent(GUID, k -> "{" + UUID.nameUUIDFromBytes((store.address + "/" + project.name).getBytes(StandardCharsets.UTF_8)).toString().toUpperCase() + "}");
	}

	private static void move(Store.Obj o, Store.Obj target) {
		o.parent.children.remove(o);
		o.parent = target;
		o.name = unique(target, o.name);
		target.children.add(o);
	}

	/** Whether o lies in its project's recycle bin. */
	private static boolean inBin(Store.Obj o) {
		return o.path().startsWith("/" + Store.BIN + "/");
	}

	private static Store.Obj buckets(Ctx c) {
		return c.s.project.child("System").child("Buckets");
	}

	private static Store.Obj masterMob(Ctx c, String id) {
		Store.Obj m = buckets(c).child(id);
		return m == null || "filemob".equals(m.mime) ? null : m;
	}

	/** The file mob a FileMob entry names (made if new), with its PropertyListUpdate written. */
	private Store.Obj fileMob(Ctx c, ParamList f) throws Exception {
		Store.Obj fm = buckets(c).child(f.getString("MobId"));
		if (fm == null) {
			fm = store.create(buckets(c), f.getString("MobId"), Store.FILE | Store.ABSTRACT, "filemob");
		}
		setProps(fm, keys(f, "PropertyListUpdate").entrySet());
		return fm;
	}

	private static void setProps(Store.Obj o, Iterable<Map.Entry<PropertyKey, Object>> props) {
		for (Map.Entry<PropertyKey, Object> p : props) {
			if (p.getValue() == null) {
				o.props.remove(p.getKey().getPropertyName());
			} else {
				o.props.put(p.getKey().getPropertyName(), p.getValue().toString());
			}
		}
	}

	/**
	 * Publishes a master clip whose file mobs locate a media file the streaming server plays: the file is copied to the
	 * streaming folder as <mob id>/<file name>, the clip's ReferencedMedia names it and PublishedFileMobs lists those file mobs.
	 */
	private void publish(Ctx c, Store.Obj mob) throws IOException {
		File media = null;
		List<String> published = new ArrayList<>();
		for (String id : "masterclip".equals(mob.mime) ? mob.fileMobs : List.<String>of()) {
			Store.Obj fm = buckets(c).child(id);
			String locator = fm == null ? null : fm.props.get(LOCATOR);
			File f = locator == null ? null : new File(locator);
			if (f != null && f.isFile() && f.getName().matches("(?i).+\\.(wav|avi|mov)") && (media == null || media.equals(f))) {
				media = f;
				published.add(id);
			}
		}
		if (media != null) {
			String path = mob.name.replaceAll("[^A-Za-z0-9._-]", "_") + "/" + media.getName().replaceAll("[^A-Za-z0-9._-]", "_");
			File to = new File(store.streams, path);
			if (to.length() != media.length() || to.lastModified() < media.lastModified()) {
				Files.createDirectories(to.getParentFile().toPath());
				Files.copy(media.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			mob.props.put(PropertyKey.REFERENCED_MEDIA.getPropertyName(), path);
			mob.props.put(PUBLISHED, String.join("|", published));
		} else if (mob.props.containsKey(PUBLISHED) && java.util.Collections.disjoint(mob.fileMobs, List.of(mob.props.get(PUBLISHED).split("\\|")))) {
			// None of the published file mobs is left: the clip is no longer published.
			mob.props.remove(PUBLISHED);
			Files.deleteIfExists(new File(store.streams, mob.props.remove(PropertyKey.REFERENCED_MEDIA.getPropertyName())).toPath());
		}
	}

	/** The address the client reached this server at. */
	private static String host(Ctx c) {
		return c.base.substring("http://".length(), c.base.lastIndexOf(':'));
	}

	/** The streaming server: this server's host and the RTSP port. */
	private String streamingServer(Ctx c) {
		return host(c) + ":" + store.rtspPort;
	}

	private static String share(Ctx c) {
		return "\\\\" + host(c) + "\\wg_streams$";
	}

	/** The links to target. */
	private List<Store.Obj> links(Store.Obj target) {
		List<Store.Obj> links = new ArrayList<>();
		for (Store.Obj l : store.objects.values()) {
			if (l.target == target) {
				links.add(l);
			}
		}
		return links;
	}

	/** The link to target in folder, or null. */
	private static Store.Obj link(Store.Obj folder, Store.Obj target) {
		for (Store.Obj l : folder.children) {
			if (l.target == target) {
				return l;
			}
		}
		return null;
	}

	/** The ids of the master mobs that depend on mob. */
	private static List<String> usedBy(Ctx c, Store.Obj mob) {
		List<String> ids = new ArrayList<>();
		for (Store.Obj m : buckets(c).children) {
			if (m.dependencies.stream().anyMatch(mob.name::equalsIgnoreCase)) {
				ids.add(m.name);
			}
		}
		return ids;
	}

	/** The entries of a list parameter (absent: none). */
	private static List<Object> entries(ParamList in, String list, String entry) {
		return in.get(list) instanceof ParamList ? ((ParamList) in.get(list)).getAll(entry) : List.of();
	}

	private static List<String> strings(List<Object> values) {
		List<String> s = new ArrayList<>();
		values.forEach(v -> s.add(v.toString()));
		return s;
	}

	private static PropertyList keys(ParamList in, String name) {
		return in.get(name) instanceof PropertyList ? (PropertyList) in.get(name) : new PropertyList();
	}

	/** A clip's per-clip values (restrictions, locators) lie on its master clip, also when asked through a link. */
	private static Store.Obj anonOwner(Ctx c) {
		return c.obj.target != null ? c.obj.target : c.obj;
	}

	private static Map<Integer, String> anon(Ctx c, ParamList in) throws Exception {
		Map<Integer, String> a = anonOwner(c).anon.get(in.getString("Handle"));
		if (a == null || !a.containsKey(in.getInt("ID"))) {
			throw new Fail(E_NOTFOUND, "No such entry: " + in.get("ID"));
		}
		return a;
	}

	private Store.Obj role(Ctx c, String name) throws Fail {
		Store.Obj r = c.s.project.child("System").child("Roles").child(name);
		if (r == null) {
			throw new Fail(E_NOTFOUND, "No such role: " + name);
		}
		return r;
	}

	private Store.Obj userOrGroup(String name) throws Fail {
		for (Store.Obj o : store.objects.values()) {
			if (("UserEntry".equals(o.mime) || "UserGroup".equals(o.mime)) && o.target == null && o.name.equalsIgnoreCase(name)) {
				return o;
			}
		}
		throw new Fail(E_NOTFOUND, "No such user or group: " + name);
	}

	/** Grants (true), denies (false) or removes (null) a role of a user or group on an object. */
	private ParamList assign(Ctx c, ParamList in, Boolean granted) throws Exception {
		Store.Obj target = in.get("Object") != null ? obj(c, in.get("Object").toString()) : c.s.project;
		Store.Obj who = userOrGroup(in.getString("User"));
		Store.Obj role = role(c, in.getString("RoleName"));
		// a grant of a workgroup role takes the place of the one the user or group held on the object
		store.assignments.removeIf(a -> a.object == target && a.who == who
				&& (a.role == role || granted == Boolean.TRUE && rank(role.name) >= 0 && rank(a.role.name) >= 0));
		if (granted != null) {
			Store.Assignment a = new Store.Assignment();
			a.object = target;
			a.who = who;
			a.role = role;
			a.granted = granted;
			store.assignments.add(a);
		}
		return new ParamList();
	}

	/**
	 * The assignments on a node (and, inherited, its parents) for a user (and its groups) or role. Inherited ones asked
	 * for no node are the user's global roles: those on a project root, not those on the project's items; direct ones
	 * asked for no node (a project's or a user's) are those on the project's items and the global ones. The global roles
	 * of user management, kept on the central project, come to another project's session bound to no item (handle 0).
	 */
	private ParamList assignments(Ctx c, ParamList in, boolean inherited) throws Exception {
		Store.Obj node = in.get("ObjectHandle_") != null ? obj(c, in.get("ObjectHandle_").toString()) : null;
		Store.Obj who = in.get("UserName") != null ? userOrGroup(in.getString("UserName")) : null;
		ParamList list = new ParamList();
		int count = 0;
		// The user's or group's own assignments come before those it inherits from its groups.
		List<Store.Assignment> ordered = new ArrayList<>(store.assignments);
		ordered.sort(Comparator.comparing(a -> a.who != who));
		Store.Obj central = store.projects.get(Store.CENTRAL_PROJECT);
		for (Store.Assignment a : ordered) {
			boolean global = a.object == central && c.s.project != central;
			boolean onNode = node == null && (inherited ? a.object.parent == null : global || a.object.project() == c.s.project);
			for (Store.Obj n = node; n != null && !onNode; n = inherited ? n.parent : null) {
				onNode = a.object == n;
			}
			boolean forWho = who == null || a.who == who || (inherited && inGroup(a.who, who));
			if (onNode && forWho && (in.get("RoleName") == null || a.role.name.equalsIgnoreCase(in.getString("RoleName")))) {
				list.add("RoleHandle", handle(c, a.role)).add("UserHandle", handle(c, a.who)).add("ObjectHandle_", global ? "0" : handle(c, a.object))
						.add("GrantOrDeny", a.granted);
				count++;
			}
		}
		return new ParamList().set("Assignments", list).set("Count", count);
	}

	/** Whether message m lies in user's inbox: sent to the user or to a group the user is in. */
	private boolean receives(Store.Obj m, Store.Obj user) {
		if (!m.name.equals("Inbox")) {
			return false;
		}
		for (String to : m.props.getOrDefault(RECIPIENTS, "").split(";")) {
			for (Store.Obj o : store.objects.values()) {
				if (o.name.equalsIgnoreCase(to) && (o == user || ("UserGroup".equals(o.mime) && inGroup(o, user)))) {
					return true;
				}
			}
		}
		return false;
	}

	private static String streamName(ParamList in) throws Exception {
		return streamKey(in).getPropertyName();
	}

	private static PropertyKey streamKey(ParamList in) throws Exception {
		return ((PropertyList) in.getRequired("PropertyList")).keySet().iterator().next();
	}

	/** The object a streamed property is kept on: for a forwarded key, a link's target. */
	private static Store.Obj streamOwner(Ctx c, ParamList in) throws Exception {
		PropertyKey key = streamKey(in);
		return (key.getFlags() & PropertyKey.FORWARD_TO_TARGET) != 0 && c.obj.target != null ? c.obj.target : c.obj;
	}

	/** Whether who is in group g, directly or through the groups g holds. */
	private static boolean member(Store.Obj g, Store.Obj who) {
		for (Store.Obj e : g.children) {
			if (master(e) == who || "UserGroup".equals(e.mime) && member(master(e), who)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A user's role on o: on o, else on its nearest parent that has one, the highest role granted to the user or its
	 * groups, less those denied to them there or below. The global roles (user management's, kept on the central
	 * project) count as the project root's.
	 */
	private String effectiveRole(Store.Obj user, Store.Obj o) {
		if (isAdmin(user)) {
			return Store.ROLES[0];
		}
		List<Store.Obj> denied = new ArrayList<>();
		Store.Obj central = store.projects.get(Store.CENTRAL_PROJECT);
		for (Store.Obj n = o; n != null; n = n.parent) {
			List<Store.Assignment> here = new ArrayList<>();
			for (Store.Assignment a : store.assignments) {
				if ((a.object == n || n.parent == null && a.object == central) && (a.who == user || member(a.who, user))) {
					here.add(a);
					if (!a.granted) {
						denied.add(a.role);
					}
				}
			}
			String role = null;
			for (Store.Assignment a : here) {
				if (a.granted && !denied.contains(a.role) && (role == null || rank(a.role.name) < rank(role))) {
					role = a.role.name;
				}
			}
			if (role != null) {
				return role;
			}
		}
		return "NoAccess";
	}

	/** A role's place in Store.ROLES: the lower, the more it gives. */
	private static int rank(String role) {
		return List.of(Store.ROLES).indexOf(role);
	}

	/** Refuses what the session user's role on o does not give (least: the role that gives it); System's items are the server's. */
	private void checkRole(Ctx c, Store.Obj o, String least, String what) throws Fail {
		if (inSystem(o)) {
			return;
		}
		String role = effectiveRole(c.s.user, o);
		if (rank(role) > rank(least)) {
			throw new Fail(E_FAIL, "Access denied: the role " + role + " of " + c.s.user.name + " does not allow to " + what + " " + o.name);
		}
	}

	/** Administrators are the user Administrator and the members of the group Administrators. */
	private boolean isAdmin(Store.Obj user) {
		if (UserAuthentification.ADMINISTRATOR_USER_NAME.equalsIgnoreCase(user.name)) {
			return true;
		}
		for (Store.Assignment a : store.assignments) {
			if (a.granted && a.object.parent == null && a.role.name.equals(Store.ROLES[0]) && (a.who == user || inGroup(a.who, user))) {
				return true;
			}
		}
		for (Store.Obj o : store.objects.values()) {
			if ("UserGroup".equals(o.mime) && o.name.equalsIgnoreCase("Administrators") && inGroup(o, user)) {
				return true;
			}
		}
		return false;
	}

	ParamList run(Store.Session s, String opCode, ParamList in, String base) throws Exception {
		Op op = table.get(opCode);
		if (op == null) {
			throw new Fail(E_NOTIMPL, "Command not supported by this server: " + opCode);
		}
		if (s.user == null && !opCode.equals("GetSecurityInfo") && !opCode.equals("Logon")
				|| s.user == GUEST && !List.of("Logon", "Logoff", "NegotiateCapabilities", "EnumAllProjects").contains(opCode)) {
			throw new Fail(E_SESSION, "Not logged on");
		}
		Ctx c = new Ctx();
		c.s = s;
		c.base = base;
		if (s.project != null) {
			c.obj = in.get("ObjectHandle") == null ? s.project : obj(c, in.get("ObjectHandle").toString());
		}
		return op.run(c, in);
	}

	/** A server property: computed ones, else what SetProp stored. */
	private String serverProperty(Ctx c, String name) {
		switch (name) {
		case "_Version":
			return VERSION;
		case "ServerName":
		case "_CMSName":
			// This server is its own central server, holding the central project.
			return host(c);
		case "_ConnectionCount":
			// The project connections: the sessions on a project the server lists, as _LoggedOnUsersEx lists them by project
			// (not the server connections nor those to the central project).
			return Long.toString(store.sessions.values().stream()
					.filter(s -> s.user != null && store.projects.containsValue(s.project) && !s.project.name.equals(Store.CENTRAL_PROJECT)).count());
		case "_LicenseInfoXML":
			// No licence key is ever accepted, so the server holds no licences.
			return "<licenseinfo><license/></licenseinfo>";
		case "_RecentProjectListFullXML":
			StringBuilder xml = new StringBuilder("<root>");
			for (Store.Obj p : store.projects.values()) {
				if (!p.name.equals(Store.CENTRAL_PROJECT)) {
					xml.append("<project><name>").append(xml(p.name)).append("</name><path>").append(xml(p.props.get(Store.PATH)))
							.append("</path><databasepath>").append(xml(p.props.get(Store.DATABASE))).append("</databasepath></project>");
				}
			}
			return xml.append("</root>").toString();
		default:
			return store.serverProps.get(name);
		}
	}

	/** The text escaped for XML content and attribute values. */
	static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private ParamList logon(Ctx c, ParamList in) throws Exception {
		if (in.getString("Username").isEmpty() && in.get("ProjectName") == null) {
			// The unnamed guest may only list the server's projects.
			c.s.user = GUEST;
			return out("ClientHandle", ++clientHandles);
		}
		if (!store.serverLock.isEmpty()) {
			if (in.get("LockToken") != null && store.serverLock.get("LockToken").equals(in.getString("LockToken"))) {
				store.serverLock.clear();
			} else {
				throw new Fail(E_SERVER_LOCKED, "The server is locked by " + store.serverLock.get("LockUser"), serverLockInfo());
			}
		}
		String holder = store.exclusiveAccess.getOrDefault("User", "");
		if (!holder.isEmpty() && !holder.equalsIgnoreCase(in.getString("Username"))) {
			throw new Fail(E_EXCLUSIVE_ACCESS, "The server is in exclusive access of " + holder, exclusiveAccessInfo());
		}
		Store.Obj user = store.user(in.getString("Username"));
		String method = in.get("EncryptionMethod") == null ? UserAuthentification.METHOD_DEFAULT : in.getString("EncryptionMethod");
		if (user == null || !user.password.equals(credential(user.name, in.getString("Password"), method))) {
			throw new Fail(E_AUTH, "Wrong user name or password");
		}
		Store.Obj project = null;
		if (in.get("ProjectName") != null) {
			project = project(in.getString("ProjectName"));
			String by = lockedBy(project);
			if (by != null && !by.equalsIgnoreCase(user.name)) {
				throw new Fail(E_FAIL, "The project " + project.name + " is locked by " + by);
			}
		}
		c.s.user = user;
		c.s.project = project;
		c.s.clientHost = in.get("ClientHostname") == null ? "" : in.getString("ClientHostname");
		c.s.licenseClass = in.get("LicenseClass") == null ? "" : in.getString("LicenseClass");
		c.s.logonTime = Store.now();
		c.s.clientHandle = ++clientHandles;
		return out("ClientHandle", c.s.clientHandle);
	}

	/** The form a password is kept in: encrypted with the default (one-way) method. */
	static String credential(String user, String password, String method) {
		String kept = UserAuthentification.fromEncryptedPassword(user, password, method).getEncryptedPassword(UserAuthentification.METHOD_DEFAULT);
		return kept == null ? "\u0000" : kept;
	}

	private Store.Obj project(String name) throws Fail {
		Store.Obj p = store.projects.get(name);
		if (p == null) {
			throw new Fail(E_NOTFOUND, "No such project: " + name);
		}
		return p;
	}

	Store.Obj obj(Ctx c, String h) throws Fail {
		Matcher m = Pattern.compile("h(\\d+):v(\\d+)").matcher(h);
		Matcher label = Pattern.compile("(h\\d+)p(\\d+)").matcher(h);
		Store.Obj o = null;
		if (label.matches()) {
			for (Store.Obj l : obj(c, label.group(1)).labels) {
				o = l.id == Long.parseLong(label.group(2)) ? l : o;
			}
		} else if (m.matches()) {
			Store.Obj f = obj(c, "h" + m.group(1));
			int v = Integer.parseInt(m.group(2));
			o = v >= 1 && v <= f.versions.size() ? f.versions.get(v - 1) : null;
		} else {
			long id = Long.parseLong(h.replaceFirst("^[hM]", ""));
			o = id == 1 ? c.s.project : store.objects.get(id);
		}
		if (o == null) {
			throw new Fail(E_NOTFOUND, "Object not found: " + h);
		}
		return o;
	}

	String handle(Ctx c, Store.Obj o) {
		if (o == null) {
			return "0";
		}
		if (o == c.s.project) {
			return "h1";
		}
		if ("Message".equals(o.mime)) {
			return "M" + o.id;
		}
		if (o.parent != null && o.parent.versions.contains(o)) {
			return "h" + o.parent.id + ":v" + (o.parent.versions.indexOf(o) + 1);
		}
		if (o.parent != null && o.parent.labels.contains(o)) {
			return handle(c, o.parent) + "p" + o.id;
		}
		return "h" + o.id;
	}

	/** The object's handle with the requested properties, inherited ones taken from its parents. */
	private ParamObject object(Ctx c, Store.Obj o, PropertyList keys) {
		PropertyList props = new PropertyList();
		for (PropertyKey k : keys.keySet()) {
			Object v = null;
			Store.Obj from = (k.getFlags() & PropertyKey.FORWARD_TO_TARGET) != 0 && o.target != null ? o.target : o;
			for (Store.Obj p = from; p != null && v == null; p = (k.getFlags() & PropertyKey.INHERIT) != 0 ? p.parent : null) {
				v = property(c, p, k.getPropertyName());
			}
			if (v != null) {
				props.put(k, v);
			}
		}
		return new ParamObject(AbHandle.valueOf(handle(c, o)), props);
	}

	/** Whether an image reader takes f, as told by its first bytes (the picture is not decoded). */
	private static boolean isPicture(File f) {
		try (javax.imageio.stream.ImageInputStream in = f == null ? null : javax.imageio.ImageIO.createImageInputStream(f)) {
			return in != null && javax.imageio.ImageIO.getImageReaders(in).hasNext();
		} catch (java.io.IOException e) {
			return false;
		}
	}

	private Object property(Ctx c, Store.Obj o, String name) {
		if (master(o) != o && !List.of("Handle", "ParentHandle", "DbPath", "FullDbPath").contains(name)) {
			// A member entry is a link to the user or group it stands for.
			return name.equals("Flags") ? (Integer) property(c, master(o), name) | Store.LINK
					: name.equals("NxNLinkTargetHandle") ? handle(c, o.target) : property(c, master(o), name);
		}
		boolean version = o.parent != null && o.parent.versions.contains(o);
		switch (name) {
		case "NXN_Display_Name":
			if (o.props.containsKey(name)) {
				return o.props.get(name);
			}
			// an object without a display name of its own shows its name
		case "Name":
			return "Message".equals(o.mime) ? handle(c, o) : o.name;
		case "Flags":
			// Checked out by this session's user, or locked by another.
			String by = o.props.get("Locked By");
			return by == null ? o.flags : o.flags | (by.equalsIgnoreCase(c.s.user.name) ? Store.CHECKED_OUT : Store.LOCKED);
		case "Mime Type":
			return o.mime;
		case "DbPath":
		case "FullDbPath":
			return "Message".equals(o.mime) ? "/Messenger/" + o.name + "/" + handle(c, o) : o.parent == null ? "/" : o.path();
		case "Handle":
			return handle(c, o);
		case "ParentHandle":
			// The shared users folder lies in the System folder of every project.
			return handle(c, o == store.users && c.s.project != null ? c.s.project.child("System") : o.parent);
		case "ServerName":
			return o.parent == null ? serverProperty(c, name) : o.props.get(name);
		case "NXN_SERVER_PROPERTY_IS_CMS":
			// This server is its own central server, holding the central project.
			return o.parent == null && o.name.equals(Store.CENTRAL_PROJECT) ? true : o.props.get(name);
		case "_Version":
			return VERSION;
		case "UserHandle":
			return handle(c, c.s.user);
		case "NxNLinkTargetHandle":
			return o.target == null ? null : handle(c, o.target);
		case "NxNLinkBroken":
			return o.target == null ? null : store.objects.containsKey(o.target.id) ? 0 : 1;
		case "NxNLinkTargetedBy":
			List<String> links = new ArrayList<>();
			for (Store.Obj l : store.objects.values()) {
				if (l.target == o) {
					links.add(handle(c, l));
				}
			}
			return links.isEmpty() ? null : String.join("|", links);
		case PROP_FLAGS:
			// A property a client registered is a user property, streamed if its name says so.
			return !"Property".equals(o.mime) || o.props.containsKey(name) ? o.props.get(name)
					: PROPFLAG_USER | (o.name.startsWith(PropertyKey.STREAMED_PROPERTY_PREFIX) ? PROPFLAG_STREAMED : 0);
		case "NxNServer_WG_ContainerReservationExipirations_Aggregate":
			return o.reservations.isEmpty() ? null : "1";
		case "ChangeTimeChild":
			// Changes whenever a child comes, goes or is renamed.
			int stamp = 1;
			for (Store.Obj ch : o.children) {
				stamp = 31 * stamp + (ch.name + "/" + ch.id).hashCode();
			}
			return stamp;
		case "ObjectCountTotal":
			// The number of objects of a project.
			return o.parent == null ? store.objects.values().stream().filter(x -> x.project() == o).count() : o.props.get(name);
		case "NxNServer_IsStructuralFrozen":
		case "NxNServer_IsContentFrozen":
			// Nothing is frozen unless set so.
			return o.props.containsKey(name) ? o.props.get(name) : false;
		case "NXN_IsOnline":
			// Content (a file's, a version's) is always kept on the server.
			return o.content != null ? o.content.isFile() : o.props.get(name);
		case "UM_Role":
			return isAdmin(c.s.user) ? "Administrator" : "User";
		case "NxNServer_EffectiveRoles":
			// Flags 2-3 read, 4-5 read/write, 6-7 read/write/delete, 8-9 owner, from 10 on the further rights;
			// the project, which every user logged on to it reads, and System's items, listed to every user, give
			// every user at least Read, as do the user's special access folders and the folders above them, listed to it.
			String role = effectiveRole(c.s.user, o);
			int rank = 4 - Math.min(rank(role), o.parent == null || inSystem(o) || rank(role) > rank("Read") && specialFolderPaths(c.s.user).contains(o) ? rank("Read") : rank("NoAccess"));
			StringBuilder flags = new StringBuilder("10");
			for (int i = 2; i < 8; i++) {
				flags.append(i / 2 <= rank ? '1' : '0');
			}
			String owner = c.s.user.name.equalsIgnoreCase(o.props.get("NxNServer_AuthOwner")) ? "11" : "00";
			return rank > 3 ? "1".repeat(36) : flags + owner + "1".repeat(26);
		case "CFSZ":
		case "SFSZ":
			return o.content == null ? null : o.content.length();
		case "CMOT":
		case "SMOT":
		case "SCIT":
		case "SCCT":
		case "NxNVersionControl_Time":
			return Store.ticks(o.modified);
		case "SCRT":
		case "CCRT":
			return Store.ticks(o.created);
		case PropertyKey.INTERPLAY_PROPERTY_SYSTEM_PREFIX + ".TrackType":
			// A file mob's track is the one its type names (V1, A2), unless set apart.
			return o.props.containsKey(name) || !"filemob".equals(o.mime) ? o.props.get(name) : o.props.get(PropertyKey.INTERPLAY_PROPERTY_SYSTEM_PREFIX + ".FileMobType");
		case "Proxy.Start":
		case "Proxy.Duration":
			// The media a clip is published with covers the whole clip.
			String clip = (name.endsWith("Start") ? PropertyKey.START : PropertyKey.DURATION).getPropertyName();
			return o.props.containsKey(name) || !o.props.containsKey(PUBLISHED) ? o.props.get(name) : o.props.get(clip);
		case "SIMT":
			// First checked in: a file with its first version, a version or an asset (a master mob) when made.
			Store.Obj first = version || o.versions.isEmpty() ? o : o.versions.get(0);
			return version || !o.versions.isEmpty() || (o.flags & Store.ABSTRACT) != 0 ? Store.ticks(first.created) : o.props.get(name);
		case "NxN_VersionNumber":
			return version ? o.parent.versions.indexOf(o) + 1 : o.versions.size();
		case "NxNVersionControl_Name":
			return version ? "Version " + (o.parent.versions.indexOf(o) + 1) : o.props.get(name);
		case "NxNVersionControl_Flags":
			return version ? 0 : o.props.get(name);
		case "ServerPath":
			return o.content == null ? null : transferURL(c, o.content).toString();
		case "ServerPreviewPath":
			// the stored head frame, served by the preview service
			return o.streams.containsKey(HEADFRAME) ? o.streams.get(HEADFRAME).getAbsolutePath()
					: isPicture(o.content) ? o.content.getAbsolutePath() : o.props.get(name);
		case "SCRC":
		case "CCRC":
			return o.content == null ? null : crc(o.content);
		case "LocalPath":
			return localPath(c, o);
		case GUID:
			return o.parent == null ? guid(o) : null;
		default:
			return o.props.get(name);
		}
	}

	private ParamList list(Ctx c, ParamList in, List<Store.Obj> objs) throws Exception {
		ParamObjectList res = new ParamObjectList();
		PropertyList keys = in.get("PropertyList") instanceof PropertyList ? (PropertyList) in.get("PropertyList") : new PropertyList();
		Set<Store.Obj> special = specialFolderPaths(c.s.user);
		for (Store.Obj o : new ArrayList<>(objs)) {
			// a user is given only the items its role lets it read, and its special access folders with the folders above them
			if (readable(c.s.user, o) || special.contains(o)) {
				res.add(object(c, o, keys));
			}
		}
		return out("ObjectList", res).set("StartHandle", "0");
	}

	/** Whether the user's role on o gives Read; System's items (and messages) are the server's, listed to all. */
	private boolean readable(Store.Obj user, Store.Obj o) {
		return inSystem(o) || rank(effectiveRole(user, o)) <= rank("Read");
	}

	/** The folders specially visible to who or to a group who is in, with the folders above them. */
	private Set<Store.Obj> specialFolderPaths(Store.Obj who) {
		Set<Store.Obj> paths = new HashSet<>();
		for (Store.Obj f : store.objects.values()) {
			for (Store.Obj u : f.visibleTo) {
				if (u == who || member(u, who)) {
					for (Store.Obj n = f; n != null; n = n.parent) {
						paths.add(n);
					}
				}
			}
		}
		return paths;
	}

	/** Whether o is a system item or lies in one. */
	private static boolean inSystem(Store.Obj o) {
		for (Store.Obj n = o; n != null; n = n.parent) {
			if ((n.flags & Store.SYSTEM) != 0) {
				return true;
			}
		}
		return false;
	}

	private void find(Ctx c, Store.Obj o, String expr, List<Store.Obj> hits) {
		for (Store.Obj child : new ArrayList<>(o.children)) {
			// System objects and deleted ones are found only by a search inside the system folders or the recycle bin.
			boolean hidden = (child.flags & Store.SYSTEM) != 0 || inBin(child);
			if (child.parent == o && (!hidden || (c.obj.flags & Store.SYSTEM) != 0 || inBin(c.obj) || c.obj.name.equals(Store.BIN))) {
				if (new Query(c, child, expr).matches()) {
					hits.add(child);
				}
				find(c, child, expr, hits);
			}
		}
	}

	/**
	 * Evaluates a search expression against o: terms "Key=regex" (or LITERAL(text)), "Key>ticks"
	 * and the other relations, MIMETYPE=, DBPATH=, ANONYMOUS_n="text", CONTAINS("text", "Key"...),
	 * IS_SET(Key), IS_CHECKED_OUT(...), HAS_DRM(), NONE(), joined by AND, OR, NOT and parentheses.
	 */
	private final class Query {
		private final Ctx c;
		private final Store.Obj o;
		private final String s;
		private int i;

		Query(Ctx c, Store.Obj o, String s) {
			this.c = c;
			this.o = o;
			this.s = s;
		}

		boolean matches() {
			return s.trim().isEmpty() || or();
		}

		private boolean or() {
			boolean v = and();
			while (word("OR")) {
				v |= and();
			}
			return v;
		}

		private boolean and() {
			boolean v = unary();
			while (word("AND")) {
				v &= unary();
			}
			return v;
		}

		private boolean unary() {
			if (word("NOT")) {
				return !unary();
			}
			if (word("(")) {
				boolean v = or();
				word(")");
				return v;
			}
			return term();
		}

		private boolean word(String w) {
			while (i < s.length() && s.charAt(i) == ' ') {
				i++;
			}
			boolean hit = s.regionMatches(true, i, w, 0, w.length())
					&& (!Character.isLetter(w.charAt(0)) || i + w.length() >= s.length() || !Character.isLetterOrDigit(s.charAt(i + w.length())));
			i += hit ? w.length() : 0;
			return hit;
		}

		private boolean term() {
			Matcher m = Pattern.compile("\\s*((?i:CheckOutTime)\\([^)]*\\)|[^=<>!(]+?)\\s*(\\(|!=|>=|<=|=|>|<)").matcher(s).region(i, s.length());
			if (!m.lookingAt()) {
				i = s.length();
				return false;
			}
			i = m.end();
			String key = m.group(1).replaceAll("^\"|\"$", "");
			if (m.group(2).equals("(")) {
				List<String> args = new ArrayList<>();
				for (Matcher a = Pattern.compile("\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,)]*)\\s*,?").matcher(s).region(i, s.length()); a.lookingAt() && a.end() > i; a.region(i, s.length())) {
					args.add(a.group(2) != null ? a.group(2).replaceAll("\\\\(.)", "$1") : a.group(1).trim());
					i = a.end();
				}
				word(")");
				return function(key.toUpperCase(), args);
			}
			String value = value();
			String op = m.group(2);
			if (key.equalsIgnoreCase("MIMETYPE")) {
				return o.mime.equalsIgnoreCase(value);
			}
			if (key.toUpperCase().startsWith("ANONYMOUS_")) {
				return o.anon.getOrDefault(key.substring(10), Map.of()).values().stream().anyMatch(v -> v.toLowerCase().contains(value.toLowerCase()));
			}
			// CheckOutTime(user): the check-out time when that user ("*": anyone) has the object checked out
			String user = key.matches("(?i)CheckOutTime\\(.*\\)") ? key.substring(13, key.length() - 1) : null;
			Object p = key.equalsIgnoreCase("DBPATH") ? (o.parent == null ? "/" : o.path()) : user == null ? property(c, o, key)
					: user.equals("*") || user.equalsIgnoreCase(o.props.get("Locked By")) ? o.props.get("SCOT") : null;
			String have = p == null ? null : p.toString();
			if (have == null) {
				return op.equals("!=");
			}
			if (op.equals("=") || op.equals("!=")) {
				boolean hit = value.startsWith("LITERAL(") ? have.equalsIgnoreCase(value.substring(8, value.length() - 1))
						: Pattern.compile(value, Pattern.CASE_INSENSITIVE).matcher(have).find();
				return hit == op.equals("=");
			}
			try {
				int cmp = Long.compare(Long.parseLong(have), Long.parseLong(value));
				return op.equals(">") ? cmp > 0 : op.equals(">=") ? cmp >= 0 : op.equals("<") ? cmp < 0 : cmp <= 0;
			} catch (NumberFormatException e) {
				return false;
			}
		}

		/** A value: quoted, LITERAL(...), or up to an unescaped ')' or the next AND / OR. */
		private String value() {
			if (s.startsWith("\"", i)) {
				Matcher q = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(s).region(i, s.length());
				if (q.lookingAt()) {
					i = q.end();
					return q.group(1).replaceAll("\\\\(.)", "$1");
				}
			}
			Matcher v = Pattern.compile("LITERAL\\(.*?\\)|(?:\\\\.|[^)\\\\])*?(?=\\)|\\s+(?:AND|OR)\\s|$)").matcher(s).region(i, s.length());
			v.lookingAt();
			i = v.end();
			return v.group().trim();
		}

		private boolean function(String name, List<String> args) {
			switch (name) {
			case "CONTAINS":
				for (String key : args.subList(Math.min(1, args.size()), args.size())) {
					Object v = property(c, o, key);
					if (v != null && v.toString().toLowerCase().contains(args.get(0).toLowerCase())) {
						return true;
					}
				}
				return false;
			case "IS_SET":
				return !args.isEmpty() && property(c, o, args.get(0)) != null;
			case "IS_CHECKED_OUT":
				return o.props.get("Locked By") != null;
			case "HAS_DRM":
				return !o.anon.getOrDefault("1", Map.of()).isEmpty();
			default:
				return false;
			}
		}
	}

	private void checkNotLockedByOther(Ctx c, Store.Obj o) throws Fail {
		if (lockedByOther(c, o)) {
			throw new Fail(E_FAIL, o.name + " is checked out by " + o.props.get("Locked By"));
		}
	}

	private static boolean lockedByOther(Ctx c, Store.Obj o) {
		String by = o.props.get("Locked By");
		return by != null && !by.equalsIgnoreCase(c.s.user.name);
	}

	private static void unlock(Store.Obj o) {
		o.props.keySet().removeAll(Store.CHECK_OUT_KEYS);
	}

	private void touch(Ctx c, Store.Obj o) {
		o.modified = Store.now();
		o.props.put("Changed By", c.s.user.name);
	}

	/** A new version of file o from the uploaded content; the file takes it as its content. */
	private void addVersion(Ctx c, Store.Obj o, File content, String comment, int action) {
		Store.addVersion(o, content, c.s.user.name, comment, action);
		touch(c, o);
	}

	/** The file a client uploaded to the URL handed to it by the Prepare command. */
	private File uploaded(ParamList in) throws Exception {
		String url = in.get("HandoverURL").toString();
		String path = java.net.URLDecoder.decode(url.substring(url.indexOf("path=") + 5), StandardCharsets.UTF_8);
		File f = new File(path);
		if (!f.getCanonicalPath().startsWith(store.contentDir.getCanonicalPath()) || !f.isFile()) {
			throw new Fail(E_FAIL, "Nothing was uploaded to " + url);
		}
		File kept = store.newContentFile();
		Files.move(f.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return kept;
	}

	/** A fresh upload URL under the store's content folder. */
	private ParamList handover(Ctx c) throws Exception {
		File f = store.newContentFile();
		Files.delete(f.toPath());
		return out("HandoverURL", transferURL(c, f));
	}

	private static int crc(File f) {
		CRC32 crc = new CRC32();
		try {
			crc.update(Files.readAllBytes(f.toPath()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return (int) crc.getValue();
	}

	private URL transferURL(Ctx c, File f) {
		try {
			return new URL(c.base + "/nxn/workgroup/filetransfer?NXNSESSIONID=" + c.s.id + "&path="
					+ URLEncoder.encode(f.getAbsolutePath(), StandardCharsets.UTF_8));
		} catch (java.net.MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** What a client needs to fetch o's content: its URL, size, checksum and times, and local path. */
	private ParamList download(Ctx c, Store.Obj o) throws IOException {
		ParamList out = new ParamList().set("LocalPath", localPath(c, o));
		if (o.content != null) {
			out.set("ServerURL", transferURL(c, o.content)).set("SFSZ", Long.toString(o.content.length()))
					.set("SCRC", crc(o.content)).set("SMOT", Store.ticks(o.modified))
					.set("SCIT", Store.ticks(o.modified)).set("SCRT", Store.ticks(o.created));
		}
		return out;
	}

	/** The user's working path for o: the nearest working path set on it or above it, or one in the temp folder. */
	private String localPath(Ctx c, Store.Obj o) {
		return localPath(c, o, true);
	}

	private String localPath(Ctx c, Store.Obj o, boolean orTemp) {
		String rel = "";
		for (Store.Obj p = o.parent != null && o.parent.versions.contains(o) ? o.parent : o; p != null; p = p.parent) {
			String wp = p.workingPaths.get(c.s.user.name);
			if (wp != null) {
				// a working path in the client's server form takes backslashes
				return wp + (wp.indexOf('\\') >= 0 ? rel.replace(File.separatorChar, '\\') : rel);
			}
			rel = (p.parent == null ? "" : File.separator + p.name) + rel;
		}
		return orTemp ? System.getProperty("java.io.tmpdir") + File.separator + "workgroup" + File.separator + o.project().name + rel : null;
	}

	private static String unique(Store.Obj parent, String name) {
		String n = name;
		for (int i = 2; parent.child(n) != null; i++) {
			n = name + " (" + i + ")";
		}
		return n;
	}

	private static ParamList out(String name, Object value) {
		return new ParamList().set(name, value);
	}

	private static PropertyList props(String name, String value) {
		PropertyList p = new PropertyList();
		p.put(PropertyKey.get(name, PropertyKey.DIRECT), value);
		return p;
	}
}
