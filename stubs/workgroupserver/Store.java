/*
 * Stands in for the workgroup server's database: an in-memory workgroup of projects, folders,
 * assets with properties, versions, labels, check-out state and content, master and file mobs,
 * reservations, a recycle bin, users and groups with passwords, messages and sessions. It is
 * filled at start from a local folder and changed only by the commands the clients send.
 */
package workgroupserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvPropertyModel;
import com.dratetro.workgroup.abplugins.util.Resolution;
import com.dratetro.workgroup.abplugins.util.Resolutions;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.UserAuthentification;

final class Store {

	static final int FILE = 1, LINK = 2, SYSTEM = 4, LOCKED = 16, CHECKED_OUT = 32, VIRTUAL = 0x8000, ABSTRACT = 0x80000;

	/** One object of the workgroup: project root, folder, file, user, group or message. */
	static final class Obj {
		final long id;
		Obj parent;
		String name;
		int flags;
		String mime;
		final Map<String, String> props = new LinkedHashMap<>();
		final List<Obj> children = new ArrayList<>();
		/** Checked-in versions of a file, oldest first; each holds its content and comment. */
		final List<Obj> versions = new ArrayList<>();
		/** Labels set on this object, each holding its name, comment, user and time. */
		final List<Obj> labels = new ArrayList<>();
		File content;
		/** Streamed properties by name, and anonymous properties (locators, rights) by kind and id. */
		final Map<String, File> streams = new HashMap<>();
		final Map<String, Map<Integer, String>> anon = new HashMap<>();
		/** Working paths set on this object, by user name. */
		final Map<String, String> workingPaths = new HashMap<>();
		String password;
		/** Users and groups this folder is specially visible to. */
		final List<Obj> visibleTo = new ArrayList<>();
		/** Reservations of a folder: the expiration (100 ns ticks, -1 for none) by user. */
		final Map<Obj, String> reservations = new LinkedHashMap<>();
		/** For a deleted object: the folder it was deleted from. */
		Obj deletedFrom;
		/** For a link: the asset it points at; for a user's or group's entry in a further group: that user or group. */
		Obj target;
		/** For a master mob: the ids of its file mobs and of the master mobs it depends on. */
		final List<String> fileMobs = new ArrayList<>(), dependencies = new ArrayList<>();
		long created = now(), modified = created;

		Obj(long id, Obj parent, String name, int flags, String mime) {
			this.id = id;
			this.parent = parent;
			this.name = name;
			this.flags = flags;
			this.mime = mime;
			if (parent != null) {
				parent.children.add(this);
			}
		}

		Obj project() {
			Obj o = this;
			while (o.parent != null) {
				o = o.parent;
			}
			return o;
		}

		String path() {
			return parent == null ? "" : parent.path() + "/" + name;
		}

		Obj child(String childName) {
			for (Obj c : children) {
				if (c.name.equalsIgnoreCase(childName)) {
					return c;
				}
			}
			return null;
		}
	}

	/** A logged-in client: its user, the project it works in (null for a server logon). */
	static final class Session {
		final String id = java.util.UUID.randomUUID().toString().replace("-", "");
		Obj user;
		Obj project;
		int clientHandle;
		String clientHost = "", licenseClass = "";
		long logonTime;
	}

	/** A role granted or denied to a user or group on an object (the project root for global roles). */
	static final class Assignment {
		Obj object, who, role;
		boolean granted;
	}

	/** The central project the admin client keeps server-wide data in; it lists no projects. */
	static final String CENTRAL_PROJECT = "_InternalData";
	/** The project a started server holds, with the imported folder. */
	static final String PROJECT = "Workgroup";

	/** The project's recycle bin, a folder below its root. */
	static final String BIN = "Deleted Items";

	/** The project properties holding the path of its project file (.pro) and its database folder. */
	static final String PATH = "_ProjectPath", DATABASE = "_ProjectDatabasePath";

	/** The roles of a project; NoAccess grants no rights. */
	static final String[] ROLES = {"Administrator", "ReadWriteDelete", "ReadWrite", "Read", "Owner", "NoAccess"};

	final List<Assignment> assignments = new ArrayList<>();
	final Map<Long, Obj> objects = new ConcurrentHashMap<>();
	final Map<String, Obj> projects = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	final Map<String, Session> sessions = new ConcurrentHashMap<>();
	final Map<String, String> serverProps = new ConcurrentHashMap<>();
	/** The authentication providers the server offers (its own user list, LDAP, shared storage), and whether each is enabled. */
	final Map<String, Boolean> providers = new LinkedHashMap<>(Map.of("NXN", true, "LDAP", false, "UNITY", false));
	/** The server's lock: AdminLock (unix seconds), LockUser, LockToken, LockComment, LockTimeout (empty when unlocked). */
	final Map<String, String> serverLock = new ConcurrentHashMap<>();
	/** Who holds exclusive access to the server: Host, Timeout, User, Comment (empty when nobody). */
	final Map<String, String> exclusiveAccess = new ConcurrentHashMap<>();
	/** Projects taken off the server's list, by database path, kept to be added again. */
	final Map<String, Obj> removedProjects = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	/** The users folder, kept by the first project and shared by all. */
	Obj users;
	final File contentDir;
	/** The folder the streaming server plays from: the media files of the published master clips. */
	final File streams;
	/** The streaming server's port. */
	int rtspPort;
	/** The address and port the server answers on. */
	String address = "";
	private long nextId = 2;
	int nextAnonId = 1;

	Store(File contentDir) throws IOException {
		this.contentDir = contentDir;
		Files.createDirectories(contentDir.toPath());
		streams = Files.createTempDirectory("rtsproot").toFile();
		// Server settings the admin client reads; project databases lie in the server's Windows-style folder.
		serverProps.put("_DefaultProjectLocation", "C:\\Projects");
		serverProps.put("_DefaultProjectDatabaseLocation", "C:\\Projects");
		serverProps.put("ConsistencyCheckBeginTime", "01:00");
		serverProps.put("ConsistencyCheckEndTime", "05:00");
		// the consistency check runs daily ("*", the form the client reads and writes) from 01:00 to 05:00
		serverProps.put("ConsistencyCheckActiveDays", "*");
		// The project a started server holds has the editor's settings registered, as a project made by the client has.
		register(createProject(PROJECT, ""), "com.dratetro.workgroup.settings.ShotlistStartTimecode");
		createProject(CENTRAL_PROJECT, "");
		Obj admin = create(create(users, "Everyone", SYSTEM, "UserGroup"), UserAuthentification.ADMINISTRATOR_USER_NAME, SYSTEM, "UserEntry");
		admin.password = "";
	}

	synchronized Obj create(Obj parent, String name, int flags, String mime) {
		Obj o = new Obj(nextId++, parent, name, flags, mime);
		objects.put(o.id, o);
		return o;
	}

	synchronized Obj createProject(String name, String description) {
		Obj root = create(null, name, 0, "project");
		root.props.put("Description", description);
		root.props.put(PATH, serverProps.get("_DefaultProjectLocation") + "\\" + name + "\\" + name + ".pro");
		root.props.put(DATABASE, serverProps.get("_DefaultProjectDatabaseLocation"));
		// A project has a property layout, which the admin client's property layout task changes: the default one, broadcast.
		root.props.put(AvPropertyKeys.PROPERTY_LAYOUT_DIRECT.getPropertyName(), AvPropertyModel.AB_PROPERTY_LAYOUT_BROADCAST_MARKET);
		// The project's backup schedule: no backups planned.
		String[] backup = {"_BackupHistorySize", "10", "_BackupUpdatesOnly", "false", "_BackupDefaultTarget", "true", "_BackupTarget", "",
				"_BackupFullSchedule", "-", "_BackupIncremental", "false", "_BackupSchedule", "-", "_BackupTimes", "-01:00"};
		for (int i = 0; i < backup.length; i += 2) {
			root.props.put(backup[i], backup[i + 1]);
		}
		Obj system = create(root, "System", SYSTEM, "folder");
		create(root, BIN, 0, "folder");
		if (users == null) {
			users = create(system, "Users", SYSTEM, "UserGroup");
		} else {
			system.children.add(users);
		}
		for (String s : new String[] {"Application Data", "Properties", "Mime Types", "Buckets"}) {
			create(system, s, SYSTEM, "folder");
		}
		Obj roles = create(system, "Roles", SYSTEM, "folder");
		for (String role : ROLES) {
			create(roles, role, SYSTEM, "Role");
		}
		create(create(system, "Actions", SYSTEM, "folder"), "System", SYSTEM, "ActionCategory");
		// The project streams the resolutions marked streamable.
		List<String> streamable = new ArrayList<>();
		for (Resolution r : Resolutions.filter(Resolutions.all(), Resolutions.IS_STREAMABLE)) {
			streamable.add(Integer.toString(r.getVCID()));
		}
		root.props.put(PropertyKey.STREAMABLE_RESOLUTION_LIST.getPropertyName(), String.join("|", streamable));
		register(root, PropertyKey.STREAMABLE_RESOLUTION_LIST.getPropertyName());
		projects.put(name, root);
		return root;
	}

	/** Registers a property of project: a node of its name under System/Properties. */
	synchronized void register(Obj project, String name) {
		Obj props = project.child("System").child("Properties");
		if (props.child(name) == null) {
			create(props, name, SYSTEM, "Property");
		}
	}

	Obj user(String name) {
		for (Obj o : objects.values()) {
			if ("UserEntry".equals(o.mime) && o.target == null && o.name.equalsIgnoreCase(name)) {
				return o;
			}
		}
		return null;
	}

	synchronized void remove(Obj o) {
		if (o.parent != null) {
			o.parent.children.remove(o);
		}
		for (Obj c : new ArrayList<>(o.children)) {
			if (c.parent == o) {
				remove(c);
			}
		}
		objects.remove(o.id);
		assignments.removeIf(a -> a.object == o || a.who == o);
		objects.values().forEach(f -> f.visibleTo.remove(o));
	}

	/** The properties a check-out sets on an object; a copy or an unlock drops them. */
	static final List<String> CHECK_OUT_KEYS = List.of("Locked By", "Locked By_All", "Locked On", "SCOT", "CheckOutComment", "CheckOutPath");

	/** Copies o with its subtree under parent; a copied file starts with one version of its content. */
	synchronized Obj copy(Obj o, Obj parent, String name, String user) throws IOException {
		Obj c = create(parent, name, o.flags, o.mime);
		c.props.putAll(o.props);
		c.streams.putAll(o.streams);
		c.target = o.target;
		c.props.keySet().removeAll(CHECK_OUT_KEYS);
		if (o.content != null) {
			File content = newContentFile();
			Files.copy(o.content.toPath(), content.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			addVersion(c, content, user, "Copy of " + o.path(), 5);
		}
		for (Obj child : new ArrayList<>(o.children)) {
			if (child.parent == o) {
				copy(child, c, child.name, user);
			}
		}
		return c;
	}

	/** A new version of file a with the given content, which becomes the file's content; action: 1 import, 2 check in, 3 rollback, 5 new file. */
	static void addVersion(Obj a, File content, String user, String comment, int action) {
		Obj v = new Obj(0, null, a.name, FILE, a.mime);
		v.parent = a;
		v.content = content;
		v.props.put("NxNVersionControl_Comment", comment);
		v.props.put("NxNVersionControl_User", user);
		v.props.put("CheckInComment", comment);
		v.props.put("Changed By", user);
		v.props.put("Action", Integer.toString(action));
		a.props.put("Action", Integer.toString(action));
		a.versions.add(v);
		a.content = content;
		a.props.put("CheckInComment", comment);
	}

	File newContentFile() throws IOException {
		return Files.createTempFile(contentDir.toPath(), "asset", ".bin").toFile();
	}

	/** Imports the files of a local folder (recursively) as folders and file assets of project. */
	void importFolder(File dir, Obj parent) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				importFolder(f, create(parent, f.getName(), 0, "folder"));
			} else {
				Obj a = create(parent, f.getName(), FILE, mimeOf(f.getName()));
				a.props.put("Created By", UserAuthentification.ADMINISTRATOR_USER_NAME);
				addVersion(a, f, UserAuthentification.ADMINISTRATOR_USER_NAME, "Imported", 1);
				a.modified = f.lastModified();
			}
		}
	}

	static String mimeOf(String name) {
		try {
			String type = java.net.URLConnection.guessContentTypeFromName(name);
			return type != null ? type : "file";
		} catch (RuntimeException e) {
			return "file";
		}
	}

	/** Milliseconds now. */
	static long now() {
		return System.currentTimeMillis();
	}

	/** A time as the server sends it: 100 ns ticks since 1601. */
	static String ticks(long millis) {
		return Long.toString(millis * 10000L + 116444736000000000L);
	}
}
